// Stand-in for OpenUDID: one random device id for the life of the process.
package org.OpenUDID;

import java.util.UUID;

public class OpenUDID_manager {
	private static final String ID = UUID.randomUUID().toString();

	public static String getOpenUDID() {
		return ID;
	}
}
