/*
 * Robolectric tests drive MainActivity's dialogs against a local mock server started fresh for
 * each test. They cover the menu's decoder switch and restart, the card entry and its check by
 * CardService, the back-key exit, the idle eco mode, and the VOD download and install. Each test
 * resets static state and starts the activity through AppDriver, acts by key presses, clicks or
 * sendMyMsg, and reads the newest dialog that ShadowDialog records. Timed cases advance the main
 * looper's clock with idleFor rather than waiting.
 */
package com.solnenix;

import static com.solnenix.AppDriver.key;
import static com.solnenix.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnenix.stubs.CardService;
import com.solnenix.utils.ShareAdapter;
import com.solnenix.views.CardDialog;
import com.solnenix.views.CardTipsDialog;
import com.solnenix.views.CenterMenu;
import com.solnenix.views.DecDialog;
import com.solnenix.views.DownloadDialog;
import com.solnenix.views.EcoModeDialog;
import com.solnenix.views.ExitAppDialog;
import com.solnenix.views.JumpVodDialog;
import com.solnenix.views.MyHorizontalScrollView;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private MockWebServer server;
	private MainActivity activity;

	@Before
	public void setUp() throws IOException {
		AppDriver.reset();
		server = AppDriver.serve();
		activity = AppDriver.start(server.url("/").toString());
	}

	@After
	public void tearDown() throws IOException {
		server.shutdown();
	}

	/**
	 * Asserts that the newest dialog is exactly the given class, not a subclass, and is still
	 * showing.
	 */
	private static Dialog shown(Class<? extends Dialog> type) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(type, dialog.getClass());
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Idling after the click lets messages it posts with no delay open their dialogs before
		// the test checks.
		AppDriver.idleUntil(() -> true);
	}

	@Test
	public void anotherDecoderIsSavedAndTheMenuShowsItAfterTheRestart() {
		key(activity, KeyEvent.KEYCODE_MENU);
		Dialog menu = shown(CenterMenu.class);
		// The test expects decoders[1] after one step right, so the chooser starts on index 0
		// after reset.
		click(menu, R.id.decoder_right_btn);
		click(menu, R.id.menu_commit_btn);
		String[] decoders = activity.getResources().getStringArray(R.array.decoder);
		assertEquals("Switch the decoder to (" + decoders[1] + ") ? ", text(shown(DecDialog.class), R.id.dec_tips_content));
		click(shown(DecDialog.class), R.id.dec_ok_btn);
		assertEquals(1, ShareAdapter.getInstance(activity).getInt("dec_index"));
		// Message 35 recreates the activity, and onCreate points the static ctx at the new
		// instance, which is how the test reaches it.
		MainActivity restarted = (MainActivity) MainActivity.ctx;
		assertNotSame(activity, restarted);
		key(restarted, KeyEvent.KEYCODE_MENU);
		assertEquals(decoders[1], text(shown(CenterMenu.class), R.id.decoder_center_text));
	}

	@Test
	public void theSameDecoderOnlySaysSo() {
		key(activity, KeyEvent.KEYCODE_MENU);
		Dialog menu = shown(CenterMenu.class);
		click(menu, R.id.menu_commit_btn);
		// The toast uses a custom view, so its text is read from toast_text rather than through
		// ShadowToast.
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals(activity.getString(R.string.decoder_same), ((TextView) toast.findViewById(R.id.toast_text)).getText());
		// The menu is still the latest dialog, only dismissed, so no decoder dialog opened.
		assertEquals(menu, ShadowDialog.getLatestDialog());
		assertFalse(menu.isShowing());
	}

	private static void enterCard(String id, String passwd) {
		Dialog card = shown(CardDialog.class);
		((EditText) card.findViewById(R.id.card_id_input)).setText(id);
		((EditText) card.findViewById(R.id.card_ps_input)).setText(passwd);
		click(card, R.id.card_input_submit);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void aCardOfWrongLengthsIsRefusedAndCanBeEnteredAgain() {
		key(activity, KeyEvent.KEYCODE_MENU);
		click(shown(CenterMenu.class), R.id.input_cardinfo_layout);
		CharSequence hint = ((EditText) shown(CardDialog.class).findViewById(R.id.card_id_input)).getHint();
		// Under hdpi the hint's absolute-size span must resolve to the card_id_input_hint_textsize
		// dimension within half a pixel once the paint carries the display density.
		TextPaint paint = new TextPaint();
		paint.density = activity.getResources().getDisplayMetrics().density;
		((Spanned) hint).getSpans(0, hint.length(), AbsoluteSizeSpan.class)[0].updateDrawState(paint);
		assertEquals(activity.getResources().getDimension(R.dimen.card_id_input_hint_textsize), paint.getTextSize(), 0.5f);
		// A four-digit id and password have the wrong lengths, so the tips dialog shows the
		// refusal.
		enterCard("1234", "5678");
		Dialog tips = shown(CardTipsDialog.class);
		assertEquals(activity.getString(R.string.num_and_ps_no_right), text(tips, R.id.card_tips_content));
		click(tips, R.id.card_tips_ok_btn);

		// a tap on submit, its press and its lift, sends the card once
		View submit = shown(CardDialog.class).findViewById(R.id.card_input_submit);
		// Counting shown dialogs around a raw press and lift proves the tap opens exactly one tips
		// dialog, not one per event.
		int dialogs = ShadowDialog.getShownDialogs().size();
		submit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		submit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AppDriver.idleUntil(() -> true);
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		shown(CardTipsDialog.class);
	}

	@Test
	public void aValidCardIsAskedOfTheCardService() {
		// Message 37 opens the card dialog directly, without the menu.
		MainActivity.sendMyMsg(37, null, 0);
		AppDriver.idleUntil(() -> true);
		// A twelve-digit id and ten-digit password pass the length check, so the answer comes from
		// CardService, which reset set to unpaid.
		enterCard("123456789012", "1234567890");
		assertEquals(activity.getString(R.string.num_and_ps_no_right), text(shown(CardTipsDialog.class), R.id.card_tips_content));

		// With the stub reporting paid, the same card gets the positive tips and no cancel button.
		CardService.setPaid(true);
		MainActivity.sendMyMsg(37, null, 0);
		AppDriver.idleUntil(() -> true);
		enterCard("123456789012", "1234567890");
		Dialog tips = shown(CardTipsDialog.class);
		assertEquals(activity.getString(R.string.num_and_ps_right), text(tips, R.id.card_tips_content));
		assertEquals(View.GONE, tips.findViewById(R.id.card_tips_cancel_btn).getVisibility());
	}

	@Test
	public void backOpensTheExitDialogWhoseOkEndsTheApp() {
		key(activity, KeyEvent.KEYCODE_BACK);
		// Back only opens the dialog; the activity ends on its OK through message 38.
		assertFalse(activity.isFinishing());
		click(shown(ExitAppDialog.class), R.id.exit_ok_btn);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ecoModeOpensWhenIdleAndEndsTheAppUnlessRefused() {
		// Four idle hours open the eco dialog; after its OK the app is still running thirty
		// minutes later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4));
		click(shown(EcoModeDialog.class), R.id.eco_mode_ok_btn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		assertFalse(activity.isFinishing());

		// A key press restarts the four-hour count: 239 minutes later nothing has happened, by 241
		// the dialog is back, and one more minute past the 60-second grace ends the app.
		key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(239));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		shown(EcoModeDialog.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(activity.isFinishing());
	}

	/**
	 * OK in the jump dialog opens the download dialog, and its install button fetches vod.apk. The
	 * helper waits for the install intent, then checks its action, type and file name, and that
	 * the saved bytes equal the served file.
	 */
	private void downloadAndInstall(String progress) throws IOException {
		click(shown(JumpVodDialog.class), R.id.jump_vod_ok_btn);
		Dialog download = shown(DownloadDialog.class);
		assertEquals(activity.getString(R.string.download_vst), text(download, R.id.download_update_tips));
		click(download, R.id.download_update_install);
		AppDriver.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(progress, text(download, R.id.progressText));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("vod.apk", apk.getName());
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/vod.apk")), Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void vodDownloadsTheAppAndStartsItsInstall() throws IOException {
		// Clicking VOD rotates the strip so VOD leads, and opens the jump dialog.
		MyHorizontalScrollView.childGroup.getChildAt(AppDriver.strip().indexOf("VOD")).performClick();
		AppDriver.idleUntil(() -> true);
		assertEquals(Arrays.asList("VOD", "Featured", "Sports", "Movies"), AppDriver.strip());
		downloadAndInstall("100%");

		// a server that sends no length, in chunks, still gives the whole file
		Buffer apk = new Buffer().write(Files.readAllBytes(Paths.get("stubs/server/vod.apk")));
		// Chunked 16-byte pieces with no Content-Length leave the progress text empty while the
		// file still arrives whole.
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return new MockResponse().setChunkedBody(apk.clone(), 16);
			}
		});
		// The strip now starts with VOD, so child 0 opens the jump dialog again.
		MyHorizontalScrollView.childGroup.getChildAt(0).performClick();
		AppDriver.idleUntil(() -> true);
		downloadAndInstall("");
	}
}
