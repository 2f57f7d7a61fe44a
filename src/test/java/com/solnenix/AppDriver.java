package com.solnenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solnenix.stubs.CardService;
import com.solnenix.stubs.SignInService;
import com.solnenix.utils.Chal;
import com.solnenix.utils.ReceivedCookiesInterceptor;
import com.solnenix.utils.ShareAdapter;
import com.solnenix.views.MyHorizontalScrollView;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okio.Buffer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts MainActivity as the app does and reads what it shows; shared by the tests and StartApp.
 */
public class AppDriver {
	/** Resets what the app keeps in static fields from one test to the next. */
	public static void reset() {
		ShareAdapter.getInstance(RuntimeEnvironment.getApplication()).destroy();
		ReceivedCookiesInterceptor.cookies = null;
		SignInService.setAnswer(SignInService.ACTIVE, "", "", true);
		CardService.setPaid(false);
	}

	/** A local server with the documents of stubs/server; each response sets a cookie naming its path. */
	public static MockWebServer serve() throws IOException {
		MockWebServer server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				try {
					byte[] body = Files.readAllBytes(Paths.get("stubs/server", request.getPath()));
					return new MockResponse().setBody(new Buffer().write(body))
							.addHeader("Set-Cookie", "sid=" + request.getPath());
				} catch (IOException e) {
					return new MockResponse().setResponseCode(404);
				}
			}
		});
		server.start();
		return server;
	}

	/** Starts the app against the given server (null: the saved or default setting) and waits for its lists. */
	public static MainActivity start(String server) {
		if (server != null)
			ShareAdapter.getInstance(RuntimeEnvironment.getApplication()).save("server", server);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> MyHorizontalScrollView.childGroup.getChildCount() > 0 || ShadowToast.getLatestToast() != null);
		return activity;
	}

	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean() || System.currentTimeMillis() > end)
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Presses and lets go of a key, then runs what that posted. */
	public static void key(MainActivity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idleUntil(() -> true);
	}

	/** Types the keys, then waits out the pause before a typed channel number is looked up. */
	public static void type(MainActivity activity, int... keyCodes) {
		for (int keyCode : keyCodes)
			key(activity, keyCode);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** The name of the channel the list has selected. */
	public static String selected(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.chal_listview);
		return ((Chal) list.getItemAtPosition(list.getSelectedItemPosition())).name;
	}

	/** The text of a dialog's TextView. */
	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The kinds on the strip, left to right. */
	public static List<String> strip() {
		return texts(MyHorizontalScrollView.childGroup);
	}

	/** The rows the channel list shows. */
	public static List<String> rows(MainActivity activity) {
		return texts((ListView) activity.findViewById(R.id.chal_listview));
	}

	private static List<String> texts(ViewGroup group) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			texts.add(((TextView) child).getText().toString());
		}
		return texts;
	}
}
