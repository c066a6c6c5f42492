/*
 * Test helpers for reading gallery pages. page() gets a position's fragment view through the
 * pager's adapter, photo() waits for its ImageView to get a drawable, and captionShown() reads the
 * caption panel. tearDownGlide() resets Glide between tests.
 */
package com.mivorio.dev817706.app925333;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.lang.reflect.Method;

/** Reads a gallery's pages as a person sees them, waiting a bounded time for Glide's threads. */
final class Pages {

    static View page(MivorioActivity gallery, int position) {
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    static Bitmap photo(MivorioActivity gallery, int position) throws InterruptedException {
        ImageView image = (ImageView) page(gallery, position).findViewById(R.id.photo);
        // Polls up to 500 times, 10 ms apart, running pending main-looper tasks so Glide's
        // callbacks can set the drawable; the wait is bounded near five seconds. If the drawable
        // is still missing, the next line throws.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ((GlideBitmapDrawable) image.getDrawable()).getBitmap();
    }

    static boolean captionShown(MivorioActivity gallery, int position) {
        // isShown() is true only when the panel and all its ancestors are visible and attached.
        return page(gallery, position).findViewById(R.id.caption_panel).isShown();
    }

    /**
     * Glide is one instance per process, and Robolectric drops the main looper's messages between
     * tests: a load still running at a test's end would never finish, and the next request for
     * the same photo would wait on it. Glide's own test hook starts the next test afresh.
     */
    static void tearDownGlide() throws Exception {
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    private Pages() {
    }
}
