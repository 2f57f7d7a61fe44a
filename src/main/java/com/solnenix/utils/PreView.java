/*
 * One serializable preview entry holding a start time, a display time string and the content text;
 * toString returns the content, and sorting is ascending by startTime.
 */
package com.solnenix.utils;

import java.io.Serializable;

public class PreView implements Comparable<PreView>, Serializable {
	private static final long serialVersionUID = -5741870551049943908L;
	public Long startTime;
	public String time;
	public String content;
	
	public PreView(Long startTime, String time, String content) {
		this.startTime = startTime;
		this.time = time;
		this.content = content;
	}
	
	@Override
	public String toString() {
		return content;
	}

	@Override
	public int compareTo(PreView another) {
		// The Long values are unboxed for the < and > tests, and equal times fall through to
		// compareTo, which returns 0; a null startTime throws NullPointerException.
		return this.startTime < another.startTime ? -1 : this.startTime > another.startTime ? 1 : this.startTime.compareTo(another.startTime); 
	}
}
