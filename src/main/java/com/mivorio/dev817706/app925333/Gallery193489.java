/*
 * Shows a swipeable gallery of bundled asset photos, with captions that can be toggled, a
 * wallpaper action and a share action. Each page index selects an entry in the photo file, title
 * and caption resource arrays, and getPhotoPath turns an entry into an asset path under the
 * gallery folder. PhotoPagerAdapter creates a PhotoViewerFragment per page and keeps weak
 * references to live pages, so caption changes can reach them. The wallpaper action goes through
 * ensureStoragePermission, then the permission result, then applyWallpaper. applyWallpaper either
 * streams the asset into WallpaperManager or copies it to public storage and offers it through an
 * ATTACH_DATA chooser. The receiver registered in onCreate and unregistered in onDestroy shows the
 * success toast for changes this activity started.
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

public class Gallery193489 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper is shared by every instance of the activity; it is used only by
     * isParentReachable.
     */
    private static ThemeChecker parentHelper = new ThemeChecker();
    /**
     * Caption state shared by all pages. It is saved under "CaptionState", and a saved bundle
     * without that key restores it as true.
     */
    private boolean captionVisible;
    /**
     * Initial caption state on a fresh start; when false, onCreateOptionsMenu also removes the
     * captions toggle item.
     */
    private boolean captionsDefault = false;

    PhotoPagerAdapter pagerAdapter;
    int lastIndex = -1;

    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first page.
     */
    private boolean useStartIndex = false;

    PhotoViewPager viewPager;
    /**
     * Gates the wallpaper menu entries and the whole body of applyWallpaper.
     */
    private boolean wallpaperEnabled = false;
    /**
     * Gates the share menu entries and createShareIntent, which returns null while this is false.
     */
    private boolean shareEnabled = false;

    /**
     * Set to 2 by ensureStoragePermission; onRequestPermissionsResult handles only code 2.
     */
    private int permissionRequestCode;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
    /**
     * Set to true just before WallpaperManager.setStream so that the WALLPAPER_CHANGED broadcast
     * it triggers shows one success toast; it is reset on IOException or by the receiver.
     */
    private boolean wallpaperPending = false;

    /**
     * Null until onCreate; getItem passes it to every new page fragment.
     */
    private PhotoSettings photoSettings;

    public Gallery193489() {
        captionVisible = captionsDefault;
        photoSettings = null;
    }

    /**
     * Copies the asset for position into a subfolder of the public Pictures directory under a free
     * file name, asks the media scanner to index it, and returns its file URI, or null when there
     * is no photo or the copy fails. Example: with isWallpaper set, an asset ending in
     * "sunset.png" becomes "wallpaper.png", or "wallpaper1.png" if that name is taken.
     */
    private Uri copyPhotoToStorage(int position, boolean isWallpaper) {
        String path = getPhotoPath(position);
        File file = null;
        if (path != "") {
            Uri uri = Uri.parse(path);
            if (uri != null) {
                String name = uri.getLastPathSegment();
                // The extension keeps its leading dot, for example ".png", because uniqueFileUri
                // appends it directly after the base name.
                String extension = name.substring(name.lastIndexOf("."));
                if (isWallpaper) {
                    if (name != null && !"".equals(name)) {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (name == null || "".equals(name)) {
                    name = "image";
                    extension = ".jpg";
                }

                File folder;
                // getExternalStoragePublicDirectory exists from API 8 (FROYO); older systems build
                // the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Chord Lagu Dewa 19");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19");
                }
                // Creates the folder and any missing parents the first time a photo is saved.
                if (!folder.exists())
                    folder.mkdirs();
                String destinationPath = folder.getAbsolutePath();
                if (destinationPath != null) {
                    destinationPath = uniqueFileUri(destinationPath, name, extension);
                }
                Uri fileUri = null;
                if (destinationPath != null) {
                    fileUri = Uri.parse(destinationPath);
                    if (fileUri != null)
                        file = new File(fileUri.getPath());
                }
                if (file != null) {
                    try {
                        // openFd throws an IOException for an asset it cannot expose as a
                        // descriptor; the catch below turns that into a null result.
                        copyAssetToFile(getResources().getAssets().openFd(path), file);
                        // The scan broadcast gets the new file indexed by the media store, so the
                        // MediaStore lookup in applyWallpaper can find it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        fileUri = null;
                    }
                }
                // The URI is null when the copy failed; the IOException is logged.
                return fileUri;
            }
        }
        return null;
    }

    // Returns a file URI in the given directory whose name is not taken yet (base, base1, base2, ...).
    private static String uniqueFileUri(String folderPath, String base, String ext) {
        int i = 1;
        String fileName = base + ext;
        // Each renamed candidate is checked again, so the counter advances until a free name
        // appears; the file itself is only created later by copyAssetToFile.
        for (File file = new File(folderPath, fileName); file.exists(); file = new File(folderPath, fileName)) {
            fileName = base + i + ext;
            i++;
        }
        return "file://" + folderPath + File.separator + fileName;
    }

    /**
     * Streams the bytes covered by the asset descriptor into file in 8 KB chunks. Each IOException
     * is printed and then rethrown, so the caller still sees the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int count = inputStream.read(buffer);
                // read returns -1 only at end of stream; any other count is written as is.
                if (count == -1) {
                    break;
                }
                outputStream.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream flushes its last partial buffer into the file.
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

    /**
     * Shared entry point for the wallpaper action from both menus. If write access is missing, it
     * either explains why through a dialog or requests access at once. The grant then comes back
     * through onRequestPermissionsResult, which calls applyWallpaper for the page that is current
     * at that time.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        // A result other than PERMISSION_GRANTED means write access is missing. With access
        // already granted, the wallpaper is applied at once.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // This is true when the user has denied the permission before without choosing not to
            // be asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button goes on to request the permission; cancel
                        // just closes the dialog.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery193489.this, new String[] {
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                        }, permissionRequestCode);
                    }
                };
                // Both buttons share one listener, which tells them apart by the which argument.
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE"
            }, 2);
            return;
        }
        applyWallpaper(viewPager.getCurrentItem());
    }

    /**
     * Builds an ACTION_SEND intent of type image/jpeg. Its stream URI is the app's asset content
     * provider authority followed by the asset path, and the intent is wrapped in a chooser. It
     * returns null when sharing is off or position has no photo.
     */
    private Intent createShareIntent(int position) {
        if (shareEnabled) {
            Intent shareIntent;
            if (shareEnabled) {
                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    Uri uri = Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + photoPath);
                    shareIntent.putExtra("android.intent.extra.STREAM", uri);
                } else {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
            if (shareIntent != null)
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    private void updateFragmentAt(int position, boolean visible, boolean animate) {
        // Indexes outside the adapter are ignored, so callers may pass position + 1 on the last
        // page.
        // instantiateItem returns the existing fragment or creates one, and records it in
        // fragmentCache.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                // The cast assumes each page comes from getItem, which only creates
                // PhotoViewerFragment instances.
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Reads the file array on each call. It returns the gallery asset folder prefix plus the
     * entry, or "" for a position outside the array or an empty entry. Callers test the result
     * against "" before using it.
     */
    private String getPhotoPath(int position) {
        String photoFiles[] = getResources().getStringArray(R.array.Gallery193489_photo_files);
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position]))
            return "Gallery193489/gallery_925333_817706_193489/" + photoFiles[position];
        else
            return "";
    }

    /**
     * Sets position's photo as wallpaper in one of two ways. On systems before Gingerbread without
     * "set as" support, it streams the asset straight into WallpaperManager. Otherwise it copies
     * the photo to storage, finds or creates its MediaStore row, and launches an ATTACH_DATA
     * chooser. If no activity can handle the chooser, it either sets the wallpaper directly or
     * opens the wallpaper picker, depending on WallpaperHelper.hasWallpaperPicker.
     */
    private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // The flag is raised before setStream because the change broadcast can
                        // arrive as soon as the wallpaper is replaced.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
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
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // wallpaperEnabled is true on this path, so the copy is named "wallpaper" plus
                    // the asset's extension.
                    Uri uri = copyPhotoToStorage(position, wallpaperEnabled);
                    if (uri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(uri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    Uri contentUri = null;
                    // Looks up the row whose _data column equals the copy's absolute path;
                    // moveToFirst is false when the scanner has not indexed the file yet.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        "_id"
                    }, "_data=? ", new String[] {
                        absolutePath
                    }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        // Example: a row with id 42 gives the images content URI followed by
                        // "/42".
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", absolutePath);
                        // If no row exists yet, one is inserted for the file directly, so a
                        // content URI is available without waiting for the scan.
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (contentUri != null) {
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grants let the chosen app open the media URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // FLAG_ACTIVITY_NEW_TASK starts the chooser in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            // startActivity throws ActivityNotFoundException when no activity
                            // resolves the chooser; the fallbacks below handle that case.
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            if (!WallpaperHelper.hasWallpaperPicker()) {
                                // No app handles ATTACH_DATA, so set the wallpaper directly
                                try {
                                    if (photoPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioe) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) { }
                            } else {
                                WallpaperHelper.openWallpaperPicker(this);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // Both the page at position and the page after it are updated, without animation.
        updateFragmentAt(position, captionVisible, false);
        updateFragmentAt(position + 1, captionVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.activeView = null;
        updateFragmentAt(position, captionVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery193489_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Turns the two unpinned detail styles into their pinned counterparts. For example,
        // UnpinnedNoImage becomes PinnedNoImage, and any other id is returned unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        if (resId == R.style.DetailOverrides_UnpinnedNoImage)
            resId = R.style.DetailOverrides_PinnedNoImage;
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from the activity_000_classes array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the theme key "material".
        return parentHelper.isParentReachable(this, "material");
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
        int currentItem = viewPager.getCurrentItem();
        if (currentItem != -1)
            switch (item.getGroupId()) {
            case 2:
                break;

            default:
                return super.onContextItemSelected(item);

            case 1:
                if (wallpaperEnabled) {
                    ensureStoragePermission();
                }
                break;

            case 3:
                if (shareEnabled) {
                    Intent intent = createShareIntent(currentItem);
                    if (intent != null)
                        startActivity(intent);
                }
                break;
            }
        else
            return super.onContextItemSelected(item);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery193489_activity_title);
        if (savedInstanceState != null)
            captionVisible = savedInstanceState.getBoolean("CaptionState", true);
        else
            captionVisible = captionsDefault;
        photoSettings = PhotoSettings.getInstance(this);
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        // The pager view comes from the photo_main layout set in setContentView.
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // The margin is 16dp; on a density-2.0 screen that is 32px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // The listener is attached after the adapter, so later page changes update captions
        // through updateFragmentAt.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (useStartIndex) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            // A missing extra leaves index at -1, and the pager stays on its first page.
            if (extras != null)
                index = extras.getInt("index_position", -1);
            if (index != -1)
                viewPager.setCurrentItem(index, false);
        }
        // Loads a banner into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // Keeps share on the toolbar.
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
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.captions) {
            switch (itemId) {
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;

            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;

            default:
                return super.onOptionsItemSelected(item);
            }
        }
        captionVisible = !captionVisible;
        int currentItem = viewPager.getCurrentItem();
        updateFragmentAt(currentItem, captionVisible, true);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = null;
            // get returns null for a position that has never been instantiated.
            WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentCache.get(i);
            if (fragmentRef != null)
                fragment = fragmentRef.get();
            PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
            if (i != currentItem && photoFragment != null)
                photoFragment.setCaptionsVisible(captionVisible, false);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the value ensureStoragePermission uses; every other code goes to the
        // superclass.
        switch (requestCode) {
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;

        case 2:
            // An empty result array (request cancelled) or a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                applyWallpaper(viewPager.getCurrentItem());
            break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            captionVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null)
            outState.putBoolean("CaptionState", captionVisible);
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
   * Shows a success toast only when this activity started the change. Clearing the flag gives one
   * toast per set.
   */
  private final class WallpaperResultReceiver extends BroadcastReceiver {
      @Override
      public final void onReceive(Context context, Intent intent) {
        // A dynamically registered receiver with no handler runs on the main thread, the same
        // thread that sets this flag.
        if (wallpaperPending) {
          Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
          wallpaperPending = false;
        }
      }
  }

  /**
   * The FragmentStatePagerAdapter base class creates pages through getItem and destroys pages that
   * move off screen. fragmentCache maps each position to a weak reference to its live fragment, so
   * the activity can reach pages without keeping them alive.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
      Map<Integer, WeakReference<Fragment>> fragmentCache;

      public PhotoPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
      }

      @Override
      public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The reference is cleared but the map entry stays, so a later lookup finds a reference
        // that returns null.
        WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
        if (fragmentRef != null) {
          fragmentRef.clear();
        }
      }

      @Override
      public final int getCount() {
        // The count equals the file array length; getItem indexes the title and caption arrays at
        // the same position, so they must be at least as long.
        return getResources().getStringArray(R.array.Gallery193489_photo_files).length;
      }

      @Override
      public final Fragment getItem(int position) {
        Resources resources = getResources();
        if (resources != null) {
          String files[] = resources.getStringArray(R.array.Gallery193489_photo_files);
          String titles[] = resources.getStringArray(R.array.Gallery193489_photo_titles);
          String captions[] = resources.getStringArray(R.array.Gallery193489_photo_captions);
          if (files != null && titles != null && captions != null)
            return PhotoViewerFragment.newInstance("Gallery193489/gallery_925333_817706_193489/" + files[position], titles[position], captions[position], captionVisible, photoSettings);
          else
            return null;
        } else {
          return null;
        }
      }

      @Override
      public final Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the existing fragment for position or calls getItem to create
        // one.
        Object object = super.instantiateItem(container, position);
        if (object != null) {
          PhotoViewerFragment fragment = (PhotoViewerFragment) object;
          WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
          if (fragmentRef != null)
            fragmentRef.clear();
          // Replaces any earlier reference for this position, so the cache always points at the
          // latest fragment.
          fragmentCache.put(position, new WeakReference<Fragment>(fragment));
        }
        return object;
      }

  }
}
