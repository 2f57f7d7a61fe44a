/*
 * Robolectric tests check MainActivity's loading and list display against a local mock server.
 * They cover the strip's kinds and order, the channel rows for the focused kind, moving along the
 * strip, the list hiding after the strip is left alone, cookies carried between requests, and the
 * fallback to saved lists when the server is down. Each test resets static state and starts a
 * fresh server; each test then starts the activity through AppDriver.
 */
package com.solnenix;

import static com.solnenix.AppDriver.key;
import static com.solnenix.AppDriver.selected;
import static com.solnenix.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solnenix.views.MyHorizontalScrollView;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MockWebServer server;
	private String url;

	@Before
	public void setUp() throws IOException {
		AppDriver.reset();
		server = AppDriver.serve();
		url = server.url("/").toString();
	}

	@After
	public void tearDown() throws IOException {
		server.shutdown();
	}

	@Test
	public void startsWithItsLayoutAndSaysSoWhenNothingCanBeLoaded() throws IOException {
		// Shutting the server before the first start leaves no saved copy either, so the strip
		// stays empty, the no-network toast shows and the init dialog is dismissed.
		server.shutdown();
		MainActivity activity = AppDriver.start(url);
		assertTrue(activity.findViewById(R.id.horizontalview).isShown());
		assertEquals(View.GONE, activity.findViewById(R.id.chal_list_group).getVisibility());
		assertTrue(AppDriver.strip().isEmpty());
		assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void stripHoldsTheKindsAndTheListShowsTheFirstKindsChannels() {
		MainActivity activity = AppDriver.start(url);
		// The list shows the first kind's rows as soon as loading ends, before any key is pressed.
		assertEquals(Arrays.asList("Featured", "Sports", "Movies", "VOD"), AppDriver.strip());
		assertEquals(Arrays.asList("1 News 24", "3 Sports One", "6 Kids & Family", "7 Sports Two", "8 Cinema Classic"),
				AppDriver.rows(activity));
		assertEquals(activity.getResources().getDimension(R.dimen.top_chal_kind_textview_textsize),
				((TextView) MyHorizontalScrollView.childGroup.getChildAt(0)).getTextSize(), 0.5f);
		// a strip made in code, with no kinds in it yet, leaves the shown one as it is
		new MyHorizontalScrollView(activity, null, 0, 0);
		assertEquals(Arrays.asList("Featured", "Sports", "Movies", "VOD"), AppDriver.strip());
	}

	@Test
	public void rightAndLeftOnTheStripSwitchTheList() {
		MainActivity activity = AppDriver.start(url);
		// Right rotates the strip so the next kind leads, and its list replaces the rows.
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(Arrays.asList("Sports", "Movies", "VOD", "Featured"), AppDriver.strip());
		assertEquals(Arrays.asList("3 Sports One", "7 Sports Two"), AppDriver.rows(activity));
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		// A second right moves on to Movies and its two channels.
		assertEquals(Arrays.asList("1 News 24", "8 Cinema Classic"), AppDriver.rows(activity));
		key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(Arrays.asList("Featured", "Sports", "Movies", "VOD"), AppDriver.strip());
		assertEquals(5, AppDriver.rows(activity).size());
	}

	@Test
	public void theListHidesWhenTheStripIsLeftAloneAndOkShowsItAgain() {
		MainActivity activity = AppDriver.start(url);
		MyHorizontalScrollView.childGroup.getChildAt(0).performClick();
		// Nine seconds after the click the list is still up; by ten the strip's idle message 14
		// has hidden it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		View group = activity.findViewById(R.id.chal_list_group);
		assertEquals(View.VISIBLE, group.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, group.getVisibility());
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(View.VISIBLE, group.getVisibility());
	}

	@Test
	public void aCookieSetByOneResponseGoesBackOnTheNextRequest() throws InterruptedException {
		AppDriver.start(url);
		// The first request goes out before any cookie exists; the second carries the one the
		// first response set, naming /0.xml.
		assertNull(server.takeRequest().getHeader("Cookie"));
		assertEquals("sid=/0.xml", server.takeRequest().getHeader("Cookie"));
	}

	@Test
	public void withoutTheServerTheSavedKindsListsAndChannelNumbersComeBack() throws IOException {
		AppDriver.start(url);
		// The first start saved the lists. With the server gone, the second start restores them
		// and fills the channel-number map, so typing 7 selects Sports Two at place 3 of the first
		// list.
		server.shutdown();
		MainActivity again = AppDriver.start(null);
		assertEquals(Arrays.asList("Featured", "Sports", "Movies", "VOD"), AppDriver.strip());
		assertEquals(Arrays.asList("1 News 24", "3 Sports One", "6 Kids & Family", "7 Sports Two", "8 Cinema Classic"),
				AppDriver.rows(again));
		type(again, KeyEvent.KEYCODE_7);
		assertEquals("Sports Two", selected(again));
	}
}
