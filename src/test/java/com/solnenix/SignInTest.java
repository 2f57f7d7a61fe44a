/*
 * Robolectric tests that start MainActivity under each sign-in answer and check the dialog it
 * shows, then drive channel selection by typed numbers. setUp resets AppDriver, starts its web
 * server and stores the server's root URL under the "server" key, all before any activity is
 * built. startAs sets the SignInService answer and only then builds the activity, so the start-up
 * check meets the chosen state. Each test then reads the newest dialog through ShadowDialog and
 * inspects its views or presses its buttons.
 */
package com.solnenix;

import static com.solnenix.AppDriver.key;
import static com.solnenix.AppDriver.selected;
import static com.solnenix.AppDriver.text;
import static com.solnenix.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.solnenix.stubs.SignInService;
import com.solnenix.utils.AreaLimitDialog;
import com.solnenix.utils.ChalPsDialog;
import com.solnenix.utils.ForzenTipsDialog;
import com.solnenix.utils.LoginDialog;
import com.solnenix.utils.ShareAdapter;
import com.solnenix.utils.Utils;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * Web server started by AppDriver.serve for each test; tearDown shuts it down.
	 */
	private MockWebServer server;

	@Before
	public void setUp() throws IOException {
		AppDriver.reset();
		server = AppDriver.serve();
		// The URL is stored before any activity exists, so the value is already in ShareAdapter
		// when MainActivity starts.
		ShareAdapter.getInstance(RuntimeEnvironment.getApplication()).save("server", server.url("/").toString());
	}

	@After
	public void tearDown() throws IOException {
		server.shutdown();
	}

	private static MainActivity startAs(int state, boolean passwordOk) {
		// setAnswer changes static fields that later check and signIn calls return. It must run
		// before buildActivity, because setup runs the activity's start-up. The title and tips
		// given here are the texts the area-limit test expects.
		SignInService.setAnswer(state, "Out of area", "This box is outside the service area", passwordOk);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppDriver.idleUntil(() -> true);
		return activity;
	}

	@Test
	public void anAreaLimitShowsItsTextsAndItsButtonEndsTheApp() {
		MainActivity activity = startAs(SignInService.AREA_LIMITED, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AreaLimitDialog);
		assertEquals("Out of area", text(dialog, R.id.area_title));
		assertEquals("This box is outside the service area", text(dialog, R.id.area_content));
		// The area dialog's only button finishes the activity, which isFinishing reports.
		dialog.findViewById(R.id.area_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFrozenAccountIsToldSo() {
		MainActivity activity = startAs(SignInService.FROZEN, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ForzenTipsDialog);
		assertEquals(activity.getString(R.string.forzen_user_tips), text(dialog, R.id.content_v));
	}

	@Test
	public void aPasswordIsAskedForTheLocalUserAndOnlyOneThatSignsInLetsTheAppGoOn() throws IOException {
		// ctx is set before Utils.usrIdPath is called, and no activity exists yet at that point.
		MainActivity.ctx = RuntimeEnvironment.getApplication();
		// "K1001,box" splits on the comma into a user id and a second field, as checkLocalUsrId in
		// UtilsTest shows for "a,b". The dialog pre-fills the first part.
		Files.write(new File(Utils.usrIdPath(), "usrid").toPath(), "K1001,box".getBytes());
		// passwordOk is false, so the first sign-in attempt fails.
		MainActivity activity = startAs(SignInService.NEEDS_PASSWORD, false);
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof LoginDialog);
		assertEquals("K1001", text(login, R.id.input_user_id_v));
		((EditText) login.findViewById(R.id.input_user_ps_v)).setText("guess");
		login.findViewById(R.id.login_btn_v).performClick();
		assertEquals(activity.getString(R.string.login_err), ShadowToast.getTextOfLatestToast());
		// After a failed attempt the dialog stays open with the error toast and can be tried
		// again.
		assertTrue(login.isShowing());

		// Only the password answer changes; the state stays NEEDS_PASSWORD.
		SignInService.setAnswer(SignInService.NEEDS_PASSWORD, "", "", true);
		login.findViewById(R.id.login_btn_v).performClick();
		assertFalse(login.isShowing());
		assertEquals(activity.getString(R.string.logined_tips), ShadowToast.getTextOfLatestToast());
		// The list fills only after the sign-in lets start-up go on, so the test waits for rows.
		// Five is the size of the first kind's list once Sports has been parsed (see ParsersTest).
		AppDriver.idleUntil(() -> AppDriver.rows(activity).size() > 0);
		assertEquals(5, AppDriver.rows(activity).size());
	}

	@Test
	public void cancellingTheLoginEndsTheApp() {
		MainActivity activity = startAs(SignInService.NEEDS_PASSWORD, true);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn_v).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTypedNumberSelectsItsChannelInTheFirstKind() {
		MainActivity activity = AppDriver.start(null);
		// Per ParsersTest, 7 is Sports Two, which parsing Sports adds to the first kind's list.
		// Typing it selects that channel, and prevFocusText holds the first kind's name.
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		type(activity, KeyEvent.KEYCODE_7);
		assertEquals("Sports Two", selected(activity));
		assertEquals("Featured", MainActivity.prevFocusText);
		assertEquals(5, AppDriver.rows(activity).size());
	}

	@Test
	public void anUnknownNumberIsToldSo() {
		MainActivity activity = AppDriver.start(null);
		// Channel 5 (Weather) is dropped from the first list once Sports is parsed, so typing 5
		// gives the invalid-number toast.
		type(activity, KeyEvent.KEYCODE_5);
		assertEquals(activity.getString(R.string.chal_num_no_valid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aHiddenChannelNeedsItsPassword() {
		MainActivity activity = AppDriver.start(null);
		// Channel 4 (Late Night) is hidden, so it opens the password dialog. Dismissing the dialog
		// leaves the selection on News 24.
		type(activity, KeyEvent.KEYCODE_4);
		Dialog ps = ShadowDialog.getLatestDialog();
		assertTrue(ps instanceof ChalPsDialog);
		ps.dismiss();
		assertEquals("News 24", selected(activity));

		type(activity, KeyEvent.KEYCODE_4);
		ps = ShadowDialog.getLatestDialog();
		((EditText) ps.findViewById(R.id.chal_ps_edit_v)).setText("10086");
		AppDriver.idleUntil(() -> true);
		assertFalse(ps.isShowing());
		assertEquals("Late Night", selected(activity));
		assertEquals(6, AppDriver.rows(activity).size());
	}
}
