/*
 * Runs one test per gallery class as a parameterized Robolectric test. Each gallery must open with
 * its title, show one page per photo file, show the first photo with captions hidden, and move to
 * the second photo after a swipe. Photos are compared with their source asset by the centre pixel.
 */
package com.mivorio.dev817706.app925333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

    /**
     * name = "{0}" labels each run with the gallery class.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> galleries() {
        return Arrays.asList(new Object[][] {
            { Gallery193447.class }, { Gallery193461.class }, { Gallery193462.class }, { Gallery193463.class },
            { Gallery193464.class }, { Gallery193465.class }, { Gallery193466.class }, { Gallery193467.class },
            { Gallery193468.class }, { Gallery193469.class }, { Gallery193470.class }, { Gallery193483.class },
            { Gallery193484.class }, { Gallery193486.class }, { Gallery193487.class }, { Gallery193488.class },
            { Gallery193489.class }, { Gallery193490.class }, { Gallery193491.class },
        });
    }

    private final Class<? extends MivorioActivity> galleryClass;

    public GalleryTest(Class<? extends MivorioActivity> galleryClass) {
        this.galleryClass = galleryClass;
    }

    @After
    public void tearDownGlide() throws Exception {
        Pages.tearDownGlide();
    }

    @Test
    public void opensWithItsTitleAndPhotosAndSwipesToTheNext() throws Exception {
        MivorioActivity gallery = Robolectric.buildActivity(galleryClass).setup().get();
        Resources res = gallery.getResources();
        String name = galleryClass.getSimpleName();
        // Derives the asset folder from the class name: Gallery193447 gives
        // "Gallery193447/gallery_925333_817706_193447/". The photo list and title come from
        // resources named after the class, such as Gallery193447_photo_files. A missing one makes
        // getIdentifier return 0, and the lookup then throws.
        String folder = name + "/gallery_925333_817706_" + name.substring("Gallery".length()) + "/";
        String[] files = res.getStringArray(res.getIdentifier(name + "_photo_files", "array", gallery.getPackageName()));

        assertEquals(res.getString(res.getIdentifier(name + "_activity_title", "string", gallery.getPackageName())),
                gallery.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        assertEquals(files.length, pager.getAdapter().getCount());
        assertSamePhoto(gallery, folder + files[0], Pages.photo(gallery, 0));
        assertFalse(Pages.captionShown(gallery, 0));

        pager.beginFakeDrag();
        // Drags left by 60% of the pager's width, past the halfway point, so on release the pager
        // settles on page 1. Idling the main looper for a second lets that settle scroll finish.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        assertSamePhoto(gallery, folder + files[1], Pages.photo(gallery, 1));
    }

    /**
     * The asset's colour, give or take what Glide's JPEG result cache changes; ARGB_8888 shows
     * that GlideConfiguration's decode format is in use.
     */
    private static void assertSamePhoto(MivorioActivity gallery, String assetPath, Bitmap shown) throws Exception {
        Bitmap asset = BitmapFactory.decodeStream(gallery.getAssets().open(assetPath));
        int expected = asset.getPixel(asset.getWidth() / 2, asset.getHeight() / 2);
        int actual = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Shifts 0, 8 and 16 pick the blue, green and red bytes; alpha is not compared. Each byte
        // may differ by at most 4: expected 0xFF10A040 against 0xFF12A03D passes, with differences
        // 3, 0 and 2.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual) + " is not " + assetPath,
                    Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) <= 4);
        }
        assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
    }
}
