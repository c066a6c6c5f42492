/*
 * A full-screen photo gallery activity that pages through images bundled as assets, described by
 * three parallel string-array resources for files, titles and captions. The pager adapter builds
 * one PhotoViewerFragment per index and keeps weak references to the live fragments, so the
 * caption toggle can reach pages other than the current one. Menu and context-menu actions act on
 * the pager's current index. Setting a wallpaper first checks storage permission, then copies the
 * asset into the public Pictures folder, registers it with MediaStore and offers a "set as"
 * chooser, falling back to a wallpaper picker or to WallpaperManager. Sharing builds a content URI
 * for the asset path, and caption visibility survives recreation through the saved-instance
 * bundle.
 */
package com.mivorio.dev817706.app925333;

import android.Manifest;
import android.app.Dialog;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is also its own pager's page-change listener, which keeps caption state in step
 * while swiping. It registers the wallpaper-changed receiver in onCreate and unregisters it in
 * onDestroy, so those two calls must stay paired.
 */
public class Gallery193470 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    // <editor-fold desc="Public Inner Classes">
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page index to the fragment last instantiated there. instantiateItem fills it and
         * destroyItem clears the reference but keeps the key, so a lookup can return a reference
         * whose get() is null; callers must check both.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Clearing the reference here stops the caption loop in onOptionsItemSelected from
         * touching a page the pager has already destroyed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> wr = fragments.get(position);
            if (wr != null) {
                wr.clear();
            }
        }

        /**
         * The page count is the length of photo_files, read fresh on each call. getItem indexes
         * the titles and captions arrays with the same index, so they need at least as many
         * entries.
         */
        @Override
        public int getCount()
        {
            Resources r = getResources();
            String[] photoFiles = r.getStringArray(R.array.Gallery193470_photo_files);
            return photoFiles.length;
        }

        /**
         * The asset path is the gallery folder plus the file entry, e.g. index 2 holding "c.jpg"
         * becomes ".../gallery_925333_817706_193470/c.jpg". The current captionsVisible and the
         * shared photoSettings are passed in, so a newly created page starts in the current
         * caption state. The method returns null if the resources or any array are null.
         */
        @Override
        public Fragment getItem(int i)
        {
            Fragment detail = null;
            Resources r = getResources();
            if (null != r) {
                String[] photoFiles = r.getStringArray(R.array.Gallery193470_photo_files);
                String[] photoTitles = r.getStringArray(R.array.Gallery193470_photo_titles);
                String[] photoCaptions = r.getStringArray(R.array.Gallery193470_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    detail = PhotoViewerFragment.newInstance(
                        "Gallery193470/gallery_925333_817706_193470/" + photoFiles[i],
                        photoTitles[i],
                        photoCaptions[i],
                        captionsVisible,
                        photoSettings
                    );
                }
            }
            return detail;
        }

        /**
         * The super call returns the fragment already attached at this position or creates one
         * through getItem. The cast assumes every item is a PhotoViewerFragment, and any older
         * weak reference for the index is replaced.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Object object = super.instantiateItem(container, position);
            if (null != object) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> wr = fragments.get(position);
                if (wr != null) {
                    wr.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }
    // </editor-fold>

    int pendingIndex = -1;
    /**
     * Assigned in onCreate from the layout; the menu, permission and page-change handlers all read
     * getCurrentItem from it, so they rely on onCreate having run.
     */
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Static, so every instance shares one checker; it is used only by isParentReachable.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    /**
     * These feature flags gate the menu items, the context-menu entries and the wallpaper and
     * share methods themselves; captionsEnabled also seeds captionsVisible in onCreate.
     */
    private boolean useIndexExtra = false;
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsEnabled = false;

    // <editor-fold desc="Wallpaper Receiver">
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Responds to ACTION_WALLPAPER_CHANGED. The toast appears only when this activity set
     * wallpaperPending just before calling setStream, and the flag is then reset, so a later
     * wallpaper change made elsewhere shows nothing.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context,
                    R.string.wallpaper_set_successfully,
                    Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    /**
     * Set true right before WallpaperManager.setStream, and set back to false by an IOException on
     * that path or by the receiver once the change broadcast arrives.
     */
    private boolean wallpaperPending = false;
    // </editor-fold>

    private boolean captionsVisible = captionsEnabled;
    /**
     * Obtained in onCreate before the adapter exists, then handed to every fragment the adapter
     * creates.
     */
    private PhotoSettings photoSettings = null;

    /**
     * Returns "" when the index is out of range or the file entry is empty, e.g. index -1 or index
     * equal to the array length; callers test for "" before using the path.
     */
    private String getPhotoPath(int photoIndex){
        Resources r = getResources();
        String photoPathStr = "";
        String[] photoFiles = r.getStringArray(R.array.Gallery193470_photo_files);
        if ((photoIndex >= 0) && (photoIndex < photoFiles.length)) {
            if (!"".equals(photoFiles[photoIndex])) {
                photoPathStr = "Gallery193470/gallery_925333_817706_193470/" + photoFiles[photoIndex];
            }
        }
        return photoPathStr;
    }

    /**
     * On API 9 and above, or when the helper reports support, the asset is copied to Pictures,
     * resolved to a MediaStore URI and offered through an ATTACH_DATA chooser. If no activity can
     * take that chooser, the method opens the wallpaper picker when one exists and otherwise
     * streams the asset to WallpaperManager. Below that level the stream path is used directly.
     */
    private void setAsWallpaper(int photoIndex) {
        if (!wallpaperEnabled) {
            return;
        }
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.isSetAsSupported()) {
            if (wallpaperEnabled) {
                String photoPathStr = getPhotoPath(photoIndex);
                if (photoPathStr != "") {
                    Uri photoUri = copyPhotoToPictures(photoIndex, wallpaperEnabled);
                    if (photoUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // getPath drops the file scheme, leaving the absolute path that the MediaStore
                    // DATA column is matched against.
                    File photo = new File(photoUri.getPath());
                    String filePath = photo.getAbsolutePath();
                    Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{filePath}, null);
                    Uri uri = null;
                    // An existing MediaStore row for the path is reused by its id. Otherwise a row
                    // is inserted only if the file exists, so a missing file leaves uri null and
                    // nothing is started.
                    if(cursor != null && cursor.moveToFirst()){
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }else if (photo.exists()) {
                        ContentValues values=new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed after either branch, whether or not it had a row.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        // ATTACH_DATA with an image type is the "set as" action; the read and
                        // write grants let the receiving app open the MediaStore URI.
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent picker = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // FLAG_ACTIVITY_NEW_TASK starts the chooser as a separate task.
                        picker.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try
                        {
                            startActivity(picker);
                        }
                        catch (ActivityNotFoundException anfe)
                        {
                            // This fallback runs only when startActivity finds no activity to
                            // handle the chooser.
                            if (WallpaperHelper.hasWallpaperPicker()) {
                                WallpaperHelper.openWallpaperPicker(this);
                            } else {
                                try {
                                    String tempPhotoPathStr = getPhotoPath(photoIndex);
                                    if (tempPhotoPathStr != "") {
                                        try {
                                            InputStream ins = getResources().getAssets().open(tempPhotoPathStr);
                                            WallpaperManager wpManager = WallpaperManager.getInstance(this);
                                            // The flag is set before setStream so the
                                            // wallpaper-changed broadcast that follows finds it
                                            // true and shows the success toast.
                                            wallpaperPending = true;
                                            try {
                                                // The finally block closes the asset stream even
                                                // when setStream throws.
                                                wpManager.setStream(ins);
                                            } finally {
                                                ins.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast.makeText(this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                    // A NullPointerException anywhere in this fallback ends the
                                    // method without any message to the user.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // This branch skips the copy and MediaStore steps and streams the asset straight into
            // WallpaperManager, with the same pending-flag handling as the fallback above.
            String photoPathStr = getPhotoPath(photoIndex);
            if (photoPathStr != "") {
                try {
                    InputStream ins = getResources().getAssets().open(photoPathStr);
                    WallpaperManager wpManager = WallpaperManager.getInstance(this);
                    wallpaperPending = true;
                    try {
                        wpManager.setStream(ins);
                    } finally {
                        ins.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this,
                        R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The index is range-checked against the adapter count. instantiateItem on the pager returns
     * the fragment already at that index or creates one, and it also refreshes the index's
     * weak-map entry as a side effect.
     */
    private void applyFragmentCaptions(int indexTarget, boolean captionsVisible, boolean animate)
    {
        if ((indexTarget >= 0) && (indexTarget < pagerAdapter.getCount()))
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, indexTarget);
            if (null != fragment) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    // <editor-fold desc="Photo Storage Helpers">
    private Uri copyPhotoToPictures(int photoIndex, boolean isWallpaper)
    {
        Uri result = null;
        String photoPathStr = getPhotoPath(photoIndex);
        if (photoPathStr != "") {
            Uri assetUri = Uri.parse(photoPathStr);
            if(assetUri != null)
            {
                String suppliedFileName = assetUri.getLastPathSegment();

                String fileName = suppliedFileName;
                // The extension includes the dot, e.g. ".jpg" taken from "c.jpg".
                String extension = suppliedFileName.substring(suppliedFileName.lastIndexOf("."));
                if (isWallpaper) {
                    if ((fileName == null) || ("".equals(suppliedFileName))) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        fileName = "wallpaper";
                        extension = suppliedFileName.substring(suppliedFileName.lastIndexOf("."));
                    }
                } else {
                    if ((fileName == null) || ("".equals(suppliedFileName))) {
                        fileName = "image";
                        extension = ".jpg";
                    } else {
                        fileName = suppliedFileName;
                        extension = suppliedFileName.substring(suppliedFileName.lastIndexOf("."));
                    }
                }

                File targetDirectory;

                // API 8 and above use the platform's public Pictures directory, while older
                // releases build the same location from the storage root; both add an app-specific
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDirectory = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Chord Lagu Dewa 19"); //dir
                } else {
                    targetDirectory = new File(Environment.getExternalStorageDirectory() +
                        File.separator + "Pictures" +
                        File.separator + "Chord Lagu Dewa 19"); //dir
                }

                // The folder is created here because buildUniqueFileUri presumes the path already
                // exists.
                if (!targetDirectory.exists()) {
                    targetDirectory.mkdirs();
                }

                File targetFile = null;

                String uri = targetDirectory.getAbsolutePath();
                if (uri != null) {
                    uri = buildUniqueFileUri(uri, fileName, extension);
                }

                if(uri != null)
                {
                    result = Uri.parse(uri);
                    if (result != null) {
                        targetFile = new File(result.getPath());
                    } else {
                        targetFile = null;
                    }
                }
                if(targetFile != null)
                {
                    try {
                        // Any IOException from opening the asset descriptor or from copying leaves
                        // result null, and the media-scan broadcast is then not sent.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoPathStr);
                        copyAssetToFile(afd, targetFile);
                        // Let the media scanner pick up the new file
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        // A failed copy is logged, and null is returned.
                        e.printStackTrace();
                        result = null;
                    }
                }

            }
        }
        return result;
    }

    /**
     * Builds a unique local URI from the input, using the
     * suppliedFileName and extension to create a valid filename that doesn't already exist.
     * Presumes that the file path already exists.
     */
    private static String buildUniqueFileUri(String path, String suppliedFileName, String extension) {
        String displayName = suppliedFileName + extension;
        File targetFile = new File(path, displayName);

        // Numbering starts at 1 and goes before the extension, e.g. if "wallpaper.jpg" exists it
        // tries "wallpaper1.jpg", then "wallpaper2.jpg", stopping at the first free name.
        for (int suffix = 1; targetFile.exists(); suffix++) {
            displayName = suppliedFileName + suffix + extension;
            targetFile = new File(path, displayName);
        }
        return "file://" + path + File.separator + displayName;
    }

    /**
     * Copies the asset in 8192-byte chunks until read returns -1. Errors are printed and rethrown,
     * and both streams are closed in the finally block; closing the buffered output stream flushes
     * the last partial chunk, so an error on close is rethrown too.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File targetFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            byte[] buff = new byte[8192];
            int len;
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            while (true) {
                len = in.read(buff);
                if (len == -1) {
                    break;
                }
                out.write(buff, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw (e);
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw (e);
            }
        }
    }
    // </editor-fold>

    private Intent createShareIntent(int photoIndex)
    {
        // Returns a chooser-wrapped ACTION_SEND intent, or null when sharing is disabled or the
        // index has no path. The stream URI is the provider authority followed by the asset path,
        // e.g. ".../FileAssetProvider/Gallery193470/gallery_925333_817706_193470/c.jpg".
        Intent intent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");

                String photoPathStr = getPhotoPath(photoIndex);
                if (photoPathStr != "") {
                    final Uri uri = Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + photoPathStr);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    intent = null;
                }
            }
            if (intent != null) {
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    @Override
    protected boolean isParentReachable(){
        // Delegates to the shared theme checker, passing the "material" theme name.
        return themeChecker.isParentReachable(this, "material");
    }

    /**
     * Always set to 2 in checkStoragePermission, matching the literal 2 in the direct request and
     * the case 2 in onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    // <editor-fold desc="Permissions Handling">
    private void checkStoragePermission()
    {
        // If permission is already granted, this goes straight to setAsWallpaper for the current
        // page. Otherwise it shows a rationale dialog when the system asks for one, or requests
        // the permission directly, and onRequestPermissionsResult continues the flow.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String explanationMessage = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK triggers the request; Cancel falls to default, and the wallpaper
                        // is not set.
                        switch (which){
                            case Dialog.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery193470.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };

                new AlertDialog.Builder(this).setMessage(explanationMessage)
                    .setPositiveButton(android.R.string.ok, clickListener)
                    .setNegativeButton(android.R.string.cancel, clickListener)
                    .create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
            }
        }
        else
        {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request code 2 continues to setAsWallpaper only when the first result is a grant. A
        // denial or an empty result, as from a cancelled request, does nothing, and any other code
        // goes to the base class.
        switch (requestCode)
        {
            case 2:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                return;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="LifeCycle">
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            // The "CaptionState" key is read back in both onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // A missing key defaults to visible, the same default onCreate uses.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Order matters here: photoSettings must be set before the adapter is attached, because
        // getItem passes it to every fragment it creates. Saved state overrides the
        // captionsEnabled default.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery193470_activity_title);
        captionsVisible = captionsEnabled;
        if (null != savedInstanceState) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        photoSettings = PhotoSettings.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16dp to pixels for the gap between pages, e.g. 32 px on a display with density
        // 2.0.
        int padding_16dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics());
        viewPager.setPageMargin(padding_16dp);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // The caller's "index_position" extra selects the starting page, and -1 means none was
        // given, so the pager stays on page 0.
        if (useIndexExtra) {
            //If this flag is true, the caller specified an item to go to
            int selectedIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                selectedIndex = extras.getInt("index_position", -1);
            }
            if (selectedIndex != -1) {
                viewPager.setCurrentItem(selectedIndex, false);
            }
        }
        // Loads the content banner into the layout's ad container.
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);

    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Reloads the banner into the same container after the base class's delayed-load step.
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
    }

    @Override
    protected void setContentView()
    {
        // This layout must contain R.id.pager, as a PhotoViewPager, and R.id.contentAdLayout, as a
        // LinearLayout, because onCreate casts both views.
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }


    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Fixed type label for analytics; the title comes from the activity title string below.
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery193470_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent activity class names come from a resource array instead of being written in code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Maps each unpinned detail style to its pinned counterpart; any other style is returned
        // unchanged.
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }
    // </editor-fold>

    // <editor-fold desc="Menu Management">
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The inflated menu loses its captions and wallpaper items when those features are
        // disabled, and the share item is added in code as an always-shown action with an icon.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        MenuItem item;
        if (shareEnabled) {
            item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;
            // The flag is flipped, and the current page animates to the new state. Every other
            // page whose fragment is still alive is then updated without animation, while pages
            // created later get the state through getItem.
            case R.id.captions:
                this.captionsVisible = !captionsVisible;
                int indexTarget = viewPager.getCurrentItem();
                applyFragmentCaptions(indexTarget, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    Fragment tempBase = null;
                    WeakReference<Fragment> wr = pagerAdapter.fragments.get(i);
                    if (wr != null){
                        tempBase = wr.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) tempBase;

                    if (i != indexTarget && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                // The share intent is started for whichever page is showing now.
                int indexToShare = viewPager.getCurrentItem();
                startActivity(createShareIntent(indexToShare));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Items are told apart by group id, 1 for wallpaper and 3 for share, since each has item
        // id 0; onContextItemSelected switches on getGroupId for this reason.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int indexContext = viewPager.getCurrentItem();
        if (indexContext != -1)
        {
            switch (item.getGroupId())
            {
                case 1 :
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    return true;
                case 2 :
                    // Group 2 is consumed without any action.
                    return true;
                case 3 :
                    if (shareEnabled)
                    {
                        Intent intent = createShareIntent(indexContext);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                default :
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }
    // </editor-fold>

    // <editor-fold desc="ViewPager.OnPageChangeListener Methods">
    @Override
    public final void onPageScrollStateChanged(int state)
    {
        //No action
    }

    /**
     * During a swipe, position is the left visible page and position+1 the page sliding in; both
     * can be on screen, so both get the current caption state.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels)
    {
        // Re-applies the current caption state, without animation, to the page at position and
        // the one after it; both are range-checked.
        applyFragmentCaptions(position, captionsVisible, false);
        applyFragmentCaptions(position+1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        viewPager.activeView = null;
        // Re-applies the caption state to position without animation.
        applyFragmentCaptions(position, captionsVisible, false);
    }

    // </editor-fold>
}
