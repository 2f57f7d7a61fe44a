/*
 * Unit tests for the helpers in com.solnenix.utils. They cover the list adapter's wrap-around
 * counting, ShareAdapter's typed values and serialised lists, and how ReceivedCookiesInterceptor
 * keeps cookies across calls. They also cover the Utils checks on user ids, string width, files,
 * folders, locale and network. Each test builds its own inputs. ShareAdapter and the cookie set
 * are shared statics, so the first is destroyed before use and the second is checked after each
 * call in turn.
 */
package com.solnenix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnenix.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds channels numbered 1 to n, named "ch" + number, with no group lists.
	 */
	private static ArrayList<Chal> chals(int n) {
		ArrayList<Chal> list = new ArrayList<Chal>();
		for (int i = 1; i <= n; i++)
			list.add(new Chal(i, "ch" + i, "f" + i, "", "film" + i, "e" + i, 0, null, null, null));
		return list;
	}

	@Test
	public void chalAdapterRepeatsListsLongerThanEightEightTimes() {
		// Lists of eight or fewer are not repeated. Ten channels report 80 positions, and position
		// 23 maps to index 23 % 10 = 3, which is channel 4 "ch4". getItemId returns that index, 3,
		// not the channel number.
		assertEquals(3, new ChalAdapter(app, chals(3)).getCount());
		List<Chal> ten = chals(10);
		ChalAdapter adapter = new ChalAdapter(app, ten);
		assertEquals(80, adapter.getCount());
		assertSame(ten.get(3), adapter.getItem(23));
		assertEquals(3, adapter.getItemId(23));
		View row = adapter.getView(23, null, new FrameLayout(app));
		assertEquals("4 ch4", ((TextView) row.findViewById(R.id.chal_item)).getText().toString());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void shareAdapterKeepsValuesAndSerialisedLists() {
		// destroy before getInstance makes the test start from a new store, not values left by
		// other tests.
		ShareAdapter.getInstance(app).destroy();
		ShareAdapter share = ShareAdapter.getInstance(app);
		share.save("name", "box");
		share.save("count", 3);
		share.save(new String[] {"a", "b"}, new int[] {1, 2});
		assertEquals("box", share.getString("name"));
		assertEquals(3, share.getInt("count"));
		assertEquals("", share.getString("missing"));
		// Missing keys give "" and -1 from the single-key getters, but 0 inside the map returned
		// by the array form.
		assertEquals(-1, share.getInt("missing"));
		assertEquals(Integer.valueOf(2), share.getInt(new String[] {"b", "missing"}).get("b"));
		assertEquals(Integer.valueOf(0), share.getInt(new String[] {"b", "missing"}).get("missing"));

		// Lists of kinds and maps of channel lists are stored as serialised values and read back
		// as equal objects.
		share.saveChalsMap("kinds", new ArrayList<ChalKind>(Arrays.asList(new ChalKind("News", "http://host/0.xml"))));
		assertEquals("http://host/0.xml", share.getChalKind("kinds").get(0).url);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("News-list", chals(2));
		share.saveChalsMap("map", map);
		assertEquals("ch2", ((List<Chal>) share.getChalsMap("map").get("News-list")).get(1).name);

		assertNull(share.getChalKind("absent"));
		assertNull(share.getChalsMap("absent"));
		share.save("broken", "AAAA");
		// An absent key and a value that is not a serialised list both read back as null rather
		// than throwing.
		assertNull(share.getChalKind("broken"));
		assertNull(share.getChalsMap("broken"));
	}

	@Test
	public void cookiesStayUntilAResponseSetsOthers() throws Exception {
		MockWebServer server = new MockWebServer();
		// Three queued responses: two cookies, then none, then one.
		server.enqueue(new MockResponse().addHeader("Set-Cookie", "a=1").addHeader("Set-Cookie", "b=2"));
		server.enqueue(new MockResponse());
		server.enqueue(new MockResponse().addHeader("Set-Cookie", "c=3"));
		server.start();
		OkHttpClient client = new OkHttpClient();
		client.interceptors().add(new ReceivedCookiesInterceptor());
		Request request = new Request.Builder().url(server.url("/")).build();
		client.newCall(request).execute().body().close();
		assertEquals(new HashSet<String>(Arrays.asList("a=1", "b=2")), ReceivedCookiesInterceptor.cookies);
		client.newCall(request).execute().body().close();
		// A response without Set-Cookie leaves the static set as it was. The third response
		// replaces the whole set, so a and b are gone.
		assertEquals(new HashSet<String>(Arrays.asList("a=1", "b=2")), ReceivedCookiesInterceptor.cookies);
		client.newCall(request).execute().body().close();
		assertEquals(new HashSet<String>(Arrays.asList("c=3")), ReceivedCookiesInterceptor.cookies);
		server.shutdown();
	}

	@Test
	public void utilsCheckUserIdsAndMeasureStrings() {
		// A trailing comma or an empty string gives null. Only a value with both parts splits into
		// an array.
		assertNull(Utils.checkLocalUsrId("a,"));
		assertNull(Utils.checkLocalUsrId(""));
		assertArrayEquals(new String[] {"a", "b"}, Utils.checkLocalUsrId("a,b"));
		assertTrue(Utils.checkUsrId("K1001"));
		assertFalse(Utils.checkUsrId("k1001"));
		assertFalse(Utils.checkUsrId(null));
		// A Chinese character counts as two: "ab中" gives 1 + 1 + 2 = 4.
		assertEquals(4, Utils.getStrLength("ab中"));
	}

	@Test
	public void utilsReadFilesAndMakeDirs() throws Exception {
		File dir = new File(tmp.getRoot(), "usr");
		assertTrue(Utils.createDir(dir.getPath()));
		assertTrue(dir.isDirectory());
		// Creating a folder that already exists also returns true. A missing parent makes it
		// return false, because only the last level is created.
		assertTrue(Utils.createDir(dir.getPath()));
		assertFalse(Utils.createDir(new File(tmp.getRoot(), "no/such").getPath()));
		File file = new File(dir, "usrid");
		Files.write(file.toPath(), "K1001,\nbox\n".getBytes());
		// The file's lines are joined with their line breaks dropped, so "K1001,\nbox\n" reads as
		// "K1001,box". A missing file gives null.
		assertEquals("K1001,box", Utils.readFile(file.getPath()));
		assertNull(Utils.readFile(new File(dir, "missing").getPath()));
	}

	@Test
	public void utilsTellTheCountryAndTheNetwork() {
		assertFalse(Utils.languageCN(app));
		// A zh-rTW locale counts as Chinese, while the default locale does not.
		RuntimeEnvironment.setQualifiers("zh-rTW");
		assertTrue(Utils.languageCN(RuntimeEnvironment.getApplication()));

		assertTrue(Utils.isNetworkOK(app));
		// With no active network info the check fails.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Utils.isNetworkOK(app));
	}
}
