/*
 * Shows a swipeable gallery of photos bundled as app assets, with optional captions, sharing and
 * set-as-wallpaper actions. PhotoPagerAdapter reads the file, title and caption string arrays and
 * builds one PhotoViewerFragment per page. It also keeps weak references by position so a caption
 * toggle can reach pages that are alive. Wallpaper actions go through
 * checkStoragePermissionAndSet, which calls setPhotoAsWallpaper at once or after
 * onRequestPermissionsResult grants request code 2. A receiver registered in onCreate and
 * unregistered in onDestroy reports success of direct wallpaper writes through the shared
 * wallpaperPending flag.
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
import android.content.res.AssetManager;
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

public class Gallery193468 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares one helper; it is used only by
     * isParentReachable.
     */
    private static ThemeChecker themeHelper = new ThemeChecker();
	int selectedIndex = -1;
	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	/**
	 * When true, onCreate jumps to the page given by the "index_position" intent extra; it starts
	 * false and this class never assigns it.
	 */
	private boolean restoreIndexEnabled = false;

	/**
	 * The three feature switches start false; menus, context menu entries and actions check them
	 * before offering or running wallpaper, share or caption features.
	 */
	private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsEnabled = false;

    /**
     * Set to 2 before any permission request, so onRequestPermissionsResult can recognise the
     * storage result by its case 2.
     */
    private int permissionRequestCode;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared either by the receiver after it
     * shows the success toast, or when the write throws.
     */
    private boolean wallpaperPending = false;
    /**
     * Initialised from captionsEnabled, then overwritten in onCreate and onRestoreInstanceState
     * from the saved "CaptionState" flag.
     */
    private boolean captionsVisible = captionsEnabled;
    
    /**
     * Builds a chooser for ACTION_SEND whose stream is a content URI made of the provider
     * authority plus the asset-relative path. It returns null when sharing is off or the page
     * index has no photo entry.
     */
    private Intent createShareIntent(int pageIndex) {
        Intent galleryIntent = null;
        if (this.shareEnabled) {
            String shareFileName = null;
            if (this.shareEnabled) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                shareFileName = getPhotoAssetPath(pageIndex);
                // The empty literal is the fallback returned by getPhotoAssetPath, so this skips
                // indexes outside the array and blank entries.
                if (shareFileName != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("content://com.mivorio.dev817706.app925333.provider.FileAssetProvider/" + shareFileName));
                    return Intent.createChooser(shareIntent, getString(R.string.share_using));
                }
            }
        }
        return galleryIntent;
    }

    /**
     * Copies the asset byte for byte into destFile in 8 KB chunks until read returns -1. Both
     * streams are closed in the finally block, and any IOException is printed and passed on to the
     * caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(assetFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destFile));

            byte[] buffer = new byte[8192];
            int nBytesRead;

            while ((nBytesRead = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, nBytesRead);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e; 
            }
        }
    }

    private static String uniqueFilePath(String parentPath, String baseFileName, String fileExtension) {
        int uniqueNumber = 0; 
        String retVal = baseFileName + fileExtension;
        File file = new File(parentPath, retVal);
        while (file.exists()) {
            ++uniqueNumber;
            retVal = baseFileName + uniqueNumber + fileExtension;
            file = new File(parentPath, retVal);
        }
        return "file://" + parentPath + File.separator + retVal;
    }

    /**
     * Maps a page index to its asset path, for example index 0 with entry "a.jpg" gives the
     * gallery folder plus "/a.jpg". Out-of-range indexes and blank entries yield "", which callers
     * test for.
     */
    private String getPhotoAssetPath(int photoIndex) {
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery193468_photo_files);
        if (photoIndex >= 0 && photoIndex < photoFiles.length) {
            String photoFile = photoFiles[photoIndex];
            if (!"".equals(photoFile)) {
            	return "Gallery193468/gallery_925333_817706_193468"  + "/" + photoFile;
            }
        }
        return "";
    }
	
	/**
	 * On platforms where the chooser route applies, the photo is first exported to public storage
	 * and given a media store URI, so other apps can receive it through ACTION_ATTACH_DATA. On
	 * older platforms without set-as support, the else branch streams the asset straight into
	 * WallpaperManager.
	 */
	private void setPhotoAsWallpaper(int photoIndex) {
		if (this.wallpaperEnabled) {
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isSetAsSupported()) {
		        if (this.wallpaperEnabled) {
                    String photoPath = getPhotoAssetPath(photoIndex);
                    if (photoPath != "") {
                        // A null URI means the asset copy failed, so the user is told and nothing
                        // else is tried.
                        Uri fullFile = exportPhotoToStorage(photoIndex, this.wallpaperEnabled);
                        if (fullFile == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File mediaFile = new File(fullFile.getPath());
                        Uri mediaURI = null;
                        String wallpaperFile = mediaFile.getAbsolutePath();

                        ContentResolver cr = getContentResolver();
                        String[] proj = {MediaStore.Images.Media._ID};
                        // Looks for an existing media store row whose DATA column equals the
                        // exported file's absolute path, so a row that already exists is reused
                        // rather than added again.
                        String selection = MediaStore.Images.Media.DATA + "=? ";
                        String[] selectionArgs = {wallpaperFile};
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                proj,
                                selection,
                                selectionArgs,
                                null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int colIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            int imageID = cursor.getInt(colIndex);
                            mediaURI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
                        } else {
                            if (mediaFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, wallpaperFile);
                                mediaURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }

                        if (cursor != null) {
                            cursor.close();
                        }
                        Intent intent;
                        if (mediaURI != null) {
                            intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(mediaURI, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Grant flags let the chosen app read the media URI even if it holds
                            // no storage permission of its own.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperHelper.hasWallpaperPicker()) {
                                    WallpaperHelper.openWallpaperPicker(this);
                                } else {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // Set before the write so the WALLPAPER_CHANGED
                                                // broadcast that follows finds the flag and shows
                                                // the success toast.
                                                this.wallpaperPending = true;
                                                AssetManager assets = getResources().getAssets();
                                                InputStream inputStream = assets.open(photoPath);
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                try {
                                                    manager.setStream(inputStream);
                                                } finally {
                                                    // Closed in finally so the asset stream is released
                                                    // even when setStream throws.
                                                    inputStream.close();
                                                }

                                                getActivityTitleForAnalytics();
                                            } catch (IOException ex) {
                                                // The broadcast will not come after a failed write,
                                                // so the flag is cleared here to keep a later,
                                                // unrelated wallpaper change from showing a success
                                                // toast.
                                                this.wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ex) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
		        // Older-platform path: no copy to storage is needed because WallpaperManager reads
		        // the asset stream directly.
		        String photoPath = getPhotoAssetPath(photoIndex);
		        if (photoPath != "") {
		            try {
		                this.wallpaperPending = true;
		                AssetManager assets = getResources().getAssets();
		                InputStream inputStream = assets.open(photoPath);
		                WallpaperManager manager = WallpaperManager.getInstance(this);
		                try {
		                    manager.setStream(inputStream);
		                } finally {
		                    inputStream.close();
		                }
		                
    		            getActivityTitleForAnalytics();
		            } catch (IOException e) {
		                this.wallpaperPending = false;
		                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		            }
		        }
		    }
		}
	}
	
	/**
	 * Runs setPhotoAsWallpaper for the current page only if write-storage permission is already
	 * granted. Otherwise it requests the permission, with an explanatory dialog first when the
	 * platform asks for a rationale, and returns. The wallpaper is then set from
	 * onRequestPermissionsResult once the user grants it.
	 */
	private void checkStoragePermissionAndSet() {
	    this.permissionRequestCode = 2;
	    // Check if permission has already been granted
	    if ((ContextCompat.checkSelfPermission(this,
	            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
	        // Check if there's a need to show more info
	        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	            // Explain why the permission is needed
	            String message = getString(R.string.file_save_permission_request);
	            // Only the positive button requests the permission; after the request it falls
	            // into the neutral case and returns, and cancel also just returns.
	            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	                @Override
	                public final void onClick(DialogInterface dialog, int which) {
	                    switch (which) {
	                    case DialogInterface.BUTTON_POSITIVE :
	                        ActivityCompat.requestPermissions(Gallery193468.this,
	                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                                Gallery193468.this.permissionRequestCode);
	                    case DialogInterface.BUTTON_NEUTRAL :
	                        return;
	                    default :
	                        return;
	                    }
	                }
	            };
	            
	            new android.support.v7.app.AlertDialog.Builder(this)
	                    .setMessage(message)
	                    .setPositiveButton(android.R.string.ok, listener)
	                    .setNegativeButton(android.R.string.cancel, listener)
	                    .create()
	                    .show();
	            // Returns without setting the wallpaper; the result of any request arrives later
	            // in onRequestPermissionsResult.
	            return;
	        } else {
	            // Do actual request
	            ActivityCompat.requestPermissions(this,
	                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                    this.permissionRequestCode);
	            return;
	        }
	    }
	    // Reached only when permission was already granted.
	    int currentItem = this.viewPager.getCurrentItem();
	    setPhotoAsWallpaper(currentItem);
	}

	private Uri exportPhotoToStorage(int photoIndex, boolean isWallpaper) {
		String photoPath = getPhotoAssetPath(photoIndex);
        Uri exportedUri = null;
        if (photoPath != "") {
			Uri source = Uri.parse(photoPath);
			if (source != null) {
				Uri newFile = null;
                String sourceName = source.getLastPathSegment();
                String fileName = sourceName;
                // For a path ending in "photo.png", sourceName is "photo.png" and the extension is
                // ".png".
                String fileExt = sourceName.substring(sourceName.lastIndexOf("."));
                // Wallpaper exports are always named "wallpaper" plus the source extension, e.g.
                // wallpaper.png, and numbered by uniqueFilePath when that name is taken.
                if (isWallpaper) {
                    fileName = "wallpaper";
                    if (sourceName != null && !"".equals(sourceName)) {
                        fileExt = sourceName.substring(sourceName.lastIndexOf("."));
                    } else {
                        fileExt = ".jpg";
                    }
                } else if (sourceName == null || "".equals(sourceName)) {
                    fileName = "image";
                    fileExt = ".jpg";
                }
                File folder;
                // From Froyo on, the public Pictures directory comes from the platform API; before
                // that the same location is built by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Chord Lagu Dewa 19");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Chord Lagu Dewa 19");
                }
                // mkdirs creates any missing parents; its result is not checked, so a folder that
                // cannot be created shows up later as an IOException from the copy.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String destinationPath = folder.getAbsolutePath();
                if (destinationPath != null) {
                    destinationPath = uniqueFilePath(destinationPath, fileName, fileExt);
                }
                if (destinationPath != null) {
                    newFile = Uri.parse(destinationPath);
                }
                File newFileObj = null;
                if (newFile != null) {
                    newFileObj = new File(newFile.getPath());
                }
                if (newFileObj != null) {
                    AssetFileDescriptor assetFd = null;
                    try {
                        // openFd gives an IOException for assets stored compressed in the package;
                        // that lands in the catch and the method returns null.
                        assetFd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(assetFd, newFileObj);
                        
                        // Tells the media scanner about the new file so galleries and the media
                        // store can see it.
                        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScannerIntent.setData(newFile);
                        sendBroadcast(mediaScannerIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        newFile = null;
                    }
                }
                // The URI is null when the copy throws.
                exportedUri = newFile;
			}
		}
		return exportedUri;
	}
	
	/**
	 * Pager adapter over the photo string arrays; page count is the length of the file array.
	 * fragmentCache maps each page position to a weak reference to its fragment, so the activity
	 * can reach live pages without keeping destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
	    Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

	    public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
		}

	    @Override
	    public Object instantiateItem(ViewGroup cont, int pos) {
	    	// The base adapter returns the fragment already attached at this position when there
	    	// is one, otherwise it calls getItem; either way, the cache entry is replaced with a
	    	// reference to the result.
	    	Object fragment = super.instantiateItem(cont, pos);
	    	
	        if (fragment != null) {
	            PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
	            WeakReference<Fragment> fragmentRef = fragmentCache.get(pos);
	            if (fragmentRef != null) {
	                fragmentRef.clear();
	            }
	            fragmentCache.put(pos, new WeakReference<Fragment>(photoFragment));
	        }
	    	
	        return fragment;
	    }
	    
	    @Override
	    public void destroyItem (ViewGroup container, int position, Object object) {
	    	super.destroyItem(container, position, object);
	    	WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
	    }
	    
		@Override
		public int getCount() {
			Resources res = getResources();
			String[] photoFiles = res.getStringArray(R.array.Gallery193468_photo_files);
			return photoFiles.length;
		}

		/**
		 * Builds the page fragment from the same index in all three arrays, so the title and
		 * caption arrays need at least as many entries as the file array. The current caption
		 * visibility and the shared photoSettings are passed in so a new page matches the others.
		 */
		@Override
		public Fragment getItem(int i) {
			Resources res = getResources();
			if (res != null) {
	            String[] photoFiles = res.getStringArray(R.array.Gallery193468_photo_files);
	            String[] photoTitles = res.getStringArray(R.array.Gallery193468_photo_titles);
	            String[] photoCaptions = res.getStringArray(R.array.Gallery193468_photo_captions);
	            
	            if (photoFiles != null && photoTitles != null && photoCaptions != null) {
	            	String assetFile = "Gallery193468/gallery_925333_817706_193468"  + "/" + photoFiles[i];
	            	return PhotoViewerFragment.newInstance(assetFile, 
	            			photoTitles[i], 
	            			photoCaptions[i],
	            			captionsVisible,
	            			photoSettings);
	            }
			}
			return null;
		}
	}
	
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery193468_activity_title);
    }

    @Override
	protected boolean isParentReachable() {
        // Delegates to the shared static helper, passing the theme name "material".
        return themeHelper.isParentReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray() {
    	return getResources().getStringArray(R.array.activity_000_classes);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    if (savedInstanceState != null) {
	        this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
	    }
        super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected int getDetailOverridesResId() {
	    int result = super.getDetailOverridesResId();
	    if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
	        result = R.style.DetailOverrides_PinnedWithBackgroundImage;
	    } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
	        result = R.style.DetailOverrides_PinnedNoImage;
	    }
	    return result;
	}

	/**
	 * Set in onCreate before the adapter is created, because getItem hands it to every page
	 * fragment.
	 */
	private PhotoSettings photoSettings = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery193468_activity_title);

        // A saved state wins, with a default of shown; a fresh start uses the captionsEnabled
        // switch.
        this.captionsVisible = (savedInstanceState != null) ? (savedInstanceState.getBoolean("CaptionState", true)) : captionsEnabled;
        this.photoSettings = PhotoSettings.getInstance(this);

        // Monitor wallpaper changed messages
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with the unregisterReceiver call in onDestroy; the receiver reports
        // successful direct wallpaper writes.
        registerReceiver(wallpaperChangedReceiver, intentFilter);
        
		this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.viewPager = (PhotoViewPager)findViewById(R.id.pager);
		int pageMargin_Dp = 16;
		// Converts 16 dp to pixels for the screen density; at density 2.0 this gives a margin of
		// 32 px between pages.
		int pageMargin_Px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageMargin_Dp, getResources().getDisplayMetrics());
		this.viewPager.setPageMargin(pageMargin_Px);
		this.viewPager.setAdapter(pagerAdapter);
		this.viewPager.setOnPageChangeListener(this);
		
		if (this.restoreIndexEnabled) {
			int itemIndex = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				itemIndex = extras.getInt("index_position", -1);
			}
			
			// A value of -1 means no extra was given, so the pager stays on its first page.
			if (itemIndex != -1) {
				this.viewPager.setCurrentItem(itemIndex, false);
			}
		}

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, adLayout, AdSlots.Placement.CONTENT);
	}
	
	@Override
	protected boolean isDetailActivity() { return true; }
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
    protected boolean getHandleCustomWindowColor() { 
		return false;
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

    /**
     * Builds the long-press menu using group ids to tell actions apart: 1 for wallpaper and 3 for
     * share, each added only when its feature switch is on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Dispatches on the group id set in onCreateContextMenu; group 2 is consumed without any
        // action.
        int currentItem = this.viewPager.getCurrentItem();
        if (currentItem != -1) {
            switch (item.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    checkStoragePermissionAndSet();
                }
                return true;
            case 2:
                return true;
            case 3:
                if (this.shareEnabled) {
                    Intent shareIntent = createShareIntent(currentItem);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.set_as_wallpaper :
			checkStoragePermissionAndSet();
			return true;
		case R.id.share :
			int currentItem = this.viewPager.getCurrentItem();
		    Intent shareIntent = createShareIntent(currentItem);
		    startActivity(shareIntent);
			return true;
		case R.id.captions :
			// Toggles caption visibility and animates the change on the visible page. The other
			// live pages change without animation; they are found through fragmentCache, and
			// cleared or missing references are skipped.
			this.captionsVisible = !this.captionsVisible;
			currentItem = this.viewPager.getCurrentItem();
			applyCaptionsToFragment(currentItem, this.captionsVisible, true);
    		for (int i=0; i<this.pagerAdapter.getCount(); i++) {
    			Fragment cachedFragment = null;
    			WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentCache.get(i);
    			if (fragmentRef != null) {
    				cachedFragment = fragmentRef.get();
    			}
    			PhotoViewerFragment fragment = (PhotoViewerFragment)cachedFragment;
    			if (i != currentItem && fragment != null) {
    				fragment.setCaptionsVisible(this.captionsVisible, false);
    			}
    		}
    		return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!this.captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!this.wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
        if (this.shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.wallpaperChangedReceiver);
	}

    /**
     * Listens for system wallpaper changes and reports success only when this activity has just
     * written the wallpaper itself, then clears the flag. Changes made by other apps, or through
     * the chooser route, show no toast.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (Gallery193468.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery193468.this.wallpaperPending = false;
			}
		}
	}

	/**
	 * Indexes outside 0..count-1 are ignored, which makes the itemIndex + 1 call from
	 * onPageScrolled harmless on the last page. instantiateItem returns the page's existing
	 * fragment or creates one.
	 */
	private void applyCaptionsToFragment(int itemIndex, boolean showCaptions, boolean animate) {
        if (itemIndex >= 0 && itemIndex < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.viewPager, itemIndex);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageSelected(int itemIndex) {
        // Clears the pager's activeView field before the newly selected page is brought in line
        // with the current caption setting.
        this.viewPager.activeView = null;
		applyCaptionsToFragment(itemIndex, this.captionsVisible, false);
	}

	@Override
	public final void onPageScrolled(int itemIndex, float positionOffset, int offsetPixels) {
    	applyCaptionsToFragment(itemIndex, this.captionsVisible, false);
		applyCaptionsToFragment(itemIndex + 1, this.captionsVisible, false);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, adLayout, AdSlots.Placement.CONTENT);
	}

	@Override
    public void onRequestPermissionsResult(int requestCode,
	             String permissions[], int[] grantResults) {
	    switch (requestCode) {
	    case 2 : {
	        if (grantResults.length > 0 && grantResults[0]
	                == PackageManager.PERMISSION_GRANTED) {
	            setPhotoAsWallpaper(this.viewPager.getCurrentItem());
	        }
	        break;
	    }
	    default :
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        break;
	    }
	}

}
