/*
 * Groups notifications into lists keyed by their integer type. Within a type, a notification whose
 * id matches a stored one is merged into it rather than added again. The constructor groups a
 * whole list at once, and getTypes returns the keys, which are the types seen so far.
 */
package com.norvinex.appbooster.jar.tools;

import android.util.Log;

import java.util.HashMap;
import java.util.Set;

public class af_ArrayList extends HashMap<Integer,af_List> {

	private static final long serialVersionUID = 4396747357970650843L;

	public af_ArrayList(af_List ls) {
		addAll(ls);
	}

	public void addAll(af_List list) {
		for (af_Notification notif : list) {
			// Notif has already been taken, find it and merge
			boolean found = false;
			
			if (get(notif.type) != null) {

				// The scan stops at the first match, so one stored entry per id receives the
				// merge.
				for (af_Notification noti : get(notif.type)) {

					if (noti.id.equals(notif.id)) {
						Log.i("af_ArrayList", "<"+notif.type+"> "+notif.id+" was found, merging");
						noti.merge(notif);
						found = true;

						break;
					}
				}

			}

			if (!found) {	
				Log.i("af_ArrayList", "<"+notif.type+"> "+notif.id+" was not found, adding");
				if (get(notif.type) == null)
				{
					Log.i("af_ArrayList", "<"+notif.type+"> building new type");
					put(notif.type, new af_List());
				}
				get(notif.type).add(notif);
			}
		}
	}

	public Set<Integer> getTypes() {
		
		return keySet();
	}
}
