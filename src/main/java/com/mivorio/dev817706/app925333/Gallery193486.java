/*
 * Shows a swipeable pager of photos whose file names, titles and captions come from three parallel
 * string-array resources, each page a PhotoViewerFragment loading an asset under a fixed folder.
 * Caption visibility is one activity-wide flag, saved in the instance state under "CaptionState"
 * and pushed to fragments on page changes and when toggled from the options menu. Setting a
 * wallpaper passes a storage permission check, copies the current asset into public Pictures,
 * finds or inserts its MediaStore row and offers an ACTION_ATTACH_DATA chooser, falling back to a
 * wallpaper picker or to WallpaperManager. Sharing wraps an ACTION_SEND intent that points at a
 * content URI for the asset. A WALLPAPER_CHANGED receiver, registered in onCreate and unregistered
 * in onDestroy, toasts only while a direct set is pending.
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

public class Gallery193486 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * Static, so one checker is shared by every instance; isParentReachable delegates to it with
	 * "material".
	 */
	private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();
	
	/**
	 * Inner class so it can read and clear the activity's wallpaperPending flag; one pending set
	 * yields one toast, and later WALLPAPER_CHANGED broadcasts are ignored until the flag is
	 * raised again.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
        public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
                Toast.makeText(context, com.mivorio.dev817706.app925333.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
		}
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps a position to a weak reference to the fragment last returned by instantiateItem, so
		 * the caption toggle can reach built pages without keeping them alive; get() may return
		 * null for destroyed or collected pages.
		 */
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only the reference is cleared; the key stays, so a later lookup finds a reference
            // whose get() is null.
            WeakReference<Fragment> frag = pageFragments.get(position);
            if (frag != null) {
                frag.clear();
            }
        }

        @Override
        public final int getCount() {
			Resources res = getResources();

			// Page count follows the files array alone; getItem indexes titles and captions with
			// the same position, so those arrays must be at least as long.
			return res.getStringArray(R.array.Gallery193486_photo_files).length;
		}

        @Override
        public final Fragment getItem(int position) {
			Resources res = getResources();
			PhotoViewerFragment frag = null;
			if (res != null) {
				String[] files = res.getStringArray(R.array.Gallery193486_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery193486_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery193486_photo_captions);
				if (files != null && titles != null && captions != null) {
					// Each new fragment takes the current captionsVisible, so pages built after a
					// toggle already match it.
					frag = PhotoViewerFragment.newInstance(
							"Gallery193486/gallery_925333_817706_193486/" + files[position],
							titles[position], captions[position], captionsVisible, appConfig);
				}
			}

            return frag;
		}

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment the FragmentManager already holds for this
            // position when there is one, which lets refreshPhotoFragment use this as a lookup;
            // the previous weak reference is cleared before being replaced.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;
                WeakReference<Fragment> fragmentRef = pageFragments.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                pageFragments.put(position, new WeakReference<Fragment>(frag));
            }
            return obj;
        }
    }

	@Override
	protected int getDetailOverridesResId() {
		// Maps the two unpinned detail styles to their pinned counterparts; any other style id is
		// returned unchanged.
		final int resId = super.getDetailOverridesResId();
		//Modify background image to match pinned/unpinned status - if general settings have background image override
		if (resId == com.mivorio.dev817706.app925333.R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return com.mivorio.dev817706.app925333.R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == com.mivorio.dev817706.app925333.R.style.DetailOverrides_UnpinnedNoImage) {
			return com.mivorio.dev817706.app925333.R.style.DetailOverrides_PinnedNoImage;
		} else {
            return resId;
        }
	}

    private PhotoViewPager pager;
	Gallery193486.PhotoPagerAdapter pagerAdapter;
	int lastPosition = -1;
	private boolean hasStartIndex = false;
	private boolean canSetWallpaper = false;
	private boolean canShare = false;
	/**
	 * Starting caption state when nothing was saved; onCreateOptionsMenu also removes the captions
	 * item when it is false.
	 */
	private boolean defaultCaptionState = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Raised just before WallpaperManager.setStream; lowered on IOException or after the receiver
     * shows its toast.
     */
    private boolean wallpaperPending = false;
    
	private boolean captionsVisible = defaultCaptionState;
	/**
	 * Assigned in onCreate before the adapter is created, so every fragment receives the loaded
	 * settings.
	 */
	private PhotoSettings appConfig = null;

	/**
	 * Copies the asset into a subfolder of public Pictures under a free name and asks the media
	 * scanner to index it. If the copy fails, the IOException is logged and null is returned.
	 */
	private Uri exportPhotoToStorage(int position, boolean isWallpaper) {
		// An empty path means the position is out of range or its file entry is empty.
		String assetPath = getPhotoPath(position);
		if (assetPath == "") {
			return null;
		}
		Uri uri = Uri.parse(assetPath);
		if (uri == null) {
			return null;
		}

		String fileSegment = uri.getLastPathSegment();
		String fileName = fileSegment;
		// The extension keeps its dot; the segment must contain a dot, because lastIndexOf returns
		// -1 and substring(-1) throws.
		String fileExt = fileSegment.substring(fileSegment.lastIndexOf("."));

		if (isWallpaper) {
			if (fileSegment != null && !"".equals(fileSegment)) {
				fileExt = fileSegment.substring(fileSegment.lastIndexOf("."));
			} else {
				fileExt = ".jpg";
			}
			// For wallpapers only the extension survives, e.g. "sunset.png" becomes base
			// "wallpaper" with ".png", giving "wallpaper.png" or a numbered variant.
			fileName = "wallpaper";
		} else {
			if (fileSegment == null || "".equals(fileSegment)) {
				fileName = "image";
				fileExt = ".jpg";
			}
		}

		File outDir = null;
		// FROYO and later use the public Pictures directory API; older builds assemble the same
		// Pictures path from the storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			outDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					File.separator + "Chord Lagu Dewa 19");
		} else {
			outDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19");
		}
		if (!outDir.exists()) {
			// The result of mkdirs is not checked; if the folder cannot be made, opening the
			// output file throws FileNotFoundException, which the catch below turns into a null
			// return.
			outDir.mkdirs();
		}

		String availFilePath = outDir.getAbsolutePath();
		if (availFilePath != null) {
			availFilePath = findAvailableFilePath(availFilePath, fileName, fileExt);
		}

		Uri outUri = null;
		File outFile = null;
		if (availFilePath != null) {
			outUri = Uri.parse(availFilePath);
			if (outUri != null) {
				outFile = new File(outUri.getPath());
			}
		}
		if (outFile != null) {
			try {
				// openFd works only for assets stored uncompressed in the package; a compressed
				// asset throws FileNotFoundException, which ends here with a null result.
				copyAssetToFile(this.getResources().getAssets().openFd(assetPath), outFile);
				// Asks the media scanner to index the copy; applyWallpaper still queries
				// MediaStore and inserts a row itself if the scan has not finished.
				this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri));
			} catch (IOException e) {
				e.printStackTrace();
				outUri = null;
			}
		}
		return outUri;
	}

	private static String findAvailableFilePath(String folderPath, String fileName, String fileExt) {
		String filename = fileName + fileExt;
		int fileCount = 0;
		File f = new File(folderPath, filename);
		while (f.exists()) {
			fileCount++;
			filename = fileName + fileCount + fileExt;
			f = new File(folderPath, filename);
		}
		return "file://" + folderPath + File.separator + filename;
	}

	/**
	 * Holds 2, the literal onRequestPermissionsResult matches; both request branches must use the
	 * same code or the result is passed to the superclass.
	 */
	private int permissionRequestCode;

	/**
	 * When already granted, applies the wallpaper at once; otherwise the flow continues
	 * asynchronously in onRequestPermissionsResult.
	 */
	private void ensureStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			applyWallpaper(pager.getCurrentItem());
		} else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.

				String msg = getString(com.mivorio.dev817706.app925333.R.string.file_save_permission_request);

				// Only the positive button requests the permission; cancel just dismisses the
				// dialog and nothing is set.
				final DialogInterface.OnClickListener permissionDialogListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery193486.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
						}
					}
				};
				final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setMessage(msg).setPositiveButton(android.R.string.ok, permissionDialogListener)
						.setNegativeButton(android.R.string.cancel, permissionDialogListener);
				builder.create().show();
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// A denial or an empty result array ends silently; codes other than 2 go to the
		// superclass.
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Uses the page current when the grant arrives, which may differ from the one
					// shown when the request was made.
					applyWallpaper(pager.getCurrentItem());
				}
				return;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void refreshPhotoFragment(int pos, boolean captions, boolean animate) {
		// Out-of-range positions are skipped, e.g. onPageScrolled on the last page asks for index
		// count, which is ignored.
		if (pos >= 0 && pos < pagerAdapter.getCount()) {
			final PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(
					pager, pos);
			if (frag != null) {
				frag.setCaptionsVisible(captions, animate);
			}
		}
	}
	
	/**
	 * Streams the asset through an 8 KiB buffer; any IOException is logged and rethrown so
	 * exportPhotoToStorage can return null.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {

			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outFile));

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
			// The input stream is closed before the output stream, which flushes the buffered
			// bytes to the file.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	//Returns null if sharing is disabled or no photo is specified
	private Intent createShareIntent(int position) {
		Intent intent = null;
		if (canShare) {
			if (canShare) {
				intent = new Intent(Intent.ACTION_SEND);
				// The MIME type is image/jpeg whatever the asset's extension; the stream URI is
				// the provider authority followed by the asset path from getPhotoPath.
				intent.setType("image/jpeg");
				String imgPath = getPhotoPath(position);
				if (imgPath != "") {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + imgPath));
				} else {
					intent = null;
				}
			}
			if (intent != null) {
				// The ACTION_SEND intent is wrapped in a chooser titled with share_using.
				return Intent.createChooser(intent, getString(com.mivorio.dev817706.app925333.R.string.share_using));
			}
		}

		return null;
	}

	/**
	 * Returns "" for an out-of-range position or an empty entry; callers test the result against
	 * "".
	 */
	private String getPhotoPath(int position) {
        Resources res = getResources();
        String fileName = "";
        String path = "";
        String[] photos = res.getStringArray(R.array.Gallery193486_photo_files);
        if (position >= 0 && position < photos.length) {
            fileName = photos[position];
            if (!"".equals(fileName)) {
                path = "Gallery193486/gallery_925333_817706_193486/" + fileName;
            }
        }
		return path;
	}

	/**
	 * With sharing of a MediaStore URI possible, tries chooser, then picker, then direct set; on
	 * older platforms without set-as support it sets the asset stream straight away.
	 */
	private void applyWallpaper(int pos) {

		if (!canSetWallpaper) {
			return;
		}
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isSetAsSupported()) {
			if (!canSetWallpaper) {
				return;
			}
			String imgPath = getPhotoPath(pos);
			if (imgPath != "") {
				File outFile = null;
				// canSetWallpaper is true at this point, so the copy is named with the "wallpaper"
				// base.
				Uri outUri = exportPhotoToStorage(pos, canSetWallpaper);
				if (outUri == null) {
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				Uri photoUri = null;
				outFile = new File(outUri.getPath());
				String absPath = outFile.getAbsolutePath();

				// Looks up an existing MediaStore row by its DATA path; a hit gives a URI such as
				// EXTERNAL_CONTENT_URI/42 for id 42.
				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
						MediaStore.Images.Media.DATA + "=? ",
						new String[]{absPath}, null);

				if (cursor != null && cursor.moveToFirst()) {

					int id = cursor.getInt(cursor
							.getColumnIndex(MediaStore.MediaColumns._ID));
					photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

				} else if (outFile.exists()) {

					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, absPath);

					photoUri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				// Closed after both branches, since the cursor is needed only for the id lookup.
				if (cursor != null) {
					cursor.close();
				}
				if (photoUri != null) {
					Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					wallpaperIntent.setDataAndType(photoUri, "image/*");
					wallpaperIntent.putExtra("mimeType", "image/*");
					// Read and write grants let the receiving app open the MediaStore URI.
					wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser and the chosen activity run in their own task.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooserIntent);
						return;
					} catch (ActivityNotFoundException e) {

						// Without a chooser target, the system wallpaper picker is preferred; only
						// when it is absent is the asset set directly.
						if (WallpaperHelper.hasWallpaperPicker()) {
							WallpaperHelper.openWallpaperPicker(this);
							return;
						} else {
							try {
								if (imgPath != "") {
									try {
										// Raised before setStream so the WALLPAPER_CHANGED
										// broadcast that follows triggers the success toast.
										wallpaperPending = true;
										InputStream is = getResources().getAssets().open(imgPath);
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
										try {
											wallpaperManager.setStream(is);
										} finally {
											is.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException e2) {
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
		} else {
			// Older platforms set the asset stream directly without copying it to storage.
			String imgPath = getPhotoPath(pos);
			if (imgPath != "") {
				try {
					wallpaperPending = true;
					InputStream is = this.getResources().getAssets().open(imgPath);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					try {
						wallpaperManager.setStream(is);
					} finally {
						is.close();
					}
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	@Override
    protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery193486_activity_title);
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
    protected boolean isParentReachable() {
		// Reachability of the parent screen is decided by the shared theme checker.
		if (themeHelper.isParentReachable(this, "material")) {
			return true;
		} else {
			return false;
		}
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

		final int curItem = pager.getCurrentItem();

		if (curItem != -1) {
			// Group ids match those used in onCreateContextMenu: 1 for wallpaper, 3 for share;
			// group 2 is consumed with no action.
			switch (item.getGroupId()) {
				case 1:
					if (canSetWallpaper) {
						ensureStoragePermission();
					}
					return true;
				case 2:
					return true;
				case 3:
					if (canShare) {
						final Intent intent = createShareIntent(curItem);
						if (intent != null) {
							startActivity(intent);
						}
					}
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery193486_activity_title);

		captionsVisible = defaultCaptionState;
		if (savedInstanceState != null) {
			// Without a saved "CaptionState", restored instances default to true while fresh ones
			// use defaultCaptionState.
			captionsVisible = savedInstanceState.getBoolean("CaptionState",
					true);
		}

		appConfig = PhotoSettings.getInstance(this);

		//Register for wallpaper notifications        
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Paired with unregisterReceiver in onDestroy; the receiver lives for the whole activity
        // so it can catch the change after a direct set.
        registerReceiver(wallpaperReceiver, intentFilter);

		Bundle extras = null;
		pagerAdapter = new Gallery193486.PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp to pixels, e.g. 32 px at density 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// The start page comes from the "index_position" extra; -1 or a missing extra leaves the
		// pager at page 0.
		if (hasStartIndex) {
			extras = getIntent().getExtras();
			int startIndex = -1;
			if (extras != null) {
				startIndex = extras.getInt("index_position", -1);
			}
			if (startIndex != -1) {
				pager.setCurrentItem(startIndex, false);
			}
		}

		AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (canSetWallpaper) {
			// Items are added only when the matching feature flag is on, so handlers see only
			// enabled groups.
			menu.add(1, 0, 0,
					R.string.photo_context_menu_wallpaper);
		}

		if (canShare) {
			menu.add(3, 0, 0,
					R.string.photo_context_menu_share);
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The captions toggle is shown only when captions start visible by default.
			if (!defaultCaptionState) {
				menu.removeItem(R.id.captions);
			}
			if (!canSetWallpaper) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

        if (canShare) {
			// Added with R.id.share so onOptionsItemSelected routes it to the share case.
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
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
		// Reloads the content banner into the same layout as onCreate.
		AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		final int curItem;
		switch (item.getItemId()) {
			case R.id.captions:
				// The current page animates its change; other tracked pages switch without
				// animation through the weak references.
				captionsVisible = !captionsVisible;
				curItem = pager.getCurrentItem();
				refreshPhotoFragment(curItem, captionsVisible, true);
				for (int pageNum = 0; pageNum < pagerAdapter.getCount(); pageNum++) {
					// Yields null for pages never instantiated or whose fragment was destroyed or
					// collected.
					final PhotoViewerFragment frag = pagerAdapter.pageFragments.get(pageNum) != null ? (PhotoViewerFragment) pagerAdapter.pageFragments
							.get(pageNum).get() : null;
					if (pageNum != curItem && frag != null) {
						frag.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;

			case R.id.share:
				startActivity(createShareIntent(pager.getCurrentItem()));
				return true;
				
			case R.id.set_as_wallpaper:
				ensureStoragePermission();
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
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int itemPosition, float itemPositionOffset, int offsetPixels) {
		// During a drag both the current page and the next one are on screen, so both get the
		// current caption state.
		refreshPhotoFragment(itemPosition, captionsVisible, false);
		refreshPhotoFragment(itemPosition + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		// Clears the pager's activeView before the newly selected fragment is refreshed.
		pager.activeView = null;
		refreshPhotoFragment(position, captionsVisible, false);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the flag from the bundle, again defaulting to true when the key is missing.
			captionsVisible = savedInstanceState.getBoolean("CaptionState",
					true);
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
		if(outState != null) {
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
		// The layout must provide the pager and contentAdLayout ids that onCreate looks up.
		setContentView(R.layout.photo_main);
	}
}
