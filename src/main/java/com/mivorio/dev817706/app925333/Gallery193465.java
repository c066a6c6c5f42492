/*
 * Shows a swipeable pager of photos bundled as app assets and lets the user toggle captions, share
 * the current photo, or set it as wallpaper. The photos are named in the Gallery193465_photo_files
 * string array; the adapter pairs each entry with the title and caption at the same index and
 * builds one PhotoViewerFragment per page. Caption visibility lives in captionState, is saved and
 * restored with the activity, and is pushed into fragments on scroll, on page selection and on
 * toggle. The wallpaper path runs menu, then ensureStoragePermission, then (possibly after
 * onRequestPermissionsResult) setWallpaper, which either streams the asset to WallpaperManager or
 * copies it into the public pictures folder and offers an ACTION_ATTACH_DATA chooser. A receiver
 * for ACTION_WALLPAPER_CHANGED confirms direct wallpaper changes with a toast.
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
import android.provider.BaseColumns;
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
 * Pager activity that also listens to its own ViewPager for page changes, so caption state follows
 * the user while swiping.
 */
public class Gallery193465 extends MivorioActivity implements ViewPager.OnPageChangeListener {

  /** ID used for identifying file access permission requests. */
  private static final int PERMISSION_REQUEST_CODE_FILE_ACCESS = 2;

  int currentIndex = -1;

  // Used to show the selected photo at the start of the activity
  private boolean openAtIndex = false;

  /**
   * Feature switches: each one gates its context-menu entry, its options-menu entry and the action
   * method itself, so a false value hides and disables that feature.
   */
  private boolean wallpaperEnabled = false;
  private boolean shareEnabled = false;
  private boolean captionsEnabled = false;

  PhotoViewPager pager;
  PhotoPagerAdapter pagerAdapter;

  /**
   * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while the
   * activity exists.
   */
  private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperReceiver();
  /**
   * Set true just before a direct WallpaperManager call and cleared on failure or when the change
   * broadcast arrives; the chooser path never sets it, so the success toast appears only for
   * direct changes.
   */
  private boolean wallpaperPending = false;

  /** Keep track of whether captions are enabled. */
  private boolean captionState = captionsEnabled;

  /** Photo Settings. */
  private PhotoSettings settings = null;

  /**
   * Copies a photo to the device photo gallery
   *
   * @param positionToCopy Index of the photo in the gallery
   * @param isWallpaper Indicates if is a wallpaper
   * @return URI of the copied photo
   */
  private Uri copyPhotoToGallery(final int positionToCopy, boolean isWallpaper) {
    // getPhotoPath returns an asset-relative path, or an empty string for a bad index or blank
    // entry; parsing that relative path still gives a URI whose last segment is the file name.
    final String photoUriString = getPhotoPath(positionToCopy);
    if (photoUriString != "") {
      Uri sourceUri = Uri.parse(photoUriString);
      if (sourceUri != null) {
        String destinationFileName = sourceUri.getLastPathSegment();
        // The extension keeps its dot and comes from the last dot, so "sunset.jpg" gives ".jpg".
        String destinationExtension =
            destinationFileName.substring(destinationFileName.lastIndexOf("."));
        String destinationFileExtension;
        // Wallpaper copies are renamed "wallpaper" with the source extension, e.g. "sunset.png"
        // becomes wallpaper.png before uniqueness numbering.
        if (isWallpaper) {
          if (destinationFileName != null && !"".equals(destinationFileName)) {
            destinationFileExtension = destinationFileName.substring(destinationFileName.lastIndexOf("."));
            destinationFileName = "wallpaper";
          } else {
            destinationFileName = "wallpaper";
            destinationFileExtension = ".jpg";
          }
        } else {
          if (destinationFileName == null || "".equals(destinationFileName)) {
            destinationFileName = "image";
            destinationFileExtension = ".jpg";
          } else {
            destinationFileExtension = destinationExtension;
          }
        }
        // Build the destination directory under the public pictures folder
        File externalPathDestination = null;

        // getExternalStoragePublicDirectory exists from API 8; older devices get the same Pictures
        // subfolder built by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          externalPathDestination =
              new File(
                  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                  File.separator + "Chord Lagu Dewa 19");

        } else {
          externalPathDestination =
              new File(
                  Environment.getExternalStorageDirectory()
                      + File.separator
                      + "Pictures"
                      + File.separator
                      + "Chord Lagu Dewa 19");
        }
        // Ensure that the directory is available
        boolean dirExists = externalPathDestination.exists();
        if (!dirExists) {
          // mkdirs also creates any missing parent folders.
          externalPathDestination.mkdirs();
        }

        // Get the path for the directory

        final String absoluteDirectory = externalPathDestination.getAbsolutePath();

        String destinationFileUri = null;
        Uri destinationUri = null;
        File destinationFile = null;

        if (absoluteDirectory != null) {
          // Check if we already have a file with the same name
          destinationFileUri = uniqueFileUri(absoluteDirectory, destinationFileName, destinationFileExtension);
        }
        if (destinationFileUri != null) {
          destinationUri = Uri.parse(destinationFileUri);
          if (destinationUri != null) {
            destinationFile = new File(destinationUri.getPath());
          }
        }

        // Copy the file
        if (destinationFile != null) {
          // The media scanner broadcast asks the system to index the new file; the scan may still
          // be running when setWallpaper queries MediaStore, which is why that query has an insert
          // fallback.
          try {
            // AssetManager.openFd only opens assets stored uncompressed in the APK and throws for
            // others. Then null is returned.
            copyAssetToFile(getResources().getAssets().openFd(photoUriString), destinationFile);

            // Update our image gallery
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
          } catch (IOException exception) {
            // Returning null here makes setWallpaper show the failure toast instead of continuing.
            exception.printStackTrace();
            return null;
          }
        }
        return destinationUri;
      }
    }

