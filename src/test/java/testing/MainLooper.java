package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Lets answers from other threads reach the main looper in tests. */
public final class MainLooper {
	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper until done holds, for 5 seconds at most. */
	public static void await(Condition done) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.holds()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
