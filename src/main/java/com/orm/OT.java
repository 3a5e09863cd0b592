package com.orm;

import android.content.Context;

/**
 * Time of a daily bonus grant: a random tag and t, the grant time in milliseconds.
 */
public class OT extends SugarRecord {
	private String s;
	private long t;

	public OT() {
	}

	public OT(Context context, String s, long t) {
		this.s = s;
		this.t = t;
	}

	public long getT() {
		return t;
	}
}
