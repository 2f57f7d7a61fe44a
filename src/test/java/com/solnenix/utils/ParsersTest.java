/*
 * Tests the SAX handlers against the documents in stubs/server. XMLSaxTools builds each kind's
 * channel list and also changes shared static state: MainActivity.chalsMap, kinds and sparseId,
 * and ChalPub.format and ser. Because a later kind rewrites the first kind's list, the kinds are
 * parsed in order 0, 1, 2 within one test. XMLSaxPreview gathers program-guide entries, both as a
 * list and grouped by hour.
 */
package com.solnenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solnenix.MainActivity;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	private static void parse(InputSource source, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness is switched on so the handlers get local names and URIs as the
		// platform parser gives them.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(source, handler);
	}

	/** Parses kind typeIndex's document from stubs/server and files its list as MainActivity does. */
	private static List<Chal> kind(String name, int typeIndex) throws Exception {
		XMLSaxTools handler = new XMLSaxTools(name, typeIndex);
		parse(new InputSource(new File("stubs/server/" + typeIndex + ".xml").toURI().toString()), handler);
		// The list is filed under name + "-list", and the name is added to kinds, the same places
		// MainActivity uses.
		MainActivity.chalsMap.put(name + "-list", handler.getChalList());
		MainActivity.kinds.add(name);
		return handler.getChalList();
	}

	private static List<String> rows(List<Chal> list) {
		List<String> rows = new ArrayList<String>();
		for (Chal chal : list)
			rows.add(chal.id + " " + chal.name);
		return rows;
	}

	private static void assertPlacesMatchNumbers(List<Chal> first) {
		// sparseId maps each channel number to its index in the first list, with no extra keys.
		// For example, after Featured it holds 1→0, 3→1, 4→2, 5→3 and 6→4.
		assertEquals(first.size(), MainActivity.sparseId.size());
		for (int i = 0; i < first.size(); i++)
			assertEquals(i, MainActivity.sparseId.get(first.get(i).id, -1));
	}

	@Test
	public void channelsAreNumberedSharedAndRemovedAcrossKinds() throws Exception {
		// This state is static and outlives a single test, so it is cleared before the kinds are
		// parsed in order.
		MainActivity.kinds.clear();
		MainActivity.chalsMap.clear();
		MainActivity.sparseId.clear();
		ChalPub.format = "";
		ChalPub.ser = "";

		List<Chal> first = kind("Featured", 0);
		assertEquals("[1 News 24, 3 Sports One, 4 Late Night, 5 Weather, 6 Kids & Family]", rows(first).toString());
		assertTrue(first.get(2).isHide);
		assertFalse(first.get(1).isHide);
		assertEquals("e106", first.get(4).eid);
		assertPlacesMatchNumbers(first);

		List<Chal> sports = kind("Sports", 1);
		assertEquals("[3 Sports One, 7 Sports Two]", rows(sports).toString());
		// A channel already known is reused, not copied, and its typeIndex moves to the new kind
		// (1). Weather (5) leaves the first list, Sports Two (7) is appended, and key 5 is gone
		// from sparseId.
		assertSame(first.get(1), sports.get(0));
		assertEquals(1, first.get(1).typeIndex);
		assertEquals("[1 News 24, 3 Sports One, 4 Late Night, 6 Kids & Family, 7 Sports Two]", rows(first).toString());
		assertEquals(-1, MainActivity.sparseId.get(5, -1));
		assertPlacesMatchNumbers(first);

		assertEquals("[1 News 24, 8 Cinema Classic]", rows(kind("Movies", 2)).toString());
		// Cinema Classic (8) is appended at index 5, while News 24 stays shared. The format and
		// server values are read from the parsed documents.
		assertEquals(8, first.get(5).id);
		assertPlacesMatchNumbers(first);
		assertEquals("m3u8", ChalPub.format);
		assertEquals("http://127.0.0.1:8080/live/", ChalPub.ser);
	}

	@Test
	public void previewKeepsItsTimeAndItsEntriesByHour() throws Exception {
		XMLSaxPreview preview = new XMLSaxPreview();
		parse(new InputSource(new StringReader("<livebill time=\"2026-12-17\">"
				+ "<livebillcotent name=\"Morning News\" starttime=\"08:00\"/>"
				+ "<livebillcotent name=\"Cartoons\" starttime=\"08:30\"/>"
				+ "<livebillcotent name=\"Film\" starttime=\"20:15\"/>"
				+ "<livebillcotent name=\"Late Show\" starttime=\"23h00\"/></livebill>")), preview);
		assertEquals("2026-12-17", preview.getPreviewTime());
		// Late Show's start time has no colon, so it is left out of the list and of the hour map.
		// The other entries group under the text before the colon, for example "08" for both 08:00
		// and 08:30.
		assertEquals("[Morning News, Cartoons, Film]", preview.getList().toString());
		assertEquals("[Morning News, Cartoons]", preview.getMap().get("08").toString());
		assertEquals("[Film]", preview.getMap().get("20").toString());
		assertNull(preview.getMap().get("23h00"));
	}
}
