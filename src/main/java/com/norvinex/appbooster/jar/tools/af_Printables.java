/*
 * A list of shown-notification records that keeps at most one record per id, checked against the
 * parallel ids list; each record is stamped with the time it was added, in seconds.
 */
package com.norvinex.appbooster.jar.tools;

import java.util.ArrayList;
import java.util.List;

public class af_Printables extends ArrayList<af_Printables.af_Printable> {

	private static final long serialVersionUID = -403753232055819256L;
	
	List<Integer> ids = new ArrayList<Integer>();

	public void add(Integer id, Integer event) {
		boolean found = false;
		for (Integer known : ids) {
			if (known.equals(id))
				found = true;
		}
		
		if (!found) {
			super.add(new af_Printable(id, event));
			ids.add(id);
		}
	}
	
	public static class af_Printable {
		public Integer id;
		public Long timestamp;
		public Integer event;

		public af_Printable(Integer id, Integer eventId) {
			this.id = id;
			this.event = eventId;
			this.timestamp = System.currentTimeMillis() / 1000;
		}
	}
}
