/*
 * A notification list whose addAll merges each incoming item into every stored item with the same
 * id, and appends it only when none matches. getTypes lists the distinct types in order of first
 * appearance.
 */
package com.norvinex.appbooster.jar.tools;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

public class af_List extends ArrayList<af_Notification> {

	private static final long serialVersionUID = -3543267215999017938L;

	public af_List() {
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public boolean addAll(Collection c) {
		if (c != null) {
			for (af_Notification notif : (ArrayList<af_Notification>) c) {
				// Notif has already been taken, find it and merge
				boolean found = false;
				for (af_Notification noti : this) {
					// The null-safe test lets two id-less notifications match. Unlike
					// af_ArrayList, the loop keeps going after a match.
					if (noti.id == null ? notif.id == null : noti.id.equals(notif.id)) {
						Log.i("af_List", notif.id+" was found, merging");
						noti.merge(notif);
						found = true;
					}
				}
				if (!found) {	
					Log.i("af_List", notif.id +" was not found, adding");
					this.add(notif);
				}
			}
			return true;
		}
		return false;
	}

	public ArrayList<Integer> getTypes() {
		ArrayList<Integer> typesArray = new ArrayList<Integer>();
		for (af_Notification n : this) {
			if (!typesArray.contains(n.type)) {
				typesArray.add(n.type);
			}
		}
		
		return typesArray;
	}


}
