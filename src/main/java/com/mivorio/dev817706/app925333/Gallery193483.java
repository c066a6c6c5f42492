/*
 * Shows a swipeable gallery of images bundled in the app's assets, one PhotoViewerFragment per
 * entry of the photo-files string array, with a caption toggle plus share and set-as-wallpaper
 * actions. Wallpaper requests pass from the menus through ensureStoragePermissionThenSet and, when
 * needed, onRequestPermissionsResult, into setAsWallpaper. setAsWallpaper exports the asset with
 * exportPhotoToPictures, finds or inserts its MediaStore row and offers an ATTACH_DATA chooser,
 * falling back to WallpaperManager. Caption visibility lives in captionsVisible, survives
 * recreation through the saved-state bundle and is pushed to fragments on page events. pager and
 * pagerAdapter are created in onCreate, so every handler that uses them runs after it.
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

public class Gallery193483 extends MivorioActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Shared by every instance because it is static; here it is only consulted by
     * isParentReachable.
     */
    private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();
    /*
     * When set to true, this activity will open at the index stored in the Intent extra "index_position"
     */
    private boolean useIntentIndex = false;

    /**
     * Gates the wallpaper context-menu entry, the wallpaper options item and the early return in
     * setAsWallpaper. Being private, it can only change inside this class, and no statement here
     * assigns it, so it keeps its false initial value.
     */
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;

    /**
     * Fetched in onCreate and handed to each fragment built in getItem, so it is null only before
     * onCreate runs.
     */
    private PhotoSettings viewerSettings = null;

    private Uri exportPhotoToPictures(int selectedIndex, boolean isWallpaper) {
        String assetPath = getPhotoAssetPath(selectedIndex);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String filename = assetUri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));

                // Wallpaper exports are always named "wallpaper" plus the source extension, so
                // repeated wallpaper exports become wallpaper.png, wallpaper1.png and so on rather
                // than overwriting.
                if (isWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                    else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                // Save to the public Pictures folder
                File picturesFolderFile;
                // getExternalStoragePublicDirectory only exists from API 8, so older systems build
                // the same Pictures path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesFolderFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Chord Lagu Dewa 19");
                }
                else {
                    picturesFolderFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19");
                }

                // The mkdirs result is not checked; if the folder cannot be created, opening the
                // output stream in copyAssetToFile throws IOException and the catch below returns
                // null.
                if (!picturesFolderFile.exists()) {
                    picturesFolderFile.mkdirs();
                }

                // Ensure a unique file name
                String destinationPath = picturesFolderFile.getAbsolutePath();
                if (destinationPath != null) {
                    destinationPath = uniqueFileUri(destinationPath, filename, extension);
                }

                Uri destinationUri = null;
                File localFile = null;
                if (destinationPath != null) {
                    destinationUri = Uri.parse(destinationPath);
                    if (destinationUri != null) {
                        localFile = new File(destinationUri.getPath());
                    }
                }

                if (localFile != null) {
                    try {
                        // AssetFileDescriptor can only be opened for assets stored uncompressed in
                        // the package; a compressed asset throws an IOException here and the
                        // method returns null.
                        AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(assetPath);

                        copyAssetToFile(assetDescriptor, localFile);

                        // Ensure gallery/file system knows about it
                        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", destinationUri);
                        sendBroadcast(mediaScanIntent);

                        return destinationUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                // Reached when no destination file could be named.
                return destinationUri;
            }
        }

        return null;
    }

    /**
     * Provides a UniqueFile Uri - one that doesn't already exist, using a naming format of
     * Filename.Ext
     * Filename1.Ext
     * Filename2.Ext
     * etc.
     */
    private static String uniqueFileUri(String filepath, String filename, String extension) {
        // The first candidate carries no number; the counter starts at 0 and is only appended
        // after a clash. Worked example: with wallpaper.png and wallpaper1.png present, count
        // reaches 2 and the loop stops at wallpaper2.png.
        String newFilename = filename + extension;
        File localFile = new File(filepath, newFilename);
        int count = 0;
        while (localFile.exists()) {
            count++;
            newFilename = filename + count + extension;
            localFile = new File(filepath, newFilename);
        }

        // The result is a string, not a Uri, and callers parse it themselves.
        return "file://" + filepath + File.separator + newFilename;
    }

    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy; the two
     * calls must stay paired or unregisterReceiver throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * True only while a WallpaperManager.setStream call started here is in progress or has not yet
     * been confirmed; the receiver uses it so the success toast appears once, and only for changes
     * this activity made.
     */
    private boolean wallpaperPending = false;

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wallpaper changes made by other apps, or through the chooser path, arrive with the
            // flag false and are ignored.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    int selectedIndex = -1;

    /**
     * Always set to 2 before any request, matching the case 2 branch of
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    /**
     * Sets the wallpaper at once when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it
     * requests the permission, after an explanatory dialog when the system says a rationale should
     * be shown, and the flow continues in onRequestPermissionsResult. The page used is whichever
     * is current when the grant finally arrives.
     */
    private void ensureStoragePermissionThenSet() {
        permissionRequestCode = 2;

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // We don't have permission so prompt the user
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show a dialog explaining why we need the permission
                String dialogText = getString(R.string.file_save_permission_request);
                // One listener serves both buttons; only the positive button issues the request,
                // and cancel ends the flow with no wallpaper change.
                final DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {

                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE: {

                                android.support.v4.app.ActivityCompat.requestPermissions(Gallery193483.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Nothing to do here
                                break;

                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(dialogText);
                builder.setPositiveButton(android.R.string.ok, alertListener);
                builder.setNegativeButton(android.R.string.cancel, alertListener);
                AlertDialog msgBox = builder.create();
                msgBox.show();
            } else {
                android.support.v4.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted, hence the length check before
        // reading element 0.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                } else {
                    // Permission wasn't granted
                }
                break;
            default:
                // Unexpected, pass to parent
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Wraps an ACTION_SEND intent in a chooser, or returns null when sharing is disabled or the
     * index has no photo. The MIME type is fixed to image/jpeg whatever the asset's extension.
     */
    private Intent createShareIntent(int selectedIndex) {
        if (shareEnabled) {
            Intent selectedContent = null;

            if (shareEnabled) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                String assetPath = getPhotoAssetPath(selectedIndex);
                if (assetPath != "") {
                    // The asset path becomes the path of a content Uri on the app's own provider,
                    // so receiving apps read the image from the provider rather than from a file.
                    Uri streamUri = Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + assetPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
                    selectedContent = shareIntent;
                }
            }

            if (selectedContent != null) {
                return Intent.createChooser(selectedContent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Turns a page index into an asset path using the same folder prefix as
     * PhotoPagerAdapter.getItem; the two prefixes must stay equal. For example, index 2 with entry
     * "c.jpg" gives the folder prefix followed by "c.jpg".
     */
    private String getPhotoAssetPath(int selectedIndex) {
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery193483_photo_files);
        // Out-of-range indexes and empty entries both yield "", which every
        // caller treats as no photo.
        if (selectedIndex >= 0 && selectedIndex < photoFiles.length &&
            !"".equals(photoFiles[selectedIndex])) {
            return "Gallery193483/gallery_925333_817706_193483/" + photoFiles[selectedIndex];
        }
        return "";
    }

    /**
     * Exports the photo, then resolves a MediaStore content Uri and offers it through an
     * ATTACH_DATA chooser. If no activity can take the chooser, it opens WallpaperHelper's picker
     * or writes the asset straight to WallpaperManager. A failed export shows the failure toast
     * and stops.
     */
    private void setAsWallpaper(int selectedIndex) {
        if (!wallpaperEnabled) {
            return;
        }

        // The chooser route is used from API 9, or on older systems when WallpaperHelper reports
        // support; everything else takes the direct WallpaperManager branch at the bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isSetAsSupported()) {
            if (wallpaperEnabled) {
                String assetPath = getPhotoAssetPath(selectedIndex);
                if (assetPath != "") {
                    // wallpaperEnabled is always true here because of the early return above, so
                    // the photo is exported under the "wallpaper" name.
                    Uri exportedUri = exportPhotoToPictures(selectedIndex, wallpaperEnabled);
                    if (exportedUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The absolute path must match the MediaStore DATA column exactly for the
                    // lookup below to find the row.
                    File mediaStoreFile = new File(exportedUri.getPath());
                    String filePath = mediaStoreFile.getAbsolutePath();
                    String whereClause = MediaStore.Images.Media.DATA + "=? ";

                    String[] selectionArgs = new String[] { filePath };
                    // Looks up the row the media scanner may already have created for the exported
                    // file, selecting only its _ID.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, whereClause, selectionArgs, null);

                    Uri fileUri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else {
                        // Without an existing row, a minimal row holding just the file path is
                        // inserted so the chooser gets a content Uri instead of a file Uri. No row
                        // is made when the file is missing, and then no chooser is shown.
                        if (mediaStoreFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);

                            fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                    if (fileUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(fileUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        // Set the options to grant permissions to data
                        int grantFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        intent.addFlags(grantFlags);

                        // create a chooser to process the attach intent
                        String title = getString(R.string.set_as_chooser_title);
                        Intent chooser = Intent.createChooser(intent, title);

                        // add new task flag
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {

                            // Reached only when no activity matches the chooser. The helper's
                            // wallpaper picker is preferred, and the asset is written directly
                            // only when no picker exists.
                            if (WallpaperHelper.hasWallpaperPicker()) {
                                WallpaperHelper.openWallpaperPicker(this);
                            }
                            else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            // Set before setStream so the WALLPAPER_CHANGED
                                            // broadcast sent during the call finds it true; it is
                                            // reset on failure so a later unrelated change does
                                            // not show the toast.
                                            wallpaperPending = true;
                                            InputStream inputStream = getResources().getAssets().open(assetPath);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            try {
                                                wallpaperManager.setStream(inputStream);
                                            } finally {
                                                inputStream.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        } catch (IOException exception) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                }
                                catch(NullPointerException ne) {
                                    // Not found, just bail
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Older systems without set-as support skip the export and MediaStore work and stream
            // the asset directly into WallpaperManager.
            String assetPath = getPhotoAssetPath(selectedIndex);
            if (assetPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(assetPath);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }

                    getActivityTitleForAnalytics();
                } catch (IOException exception) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The group id, not the item id, tells the actions apart: group 1 is wallpaper and group 3 is
     * share, while every item id is 0. onContextItemSelected switches on these same group numbers.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The action applies to the page shown now, not to the view the menu was opened from.
        int currentItem = pager.getCurrentItem();
        if (currentItem != -1) {
            switch (menuItem.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermissionThenSet();
                    }
                    return true;

                // Group 2 is consumed without any action; no entry in that group is added in
                // onCreateContextMenu.
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(menuItem);
    }

    /**
     * Because this is false, the captions item is removed from the options menu and a fresh start
     * shows no captions.
     */
    private boolean captionsDefault = false;

    /**
     * Only a starting value; onCreate overwrites it from the saved bundle or captionsDefault
     * before any fragment is built.
     */
    private boolean captionsVisible = captionsDefault;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Added in code with id R.id.share so onOptionsItemSelected handles it like an
            // inflated item.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // Keeps share in the toolbar instead of the overflow menu.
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Repeats the banner load done at the end of onCreate, into the same contentAdLayout.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAdLayout, AdSlots.Placement.CONTENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // Flips the state, animates the visible page, then updates the other live pages
                // without animation. Pages that have been destroyed pick the state up from
                // captionsVisible when getItem rebuilds them.
                captionsVisible = !captionsVisible;

                int currentIndex = pager.getCurrentItem();

                // Animate the state change on the visible one
                updateFragmentCaptions(currentIndex, captionsVisible, true);

                // The other ones will update next time they come into view
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // Entries cleared by destroyItem or never created yield null here and are
                    // skipped by the null check below.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment f = (PhotoViewerFragment) fragment;

                    // Don't need to update the current one
                    if (i != currentIndex && f != null) {
                        f.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;

            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                startActivity(shareIntent);
                return true;

            case R.id.set_as_wallpaper:
                ensureStoragePermissionThenSet();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    // Private methods
    private void updateFragmentCaptions(int pos, boolean captionsVisible, boolean animate) {
        // The bounds check matters because onPageScrolled passes position + 1, which equals
        // getCount on the last page. instantiateItem returns the existing fragment for the
        // position when the adapter still holds one, and otherwise builds it through getItem.
        if (pos >= 0 && pos < pagerAdapter.getCount()) {
            PhotoViewerFragment page = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pos);

            if (page != null) {
                page.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    // View events
    // Scroll state changed
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Page scrolled: set initial caption states on the current and next pages
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // Called repeatedly while dragging. Updating the current and the next page sets the
        // caption state, without animation, on both pages that can be visible mid-swipe.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    // Page selected
    @Override
    public void onPageSelected(int position) {
        // Cleared on every page change before the new page's captions are set.
        pager.activeView = null;

        updateFragmentCaptions(position, captionsVisible, false);
    }


    /**
     * Bundle key for captionsVisible, written in onSaveInstanceState and read in both onCreate and
     * onRestoreInstanceState.
     */
    private static final String KEY_CAPTION_STATE = "CaptionState";



    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // Map the unpinned overrides to their pinned counterparts
    @Override
    protected int getDetailOverridesResId() {
        // Swaps the two unpinned styles for their pinned forms and returns any other style id
        // unchanged.
        int resId = super.getDetailOverridesResId();

        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a resource array rather than being hard-coded.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery193483_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared ThemeChecker with the "material" theme name.
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Caption state is restored before the adapter is created, so the first fragments built by
     * getItem already receive the right visibility. The receiver is registered here to pair with
     * unregisterReceiver in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery193483_activity_title);

        // Remember caption state
        if (savedInstanceState != null) {
            // When a saved bundle lacks the key, the fallback is true, not captionsDefault.
            captionsVisible = savedInstanceState.getBoolean(KEY_CAPTION_STATE, true);
        }
        else {
            captionsVisible = captionsDefault;
        }

        viewerSettings = PhotoSettings.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages; at a display density of 2.0 that is
        // 32px, and the cast truncates any fraction.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // With useIntentIndex false this block is skipped. When it is enabled, a missing extra or
        // -1 leaves the pager on page 0.
        if (useIntentIndex) {
            Intent intent = getIntent();
            int index = -1;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                // false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(index, false);
            }
        }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAdLayout, AdSlots.Placement.CONTENT);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key that onCreate already applied, with the same true fallback.
            captionsVisible = savedInstanceState.getBoolean(KEY_CAPTION_STATE, true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The caption key is added after the superclass has written its own state into the same
        // bundle.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(KEY_CAPTION_STATE, captionsVisible);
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
    public void onDestroy() {
        super.onDestroy();
        // Must balance the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    PhotoPagerAdapter pagerAdapter;

    /**
     * FragmentStatePagerAdapter destroys the fragments of off-screen pages and saves their state.
     * The override of instantiateItem and destroyItem keeps a weak reference per position so the
     * captions toggle can reach pages that still exist.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Read from resources on every call, so the page count always equals the photo-files
            // array length.
            Resources res = getResources();
            return res.getStringArray(R.array.Gallery193483_photo_files).length;
        }

        @Override
        public Fragment getItem(int pos) {

            // Builds the fragment from three parallel arrays at the same index; the titles and
            // captions arrays must be at least as long as the files array or indexing throws
            // ArrayIndexOutOfBoundsException.
            String path = null;
            String title = null;
            String description = null;

            Resources res = getResources();
            if (res != null) {
                String[] paths = res.getStringArray(R.array.Gallery193483_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery193483_photo_titles);
                String[] descriptions = res.getStringArray(R.array.Gallery193483_photo_captions);
                if (paths != null && titles != null && descriptions != null) {
                    path = "Gallery193483/gallery_925333_817706_193483/" + paths[pos];
                    title = titles[pos];
                    description = descriptions[pos];
                }
            }

            if (path != null ) {
                return PhotoViewerFragment.newInstance(path, title, description, captionsVisible, viewerSettings);
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any older reference for the position is cleared and replaced, so the map holds at
            // most one entry per position.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;

                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }

                fragmentRefs.put(position, new WeakReference<>(fragment));
            }
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The map entry is kept but its reference is cleared, so the captions loop sees null
            // for this position until the page is instantiated again.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }

        }

        // Weak references to the instantiated fragments, by position
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

    }

    /**
     * Assigned in onCreate; the menu, permission and page-change handlers all read it and so
     * depend on onCreate having run.
     */
    PhotoViewPager pager;

    /**
     * Copies the asset to the file through an 8 KB buffer until read returns -1. Closing the
     * buffered output stream flushes the remaining bytes, so the file is complete only after the
     * finally block. Any IOException is printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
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
}
