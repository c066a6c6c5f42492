/*
 * Shows a swipeable photo pager. Each page is a PhotoViewerFragment built from an asset path, a
 * title and a caption taken from string-array resources at the same index. Page changes, the
 * caption toggle and the context and options menus all act on pager.getCurrentItem().
 * refreshFragment reaches a live page by asking the adapter to instantiate it. captionsVisible is
 * shared state: it is saved in the bundle, passed to new pages in getItem, and pushed to cached
 * pages through the adapter's weak-reference map. Setting a wallpaper checks storage permission
 * first, then either streams the asset to WallpaperManager or copies it to Pictures and offers it
 * to an ACTION_ATTACH_DATA chooser; wallpaperSetPending ties that work to the broadcast receiver
 * registered in onCreate.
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

public class Gallery193461 extends MivorioActivity
	implements ViewPager.OnPageChangeListener {
    
	/**
	 * Static, so every instance of this activity shares one checker; only isParentReachable uses
	 * it.
	 */
	private static ThemeChecker themeResolver = new ThemeChecker();
	
	// Feature flags of this gallery
	private boolean openAtIndex = false;
	/**
	 * Gates the wallpaper entries in both menus and every branch of setAsWallpaper, so while it is
	 * false no wallpaper route runs.
	 */
	private boolean wallpaperEnabled = false;
	/**
	 * Gates the runtime-added share option item, the context share entry, and the intent built by
	 * createShareIntent.
	 */
	private boolean shareEnabled = false;
	/**
	 * When false, onCreateOptionsMenu removes the captions item, so the toggle in
	 * onOptionsItemSelected cannot be reached.
	 */
	private boolean captionsAvailable = false;
	
    /**
     * Bundle key for captionsVisible, written in onSaveInstanceState and read in both onCreate and
     * onRestoreInstanceState.
     */
    private static final String CAPTION_STATE = "CaptionState";
    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy; the two
     * calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call. It is cleared on IOException, or
     * by the receiver once it shows the success toast, so wallpaper changes made elsewhere show no
     * toast.
     */
    private boolean wallpaperSetPending = false; 
    
    /**
     * Fields initialise in declaration order, so captionsAvailable already holds its value here;
     * onCreate overwrites this in either branch anyway.
     */
    private boolean captionsVisible = captionsAvailable;
    private PhotoSettings photoSettings = null;
    
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Set to 2 in checkStoragePermission, and onRequestPermissionsResult matches the literal 2, so
     * the two must change together.
     */
    private int storagePermissionRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setToolbarTitle(R.string.Gallery193461_activity_title);
    	
    	// After recreation the saved flag wins, defaulting to true if the key is absent; a fresh
    	// start takes captionsAvailable.
    	if(savedInstanceState != null) {
    		captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
    	} else {
    		captionsVisible = captionsAvailable;
    	}
    	
    	photoSettings = PhotoSettings.getInstance(this);
    	// The receiver stays registered for the activity's whole life; onDestroy undoes this.
    	IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    	registerReceiver(wallpaperReceiver, filter);
    	pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages. At a density of 2.0 this is 32 px;
        // the int cast truncates fractions.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMarginPx);
        pager.setAdapter(pagerAdapter);
        // The activity receives scroll and selection callbacks so captions on newly visible pages
        // match captionsVisible.
        pager.setOnPageChangeListener(this);
        // The "index_position" extra picks the starting page only when openAtIndex is set. A
        // missing extra or missing extras give -1, which leaves the pager on page 0; false jumps
        // without animation.
        if(openAtIndex) {
        	int indexPos = -1;
	    	Bundle data = getIntent().getExtras();
	    	if(data != null) {
	    		indexPos = data.getInt("index_position", -1);
	    	}
	    	if(indexPos != -1) {
		    	pager.setCurrentItem(indexPos, false);
	    	}
        }
        // onDelayedAdLoad repeats this same call to reload the banner.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);    
    }

	/**
	 * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state.
	 * For that reason cached pages are tracked through weak references rather than held directly.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			Resources resources = getResources();
			// The page count comes from the files array alone. getItem indexes the titles and
			// captions arrays at the same position, so they must be at least as long, or
			// ArrayIndexOutOfBoundsException is thrown.
			return resources.getStringArray(R.array.Gallery193461_photo_files).length;
		}		
		
		@Override
		public Fragment getItem(int index) {
			
			Resources resources = getResources();
			if(resources != null) {
				String[] photoFiles = resources.getStringArray(R.array.Gallery193461_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery193461_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery193461_photo_captions);
				if(photoFiles != null && photoTitles != null && photoCaptions != null) {
    				// The asset path uses the same folder prefix as getPhotoAssetPath. The
    				// captionsVisible value at creation time is fixed into the new fragment, so
    				// later toggles must reach it through setCaptionsVisible.
    				return PhotoViewerFragment.newInstance("Gallery193461" + "/" + "gallery_925333_817706_193461" + "/" +
						photoFiles[index], photoTitles[index], photoCaptions[index], captionsVisible, photoSettings);
				}
			}
			
			// Reached only when resources or one of the arrays is null.
			return null;
		}
		
        /**
         * Maps a position to the fragment last returned by instantiateItem. The references are
         * weak so the map does not keep destroyed fragments alive; cleared entries stay in the map
         * and return null from get().
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference lets the caption loop in onOptionsItemSelected skip this
            // destroyed page.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if(fragmentRef != null) {
                fragmentRef.clear();
            }
        }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Super returns the fragment already attached for this position or builds one through
			// getItem; refreshFragment relies on this to reach the live page. The cast assumes
			// every page is a PhotoViewerFragment.
			Object obj = super.instantiateItem(container, position);
			if(obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
                // Any older reference for the position is cleared before the new fragment replaces
                // it.
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if(fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return obj;
		}
	}

	int selectedPosition = -1;
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Group ids carry the action into onContextItemSelected: 1 means wallpaper and 3 means
		// share; every item id is 0.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if(wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}		
		if(shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
        // The action applies to the page currently shown, whatever view opened the menu.
        int position = pager.getCurrentItem();
        if(position == -1) {
        	return super.onContextItemSelected(menuItem);
        }

        // Dispatch is by group id, matching onCreateContextMenu. Group 2 is consumed with no
        // action, and unknown groups go to super.
        switch(menuItem.getGroupId()) {
			case 1:
				if(wallpaperEnabled) {
					checkStoragePermission();
				}
				return true;
			case 2:
				return true;
			case 3:
				if(shareEnabled) {
					// createShareIntent returns null when sharing is off or the entry has no file
					// name, hence the check.
					Intent intent = createShareIntent(position);
					if(intent != null) {
						startActivity(intent);
					}
				}
				return true;
			default:
				break;
		
        }
        return super.onContextItemSelected(menuItem);
	}

	private void checkStoragePermission() {		
		// Must match case 2 in onRequestPermissionsResult.
		storagePermissionRequestCode = 2; // an arbitrary number to identify the request
		final String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		// If permission is already granted, the wallpaper is set at once. Otherwise the request
		// goes out, and onRequestPermissionsResult finishes the job for whichever page is current
		// when the answer arrives.
		if (ContextCompat.checkSelfPermission(this, permission)
				!= PackageManager.PERMISSION_GRANTED) {
			
			// Explain why the permission is needed before requesting it
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					permission)) {
				
				String message = getString(R.string.file_save_permission_request);
				// OK sends the permission request; Cancel only dismisses the dialog, so no
				// wallpaper is set.
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
					    case DialogInterface.BUTTON_POSITIVE:
					    	ActivityCompat.requestPermissions(Gallery193461.this,
	                                new String[]{permission},
	                                storagePermissionRequestCode);
					        return;
					    case DialogInterface.BUTTON_NEGATIVE:
					    	// do nothing
					        break;
						}					
					}
				};
				AlertDialog.Builder builder = 
						new AlertDialog.Builder(this);
				builder.setMessage(message)
					    .setPositiveButton(android.R.string.ok, clickListener)
					    .setNegativeButton(android.R.string.cancel, clickListener);
				builder.create().show();
				
			} else {
				
				// No explanation needed, we can request the permission
				ActivityCompat.requestPermissions(this,
						new String[]{permission},
						storagePermissionRequestCode);
			}
		} else {
			// We already have permission
			setAsWallpaper(pager.getCurrentItem());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// Inflates the full menu, then removes the items whose feature flag is off.
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if(menu != null) {
			if(!captionsAvailable) {
				menu.removeItem(R.id.captions);
			}
			
			if(!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
	
		if(shareEnabled) {
			// Added at runtime with R.id.share so onOptionsItemSelected matches it; it is always
			// shown in the bar with its icon.
			MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if(shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch(menuItem.getItemId()) {
		case R.id.captions:
			// Only the current page animates the change (animate true). Other cached pages just
			// update their view, and pages created later get captionsVisible through getItem.
			captionsVisible = !captionsVisible;
			
			int currentPage = pager.getCurrentItem();
			refreshFragment(currentPage, captionsVisible, true);
			
			// Walks every position. Absent or cleared references yield null and are skipped, and
			// the current page is skipped because it was updated above.
			for(int index = 0; index < pagerAdapter.getCount(); index++) {
				Fragment cachedFragment = null;
				WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(index);
				if(fragmentRef != null) {
					cachedFragment = fragmentRef.get();
				}
				PhotoViewerFragment fragment = (PhotoViewerFragment)cachedFragment;
				if(index != currentPage && fragment != null) {
					fragment.setCaptionsVisible(captionsVisible, false);
				}
			}
			return true;
		case R.id.set_as_wallpaper:
			// Same permission-first route as the context menu's wallpaper entry.
			checkStoragePermission();
			return true;
		case R.id.share:
			Intent intent = createShareIntent(pager.getCurrentItem());
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(menuItem);			
		}
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Storing the flag lets onCreate and onRestoreInstanceState bring back the user's caption
    	// choice.
    	if(outState != null) {
    		outState.putBoolean(CAPTION_STATE, captionsVisible);
    	}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// The default of true matches the one used in onCreate.
    	if(savedInstanceState != null) {
    		captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
    	}
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int index, float fraction, int offsetPixels) {
        // During a drag, the page at index and the one to its right can both be visible, so both
        // get the current caption state without animation; refreshFragment ignores index + 1 past
        // the last page.
        refreshFragment(index, captionsVisible, false);
        refreshFragment(index + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int index) {
        pager.activeView = null;
        // Applies captions to the newly selected page without animation.
        refreshFragment(index, captionsVisible, false);
	}
        
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Balances the registerReceiver call in onCreate.
    	unregisterReceiver(wallpaperReceiver);
    }
    
    /**
     * Ignores positions outside 0..count-1; for example, onPageScrolled on the last page passes
     * count. It uses instantiateItem to get the attached fragment, building it if needed.
     */
    private void refreshFragment(int position, boolean captionsVisible, boolean animate) {
        if(position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if(fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }        
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		
		// Only request code 2 from checkStoragePermission is handled here. grantResults is empty
		// when the request was interrupted, so the length check guards the index.
		switch (requestCode) {
		case 2:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// permission accepted
				int position = pager.getCurrentItem();
				setAsWallpaper(position);

			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	
    /**
     * Returns "" for an out-of-range position or an empty file-name entry. Callers test the result
     * with != "", which works because the empty result is the interned literal itself, while a
     * built path is always a new string.
     */
    private String getPhotoAssetPath(int position) {
    	String path = "";
    	String[] photoFiles = getResources().getStringArray(R.array.Gallery193461_photo_files);
    	if(position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
    		path = "Gallery193461" + "/" + "gallery_925333_817706_193461" + "/" + photoFiles[position];
    	}
    	
    	return path;
    }
    
    /**
     * Builds an image/jpeg ACTION_SEND whose stream is the FileAssetProvider content URI with the
     * asset path appended, then wraps it in a chooser. Returns null when sharing is off or the
     * position has no file.
     */
    private Intent createShareIntent(int position) {

    	Intent shareIntent = null;
    	if(shareEnabled) {
    		shareIntent = null;        	
    		if(shareEnabled) {
    			shareIntent = new Intent(Intent.ACTION_SEND);
    			shareIntent.setType("image/jpeg");
    			String photoAssetPath = getPhotoAssetPath(position);
    			if(photoAssetPath != "") {
    				Uri shareUri = Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + photoAssetPath);
    				shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
    			} else {
    				shareIntent = null;
    			}
    		}
    	}
    	
    	if(shareIntent != null) {
    		shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
    	} 
    	
    	return shareIntent;
    }
    
	/**
	 * Two routes follow. The direct route streams the asset into WallpaperManager. The other
	 * copies the asset to Pictures, resolves a MediaStore URI, and offers it to "set as" apps,
	 * with fallbacks if none exist.
	 */
	private void setAsWallpaper(int position) {
		if(wallpaperEnabled) {
			// The direct route needs both an API level below Gingerbread and no set-as support
			// from the helper; on Gingerbread or later the copy route is always taken.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
				&& !WallpaperHelper.isSetAsSupported()) {
					if (wallpaperEnabled) {
						String photoAssetPath = getPhotoAssetPath(position);
						if(photoAssetPath != "") {	
						try {
							// Set the wallpaper directly from the asset;
							// the wallpaper receiver reports the success.
							wallpaperSetPending = true;
							InputStream wallpaperStream = getResources().getAssets().open(photoAssetPath);
				    		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
				    		try {
				    			wallpaperManager.setStream(wallpaperStream);
				    		} finally {
				    			wallpaperStream.close();
				    		}

							getActivityTitleForAnalytics();
						} catch (IOException e) {
							wallpaperSetPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}
				}
			} else {
				if(wallpaperEnabled) {
					String photoAssetPath = getPhotoAssetPath(position);
					if(photoAssetPath != "") {
						
						// Saves a copy named wallpaper plus the extension; null means the copy
						// failed, so the user is told and nothing else runs.
						Uri savedUri = saveToPictures(position,wallpaperEnabled);
						if(savedUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						Uri contentUri = null;
				        File file = new File(savedUri.getPath());
				        String filePath = file.getAbsolutePath();
				        
				        // Looks up an existing MediaStore row by file path. A match with _ID 42
				        // gives the images content URI with "/42" appended.
				        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
				                new String[] { filePath }, null);
				        if (cursor != null && cursor.moveToFirst()) {
				            int id = cursor.getInt(cursor
				                    .getColumnIndex(MediaStore.Images.Media._ID));
				            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				            contentUri = Uri.withAppendedPath(baseUri, String.valueOf(id));		            
				        } else {
				            // not in the media store yet: add it if the file exists
				            if (file.exists()) {
				                ContentValues values = new ContentValues();
				                values.put(MediaStore.Images.Media.DATA, filePath);

				                contentUri = getContentResolver().insert(
				                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				            }
				        }

						// Closed after both branches, whether or not a row matched.
						if(cursor != null) {
							cursor.close();
						}
						if(contentUri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(contentUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
									| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();							
							try {
								startActivity(chooserIntent);
							} catch (ActivityNotFoundException e) {
								// Nothing handles ACTION_ATTACH_DATA: open the wallpaper app
								// or set the wallpaper directly
								if(WallpaperHelper.hasWallpaperPicker()) {
									WallpaperHelper.openWallpaperPicker(this);
								} else {							
									try {
										if(photoAssetPath != "") {	
										try {
											// Same pending-flag ordering as the direct route, so
											// the receiver can report success.
											wallpaperSetPending = true;
											InputStream wallpaperStream = getResources().getAssets().open(photoAssetPath);
								    		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
								    		try {
								    			wallpaperManager.setStream(wallpaperStream);
								    		} finally {
								    			wallpaperStream.close();
								    		}

											getActivityTitleForAnalytics();
										} catch (IOException eCatch) {
											wallpaperSetPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
									} catch(NullPointerException exception) {
									}
								}
							}							
						}
					}
				}
			}
		}
	}
    
    /**
     * With isWallpaper true the saved name is "wallpaper" plus the asset's extension: for
     * "beach.jpg" the first save is wallpaper.jpg, and later ones become wallpaper1.jpg,
     * wallpaper2.jpg and so on through uniqueFileUrl.
     */
    private Uri saveToPictures(int position, boolean isWallpaper) {
    	String photoAssetPath = getPhotoAssetPath(position);
    	if(photoAssetPath != "") {	
    		Uri photoUri = Uri.parse(photoAssetPath);
    		if(photoUri != null) {
				String filename = photoUri.getLastPathSegment();
				// Keeps the dot: "beach.jpg" gives ".jpg". File names must contain a dot, because
				// lastIndexOf returns -1 otherwise and substring(-1) throws.
				String extension = filename.substring(filename.lastIndexOf("."));
				String prefix = filename;
				if(isWallpaper) {
					if(filename != null && !"".equals(filename)) {
						extension = filename.substring(filename.lastIndexOf("."));
						prefix = "wallpaper";
					} else {
						extension = ".jpg";
						prefix = "wallpaper";
					}
				} else {
					if(filename != null && !"".equals(filename)) {
					} else {
						extension = ".jpg";
						prefix = "image";
					}
				}
			    
			    File destinationDirectory = null;
				// Froyo and later use the public Pictures directory; older builds the same path
				// from the storage root. Both end in the same app subfolder.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					destinationDirectory = new File (Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Chord Lagu Dewa 19");
				} else {
					destinationDirectory = new File(Environment.getExternalStorageDirectory() + 
						File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19");
				}	
	    		if(destinationDirectory.exists() == false) {
	    			// Creates the folder along with any missing parent folders.
	    			destinationDirectory.mkdirs();
	    		}
			    		
	    		String destinationPath = destinationDirectory.getAbsolutePath();
				if(destinationPath != null) {
					destinationPath = uniqueFileUrl(destinationPath, prefix, extension);
				}
							
				Uri destinationUri = null;
				if(destinationPath != null) {
					destinationUri = Uri.parse(destinationPath);
					if(destinationUri != null) {
						File destinationFile = new File(destinationUri.getPath());
						if(destinationFile != null) {
							try {
								// openFd works only for assets stored uncompressed in the APK; any
								// IOException here or in copyAsset falls to the catch and yields
								// null.
								final AssetFileDescriptor openFd = getResources().getAssets().openFd(photoAssetPath); 
								copyAsset(openFd, destinationFile);
								// Asks the media scanner to index the copy; setAsWallpaper does
								// not wait for this and queries or inserts the row itself.
								Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
								sendBroadcast(mediaScanIntent);
							} catch (IOException exception) {
								exception.printStackTrace();
								destinationUri = null;
							}
						}
					}
				}
				// The URI is null when the copy threw.
				return destinationUri;
			}
    	}
        return null;
    }
    
    /**
     * Copies the asset to outFile in 8 KB chunks until read returns -1. Both streams are closed in
     * finally, and errors are logged and rethrown so saveToPictures can return null.
     */
    private static void copyAsset(AssetFileDescriptor assetDescriptor, File outFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {

            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int read;
            while ((read = in.read(buffer)) != -1) {

              // Writes only the count just read; the last chunk is usually short, and writing the
              // whole buffer would append stale bytes.
              out.write(buffer, 0, read);
            }

        } catch (IOException e) {

          e.printStackTrace();
          throw e;
        } finally {
          try
          {
              if (in != null)
              {
                  in.close();
              }
              if (out != null) 
              {
                  // Closing the buffered output also flushes its remaining bytes; without it the
                  // tail of the file would be lost.
                  out.close();
              }
          }
          catch (IOException ex)
          {
              ex.printStackTrace();
              throw ex;
          }	
        }
    }		
    
    private static String uniqueFileUrl(String folderPath, String filePrefix, String extension) {
        String filename = filePrefix + extension;
        int counter = 0;
        File newFile = new File(folderPath, filename);
        while(newFile.exists()) {
            counter++;
            filename = filePrefix + counter + extension;
            newFile = new File(folderPath, filename);
        }
        
        return "file://" + folderPath + File.separator + filename;
    }
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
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
    public void onDelayedAdLoad() {
		// Runs the base handling first, then repeats the banner load from onCreate.
		super.onDelayedAdLoad();
        
        // reload the ad
    	AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlots.Placement.CONTENT);    
    }

    /**
     * Inner class, so it reads and clears the activity's pending flag. It receives every wallpaper
     * change but toasts only after a direct set from this activity, and only once.
     */
    private final class WallpaperResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(wallpaperSetPending) {
               Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
               wallpaperSetPending = false;
            }
        }
    }

	@Override
	protected String getActivityTitleForAnalytics() {
		// The same string resource also titles the toolbar in onCreate.
		return getString(R.string.Gallery193461_activity_title);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static checker with the "material" key.
		return themeResolver.isParentReachable(Gallery193461.this, "material");
	}
	
	@Override
	protected void setContentView() {
		// onCreate casts R.id.pager to PhotoViewPager and R.id.contentAdLayout to LinearLayout, so
		// the layout in place must supply views of those types.
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected boolean isToolbarEnabled() {		
		return true;
	}
	
	@Override
	protected int getDetailOverridesResId() {
		
		// Starts from the parent's choice, so any style other than the two unpinned ones passes
		// through unchanged.
		int identifier = super.getDetailOverridesResId();
		// Maps the unpinned detail overrides styles to their pinned equivalents
		if(identifier == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			identifier = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if(identifier == R.style.DetailOverrides_UnpinnedNoImage) {
			identifier = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return identifier;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
}
