/*
 * Parses channel XML with SAX into Chal objects for one kind, selected by typeIndex. Kind 0
 * numbers its channels from 1 and records each id's list position in MainActivity.sparseId. Other
 * kinds match entries against kind 0's list in MainActivity.chalsMap, reusing matching objects and
 * appending new ones with ids that continue after it. Names starting with "//" mark a removal,
 * kept in a static list shared by all instances and applied to every kind's list. Names starting
 * with "**" are hidden. Kind 0 must therefore be parsed and stored in chalsMap before any other
 * kind.
 */
package com.solnenix.utils;

import android.text.TextUtils;
import android.util.Log;

import com.solnenix.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLSaxTools extends DefaultHandler {

    private static final String TAG = "XMLSaxTools";

    private String tagName = "", name = "", filmname = "", filmid = "", img = "", eid = "";
    private List<Chal> list;
    private int count = 0, listIndex = 0, typeIndex = -1;
    /**
     * Static, so removals found in one parse also apply to later parses. Matching uses Chal.equals
     * through indexOf.
     */
    private static List<Chal> remove = new ArrayList<Chal>();
    private boolean isFile = false;
    private List<Chal> firstList;
    private static int sFirstFirstLen = 0;

    public XMLSaxTools(String kindAttr, int typeIndex) {
        this.typeIndex = typeIndex;
        MLog.d(TAG, "typeIndex = " + typeIndex);

        // Kinds other than the first need the first kind's list already present in
        // MainActivity.chalsMap. Ids continue after its highest id (the list is sorted by id), and
        // positions after its size.
        if (typeIndex != 0) {
            String mainMenu = MainActivity.kinds.get(0);
            firstList = (List<Chal>) MainActivity.chalsMap.get(mainMenu
                    + "-list");
            // If the first list holds ids 1 to 5, count becomes 5 and listIndex 5, so the next new
            // channel gets id 6 at position 5.
            count = firstList.isEmpty() ? 0 : firstList.get(firstList.size() - 1).id;
            listIndex = firstList.size();
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        list = new ArrayList<Chal>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        tagName = localName;
        // isFile gates characters, so text outside file elements is never collected.
        if (localName.equals("file"))
            isFile = true;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("file")) {
            Log.d(TAG, name + " " + filmname + " " + typeIndex);

            if (typeIndex == 0) {
                // The id advances for every file, removed ones included: "A", "//B", "C" get ids 1
                // and 3.
                count++;
                Chal chal = new Chal(count, name, filmid, img, filmname,
                        eid, typeIndex, null, null, null);
                if (!name.startsWith("//")) {
                    if (name.startsWith("**")) {
                        chal.name = name.substring(2);
                        chal.isHide = true;
                    }
                    list.add(chal);
                    // sparseId maps id to list position, and listIndex advances only for kept
                    // channels, so positions stay dense.
                    MainActivity.sparseId.put(count, listIndex++);
                } else {
                    // Recording kind 0's removals lets later kinds drop the same channel.
                    if (remove.indexOf(chal) < 0)
                        remove.add(chal);
                }
            } else {
                Chal chal = new Chal(0, name, filmid, img, filmname, eid,
                        typeIndex, null, null, null);

                // removed channels are dropped from every kind's list
                if (name.startsWith("//") || remove.indexOf(chal) >= 0) {
                    if (remove.indexOf(chal) < 0)
                        remove.add(chal);
                    int existsNum = MainActivity.kinds.size();
                    for (int i = 0; i < existsNum; i++) {
                        List<Chal> existList = (List<Chal>) MainActivity.chalsMap
                                .get(MainActivity.kinds.get(i) + "-list");
                        if (existList != null && existList.size() != 0) {
                            int at = existList.indexOf(chal);
                            if (at >= 0) {
                                if (i == 0) {
                                    // The removed channel's number goes, and the channels after
                                    // it move up one place.
                                    MainActivity.sparseId.delete(existList.get(at).id);
                                    // Positions 0 to 4 with position 2 removed: the id at 2 is
                                    // deleted, and the entries at 3 and 4 move to 2 and 3.
                                    // Overwriting an existing key keeps the iteration order.
                                    for (int k = 0; k < MainActivity.sparseId.size(); k++)
                                        if (MainActivity.sparseId.valueAt(k) > at)
                                            MainActivity.sparseId.put(MainActivity.sparseId.keyAt(k),
                                                    MainActivity.sparseId.valueAt(k) - 1);
                                    // The first list shrank by one, so the next new channel's
                                    // position moves back one.
                                    listIndex--;
                                }
                                existList.remove(at);
                            }
                        }
                    }
                } else {
                    if (name.startsWith("**")) {
                        chal.name = name.substring(2);
                        chal.isHide = true;
                    }
                    // A matched object is shared with the first list, so setting typeIndex changes
                    // it there too; the value left is that of the last kind parsed that lists it.
                    int compareIndex = firstList.indexOf(chal);
                    if (compareIndex >= 0) {
                        chal = firstList.get(compareIndex);
                        chal.typeIndex = typeIndex;

                        list.add(chal);
                    } else {
                        // A new channel is also appended to the first list so that its id and
                        // sparseId position match that list.
                        chal.id = ++count;
                        list.add(chal);
                        firstList.add(chal);
                        MainActivity.sparseId.put(count, listIndex++);
                    }
                }
            }
            isFile = false;
            // Resetting is required because characters appends; otherwise the next file's text
            // would follow this one's.
            clear();
        }
        // Clearing tagName stops whitespace between elements from being appended to the last
        // field.
        tagName = null;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one text node in several chunks, so name, filmname, filmid, eid and
        // bigimg append across chunks.
        if (tagName != null && isFile) {
            if (tagName.equals("name"))
                name += new String(ch, start, length);

            if (tagName.equals("filmname"))
                filmname += new String(ch, start, length);
            else if (tagName.equals("filmid")) {
                filmid += new String(ch, start, length);
            } else if (tagName.equals("eid")) {
                eid += new String(ch, start, length);
            } else if (tagName.equals("format") && TextUtils.isEmpty(ChalPub.format)) {
                ChalPub.format = new String(ch, start, length);
            } else if (tagName.equals("Server") && TextUtils.isEmpty(ChalPub.ser)) {
                ChalPub.ser = new String(ch, start, length);
            } else if (tagName.equals("bigimg")) {
                img += new String(ch, start, length);
            }
        }
    }

    private void clear() {
        name = "";
        filmid = "";
        img = "";
        filmname = "";
        eid = "";
    }

    /**
     * Sorts in place by Chal's natural order and returns the same list object each time.
     */
    public List<Chal> getChalList() {
        Collections.sort(list);
        return list;
    }

}
