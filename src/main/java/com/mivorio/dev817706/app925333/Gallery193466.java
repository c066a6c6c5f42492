/*
 * Shows a swipeable gallery of photos bundled as app assets, with titles and captions taken from
 * string-array resources, and offers caption toggling, sharing and setting the current photo as
 * wallpaper. onCreate wires a PhotoPagerAdapter into the PhotoViewPager and registers the activity
 * as page listener; the adapter builds one PhotoViewerFragment per position and keeps weak
 * references so caption changes can reach pages already created. Wallpaper requests pass through
 * setWallpaperWithPermission, which secures write-storage permission before setAsWallpaper either
 * streams the asset to WallpaperManager or exports it and offers an attach-data chooser. The
 * shared wallpaperPending flag links direct sets to WallpaperReceiver, which confirms success when
 * the system reports a wallpaper change.
 */
package com.mivorio.dev817706.app925333;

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
 * Also serves as the pager's page-change listener, so caption visibility follows the visible pages
 * while swiping and after a page is selected.
 */
public class Gallery193466 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    // Wallpaper constants
    private static final int MENU_SET_WALLPAPER = 0;
    /**
     * Shares the item id 0 with MENU_SET_WALLPAPER; onContextItemSelected tells the two entries
     * apart by group id (1 for wallpaper, 3 for share), never by item id.
     */
    private static final int MENU_SHARE = 0;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so the
     * wallpaper action resumes once the user grants storage access.
     */
    private static final int WALLPAPER_STORAGE_PERMISSION_REQUEST = 2;
    // Instance state constants
    private static final String INSTANSTATE_CAPTION_STATE = "CaptionState";
    // current caption visibility of the images
    private boolean captionVisible;
    /**
     * Static, so one ThemeChecker is shared by every instance of this activity.
     */
    private static ThemeChecker themeHelper = new ThemeChecker();
    int selectedIndex = -1;

    /**
     * Set in onCreate; the options handler and applyCaptionState read it, so neither may run
     * before onCreate.
     */
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;

    /**
     * Seeds captionVisible on a fresh start; when false, onCreateOptionsMenu also removes the
     * captions item.
     */
    private boolean captionsEnabled = false; // enables the captions option and the initial caption visibility

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared on failure or
     * by the receiver, so the success toast appears only for wallpapers set on that direct path.
     */
    private boolean wallpaperPending = false;
    /**
     * Loaded once in onCreate and handed to every fragment the adapter creates.
     */
    private PhotoSettings photoSettings = null;

    private boolean shareEnabled = false;   //enables the share context menu and option item
    /**
     * When true, onCreate reads the "index_position" extra and jumps straight to that page.
     */
    private boolean openAtIndex = false; //opens viewer at a specific image index
    private boolean wallpaperEnabled = false; // allows the wallpaper options

    @Override
    protected int getDetailOverridesResId() {
        // Swaps an unpinned detail style for its pinned counterpart, so this viewer always uses a
        // pinned layout; any other style id passes through unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) return R.style.DetailOverrides_PinnedWithBackgroundImage;
        if (resId == R.style.DetailOverrides_UnpinnedNoImage) return R.style.DetailOverrides_PinnedNoImage;
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material") ;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);

    }
    @Override protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery193466_activity_title);
    }

    @Override protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set activity title
        setToolbarTitle(R.string.Gallery193466_activity_title);

        // Restore instance state
        if (savedInstanceState != null) {
            // A restored state falls back to visible when the key is absent, whereas a fresh start
            // uses captionsEnabled.
            captionVisible = savedInstanceState.getBoolean(INSTANSTATE_CAPTION_STATE, true);
        } else {
            captionVisible = captionsEnabled;
        }

        // Load photo settings
        photoSettings = PhotoSettings.getInstance(this);

        // Register wallpaper receiver
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; without that pairing the receiver would
        // outlive the activity.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Create adapter and view pager
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        // The cast relies on R.id.pager in photo_main being a PhotoViewPager.
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Set page margin programmatically
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // Converts 16 dp to pixels for the gap between pages; on a screen with density 2.0 this
        // gives 32 px, and the int cast truncates any fraction.
        pager.setPageMargin(margin);

        // Initialize pager
        pager.setAdapter(adapter);
        // Registered after the adapter is set, so the page callbacks always find pages to apply
        // caption state to.
        pager.setOnPageChangeListener(this);
        if (openAtIndex) {
            Bundle b = getIntent().getExtras();
            // Missing extras or a missing key both give -1, which leaves the pager on its first
            // page; a valid index is shown without the scroll animation.
            int position = b != null ? b.getInt("index_position", -1) : -1;
            if (position != -1)
                pager.setCurrentItem(position, false);
        }

        // If we have ad banner in this activity initialize it
        AdBannerLoader.loadBanner(this,(LinearLayout)findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
    }

    /**
     * Repeats the banner load when the base class triggers a delayed ad load.
     */
    @Override public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // If we have ad banner in this activity initialize it
        AdBannerLoader.loadBanner(this,(LinearLayout)findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onCreate, so it overwrites captionVisible with the same saved value
            // before the base class restores the view hierarchy.
            captionVisible = savedInstanceState.getBoolean(INSTANSTATE_CAPTION_STATE, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Stored under the key that both onCreate and onRestoreInstanceState read back.
            savedInstanceState.putBoolean(INSTANSTATE_CAPTION_STATE, captionVisible);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver call in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View view,
                                              ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group 1 is what onContextItemSelected uses to route this entry to the wallpaper
            // action.
            menu.add(1, MENU_SET_WALLPAPER, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            // Group 3 routes this entry to the share action in onContextItemSelected.
            menu.add(3, MENU_SHARE, 0, R.string.photo_context_menu_share);
        }
    }

    @Override public boolean onContextItemSelected(MenuItem item) {
        int currentIndex = pager.getCurrentItem();
        if (currentIndex == -1) {
            return super.onContextItemSelected(item);
        }

        // Switches on the group id because both entries carry item id 0; group 2 is consumed
        // without any action.
        switch (item.getGroupId()) {
            case 1: {
                if (wallpaperEnabled) {
                    setWallpaperWithPermission();
                }
                return true;
            }
            case 2: {
                return true;
            }
            case 3: {
                if (shareEnabled) {
                    // The intent targets the page currently shown, not the view the menu was
                    // opened on.
                    final Intent shareIntent = createShareIntent(currentIndex);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Items for disabled features are removed after inflation rather than hidden, so they
            // never appear.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added at runtime instead of inflated, and is pinned to the toolbar
            // with a share icon.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(com.mivorio.dev817706.app925333.R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch(itemId) {
            case R.id.captions: {
                // Flips the state, animates it on the current page, then applies it without
                // animation to every other fragment still cached, so neighbouring pages match when
                // swiped to.
                captionVisible = !captionVisible;
                int currentItem = pager.getCurrentItem();
                applyCaptionState(currentItem, captionVisible, true);
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment fragment = null;
                    // Pages never created, or whose reference was cleared or collected, yield null
                    // and are skipped; such pages pick up captionVisible when getItem builds them.
                    WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                    if (i != currentItem && f != null) {
                        f.setCaptionsVisible(captionVisible, false);
                    }
                }
                return true;
            }
            case R.id.set_as_wallpaper: {
                // The menu item only exists when wallpaperEnabled is true, and setAsWallpaper
                // checks the flag again.
                setWallpaperWithPermission();
                return true;
            }
            case R.id.share: {
                final Intent shareIntent = createShareIntent(pager.getCurrentItem());
                startActivity(shareIntent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void applyCaptionState(int position, boolean captionState, boolean animate) {
        // Positions outside the adapter are ignored; for example onPageScrolled on the last page
        // passes position + 1, which equals the count and is skipped.
        if (position >= 0 && position < adapter.getCount()) {
            // FragmentStatePagerAdapter returns the page's existing fragment when it holds one and
            // otherwise creates it; the override below records either in fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (fragment != null) fragment.setCaptionsVisible(captionState, animate);
        }
    }


    /**
     * Copies an asset to a file
     */
    private static void copyAssetToFile(AssetFileDescriptor input, File output) throws IOException {
        // Copies the asset in 8 KB chunks until read returns -1; exportPhotoToStorage calls it and
        // relies on the rethrown IOException to report failure.
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buf = new byte[8192];
            is = new BufferedInputStream(input.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(output));
            int r;
            while ((r = is.read(buf)) != -1) {
                os.write(buf, 0, r);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so the caller's catch can clear its target uri.
            throw e;
        } finally {
            try {
                if (is != null) is.close();
                // Closing the buffered output stream flushes the final partial chunk to the file.
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String uniqueFileUrl(String folder, String prefix, String extension) {
        String fileName = prefix + extension;
        File f = new File(folder, fileName);
        int i = 0;
        while (f.exists()) {
            i++;
            fileName = prefix + i + extension;
            f = new File(folder, fileName);
        }
        return "file://" + folder + File.separator + fileName;
    }

    private void setWallpaperWithPermission() {
        // Stored in a field so the rationale dialog's OK handler can pass the same code later.
        storagePermissionRequestCode = WALLPAPER_STORAGE_PERMISSION_REQUEST;

        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog is shown first when the system says the user should get an
            // explanation; only its OK button issues the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dlg, int which) {
                        switch (which) {
                            // Only OK requests the permission. Cancel just closes the dialog.
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Gallery193466.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequestCode
                                        );
                                break;
                            }
                        }
                    }
                };
                String message = getString(R.string.file_save_permission_request);

                AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener);
                builder.create().show();
            } else {
                // Otherwise the permission is requested at once; the answer arrives in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WALLPAPER_STORAGE_PERMISSION_REQUEST
                );
            }
        } else {
            // With permission already held, the current page is used at once without any request.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    // request code used by the permission rationale dialog
    private int storagePermissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WALLPAPER_STORAGE_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                // Any other request code is left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Sets the photo at the given page as wallpaper in one of two ways: streaming the asset
     * directly to WallpaperManager, or exporting it to shared storage and letting the user choose
     * an app through an ACTION_ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int positionToView) {
        if (wallpaperEnabled) {
            // before API 9, set the wallpaper directly unless the chooser can be used
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
                String assetUrl = getPhotoPath(positionToView);
                if (assetUrl == "") return;
                try {
                    // Set before setStream because the wallpaper-changed broadcast may arrive
                    // afterwards and must find the flag raised; the catch lowers it again.
                    wallpaperPending = true;
                    InputStream is = this.getResources().getAssets().open(assetUrl);
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    try {
                        wm.setStream(is);
                    } finally {
                        is.close();
                    }
                    getActivityTitleForAnalytics();
                    // the wallpaper receiver reports success
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

                }
            } else {
                // export the photo and let the user pick an app to set it with
                if (wallpaperEnabled) {
                    String assetUrl = getPhotoPath(positionToView);
                    if (assetUrl == "") return;
                    Uri target = null;
                    boolean success = false;
                    if (wallpaperEnabled) {
                        // Writes a copy named "wallpaper" plus the asset's extension into the
                        // public pictures folder; a null result means the export failed.
                        target = exportPhotoToStorage(positionToView, true);
                        if (target == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File targetFile = new File(target.getPath());
                        String filePath = targetFile.getAbsolutePath();

                        ContentResolver cr = getContentResolver();
                        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
                        // Looks up an existing MediaStore image row by file path; if found, its id
                        // forms the content uri, for example id 42 gives EXTERNAL_CONTENT_URI/42,
                        // otherwise a new row is inserted for the file, and if the file is gone
                        // the target becomes null.
                        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);
                        if (cur != null && cur.moveToFirst()) {
                            int columnIndex = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                            int id = cur.getInt(columnIndex);
                            target = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                        } else if (targetFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                            target = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            target = null;
                        }
                        if (cur != null) {
                            cur.close();
                        }
                    }
                    success = target != null;

                    if (success) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(target, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets whichever app the user picks read and write the shared image uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // Lets the chooser start its activity in a new task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooserIntent);

                        } catch (ActivityNotFoundException e) {
                            // When no app can take the chooser, the system wallpaper picker is
                            // opened if one exists; otherwise the asset is streamed directly as on
                            // older platforms.
                            if (WallpaperHelper.hasWallpaperPicker()) {
                                WallpaperHelper.openWallpaperPicker(this);
                            } else {
                                // no app can handle the chooser, set the wallpaper directly
                                String assetUrl2 = getPhotoPath(positionToView);
                                if (assetUrl2 == "") return;
                                try {
                                    // Raised before setStream so the receiver can report success,
                                    // and lowered again if the stream fails.
                                    wallpaperPending = true;
                                    InputStream is = this.getResources().getAssets().open(assetUrl2);
                                    WallpaperManager wm = WallpaperManager.getInstance(this);
                                    try {
                                        wm.setStream(is);
                                    } finally {
                                        is.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    // the wallpaper receiver reports success

                                } catch (IOException ioe) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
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

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Builds the fragment from three parallel arrays at the same index, so titles and
            // captions need at least as many entries as photo_files, whose length getCount
            // returns.
            Resources res = Gallery193466.this.getResources();
            if (res == null) return null;

            String[] photos = res.getStringArray(R.array.Gallery193466_photo_files);
            String[] titles = res.getStringArray(R.array.Gallery193466_photo_titles);
            String[] captions = res.getStringArray(R.array.Gallery193466_photo_captions);
            if (photos == null || titles == null || captions == null) return null;

            // Uses the same asset folder prefix as getPhotoPath, so shared and exported files
            // point at the photo this page shows.
            String assetUrl = "Gallery193466/gallery_925333_817706_193466/"+photos[i];

            return PhotoViewerFragment.newInstance(assetUrl, titles[i], captions[i], captionVisible, photoSettings);
        }

        @Override
        public int getCount() {
            // Re-reads the resource array on each call rather than caching its length.
            return getResources().getStringArray(R.array.Gallery193466_photo_files).length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the weak reference so the caption loop in onOptionsItemSelected skips
            // destroyed pages; the map entry itself remains.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) fragmentRef.clear();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object o = super.instantiateItem(container, position);
            if (o != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) o;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                // Any earlier reference for this position is cleared before the current fragment
                // replaces it.
                if (fragmentRef != null) fragmentRef.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return o;
        }
    }

    //Share Intent
    private Intent createShareIntent(int index) {
        // Returns a chooser wrapping an ACTION_SEND intent for the photo, or null when sharing is
        // disabled or the index has no photo.
        if (!shareEnabled) return null;
        Intent i = null;
        if (shareEnabled){
            i = new Intent(Intent.ACTION_SEND);
            i.setType("image/jpeg");
            final String assetUrl = getPhotoPath(index);
            if (assetUrl == "") return null;
            // Addresses the asset through the app's FileAssetProvider authority, with the asset
            // path appended, so the receiving app can read it.
            Uri photo = Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + assetUrl);
            i.putExtra(Intent.EXTRA_STREAM, photo);
        }
        if (i != null) {
            i = Intent.createChooser(i, getString(R.string.share_using));
        }

        return i;
    }

    // asset path of the photo at the given index, or "" if there is none
    private String getPhotoPath( int index) {
        final Resources res = getResources();
        final String[] photoFiles = res.getStringArray(R.array.Gallery193466_photo_files);
        // An index outside the array or a blank entry both yield "", which every caller treats as
        // no photo.
        if(index < 0 || index >= photoFiles.length) return "";
        if("".equals(photoFiles[index])) return "";
        return "Gallery193466/gallery_925333_817706_193466/"+photoFiles[index];
    }

    private Uri exportPhotoToStorage( int index, boolean forWallpaper ) {
        String assetUrl = getPhotoPath(index);
        if (assetUrl == "") return null;

        // Parsed only to obtain the file name as the last path segment.
        Uri source = Uri.parse(assetUrl);
        if (source == null) return null;
        File destinationFile = null;
        Uri target = null;
        String fileName = source.getLastPathSegment();
        // The extension keeps its dot, so "beach.png" gives ".png"; for a wallpaper export the
        // name becomes "wallpaper", so the file is "wallpaper.png" or a numbered variant.
        String extension = fileName.substring(fileName.lastIndexOf("."));
        if (forWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                extension = ".jpg";
            } else {
                extension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                extension = ".jpg";
            }
        }
        File dir = null;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            // Uses an app-specific subfolder of the public Pictures directory; before FROYO the
            // same path is built by hand from the external storage root.
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Chord Lagu Dewa 19");
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19");
        }

        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }
        String dirPath = dir.getAbsolutePath();
        String fileUrl = null;
        if (dirPath != null) {
            // A numbered name is chosen so an earlier export is never overwritten.
            fileUrl = uniqueFileUrl(dirPath, fileName, extension);
        }
        if (fileUrl != null) {
            target = Uri.parse(fileUrl);
            if (target != null) {
                destinationFile = new File(target.getPath());
            }
        }
        if (destinationFile != null) {
            try {
                AssetFileDescriptor afd = getResources().getAssets().openFd(assetUrl);
                copyAssetToFile(afd, destinationFile);
                // Asks the media scanner to index the new file so MediaStore and gallery apps can
                // see it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, target));
            } catch (IOException e) {
                e.printStackTrace();
                // Any failure while opening or copying gives null, which setAsWallpaper reports
                // with a failure toast.
                target = null;
            }
        }

        return target;
    }

    @Override public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // During a swipe both visible pages, the current one and the one to its right, get the
        // current caption state without animation.
        applyCaptionState(position, captionVisible, false);
        applyCaptionState(position+1, captionVisible, false);
    }

    @Override public final void onPageScrollStateChanged(int state) {
    }

    @Override public final void onPageSelected(int position) {
        // reset the pager's per-page state
        pager.activeView = null;
        // A newly selected page is brought in line with the current caption state without
        // animation.
        applyCaptionState(position, captionVisible, false);
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            // Only a wallpaper set directly by this activity is reported; changes made by other
            // apps or through the chooser leave the flag false and show nothing.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
