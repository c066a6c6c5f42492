/*
 * Builds a fragment with captions off and turns them on before it has a view. It then attaches the
 * fragment with commitNow, which creates the view synchronously. The panel must show, so the
 * stored flag wins over the newInstance value.
 */
package com.mivorio.dev817706.app925333;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerFragmentTest {

    @After
    public void tearDownGlide() throws Exception {
        Pages.tearDownGlide();
    }

    @Test
    public void captionsShownBeforeTheViewExistsAreShownOnceItDoes() {
        MainActivity host = Robolectric.setupActivity(MainActivity.class);
        PhotoViewerFragment fragment = PhotoViewerFragment.newInstance(
                "Gallery193447/gallery_925333_817706_193447/teal.jpg", "Teal", "A teal photo.", false, null);
        fragment.setCaptionsVisible(true, false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.getView().findViewById(R.id.caption_panel).isShown());
    }
}
