/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page,
 * with captions that can be toggled and optional wallpaper and share actions. The adapter builds
 * pages from three parallel string-array resources and keeps weak references to live pages, so the
 * caption toggle can reach pages that already exist. Caption visibility is shared state: it is
 * held in captionsVisible, saved under "CaptionState", and pushed to pages on scroll, on selection
 * and on the menu toggle. Setting a wallpaper first checks write-storage permission under request
 * code 2. Once it is granted, setWallpaper either streams the asset straight into
 * WallpaperManager, or copies it into Pictures, finds or inserts its MediaStore row and offers an
 * attach-data chooser.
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

public class Gallery193469 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it with the "material" theme key.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    int selectedPosition = -1;

    /**
     * When true, onCreate jumps the pager to the "index_position" intent extra; when false, the
     * gallery opens at page 0.
     */
    private boolean hasStartIndex = false;

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsAllowed = false;

    /**
     * Final so the same receiver instance that onCreate registers is the one onDestroy
     * unregisters.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();

    /**
     * Set just before this activity writes the wallpaper and cleared by the receiver or on
     * IOException, so the success toast appears only for changes this screen started, not for any
     * ACTION_WALLPAPER_CHANGED broadcast.
     */
    private boolean wallpaperPending = false;
    /**
     * Fields initialize in declaration order, so this copies captionsAllowed's already-assigned
     * value; onCreate then overwrites it with the saved state when there is one.
     */
    private boolean captionsVisible = captionsAllowed;
    /**
     * Stored in a field because the rationale dialog's click handler reads it later; its value 2
     * matches the case handled in onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    private PhotoSettings displaySettings = null;

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; the references are weak, so pages the pager destroys can be
         * collected, and a reference whose get() returns null means that page is gone.
         */
        Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Page count comes from the file-name array only, so the titles and captions arrays
            // need at least as many entries or getItem fails with an index error.
            return getResources().getStringArray(R.array.Gallery193469_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            final Resources res = getResources();
            if(res !=null) {
                final String[] fileNames = res.getStringArray(R.array.Gallery193469_photo_files);
                final String[] titles = res.getStringArray(R.array.Gallery193469_photo_titles);
                final String[] captions = res.getStringArray(R.array.Gallery193469_photo_captions);
                if(fileNames != null && titles != null && captions != null) {
                    // The asset path uses the same folder prefix as getPhotoAssetPath, and the
                    // current caption state and display settings are passed in, so a freshly
                    // created page starts out matching the toggle.
                    return PhotoViewerFragment.newInstance("Gallery193469/gallery_925333_817706_193469" + "/" + fileNames[position], titles[position], captions[position], captionsVisible, displaySettings);
                }
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base adapter returns the fragment the FragmentManager already holds for this
            // position, or calls getItem to create one; either way it is recorded below.
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            if(fragment != null) {
                // Every page is assumed to be a PhotoViewerFragment; any other fragment type would
                // fail this cast.
                PhotoViewerFragment piv = (PhotoViewerFragment)fragment;
                WeakReference<Fragment> oldFragment = pageFragments.get(position);
                if(oldFragment != null)
                    oldFragment.clear();
                // The previous reference for this position is cleared first, so the map always
                // points at the fragment most recently handed to the pager.
                pageFragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry stays in the map after clearing, so later lookups for this position find a
            // reference whose get() returns null instead of a destroyed fragment.
            WeakReference<Fragment> result = pageFragments.get(position);
            if(result != null)
                result.clear();
        }
    }

    /**
     * Copies the specified photo asset into the app's folder in the public Pictures directory.
     *
     * @param index The position of the photo in the gallery
     * @param isWallpaper Whether the copy is named "wallpaper" instead of keeping the asset's file name
     * @return The Uri of the newly created Photo, or null if the photo has no asset path or the
     *         copy failed.
     */
    private Uri copyPhotoToPictures(int index, boolean isWallpaper)
    {
        Uri wallUri = null;
        // An empty result means the index was negative, out of range or had a blank file entry.
        String fileURL = getPhotoAssetPath(index);

        if(fileURL != "")
        {
            Uri assetUri = Uri.parse(fileURL);
            if(assetUri != null)
            {
                String fileName = assetUri.getLastPathSegment();
                String fileExtension = "";

                // The extension keeps its dot, e.g. "sunset.jpg" gives ".jpg".
                fileExtension = fileName.substring(fileName.lastIndexOf("."));

                // For a wallpaper copy only the base name is replaced, so "sunset.jpg" is saved as
                // wallpaper.jpg, or wallpaper1.jpg if that name is taken.
                if(isWallpaper)
                    if(fileName != null && !"".equals(fileName))
                    {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                    else
                    {
                        fileExtension = ".jpg";
                        fileName = "wallpaper";
                    }
                else
                    if(fileName == null || "".equals(fileName))
                    {
                        fileExtension = ".jpg";
                        fileName = "image";
                    }

                File anImageFolder = null;

                // From API 8 the platform's public Pictures directory is used; older versions
                // build the same path from the external storage root by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    anImageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Chord Lagu Dewa 19");
                else
                    anImageFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19");

                if(!anImageFolder.exists())
                {
                    anImageFolder.mkdirs();
                }

                String copyURL = anImageFolder.getAbsolutePath();

                if(copyURL != null)
                    copyURL = uniqueFileUrl(copyURL, fileName, fileExtension);

                if(copyURL != null)
                    wallUri = Uri.parse(copyURL);

                File wallFile = null;

                if(wallUri != null)
                    wallFile = new File(wallUri.getPath());

                if(wallFile != null)
                {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed; an
                        // IOException from it or from the copy makes this method return null.
                        final AssetFileDescriptor fd = getResources().getAssets().openFd(fileURL);
                        copyAssetToFile(fd, wallFile);

                        // The media scanner broadcast makes the new file visible to gallery apps
                        // and to the MediaStore query in setWallpaper.
                        sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        wallUri = null;
                    }
                }
            }
        }

        return wallUri;
    }

    private static String uniqueFileUrl(String fileFolder, String fileName, String fileExt)
    {
        String uniqueFileName = fileName + fileExt;
        int i = 0;
        File newFile = new File(fileFolder,uniqueFileName);

        while (newFile.exists())
        {
            i++;
            uniqueFileName = fileName + i + fileExt;
            newFile = new File(fileFolder, uniqueFileName);
        }

        return "file://" + fileFolder + File.separator + uniqueFileName;
    }

    /**
     * Three outcomes: with permission granted the current page is set at once; after an earlier
     * denial a rationale dialog asks first; otherwise the system request is made directly. Both
     * request paths finish asynchronously in onRequestPermissionsResult.
     */
    private void checkPermissionAndSetWallpaper()
    {
        permissionRequestCode = 2;
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery193469.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;

                            // Cancel only closes the dialog, so no request is made and nothing is
                            // set.
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
                dlgBuilder.setMessage(msg).setPositiveButton(android.R.string.ok, dialogClick).setNegativeButton(android.R.string.cancel, dialogClick);

                AlertDialog dlg = dlgBuilder.create();
                dlg.show();
            }
            else
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
        else
        {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * ACTION_WALLPAPER_CHANGED fires for every wallpaper change on the device, so the pending flag
     * filters it down to changes this activity made.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // While dragging, both the current page and the next one are on screen, so both get the
        // current caption state without animation; setCaptionsVisibleAt ignores position+1 past
        // the last page.
        setCaptionsVisibleAt(position, captionsVisible, false);
        setCaptionsVisibleAt(position+1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's activeView before the newly selected page's captions are applied.
        pager.activeView = null;
        setCaptionsVisibleAt(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery193469_activity_title);
    }

    @Override
    protected int getDetailOverridesResId() { // set overrides accordingly
        // Unpinned detail styles are swapped for their pinned counterparts; any other style id is
        // returned unchanged.
        final int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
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
    protected boolean isParentReachable()
    {
        return themeChecker.isParentReachable(this,"material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group ids below match those added in onCreateContextMenu: 1 is wallpaper, 3 is share,
        // and group 2 is consumed without action.
        final int pos = pager.getCurrentItem();
        if(pos == -1)
            return super.onContextItemSelected(item);

        switch(item.getGroupId())
        {
            case 1:
                if(wallpaperEnabled) {
                    checkPermissionAndSetWallpaper();
                }
                break;
            case 2:
                break;
            case 3:
                if(shareEnabled) {
                    Intent shareIntent = createShareIntent(pos);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery193469_activity_title);

        // A saved bundle without the key defaults to visible captions; a fresh start uses
        // captionsAllowed.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAllowed;

        // Fetched before the adapter exists because getItem passes these settings to every page it
        // creates.
        displaySettings = PhotoSettings.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        // Registered for the whole lifetime of the activity and paired with the unregister in
        // onDestroy.
        registerReceiver(wallpaperChangeReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages, e.g. 32 px at a density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if(hasStartIndex) {
            Intent intent = getIntent();
            int index = -1;
            Bundle args = intent.getExtras();

            if(args != null)
                index = args.getInt("index_position", -1);

            // A missing extra leaves -1, which keeps the pager on its first page.
            if(index != -1)
                pager.setCurrentItem(index, false);
        }

        final LinearLayout adLayout;
        adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The same banner load runs again in onDelayedAdLoad.
        AdBannerLoader.loadBanner(this, adLayout, AdSlots.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Items are told apart by group id only, since all of them use item id 0.
        if(wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        if(shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if(menu != null)
        {
            // Items whose feature is off are removed from the inflated menu so they never appear.
            if(!captionsAllowed)
                menu.removeItem(R.id.captions);
            if(!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if(shareEnabled) {
            MenuItem shareItem;
            // Share is added at runtime with the R.id.share id so onOptionsItemSelected routes it
            // to createShareIntent.
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(shareItem != null)
            {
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

        final LinearLayout adLayout;
        adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, adLayout, AdSlots.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.captions:
                // The current page animates its change; other live pages switch instantly in the
                // loop below, and pages created later pick up the new state through getItem.
                captionsVisible = !captionsVisible;
                int currentPosition = pager.getCurrentItem();
                setCaptionsVisibleAt(currentPosition, captionsVisible, true);
                for(int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    // only pages that are already created are updated
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = pagerAdapter.pageFragments.get(i);
                    if(reference != null)
                        fragment = reference.get();
                    PhotoViewerFragment pvf = (PhotoViewerFragment)fragment;
                    if(i != currentPosition && pvf != null)
                        pvf.setCaptionsVisible(captionsVisible, false);
                }
                return true;
            case R.id.set_as_wallpaper:
                // Uses the same permission path as the context menu entry.
                checkPermissionAndSetWallpaper();
                return true;
            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                startActivity(shareIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
            {
                // An empty grantResults array means the request was interrupted and is treated as
                // a denial. The page used is whichever is current when the result arrives, not
                // when the request was made.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same key and default as onCreate before the base class restores the rest of
        // the state.
        if(savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the caption toggle survives rotation and process recreation.
        if(outState != null)
            outState.putBoolean("CaptionState",captionsVisible);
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

    private void setCaptionsVisibleAt(int index, boolean visible, boolean animate)
    {
        final int count = pagerAdapter.getCount();
        // Out-of-range indices are ignored, e.g. -1 or count when scrolling past the last page.
        if(index >= 0 && index < count)
        {
            // instantiateItem fetches the existing fragment or creates one, and also records it in
            // pageFragments.
            PhotoViewerFragment pvf = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
            if(pvf != null)
                pvf.setCaptionsVisible(visible, animate);
        }
    }

    /**
     * Copies the specified asset to a file in storage
     *
     * @param fd The file descriptor of the file to copy
     * @param dst The destination file
     * @throws IOException If reading the asset or writing the file fails
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File dst) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;

        // The bytes are copied through an 8 KB buffer until read returns -1. Errors are printed
        // and rethrown so copyPhotoToPictures can return null.
        try {
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed even after a failure. Closing the buffered output flushes
            // its last bytes, so an error here also counts as a failed copy.
            try {
                if(in != null)
                    in.close();
                if(out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Intent createShareIntent(int toPos)
    {
        Intent shareIntent = null;

        if(shareEnabled) {
            if (shareEnabled) {
                // Sends as JPEG whatever the file's real extension, with a content URI made by
                // appending the asset path to the app's provider authority, e.g.
                // .../FileAssetProvider/<gallery folder>/c.jpg.
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String uriPath = getPhotoAssetPath(toPos);
                if (uriPath != "") {
                    Uri shareUri = Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + uriPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                } else
                    shareIntent = null;
            }
        }
        if(shareIntent != null) {
            // Wrapped in a chooser titled by share_using; null is returned unchanged when sharing
            // is off or the page has no file.
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareIntent;
    }

    private String getPhotoAssetPath(int itemPosition)
    {
        String path = null;
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery193469_photo_files);

        // Negative positions, positions past the array end and blank entries all yield "", e.g.
        // position 2 with file "c.jpg" yields the gallery folder followed by "/c.jpg".
        if(itemPosition < 0)
            return "";

        if(itemPosition < photoFiles.length && !"".equals(photoFiles[itemPosition]))
        {
            path = "Gallery193469/gallery_925333_817706_193469" + "/" + photoFiles[itemPosition];
        }
        else
            path = "";

        return path;
    }

    private void setWallpaper(int toPos) {
        if (wallpaperEnabled)
        {
            // Only below API 9 and without set-as support does the asset stream go straight to
            // WallpaperManager; every other case takes the copy-and-chooser path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
                String photoPath = getPhotoAssetPath(toPos);
                if (photoPath != "") {
                    try {
                        // Set before setStream so the flag is already true when the
                        // wallpaper-changed broadcast reaches the receiver.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(Gallery193469.this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String photoPath = getPhotoAssetPath(toPos);
                if (photoPath != "") {
                    // wallpaperEnabled is true inside this branch, so the copy is saved under the
                    // "wallpaper" name.
                    Uri copyUri = copyPhotoToPictures(toPos, wallpaperEnabled);
                    if (copyUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File file = new File(copyUri.getPath());
                    String filePath = file.getAbsolutePath();
                    Uri imageUri = null;
                    // Looks up the copied file's MediaStore row by matching the DATA column
                    // against its absolute path.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // The row id appended to the images collection URI gives a content URI
                        // that other apps can open.
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        // No row matched, so one is inserted, but only if the copy really exists
                        // on disk.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    // The cursor is closed whether or not a row was found.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (imageUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let whichever app the user picks open the image through
                        // the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, Gallery193469.this.getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex) {
                            if (WallpaperHelper.hasWallpaperPicker()) {
                                WallpaperHelper.openWallpaperPicker(this);
                            } else
                                try {
                                    if (photoPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(Gallery193469.this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ex2) {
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
