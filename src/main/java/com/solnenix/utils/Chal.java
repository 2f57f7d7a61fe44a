/*
 * Holds one channel entry as public, mutable fields and can be serialized. The constructor copies
 * the preview map and preview list into new containers, or leaves them null when null is passed.
 * The copy is shallow, so the lists stored inside the map are still shared with the caller.
 * Equality depends on filmname alone, while ordering compares id.
 */
package com.solnenix.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Chal implements Serializable, Comparable<Chal> {
	private static final long serialVersionUID = 2453186378419708063L;
	public int id;
	public String name;
	public String filmname;
	public String tfilmid; 
	public String img;
	public int typeIndex;
	public  String eid;
	public String filmid;
	public boolean isFav = false;
	public boolean isHide = false;
	public String ser;
	public String format;
	public String preViewTime;
	public Map<String, List<PreView>> preViewListMap = null;
	public List<PreView> preViewList = null;
	
	public Chal(int id, String name, String filmid, String img, String filmname, String eid
			, int typeIndex, String preViewTime, final Map<String, List<PreView>> preViewListMap
			, final List<PreView> preViewList) {
		this.id = id;
		this.name = name;
		this.filmname = filmname;
		this.filmid = filmid;
		this.img = img;
		this.typeIndex = typeIndex;
		// tfilmid always starts null; ser, format and the two flags keep their field defaults and
		// are not set by this constructor.
		this.tfilmid = null;
		this.eid = eid;
		this.preViewTime = preViewTime;
		if(preViewListMap != null) {
			this.preViewListMap = new HashMap<String, List<PreView>>();
			this.preViewListMap.putAll(preViewListMap);
		}
		if(preViewList != null) {
			this.preViewList = new ArrayList<PreView>();
			this.preViewList.addAll(preViewList);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == null) return false;
		else {
			Chal otherObj = (Chal) o;
			// Two entries with the same filmname are equal whatever their id, name or other
			// fields.
			return otherObj.filmname.equals(this.filmname);
		}
	}
	
	@Override
	public String toString() {
		return "{" + this.id + "," + this.name + "," + this.filmname + ",16843169," + this.img + "," + this.filmid + "," + this.eid + "}";
	}
	
	@Override
	public int compareTo(Chal another) {
		// Ascending by id: ids 3 and 7 give 3 - 7 = -4, so the entry with id 3 sorts first.
		return this.id - another.id;
	}
}
