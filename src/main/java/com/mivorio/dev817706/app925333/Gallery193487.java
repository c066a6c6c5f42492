/*
 * Shows a swipeable full-screen photo gallery whose pages are built from parallel string-array
 * resources (asset file names, titles, captions), and lets the user toggle captions, share a photo
 * or set it as wallpaper. PhotoPagerAdapter creates one PhotoViewerFragment per asset entry and
 * keeps weak references by position, so the activity can push caption visibility into live pages;
 * page-change callbacks refresh captions on the pages being shown. A wallpaper request goes
 * through ensureStoragePermission, then onRequestPermissionsResult with request code 2, then
 * setAsWallpaper. setAsWallpaper either streams the asset to WallpaperManager or copies it to the
 * public Pictures folder and hands a MediaStore URI to a chooser. The wallpaperSetPending flag is
 * shared with WallpaperSetReceiver, registered in onCreate and unregistered in onDestroy, so a
 * success toast follows only a change this activity started.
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
 * The activity registers itself as the pager's page-change listener so caption state follows
 * swipes; menu items, context items and actions are gated by the private boolean flags below.
 */
public class Gallery193487 extends MivorioActivity
    implements ViewPager.OnPageChangeListener {

  /**
   * Shared across instances; isParentReachable delegates to it with the "material" key.
   */
  private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();

  PhotoViewPager photoPager;
  int lastIndex = -1;

  /**
   * useIndexExtra enables reading a starting page from the launch intent, canSetWallpaper and
   * canShare gate the menus and the matching actions, and captionsAvailable gates the captions
   * menu item and supplies the default caption state.
   */
  private boolean useIndexExtra = false;
  private boolean canSetWallpaper = false;
  private boolean canShare = false;
  private boolean captionsAvailable = false;
  /**
   * Held in a field so the anonymous dialog listener in ensureStoragePermission can pass the same
   * code that onRequestPermissionsResult checks for.
   */
  private int storagePermissionRequestCode;

  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  /**
   * Set just before this activity writes a wallpaper and cleared by WallpaperSetReceiver or on
   * failure, so the success toast is tied to this activity's own request.
   */
  private boolean wallpaperSetPending = false;

  /**
   * Field initializers run in declaration order, so this copies captionsAvailable's initial value;
   * onCreate overwrites it either from saved state or from captionsAvailable again.
   */
  private boolean captionsVisible = captionsAvailable;
  private PhotoSettings photoSettings = null;

  @Override
  protected int getDetailOverridesResId() {
    // Swaps each unpinned detail style for its pinned counterpart and passes any other style id
    // through unchanged.
    int namedOverrideStyle = super.getDetailOverridesResId();
    if (namedOverrideStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      namedOverrideStyle = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (namedOverrideStyle == R.style.DetailOverrides_UnpinnedNoImage) {
      namedOverrideStyle = R.style.DetailOverrides_PinnedNoImage;
    }
    return namedOverrideStyle;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery193487_activity_title);
    // After a restart the saved "CaptionState" wins, defaulting to true if the key is missing; on
    // a fresh launch captionsAvailable decides.
    captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
    photoSettings = PhotoSettings.getInstance(this);

    IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Paired with unregisterReceiver in onDestroy; the receiver only toasts while
    // wallpaperSetPending is set.
    registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    photoPager = (PhotoViewPager) findViewById(R.id.pager);
    // Converts 16dp to pixels for the gap between pages; at a density of 2.0 this gives 32 px, and
    // the cast drops any fraction.
    int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    photoPager.setPageMargin(pageMargin);
    photoPager.setAdapter(pagerAdapter);
    photoPager.setOnPageChangeListener(this);

    // "index_position" picks the starting page; -1 or a missing bundle leaves the pager on page 0,
    // and false makes it jump without animation.
    if (useIndexExtra) {
      Bundle bundle = getIntent().getExtras();
      int photoIndex = bundle != null ? bundle.getInt("index_position", -1) : -1;

      if (photoIndex != -1) {
        photoPager.setCurrentItem(photoIndex, false);
      }
    }
    AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (outState != null) {
      // Same key that onCreate and onRestoreInstanceState read back.
      outState.putBoolean("CaptionState", captionsVisible);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Reads the flag before calling super, defaulting to true as onCreate does.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }

    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    // Loads the same content banner into the same layout as onCreate, for when the superclass
    // defers ad loading.
    AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflates the full menu, then removes the captions and wallpaper items whose flags are off;
    // share is not in the inflated menu and is added in code only when canShare holds.
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      if (!captionsAvailable) {
        menu.removeItem(R.id.captions);
      }

      if (!canSetWallpaper) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (canShare) {
      MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
      if (shareMenuItem != null) {
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareMenuItem != null) {
          shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.set_as_wallpaper: {
        // Does not set the wallpaper directly: the permission check decides whether to proceed now
        // or after onRequestPermissionsResult.
        ensureStoragePermission();
        return true;
      }

      case R.id.share: {
        int currentPhoto = photoPager.getCurrentItem();
        Intent shareIntent = buildShareIntent(currentPhoto);
        startActivity(shareIntent);
        return true;
      }

      case R.id.captions: {
        // Flips the current state and pushes it to the visible page with animation and to other
        // live pages without.
        setCaptionsVisibility(!captionsVisible);
        return true;
      }
      default: {
        return super.onOptionsItemSelected(item);
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; group 2
    // is consumed without action and any other group goes to the superclass.
    int currentPhoto = photoPager.getCurrentItem();

    if (currentPhoto != -1) {
      switch (item.getGroupId()) {
        case 1: {
          if (canSetWallpaper) {
            ensureStoragePermission();
          }
          break;
        }
        case 2: {
          break;
        }
        case 3: {
          if (canShare) {
            Intent shareIntent = buildShareIntent(currentPhoto);
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        }
        default: {
          return super.onContextItemSelected(item);
        }
      }

      return true;
    }

    return super.onContextItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only code 2 belongs here, the PHOTO_WALLPAPER_REQUEST used by ensureStoragePermission; on a
    // grant the wallpaper is set for whatever page is current now, and a denial does nothing.
    if (requestCode != 2) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }

    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      setAsWallpaper(photoPager.getCurrentItem());
    }
  }

  private Uri saveImageToPictures(int index, boolean isWallPaper) {
    String assetPath = getPhotoAssetPath(index);
    if (assetPath != "") {
      Uri contentUri = Uri.parse(assetPath);
      if (contentUri != null) {
        File file = null;
        String lastPathSegment = contentUri.getLastPathSegment();
        // The extension includes the dot, so "sea.png" gives ".png".
        String imageFileExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
        if (isWallPaper) {
          if (lastPathSegment != null && !"".equals(lastPathSegment)) {
            imageFileExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
            lastPathSegment = "wallpaper";
          } else {
            imageFileExtension = ".jpg";
            lastPathSegment = "wallpaper";
          }
        } else {
          if (lastPathSegment == null || "".equals(lastPathSegment)) {
            imageFileExtension = ".jpg";
            lastPathSegment = "image";
          }
        }

        // From API 8 the Pictures directory comes from getExternalStoragePublicDirectory; older
        // releases build the same path under the storage root by hand. Both branches create the
        // app subfolder if needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          File folder = new File(
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              File.separator + "Chord Lagu Dewa 19"
          );
          if (!folder.exists()) {
            folder.mkdirs();
          }

          String folderPath = folder.getAbsolutePath();
          if (folderPath != null) {
            String fileName = uniqueFilePath(folderPath, lastPathSegment, imageFileExtension);
            contentUri = (fileName != null ? Uri.parse(fileName) : null);
            file = (contentUri != null ? new File(contentUri.getPath()) : null);
          } else {
            contentUri = null;
          }
        } else {
          File folder = new File(
              Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19"
          );
          if (!folder.exists()) {
            folder.mkdirs();
          }

          String folderPath = folder.getAbsolutePath();
          if (folderPath != null) {
            String fileName = uniqueFilePath(folderPath, lastPathSegment, imageFileExtension);
            contentUri = (fileName != null ? Uri.parse(fileName) : null);
            file = (contentUri != null ? new File(contentUri.getPath()) : null);
          } else {
            contentUri = null;
          }
        }

        if (file != null) {
          try {
            // openFd opens the asset as a file descriptor; an IOException from it or from copying
            // turns the result into null.
            copyAssetToFile(
                getResources().getAssets().openFd(assetPath),
                file
            );

            // Asks the media scanner to index the new file so MediaStore can later find it by path
            // in setAsWallpaper.
            sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri)
            );
          } catch (IOException e) {
            e.printStackTrace();
            contentUri = null;
          }
        }

        return contentUri;
      }
    }

    return null;
  }

  private static String uniqueFilePath(String basePath, String baseFileName, String extension) {
    String fileName = baseFileName + extension;
    File file = new File(basePath, fileName);
    int suffix = 0;
    while (file.exists()) {
      suffix++;
      fileName = baseFileName + suffix + extension;
      file = new File(basePath, fileName);
    }
    return "file://" + basePath + File.separator + fileName;
  }

  private void ensureStoragePermission() {
    // Request code 2 here must match the check in onRequestPermissionsResult.
    final int PHOTO_WALLPAPER_REQUEST = 2;
    final String requiredPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    storagePermissionRequestCode = PHOTO_WALLPAPER_REQUEST;

    // Without the permission the method returns after asking; with it, the wallpaper is set at
    // once for the current page.
    if (ContextCompat.checkSelfPermission(this, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
      // When a rationale is due, a dialog explains why, and only OK sends the request; Cancel
      // leaves things as they are.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermission)) {
        String permissionsRequestMessage = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(
                    Gallery193487.this,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    storagePermissionRequestCode
                );
                break;

              case DialogInterface.BUTTON_NEGATIVE:
              default:
                // Do nothing...
            }
          }
        };

        new AlertDialog.Builder(this)
            .setMessage(permissionsRequestMessage)
            .setPositiveButton(android.R.string.ok, dialogListener)
            .setNegativeButton(android.R.string.cancel, dialogListener)
            .create()
            .show();
      } else {
        ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, PHOTO_WALLPAPER_REQUEST);
      }

      return;
    }

    setAsWallpaper(photoPager.getCurrentItem());
  }

  private Intent buildShareIntent(int position) {
    // Returns null when canShare is false; otherwise delegates to buildShareImageIntent.
    return (canShare) ? ((canShare) ? buildShareImageIntent(position) : null) : null;
  }

  /**
   * Builds an ACTION_SEND intent typed image/jpeg whose stream is a content URI on the app's
   * FileAssetProvider authority followed by the asset path, wrapped in a chooser. Returns null
   * when sharing is off or the index has no asset.
   */
  private Intent buildShareImageIntent(int index) {
    Intent shareIntent = null;
    if (canShare) {
      shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/jpeg");

      String assetPath = getPhotoAssetPath(index);
      Uri contentUri = null;
      if (assetPath != "") {
        contentUri = Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + assetPath);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
      } else {
        shareIntent = null;
      }
    }

    if (shareIntent != null) {
      shareIntent = Intent.createChooser(shareIntent, Gallery193487.this.getString(R.string.share_using));
    }
    return shareIntent;
  }

  /**
   * Can end with the asset streamed into WallpaperManager, a chooser of apps accepting
   * ACTION_ATTACH_DATA for a saved copy, the system wallpaper picker, or a failure toast. Nothing
   * is shown when canSetWallpaper is false, the asset path is empty or no MediaStore URI results.
   */
  private void setAsWallpaper(int index) {
    if (canSetWallpaper) {
      // Older devices set the wallpaper straight from the asset stream.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
          try {
            // Set before the write so the ACTION_WALLPAPER_CHANGED broadcast it causes finds the
            // flag and shows the success toast; cleared again if the write fails.
            wallpaperSetPending = true;
            InputStream assetIS = getResources().getAssets().open(assetPath);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            try {
              wallpaperManager.setStream(assetIS);
            } finally {
              assetIS.close();
            }
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperSetPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      } else if (canSetWallpaper) {
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
          // Copies the asset to Pictures first because other apps receive a MediaStore URI rather
          // than an asset path.
          Uri contentUri = saveImageToPictures(index, canSetWallpaper);
          if (contentUri == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }
          File file = new File(contentUri.getPath());
          String absoluteImagePath = file.getAbsolutePath();
          // Looks up an existing MediaStore row by absolute path, so the chooser gets a content
          // URI such as .../images/media/42 for id 42.
          Cursor cursor = getContentResolver().query(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[] {
                  MediaStore.Images.Media._ID
              },
              MediaStore.Images.Media.DATA + "=? ",
              new String[] {
                  absoluteImagePath
              },
              null
          );

          if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(
                cursor.getColumnIndex(MediaStore.MediaColumns._ID)
            );
            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absoluteImagePath);

            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          } else {
            contentUri = null;
          }

          if (cursor != null) {
            cursor.close();
          }
          if (contentUri != null) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(contentUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // The grant flags let the receiving app read and write the content URI; NEW_TASK is
            // added to the chooser intent itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent = Intent.createChooser(intent, Gallery193487.this.getString(R.string.set_as_chooser_title));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
              startActivity(intent);
            } catch (ActivityNotFoundException e) {
              // When no app accepts the chooser intent, falls back to the wallpaper picker if
              // WallpaperHelper reports one, otherwise to streaming the asset into
              // WallpaperManager.
              if (WallpaperHelper.hasWallpaperPicker()) {
                WallpaperHelper.openWallpaperPicker(this);
              } else {
                try {
                  if (assetPath != "") {
                    wallpaperSetPending = true;
                    InputStream assetIS = getResources().getAssets().open(assetPath);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                      wallpaperManager.setStream(assetIS);
                    } finally {
                      assetIS.close();
                    }
                    getActivityTitleForAnalytics();
                  }
                } catch (IOException ioe) {
                  wallpaperSetPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                } catch (NullPointerException ne){}
              }
            }
          }
        }
      }
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery193487_activity_title);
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
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onCreateContextMenu(
      ContextMenu menu,
      View v,
      ContextMenu.ContextMenuInfo menuInfo
  ) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // Group ids 1 and 3 are what onContextItemSelected switches on; all item ids are 0.
    if (canSetWallpaper) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (canShare) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable() {
    return navigationHelper.isParentReachable(this, "material");
  }

  private void updatePhotoCaption(int photoIndex, boolean isVisible, boolean isAnimated) {
    // Skips indexes outside the adapter, such as position + 1 on the last page. instantiateItem
    // returns the existing fragment for that position or has getItem build one, and records it in
    // fragmentRefs.
    if (photoIndex >= 0 && photoIndex < pagerAdapter.getCount()) {
      PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, photoIndex);
      if (fragment != null) {
        fragment.setCaptionsVisible(isVisible, isAnimated);
      }
    }
  }

  private void setCaptionsVisibility(boolean visibility) {
    // Stored first so fragments created later by getItem start with the new state.
    captionsVisible = visibility;

    int photoIndex = photoPager.getCurrentItem();
    updatePhotoCaption(photoIndex, captionsVisible, true);
    // Only fragments the adapter still holds get updated; others pick the state up when created.
    for (int i = 0; i < pagerAdapter.getCount(); i++) {
      if (i != photoIndex) {
        Fragment fragment = null;
        // Entries whose weak reference was cleared by destroyItem or collected yield null and are
        // skipped.
        WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
        if (ref != null) {
          fragment = ref.get();
        }
        PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
        if (photoFragment != null) {
          photoFragment.setCaptionsVisible(captionsVisible, false);
        }
      }
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {}
  @Override
  public void onPageScrolled(
      int position,
      float positionOffset, int offsetPixels
  ) {
    // During a swipe the page at position and the one to its right can both be on screen, so both
    // get the current caption state without animation.
    updatePhotoCaption(position, captionsVisible, false);
    updatePhotoCaption((position + 1), captionsVisible, false);
  }
  @Override
  public void onPageSelected(int position) {
    photoPager.activeView = null;
    updatePhotoCaption(position, captionsVisible, false);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Copies the asset stream to the file in 8 KB chunks until read returns -1. Both streams are
   * closed in finally, and IOExceptions, including one while closing, are printed and rethrown to
   * the caller.
   */
  private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile) throws IOException {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      byte[] buffer = new byte[8192];
      int length;

      inputStream = new BufferedInputStream(afd.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

      while ((length = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, length);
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

  /**
   * Maps a page index to its asset path under the gallery folder; an index outside the array or an
   * empty entry gives "", which the callers check before using the path.
   */
  private String getPhotoAssetPath(int index) {
    String result = "";

    String[] assetPaths = getResources().getStringArray(R.array.Gallery193487_photo_files);
    if (
        index >= 0
            && index < assetPaths.length
            && !"".equals(assetPaths[index])
        ) {
      result = "Gallery193487/gallery_925333_817706_193487/" + assetPaths[index];
    }

    return result;
  }

  /**
   * FragmentStatePagerAdapter may destroy and recreate page fragments, so fragmentRefs tracks the
   * live ones by position through weak references that do not keep them alive.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    Map<Integer, WeakReference<Fragment>> fragmentRefs;

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);

      fragmentRefs = new HashMap<>();
    }

    @Override
    public int getCount() {
      // getItem indexes the titles and captions arrays with the same position, so those arrays
      // need at least as many entries as the photo files array.
      return getResources().getStringArray(R.array.Gallery193487_photo_files).length;
    }

    @Override
    public Fragment getItem(int position) {
      Resources resources = getResources();
      if (resources != null) {
        String[] photoPaths = resources.getStringArray(R.array.Gallery193487_photo_files);
        String[] photoTitles = resources.getStringArray(R.array.Gallery193487_photo_titles);
        String[] photoCaptions = resources.getStringArray(R.array.Gallery193487_photo_captions);

        if (
            photoPaths != null && photoTitles != null && photoCaptions != null
                ) {
          String photoPath = "Gallery193487/gallery_925333_817706_193487/" + photoPaths[position];
          // The current captionsVisible is passed in, so a page created after a toggle starts in
          // the toggled state.
          return PhotoViewerFragment.newInstance(photoPath, photoTitles[position], photoCaptions[position], captionsVisible, photoSettings);
        }
      }

      return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Object fragment = super.instantiateItem(container, position);
      if (fragment != null) {
        PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
        // Clears any older reference for this position before storing the current fragment.
        WeakReference<Fragment> ref = fragmentRefs.get(position);
        if (ref != null) {
          ref.clear();
        }

        fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
      }
      return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // The map entry stays but its reference is cleared, so lookups for this position yield null
      // until the page is instantiated again.
      WeakReference<Fragment> ref = fragmentRefs.get(position);
      if (ref != null) {
        ref.clear();
      }
    }
  }

  /**
   * Created in onCreate; used by the caption methods and the page callbacks.
   */
  PhotoPagerAdapter pagerAdapter;

  private final class WallpaperSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(
        Context context,
        Intent intent
    ) {
      // Every wallpaper change broadcast arrives here, but the toast appears only when this
      // activity started the change; resetting the flag keeps later changes silent.
      if (wallpaperSetPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperSetPending = false;
      }
    }
  }
}
