/*
 * Shows a swipeable pager of photo pages backed by asset images listed in string-array resources,
 * and offers caption toggling, sharing and setting the shown photo as wallpaper. A
 * FragmentStatePagerAdapter builds one viewer fragment per position and keeps weak references to
 * them, so caption changes can reach pages that are still alive, while scroll and selection
 * callbacks push the current caption flag onto the pages in view. The caption flag survives
 * activity recreation through the saved-instance bundle. Wallpaper requests pass a storage
 * permission check, then copy the asset into a public Pictures folder, register it with MediaStore
 * and hand it to a "set as" chooser, falling back to a wallpaper picker or to setting the stream
 * directly. Sharing builds a SEND intent whose stream is a content URI for the asset.
 */
package com.mivorio.dev817706.app925333;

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

public class Gallery193463 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance of this activity and queried by isParentReachable with the
     * "material" key.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    /**
     * Both are created in onCreate; the menu, context-menu and page callbacks read them without
     * null checks, so they must not run before onCreate.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int currentIndex = -1;

    /**
     * Supplies one PhotoViewerFragment per entry in the photo-files array and records each
     * instantiated page in fragmentCache, so the activity can reach live pages without keeping
     * them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a position to a weak reference to the fragment last instantiated there; destroyItem
         * clears the reference but keeps the key, so a lookup can return a reference whose get()
         * is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds the asset path by prefixing the gallery folder, e.g. an entry "a.jpg" at position
         * 2 becomes "Gallery193463/gallery_925333_817706_193463/a.jpg", and takes the title and
         * caption from the same position in their arrays. Returns null when resources or any array
         * are unavailable.
         */
        public final Fragment getItem(int position) {
            Resources res = Gallery193463.this.getResources();
            Fragment result = null;
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery193463_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery193463_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery193463_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    result = PhotoViewerFragment.newInstance("Gallery193463/gallery_925333_817706_193463/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery193463.this.captionsVisible, Gallery193463.this.prefs);
                }
            }
            return result;
        }

        /**
         * The page count comes only from the files array, so the titles and captions arrays must
         * have at least as many entries or getItem goes out of bounds.
         */
        public final int getCount() {
            return Gallery193463.this.getResources().getStringArray(R.array.Gallery193463_photo_files).length;
        }

        /**
         * The superclass returns the fragment it already holds for the position or creates one
         * through getItem; any older reference for that position is cleared before the new one
         * replaces it.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> weakReference = this.fragmentCache.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentCache.put(position, new WeakReference(photoViewerFragment));
            }
            return object;
        }

        /**
         * Clears the weak reference after the superclass drops the page, so the caption loop in
         * onOptionsItemSelected skips destroyed pages.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakReference = this.fragmentCache.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }
    }

    /**
     * These flags gate features: openAtIndex decides whether onCreate honours the "index_position"
     * extra, wallpaperEnabled and shareEnabled control the menu entries and their handlers, and
     * captionsDefault is the starting caption state and decides whether the captions menu item is
     * kept.
     */
    private boolean openAtIndex = false;
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsDefault = false;
    private boolean captionsVisible = captionsDefault;
    /**
     * Registered for WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {}

        /**
         * The toast appears only after a direct setStream call, the only place wallpaperPending is
         * raised; lowering the flag keeps it to one toast per request and ignores wallpaper
         * changes made elsewhere.
         */
        public final void onReceive(Context context, Intent intent) {
            if (Gallery193463.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery193463.this.wallpaperPending = false;
            }
        }
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery193463_activity_title);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Returns false exactly when themeChecker reports the parent not reachable for the "material"
     * key, true otherwise.
     */
    protected boolean isParentReachable() {
        boolean isParentCompatibleWithMaterialTheme = true;
        if (!themeChecker.isParentReachable(this, "material")) {
            isParentCompatibleWithMaterialTheme = false;
        }
        return isParentCompatibleWithMaterialTheme;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, e.g. UnpinnedNoImage becomes
     * PinnedNoImage; any other style id passes through unchanged.
     */
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        return resId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : resId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery193463_activity_title);
        boolean showCaptions = this.captionsDefault;
        if (savedInstanceState != null) {
            // On recreation the saved flag replaces captionsDefault; a bundle lacking the key
            // yields true rather than the default.
            showCaptions = savedInstanceState.getBoolean("CaptionState", true);
        }
        this.captionsVisible = showCaptions;
        // prefs must be set before the adapter is attached below, because getItem passes it to
        // every fragment it creates.
        prefs = PhotoSettings.getInstance(this);
        // Lets WallpaperReceiver confirm a wallpaper set through setStream; onDestroy must
        // unregister it.
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // 16 dp becomes 32 px at density 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        // When openAtIndex is set, an "index_position" extra jumps straight to that page without
        // animation; a missing extra or -1 leaves the pager on page 0.
        if (this.openAtIndex) {
            int selectedIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                selectedIndex = extras.getInt("index_position", -1);
            }
            if (selectedIndex != -1) {
                this.viewPager.setCurrentItem(selectedIndex, false);
            }
        }
        // The same banner load is repeated by onDelayedAdLoad, so the content ad slot can be
        // filled again later.
        LinearLayout contentAd = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAd, AdSlots.Placement.CONTENT);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAd = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAd, AdSlots.Placement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, keeping one unregister for each
        // registration per instance.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Only a non-null bundle changes captionsVisible, and a bundle without the key means captions
     * are shown; this overwrites the value onCreate already read from the same bundle.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        boolean showCaptions = true;
        if (savedInstanceState != null) {
            if (!savedInstanceState.getBoolean("CaptionState", true)) {
                showCaptions = false;
            }
            this.captionsVisible = showCaptions;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read back.
            savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions item is kept only when captions start visible by default, and the
            // wallpaper item only when wallpaper setting is enabled.
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // The share item is added at runtime with the R.id.share id, so onOptionsItemSelected
            // handles it like an inflated item.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                // Keeps share in the toolbar rather than the overflow menu.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // The page in view gets an animated change; every other live page is updated below
                // without animation.
                this.captionsVisible = !this.captionsVisible;
                int currentIndex = this.viewPager.getCurrentItem();
                setFragmentCaptions(currentIndex, this.captionsVisible, true);
                // Only pages that are still alive are updated; others pick up the state when created.
                for (int pageIndex = 0; pageIndex < this.pagerAdapter.getCount(); pageIndex++) {
                    Fragment cached = null;
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentCache.get(pageIndex);
                    if (reference != null) {
                        cached = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (pageIndex != currentIndex && fragment != null) {
                        fragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                // Shares the page currently shown in the pager.
                startActivity(createShareIntent(this.viewPager.getCurrentItem()));
                return true;
            case R.id.set_as_wallpaper:
                // Wallpaper setting always starts with the storage permission check, which calls
                // setAsWallpaper itself once access is granted.
                checkStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Raised just before a direct setStream call and lowered either by WallpaperReceiver on
     * WALLPAPER_CHANGED or when the stream cannot be read.
     */
    private boolean wallpaperPending = false;

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Every context item has id 0, so onContextItemSelected tells them apart by group: 1
            // for wallpaper, 3 for share.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        int index = this.viewPager.getCurrentItem();
        // Group 2 is consumed with no action; a share intent of null is also consumed without
        // starting anything.
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    Intent shareIntent;
                    if (!this.shareEnabled || (shareIntent = createShareIntent(index)) == null) {
                        return true;
                    }
                    startActivity(shareIntent);
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * On the chooser path the photo is exported to a file, resolved to a MediaStore content URI
     * and offered to other apps through ATTACH_DATA; if no app handles it, the helper's wallpaper
     * picker is opened, and failing that the asset is set directly through WallpaperManager.
     */
    private void setAsWallpaper(int index) {
        if (this.wallpaperEnabled) {
            // Takes the chooser path on newer API levels or where the helper reports set-as
            // support; other devices skip to the direct setStream block at the end of the method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isSetAsSupported()) {
                if (this.wallpaperEnabled) {
                    String photoPath = getPhotoPath(index);
                    if (photoPath != "") {
                        // Other apps need a real file, not an asset, so the photo is first copied
                        // out with the suggested "wallpaper" name.
                        Uri temporaryUri = exportPhotoFile(index, this.wallpaperEnabled);
                        if (temporaryUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File temporaryFile = new File(temporaryUri.getPath());
                        String path = temporaryFile.getAbsolutePath();
                        Uri contentUri = null;
                        // Reuses an existing MediaStore row whose _data equals the file path, e.g.
                        // row id 42 gives EXTERNAL_CONTENT_URI/42; without a row, a new one is
                        // inserted for the file if it exists.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                        } else if (temporaryFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put("_data", path);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Without a content URI the method ends with no message to the user.
                        if (contentUri != null) {
                            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Gives the receiving app access to the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // The chooser is started as a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                                return;
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperHelper.hasWallpaperPicker()) {
                                    WallpaperHelper.openWallpaperPicker(this);
                                    return;
                                }
                                try {
                                    if (photoPath != "") {
                                        try {
                                            // Raised before setStream so the WALLPAPER_CHANGED
                                            // broadcast that follows finds it set.
                                            this.wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                // The asset stream is closed whether or not
                                                // setStream throws.
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                            return;
                                        } catch (IOException e2) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                    return;
                                } catch (NullPointerException e3) {
                                    return;
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            // Direct path: reads the asset and sets it as wallpaper without any chooser or
            // exported file.
            String photoPath = getPhotoPath(index);
            if (photoPath != "") {
                try {
                    this.wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        stream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e4) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * A denial, or an empty result from a cancelled request, leaves the wallpaper unchanged
     * without a message.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 is the one checkStoragePermission uses for the write-storage request;
        // other codes go to the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(this.viewPager.getCurrentItem());
        }
    }

    /**
     * Set to 2 on each check and read by the rationale dialog's listener when it issues the
     * request.
     */
    private int permissionRequestCode;
    /**
     * With write-storage access already granted the current page is set as wallpaper at once;
     * otherwise the user is asked, and the outcome arrives in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        this.permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When the platform suggests a rationale, a dialog explains the request first and only
            // its OK button triggers it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Cancel or dismiss makes no request, so nothing happens.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery193463.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery193463.this.permissionRequestCode);
                                return;
                            default:
                                return;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            // No rationale is needed, so the permission is requested right away with code 2.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            return;
        }
        setAsWallpaper(this.viewPager.getCurrentItem());
    }

    /**
     * Indexes outside the page range are ignored; for a valid index instantiateItem returns the
     * fragment the adapter already holds or creates it through getItem, which also refreshes
     * fragmentCache.
     */
    private void setFragmentCaptions(int index, boolean captionsVisible, boolean withAnimation) {
        if (index >= 0 && index < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, withAnimation);
            }
        }
    }

    /**
     * During a swipe the page at position and the one after it are both visible, so both get the
     * current caption state; on the last page position+1 equals getCount and the range check skips
     * it.
     */
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        setFragmentCaptions(position, this.captionsVisible, false);
        setFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    /**
     * Clears the pager's activeView and applies the caption state to the given page without
     * animation.
     */
    public final void onPageSelected(int position) {
        this.viewPager.activeView = null;
        setFragmentCaptions(position, this.captionsVisible, false);
    }

    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Returns a chooser around a SEND intent with MIME type image/jpeg, or null when sharing is
     * disabled or the index has no photo path.
     */
    private Intent createShareIntent(int index) {
        if (this.shareEnabled) {
            Intent intent = null;
            if (this.shareEnabled) {
                intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    // The stream is a content URI whose path is the asset path under the
                    // FileAssetProvider authority.
                    intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + photoPath));
                } else {
                    intent = null;
                }
            }
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Returns "" for an index outside the files array or an empty entry, e.g. with 5 entries both
     * -1 and 5 give ""; otherwise the entry is prefixed with the gallery asset folder.
     */
    private String getPhotoPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery193463_photo_files);
        if (index < 0 || index >= photoFiles.length || "".equals(photoFiles[index])) {
            return "";
        }
        return "Gallery193463/gallery_925333_817706_193463/" + photoFiles[index];
    }

    private PhotoSettings prefs = null;

    /**
     * With a suggested name, "beach.png" is exported as "wallpaper.png", or "wallpaper1.png" if
     * that name is taken. Returns null when the copy throws.
     */
    private Uri exportPhotoFile(int index, boolean withSuggestedName) {
        String assetPath = getPhotoPath(index);
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                // The name is the last path segment and the extension keeps its dot, e.g.
                // "beach.png" gives ".png".
                String name = uri.getLastPathSegment();
                String extension = name.substring(name.lastIndexOf("."));
                if (withSuggestedName) {
                    if (name == null || "".equals(name)) {
                        name = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                } else if (name == null || "".equals(name)) {
                    name = "image";
                    extension = ".jpg";
                }
                File directory;
                // The destination is a fixed app subfolder of the public Pictures directory, built
                // by hand on older API levels and created if missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Chord Lagu Dewa 19");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19");
                }
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String stringPath = directory.getAbsolutePath();
                String exportPath = stringPath != null ? uniqueFilePath(stringPath, name, extension) : null;
                Uri exportUri = exportPath != null ? Uri.parse(exportPath) : null;
                File exportFile = exportUri != null ? new File(exportUri.getPath()) : null;
                if (exportFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), exportFile);
                        // The media-scan broadcast lets the gallery and MediaStore pick up the new
                        // file, which setAsWallpaper then looks up by path.
                        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", exportUri);
                        sendBroadcast(mediaScanIntent);
                        return exportUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return exportUri;
            }
        }
        return null;
    }

    /**
     * Copies the asset's bytes into the file in 8192-byte chunks; on failure both streams are
     * closed and the exception is rethrown.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int readCount = in.read(buffer);
                // read returns -1 only at end of stream, and each chunk writes exactly readCount
                // bytes, so a short final read such as 100 bytes writes only those 100.
                if (readCount == -1) {
                    break;
                }
                out.write(buffer, 0, readCount);
            }
        } catch (Throwable th) {
            if (th instanceof IOException) {
                th.printStackTrace();
            }
            // A failure while closing replaces the original failure.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            throw th;
        }
        // Closing the buffered output flushes its last bytes to the file, so the copy is complete
        // only after this close succeeds.
        try {
            in.close();
            out.close();
        } catch (IOException e2) {
            e2.printStackTrace();
            throw e2;
        }
    }

    private static String uniqueFilePath(String path, String name, String extension) {
        String newName = name + extension;
        File dstFile = new File(path, newName);
        int suffix = 0;
        while (dstFile.exists()) {
            suffix++;
            newName = name + String.valueOf(suffix) + extension;
            dstFile = new File(path, newName);
        }
        return "file://" + path + File.separator + newName;
    }
}
