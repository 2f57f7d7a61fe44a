/*
 * Parses a programme-schedule XML with SAX into PreView entries. A livebill element's first
 * attribute becomes the preview time, and each livebillcotent element supplies a name and an
 * "HH:mm" start time from its first two attributes. Each valid entry is added both to a flat list
 * and to a map keyed by the hour text. The getters are read after parsing, and startDocument
 * resets all results, so one instance can parse again.
 */
package com.solnenix.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLSaxPreview extends DefaultHandler {

	private static final String TAG = "MainActivity/XMLSaxPreview";
	private String tagName = "", preViewTime = "", preViewName = "",
			preViewStartTime = "";
	private List<PreView> preViewList = null;
	private Map<String, List<PreView>> preViewListMap = null;
	private SimpleDateFormat sdf = null;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		preViewList = new ArrayList<PreView>();
		preViewListMap = new HashMap<String, List<PreView>>();
		sdf = new SimpleDateFormat("HH:mm");
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equals("livebill")) {
			// Attributes are read by position, not by name, so their order in the XML decides
			// which value is which.
			preViewTime = attributes.getValue(0);
		} else if (localName.equals("livebillcotent")) {
			preViewName = attributes.getValue(0);
			preViewStartTime = attributes.getValue(1);
		}
		tagName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// The entry is built at the end tag from values set by the matching start tag; every start
		// tag overwrites those values, so nothing carries across entries.
		if (localName.equals("livebillcotent")) {
			if (preViewStartTime != null && !preViewStartTime.equals("")
					&& preViewName != null && !preViewName.equals("")) {
				// "08:30" is filed under key "08". Grouping uses the hour text exactly as written,
				// so "8:30" and "08:30" go under different keys.
				String[] str = preViewStartTime.split(":");
				PreView preView = null;
				try {
					// Parsing "HH:mm" gives a time on the epoch day in the default time zone. An
					// unparseable time prints a stack trace and the entry is skipped from both the
					// list and the map.
					preView = new PreView(sdf.parse(preViewStartTime).getTime(),
							preViewStartTime, preViewName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (preView == null)
					return;
				preViewList.add(preView);
				if (preViewListMap.containsKey(str[0])) {
					preViewListMap.get(str[0]).add(preView);
				} else {
					List<PreView> tmpPreViewList = new ArrayList<PreView>();
					tmpPreViewList.add(preView);
					preViewListMap.put(str[0], tmpPreViewList);
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	public String getPreviewTime() {
		return preViewTime;
	}

	public Map<String, List<PreView>> getMap() {
		return preViewListMap;
	}

	public List<PreView> getList() {
		return preViewList;
	}
}
