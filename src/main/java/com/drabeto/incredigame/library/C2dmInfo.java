/*
 * Holds a notification id and message as a Serializable value, so it can travel as an Intent
 * extra; SplashActivity reads it from there and stores it on the application.
 */
package com.drabeto.incredigame.library;

import java.io.Serializable;

public class C2dmInfo implements Serializable {

	private int notificationId;
	private String message;
	
	public void setNotificationId(int id){
		this.notificationId = id;
	}
	public void setMessage(String m){
		this.message = m;
	}
	
}
