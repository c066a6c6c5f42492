/*
 * Runs a swipeable full-screen viewer for a fixed list of bundled asset photos, with titles and
 * captions taken from parallel string arrays, plus optional caption toggling, sharing and
 * set-as-wallpaper. PhotoPagerAdapter creates one PhotoViewerFragment per entry in the photo file
 * array and keeps a weak reference to each by position, so the activity can push the shared
 * captionState onto live pages. Setting a wallpaper goes through ensureStoragePermission, which
 * either calls setAsWallpaper at once or requests WRITE_EXTERNAL_STORAGE with request code 2 and
 * continues in onRequestPermissionsResult. setAsWallpaper copies the asset into the public
 * pictures folder, resolves a MediaStore URI and offers it to an ACTION_ATTACH_DATA chooser,
 * falling back to a wallpaper picker or a direct WallpaperManager stream. wallpaperPending is
 * shared with WallpaperSetReceiver, which shows a success toast on the next wallpaper-changed
 * broadcast.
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
 * Implements ViewPager.OnPageChangeListener so that the caption visibility follows the user from
 * page to page while swiping.
 */
public class Gallery193467 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first page.
     */
    private boolean useIndexExtra = false;
    /**
     * Gates the wallpaper entries in both menus and the whole of setAsWallpaper.
     */
    private boolean wallpaperEnabled = false;
    /**
     * Gates the share context item, the share action in the options menu and createShareIntent.
     */
    private boolean shareEnabled = false;
    /**
     * When false, onCreateOptionsMenu removes the captions toggle item.
     */
    private boolean captionsEnabled = false;
    /**
     * A single final instance, so the unregisterReceiver call in onDestroy matches the
     * registration made in onCreate.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before a direct WallpaperManager write. It is cleared by an IOException or
     * by WallpaperSetReceiver once the wallpaper-changed broadcast arrives.
     */
    private boolean wallpaperPending = false;
    /**
     * Visibility applied to every page's captions. The field initialiser copies captionsEnabled,
     * and onCreate and onRestoreInstanceState overwrite it from the saved "CaptionState" value,
     * which defaults to true.
     */
    private boolean captionState = captionsEnabled;
    /**
     * Assigned in onCreate before the adapter is built, so every fragment created by getItem
     * receives the same settings object.
     */
    private PhotoSettings photoSettings = null;
    /**
     * ensureStoragePermission sets this to 2 and the rationale dialog passes it to
     * requestPermissions. onRequestPermissionsResult compares against the literal 2, so the two
     * values must stay equal.
     */
    private int permissionRequestCode;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery193467_activity_title);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the two unpinned detail styles for their pinned counterparts; for example,
        // DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage. Any other style
        // id from the base class is returned unchanged.
        int styleId = super.getDetailOverridesResId();
        if (styleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (styleId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return styleId;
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
        // Delegates to the shared checker with the "material" theme key.
        return themeChecker.isParentReachable(this, "material");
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
        // The group ids tested below are the ones that onCreateContextMenu assigns: 1 for
        // wallpaper and 3 for share. Group 2 is consumed with no action, and any other group falls
        // through to super.
        int index = pager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // wallpaper
                    if (wallpaperEnabled) {
                        // The permission flow later sets the wallpaper for the pager's current
                        // item at that moment, not necessarily this index.
                        ensureStoragePermission();
                    }

                    return true;

                case 2:
                    return true;

                case 3:
                    // share
                    if (shareEnabled) {
                        // Null when sharing is off or the index has no asset file, so it is
                        // checked before startActivity.
                        Intent shareIntent = createShareIntent(index);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery193467_activity_title);

        // A recreated activity reads the saved toggle (default true), while a fresh launch starts
        // from captionsEnabled.
        captionState =
                savedInstanceState != null
                ? savedInstanceState.getBoolean("CaptionState", true)
                : captionsEnabled;

        photoSettings = PhotoSettings.getInstance(this);

        // Registered for ACTION_WALLPAPER_CHANGED so that the success toast follows any wallpaper
        // change made while this activity exists.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, iFilter);

        // FragmentStatePagerAdapter keeps only nearby fragments alive and saves the state of the
        // rest, which is why the adapter tracks fragments through weak references.
        pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());

        pager = (PhotoViewPager)this.findViewById(R.id.pager);

        // Converts 16dp to pixels for the current screen density; at a density of 2.0 the gap
        // between pages is 32 px.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // A missing extra and an explicit -1 both leave the pager on page 0. Otherwise it jumps to
        // the requested page without a scroll animation.
        if (useIndexExtra) {
            int position = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }

            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        // Places a content banner in contentAdLayout; onDelayedAdLoad repeats the same call.
        AdBannerLoader.loadBanner(this, (LinearLayout)(this.findViewById(R.id.contentAdLayout)), AdSlots.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Group ids here must match the switch in onContextItemSelected: 1 for wallpaper and 3
            // for share.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // Inflates the full menu, then strips the items for features that are switched off.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Share is added in code rather than inflated, using R.id.share so that
            // onOptionsItemSelected routes it to createShareIntent.
            MenuItem sharingItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (sharingItem != null) {
                sharingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (sharingItem != null) {
                    sharingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    sharingItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout)(this.findViewById(R.id.contentAdLayout)), AdSlots.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int currentIndex = pager.getCurrentItem();

        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared flag and animates the change on the current page. It then
                // applies the same flag without animation to every other page whose fragment is
                // still referenced; cleared or collected references yield null and are skipped.
                captionState = !captionState;
                applyCaptionState(currentIndex,captionState,true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if (i != currentIndex && frag != null) {
                        frag.setCaptionsVisible(captionState,false);
                    }
                }
                return true;

            case R.id.set_as_wallpaper:
                // Same route as the wallpaper context item: permission first, then setAsWallpaper
                // on the current page.
                ensureStoragePermission();
                return true;

            case R.id.share:
                startActivity(createShareIntent(currentIndex));
                return true;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the flag before super, using the same key and the same default of true as
            // onCreate.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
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
            // Saves the toggle under "CaptionState" so that onCreate and onRestoreInstanceState
            // can restore it.
            outState.putBoolean("CaptionState", captionState);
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
        // The layout must provide the R.id.pager and R.id.contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 2, the storage request made for the wallpaper, is handled here; every
        // other code goes to the base activity.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // The results array is empty when the request is interrupted, so only an explicit grant
        // continues. The wallpaper is then set for whichever page is current when the result
        // arrives.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            setAsWallpaper(pager.getCurrentItem());
        }
    }

    private Intent createShareIntent(int index) {
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String photoAsset = getPhotoAssetPath(index);

            if (photoAsset != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + photoAsset));
            } else {
                shareIntent = null;
            }
        }

        if (shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return null;
    }

    private String getPhotoAssetPath(int index) {
        Resources r = getResources();

        // Looks up the file name for this position; the titles and captions arrays are indexed by
        // the same position.
        String[] files = r.getStringArray(R.array.Gallery193467_photo_files);
        String photoAsset = "";

        // An index outside the array, or an empty entry, leaves the result as "", which every
        // caller treats as "no photo". For example, index 2 with a two-entry array returns "".
        if (index >= 0 && index < files.length) {
            if (!"".equals(files[index])) {
                photoAsset = "Gallery193467/gallery_925333_817706_193467" + "/" + files[index];
            }
        }

        return photoAsset;
    }

    private void ensureStoragePermission() {
        // Recorded before any branch so that the rationale dialog's request uses the code that
        // onRequestPermissionsResult expects.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Shows the explanation first when the system asks for one. Pressing OK then issues
            // the same request that the branch without a rationale makes directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which != DialogInterface.BUTTON_POSITIVE) {
                                    return;
                                }

                                ActivityCompat
                                        .requestPermissions(Gallery193467.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which != DialogInterface.BUTTON_POSITIVE) {
                                    return;
                                }

                                ActivityCompat
                                        .requestPermissions(Gallery193467.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                            }
                        });

                android.support.v7.app.AlertDialog dialog = builder.create();
                // The request is made only from the dialog's button handler, so nothing further
                // happens until the user responds.
                dialog.show();
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permission has already been granted
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Does nothing when the wallpaper feature is off. Otherwise it takes one of two paths: a
     * direct WallpaperManager write from the asset stream, or a gallery copy handed to a "set as"
     * chooser.
     */
    private void setAsWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }

        // The direct write is used only on builds older than Gingerbread where WallpaperHelper
        // reports no set-as support. Every other case takes the gallery-copy route below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
            String photoAsset = getPhotoAssetPath(index);

            if (photoAsset != "") {
                try {
                    // Raised before setStream so the wallpaper-changed broadcast that follows
                    // produces the success toast; the catch lowers it again.
                    wallpaperPending = true;
                    InputStream stream = this.getResources().getAssets().open(photoAsset);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    try {
                        manager.setStream(stream);
                    } finally {
                        // Closing in finally releases the asset stream even when setStream throws.
                        stream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (!wallpaperEnabled) {
                return;
            }

            String photoAsset = getPhotoAssetPath(index);
            if (photoAsset == "") {
                return;
            }

            // Copies the asset into the public pictures folder under the base name "wallpaper".
            // Null means no copy exists, so the user is told and nothing else happens.
            Uri copiedFileUri = copyPhotoToGallery(index, wallpaperEnabled);
            if (copiedFileUri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }

            File imageFile = new File(copiedFileUri.getPath());
            String filePath = imageFile.getAbsolutePath();
            // Looks for an existing MediaStore row whose DATA column equals this path, so the
            // image is not registered twice.
            Cursor cursor = this.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{filePath}, null);

            Uri imageUri;
            // An existing row becomes a content URI from its id, so id 42 gives
            // EXTERNAL_CONTENT_URI/42. If there is no row but the file exists, a new row is
            // inserted; if there is neither, imageUri is null and nothing is launched.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                imageUri = this.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                imageUri = null;
            }

            // Closed in every branch, after the id has been read.
            if (cursor != null) {
                cursor.close();
            }
            if (imageUri != null) {
                // ACTION_ATTACH_DATA offers the image to any app that can use it, such as a
                // wallpaper or contact-photo setter. The read and write grants let the chosen app
                // open the content URI.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK lets the chooser run in its own task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                // If no app can take ACTION_ATTACH_DATA, fall back first to WallpaperHelper's
                // wallpaper picker and then to writing the asset stream directly.
                try {
                    // On success the method ends here; the fallbacks run only when startActivity
                    // throws ActivityNotFoundException.
                    startActivity(chooserIntent);
                    return;
                } catch (ActivityNotFoundException ex) {
                    // pass through to get WallpaperManager
                    if (WallpaperHelper.hasWallpaperPicker()) {
                        // Prefers the system wallpaper picker when WallpaperHelper reports one,
                        // and otherwise repeats the direct stream write used on old builds.
                        WallpaperHelper.openWallpaperPicker(this);
                    } else {
                        try {
                            String photoAsset2 = getPhotoAssetPath(index);

                            if (photoAsset2 != "") {
                                try {
                                    // As in the old-build path, the flag is raised before
                                    // setStream so the receiver can confirm success, and it is
                                    // lowered on IOException.
                                    wallpaperPending = true;
                                    InputStream stream = this.getResources().getAssets().open(photoAsset2);
                                    WallpaperManager manager = WallpaperManager.getInstance(this);
                                    try {
                                        manager.setStream(stream);
                                    } finally {
                                        stream.close();
                                    }

                                    getActivityTitleForAnalytics();
                                }
                                catch (IOException ex1) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException ex2) {
                        }
                    }
                }
            }
        }
    }

    private Uri copyPhotoToGallery(int index, boolean forWallpaper) {
        String photoAsset = getPhotoAssetPath(index);
        if (photoAsset == "") {
            return null;
        }

        final Uri source = Uri.parse(photoAsset);
        if (source == null) {
            return null;
        }

        // The last segment of the asset path is the bare file name, for example "sunset.png" from
        // ".../sunset.png". The extension keeps its leading dot.
        String path = source.getLastPathSegment();
        String defaultName = path;
        String ext = path.substring(path.lastIndexOf("."));

        // For a wallpaper copy, the original extension is kept and the base name becomes
        // "wallpaper", so "sunset.png" is saved as wallpaper.png. A non-wallpaper copy keeps the
        // original name, and a blank name falls back to "image" plus ".jpg".
        if (forWallpaper) {
            if (path != null && !"".equals(path)) {
                ext = path.substring(path.lastIndexOf("."));
                defaultName = "wallpaper";
            } else {
                defaultName = "wallpaper";
                ext = ".jpg";
            }
        } else if (path == null || "".equals(path)) {
            defaultName = "image";
            ext = ".jpg";
        }

        File dir;
        // FROYO and later use the public Pictures directory from Environment; older builds build
        // the same location by hand from the external storage root. Both append the app's fixed
        // subfolder name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir =
                    new File(
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Chord Lagu Dewa 19");
        } else {
            dir = new File(
                            Environment.getExternalStorageDirectory()
                                + File.separator
                                + "Pictures"
                                + File.separator
                                + "Chord Lagu Dewa 19");
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        String folderPath = dir.getAbsolutePath();
        if (folderPath != null) {
            path = findAvailableFileUri(folderPath, defaultName, ext);
        } else {
            path = null;
        }

        Uri saved;
        File dest;
        if (path != null) {
            saved = Uri.parse(path);
            if (saved != null) {
                // Turns the URI back into a filesystem File to use as the copy target.
                dest = new File(saved.getPath());
            } else {
                dest = null;
            }
        } else {
            saved = null;
            dest = null;
        }

        // A failed copy is logged, and null is returned.
        if (dest != null) {
            try {
                // AssetManager.openFd works only on assets stored uncompressed in the package. A
                // compressed asset raises an IOException here, which makes the method return null.
                copyAssetToFile(getResources().getAssets().openFd(photoAsset), dest);
                // make visible to galleries & such
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saved);
                // Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI so that the new
                // image is indexed for galleries and other media apps.
                sendBroadcast(intent);
            } catch (IOException ex) {
                ex.printStackTrace();
                saved = null;
            }
        }
        return saved;
    }

    private static String findAvailableFileUri(String path, String baseName, String ext) {
        int num = 0;
        String name = baseName + ext;
        File outFile = new File(path, name);
        while (outFile.exists()) {
            name = baseName + (++num) + ext;
            outFile = new File(path, name);
        }

        return "file://" + path + File.separator + name;
    }

    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            // Streams through an 8 KB buffer, so the whole image is never held in memory at once.
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(assetFd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destFile));

            while (true) {
                int readCount = input.read(buffer);
                // read returns -1 only at end of stream, and a shorter read writes just readCount
                // bytes.
                if (readCount == -1) {
                    break;
                }
                output.write(buffer, 0, readCount);
            }
        } catch (IOException ex) {
            // Prints the error and rethrows it, so copyPhotoToGallery's catch still sees the
            // failure and returns null.
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    // Closing the buffered output flushes its last partial buffer to the
                    // destination file.
                    output.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Ignores positions outside the adapter. instantiateItem returns the fragment the adapter
     * already holds for that position, or creates one through getItem, and also refreshes the weak
     * reference kept for it.
     */
    private void applyCaptionState(int pos, boolean state, boolean animate) {
        if (pos >= 0 && pos < pagerAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pos);
            if (frag != null) {
                frag.setCaptionsVisible(state, animate);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Called on every frame of a drag, so both pages that can be on screen, position and position
     * + 1, show the current toggle without animation; dragging from page 3 toward 4 updates pages
     * 3 and 4.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // Applies to position and the page after it. applyCaptionState ignores positions outside
        // the adapter, so past the last page nothing happens.
        applyCaptionState(position, captionState, false);
        applyCaptionState(position + 1, captionState, false);
    }

    /**
     * Runs when a page settles, applying the toggle to the newly selected page without animation.
     */
    @Override
    public void onPageSelected(int position) {
        // activeView is cleared before the caption state is applied to page position.
        pager.activeView = null;
        applyCaptionState(position, captionState, false);
    }

    /**
     * Reacts to every wallpaper-changed broadcast but shows the toast only while wallpaperPending
     * is set. A change made through the chooser or the picker, or by another app, therefore shows
     * nothing.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * ********************************* Photo Pager Adapter ********************************
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each position to the fragment most recently instantiated there. The references are
         * weak, so this map never keeps a fragment alive after the adapter lets it go.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            super.destroyItem(parent, position, object);

            // Clears the reference but keeps the map entry, so a later lookup for this position
            // yields null until the page is instantiated again.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
         }

        @Override
        public final int getCount() {
            // The number of pages is the length of the photo file array; the titles and captions
            // arrays must have at least as many entries, since getItem indexes them by the same
            // position.
            return getResources().getStringArray(R.array.Gallery193467_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                // Reads the three parallel arrays and builds a fragment from the asset path, title
                // and caption at this position, the current captionState and the shared
                // photoSettings.
                String[] photoFiles = resources.getStringArray(R.array.Gallery193467_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery193467_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery193467_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance("Gallery193467/gallery_925333_817706_193467" + "/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionState, photoSettings);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment it already holds or one built by getItem. Any
            // previous reference for the position is cleared before the new one is stored.
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)result;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }
    }
}
