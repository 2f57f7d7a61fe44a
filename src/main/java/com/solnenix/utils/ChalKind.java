/*
 * Serializable name and URL pair; two instances are equal when their names match, whatever their
 * URLs.
 */
package com.solnenix.utils;

import java.io.Serializable;

public class ChalKind implements Serializable {
	private static final long serialVersionUID = -3568748866787726139L;
	public String name = "";
	public String url = "";
	
	public ChalKind(String name, String url) {
		this.name = name;
		this.url = url;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == null) return false;
		else {
			final ChalKind othObj = (ChalKind) o;
			return othObj.name.equals(name);
		}
		
	}
}
