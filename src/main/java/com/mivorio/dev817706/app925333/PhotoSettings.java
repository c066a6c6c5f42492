/*
 * Keeps one PhotoSettings per process, made on the first getInstance call; synchronization makes
 * concurrent first calls share it.
 */
package com.mivorio.dev817706.app925333;

import android.content.Context;

/** The photo viewer's settings, one instance for the application. */
public class PhotoSettings {

    private static PhotoSettings instance;

    public static synchronized PhotoSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoSettings();
        }
        return instance;
    }
}
