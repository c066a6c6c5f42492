/*
 * Shows a swipeable gallery of photos packaged as app assets, one PhotoViewerFragment per page,
 * built from three parallel string-array resources holding file names, titles and captions. The
 * shared captionState flag is handed to each new fragment in getItem, pushed to live fragments
 * through refreshPageFragment and the adapter's weak-reference map, and kept across recreation in
 * the saved-instance bundle. Menu and context-menu actions either share the current photo through
 * a content URI built from its asset path, or set it as wallpaper. For wallpaper,
 * checkPermissionAndSetWallpaper first obtains the external-storage write permission, then
 * setPhotoAsWallpaper streams the asset to WallpaperManager or saves a copy to Pictures and offers
 * it through an ATTACH_DATA chooser. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast when a wallpaper change arrives while wallpaperPending is set.
 */
package com.mivorio.dev817706.app925333;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnPageChangeListener so the pager, once registered in onCreate, reports scrolling and
 * selection back to this activity.
 */
public class Gallery193484 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int currentIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first page.
     */
    private boolean indexFromIntent = false;
    /**
     * Gates the wallpaper menu item, the wallpaper context item and setPhotoAsWallpaper itself,
     * and is also passed as isWallpaper so that saved copies are named "wallpaper".
     */
    private boolean wallpaperEnabled = false;
    /**
     * Gates the share menu and context items; createShareIntent returns null while it is false.
     */
    private boolean shareEnabled = false;
    /**
     * Caption visibility used when there is no saved state; when false, the captions toggle is
     * also removed from the options menu.
     */
    private boolean defaultCaptionState = false;
    /**
     * A single final instance, so the object unregistered in onDestroy is the same one registered
     * in onCreate.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set just before a stream is handed to WallpaperManager and cleared on failure or by the
     * receiver, so the success toast appears at most once per request.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption visibility shared by all pages; onCreate replaces this initial value with
     * the saved one when a bundle exists.
     */
    private boolean captionState = defaultCaptionState;
    /**
     * Static, so one ThemeChecker serves every instance; used only by isParentReachable.
     */
    private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();
    /**
     * Fetched in onCreate before the adapter exists and passed unchanged to every fragment getItem
     * creates.
     */
    private PhotoSettings photoSettings = null;
    /**
     * Set to 2 before asking for permission; the dialog path uses it, and
     * onRequestPermissionsResult handles only code 2.
     */
    private int permissionRequestCode;

    /**
     * FragmentStatePagerAdapter keeps fragments only for pages near the current one and destroys
     * the rest; fragmentRefs mirrors which of them are still live.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references keyed by page position, so the map never keeps a destroyed fragment
         * alive; the captions toggle walks it to update the pages that are still live.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // Stays null, and is returned as null, when resources or any of the three arrays are
            // unavailable.
            PhotoViewerFragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {

                String[] imageFiles = resources.getStringArray(R.array.Gallery193484_photo_files);
                String[] imageTitles = resources.getStringArray(R.array.Gallery193484_photo_titles);
                String[] imageCaptions = resources.getStringArray(R.array.Gallery193484_photo_captions);
                // Index i is used for all three arrays, while getCount counts only the files
                // array, so titles and captions must be at least as long as the files array and in
                // the same order.
                if (imageFiles != null && imageTitles != null && imageCaptions != null) {
                    String baseUrl = "Gallery193484/gallery_925333_817706_193484/";
                    // Asset-relative path; for example an entry "a.jpg" becomes
                    // "Gallery193484/gallery_925333_817706_193484/a.jpg", the same form
                    // getPhotoPath builds.
                    String filePath = baseUrl + imageFiles[i];
                    fragment = PhotoViewerFragment.newInstance(filePath, imageTitles[i], imageCaptions[i], captionState, photoSettings);
                }
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The base class removes the fragment first; clearing the weak reference afterwards
            // makes the captions loop see null for this position, while the map entry itself
            // remains.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakReference = fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment already added for this position, or creates one
            // through getItem; refreshPageFragment also calls this method to look fragments up, so
            // every lookup re-registers the page.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                // The cast relies on getItem creating only PhotoViewerFragment instances.
                PhotoViewerFragment photoViewer = (PhotoViewerFragment)object;
                // Any older reference for the position is cleared before a new one replaces it, so
                // each position holds one reference at a time.
                WeakReference<Fragment> weakReference = fragmentRefs.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(photoViewer));
            }
            return object;
        }

        @Override
        public int getCount() {

            // The array is read on every call, so the page count always equals the length of the
            // photo files array.
            return getResources().getStringArray(R.array.Gallery193484_photo_files).length;
        }
    }

    /**
     * Copies the photo at index into a Pictures subfolder under a name not already taken, then
     * asks the media scanner to index it. The returned file Uri is set once a name is chosen; an
     * IOException during the copy is logged, and null is returned.
     */
    private Uri saveAssetToGallery(int index, boolean isWallpaper) {

        String filePath = getPhotoPath(index);
        Uri fileUrl = null;
        File targetFile = null;
        if (filePath != "") {
            Uri sourceUri = Uri.parse(filePath);
            if (sourceUri != null) {
                // The last segment is the bare file name, e.g. "a.jpg", and the extension taken
                // from the last dot is ".jpg".
                String baseFileName = sourceUri.getLastPathSegment();
                String ext = baseFileName.substring(baseFileName.lastIndexOf("."));

                // Wallpaper copies keep the asset's extension but use the base name "wallpaper",
                // so repeated saves become wallpaper.jpg, wallpaper1.jpg and so on.
                if (isWallpaper) {
                    if (baseFileName != null && !"".equals(baseFileName)) {
                        ext = baseFileName.substring(baseFileName.lastIndexOf("."));
                        baseFileName = "wallpaper";
                    } else {
                        ext = ".jpg";
                        baseFileName = "wallpaper";
                    }
                } else {
                    if (baseFileName == null || "".equals(baseFileName)) {
                        ext = ".jpg";
                        baseFileName = "image";
                    }
                }

                File androidImagesFolder;
                // From FROYO on, the system's public Pictures directory is used; older builds
                // assemble the equivalent path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    androidImagesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator+ "Chord Lagu Dewa 19");
                } else {
                    String extStorage = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19";
                    androidImagesFolder = new File(extStorage);
                }
                if (!androidImagesFolder.exists()) {
                    // mkdirs also creates any missing parent folders of the subfolder.
                    androidImagesFolder.mkdirs();
                }
                String absoluteImagesFolder = androidImagesFolder.getAbsolutePath();
                if (absoluteImagesFolder != null) {
                    String targetFileAsFileUri = makeUniqueFileUri(absoluteImagesFolder, baseFileName, ext);
                    if (targetFileAsFileUri != null) {
                        fileUrl = Uri.parse(targetFileAsFileUri);
                        if (fileUrl != null) {
                            targetFile = new File(fileUrl.getPath());
                        }
                    }
                }
            }
        }

        if (targetFile != null) {
            try {
                // openFd only works for assets stored uncompressed in the package. A compressed
                // asset throws an IOException here, which is logged, and null is returned.
                copyAssetToFile(getResources().getAssets().openFd(filePath), targetFile);
                //now make sure file is immediately available if possible
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The scan broadcast lets MediaStore index the new file, which setPhotoAsWallpaper
                // then looks up by path.
                mediaScanIntent.setData(fileUrl);
                sendBroadcast(mediaScanIntent);
            } catch (IOException e) {
                e.printStackTrace();
                fileUrl = null;
            }
        }
        return fileUrl;

    }

    private static String makeUniqueFileUri(String inputFolder, String inputFileName, String inputExtension) {
        String nameWithExt = inputFileName + inputExtension;
        File srcFile = new File(inputFolder, nameWithExt);
        int index = 0;
        while (srcFile.exists()) {
            index++;

            nameWithExt = inputFileName + index + inputExtension;
            srcFile = new File(inputFolder, nameWithExt);
        }

        return "file://" + inputFolder + File.separator + nameWithExt;

    }

    /**
     * Copies the asset in 8 KB chunks; an IOException is logged and rethrown, so
     * saveAssetToGallery's catch returns null.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File targetFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            int read = 0;
            // read returns -1 at the end of the stream, and only the bytes read are written
            // because the last chunk is usually shorter than the buffer.
            while ((read = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // The input is closed first, then the output; closing the buffered output flushes its
            // last bytes to the file.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }
    }

    /**
     * Returns a chooser wrapping an ACTION_SEND intent, or null when sharing is disabled or the
     * index has no photo path.
     */
    private Intent createShareIntent(int index) {
        Intent returnIntent = null;
        if (shareEnabled) {
            Intent shareIntent = null;
            if (shareEnabled) {
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The MIME type is always image/jpeg, whatever the photo's extension.
                shareIntent.setType("image/jpeg");
                String filePath = getPhotoPath(index);
                if (filePath != "") {
                    // The stream URI appends the asset-relative path to a content authority, so
                    // the receiving app reads the photo through that content provider and not from
                    // a file.
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + filePath));
                } else
                    shareIntent = null;
            }
            if (shareIntent != null) {
                returnIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
       return returnIntent;

    }

    /**
     * There are three paths: permission already granted goes straight to setPhotoAsWallpaper;
     * otherwise a rationale dialog or a direct request follows, and the result arrives in
     * onRequestPermissionsResult with code 2.
     */
    private void checkPermissionAndSetWallpaper() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True when the user has denied the permission before without choosing to stop being
            // asked; only the OK button then sends the request, and Cancel does nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery193484.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // The page shown at this moment is the one used.
            setPhotoAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Returns an empty string for an index outside the array, e.g. index 5 in a five-entry array,
     * or for an empty entry; callers test for the empty string before using the path.
     */
    private String getPhotoPath(int index) {
        String filePath = "";
        String imageFiles[] = getResources().getStringArray(R.array.Gallery193484_photo_files);
        if (index>=0 && index<imageFiles.length) {
            if (!"".equals(imageFiles[index])) {
                String baseUrl = "Gallery193484/gallery_925333_817706_193484/";
                filePath = baseUrl + imageFiles[index];
            }
        }
        return filePath;
    }

    /**
     * Before GINGERBREAD, and when WallpaperHelper.isSetAsSupported() is false, the asset is streamed
     * straight to WallpaperManager. Otherwise a copy is saved to Pictures and offered to other
     * apps through an ATTACH_DATA chooser.
     */
    private void setPhotoAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
                String filePath = getPhotoPath(index);
                if (filePath != "") {
                    try {
                        // Set before setStream, so the WALLPAPER_CHANGED broadcast this triggers
                        // finds it true and shows the success toast.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(filePath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(inputStream);
                        } finally {
                            // The asset stream is closed in finally, whether or not setStream
                            // succeeds.
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String filePath = getPhotoPath(index);
                    if (filePath != "") {
                        // wallpaperEnabled is true at this point, so the copy is saved under the
                        // "wallpaper" base name.
                        Uri fileUri = saveAssetToGallery(index, wallpaperEnabled);
                        if (fileUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Uri urlToSet = null;
                        File finalImageFile = new File(fileUri.getPath());
                        String fullPath = finalImageFile.getAbsolutePath();
                        // Looks up the MediaStore row whose DATA column equals the saved file's
                        // absolute path, to obtain a content URI other apps can open.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{fullPath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            // Builds a content URI from the row id; for example id 42 gives
                            // EXTERNAL_CONTENT_URI followed by "/42".
                            urlToSet = Uri.withAppendedPath(baseUri, "" + id);
                        } else if (finalImageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, fullPath);
                            urlToSet = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }

                        if (cursor != null) {
                            cursor.close();
                        }
                        if (urlToSet != null) {
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(urlToSet, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let whichever app the user picks open the content
                            // URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chosen app in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // With no app able to take ATTACH_DATA, the system wallpaper
                                // picker is opened if one exists; otherwise the asset is streamed
                                // straight to WallpaperManager as on older builds.
                                if (WallpaperHelper.hasWallpaperPicker()) {
                                    WallpaperHelper.openWallpaperPicker(this);
                                } else {
                                    try {

                                        if (filePath != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream inputStream = getResources().getAssets().open(filePath);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                try {
                                                    wallpaperManager.setStream(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }
                                                getActivityTitleForAnalytics();

                                            } catch (IOException e2) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Page scrolled: keep the caption state of the visible pages in step.
    @Override
    public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // While scrolling, page position and page position + 1 are both on screen, so both get the
        // current caption state. At the last page, position + 1 is out of range and is skipped.
        refreshPageFragment(position, captionState, false);
        refreshPageFragment(position + 1, captionState, false);
    }

    // Page selected.
    @Override
    public void onPageSelected(int position) {
        // The pager's activeView is reset before the newly selected page is refreshed.
        viewPager.activeView = null;
        refreshPageFragment(position, captionState, false);
    }

    // Scroll state changes need no handling.
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Positions outside 0..getCount()-1 are ignored. animate is passed through to the fragment
     * unchanged.
     */
    private void refreshPageFragment(int position, boolean currentCaptionVisibility, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // Uses instantiateItem rather than getItem so an existing fragment is reused and only
            // a missing one is created.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(currentCaptionVisibility, animate);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery193484_activity_title);
        if (savedInstanceState != null) {
            // A bundle missing the key yields true, not defaultCaptionState.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionState = defaultCaptionState;
        }
        // captionState and photoSettings are set before the adapter exists, because getItem passes
        // both to every new fragment.
        photoSettings = PhotoSettings.getInstance(this);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // 16 dp converted to pixels for the current screen; at a density of 2.0 this gives 32 px
        // between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        viewPager.setAdapter(pagerAdapter);
        // The listener is attached after the adapter, so page callbacks refer to pages that exist.
        viewPager.setOnPageChangeListener(this);
        if (indexFromIntent) {
            int viewIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                viewIndex = extras.getInt("index_position", -1);
            }
            if (viewIndex != -1) {
                // false jumps to the page without a scroll animation.
                viewPager.setCurrentItem(viewIndex, false);
            }
        }
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The same banner load runs again in onDelayedAdLoad.
        AdBannerLoader.loadBanner(this, contentAdLayout, AdSlots.Placement.CONTENT);
    }


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAdLayout, AdSlots.Placement.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The value is the activity title string; the wallpaper code calls it and discards the result.
     */
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery193484_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }


    /**
     * The group ids 1 (wallpaper) and 3 (share) are what onContextItemSelected switches on, so the
     * two methods must keep them in step.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0,  R.string.photo_context_menu_share);
        }
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions toggle is kept only when captions start visible by default.
            if (!defaultCaptionState) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // Uses the id R.id.share so that onOptionsItemSelected routes it to the share case.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                return true;
            case R.id.captions:
                // The current page animates the change, and other live cached pages switch without
                // animation. Pages created later pick up captionState through getItem.
                captionState = !captionState;
                // The current page is read after the toggle so it gets the animated change and the
                // loop below can skip it.
                int currentPosition = viewPager.getCurrentItem();
                refreshPageFragment(currentPosition, captionState, true);
                for (int i=0;i<pagerAdapter.getCount();i++) {
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> weakReference = pagerAdapter.fragmentRefs.get(i);
                    if (weakReference != null) {
                        cachedFragment = weakReference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment)cachedFragment;
                    if (i!=currentPosition && fragment!=null) {
                        fragment.setCaptionsVisible(captionState, false);
                    }
                }
                return true;

            case R.id.share:
                // Shares the page currently shown, using the chooser from createShareIntent.
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        int positionToChange = viewPager.getCurrentItem();
        // Both actions work on the page currently shown, not on the view that opened the menu.
        if (positionToChange != -1)
        {
            switch(item.getGroupId()){
                case 1:
                    if (wallpaperEnabled) {
                        checkPermissionAndSetWallpaper();
                    }
                    return true;
                // Group 2 is consumed without any action.
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(positionToChange);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    break;
            }
        }

        return super.onContextItemSelected(item);
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }


    protected void onStop() {
        super.onStop();

    }

   public void onSaveInstanceState(Bundle savedInstanceState)
   {
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.

        if (savedInstanceState != null) {
            // Stored under "CaptionState", the key that both onCreate and onRestoreInstanceState
            // read.
            savedInstanceState.putBoolean("CaptionState", captionState);
        }
   }

   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
       // Restore UI state from the savedInstanceState.
       // This bundle has also been passed to onCreate.
       if (savedInstanceState != null) {
           // Reads the same key and default as onCreate, so the value matches what the fragments
           // were built with.
           captionState = savedInstanceState.getBoolean("CaptionState", true);
       }
    super.onRestoreInstanceState(savedInstanceState);
   }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver is not left registered after
        // the activity is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStart() {
        super.onStart();

    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected int getDetailOverridesResId()
    {
        // Maps the two unpinned detail styles to their pinned counterparts, so this screen always
        // uses a pinned style; any other style id is returned unchanged.
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Checks reachability of the parent with the "material" theme key through the shared
        // ThemeChecker.
        return themeHelper.isParentReachable(this, "material");
    }

    /**
     * Inner class, so it reads and clears the activity's wallpaperPending flag directly.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Wallpaper changes not started by this activity leave the flag false and show
            // nothing.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The page shown when the result arrives is the one used, which may differ
                    // from the page shown when permission was requested.
                    setPhotoAsWallpaper(viewPager.getCurrentItem());
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
