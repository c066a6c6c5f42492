/*
 * Shows a swipeable, full-screen gallery of bundled photo assets, one fragment per page, with a
 * caption toggle, sharing and setting a photo as wallpaper. The pager adapter builds each page
 * from the photo file, title and caption string arrays, and keeps weak references so the activity
 * can push the shared captionsVisible state to live pages. A wallpaper request goes from a menu
 * through the storage permission check to setPhotoAsWallpaper. That method either streams the
 * asset straight into WallpaperManager, or copies it into the public pictures folder, resolves a
 * MediaStore URI and offers it to other apps through an ATTACH_DATA chooser. The wallpaperPending
 * flag links a direct set to the WALLPAPER_CHANGED receiver, which is registered in onCreate and
 * unregistered in onDestroy.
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

public class Gallery193491
  extends MivorioActivity
  implements ViewPager.OnPageChangeListener
{
  /**
   * Static helper shared by all instances; in this class it is used only by isParentReachable.
   */
  private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();
  PhotoPagerAdapter pagerAdapter;
  int selectedIndex = -1;
  PhotoViewPager viewPager;
  /**
   * Set to 2 before any request; the rationale dialog passes this value, and
   * onRequestPermissionsResult acts only on code 2.
   */
  private int permissionRequestCode;
  private PhotoSettings photoSettings = null;
  private boolean captionsDefault = false;
  /**
   * Fields initialise in declaration order, so this copies captionsDefault's value; onCreate and
   * onRestoreInstanceState then overwrite it from saved state.
   */
  private boolean captionsVisible = this.captionsDefault;
  private boolean openAtIndex = false;
  private boolean shareEnabled = false;
  private boolean wallpaperEnabled = false;
  /**
   * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
   * activity.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  /**
   * Set just before WallpaperManager.setStream and cleared on IOException or by WallpaperReceiver,
   * so the success toast only follows a direct set made by this activity.
   */
  private boolean wallpaperPending = false;
  
  
  // Copies the photo asset into the public pictures folder and returns its file URI.
  private Uri saveToPictures(int position, boolean asWallpaper)
  {
    // Returns an empty string for an out-of-range position or a blank array entry.
    String assetPath = getPhotoAssetPath(position);
    File targetFile = null;
    if (assetPath != "")
    {
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null)
      {
        String baseName = assetUri.getLastPathSegment();
        // The extension keeps its dot, e.g. "sunset.png" gives ".png".
        String extension = baseName.substring(baseName.lastIndexOf("."));
        // For a wallpaper only the base name changes, so "sunset.png" is saved as "wallpaper.png",
        // or "wallpaper1.png" and so on if that name is taken.
        if (asWallpaper)
        {
          if ((baseName != null) && (!"".equals(baseName)))
          {
            extension = baseName.substring(baseName.lastIndexOf("."));
            baseName = "wallpaper";
          }
          else
          {
            baseName = "wallpaper";
            extension = ".jpg";
          }
        }
        else if ((baseName == null) || ("".equals(baseName)))
        {
          baseName = "image";
          extension = ".jpg";
        }
        File directory;
        // API 8 and later use the public pictures directory; older devices build the same Pictures
        // path under the external storage root. Both use an app-specific subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
          directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              File.separator + "Chord Lagu Dewa 19");
        }
        else
        {
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
              + File.separator + "Chord Lagu Dewa 19");
        }
        if (!directory.exists())
        {
          // If the folder cannot be created, the FileOutputStream in copyAsset throws and this
          // method returns null.
          directory.mkdirs();
        }
        String absolutePath = directory.getAbsolutePath();
        if (absolutePath != null)
        {
          absolutePath = buildUniquePath(absolutePath, baseName, extension);
        }
        Uri savedUri;
        if (absolutePath != null)
        {
          savedUri = Uri.parse(absolutePath);
          if (savedUri != null)
          {
            targetFile = new File(savedUri.getPath());
          }
        }
        else
        {
          savedUri = null;
        }
        if (targetFile != null)
        {
          try
          {
            // AssetManager.openFd only works for assets stored uncompressed; otherwise it throws
            // and the method returns null.
            copyAsset(getResources().getAssets().openFd(assetPath), targetFile);
            // Asks the media scanner to index the new file so that gallery apps and the MediaStore
            // query in setPhotoAsWallpaper can find it.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", savedUri));
            return savedUri;
          }
          catch (IOException e)
          {
            e.printStackTrace();
            return null;
          }
        }
        // Reached only when no target file could be built, so nothing was copied.
        return savedUri;
      }
    }
    return null;
  }
  
  private static String buildUniquePath(String directory, String baseName, String extension)
  {
    String fileName = baseName + extension;
    File file = new File(directory, fileName);
    int counter = 0;
    for (; file.exists(); file = new File(directory, fileName))
    {
      counter++;
      fileName = baseName + counter + extension;
    }
    return "file://" + directory + File.separator + fileName;
  }
  
  /**
   * Sets the current page as wallpaper at once if write storage is already granted; otherwise it
   * requests the permission, showing a rationale dialog first when Android advises it, and
   * onRequestPermissionsResult continues the flow.
   */
  private void requestStoragePermissionThenSet()
  {
    this.permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            // Both buttons share this listener; only OK triggers the request, and Cancel just
            // dismisses the dialog.
            if (which != DialogInterface.BUTTON_POSITIVE)
            {
              return;
            }
            ActivityCompat.requestPermissions(Gallery193491.this,
                new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Gallery193491.this.permissionRequestCode);
          }
        };
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener).create().show();
        return;
      }
      // The literal 2 matches permissionRequestCode and the check in onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
      return;
    }
    setPhotoAsWallpaper(this.viewPager.getCurrentItem());
  }
  
  /**
   * instantiateItem returns the page's existing fragment or creates one through getItem.
   * Out-of-range positions are ignored, so passing position + 1 on the last page does nothing.
   */
  private void updateFragmentState(int position, boolean captionsShown, boolean animate)
  {
    if ((position >= 0) && (position < this.pagerAdapter.getCount()))
    {
      PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, position);
      if (fragment != null)
      {
        fragment.setCaptionsVisible(captionsShown, animate);
      }
    }
  }
  
  /**
   * Copies the asset in 8 KB chunks; closing the buffered output in finally flushes its remaining
   * bytes to the file.
   */
  private static void copyAsset(AssetFileDescriptor descriptor, File file) throws IOException
  {
    InputStream input = null;
    OutputStream output = null;
    try
    {
      byte[] buffer = new byte[8192];
      input = new BufferedInputStream(descriptor.createInputStream());
      output = new BufferedOutputStream(new FileOutputStream(file));
      while (true)
      {
        int read = input.read(buffer);
        if (read == -1)
        {
          break;
        }
        output.write(buffer, 0, read);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // Rethrown so that saveToPictures can log it and return null.
      throw e;
    }
    finally
    {
      try
      {
        if (input != null)
        {
          input.close();
        }
        if (output != null)
        {
          output.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e;
      }
    }
  }
  
  /**
   * Wraps an image/jpeg ACTION_SEND in a chooser. Returns null when sharing is disabled or the
   * position has no asset.
   */
  private Intent createShareIntent(int position)
  {
    if (this.shareEnabled)
    {
      Intent shareIntent;
      if (this.shareEnabled)
      {
        shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("image/jpeg");
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "")
        {
          // The stream URI is the app's provider authority followed by the asset-relative path
          // from getPhotoAssetPath.
          shareIntent.putExtra("android.intent.extra.STREAM",
              Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + assetPath));
        }
        else
        {
          shareIntent = null;
        }
      }
      else
      {
        shareIntent = null;
      }
      if (shareIntent != null)
      {
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    return null;
  }
  
  /**
   * Maps a page index to an asset path under the gallery folder, e.g. entry "a.jpg" becomes
   * "Gallery193491/gallery_925333_817706_193491/a.jpg"; callers test the empty result.
   */
  private String getPhotoAssetPath(int position)
  {
    String[] photoFiles = getResources().getStringArray(R.array.Gallery193491_photo_files);
    if ((position >= 0) && (position < photoFiles.length) && !"".equals(photoFiles[position]))
    {
      return "Gallery193491/gallery_925333_817706_193491/" + photoFiles[position];
    }
    return "";
  }
  
  private void setPhotoAsWallpaper(int position)
  {
    if (this.wallpaperEnabled)
    {
      // On devices before Gingerbread without "Set as" support, the asset stream is written
      // straight to the system wallpaper.
      if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperHelper.isSetAsSupported()))
      {
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "")
        {
          try
          {
            // Raised before setStream so the WALLPAPER_CHANGED broadcast that follows shows the
            // success toast.
            this.wallpaperPending = true;
            InputStream stream = getResources().getAssets().open(assetPath);
            try
            {
              WallpaperManager.getInstance(this).setStream(stream);
            }
            finally
            {
              // The stream is closed even if setStream throws; the IOException path then clears
              // the flag and shows the failure toast.
              stream.close();
            }
            getActivityTitleForAnalytics();
            return;
          }
          catch (IOException e)
          {
            this.wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }
        }
        return;
      }
      if (this.wallpaperEnabled)
      {
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "")
        {
          // wallpaperEnabled is true inside this block, so the copy is saved under the "wallpaper"
          // base name.
          Uri savedUri = saveToPictures(position, this.wallpaperEnabled);
          if (savedUri == null)
          {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }
          File savedFile = new File(savedUri.getPath());
          String absolutePath = savedFile.getAbsolutePath();
          // Looks up the MediaStore row whose _data column equals the saved path, to get a content
          // URI other apps can open.
          Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
          Uri mediaUri;
          if ((cursor != null) && (cursor.moveToFirst()))
          {
            int mediaId = cursor.getInt(cursor.getColumnIndex("_id"));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
          }
          else if (savedFile.exists())
          {
            ContentValues values = new ContentValues();
            values.put("_data", absolutePath);
            mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          else
          {
            mediaUri = null;
          }
          // Closed after both branches, since the insert branch does not read the cursor.
          if (cursor != null)
          {
            cursor.close();
          }
          if (mediaUri != null)
          {
            // ATTACH_DATA with an image type lists apps that accept a "Set as" image, such as
            // wallpaper or contact photo pickers.
            Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
            attachIntent.setDataAndType(mediaUri, "image/*");
            attachIntent.putExtra("mimeType", "image/*");
            // Grants the receiver both read and write access to the URI.
            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
            // Starts the chooser in a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try
            {
              startActivity(chooser);
              return;
            }
            catch (ActivityNotFoundException e)
            {
              // If the chooser cannot be started, the system wallpaper picker is opened when
              // available; otherwise the asset is streamed directly, as in the old-device branch.
              if (WallpaperHelper.hasWallpaperPicker())
              {
                WallpaperHelper.openWallpaperPicker(this);
                return;
              }
              try
              {
                if (assetPath != "")
                {
                  try
                  {
                    this.wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(assetPath);
                    try
                    {
                      WallpaperManager.getInstance(this).setStream(stream);
                    }
                    finally
                    {
                      stream.close();
                    }
                    getActivityTitleForAnalytics();
                    return;
                  }
                  catch (IOException ioException)
                  {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                  }
                }
                return;
              }
              catch (NullPointerException nullPointerException)
              {
                return;
              }
            }
          }
        }
      }
    }
  }
  
  @Override
  public final void onPageScrollStateChanged(int state) {}
  
  @Override
  public final void onPageScrolled(int position, float positionOffset, int offsetPixels)
  {
    // While dragging, the current page and the one entering from the right are both visible, so
    // both get the caption state without animation.
    updateFragmentState(position, this.captionsVisible, false);
    updateFragmentState(position + 1, this.captionsVisible, false);
  }
  
  @Override
  public final void onPageSelected(int position)
  {
    this.viewPager.activeView = null;
    // The newly selected page is synced with the caption state without animation.
    updateFragmentState(position, this.captionsVisible, false);
  }
  
  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery193491_activity_title);
  }
  
  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }
  
  @Override
  protected int getDetailOverridesResId()
  {
    // The two unpinned detail styles are swapped for their pinned versions; any other style is
    // returned unchanged.
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
    {
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    return resId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : resId;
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
  protected boolean isParentReachable()
  {
    return navigationHelper.isParentReachable(this, "material");
  }
  
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int currentItem = this.viewPager.getCurrentItem();
    // The group IDs below match those added in onCreateContextMenu: 1 is wallpaper and 3 is share;
    // group 2 is consumed without action.
    if (currentItem != -1)
    {
      switch (item.getGroupId())
      {
      case 1: 
        if (this.wallpaperEnabled)
        {
          requestStoragePermissionThenSet();
        }
        break;
      case 2: 
        break;
      case 3: 
        if (this.shareEnabled)
        {
          Intent shareIntent = createShareIntent(currentItem);
          if (shareIntent != null)
          {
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
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery193491_activity_title);
    // Saved state takes priority, defaulting to true when the key is missing; a fresh start uses
    // captionsDefault.
    this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsDefault;
    this.photoSettings = PhotoSettings.getInstance(this);
    // Listens for the system wallpaper change so that WallpaperReceiver can confirm a direct set.
    IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    registerReceiver(this.wallpaperReceiver, filter);
    this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
    // Puts a 16 dp gap between pages, converted to pixels; at density 2.0 that is 32 px.
    this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F,
        getResources().getDisplayMetrics()));
    this.viewPager.setAdapter(this.pagerAdapter);
    this.viewPager.setOnPageChangeListener(this);
    // When enabled, the pager opens at the "index_position" extra without animation; a missing
    // extra or -1 leaves page 0.
    if (this.openAtIndex)
    {
      Bundle extras = getIntent().getExtras();
      int startIndex;
      if (extras != null)
      {
        startIndex = extras.getInt("index_position", -1);
      }
      else
      {
        startIndex = -1;
      }
      if (startIndex != -1)
      {
        this.viewPager.setCurrentItem(startIndex, false);
      }
    }
    // onDelayedAdLoad repeats this call to load the same content banner again.
    AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (this.wallpaperEnabled)
    {
      // The group ID, not the item ID (0), is what onContextItemSelected switches on.
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (this.shareEnabled)
    {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null)
    {
      // The inflated menu's captions and wallpaper items are removed when their features are off.
      if (!this.captionsDefault)
      {
        menu.removeItem(R.id.captions);
      }
      if (!this.wallpaperEnabled)
      {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (this.shareEnabled)
    {
      // The share item is added at runtime with R.id.share, which onOptionsItemSelected handles.
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null)
      {
        // Keeps the share action always shown in the toolbar.
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Pairs with the registerReceiver call in onCreate; a receiver left registered would leak the
    // activity.
    unregisterReceiver(this.wallpaperReceiver);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    // Wallpaper and share are dispatched here; the captions toggle is handled after the switch.
    if (itemId != R.id.captions)
    {
      switch (itemId)
      {
      case R.id.set_as_wallpaper: 
        requestStoragePermissionThenSet();
        return true;
      case R.id.share: 
        startActivity(createShareIntent(this.viewPager.getCurrentItem()));
        return true;
      default: 
        return super.onOptionsItemSelected(item);
      }
    }
    // Flips the shared state and animates only the visible page.
    this.captionsVisible = !this.captionsVisible;
    int currentItem = this.viewPager.getCurrentItem();
    updateFragmentState(currentItem, this.captionsVisible, true);
    // Other live pages are updated without animation through the adapter's weak references;
    // collected or not-yet-created pages are skipped and get the current state from getItem when
    // created.
    for (int position = 0; position < this.pagerAdapter.getCount(); position++)
    {
      Fragment fragment = null;
      WeakReference<Fragment> reference = this.pagerAdapter.fragmentReferences.get(position);
      if (reference != null)
      {
        fragment = reference.get();
      }
      PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
      if ((position != currentItem) && (photoFragment != null))
      {
        photoFragment.setCaptionsVisible(this.captionsVisible, false);
      }
    }
    return true;
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Other request codes are left to the superclass.
    if (requestCode != 2)
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    // Denial or an empty result does nothing.
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
    {
      setPhotoAsWallpaper(this.viewPager.getCurrentItem());
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
    {
      // Uses the same key and default as onCreate.
      this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (outState != null)
    {
      // Saved so the caption toggle survives recreation, e.g. rotation.
      outState.putBoolean("CaptionState", this.captionsVisible);
    }
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
  }
  
  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }
  
  /**
   * Shows the success toast only when wallpaperPending is set; wallpapers set through the
   * ATTACH_DATA route do not raise the flag, so they produce no toast.
   */
  private final class WallpaperReceiver
    extends BroadcastReceiver
  {
    private WallpaperReceiver() {}
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (Gallery193491.this.wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery193491.this.wallpaperPending = false;
      }
    }
  }
  
  /**
   * Supplies one PhotoViewerFragment per entry of the photo files array and tracks live fragments
   * by position.
   */
  public final class PhotoPagerAdapter
    extends FragmentStatePagerAdapter
  {
    /**
     * Weak references let destroyed fragments be garbage-collected while the activity can still
     * reach the live ones.
     */
    Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<>();
    
    public PhotoPagerAdapter(FragmentManager fragmentManager)
    {
      super(fragmentManager);
    }
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      // Clearing the reference on destroy makes the caption loop in onOptionsItemSelected skip
      // this page.
      WeakReference<Fragment> reference = this.fragmentReferences.get(position);
      if (reference != null)
      {
        reference.clear();
      }
    }
    
    @Override
    public final int getCount()
    {
      // Re-reads the files array on each call, so the page count always equals its length.
      return Gallery193491.this.getResources().getStringArray(R.array.Gallery193491_photo_files).length;
    }
    
    @Override
    public final Fragment getItem(int position)
    {
      Resources resources = Gallery193491.this.getResources();
      if (resources != null)
      {
        // The title and caption arrays are indexed by the same position and must be at least as
        // long as the files array.
        String[] photoFiles = resources.getStringArray(R.array.Gallery193491_photo_files);
        String[] photoTitles = resources.getStringArray(R.array.Gallery193491_photo_titles);
        String[] photoCaptions = resources.getStringArray(R.array.Gallery193491_photo_captions);
        if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
        {
          // Each new fragment gets the caption state current at creation time, along with the
          // shared photo settings.
          return PhotoViewerFragment.newInstance("Gallery193491/gallery_925333_817706_193491/" + photoFiles[position],
              photoTitles[position], photoCaptions[position], Gallery193491.this.captionsVisible,
              Gallery193491.this.photoSettings);
        }
      }
      return null;
    }
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
      // super returns the existing fragment for this position or a new one from getItem; any old
      // reference is cleared and replaced.
      Object item = super.instantiateItem(container, position);
      if (item != null)
      {
        PhotoViewerFragment fragment = (PhotoViewerFragment) item;
        WeakReference<Fragment> reference = this.fragmentReferences.get(position);
        if (reference != null)
        {
          reference.clear();
        }
        this.fragmentReferences.put(position, new WeakReference<Fragment>(fragment));
      }
      return item;
    }
  }
}