    return null;
  }

  /**
   * Gets a unique file uri for specified path
   *
   * @param absolutePath The absolute path
   * @param title The title
   * @param extension The file extension
   * @return A file uri that is unique within the path.
   */
  private static String uniqueFileUri(String absolutePath, String title, String extension) {

    final String cleanPath = "file://" + absolutePath;
    String fileName = title + extension;

    int counter = 0;
    File file = new File(absolutePath, fileName);
    while (file.exists()) {
      counter++;
      fileName = title + counter + extension;
      file = new File(absolutePath, fileName);
    }
    return cleanPath + File.separator + fileName;
  }

  /** Makes sure that we have file access permission before trying to set wallpaper. */
  private void ensureStoragePermission() {
    // Stored in a field so the dialog listener below can read it later; both branches use code 2,
    // which onRequestPermissionsResult matches before calling setWallpaper.
    permissionRequestCode = PERMISSION_REQUEST_CODE_FILE_ACCESS;
    // When permission is already held, the wallpaper is set at once for the current page;
    // otherwise the work resumes only through onRequestPermissionsResult.
    if (ContextCompat.checkSelfPermission(Gallery193465.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // True when the user denied the permission earlier without choosing never to be asked again,
      // so an explanation is shown before asking.
      if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery193465.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // Show an explanation to the user *asynchronously* -- don't block
        // this thread waiting for the user's response! After the user
        // sees the explanation, try again to request the permission.
        AlertDialog.Builder alert = new AlertDialog.Builder(Gallery193465.this);
        final String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener =
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Only OK leads to the system request; Cancel just closes the dialog and no
                // wallpaper is set.
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(
                        Gallery193465.this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
                    break;

                  case DialogInterface.BUTTON_NEGATIVE:
                    break;
                }
              }
            };
        alert
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .create()
            .show();

      } else {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(
            Gallery193465.this,
            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            PERMISSION_REQUEST_CODE_FILE_ACCESS);

        // PERMISSION_REQUEST_CODE_FILE_ACCESS is an
        // app-defined int constant. The callback method gets the
        // result of the request.
      }
    } else {
      // Permission already granted.
      setWallpaper(pager.getCurrentItem());
    }
  }

  /** Keeps track of which permission request is active */
  private int permissionRequestCode;

  /**
   * Sets a photo fragment caption state.
   *
   * @param newIndex Index of the fragment
   * @param newCaptionState New state
   * @param animate Animate the transition
   */
  private void setFragmentCaptionState(int newIndex, boolean newCaptionState, boolean animate) {
    // The bounds check matters because onPageScrolled passes position + 1, which is past the end
    // on the last page.
    if (newIndex >= 0 && newIndex < pagerAdapter.getCount()) {
      // instantiateItem returns the page's existing fragment when it has one and otherwise creates
      // it through getItem, so this can build a fragment just to set its caption state.
      PhotoViewerFragment fragment =
          (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, newIndex);
      if (fragment != null) {
        fragment.setCaptionsVisible(newCaptionState, animate);
      }
    }
  }

  private static void copyAssetToFile(AssetFileDescriptor sourceAssetFileDescriptor, File file)
      throws IOException {
    InputStream in = null;
    OutputStream out = null;

    try {
      in = new BufferedInputStream(sourceAssetFileDescriptor.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(file));

      // Copies in 8 KB chunks; read returns -1 only at end of stream.
      byte[] buffer = new byte[8192];
      int count = 0;

      while ((count = in.read(buffer)) != -1) {
        // Writes only count bytes because the last read may fill part of the buffer.
        out.write(buffer, 0, count);
      }
      in.close();
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
      // Rethrown so copyPhotoToGallery sees the failure and returns null.
      throw (e);
    } finally {
      // Closes streams left open when an exception skipped the explicit closes above.
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
          throw e;
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
          throw e;
        }
      }
    }
  }

  private Intent createShareIntent(final int currentItem) {
    // Returns null when sharing is off or the index has no photo; otherwise wraps an ACTION_SEND
    // image intent in a chooser.
    if (shareEnabled) {
      Intent result = null;
      if (shareEnabled) {
        result = new Intent(Intent.ACTION_SEND);
        result.setType("image/jpeg");
        final String photoUri = getPhotoPath(currentItem);
        if (photoUri != "") {
          result.putExtra(
              Intent.EXTRA_STREAM,
              Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/"
                  + photoUri));
        } else {
          result = null;
        }
      }
      if (result != null) {
        return Intent.createChooser(result, getString(R.string.share_using));
      }
    }
    return null;
  }

  /**
   * Gets the photo path from array file.
   *
   * @param index Index of the photo in array.
   * @return The photo path.
   */
  private String getPhotoPath(int index) {
    // Reads the resource array on every call; with entries ["a.jpg", "", "c.jpg"], index 2 gives
    // "Gallery193465/gallery_925333_817706_193465/c.jpg" while index 1, -1 or 3 gives "".
    Resources res = getResources();
    String[] photoFiles = res.getStringArray(R.array.Gallery193465_photo_files);
    if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
      return "Gallery193465/gallery_925333_817706_193465/" + photoFiles[index];
    } else {
      return "";
    }
  }

  /**
   * Sets the photo as wallpaper
   *
   * @param photoIndex Index of the photo in gallery.
   */
  private void setWallpaper(int photoIndex) {
    if (wallpaperEnabled) {
      // Only below GINGERBREAD, and when the helper does not report "set as", does the asset stream
      // go straight to WallpaperManager. Every other case copies the photo out and lets the user
      // choose an app through ACTION_ATTACH_DATA.
      if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
          && !WallpaperHelper.isSetAsSupported()) {
        String photoUriString = getPhotoPath(photoIndex);
        if (photoUriString != "") {
          try {
            // Raised before setStream so the change broadcast, which can arrive once the wallpaper
            // changes, finds it set.
            wallpaperPending = true;
            InputStream is = getResources().getAssets().open(photoUriString);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            try {
              wallpaperManager.setStream(is);
            } finally {
              // Closes the asset stream whether or not setStream succeeds.
              is.close();
            }
            getActivityTitleForAnalytics();
          } catch (IOException exception) {
            // Cleared on failure so a later wallpaper change by another app does not trigger the
            // success toast.
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      } else {
        // Copy the file to the photo gallery and let the user
        // choose which app sets it as wallpaper.
        if (wallpaperEnabled) {
          String photoUriString = getPhotoPath(photoIndex);
          if (photoUriString != "") {
            // Passes wallpaperEnabled, which is true inside this branch, so the copy is named
            // wallpaper plus the extension.
            final Uri imageUri = copyPhotoToGallery(photoIndex, wallpaperEnabled);
            if (imageUri == null) {
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              return;
            }
            Uri contentUri = null;
            File imageFile = new File(imageUri.getPath());
            String absoluteFilePath = imageFile.getAbsolutePath();

            // Since the image is now in the photo gallery we need to
            // convert our file:// style url to a content:// style url
            Cursor c =
                getContentResolver()
                    .query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[] {absoluteFilePath},
                        null);
            // A found row gives a URI like …/images/media/57 for id 57; with no row yet, a new one
            // holding only the path is inserted and its URI used.
            if (c != null && c.moveToFirst()) {
              int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
              contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (imageFile.exists()) {
              ContentValues values = new ContentValues();
              values.put(MediaStore.Images.Media.DATA, absoluteFilePath);
              contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                      values);
            }

            // The cursor is closed on both the found and not-found paths.
            if (c != null) {
              c.close();
            }
            if (contentUri != null) {
              Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
              intent.setDataAndType(contentUri, "image/*");
              intent.putExtra("mimeType", "image/*");
              // Grants the chosen app access to the content URI, since it cannot read this app's
              // file URI directly.
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              Intent target = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
              // NEW_TASK lets the chooser and the chosen app run in their own task.
              target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

              getActivityTitleForAnalytics();
              try {
                this.startActivity(target);
              } catch (ActivityNotFoundException e) {
                // No app handles the chooser; fall back to setting the wallpaper directly
                if (WallpaperHelper.hasWallpaperPicker()) {
                  WallpaperHelper.openWallpaperPicker(this);
                  return;
                } else {
                  try {
                    if (photoUriString != "") {
                      try {
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(photoUriString);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                          wallpaperManager.setStream(is);
                        } finally {
                          is.close();
                        }
                        getActivityTitleForAnalytics();
                      } catch (IOException exception) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      }
                    }
                  } catch (NullPointerException ex) {
                    /** NO OP */
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {}

  @Override
  public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
    // Make sure we are tracking the current caption state
    setFragmentCaptionState(position, captionState, false);
    // Both pages visible during a swipe get the current state without animation, so the page
    // sliding in already matches.
    setFragmentCaptionState(position + 1, captionState, false);
  }

  @Override
  public void onPageSelected(int position) {
    // Clears the pager's activeView on every page change.
    pager.activeView = null;

    // Make sure we are tracking the current caption state
    setFragmentCaptionState(position, captionState, false);
  }

  /**
   * Pages come from the string arrays; fragmentCache keeps weak references by index so the caption
   * toggle can reach fragments the pager created without keeping them alive.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    Map<Integer, WeakReference<Fragment>> fragmentCache =
        new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int index, Object object) {
      super.destroyItem(container, index, object);
      // The map entry stays but its reference is emptied, so later readers get null for a
      // destroyed page.
      WeakReference<Fragment> fragmentWeakRef = fragmentCache.get(index);
      if (fragmentWeakRef != null) {
        fragmentWeakRef.clear();
      }
    }

    @Override
    public int getCount() {
      Resources res = getResources();
      String[] photoFiles = res.getStringArray(R.array.Gallery193465_photo_files);
      // The page count is the number of entries in the photo files array, read fresh on each call.
      return photoFiles.length;
    }

    @Override
    public Fragment getItem(int index) {
      Fragment result = null;
      Resources res = getResources();
      if (res != null) {
        // The three arrays are parallel and must all hold an entry at index; the caption state and
        // settings are fixed into the fragment when it is created.
        String[] photoFiles = res.getStringArray(R.array.Gallery193465_photo_files);
        String[] photoTitles = res.getStringArray(R.array.Gallery193465_photo_titles);
        String[] photoCaptions = res.getStringArray(R.array.Gallery193465_photo_captions);
        if (photoFiles != null && photoTitles != null && photoCaptions != null) {
          result =
              PhotoViewerFragment.newInstance(
                  "Gallery193465/gallery_925333_817706_193465/" + photoFiles[index],
                  photoTitles[index],
                  photoCaptions[index],
                  captionState,
                  settings);
        }
      }
      return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int index) {
      Object result = super.instantiateItem(container, index);
      if (result != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment) result;
        // Replaces any earlier reference for this index so the map always points at the fragment
        // currently used for that page.
        WeakReference<Fragment> fragmentWeakRef = fragmentCache.get(index);
        if (fragmentWeakRef != null) {
          fragmentWeakRef.clear();
        }
        fragmentCache.put(index, new WeakReference<Fragment>(fragment));
      }
      return result;
    }
  }

  /**
   * BroadcastReceiver that shows a toast when a wallpaper change started by this activity completes.
   */
  private final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only changes started through the direct WallpaperManager path show the toast; others are
      // ignored.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery193465_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  // Use the pinned variant of the detail overrides defined by the applied theme.
  @Override
  protected int getDetailOverridesResId() {
    // Swaps each unpinned style for its pinned counterpart; any other style id passes through
    // unchanged.
    int result = super.getDetailOverridesResId();
    if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      result = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
      result = R.style.DetailOverrides_PinnedNoImage;
    }
    return result;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    // Parent activity class names come from the activity_000_classes resource array.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * Method called back when delayed ad load timer expires.
   */
  @Override
  public void onDelayedAdLoad() {
    // Loads a banner into contentAdLayout again once the delayed timer fires.
    super.onDelayedAdLoad();

    // Show new ad.
    AdBannerLoader.loadBanner(
        this,
        (LinearLayout) findViewById(R.id.contentAdLayout),
        AdSlots.Placement.CONTENT);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Get current photo.
    int currentItem = pager.getCurrentItem();

    // Group ids match those given to menu.add in onCreateContextMenu: 1 is wallpaper and 3 is
    // share; group 2 is consumed with no action.
    if (currentItem != -1) {
      switch (item.getGroupId()) {
        case 1:
          // Request read-write permissions if necessary.
          if (wallpaperEnabled) {
            ensureStoragePermission();
          }
          return true;
        case 2:
          return true;
        case 3:
          if (shareEnabled) {
            final Intent intent = createShareIntent(currentItem);
            if (intent != null) {
              startActivity(intent);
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

    /** Set toolbar title. */
    setToolbarTitle(R.string.Gallery193465_activity_title);

    // A saved state wins, defaulting to true if the key is missing; a fresh launch starts from
    // captionsEnabled.
    captionState = (savedInstanceState != null)
            ? savedInstanceState.getBoolean("CaptionState", true)
            : captionsEnabled;

    // Load settings.
    settings = PhotoSettings.getInstance(this);

    /** Listen for wallpaper changes. */
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Paired with unregisterReceiver in onDestroy.
    registerReceiver(wallpaperChangedReceiver, filter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager) findViewById(R.id.pager);

    // Converts 16 dp to pixels for the gap between pages, e.g. 32 px at density 2.0.
    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getResources().getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);

    // Setup intent.
    if (openAtIndex) {
      // The start page comes from the "index_position" extra; -1 stands for no extra, leaving the
      // pager on its first page.
      Bundle bundle = getIntent().getExtras();
      int positionToOpen = -1;
      if (bundle != null) {
        positionToOpen = bundle.getInt("index_position", -1);
      }
      if (positionToOpen != -1) {
        pager.setCurrentItem(positionToOpen, false);
      }
    }

    // Load ad.
    AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      // The group id, not the item id, is what onContextItemSelected switches on.
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    // Menu items for disabled features are removed from the inflated menu rather than hidden.
    if (menu != null) {
      if (!captionsEnabled) menu.removeItem(R.id.captions);
      if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
    }

    // Share is added in code with id R.id.share and always shown as an action, which
    // onOptionsItemSelected handles.
    if (shareEnabled) {
      // Add share option.
      MenuItem item = menu.add(
              android.view.Menu.NONE,
              R.id.share,
              android.view.Menu.NONE,
              R.string.options_menu_share);

      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(com.mivorio.dev817706.app925333.R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    /** Remove wallpaper changed notification */
    unregisterReceiver(wallpaperChangedReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.set_as_wallpaper:
        ensureStoragePermission();
        return true;
      case R.id.captions:
        // Toggling flips the state, animates the visible page, then updates every other cached
        // fragment without animation; cleared weak references are skipped and rebuilt later from
        // captionState.
        captionState = !captionState;
        int currentIndex = pager.getCurrentItem();
        setFragmentCaptionState(currentIndex, captionState, true);
        // Update other fragments in background
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          Fragment cached = null;
          WeakReference<Fragment> cachedRef = pagerAdapter.fragmentCache.get(i);
          if (cachedRef != null) {
            cached = cachedRef.get();
          }
          PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
          if ((i != currentIndex) && (fragment != null)) {
            fragment.setCaptionsVisible(captionState, false);
          }
        }
        return true;
      case R.id.share:
        // Builds the share chooser for the page currently shown.
        startActivity(createShareIntent(pager.getCurrentItem()));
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
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      // Both request routes in ensureStoragePermission use this code, so a grant here always means
      // a wallpaper request is waiting.
      case PERMISSION_REQUEST_CODE_FILE_ACCESS:
        {
          // If request is cancelled, the result arrays are empty.
          if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // We now have the required file access.
            setWallpaper(pager.getCurrentItem());
          }
          return;
        }

      default:
        {
          // Handle unspecified permissions.
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
          break;
        }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Restored before super so the fragments restored by super.onRestoreInstanceState are
      // followed by the saved caption state.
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
      // Saved under the same "CaptionState" key that onCreate and onRestoreInstanceState read.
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
    // The photo_main layout supplies the pager and contentAdLayout views that onCreate and
    // onDelayedAdLoad look up.
    setContentView(R.layout.photo_main);
  }

  /**
   * One shared checker for all instances of this activity.
   */
  private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

  @Override
  protected boolean isParentReachable() {
    // Whether the parent activity is reachable is decided by the theme checker for the "material"
    // key.
    return themeChecker.isParentReachable(this, "material");
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }
}
