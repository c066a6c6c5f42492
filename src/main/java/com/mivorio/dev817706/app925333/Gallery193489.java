package com.mivorio.dev817706.app925333;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
    private static ThemeChecker parentHelper = new ThemeChecker();
    private boolean captionVisible;
    private boolean captionsDefault = false;

    PhotoPagerAdapter pagerAdapter;
    int lastIndex = -1;

    private boolean useStartIndex = false;

    PhotoViewPager viewPager;
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;

    private int permissionRequestCode;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
    private boolean wallpaperPending = false;

    private PhotoSettings adManager;

    public Gallery193489() {
        captionVisible = captionsDefault;
        adManager = null;
    }

    private Uri copyPhotoToStorage(int i, boolean flag) {
        String path = getPhotoPath(i);
        File file = null;
        if (path != "") {
            Uri uri = Uri.parse(path);
            if (uri != null) {
                String name = uri.getLastPathSegment();
                String s = name.substring(name.lastIndexOf("."));
                // For a wallpaper, the file name becomes "wallpaper" and the asset's extension is
                // kept. A share keeps the asset's own name.
                if (flag) {
                    if (name != null && !"".equals(name)) {
                        s = name.substring(name.lastIndexOf(".")); // extension
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        s = ".jpg";
                    }
                } else if (name == null || "".equals(name)) {
                    name = "image";
                    s = ".jpg";
                }

                File f;
                // From API 8 the public Pictures directory is used; older releases build the same
                // path under external storage by hand.
                if (Build.VERSION.SDK_INT >= 8) {
                    f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Chord Lagu Dewa 19");
                } else {
                    f = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19");
                }
                if (!f.exists())
                    f.mkdirs();
                String s1 = f.getAbsolutePath();
                if (s1 != null) {
                    // Avoids overwriting an earlier copy. For example, with wallpaper.jpg already
                    // in the folder, the copy becomes wallpaper1.jpg.
                    s1 = uniqueFileUri(s1, name, s);
                }
                Uri fileUri = null;
                if (s1 != null) {
                    fileUri = Uri.parse(s1);
                    if (fileUri != null)
                        file = new File(fileUri.getPath());
                }
                if (file != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(path), file);
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                    } catch (IOException ioexception) {
                        ioexception.printStackTrace();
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
    private static String uniqueFileUri(String s, String base, String ext) {
        int i = 1;
        String s1 = base + ext;
        for (File file = new File(s, s1); file.exists(); file = new File(s, s1)) {
            s1 = base + i + ext;
            i++;
        }
        return "file://" + s + File.separator + s1;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1. Any IOException is logged and rethrown.
     * Both streams are closed in finally whether or not the copy succeeded.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetfiledescriptor, File file) throws IOException {
        InputStream bufferedinputstream = null;
        OutputStream bufferedoutputstream = null;
        try {
            byte[] abyte0 = new byte[8192];
            bufferedinputstream = new BufferedInputStream(assetfiledescriptor.createInputStream());
            bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int i = bufferedinputstream.read(abyte0);
                if (i == -1) {
                    break;
                }
                bufferedoutputstream.write(abyte0, 0, i);
            }
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            throw ioexception;
        } finally {
            try {
                if (bufferedinputstream != null) {
                    bufferedinputstream.close();
                }
                if (bufferedoutputstream != null) {
                    bufferedoutputstream.close();
                }
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
                throw ioexception;
            }
        }
    }

    private void ensureStoragePermission() {
        // Request code 2 must match the case in onRequestPermissionsResult, which applies the
        // wallpaper once access is granted.
        permissionRequestCode = 2;
        // A result other than 0 (PERMISSION_GRANTED) means write access is missing. With access
        // already granted, the wallpaper is applied at once.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String s = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialoginterface, int i) {
                        // Only the positive button (-1) goes on to request the permission; cancel
                        // just closes the dialog.
                        if (i != -1) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery193489.this, new String[] {
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                        }, permissionRequestCode);
                    }
                };
                new AlertDialog.Builder(this).setMessage(s).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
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
     * Returns null when sharing is off or the index has no photo.
     */
    private Intent createShareIntent(int i) {
        if (shareEnabled) {
            Intent intent1;
            if (shareEnabled) {
                intent1 = new Intent("android.intent.action.SEND");
                intent1.setType("image/jpeg");
                String s = getPhotoPath(i);
                if (s != "") {
                    // The asset path is appended to this app's provider authority, so the
                    // receiving app reads the image through the provider and not from a file.
                    Uri uri = Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + s);
                    intent1.putExtra("android.intent.extra.STREAM", uri);
                } else {
                    intent1 = null;
                }
            } else {
                intent1 = null;
            }
            if (intent1 != null)
                return Intent.createChooser(intent1, getString(R.string.share_using));
        }
        return null;
    }

    private void updateFragmentAt(int i, boolean flag, boolean flag1) {
        // Indexes outside the adapter are ignored, so callers may pass i + 1 on the last page.
        // instantiateItem returns the existing fragment or creates one, and records it in
        // fragmentCache.
        if (i >= 0 && i < pagerAdapter.getCount()) {
            PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, i);
            if (photoviewerfragment != null) {
                photoviewerfragment.setCaptionsVisible(flag, flag1);
            }
        }
    }

    private String getPhotoPath(int i) {
        String as[] = getResources().getStringArray(R.array.Gallery193489_photo_files);
        // Out-of-range indexes give "". The folder prefix must stay the same as the one used in
        // PhotoPagerAdapter.getItem.
        if (i >= 0 && i < as.length && !"".equals(as[i]))
            return "Gallery193489/gallery_925333_817706_193489/" + as[i];
        else
            return "";
    }

    private void applyWallpaper(int i) {
        if (wallpaperEnabled) {
            // Below API 9, when WallpaperHelper offers no chooser, the asset is streamed straight
            // to WallpaperManager without copying it to storage.
            if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.isSetAsSupported()) {
                String s = getPhotoPath(i);
                if (s != "") {
                    try {
                        // Set before the wallpaper changes so that the WALLPAPER_CHANGED receiver
                        // shows the success toast. It is reset on failure so a later unrelated
                        // change shows no toast.
                        wallpaperPending = true;
                        InputStream inputstream = getResources().getAssets().open(s);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputstream);
                        } finally {
                            inputstream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ioexception) {
                        wallpaperPending = false;
                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, 1);
                        toast.show();
                    }
                }
            } else if (wallpaperEnabled) {
                String s = getPhotoPath(i);
                if (s != "") {
                    Uri uri = copyPhotoToStorage(i, wallpaperEnabled);
                    if (uri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, 1).show();
                        return;
                    }
                    File file = new File(uri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    Uri uri1 = null;
                    // The chooser needs a MediaStore content URI, so the copied file is looked up
                    // by its absolute path in "_data". If no row matches but the file exists, a
                    // row is inserted for it.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        "_id"
                    }, "_data=? ", new String[] {
                        absolutePath
                    }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int j = cursor.getInt(cursor.getColumnIndex("_id"));
                        uri1 = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(j));
                    } else if (file.exists()) {
                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("_data", absolutePath);
                        uri1 = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentvalues);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri1 != null) {
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(uri1, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Flags 3 is FLAG_GRANT_READ_URI_PERMISSION |
                        // FLAG_GRANT_WRITE_URI_PERMISSION (1 | 2), so the chosen app may open the
                        // media URI.
                        intent.addFlags(3);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // 0x10000000 is FLAG_ACTIVITY_NEW_TASK.
                        chooser.addFlags(0x10000000);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException activitynotfoundexception) {
                            if (!WallpaperHelper.hasWallpaperPicker()) {
                                // No app handles ATTACH_DATA, so set the wallpaper directly
                                try {
                                    if (s != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream inputstream = getResources().getAssets().open(s);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(inputstream);
                                            } finally {
                                                inputstream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioexception) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, 1).show();
                                        }
                                    }
                                } catch (NullPointerException nullpointerexception) { }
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
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int offsetPixels) {
        // Both page i and the page after it are updated, without animation.
        updateFragmentAt(i, captionVisible, false);
        updateFragmentAt(i + 1, captionVisible, false);
    }

    @Override
    public final void onPageSelected(int i) {
        viewPager.activeView = null;
        updateFragmentAt(i, captionVisible, false);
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
        int i = super.getDetailOverridesResId();
        // Unpinned detail styles are swapped for their pinned versions; any other style is
        // returned unchanged.
        if (i == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        if (i == R.style.DetailOverrides_UnpinnedNoImage)
            i = R.style.DetailOverrides_PinnedNoImage;
        return i;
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
    public boolean onContextItemSelected(MenuItem menuitem) {
        int i = viewPager.getCurrentItem();
        // Group ids 1 and 3 match those added in onCreateContextMenu. Group 2 is consumed with no
        // action.
        if (i != -1)
            switch (menuitem.getGroupId()) {
            case 2: // '\002'
                break;

            default:
                return super.onContextItemSelected(menuitem);

            case 1: // '\001'
                if (wallpaperEnabled) {
                    ensureStoragePermission();
                }
                break;

            case 3: // '\003'
                if (shareEnabled) {
                    Intent intent = createShareIntent(i);
                    if (intent != null)
                        startActivity(intent);
                }
                break;
            }
        else
            return super.onContextItemSelected(menuitem);
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery193489_activity_title);
        // A restored bundle without the key shows captions; a fresh start uses captionsDefault.
        if (bundle != null)
            captionVisible = bundle.getBoolean("CaptionState", true);
        else
            captionVisible = captionsDefault;
        adManager = PhotoSettings.getInstance(this);
        IntentFilter intentfilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered here and unregistered in onDestroy; the two must stay paired.
        registerReceiver(wallpaperReceiver, intentfilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Unit 1 is COMPLEX_UNIT_DIP, so the margin is 16dp; on a density-2.0 screen that is 32px.
        int i = (int) TypedValue.applyDimension(1, 16F, getResources().getDisplayMetrics());
        viewPager.setPageMargin(i);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (useStartIndex) {
            Bundle bundle1 = getIntent().getExtras();
            int j = -1;
            if (bundle1 != null)
                j = bundle1.getInt("index_position", -1);
            // -1 means no index was passed, and the pager stays on its first page.
            if (j != -1)
                viewPager.setCurrentItem(j, false);
        }
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.mivorio.dev817706.app925333.AdSlots.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        contextmenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            contextmenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            contextmenu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions toggle is only offered when captions are on by default.
            if (!captionsDefault)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled) {
            MenuItem menuitem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuitem != null) {
                // 2 is SHOW_AS_ACTION_ALWAYS, which keeps share on the toolbar.
                menuitem.setShowAsAction(2);
                if (menuitem != null) {
                    menuitem.setShowAsAction(2);
                    menuitem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.mivorio.dev817706.app925333.AdSlots.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        int i = menuitem.getItemId();
        if (i != R.id.captions) {
            switch (i) {
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;

            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;

            default:
                return super.onOptionsItemSelected(menuitem);
            }
        }
        // Only the current page animates its caption change. Other pages that are still alive are
        // updated without animation so they match when scrolled to.
        captionVisible ^= true;
        int j = viewPager.getCurrentItem();
        updateFragmentAt(j, captionVisible, true);
        for (i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = null;
            // Fragments already collected or destroyed are skipped; they read captionVisible again
            // when getItem recreates them.
            WeakReference<Fragment> weakreference = pagerAdapter.fragmentCache.get(i);
            if (weakreference != null)
                fragment = weakreference.get();
            PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment) fragment;
            if (i != j && photoviewerfragment != null)
                photoviewerfragment.setCaptionsVisible(captionVisible, false);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int i, String as[], int ai[]) {
        switch (i) {
        default:
            super.onRequestPermissionsResult(i, as, ai);
            break;

        case 2: // '\002'
            // An empty result array (request cancelled) or a denial (non-zero) does nothing.
            if (ai.length > 0 && ai[0] == 0)
                applyWallpaper(viewPager.getCurrentItem());
            break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // Read before super so captionVisible is set when the restored fragments are shown.
        if (bundle != null)
            captionVisible = bundle.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // "CaptionState" must match the key read in onCreate and onRestoreInstanceState.
        if (bundle != null)
            bundle.putBoolean("CaptionState", captionVisible);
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
   * toast per set. Duration 1 is LENGTH_LONG.
   */
  private final class WallpaperResultReceiver extends BroadcastReceiver {
      @Override
      public final void onReceive(Context context, Intent intent) {
        if (wallpaperPending) {
          Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, 1);
          toast.show();
          wallpaperPending = false;
        }
      }
  }

  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
      /**
       * Weak references let the pager free fragments; only fragments still in memory are reached
       * through this map.
       */
      Map<Integer, WeakReference<Fragment>> fragmentCache;

      public PhotoPagerAdapter(FragmentManager fragmentmanager) {
        super(fragmentmanager);
        fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
      }

      @Override
      public final void destroyItem(ViewGroup viewgroup, int i, Object obj) {
        super.destroyItem(viewgroup, i, obj);
        // The reference is cleared but the map entry stays; instantiateItem replaces it when the
        // page returns.
        WeakReference<Fragment> weakreference = fragmentCache.get(i);
        if (weakreference != null) {
          weakreference.clear();
        }
      }

      @Override
      public final int getCount() {
        // The page count comes from the files array. The titles and captions arrays are indexed
        // the same way and must be at least as long.
        return getResources().getStringArray(R.array.Gallery193489_photo_files).length;
      }

      @Override
      public final Fragment getItem(int i) {
        Resources resources = getResources();
        if (resources != null) {
          String as[] = resources.getStringArray(R.array.Gallery193489_photo_files);
          String as1[] = resources.getStringArray(R.array.Gallery193489_photo_titles);
          String as2[] = resources.getStringArray(R.array.Gallery193489_photo_captions);
          if (as != null && as1 != null && as2 != null)
            return PhotoViewerFragment.newInstance("Gallery193489/gallery_925333_817706_193489/" + as[i], as1[i], as2[i], captionVisible, adManager);
          else
            return null;
        } else {
          return null;
        }
      }

      @Override
      public final Object instantiateItem(ViewGroup viewgroup, int i) {
        Object obj = super.instantiateItem(viewgroup, i);
        if (obj != null) {
          PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment) obj;
          WeakReference<Fragment> weakreference = fragmentCache.get(i);
          if (weakreference != null)
            weakreference.clear();
          fragmentCache.put(i, new WeakReference<Fragment>(photoviewerfragment));
        }
        return obj;
      }

  }
}
