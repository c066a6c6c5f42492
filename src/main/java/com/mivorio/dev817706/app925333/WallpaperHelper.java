/*
 * Static helpers: the two checks always answer true, and openWallpaperPicker wraps an
 * ACTION_SET_WALLPAPER intent in a chooser titled set_as_chooser_title, so the user picks which
 * installed app handles it.
 */
package com.mivorio.dev817706.app925333;

import android.app.Activity;
import android.content.Intent;

/** The wallpaper fallbacks that the galleries use when the "set as" chooser can't be started. */
public class WallpaperHelper {

    /** Intent.ACTION_ATTACH_DATA, the "set as" chooser, exists on every API level. */
    public static boolean isSetAsSupported() {
        return true;
    }

    /** Intent.ACTION_SET_WALLPAPER, the system's wallpaper picker, exists on every API level. */
    public static boolean hasWallpaperPicker() {
        return true;
    }

    public static void openWallpaperPicker(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
