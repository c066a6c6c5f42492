/*
 * Robolectric checks on Gallery193447: its caption state across recreation and restore, and its
 * toolbar Up button. Glide is torn down after each test.
 */
package com.mivorio.dev817706.app925333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Gallery193447Test {

    @After
    public void tearDownGlide() throws Exception {
        Pages.tearDownGlide();
    }

    @Test
    public void recreationKeepsTheCaptionState() {
        // Captions start hidden, as GalleryTest asserts. If they are still hidden after
        // recreate(), the state was carried over rather than reset to the default.
        ActivityController<Gallery193447> controller = Robolectric.buildActivity(Gallery193447.class).setup();
        controller.recreate();
        assertFalse(Pages.captionShown(controller.get(), 0));
    }

    @Test
    public void aRestoreWithoutCaptionStateShowsTheCaptions() {
        // setup with an empty Bundle runs the activity as a restore whose saved state has no
        // caption flag; captions are then shown.
        Gallery193447 gallery = Robolectric.buildActivity(Gallery193447.class).setup(new Bundle()).get();
        assertTrue(Pages.captionShown(gallery, 0));
    }

    @Test
    public void upStartsTheParentScreenOnTopAndFinishes() {
        Gallery193447 gallery = Robolectric.buildActivity(Gallery193447.class).setup().get();
        Toolbar toolbar = (Toolbar) gallery.findViewById(R.id.toolbar);
        // The Up arrow is the toolbar's ImageButton child. Clicking it sends android.R.id.home to
        // onOptionsItemSelected, which must start MainActivity with CLEAR_TOP and finish.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        Intent parent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), parent.getComponent().getClassName());
        assertTrue((parent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(gallery.isFinishing());
    }
}
