/*
 * Shows a swipeable gallery of photos bundled as app assets, with one PhotoViewerFragment per page
 * built from three parallel string arrays of file names, titles and captions. The activity keeps a
 * caption-visibility flag and saves it across recreation. A caption toggle applies it to the
 * current page with animation and to the other live pages through weak references kept by the
 * adapter, and scrolling or selecting a page applies it again. Wallpaper requests from either menu
 * pass through a storage-permission check before setAsWallpaper either streams the asset to
 * WallpaperManager or copies it into the public pictures folder, registers it with MediaStore and
 * offers an ATTACH_DATA chooser, while a wallpaper-changed receiver confirms success. Sharing
 * sends a SEND chooser whose stream is a content URI naming the asset path.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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

public class Gallery193488 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it about the "material" parent.
     */
    private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
    PhotoPagerAdapter pagerAdapter;
    /**
     * Set to 2 in ensureStoragePermission before the rationale dialog's listener reads it, so the
     * request code always matches the case 2 in onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    int pendingIndex = -1;
    private boolean shareEnabled = false;
    /**
     * When true, onCreate opens the page given by the "index_position" intent extra instead of
     * page 0.
     */
    private boolean jumpToIndex = false;
    private boolean wallpaperEnabled = false;
    private boolean captionsDefault = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
    /**
     * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
     * broadcast; the chooser route never sets it, so that route shows no success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in declaration order, so this copies captionsDefault's value (false);
     * onCreate then overwrites it.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Stays null until onCreate; getItem passes whatever it holds into each new page.
     */
    private PhotoSettings photoSettings = null;
    PhotoViewPager viewPager;

    /**
     * Maps the two unpinned detail styles to their pinned counterparts and passes any other style
     * through unchanged, e.g. UnpinnedNoImage becomes PinnedNoImage.
     */
    @Override
    protected int getDetailOverridesResId() {
        int retVal = super.getDetailOverridesResId();
        if (retVal == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        return retVal == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : retVal;
    }

    /**
     * Builds pages on demand and records a weak reference per position, so the activity can reach
     * live pages for caption updates without keeping destroyed fragments alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; entries are cleared but never removed, so a lookup can return a
         * reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only the reference is cleared; the map key stays and is reused when the page is
            // instantiated again.
            WeakReference<Fragment> currentRef = this.fragmentRefs.get(position);
            if (currentRef != null) {
                currentRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // Reads the file array on every call, so the page count follows that array's length
            // alone.
            return Gallery193488.this.getResources().getStringArray(R.array.Gallery193488_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns null when resources or any of the three arrays are missing; otherwise titles
            // and captions must hold at least as many entries as files, since all three are
            // indexed by the same position.
            Resources resources = Gallery193488.this.getResources();
            if (resources == null) {
                return null;
            }
            String[] files = resources.getStringArray(R.array.Gallery193488_photo_files);
            String[] titles = resources.getStringArray(R.array.Gallery193488_photo_titles);
            String[] captions = resources.getStringArray(R.array.Gallery193488_photo_captions);
            if (files == null || titles == null || captions == null) {
                return null;
            }
            // The caption flag and photo settings are read when the page is built, so pages made
            // after a caption toggle start in the current state.
            return PhotoViewerFragment.newInstance("Gallery193488/gallery_925333_817706_193488/" + files[position], titles[position], captions[position], Gallery193488.this.captionsVisible, Gallery193488.this.photoSettings);
        }

        /**
         * Super returns the fragment already attached for this position or builds one through
         * getItem; the cast assumes every page is a PhotoViewerFragment.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;
                // Any old reference for the position is cleared and replaced, so the map always
                // points at the newest instance.
                WeakReference<Fragment> currentRef = this.fragmentRefs.get(position);
                if (currentRef != null) {
                    currentRef.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return obj;
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery193488_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Parent activities are listed by class name in the activity_000_classes array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first because it inflates the layout through setContentView, which
        // the findViewById calls below depend on.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery193488_activity_title);
        // A restored bundle without the key yields true, while a fresh start uses captionsDefault
        // (false), so the two defaults differ.
        this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsDefault;
        // Loaded before the adapter exists, so every page built by getItem receives these
        // settings.
        this.photoSettings = PhotoSettings.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(this.wallpaperReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16 dp gap is 32 px on a display with density 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        // The adapter is attached before the jump below, so setCurrentItem sees a valid page
        // count.
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        if (this.jumpToIndex) {
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            // An extra of 3 opens page 3 without a slide animation; a missing extra or -1 leaves
            // the pager on page 0.
            if (index != -1) {
                this.viewPager.setCurrentItem(index, false);
            }
        }
        // The same banner load is repeated by onDelayedAdLoad into the same layout.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids carry the action: group 1 is wallpaper and group 3 is share, both with item id 0,
     * and onContextItemSelected switches on the group rather than the item id.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The action always targets whichever page is showing when the item is picked.
        int photo = this.viewPager.getCurrentItem();
        if (photo == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 0:
                return super.onContextItemSelected(item);
            case 1:
                if (this.wallpaperEnabled) {
                    // Setting a wallpaper may write a copy to external storage, so it starts with
                    // the permission check, which calls setAsWallpaper itself once access is held.
                    ensureStoragePermission();
                }
                return true;
            case 2:
                return true;
            default:
                return super.onContextItemSelected(item);
            case 3:
                if (this.shareEnabled) {
                    // createShareIntent returns null when sharing is off or the photo path is
                    // empty, hence the check.
                    Intent sendIntent = createShareIntent(photo);
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; each instance registers and unregisters its own
        // receiver once.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions item survives only when captionsDefault is true, and the wallpaper item
            // only when wallpaperEnabled is true.
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // The share item is added in code rather than inflated, with id R.id.share, so
            // onOptionsItemSelected can recognise it.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Toggling flips the shared flag first so pages built afterwards by getItem start
                // in the new state.
                this.captionsVisible = !this.captionsVisible;
                int currentPage = this.viewPager.getCurrentItem();
                // The visible page is updated with animation; the loop below updates the other
                // live pages silently.
                applyToFragment(currentPage, this.captionsVisible, true);
                // Positions with no reference, or whose fragment was collected, are skipped; those
                // pages read the flag when rebuilt or when onPageScrolled reaches them.
                for (int pageIndex = 0; pageIndex < this.pagerAdapter.getCount(); pageIndex++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(pageIndex);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    // The current page is skipped because it was already updated with animation
                    // above.
                    if (pageIndex != currentPage && frag != null) {
                        frag.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;
            case R.id.share:
                // The share item exists only when shareEnabled is set, because onCreateOptionsMenu
                // adds it only then.
                startActivity(createShareIntent(this.viewPager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same fallback of true as onCreate when the key is absent.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under "CaptionState", the key that onCreate and onRestoreInstanceState read
            // back.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    /**
     * Reacts to every wallpaper-changed broadcast but toasts only while a direct set is pending,
     * then clears the flag so one request yields one toast.
     */
    private final class WallpaperResultReceiver extends BroadcastReceiver {
        private WallpaperResultReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery193488.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery193488.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Two routes: on old platforms where the helper reports no "set as" support, the asset is
     * streamed straight to WallpaperManager; otherwise a copy is saved to the pictures folder and
     * handed to an ATTACH_DATA chooser, falling back to the wallpaper picker or a direct stream
     * when no activity can take the chooser.
     */
    private void setAsWallpaper(int photo) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
                // Set the asset directly through the WallpaperManager.
                String photoPath = getPhotoPath(photo);
                if (photoPath != "") {
                    try {
                        // Set before setStream so the broadcast that follows finds it true; reset
                        // on IOException so no success toast appears.
                        this.wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            // The asset stream is closed in the finally block whether setStream
                            // succeeds or throws.
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            if (this.wallpaperEnabled) {
                String photoPath = getPhotoPath(photo);
                if (photoPath != "") {
                    Uri savedUri = saveImageToPictures(photo, this.wallpaperEnabled);
                    if (savedUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(savedUri.getPath());
                    String savedPath = file.getAbsolutePath();
                    // Looks for an existing media row for this exact path; a hit with id 42 gives
                    // the images URI with "/42" appended.
                    Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{savedPath}, null);
                    Uri attachUri;
                    if (c != null && c.moveToFirst()) {
                        attachUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(c.getInt(c.getColumnIndex("_id"))));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", savedPath);
                        attachUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        attachUri = null;
                    }
                    // The cursor is closed after whichever branch ran, including when no row
                    // matched.
                    if (c != null) {
                        c.close();
                    }
                    if (attachUri != null) {
                        // ATTACH_DATA with an image type lets the user pick an app to use the
                        // picture, such as a wallpaper or contact photo setter.
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(attachUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let the chosen app open the MediaStore URI even without
                        // its own storage permission.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // Reached when no activity handles the chooser; the system picker is
                            // preferred, otherwise the asset is streamed to WallpaperManager as in
                            // the first route.
                            if (WallpaperHelper.hasWallpaperPicker()) {
                                WallpaperHelper.openWallpaperPicker(this);
                                return;
                            }
                            try {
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
                                    } catch (IOException e2) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e3) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps a SEND intent of type image/jpeg whose stream URI is the provider authority followed
     * by the asset path, e.g. file "a.jpg" gives
     * ".../FileAssetProvider/Gallery193488/gallery_925333_817706_193488/a.jpg".
     */
    private Intent createShareIntent(int photo) {
        Intent sendIntent;
        if (!this.shareEnabled) {
            return null;
        }
        if (this.shareEnabled) {
            sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("image/jpeg");
            String photoPath = getPhotoPath(photo);
            if (photoPath != "") {
                sendIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + photoPath));
            } else {
                sendIntent = null;
            }
        } else {
            sendIntent = null;
        }
        if (sendIntent != null) {
            return Intent.createChooser(sendIntent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Returns "" for an out-of-range index or an empty array entry, e.g. index 5 with three files
     * gives ""; otherwise returns the asset prefix plus the file name.
     */
    private String getPhotoPath(int photo) {
        String path;
        String[] photoPaths = getResources().getStringArray(R.array.Gallery193488_photo_files);
        if (photo < 0 || photo >= photoPaths.length) {
            path = "";
        } else if (!"".equals(photoPaths[photo])) {
            return "Gallery193488/gallery_925333_817706_193488/" + photoPaths[photo];
        } else {
            return "";
        }
        return path;
    }

    private void applyToFragment(int page, boolean captionsVisible, boolean animate) {
        PhotoViewerFragment frag;
        // The range check keeps instantiateItem from being asked for a position the adapter cannot
        // build; instantiateItem returns the attached fragment or creates one through getItem.
        if (page >= 0 && page < this.pagerAdapter.getCount() && (frag = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, page)) != null) {
            frag.setCaptionsVisible(captionsVisible, animate);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // During a drag both the page at position and the next one are on screen, so both get the
        // current caption state without animation.
        applyToFragment(position, this.captionsVisible, false);
        // On the last page, position + 1 equals getCount and the range check in applyToFragment
        // skips it.
        applyToFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        this.viewPager.activeView = null;
        // The newly selected page gets the current caption state, covering pages built before the
        // last toggle.
        applyToFragment(position, this.captionsVisible, false);
    }

    /**
     * Three outcomes: permission held sets the wallpaper at once; a needed rationale shows a
     * dialog whose OK button requests it; otherwise it is requested directly, with the answer
     * arriving in onRequestPermissionsResult under code 2.
     */
    private void ensureStoragePermission() {
        this.permissionRequestCode = 2;
        // If the permission is already held, the wallpaper is set at once.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Cancel shares this listener but does nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery193488.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery193488.this.permissionRequestCode);
                        }
                    }
                };
                // Both buttons share the listener, which requests only on the positive button.
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            // The literal 2 matches permissionRequestCode and the case in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            return;
        }
        setAsWallpaper(this.viewPager.getCurrentItem());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array or a denial leaves the request without effect; only a
                // grant goes on to set the wallpaper of the page now showing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.viewPager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    // Copies the asset into the public pictures folder and returns the file:// URI of the copy.
    private Uri saveImageToPictures(int photo, boolean isWallpaper) {
        File destFile = null;
        String photoPath = getPhotoPath(photo);
        if (photoPath != "") {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                // The last path segment is the asset's file name, and the extension keeps its dot,
                // e.g. "sunset.png" gives ".png".
                String name = photoUri.getLastPathSegment();
                String ext = name.substring(name.lastIndexOf("."));
                // For a wallpaper only the extension is kept and the base name becomes
                // "wallpaper", so "sunset.png" is saved as wallpaper.png, wallpaper1.png and so
                // on.
                if (isWallpaper) {
                    if (name == null || "".equals(name)) {
                        name = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                } else if (name == null || "".equals(name)) {
                    name = "image";
                    ext = ".jpg";
                }
                // Platforms from Froyo on use the public Pictures directory; older ones build the
                // same Pictures path under external storage by hand; either way a fixed app
                // subfolder is appended.
                File myDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Chord Lagu Dewa 19") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19");
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                String myDirPath = myDir.getAbsolutePath();
                if (myDirPath != null) {
                    myDirPath = uniqueFileUrl(myDirPath, name, ext);
                }
                Uri outputUri;
                if (myDirPath != null) {
                    outputUri = Uri.parse(myDirPath);
                    if (outputUri != null) {
                        // The URI's path portion is the plain file path that the copy writes to.
                        destFile = new File(outputUri.getPath());
                    }
                } else {
                    outputUri = null;
                }
                if (destFile != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package;
                        // otherwise it throws a FileNotFoundException, which is caught below and
                        // makes the method return null.
                        copyStream(getResources().getAssets().openFd(photoPath), destFile);
                        // Asks the media scanner to index the new file so it shows up in gallery
                        // apps; setAsWallpaper does not wait for this.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", outputUri));
                        return outputUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                // Reached only when no destination file could be formed, so the URI returned here
                // may be null.
                return outputUri;
            }
        }
        return null;
    }

    private static void copyStream(AssetFileDescriptor descriptor, File destination) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            // Copies in 8 KB chunks; a 20000-byte asset is read as 8192, 8192 and 3616 bytes.
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(descriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destination));
            while (true) {
                int count = is.read(buffer);
                if (count == -1) {
                    break;
                }
                // Only count bytes are written because the final chunk is usually shorter than the
                // buffer.
                os.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // The exception is logged and rethrown so saveImageToPictures can report failure.
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    // Closing the buffered output flushes its remaining bytes, so the copy is
                    // complete only after this call.
                    os.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    // Appends a counter to the file name until no file with that name exists in the directory.
    private static String uniqueFileUrl(String path, String filename, String fileExt) {
        // The first try is the bare name; on each clash a counter starting at 1 is inserted before
        // the extension, e.g. wallpaper.jpg and wallpaper1.jpg taken gives wallpaper2.jpg.
        String out = filename + fileExt;
        File file = new File(path, out);
        int append = 0;
        while (file.exists()) {
            out = filename + (append + 1) + fileExt;
            file = new File(path, out);
            append++;
        }
        return "file://" + path + File.separator + out;
    }
}
