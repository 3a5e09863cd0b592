package com.drabeto.incredigame.library;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog using the app's dialog theme
 */
public class ThemedDialog extends Dialog {

    public ThemedDialog(Context context) {
        super(context, AppResources.style.dialogTheme);
    }
}
