/*
 * Small working replacement for the shortcut library's recorder: records a start from the
 * launcher shortcut that ShortcutHelper made.
 */
package com.evrelia.shortcut;

import android.app.Activity;
import android.content.Context;

import com.daltedex.business.bbase;

public class ShortcutRecorder {
    public static void recordShortcutEntry(Context context) {
        if (context instanceof Activity && ((Activity) context).getIntent() != null
                && ((Activity) context).getIntent().getBooleanExtra(ShortcutHelper.EXTRA_FROM_SHORTCUT, false)) {
            bbase.usage().record("/APP/SHORTCUT_ENTRY");
        }
    }
}
