/*
 * Holds one notification's data. Instances are ordered by priority and then by newest release
 * date, and equality compares ids alone. merge refreshes this instance from another copy,
 * including its id, while leaving its local display state untouched.
 */
package com.norvinex.appbooster.jar.tools;

public class af_Notification implements Comparable<af_Notification> {
	
	public String title;
	public String content;
	public int type;
	public String packageName;
	public String iconurl;
	public String smalliconurl;
	public String url;
	public Integer id;
	public int priority;
	/**
	 * When this is url, webview or getapps, a click in the adapter overwrites type with 3, 2 or 1.
	 */
	public String action;
	public Long release_date = null;
	public Long expiration_date = null;
	public String metadata;
	public String target_appid;
	
	public long repeatInterval;
	public int maxRepeatCount;

	public boolean dropToBottom;
	public int count;
	public long lastPrinted;
	public int printCount;
	public boolean sponsored;
	public String sponsoredLabel;
	public Integer bgcolor;
	public String moreLabel;
	public String moreImage;
	public boolean goOut;
	public boolean test;
	
	/**
	 * Set on the first non-test click in the adapter; the adapter's event code for showing the row
	 * depends on it.
	 */
	public boolean read = false;
	
	/**
	 * Lower priority values sort first. Ties compare the other notification's date against this
	 * one, so later dates come first. Example: priority 1 precedes 2; at equal priority, a release
	 * date of 200 precedes 100, and an absent date precedes only dates of zero or below.
	 */
	@Override
	public int compareTo(af_Notification another) {
		int thisVal = priority;
		int anotherVal = another.priority;

		// priority first
		if ( thisVal < anotherVal ) return -1;
		else if ( thisVal > anotherVal ) return 1;

		// then if same prio, most recent on first; a missing release date counts as 0
		return Long.compare(another.release_date == null ? 0 : another.release_date, release_date == null ? 0 : release_date);

	}

	/**
	 * Two notifications are equal when both ids are null or the ids are equal, so list lookups
	 * such as indexOf or contains find an entry by id.
	 */
	@Override
	public boolean equals(Object o) {
		af_Notification other = (af_Notification) o;
		return this.id == null ? other.id == null : this.id.equals(other.id);
	}


	/**
	 * Merges other notificaton into this notification.This method does not copy the following variables :
	 * 	read, priority, lastPrinted, printCount
	 */
	void merge(af_Notification other) {
		// The id is copied too, so after merging, equals follows the other notification's id.
		this.id = other.id;
		this.title = other.title;
		this.content = other.content;
		this.type = other.type;
		this.packageName = other.packageName;
		this.iconurl = other.iconurl;
		this.smalliconurl = other.smalliconurl;
	    this.url = other.url;
		this.action = other.action;
		this.release_date = other.release_date;
		this.expiration_date = other.expiration_date;
		this.target_appid = other.target_appid;
		this.dropToBottom = other.dropToBottom;
		this.count = other.count;
		this.bgcolor = other.bgcolor;
		this.sponsored = other.sponsored;
		this.goOut = other.goOut;
		this.moreLabel = other.moreLabel;
		this.moreImage = other.moreImage;
		this.sponsoredLabel = other.sponsoredLabel;
		this.test = other.test;
		this.maxRepeatCount = other.maxRepeatCount;
		this.repeatInterval = other.repeatInterval;
		this.metadata = other.metadata;
	}
	
}
