/*
 * Callback for YesNoDialog's positive button, which passes in the dialog itself.
 */
package com.drabeto.picaboo.guess.hundred.pictures;

public interface PositiveListener {
	void onPositiveClick(YesNoDialog dialog);
}
