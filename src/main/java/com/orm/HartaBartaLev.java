package com.orm;

import android.content.Context;

/**
 * Progress row of one picture: lev is the picture's level key, c its miss counter, stored as text
 * and starting at Integer.MIN_VALUE.
 */
public class HartaBartaLev extends SugarRecord {
	private String lev;
	private String c;

	public HartaBartaLev() {
	}

	public HartaBartaLev(Context context, String lev, String c) {
		this.lev = lev;
		this.c = c;
	}

	public String getLev() {
		return lev;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}
}
