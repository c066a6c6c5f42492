/*
 * Shows a swipeable gallery of photos bundled as app assets, one fragment per page, listed by
 * three parallel string arrays of file names, titles and captions. PhotoPagerAdapter builds each
 * page fragment from those arrays and keeps weak references to live pages, so the activity can
 * push the shared captionsVisible flag to them; that flag is saved across recreation under
 * "CaptionState". The options and context menus toggle captions, share the current photo through a
 * content-URI chooser, or set it as wallpaper. Setting wallpaper first checks the external-storage
 * write permission, copies the asset into the public Pictures folder, registers it with MediaStore
 * and offers an ACTION_ATTACH_DATA chooser, falling back to a wallpaper picker or to
 * WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy reports when
 * such a direct wallpaper write has taken effect.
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

/**
 * Registers itself as the pager's page-change listener, so that scrolling and selection re-apply
 * the caption state to the pages involved.
 */
public class Gallery193490 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    // region Variables
    private static ThemeChecker themeChecker = new ThemeChecker();
    int selectedIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 before each permission request; onRequestPermissionsResult matches that value to
     * resume setting the wallpaper.
     */
    private int permissionRequestCode;
    /**
     * Each feature switch below starts false. While startAtIndex is false, onCreate ignores the
     * start index extra; while the others are false, their menu entries are left out or removed
     * and the matching actions do nothing.
     */
    private boolean startAtIndex              = false;
    private boolean wallpaperEnabled          = false;
    private boolean shareEnabled              = false;
    private boolean captionsAvailable         = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Raised just before a direct WallpaperManager write, so the change receiver can tell that
     * write apart from wallpaper changes made elsewhere.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initialisers run in declaration order, so this copies captionsAvailable after it is
     * set; onCreate overwrites it from saved state.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Stays null until onCreate; getItem passes it to every page fragment it creates.
     */
    private PhotoSettings viewerSettings = null;
    // endregion

    // region Inner classes

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a page position to a weak reference to its live fragment, so the activity can reach
         * pages the pager still holds without keeping destroyed ones alive. destroyItem clears
         * entries but never removes them, so a lookup can return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The base class detaches the fragment first; clearing the reference afterwards stops
            // the activity from reaching a page the pager has let go.
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> ref = fragmentRefs.get(position);
            if(ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            Resources resources = Gallery193490.this.getResources();
            // The page count is the number of file names. getItem indexes the title and caption
            // arrays with the same position, so they must be at least this long.
            return resources.getStringArray(R.array.Gallery193490_photo_files).length;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int i) {
            Fragment frag = null;
            Resources resources = Gallery193490.this.getResources();
            if(resources !=null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery193490_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery193490_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery193490_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The asset path is the gallery folder prefix plus the file name from the
                    // array. Captions start in the activity's current state, so a page recreated
                    // after a toggle matches the others.
                    frag = PhotoViewerFragment.newInstance("Gallery193490/gallery_925333_817706_193490/" + photoFiles[i], photoTitles[i], photoCaptions[i], captionsVisible, viewerSettings);
                }
            }
            // Stays null if resources or any of the three arrays is missing.
            return frag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment it still holds for this position, or calls
            // getItem to create one; either way the result is recorded below.
            final Object item = super.instantiateItem(container, position);
            if(item != null) {
                PhotoViewerFragment photoFrag = (PhotoViewerFragment)item;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if(ref != null) {
                    // Clears any older reference for this position before recording the current
                    // fragment.
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(photoFrag));
            }
            return item;
        }

    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED for as long as the activity exists; only a change that
     * follows a pending direct write from setAsWallpaper produces the success toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                // Reset after one toast, so later wallpaper changes made by other apps show
                // nothing.
                Gallery193490.this.wallpaperPending = false;
            }
        }
    }
    // endregion

    // region MivorioActivity implementation

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart and keeps any other style id
        // unchanged.
        int resId = super.getDetailOverridesResId();
        switch(resId) {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
                break;

            case R.style.DetailOverrides_UnpinnedNoImage:
                resId = R.style.DetailOverrides_PinnedNoImage;
                break;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of this activity's parents, read from a string array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same title resource that onCreate sets on the toolbar.
        return this.getString(R.string.Gallery193490_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the "material" theme name.
        return themeChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }
    // endregion

    // region Lifecycle and events
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery193490_activity_title);

        // A saved state without the key yields true; a fresh launch, with no saved state, uses
        // captionsAvailable instead.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
        // Both caption state and viewer settings are set before the adapter is attached below,
        // because getItem reads both when it builds pages.
        viewerSettings = PhotoSettings.getInstance(this);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(wallpaperChangeReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp of gap between pages into pixels for this screen; at a density of 2.0
        // that is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if(startAtIndex) {
            Bundle data = getIntent().getExtras();
            int index_position = -1;
            if (data != null) {
                // An extra of -1 or a missing extra leaves the pager on its first page.
                index_position = data.getInt("index_position", -1);
            }
            if (index_position != -1) {
                // Jumps straight to the page, with no scroll animation.
                pager.setCurrentItem(index_position, false);
            }
        }

        // Loads an ad banner into the content ad layout; onDelayedAdLoad repeats the same call.
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            // Matches the code stored in permissionRequestCode by applyWallpaperWithPermission.
            case 2:     // Wallpaper
                // An empty result array or a denial leaves the wallpaper unset and shows nothing.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperEnabled) {
            // Group ids 1 and 3 are what onContextItemSelected switches on; every item uses id 0,
            // so the group is the only thing that tells them apart.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if(shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // Same key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Assigned before the base restore runs, so the flag is already current while
            // restoring; absence of the key gives true.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean eventWasHandled = true;
        // Every action acts on the page currently shown, not on the view that opened the menu.
        int position = pager.getCurrentItem();
        if(position != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    // Set wallpaper
                    if(wallpaperEnabled) {
                        applyWallpaperWithPermission();
                    }
                    break;
                }

                // Group 2 is consumed without any action.
                case 2: {
                    break;
                }

                case 3: {
                    if(shareEnabled) {
                        // Share the photo
                        Intent shareIntent = this.createShareIntent(position);
                        // A null intent, returned when sharing is off or the page has no file
                        // name, is skipped instead of started.
                        if(shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }

                default: {
                    // Unknown groups go to the base activity, which decides whether the event was
                    // handled.
                    eventWasHandled = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        else {
            eventWasHandled = super.onContextItemSelected(item);
        }
        return eventWasHandled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            // The inflated menu is trimmed to the enabled features before the base class adds its
            // own items.
            if(!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if(!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if(shareEnabled) {
            // Added at runtime under R.id.share, the id that onOptionsItemSelected matches to
            // start sharing.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        switch(menuId) {
            case R.id.captions: {
                // Only the current page animates its captions; other pages still referenced
                // switch without animation. Pages no longer referenced pick it
                // up when getItem recreates them.
                captionsVisible = !captionsVisible;
                int currentPosition = pager.getCurrentItem();
                refreshPhotoFragment(currentPosition, captionsVisible, true);
                for(int pageIndex=0; pageIndex < pagerAdapter.getCount(); pageIndex++) {
                    if(pageIndex != currentPosition) {
                        // A position with no entry, or one whose fragment was cleared or
                        // collected, yields null and is skipped.
                        Fragment frag = pagerAdapter.fragmentRefs.get(pageIndex)!=null ? pagerAdapter.fragmentRefs.get(pageIndex).get() : null;
                        PhotoViewerFragment photoView = (PhotoViewerFragment)frag;
                        if(photoView != null) {
                            photoView.setCaptionsVisible(captionsVisible, false);
                        }
                    }
                }
                return true;
            }

            case R.id.set_as_wallpaper: {
                applyWallpaperWithPermission();
                return true;
            }

            case R.id.share: {
                // Builds the chooser for the page currently on screen.
                Intent shareIntent = this.createShareIntent(pager.getCurrentItem());
                startActivity(shareIntent);

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Fills the same content ad layout that onCreate loads.
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
    }

    // endregion

    // region ViewPager.OnPageChangeListener implementation
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // During a drag, the page at position and the one after it are both visible, so both are
        // given the current caption state without animation.
        this.refreshPhotoFragment(position, this.captionsVisible, false);
        this.refreshPhotoFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's activeView before the newly selected page is refreshed.
        pager.activeView = null;
        this.refreshPhotoFragment(position, this.captionsVisible, false);
    }
    // endregion

    // region Methods
    private void applyWallpaperWithPermission() {
        // Stored in the field because the dialog listener below sends the request later and reuses
        // this value.
        permissionRequestCode = 2;
        // With the permission already granted, the wallpaper is set at once; otherwise a rationale
        // dialog or a direct request runs first, and onRequestPermissionsResult finishes the work.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String message =
                        this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only the OK button sends the request; Cancel closes the dialog
                                // and nothing else happens.
                                ActivityCompat.requestPermissions(Gallery193490.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }

                    }
                };
                AlertDialog dlg = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create();
                dlg.show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {

            // Permission has approved previously.
            setAsWallpaper(pager.getCurrentItem());
        }
    }
    /**
     * Only the caption toggle passes animate as true; page scrolling and selection pass false.
     */
    private void refreshPhotoFragment(int position, boolean captionVisibility, boolean animate) {
        if(position >= 0 && position < pagerAdapter.getCount()) {
            // Going through the adapter reuses the fragment already held for this position and
            // keeps fragmentRefs current. Out-of-range positions were filtered above, so
            // position + 1 past the last page is ignored.
            PhotoViewerFragment viewer = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if(viewer != null) {
                viewer.setCaptionsVisible(captionVisibility, animate);
            }
        }
    }

    /**
     * Copies one photo asset into a public Pictures subfolder and returns a file URI for the copy,
     * or null. In wallpaper mode the copy is named after "wallpaper" but keeps the asset's
     * extension.
     */
    private Uri exportPhotoToGallery(int index, boolean isWallpaper) {
        String assetPath = this.getPhotoPath(index);
        Uri fileUri = null;
        // getPhotoPath returns an empty path for an out-of-range position or an empty file name,
        // and then nothing is exported.
        if(assetPath != "") {
            File fileToSave = null;
            Uri assetUri = Uri.parse(assetPath);
            if(assetUri != null) {
                String assetFileName = assetUri.getLastPathSegment();
                // The extension is taken from the last dot on, so an asset named sunset.jpg gives
                // ".jpg".
                String extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                if(isWallpaper) {
                    if(assetFileName != null && !"".equals(assetFileName)) {
                        extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                        // For wallpaper the base name is replaced, so sunset.jpg is saved as
                        // wallpaper.jpg or a numbered variant.
                        assetFileName = "wallpaper";
                    }
                    else {
                        assetFileName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else {
                    if(assetFileName == null || "".equals(assetFileName)) {
                        assetFileName = "image";
                        extension = ".jpg";
                    }
                }
                File saveFolder;
                // From API 8 the public Pictures directory is asked for; older devices get the
                // same path built by hand under external storage.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Chord Lagu Dewa 19");
                }
                else {
                    saveFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19" );
                }
                if(!saveFolder.exists()) {
                    // Creates any missing parent folders; if creation fails, the copy below fails
                    // with an IOException and null is returned.
                    saveFolder.mkdirs();
                }
                String saveFolderPath = saveFolder.getAbsolutePath();
                String fileUriString = saveFolderPath != null ? buildUniqueFileUri(saveFolderPath, assetFileName, extension) : null;
                if(fileUriString != null) {
                    fileUri = Uri.parse(fileUriString);
                    if (fileUri != null) {
                        fileToSave = new File(fileUri.getPath());
                    }
                }
                if (fileToSave != null) {
                    try {
                        // Asset descriptors come from openFd; failing to open or copy the asset is
                        // caught below as an IOException.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), fileToSave);

                        // Asks the media scanner to index the new file, so it appears in gallery
                        // apps and the MediaStore lookup in setAsWallpaper can find it.
                        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri );
                        this.sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException exception) {
                        exception.printStackTrace();
                        fileUri = null;
                    }
                }
            }
        }
    // Null when no path could be formed or the copy above threw.
    return fileUri;
    }

    /**
     * Adds an increasing number before the extension until the name is free: if wallpaper.jpg and
     * wallpaper1.jpg exist, wallpaper2.jpg is chosen. The existence check and the later write are
     * separate steps.
     */
    private static String buildUniqueFileUri(String saveFolderPath, String assetFileName, String extension) {
        String candidateFilename = assetFileName + extension;
        File candidateFile = new File(saveFolderPath, candidateFilename);
        int incrementValue = 0;
        while(candidateFile.exists()) {
            incrementValue++;
            candidateFilename = assetFileName + incrementValue + extension;
            candidateFile = new File(saveFolderPath, candidateFilename);
        }
        return "file://" + saveFolderPath + File.separator + candidateFilename;
    }

    private static void copyAssetToFile(AssetFileDescriptor afd, File destinationFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            // Copies in 8192-byte chunks; read returns -1 at end of stream, and each write covers
            // only the bytes actually read.
            byte[] data = new byte[8192];
            int readCount;
            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destinationFile));
            while ((readCount = input.read(data)) != -1) {
                output.write(data, 0, readCount);
            }
        }
        catch (IOException exception) {
            exception.printStackTrace();
            // Rethrown after logging, so exportPhotoToGallery can return null and the wallpaper
            // path can report failure.
            throw(exception);
        } finally {
            try {
                // Streams are closed whether the copy succeeded or not; a failure while closing is
                // logged and rethrown like a copy failure.
                if(input != null) {
                    input.close();
                }
                if(output != null) {
                    output.close();
                }
            }
            catch( IOException thrown) {
                thrown.printStackTrace();
                throw(thrown);
            }
        }
    }

    /**
     * Returns a chooser that wraps an ACTION_SEND for the photo at position, or null when sharing
     * is off or the page has no file name.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if(this.shareEnabled) {
            if(this.shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoPath = this.getPhotoPath(position);
                if(photoPath != "") {
                    // Points at the app's asset file provider with the asset path appended, so the
                    // receiving app reads the bundled asset without a copy to storage.
                    Uri shareFileUri = Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + photoPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
                } else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                // Wrapped in a chooser, so the user picks a target app each time and is not bound
                // to one default.
                shareIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Builds the asset path for a position; an out-of-range position or an empty file name yields
     * an empty string, which callers test before use.
     */
    private String getPhotoPath(int position) {
        String photoPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery193490_photo_files);
        if(position >= 0 && position < photoFiles.length) {
            if (!"".equals(photoFiles[position])) {
                photoPath = "Gallery193490/gallery_925333_817706_193490/" + photoFiles[position];
            }
        }
        return photoPath;
    }

    /**
     * Sets the photo at position as wallpaper and does nothing while wallpaper is disabled. API 9
     * and later, or devices the helper reports as supported, go through an exported copy and an
     * ACTION_ATTACH_DATA chooser; other devices write the asset straight to WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if(this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isSetAsSupported()) {
                if(this.wallpaperEnabled) {
                    String photoPath = this.getPhotoPath(position);
                    if(photoPath != "") {
                        // Passing wallpaperEnabled, which is true here, makes the export use the
                        // wallpaper file name.
                        Uri exportedUri = this.exportPhotoToGallery(position, this.wallpaperEnabled);
                        if (exportedUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File exportedFile = new File(exportedUri.getPath());
                        // Find the image using either getPath or
                        // MediaStore.Images.Media.DATA depending what you
                        // exactly need to find..
                        Uri imageUri = null;
                        String filePath = exportedFile.getAbsolutePath();
                        // Looks up the MediaStore row whose DATA column equals the exported file's
                        // path, so the chooser gets a content URI instead of a raw file path.
                        Cursor cursor = this.getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // Builds the image's content URI from its row id; id 42 gives the
                            // external images URI with /42 appended.
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (exportedFile.exists()) {
                            ContentValues fileContentValues = new ContentValues();
                            fileContentValues.put(MediaStore.Images.Media.DATA, filePath);
                            // With no row yet, for example before the media scan has finished, a
                            // row is inserted for the file; a failed insert leaves imageUri null
                            // and nothing is offered.
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileContentValues);
                        }

                        if (cursor != null) {
                            // Closed on both the found and not-found paths, after the id has been
                            // read.
                            cursor.close();
                        }
                        if (imageUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the chosen app read and write the image through the content
                            // URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // The chooser is started with FLAG_ACTIVITY_NEW_TASK.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // No activity handled ACTION_ATTACH_DATA on this device
                                if(WallpaperHelper.hasWallpaperPicker()) {
                                    // When no app handles ACTION_ATTACH_DATA, the helper's
                                    // wallpaper picker is tried before any direct write.
                                    WallpaperHelper.openWallpaperPicker(this);
                                }
                                else {
                                    // Try old method if ACTION_ATTACH_DATA is unknown on whatever device this is
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // Raised before writing, so the WALLPAPER_CHANGED
                                                // broadcast that follows finds it set and shows the
                                                // success toast.
                                                this.wallpaperPending = true;
                                                InputStream stream = getResources().getAssets().open(photoPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                                this.getActivityTitleForAnalytics();
                                            } catch (IOException ex) {
                                                // A failed read or write drops the pending flag, so
                                                // a later unrelated wallpaper change shows no
                                                // success toast.
                                                this.wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        }
                                    } catch (NullPointerException ex) {
                                        // Give up silently
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                // Set the wallpaper directly from the asset
                String photoPath = this.getPhotoPath(position);
                // Writes the asset stream straight to the system wallpaper; success is reported by
                // the change receiver, failure by the toast below.
                if (photoPath != "") {
                    try {
                        this.wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        this.getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }

    // endregion
}
