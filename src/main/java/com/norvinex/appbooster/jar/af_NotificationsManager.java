package com.norvinex.appbooster.jar;

/**
 * The SDK's shared state: the app's SDK token and the wall that is open.
 */
public class af_NotificationsManager {
	private static af_NotificationsManager instance;

	public String sdktoken;
	af_NotificationsWall wall;

	public static synchronized af_NotificationsManager getInstance() {
		if (instance == null) {
			instance = new af_NotificationsManager();
		}
		return instance;
	}

	/**
	 * Refreshes the unread count in the open wall's header, and its rows when refreshList is true.
	 */
	public void updateUICount(boolean refreshList) {
		if (wall != null) {
			wall.updateCount(refreshList);
		}
	}
}
