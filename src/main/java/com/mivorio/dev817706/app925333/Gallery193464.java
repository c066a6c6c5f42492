/*
 * A swipeable full-screen viewer for photos bundled as app assets, with per-page captions, sharing
 * and setting a photo as wallpaper. The pager adapter builds each page from three parallel string
 * arrays and keeps weak references to live pages, so caption toggles can reach pages already on
 * screen. The toggle state in captionsVisible is shared by the adapter, the scroll listener and
 * the options menu, and it survives recreation through the saved-state bundle. Setting a wallpaper
 * always starts at checkStoragePermission, which may go through the permission callback, then runs
 * setAsWallpaper, copyPhotoToPictures, uniqueFileUri and copyAsset in that order. A broadcast
 * receiver and the wallpaperPending flag turn a later wallpaper-changed broadcast into a success
 * toast.
 */
package com.mivorio.dev817706.app925333;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
 * Acts as its own page-change listener so it can keep caption visibility in step on whichever
 * pages the pager is showing.
 */
public class Gallery193464 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager at the page given by the launching intent's
     * "index_position" extra.
     */
    private boolean startAtIndex = false;
    /**
     * Decides whether wallpaper entries are added to the context and options menus, and whether
     * setAsWallpaper does anything.
     */
    private boolean canSetWallpaper = false;
    /**
     * Decides whether share entries are offered and whether createShareIntent builds an intent.
     */
    private boolean canShare = false;

    /**
     * Also decides whether the captions toggle stays in the options menu: it is removed when this
     * is false.
     */
    private boolean captionsDefault = false;
    private boolean captionsVisible = captionsDefault;
    /**
     * Fetched once in onCreate and handed to every page the adapter creates.
     */
    private PhotoSettings photoSettings = null;

    /**
     * Static, so one checker is shared by every instance of this activity; used only by
     * isParentReachable.
     */
    private static ThemeChecker parentChecker = new ThemeChecker();

    /**
     * Fragments far from the current page are destroyed and their state saved. The position-keyed
     * map of weak references lets the activity reach the fragments that still exist without
     * keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> photoFragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Use the length of the photos array
            return getResources().getStringArray(R.array.Gallery193464_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                // The three arrays are indexed by the same position, so titles and captions need
                // at least as many entries as photos or the indexing below throws.
                final String[] photos = resources.getStringArray(R.array.Gallery193464_photo_files);
                final String[] titles = resources.getStringArray(R.array.Gallery193464_photo_titles);
                final String[] captions = resources.getStringArray(R.array.Gallery193464_photo_captions);
                // Each new page starts with the current caption state, so pages created after a
                // toggle already show the right state.
                if ((photos != null) && (titles != null) && (captions != null))
                    fragment = PhotoViewerFragment.newInstance("Gallery193464/gallery_925333_817706_193464/" + photos[position], titles[position], captions[position], captionsVisible, photoSettings);
            }
            // Stays null when resources are unavailable.
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but its map entry stays. Later lookups for this position
            // find a reference whose get() returns null until instantiateItem replaces it.
            WeakReference<Fragment> old = photoFragments.get(position);
            if (old != null) {
                old.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // when the fragment is newly instantiated, save a weak reference to it so we can access it later
            final Object result = super.instantiateItem(container, position);
            if (result != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                // Any older reference for the same position is cleared before being replaced, so
                // the map holds at most one reference per position.
                WeakReference<Fragment> old = photoFragments.get(position);
                if (old != null) {
                    old.clear();
                }
                photoFragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }
    }

    @Override
    public final void onPageScrolled(int pos, float posOffset, int offsetPixels) {
        // While dragging, both the page at pos and the one to its right can be visible. Both are
        // synced without fading; on the last page pos+1 is outside the bounds that
        // updateFragmentCaptions checks, so nothing happens for it.
        updateFragmentCaptions(pos, captionsVisible, false);
        updateFragmentCaptions(pos+1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int pos) {
        viewPager.activeView = null;
        // The newly selected page gets the current caption state at once, with no fade.
        updateFragmentCaptions(pos, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Wallpaper-changed broadcasts arrive for any wallpaper change. The toast is shown only while
     * this activity has a direct set in progress, and the flag is reset so one change gives one
     * toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it is registered only while the
     * activity exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private boolean wallpaperPending = false;

    /**
     * Set to 2 in checkStoragePermission, matching case 2 in onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int currentItem = viewPager.getCurrentItem();
        // With no current page there is nothing to act on, so the item goes to the default
        // handling.
        if (currentItem == -1) {
            return super.onContextItemSelected(item);
        }
        // Group ids match those used in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is consumed without any action.
        switch (item.getGroupId()) {
            case 1: {
                // Set as
                if (canSetWallpaper) {
                    // Goes through the permission check instead of calling setAsWallpaper
                    // directly, because the wallpaper path copies the photo into shared external
                    // storage.
                    checkStoragePermission();
                }
            }
            break;

            case 2: {
            }
            break;

            case 3: {
                if (canShare) {
                    Intent sharingIntent = createShareIntent(currentItem);
                    // createShareIntent returns null when the page has no asset path.
                    if (sharingIntent != null) {
                        startActivity(sharingIntent);
                    }
                }
            }
            break;
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery193464_activity_title);

        // After recreation a missing key defaults to visible (true); a fresh start uses
        // captionsDefault.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        photoSettings = PhotoSettings.getInstance(this);
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered before the pager is built, so any wallpaper broadcast during this activity's
        // life reaches the receiver.
        registerReceiver(wallpaperReceiver, filter);

        // Create and prepare the adapter for pager view
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages; at density 2.0 that is 32 pixels.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (startAtIndex) {
            int startIndex = -1;

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 means no start page was passed. Other values are not range-checked here;
                // ViewPager clamps them to the valid page range.
                startIndex = extras.getInt("index_position", -1);
            }

            if (startIndex != -1) {
                viewPager.setCurrentItem(startIndex, false);
            }
        }
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Set as
        if (canSetWallpaper) {
            // Group 1 is what onContextItemSelected checks to run the wallpaper flow.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        // Share
        if (canShare) {
            // Group 3 is what onContextItemSelected checks to start sharing.
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null){
            // The captions toggle, and the wallpaper item below, come from the inflated XML menu
            // and are removed here when their feature is off.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Share
        if (canShare) {
            // Share is added in code instead of XML, shown as an action-bar icon and handled by
            // R.id.share in onOptionsItemSelected.
            MenuItem share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery193464_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned versions; any other style is
        // returned unchanged.
        int baseRes = super.getDetailOverridesResId();
        if (baseRes == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (baseRes == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return baseRes;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen is decided by the shared static checker for the
        // "material" variant.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions: {
                // Toggle captions
                captionsVisible = !captionsVisible;
                int currentPosition = viewPager.getCurrentItem();
                // The visible page fades to the new state, while the loop below switches the other
                // live pages at once.
                updateFragmentCaptions(currentPosition, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> ref = pagerAdapter.photoFragments.get(i);
                    // A reference cleared in destroyItem returns null here and that page is
                    // skipped; it gets the new state from getItem when it is rebuilt.
                    PhotoViewerFragment fragment = (ref != null) ? (PhotoViewerFragment) ref.get() : null;
                    if ((i != currentPosition) && (fragment != null)) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
            }
            return true;

            case R.id.set_as_wallpaper: {
                // Set as wallpaper
                checkStoragePermission();
            }
            return true;

            case R.id.share: {
                // Shares the page shown when the item is tapped.
                Intent sharingIntent = createShareIntent(viewPager.getCurrentItem());
                startActivity(sharingIntent);
            }
            return true;

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An interrupted request delivers empty result arrays, so length is checked before
                // reading the first entry.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Uses the page current when the permission result arrives, which may differ
                    // from the page shown when the request started.
                    setAsWallpaper(viewPager.getCurrentItem());
                }
            }
                break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before super, so the value is in place when the restored fragments are
            // rebuilt.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Key "CaptionState" is the one read back in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds an ACTION_SEND for image/jpeg whose stream is a content URI from the app's asset
     * provider authority with the asset path appended, then wraps it in a chooser. It returns null
     * when sharing is off or the index has no asset path.
     */
    private Intent createShareIntent(int photoIndex) {
        Intent shareIntent = null;
        if (canShare) {
            if (canShare) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                final String assetPath = getPhotoAssetPath(photoIndex);
                if (assetPath != "") {
                    Uri photoUri = Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + assetPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                } else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Returns "" for an index outside the array or an empty entry. For example, index 3 with a
     * three-entry array gives "", and any valid index gives the gallery folder prefix plus that
     * entry.
     */
    private String getPhotoAssetPath(int photoIndex) {
        String photoAssetFilePath = "";
        final Resources res = getResources();
        final String[] photoFiles = res.getStringArray(R.array.Gallery193464_photo_files);
        if ((photoIndex >= 0) && (photoIndex < photoFiles.length) && !"".equals(photoFiles[photoIndex])) {
            photoAssetFilePath = "Gallery193464/gallery_925333_817706_193464/" + photoFiles[photoIndex];
        }
        return photoAssetFilePath;
    }

    /**
     * Positions outside 0 to getCount()-1 are ignored. instantiateItem serves as a lookup that
     * returns the existing fragment or creates it, and it also refreshes the adapter's
     * weak-reference map.
     */
    private void updateFragmentCaptions(int position, boolean visible, boolean fade) {
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, fade);
            }
        }
    }

    /**
     * Two routes. On versions below Gingerbread, when WallpaperHelper reports no set-as support,
     * the asset is streamed straight to WallpaperManager. Otherwise the photo is copied to
     * Pictures, a MediaStore content URI is found or created for it, and an ATTACH_DATA chooser
     * lets another app set it.
     */
    private void setAsWallpaper(int photoIndex) {
        if (canSetWallpaper) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isSetAsSupported()) {
                String photoFilePath = getPhotoAssetPath(photoIndex);
                if (photoFilePath != "") {
                    try {
                        // Raised before setStream so the wallpaper-changed broadcast that follows
                        // shows the success toast; an IOException lowers it again.
                        wallpaperPending = true;
                        InputStream iStream = getResources().getAssets().open(photoFilePath);
                        try {
                            WallpaperManager.getInstance(this).setStream(iStream);
                        } finally {
                            // Closed in finally so the asset stream is released even when
                            // setStream throws.
                            iStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (canSetWallpaper) {
                    String photoFilePath = getPhotoAssetPath(photoIndex);
                    if (photoFilePath != "") {
                        // A null result means the copy failed; the user gets a failure toast and
                        // nothing else happens.
                        Uri photoUri = copyPhotoToPictures(photoIndex, canSetWallpaper);
                        if (photoUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File f = new File(photoUri.getPath());
                        String absoluteFilePath = f.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        // Looks for an existing MediaStore image row whose DATA column equals the
                        // copied file's absolute path. If one is found its _ID is turned into a
                        // content URI; otherwise a new row is inserted when the file exists.
                        Cursor cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{Images.Media._ID}, Images.Media.DATA + "=? ", new String[]{absoluteFilePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
                            photoUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (f.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(Images.Media.DATA, absoluteFilePath);
                            photoUri = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            photoUri = null;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (photoUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(photoUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the app chosen from the chooser read and write the MediaStore
                            // item.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chosen app start in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // When no app handles the chooser, the system wallpaper picker is
                                // used if present; otherwise the asset is set directly, as on the
                                // older route.
                                if (WallpaperHelper.hasWallpaperPicker()) {
                                    WallpaperHelper.openWallpaperPicker(this);
                                } else {
                                    // No activity handles "set as": set the wallpaper directly
                                    try {
                                        if (photoFilePath != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream iStream = getResources().getAssets().open(photoFilePath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(iStream);
                                                } finally {
                                                    iStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioe) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri copyPhotoToPictures(int photoIndex, boolean forWallpaper) {
        String photoFilePath = getPhotoAssetPath(photoIndex);
        Uri photoUri = null;
        File outFile = null;
        Uri outUri = null;
        if (photoFilePath != "") {
            photoUri = Uri.parse(photoFilePath);
            if (photoUri != null) {
                final String lastPathSegment = photoUri.getLastPathSegment();
                final String defaultExtension = ".jpg";
                // lastIndexOf returns -1 when the name has no dot and substring(-1) throws, so
                // asset file names need a dot extension.
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                String baseName = lastPathSegment;
                if (forWallpaper) {
                    baseName = "wallpaper";
                    if ((lastPathSegment != null) && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                    } else {
                        extension = defaultExtension;
                    }
                } else {
                    if ((lastPathSegment == null) || "".equals(lastPathSegment)) {
                        baseName = "image";
                        extension = defaultExtension;
                    }
                }
                File directory;
                // From Froyo on, the public Pictures directory comes from the platform; older
                // versions build the same path by hand under external storage. Both use the same
                // fixed subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Path for Android 2.2+
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Chord Lagu Dewa 19");
                } else {
                    // Old path
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19");
                }
                if (!directory.exists()) {
                    // mkdirs also creates any missing parent directories.
                    directory.mkdirs();
                }
                String destinationPath = "";
                String outputPath = directory.getAbsolutePath();
                if (outputPath != null) {
                    destinationPath = uniqueFileUri(outputPath, baseName, extension);
                } else {
                    destinationPath = null;
                }
                if (destinationPath != null) {
                    outUri = Uri.parse(destinationPath);
                    if (outUri != null) {
                        outFile = new File(outUri.getPath());
                    }
                }
                if (outFile != null) {
                    try {
                        final AssetManager assetManager = getResources().getAssets();
                        // openFd works only on assets stored uncompressed. Otherwise it throws
                        // FileNotFoundException, which is caught below and turns the result into
                        // null.
                        final AssetFileDescriptor afd = assetManager.openFd(photoFilePath);
                        copyAsset(afd, outFile);
                        Intent scanIntent;
                        // The scan broadcast asks the media scanner to index the new file so it
                        // shows up in MediaStore and gallery apps.
                        scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri);
                        sendBroadcast(scanIntent);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        // A null URI makes setAsWallpaper show the failure toast.
                        outUri = null;
                    }
                }
            }
        }
        return outUri;
    }

    /**
     * Streams the asset to the file in 8 KB chunks through buffered streams. Both streams are
     * closed in finally, and any IOException is printed and rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor afd, File outputFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(outputFile));
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    private static String uniqueFileUri(String directory, String initialFilename, String extension) {
        int suffixNumber = 0;
        String filename = initialFilename + extension;
        File f = new File(directory, filename);
        while (f.exists()) {
            ++suffixNumber;
            filename = initialFilename + suffixNumber + extension;
            f = new File(directory, filename);
        }
        return "file://" + directory + File.separator + filename;
    }

    /**
     * If write-storage permission is already granted, the wallpaper flow runs at once. Otherwise
     * it either shows a rationale dialog whose OK button requests permission, or requests it
     * straight away; the result comes back through onRequestPermissionsResult with code 2.
     */
    private void checkStoragePermission() {
        permissionRequestCode = 2;
        int permissionCheckResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            // Only OK requests the permission; Cancel closes the dialog without
                            // setting a wallpaper.
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Gallery193464.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                            break;

                            case DialogInterface.BUTTON_NEGATIVE: {
                            }
                            break;
                        }
                    }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener).create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }
}
