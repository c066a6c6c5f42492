/*
 * Shows a fixed set of bundled photo assets in a swipeable pager, one PhotoViewerFragment per
 * entry of the photo file string array, with captions whose on/off state follows the user across
 * pages and is kept in the saved instance state. The pager adapter keeps weak references to the
 * fragments it instantiates, so toggling captions can reach every live page. Context and options
 * menu items lead either to sharing through a content URI chooser or to setting a wallpaper. The
 * wallpaper path first checks the write-storage permission, then either streams the asset straight
 * into WallpaperManager or copies it to a public pictures folder, registers it with MediaStore and
 * offers a "set as" chooser. A broadcast receiver for wallpaper changes shows a success toast only
 * while a wallpaper request is pending.
 */
package com.mivorio.dev817706.app925333;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Gallery193462 extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Static, so one checker is shared by every instance; only isParentReachable uses it.
	 */
	private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();

	/**
	 * Set to 2 by checkStoragePermission before any request, matching the case 2 branch in
	 * onRequestPermissionsResult.
	 */
	private int permissionRequestCode;

	/**
	 * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy; it reads
	 * and clears the outer wallpaperPending flag, so each request gives at most one toast and
	 * wallpaper changes made while no request is pending are ignored.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Page count and page content come from three parallel string arrays (files, titles, captions)
	 * indexed by the same position.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Keyed by page position; the references are weak so this map does not keep fragments
		 * alive after the state adapter drops them, and entries are cleared rather than removed,
		 * so a lookup may yield a reference whose get() is null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// The key stays in the map; only the reference is cleared, so the caption loop in
			// onOptionsItemSelected simply skips this page.
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null)
			{
				fragmentRef.clear();
			}
		}

		@Override
		public int getCount()
		{
			// Read from resources on every call; the titles and captions arrays must be at least
			// this long, since getItem indexes all three with the same position.
			return getResources().getStringArray(R.array.Gallery193462_photo_files).length;
		}

		@Override
		public Fragment getItem(int position)
		{
			// A new page starts with the current captionsVisible and photoSettings, so pages
			// created after a caption toggle already match it; null comes back only if resources
			// or an array are missing.
			Resources res = getResources();
			if (res != null)
			{
				String[] fileNames = res.getStringArray(R.array.Gallery193462_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery193462_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery193462_photo_captions);
				if (fileNames != null && titles != null && captions != null)
				{
					// Same folder prefix as getPhotoPath; the two must stay in step or sharing and
					// wallpaper would point at a different asset than the one shown.
					String fileName = "Gallery193462/gallery_925333_817706_193462/" + fileNames[position];
					return PhotoViewerFragment.newInstance(fileName, titles[position], captions[position], captionsVisible, photoSettings);
				}
			}
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass hands back the fragment already attached for this position if there
			// is one, and calls getItem only otherwise; refreshPageFragment relies on this to
			// reach the live fragment.
			Object pageObject = super.instantiateItem(container, position);

			if (pageObject != null)
			{
				// Update the map of page fragment references for refresh
				PhotoViewerFragment pageFragment = (PhotoViewerFragment)pageObject;
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null)
				{
					fragmentRef.clear();
				}
				// Any older reference for the same position was cleared above, so the map holds at
				// most one reference per page.
				fragmentRefs.put(position, new WeakReference<Fragment>(pageFragment));
			}

			return pageObject;
		}
	}

	int selectedIndex = -1;

	private static final String CAPTION_VISIBILITY_STATE = "CaptionState";
	/**
	 * Besides being the start state, false here makes onCreateOptionsMenu remove the captions
	 * toggle item.
	 */
	private static final boolean captionsDefault = false;
	private boolean captionsVisible = captionsDefault;

	PhotoPagerAdapter pagerAdapter;

	PhotoViewPager viewPager;

	/**
	 * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
	 */
	private boolean openAtIndex = false;
	/**
	 * Set true just before WallpaperManager.setStream and cleared either by the receiver or when
	 * setting the stream throws.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Gates the wallpaper menu items and every wallpaper action in this class.
	 */
	private boolean canSetWallpaper = false;
	/**
	 * Gates the share menu items and createShareIntent.
	 */
	private boolean canShare = false;
	private PhotoSettings photoSettings = null;

	private Uri copyPhotoToPictures(final int positionIndex, final boolean isWallpaper)
	{
		final String photoFileSrc = getPhotoPath(positionIndex);
		File photoFileDst = null;
		if (photoFileSrc != "")
		{
			final Uri srcUri = Uri.parse(photoFileSrc);
			if (srcUri != null)
			{
				// Holds the whole last path segment, extension included; the extension is cut from
				// its last dot on the next line.
				String nameExcludingExt = srcUri.getLastPathSegment();
				String extName = nameExcludingExt.substring(nameExcludingExt.lastIndexOf("."));
				String photosFolderName;
				if (isWallpaper)
				{
					// Default name for a photo being used as a wallpaper
					if (nameExcludingExt != null && !"".equals(nameExcludingExt))
					{
						extName = nameExcludingExt.substring(nameExcludingExt.lastIndexOf("."));
						nameExcludingExt = "wallpaper";
					}
					else
					{
						nameExcludingExt = "wallpaper";
						extName = ".jpg";
					}
				}
				else if (nameExcludingExt == null || "".equals(nameExcludingExt))
				{
					// Default name for a photo without a file name
					nameExcludingExt = "image";
					extName = ".jpg";
				}
				// From API 8 the public Pictures directory is asked for directly; earlier releases
				// build the same Pictures path under the external storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					photosFolderName = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Chord Lagu Dewa 19";
				}
				else
				{
					photosFolderName = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
						+ "Chord Lagu Dewa 19";
				}
				final File photosFolder = new File(photosFolderName);
				// If the folder still cannot be created, opening the output file later throws
				// FileNotFoundException, an IOException, and null is returned.
				if (!photosFolder.exists())
				{
					photosFolder.mkdirs();
				}
				photosFolderName = photosFolder.getAbsolutePath();
				if (photosFolderName != null)
				{
					final String photosFolderFilepath = uniqueFilePath(photosFolderName, nameExcludingExt, extName);
					final Uri dstUri;
					if (photosFolderFilepath != null)
					{
						dstUri = Uri.parse(photosFolderFilepath);
						if (dstUri != null)
						{
							photoFileDst = new File(dstUri.getPath());
						}
					}
					else
					{
						dstUri = null;
					}
					if (photoFileDst != null)
					{
						try
						{
							// openFd throws for an asset it cannot map directly; that IOException
							// is caught below and null is returned.
							final AssetFileDescriptor assetDesc = getResources().getAssets().openFd(photoFileSrc);
							copyAssetToFile(assetDesc, photoFileDst);
							// The scan runs on its own schedule, which is why setAsWallpaper falls
							// back to inserting a MediaStore row when its lookup finds nothing.
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri);
							sendBroadcast(mediaScanIntent);
						}
						catch (final IOException e)
						{
							e.printStackTrace();
							return null;
						}
					}
					return dstUri;
				}
			}
		}
		return null;
	}

	private static String uniqueFilePath(final String extStorageDir, final String nameExcludingExt, final String suffix)
	{
		String result = null;
		String candidateFileName = nameExcludingExt + suffix;
		File candidateFile = new File(extStorageDir, candidateFileName);
		int revisionNo = 0;
		while (candidateFile.exists())
		{
			revisionNo += 1;
			candidateFileName = nameExcludingExt + String.valueOf(revisionNo) + suffix;
			candidateFile = new File(extStorageDir, candidateFileName);
		}
		result = ContentResolver.SCHEME_FILE + "://" + extStorageDir + File.separator + candidateFileName;
		return result;
	}

	/**
	 * Entry point for wallpaper requests from both menus; with the permission already granted the
	 * current page is set right away, otherwise the permission is requested, after a rationale
	 * dialog when Android asks for one, and onRequestPermissionsResult finishes the work.
	 * Cancelling the dialog drops the request.
	 */
	private void checkStoragePermission()
	{
		permissionRequestCode = 2;
		final int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (writePermission != android.content.pm.PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Explain why the permission is needed before requesting it
				String message = this.getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery193462.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									permissionRequestCode);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};
				new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		}
		else
		{
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}

	/**
	 * Indexes outside the page range are ignored, which lets onPageScrolled pass position + 1
	 * while on the last page; instantiateItem fetches the live fragment, or creates one, so it can
	 * be given the caption state.
	 */
	private void refreshPageFragment(final int viewIndex, final boolean showCaptions, final boolean animate)
	{
		if (viewIndex >= 0 && viewIndex < pagerAdapter.getCount())
		{
			final PhotoViewerFragment pageFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, viewIndex);
			if (pageFragment != null)
			{
				pageFragment.setCaptionsVisible(showCaptions, animate);
			}
		}
	}

	/**
	 * Copies the asset in 8 KB chunks until read returns -1, then closes both streams in finally;
	 * any IOException is printed and rethrown so copyPhotoToPictures can return null.
	 */
	private static void copyAssetToFile(final AssetFileDescriptor assetFD, final File file) throws IOException
	{
		InputStream input = null;
		OutputStream output = null;
		try
		{
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(assetFD.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(file));
			while (true)
			{
				final int count = input.read(buffer);
				if (count == -1)
				{
					break;
				}
				output.write(buffer, 0, count);
			}
		}
		catch (final IOException e)
		{
			e.printStackTrace();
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
			catch (final IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(final int state)
	{
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int offsetPixels)
	{
		// While dragging, both the page at position and the one after it can be on screen, so both
		// get the caption state, without animation to avoid flicker mid-swipe.
		refreshPageFragment(position, captionsVisible, false);
		refreshPageFragment(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(final int position)
	{
		viewPager.activeView = null;
		refreshPageFragment(position, captionsVisible, false);
	}

	/**
	 * Returns null when sharing is off or the position has no photo; otherwise a chooser around an
	 * ACTION_SEND of type image/jpeg whose stream is a content URI made from the provider
	 * authority plus the asset path, so the receiving app reads the asset through that provider
	 * rather than from a file.
	 */
	private Intent createShareIntent(final int positionIndex)
	{
		Intent result = null;
		if (!canShare)
		{
			return null;
		}
		if (canShare)
		{
			result = new Intent(Intent.ACTION_SEND);
			result.setType("image/jpeg");
			final String photoFile = getPhotoPath(positionIndex);
			if (photoFile != "")
			{
				final Uri photoAssetUri = Uri.parse("content://" + "com.mivorio.dev817706.app925333.provider.FileAssetProvider" + '/' + photoFile);
				result.putExtra(Intent.EXTRA_STREAM, photoAssetUri);
			}
			else
			{
				// No photo at this position
				result = null;
			}
		}
		if (result != null)
		{
			result = Intent.createChooser(result, getString(R.string.share_using));
		}
		return result;
	}

	/**
	 * Gives the asset path under the gallery folder, or an empty string for an index outside the
	 * array or a blank entry; callers treat the empty string as "no photo".
	 */
	private String getPhotoPath(final int index)
	{
		final String[] photoNames = getResources().getStringArray(R.array.Gallery193462_photo_files);
		String photoFileName = "";
		if ((index >= 0 && index < photoNames.length) && !"".equals(photoNames[index]))
		{
			photoFileName = "Gallery193462/gallery_925333_817706_193462/" + photoNames[index];
		}
		return photoFileName;
	}

	/**
	 * Two routes: below API 9, when WallpaperHelper reports no "set as" support, the asset is
	 * streamed into WallpaperManager; otherwise the asset is copied out, given a MediaStore
	 * content URI and offered through an ACTION_ATTACH_DATA chooser.
	 */
	private void setAsWallpaper(final int positionIndex)
	{
		if (!canSetWallpaper)
		{
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported())
		{
			// Before API 9 the wallpaper is set directly with WallpaperManager
			final String selectedFileName = getPhotoPath(positionIndex);
			if (selectedFileName != "")
			{
				try
				{
					// Raised before setStream so the WALLPAPER_CHANGED broadcast that follows
					// finds it set and shows the success toast.
					wallpaperPending = true;
					final InputStream is = getResources().getAssets().open(selectedFileName);
					try
					{
						WallpaperManager.getInstance(Gallery193462.this).setStream(is);
					}
					finally
					{
						is.close();
					}
					getActivityTitleForAnalytics();
				}
				catch (final IOException ioe)
				{
					wallpaperPending = false;
					Toast.makeText(Gallery193462.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{
			// Otherwise the copied photo is handed to a "set as" chooser
			if (!canSetWallpaper)
			{
				return;
			}
			final String selectedFileName = getPhotoPath(positionIndex);
			if (selectedFileName != "")
			{
				// canSetWallpaper is true here because of the checks above, so the copy is always
				// named "wallpaper" plus a number and extension.
				final Uri fileURI = copyPhotoToPictures(positionIndex, canSetWallpaper);
				if (fileURI == null)
				{
					Toast.makeText(Gallery193462.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				final File toFile = new File(fileURI.getPath());
				String absolutePath = toFile.getAbsolutePath();

				// Looks the copy up in MediaStore by its file path to get a content URI; if the
				// scanner has not indexed it yet but the file exists, a row with that path is
				// inserted instead.
				String where = MediaStore.Images.Media.DATA+"=? ";
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, where, new String[] { absolutePath }, null);
				Uri imageUri = null;
				if (cursor != null && cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
					imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				} else if (toFile.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, absolutePath);
					imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				if (cursor != null)
				{
					cursor.close();
				}

				if (imageUri != null)
				{
					Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
					i.setDataAndType(imageUri, "image/*");
					i.putExtra("mimeType", "image/*");
					// Lets whichever app handles the chooser read the MediaStore entry behind the
					// content URI.
					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					i = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
					// Needed so the chooser can start as a new task.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try
					{
						startActivity(i);
					}
					catch (final ActivityNotFoundException e)
					{
						// With no app to take the chooser, it falls back to the wallpaper
						// picker, or to setting the wallpaper straight from the asset.
						if (WallpaperHelper.hasWallpaperPicker())
						{
							WallpaperHelper.openWallpaperPicker(Gallery193462.this);
						}
						else if (selectedFileName != "")
						{
							try
							{
								wallpaperPending = true;
								final InputStream is = getResources().getAssets().open(selectedFileName);
								try
								{
									WallpaperManager.getInstance(Gallery193462.this).setStream(is);
								}
								finally
								{
									is.close();
								}
								getActivityTitleForAnalytics();
							}
							catch (final IOException ioe)
							{
								wallpaperPending = false;
								Toast.makeText(Gallery193462.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
							catch (NullPointerException e2)
							{
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery193462_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId()
	{
		int resId = super.getDetailOverridesResId();

		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			resId = R.style.DetailOverrides_PinnedNoImage;
		}

		return resId;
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
		// Decided by the shared theme checker against the "material" theme name.
		return themeHelper.isParentReachable(this, "material");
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
	public boolean onContextItemSelected(final MenuItem item)
	{
		boolean handled = true;
		final int viewIndex = viewPager.getCurrentItem();

		if (viewIndex != -1)
		{
			switch (item.getGroupId())
			{
				case 1: // Set as wallpaper
					if (canSetWallpaper)
					{
						checkStoragePermission();
					}
					break;

				case 2:
					break;

				case 3: // Share
					if (canShare)
					{
						final Intent shareIntent = createShareIntent(viewIndex);
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;

				default:
					// Default handling in parent activity
					handled = super.onContextItemSelected(item);
					break;
			}
			return handled;
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery193462_activity_title);

		if (savedInstanceState != null)
		{
			captionsVisible = savedInstanceState.getBoolean(CAPTION_VISIBILITY_STATE, true);
		}
		else
		{
			captionsVisible = captionsDefault;
		}

		photoSettings = PhotoSettings.getInstance(this);

		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; registering it anywhere else would break
		// that pairing.
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 16 dp to pixels for the current screen, so a density of 2.0 gives a 32 px gap
		// between pages.
		final float pageMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin((int)pageMarginPx);
		// The adapter must be attached before setCurrentItem below, or there would be no page to
		// move to.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		if (openAtIndex)
		{
			int pageNo = -1;
			final Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				pageNo = extras.getInt("index_position", -1);
			}
			if (pageNo != -1)
			{
				viewPager.setCurrentItem(pageNo, false);
			}
		}

		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, layout, AdSlots.Placement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Add menu items
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (canSetWallpaper)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (canShare)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			if (!captionsDefault)
			{
				menu.removeItem(R.id.captions);
			}
			if (!canSetWallpaper)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (canShare)
		{
			MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (share != null)
			{
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share != null)
				{
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		// Loads the content banner into the same layout that onCreate used.
		super.onDelayedAdLoad();
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, layout, AdSlots.Placement.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.captions:
				captionsVisible = !captionsVisible;
				// Make sure current fragment has required caption state
				final int viewIndex = viewPager.getCurrentItem();
				refreshPageFragment(viewIndex, captionsVisible, true);
				// Bring the other live fragments to the same caption state
				for (int pageIndex = 0; pageIndex < pagerAdapter.getCount(); pageIndex++)
				{
					Fragment cachedFragment = null;
					final WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(pageIndex);
					if (fragmentRef != null)
					{
						cachedFragment = fragmentRef.get();
					}
					final PhotoViewerFragment pageFragment = (PhotoViewerFragment)cachedFragment;
					if (pageIndex != viewIndex && pageFragment != null)
					{
						pageFragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;

			case R.id.set_as_wallpaper:
				checkStoragePermission();
				return true;

			case R.id.share:
				// The share item exists only when canShare is true, since onCreateOptionsMenu adds
				// it under that condition.
				startActivity(createShareIntent(viewPager.getCurrentItem()));
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsWallpaper(viewPager.getCurrentItem());
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			captionsVisible = savedInstanceState.getBoolean(CAPTION_VISIBILITY_STATE, true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		// Pairs with the reads in onCreate and onRestoreInstanceState.
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			outState.putBoolean(CAPTION_VISIBILITY_STATE, captionsVisible);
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
}
