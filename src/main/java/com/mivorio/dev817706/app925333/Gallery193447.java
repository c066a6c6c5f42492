/*
 * Shows a swipeable gallery of photos bundled as app assets, with one page per entry of the photo
 * files string array, and lets the user toggle captions, share the current photo or set it as
 * wallpaper. The pager adapter builds each page from parallel resource arrays of file names,
 * titles and captions, and keeps weak references to live fragments so a caption toggle can reach
 * pages already created. Caption visibility is the shared state: it is saved and restored under
 * "CaptionState" and pushed to fragments on scroll, page selection and toggle. Setting a wallpaper
 * runs a permission check, then copies the asset to the public pictures folder, finds or inserts
 * its media store row and opens an attach-data chooser, falling back to WallpaperManager. A
 * receiver registered in onCreate and removed in onDestroy shows a success toast when a direct
 * wallpaper set was pending.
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

public class Gallery193447 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Pushes caption visibility to the fragment at index. The bounds check lets callers pass
     * position + 1 from the last page: with 5 photos, index 5 is skipped. instantiateItem returns
     * the fragment the adapter already holds for that position, or creates one through getItem.
     */
    private void refreshPhotoFragment(int index, boolean showCaption, boolean animate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaption, animate);
            }
        }
    }

    /**
     * State-saving pager adapter that builds each page from the resource arrays and records every
     * fragment it hands out, so later caption changes can reach pages that still exist.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by page position. destroyItem clears a reference but leaves its entry in the map,
         * so a lookup can return a reference whose get() is null; the caption loop in
         * onOptionsItemSelected checks for that.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            // Clearing after super removes the fragment means the caption loop skips pages that
            // are no longer attached.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null)
            {
                fragmentRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count comes only from the file array, so the titles and captions arrays
            // need at least as many entries, or getItem throws ArrayIndexOutOfBoundsException.
            return getResources().getStringArray(R.array.Gallery193447_photo_files).length;
        }

        @Override
        public final Fragment getItem(int index) {
            Fragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String filenames[] = resources.getStringArray(R.array.Gallery193447_photo_files);
                String titles[] = resources.getStringArray(R.array.Gallery193447_photo_titles);
                String captions[] = resources.getStringArray(R.array.Gallery193447_photo_captions);
                if ((filenames != null) && (titles != null) && (captions != null)) {
                    // The path is relative to the assets root and has the same form getPhotoPath
                    // builds, which the save, share and wallpaper code rely on.
                    String path = "Gallery193447" + "/" +
                        "gallery_925333_817706_193447" + "/" +
                        filenames[index];
                    // Passing the current captionsVisible makes a page created after a toggle
                    // start in the toggled state.
                    fragment = PhotoViewerFragment.newInstance(path, titles[index], captions[index], captionsVisible, photoSettings);
                }
            }
            return fragment;
        }

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // super returns the existing fragment when one is held. Replacing the old reference
            // keeps the map pointing at the instance now shown after a fragment is recreated.
            Object object = super.instantiateItem(container, position);
            if (object != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null)
                {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference(fragment));
            }
            return object;
        }
    }

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int currentIndex = -1;
    /**
     * When true, onCreate jumps to the page given in the "index_position" extra.
     */
    private boolean openedWithIndex = false;
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsEnabled = false;
    /**
     * Kept in a field because the rationale dialog's listener asks for the permission later and
     * must pass the same code that onRequestPermissionsResult checks for (2).
     */
    private int permissionRequestCode;
    /**
     * Final, so the instance registered in onCreate is the same one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * True only while a direct WallpaperManager set is under way. The receiver toasts only then,
     * so wallpaper changes made through the chooser or by other apps show no message here.
     */
    private boolean wallpaperPending = false;
    /**
     * Only a starting value; onCreate overwrites it from saved state or from captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Null until onCreate runs. getItem passes it to every new fragment, so pages must not be
     * created before onCreate.
     */
    private PhotoSettings photoSettings = null;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, both the current page and the one to its right are on screen, so both
        // get the current caption state without animation.
        refreshPhotoFragment(position, captionsVisible, false);
        refreshPhotoFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's activeView on each page change, then refreshes captions on the newly
        // selected page.
        pager.activeView = null;
        refreshPhotoFragment(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery193447_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId()
    {
        int overrideResId = super.getDetailOverridesResId();
        // Maps each unpinned detail style to its pinned counterpart, so this screen always gets a
        // pinned variant; any other style is returned unchanged.
        if (overrideResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            overrideResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (overrideResId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            overrideResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overrideResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private Uri savePhotoToStorage(int position, boolean isWallpaper)
    {
        Uri photoUri = null;
        File mediaFile = null;

        String photoPath = getPhotoPath(position);
        if (photoPath != "")
        {
            Uri assetPath = Uri.parse(photoPath);
            if (assetPath != null)
            {
                String fileName = assetPath.getLastPathSegment();
                // The extension is taken from the last dot, dot included. A file name with no dot
                // makes lastIndexOf return -1, and substring(-1) throws
                // StringIndexOutOfBoundsException, so every file name in the array needs an
                // extension.
                String fileExt = fileName.substring(fileName.lastIndexOf("."));

                String title;

                if (isWallpaper)
                {
                    if ((fileName != null) && !"".equals(fileName))
                    {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        title = "wallpaper";
                    }
                    else
                    {
                        title = "wallpaper";
                        fileExt = ".jpg";
                    }
                }
                else
                {
                    if (fileName != null && !"".equals(fileName))
                    {
                        title = fileName;
                    }
                    else
                    {
                        title = "image";
                        fileExt = ".jpg";
                    }
                }

                File pictureFolder;
                // API 8 and later use the public pictures directory; older builds build the same
                // path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    pictureFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Chord Lagu Dewa 19");
                }
                else
                {
                    pictureFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19");
                }

                if (!pictureFolder.exists()) {
                    // The result of mkdirs is not checked. If the folder can't be made, the copy
                    // below throws IOException and the method returns null.
                    pictureFolder.mkdirs();
                }

                String mediaUri = null;

                String pictureFolderPath = pictureFolder.getAbsolutePath();
                if (pictureFolderPath != null)
                {
                    mediaUri = uniqueFileUri(pictureFolderPath, title, fileExt);
                }

                if (mediaUri != null)
                {
                    photoUri = Uri.parse(mediaUri);
                    if (photoUri != null)
                    {
                        mediaFile = new File(photoUri.getPath());
                    }
                }

                if (mediaFile != null) {

                    try {
                        AssetFileDescriptor afd;
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset throws here and the method returns null.
                        afd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(afd, mediaFile);

                        // The scan broadcast lets gallery apps see the copy. setAsWallpaper does
                        // not wait for it: it queries the media store and inserts a row itself if
                        // none is found.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                        sendBroadcast(scanIntent);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        photoUri = null;
                    }
                }
            }
        }

        return photoUri;
    }

    private static String uniqueFileUri(String photoPath, String fileName, String fileExt)
    {
        String folderPath = "file://" + photoPath + File.separator;
        String currentFileName = fileName + fileExt;
        int counter = 0;
        File file = new File(photoPath, currentFileName);
        while (file.exists())
        {
            counter ++;
            currentFileName = fileName + counter + fileExt;
            file = new File(photoPath, currentFileName);
        }
        return folderPath + currentFileName;
    }

    /**
     * Dispatches on the group id that onCreateContextMenu gave the item: 1 for wallpaper, 3 for
     * share. Group 2 is consumed without action, and any other group goes to super.
     */
    public boolean onContextItemSelected(MenuItem item) {

        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // Set wallpaper
                    if (wallpaperEnabled)
                    {
                        // Wallpaper setting always goes through the permission check first, which
                        // calls setAsWallpaper once write access to external storage is granted.
                        ensureStoragePermission();
                    }
                    break;
                case 2:
                    // Not implemented
                    break;
                case 3:
                    // Share image
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(position);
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

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery193447_activity_title);

        // Load state
        if (savedInstanceState != null) {
            // A missing key defaults to true, not to captionsEnabled.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = captionsEnabled;
        }

        photoSettings = PhotoSettings.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver only reacts while
        // wallpaperPending is true.
        registerReceiver(wallpaperReceiver, filter);

        // Create the adapter
        this.pagerAdapter = new PhotoPagerAdapter(Gallery193447.this.getSupportFragmentManager());

        this.pager = (PhotoViewPager)findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; at a display density of 2.0 this
        // gives 32 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, Gallery193447.this.getResources().getDisplayMetrics());
        this.pager.setPageMargin(pageMargin);

        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // Jumps to the requested page without smooth scrolling; -1 means no usable extra, and the
        // pager stays on page 0.
        if (openedWithIndex) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }

        // Set up ad view
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout),
                AdSlots.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
        {
            // Group ids 1 and 3 are what onContextItemSelected switches on; item ids are all 0, so
            // the group alone selects the action.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {

            // Removes entries from the inflated menu for features that are turned off, so only
            // enabled actions appear.
            if (captionsEnabled == false) {
                menu.removeItem(R.id.captions);
            }
            if (wallpaperEnabled == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code with id R.id.share, which onOptionsItemSelected
            // handles.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
    public void onDelayedAdLoad() {
        // Loads the banner into the same layout and placement as onCreate.
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout),
                AdSlots.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Must match the registerReceiver call in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Streams the asset into dstFile in 8192-byte chunks until read returns -1, printing and
     * rethrowing any IOException so savePhotoToStorage can return null.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File dstFile) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try
        {
            int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(dstFile));
            while (true)
            {
                int read = inputStream.read(buffer);
                if (read == -1)
                {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (outputStream != null)
                {
                    // Closing the buffered stream flushes the last partial buffer; until this runs
                    // the file may be missing its tail.
                    outputStream.close();
                }
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Like the context menu entry, this goes through the permission check rather than straight
        // to setAsWallpaper.
        if (itemId == R.id.set_as_wallpaper) {
            ensureStoragePermission();
            return true;
        } else if (itemId == R.id.captions) {
            // The current page is refreshed with animate true. The loop then updates only
            // fragments whose weak references are still live, skipping the current one so it is
            // not updated twice.
            captionsVisible = !captionsVisible;

            // This local shadows the currentIndex field; it is read from the pager so the page on
            // screen gets the animated change.
            int currentIndex = pager.getCurrentItem();
            refreshPhotoFragment(currentIndex, captionsVisible, true);

            // Update only the fragments that are still alive
            for(int index=0; index < pagerAdapter.getCount(); index++) {
                Fragment fragment = null;
                WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(index);
                if (fragmentRef != null) {
                    fragment = fragmentRef.get();
                }
                // A cleared or missing reference gives null here, which the check below skips.
                PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                if (index != currentIndex && photoFragment != null) {
                    photoFragment.setCaptionsVisible(captionsVisible, false);
                }
            }

            return true;
        } else if (itemId == R.id.share) {
            // Shares the page currently shown, using the chooser intent built by
            // createShareIntent.
            startActivity(createShareIntent(pager.getCurrentItem()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // 2 is the code ensureStoragePermission requests with. Only the first result is checked
        // because a single permission is asked for; a denial does nothing. The wallpaper is set
        // for the page current when the result arrives.
        if (requestCode == 2)
        {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                setAsWallpaper(pager.getCurrentItem());
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void onRestoreInstanceState(Bundle state) {
        if (state != null) {

            // Same key and default as onCreate, so both restore paths agree.
            captionsVisible = state.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save state
        if (outState != null) {
            // Read back in onCreate and onRestoreInstanceState.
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
        // The photo_main layout must contain the pager and contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds an ACTION_SEND intent whose stream is a content URI made of the app's asset provider
     * authority followed by the asset path, and wraps it in a chooser. Returns null when sharing
     * is off or the position has no photo. The type is always image/jpeg, whatever the file's
     * extension.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;

        if (shareEnabled) {
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + photoPath));
                } else {
                    shareIntent = null;
                }
            }
        }

        if (shareIntent != null) {
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return shareIntent;
    }

    /**
     * Returns the asset-relative path for position, or an empty string when position is outside
     * the files array or its entry is empty. Example: entry "a.jpg" at index 0 gives
     * "Gallery193447/gallery_925333_817706_193447/a.jpg".
     */
    private String getPhotoPath(int position){
        String result = "";
        String filenames[] = getResources().getStringArray(R.array.Gallery193447_photo_files);
        if ((position >= 0) && (position < filenames.length)) {
            if (!"".equals(filenames[position])) {
                result = "Gallery193447" + "/" +
                    "gallery_925333_817706_193447" + "/" +
                    filenames[position];
            }
        }
        return result;
    }

    /**
     * Has three outcomes: with write permission held it sets the wallpaper at once; if the system
     * says a rationale should be shown, a dialog asks first and OK requests the permission;
     * otherwise the permission is requested directly. Request results arrive in
     * onRequestPermissionsResult with code 2.
     */
    private void ensureStoragePermission()
    {
        int requestCode;
        
        requestCode = 2;
        permissionRequestCode = requestCode;
        if ((ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED))
        {
            // We do not have this permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                String alertString = getString(R.string.file_save_permission_request);
                
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored field because this runs after the dialog is
                                // answered, outside ensureStoragePermission.
                                ActivityCompat.requestPermissions(Gallery193447.this, new String[]{ "android.permission.WRITE_EXTERNAL_STORAGE" }, permissionRequestCode);
                                break;
                            default:
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                    .setMessage(alertString)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .create()
                    .show();
            }
            else
            {
                // Request the permission
                ActivityCompat.requestPermissions(this, new String[]{ "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
            }
        }
        else
        {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Shared by every instance of this activity; isParentReachable passes it the "material" theme
     * name.
     */
    private static MivorioActivity.ThemeChecker reachabilityChecker = new MivorioActivity.ThemeChecker();

    /**
     * On API 9 and later, or when WallpaperHelper reports set-as support, it saves a copy of the
     * photo, finds or creates its media store entry and opens an attach-data chooser; if no
     * activity can take the chooser, it opens a wallpaper picker or sets the asset directly
     * through WallpaperManager. On other builds it sets the asset directly. A failed save or a
     * failed direct set shows a failure toast.
     */
    private void setAsWallpaper(int position) {
        Intent resultIntent = null;

        if (wallpaperEnabled && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isSetAsSupported()))
        {
            if (wallpaperEnabled) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "")
                {
                    Uri photoUri = savePhotoToStorage(position, wallpaperEnabled);
                    if (photoUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File imageFile = new File(photoUri.getPath());
                    String imagePath = imageFile.getAbsolutePath();
                    // Looks up the saved file by its absolute path to reuse a row the media
                    // scanner may already have made.
                    Cursor cursor = this.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media._ID },
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] { imagePath }, null);
                    Uri queryResult = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        // Builds the row's content URI from its id; id 42 gives the external
                        // images URI followed by "/42".
                        queryResult = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
                                        + id);
                    } else if (imageFile.exists()) {
                        // No row yet, often because the scan has not finished, so one is inserted
                        // with only the file path.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imagePath);
                        queryResult = this.getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (queryResult != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(queryResult, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets the activity chosen by the user read and write the media store URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        resultIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser's target start in a task of its own.
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }
            }

            if (resultIntent != null)
            {
                getActivityTitleForAnalytics();
                try
                {
                    startActivity(resultIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    if (WallpaperHelper.hasWallpaperPicker())
                    {
                        WallpaperHelper.openWallpaperPicker(this);
                    }
                    else
                    {
                        // Fall back to WallpaperManager
                        try {
                            String photoPath = getPhotoPath(position);
                            if (photoPath != "")
                            {
                                try
                                {
                                    // Set before setStream so the wallpaper-changed broadcast that
                                    // the call triggers finds it true; reset if opening or setting
                                    // the stream fails.
                                    wallpaperPending = true;
                                    InputStream stream = getResources().getAssets().open(photoPath);
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    try {
                                        wallpaperManager.setStream(stream);
                                    } finally {
                                        stream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                }
                                catch (IOException e2)
                                {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException ex) {
                            // Do nothing
                        }
                    }
                }
            }
        }
        else if (wallpaperEnabled) {
            // Direct path: reads the asset stream and hands it to WallpaperManager without saving
            // a copy.
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(photoPath);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(stream);
                    } finally {
                        stream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Inner class so it can read and reset the activity's wallpaperPending flag; it reacts to the
     * wallpaper-changed broadcast registered in onCreate.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Reset after the toast so each direct set is reported once.
                wallpaperPending = false;
            }
        }
    }
}
