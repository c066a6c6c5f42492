package com.mivorio.dev817706.app925333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;


@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

    @Parameters(name = "{0}")
    public static Collection<Object[]> galleries() {
        return Arrays.asList(new Object[][] {
            { Gallery193447.class },
        });
    }

    private final Class<? extends MivorioActivity> galleryClass;

    public GalleryTest(Class<? extends MivorioActivity> galleryClass) {
        this.galleryClass = galleryClass;
    }

    @Test
    public void opensWithItsTitleAndPhotosAndSwipesToTheNext() throws Exception {
        MivorioActivity gallery = Robolectric.buildActivity(galleryClass).setup().get();
        Resources res = gallery.getResources();
        String name = galleryClass.getSimpleName();
        String folder = name + "/gallery_925333_817706_" + name.substring("Gallery".length()) + "/";
        String[] files = res.getStringArray(res.getIdentifier(name + "_photo_files", "array", gallery.getPackageName()));

        assertEquals(res.getString(res.getIdentifier(name + "_activity_title", "string", gallery.getPackageName())),
                gallery.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        assertEquals(files.length, pager.getAdapter().getCount());
        assertSamePhoto(gallery, folder + files[0], Pages.photo(gallery, 0));
        assertFalse(Pages.captionShown(gallery, 0));

        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        assertSamePhoto(gallery, folder + files[1], Pages.photo(gallery, 1));
    }

    /** Same colour as the asset; ARGB_8888 shows that GlideConfiguration's decode format is in use. */
    private static void assertSamePhoto(MivorioActivity gallery, String assetPath, Bitmap shown) throws Exception {
        Bitmap asset = BitmapFactory.decodeStream(gallery.getAssets().open(assetPath));
        assertEquals(Integer.toHexString(asset.getPixel(asset.getWidth() / 2, asset.getHeight() / 2)),
                Integer.toHexString(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
        assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
    }
}
