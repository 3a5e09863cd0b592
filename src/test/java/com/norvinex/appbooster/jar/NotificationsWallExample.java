/*
 * Calls VendorTest's fetchAndStore(), prints each fetched notification, then opens
 * af_NotificationsWall on a bare Activity. It checks that the wall's list has one row for each
 * fetched notification.
 */
package com.norvinex.appbooster.jar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.norvinex.appbooster.jar.tools.af_List;
import com.norvinex.appbooster.jar.tools.af_Notification;
import com.norvinex.appbooster.jar.xml.af_xml_notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example: the SDK's caller fetches the notifications, stores them and opens the
 * wall, against the vendor-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsWallExample extends VendorTest {

	@Test
	public void fetchStoreAndOpenTheWall() throws Exception {
		af_List fetched = fetchAndStore();
		for (af_Notification notification : fetched) {
			System.out.println("fetched " + notification.id + " (type " + notification.type + "): " + notification.title);
		}
		Activity activity = Robolectric.setupActivity(Activity.class);
		af_NotificationsWall wall = new af_NotificationsWall(activity);
		wall.show();
		ListView rows = wall.wall.lv;
		// ListView children are not created without a layout pass. populateItems() adds the
		// adapter's rows so getChildCount() can count them.
		shadowOf(rows).populateItems();
		System.out.println("wall: " + wall.wall.tv_notifications.getText());
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Each row view is expected to be an af_xml_notification, whose text fields are
			// printed.
			af_xml_notification row = (af_xml_notification) rows.getChildAt(i);
			System.out.println("  " + row.tv_title.getText() + " | " + row.tv_content.getText() + " | " + row.tv_sponsored.getText());
		}
		assertEquals(fetched.size(), rows.getChildCount());
	}
}
