/*
 * Lets the user pick images or videos from the device's media store, grouped into albums, or
 * capture a new one with the camera. onCreate loads every matching media row once through
 * loadItems, and extractAlbum groups the rows into an "all" album plus one album per bucket;
 * selectAlbum then points the grid at one album's list. Image taps are recorded as pending
 * SELECT/REMOVE_SELECT changes against the shared ImageFilterCacheManager, capped at 9 selected
 * images. The changes are applied by commitSelection or rolled back by cancelSelection. Thumbnails
 * load on a two-thread pool and are cached in memory by media row id.
 */
package com.oblatix.sports.gallery;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.gallery.app.GalleryApp;
import com.oblatix.gallery.data.ImageCacheService;
import com.oblatix.gallery.data.MediaConstants;
import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.NamedThreadFactory;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.FileItem;
import com.oblatix.sports.data.ImageFilterCacheManager;
import com.oblatix.sports.image.upload.ImagesUpLoadActivity;
import com.oblatix.sports.image.upload.ImagesUpLoadUtils;
import com.oblatix.sports.social.eventbus.base.FlagEvent;
import com.oblatix.sports.video.upload.LocalVideoClipActivity;
import com.oblatix.sports.widget.ImageViewFixedRatio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PickFileActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Grid of the current album's items; its adapter reads mList, so changing mList and notifying
	 * the adapter switches albums.
	 */
	private GridView mGrid = null;
	/**
	 * Two-thread pool for thumbnail decoding, created in onCreate; onDestroy drops queued jobs and
	 * shuts it down.
	 */
	private ThreadPoolExecutor mExecutor = null;
	/**
	 * Items of the album now shown in the grid; it refers to the album's own list, so changes to
	 * item flags are seen in every album that holds the same item.
	 */
	protected List<StickyGridAdapter.GridItem> mList;
	private FileGridAdapter mAdapter;
	// 2: image, 1: video
	private int mFileType = 2;
	
	private TextView mAlbumText = null;
	private ListView mListView = null;
	/**
	 * Non-null only while the album panel is attached to mRoot; onBackPressed and onClick use this
	 * to tell whether the panel is open.
	 */
	private View mAlbumPanel = null;
	private RelativeLayout mRoot = null;
	private View mCloseView = null;
	
	private LayoutInflater mInflater;
	private ImageCacheService mImageCacheService;
	
	/**
	 * Set only in image mode by loadItems and left null for videos; updateBottomBar and
	 * cancelSelection check for null to tell the modes apart.
	 */
	private ImageFilterCacheManager mCacheManager;
	
    private ColorDrawable mPlaceDrawable;

    /**
     * Index 0 is the "all" album once extractAlbum finds any media; the list stays empty when the
     * query returns nothing.
     */
    private ArrayList<AlbumInfo> mAlbumList = new ArrayList<AlbumInfo>();
    /**
     * Keyed by media row id; with the default size rule each bitmap counts as one entry, so at
     * most 80 thumbnails are kept.
     */
    private LruCache<Long, Bitmap> mLruCache = new LruCache<Long, Bitmap>(80);
    private AlbumAdapter mAlbumAdapter = new AlbumAdapter();
    
    /**
     * A true flag means the picked images were passed on, so the cache must survive onDestroy;
     * clearing mCancelAfterpicking before finish() keeps it.
     */
    public void onEvent(final FlagEvent flag) {
		if (flag.flag) {
			mCancelAfterpicking = false;
			finish();
		}
    }
    
    /**
     * One album: bucketId 0 is the synthetic "all" album, and any other id is a media store
     * bucket_id. Every album built by extractAlbum has at least one item.
     */
    private class AlbumInfo {
    	public int bucketId;
    	public String name;
    	public List<StickyGridAdapter.GridItem> items;
    	
    	public AlbumInfo(int id, String name) {
    		items = new ArrayList<StickyGridAdapter.GridItem>();
    		bucketId = id;
    		this.name = name;
    	}
    }
    
    /**
     * Returns the position of the pending change for this exact item object (reference
     * comparison), or -1 when the item has no pending change.
     */
    private int indexOfSelected(FileItem item) {
    	for (int i = 0; i < mSelectedList.size(); ++i) {
    		if (mSelectedList.get(i).item == item) {
    			return i;
    		}
    	}
    	return -1;
    }
    
    /**
     * Queries the media store for one media type, newest first, and turns each row into a grid
     * item. Any type other than 2 (image) or 1 (video) yields an empty list. In image mode it also
     * loads the shared selection cache and seeds mSelectedCount and mCancelAfterpicking from it.
     */
    private List<StickyGridAdapter.GridItem> loadItems(int type) {
    	int populateType = -1;
    	List<StickyGridAdapter.GridItem> list =
    			new ArrayList<StickyGridAdapter.GridItem>();
    	
    	// pick the media type to query
    	if (type == 2) {
    		populateType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE; // images
    		mCacheManager = ImageFilterCacheManager.getInstance();
    		mCacheManager.ensureList();
    		// The count starts at the number of images already in the cache, so the 9-item cap
    		// includes selections from earlier visits.
    		mSelectedCount = mCacheManager.getCount();
    		// clear the cache on destroy only when it was empty before picking
    		if (mCacheManager.getItems().size() == 0) {
    			mCancelAfterpicking = true;
    		} else {
    			mCancelAfterpicking = false;
    		}
    	} else if (type == 1) {
    		populateType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO; // videos
    	} else {
    		return list;
    	}
    	Cursor cursor;
    	// Column order here fixes the cursor indexes read below: 0 id, 1 media type, 2 bucket id,
    	// 3 duration, 4 bucket name, 5 file path.
    	String[] images = new String[] { 
    			"_id",
    			"media_type",
    			"bucket_id",
    			"duration",
    			"bucket_display_name",
    			"_data",
    			};

    	ContentResolver contentResolver = getContentResolver();
    	cursor = contentResolver.query(MediaConstants.FILES_URI, images, "media_type" + " = ? ", new String[] { String.valueOf(populateType) }, "datetaken DESC, _id DESC");
    	
    	try {
    		// A null cursor or an empty result leaves the list empty, and extractAlbum then builds
    		// no albums.
    		if ((cursor != null) && cursor.moveToFirst()) {
    			do {    				
    				StickyGridAdapter.GridItem item = new StickyGridAdapter.GridItem();
    				// The row's _id is stored in fileSize; that value is the key for the thumbnail
    				// cache, the selection cache and the view tag check in loadThumbnail.
    				item.fileSize = cursor.getLong(0);
    				int mediaType = cursor.getInt(1);
					if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
						item.version = 1; // video
						
					} else {
						item.version = 2; // picture
						// Images already in the selection cache start out marked as selected, so
						// the grid shows their check icon.
						if (mCacheManager.indexOfId(item.fileSize) >= 0) {
							// the item has been selected
							item.bitmapReady = true;
						}
					}
    				// The bucket id goes into index; extractAlbum groups items by this value.
    				item.index = cursor.getInt(2);
    				// Duration in milliseconds becomes whole seconds, truncated: 65432 ms gives 65
    				// s, which bindGridItem formats for display.
    				item.progress = cursor.getInt(3) / 1000; // seconds
    				item.thumbUrl = cursor.getString(4);
    				item.filePath = cursor.getString(5);
    				item.downloading = true;
    				list.add(item);
    			} while (cursor.moveToNext());
    		}
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
		return list;
    }

    private View mCaptureView;
    private View mAlbumView;
    private View mNextBtn;
    private ImageView mFoldImage;
    private TextView mCountText;
    
    /**
     * State is restored before anything else so a camera result that arrives after the activity is
     * recreated still finds the output file paths.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String imagePath = savedInstanceState.getString("image_file");
            if (imagePath != null) {
                mImageFile = new File(imagePath);
            }
            String videoPath = savedInstanceState.getString("video_file");
            if (videoPath != null) {
                mVideoFile = new File(videoPath);
            }
        }
        Intent intent = getIntent();
        // The intent's file_type chooses the mode and defaults to 2 (images); it must be set
        // before extractAlbum, which queries by it.
        mFileType = intent.getIntExtra("file_type", 2);
        // extract images, number of image and others
        extractAlbum(mFileType);

        mImageCacheService = ((GalleryApp)getApplication()).getImageCache();
        mInflater = LayoutInflater.from(this);
        // Both core and max size are 2 and the queue has no bound, so extra thumbnail jobs wait in
        // the queue and no job is rejected.
        mExecutor = new ThreadPoolExecutor(2, 2,
				    10, TimeUnit.SECONDS,
				    new LinkedBlockingQueue<Runnable>(),
				    new NamedThreadFactory("decoder_thread-pool-", 10));
	        
        setContentView(R.layout.file_pick);
        mRoot = (RelativeLayout) findViewById(R.id.root);
        
        mPlaceDrawable = new ColorDrawable(getResources().getColor(R.color.empty_thumbnail));
        mGrid = (GridView)this.findViewById(R.id.grid);
        // With no media the album list is empty; mList stays null, and the adapter reports zero
        // items.
        if (mAlbumList.size() > 0) {
        	mList = mAlbumList.get(0).items; // default list
        }
        mAlbumText = (TextView)findViewById(R.id.text_album);
        mCountText = (TextView)findViewById(R.id.text_count);
        
        mAdapter = new FileGridAdapter();
        mGrid.setAdapter(mAdapter);
        if (mAlbumList.size() > 0) {
        	selectAlbum(mAlbumList.get(0)); // default to the first one
        }
        
        mGrid.setOnItemClickListener(this);
        
        mAlbumView = findViewById(R.id.btn_album);
        mAlbumView.setOnClickListener(this);
        mCaptureView = findViewById(R.id.btn_capture);
        mCaptureView.setOnClickListener(this);
        mNextBtn = findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(this);
        mFoldImage = (ImageView) findViewById(R.id.btn_fold);
        mCloseView = findViewById(R.id.image_close);
        mCloseView.setOnClickListener(this);
        
        // setup buttons
        updateBottomBar();
    }

    private void extractAlbum(int type) {
        int i;
        List<StickyGridAdapter.GridItem> list = loadItems(type);
        SparseArray<AlbumInfo> albums;
        AlbumInfo all_album;
        
        if (null == list) {
        	return;
        }
        if (list.size() == 0) {
        	return;
        }
        // init data
        albums = new SparseArray<AlbumInfo>();
        // The "all" album shares the full list object, so it keeps the query's newest-first order.
        all_album = new AlbumInfo(0, this.getString(R.string.all_image_album));
        all_album.items = list;
        
        // Per-bucket albums take their name from the first item's bucket display name. Items keep
        // the query order inside each bucket.
        for (StickyGridAdapter.GridItem item: list) {
        	int id = item.index;
        	AlbumInfo album = albums.get(id);
        	if (null == album) {
        		album = new AlbumInfo(id, item.thumbUrl);
        		albums.put(id, album);
        	}
			// extract the item into the album's list
        	album.items.add(item);
        }
        
        // and put into albums
        int album_count = albums.size();
        // Only the "all" album plus the bucket albums are added, so a list with items from a
        // single bucket gives two albums.
        if (album_count < 1) {
        	return;
        }
        
        // SparseArray.valueAt walks keys in ascending order, so bucket albums follow the "all"
        // album sorted by bucket id, not by recency.
        this.mAlbumList.add(all_album);
        for (i=0; i<album_count; ++i) {
        	this.mAlbumList.add(albums.valueAt(i));
        }
    	albums.clear();
    }
    
    private class GridViewHolder {
    	public ImageViewFixedRatio thumbnail;
    	public ImageView selectedIcon;
    	public ImageView disableCover;
    	public TextView durationText;
    	public View mediaInfo;
    }
    
    /**
     * Fills one grid cell from mList[pos]. Videos show their duration and never a check icon.
     * Selected images show the check. Unselected images are dimmed with the disable cover once 9
     * are selected. Every path that returns early skips the final hide of the cover.
     */
    private void bindGridItem(View view, final int pos) {
    	int version;
    	if (null == view) {
    		return;
    	}

    	StickyGridAdapter.GridItem item = mList.get(pos);
    	GridViewHolder holder = (GridViewHolder)view.getTag();
    	if (null == holder) {
    		return;
    	}
    	// The thumbnail load starts before the state checks, so every cell asks for its image even
    	// if it ends up covered.
    	loadThumbnail(holder.thumbnail, item);

		version = item.version;
		if (version == 1) {
			// display video
			holder.mediaInfo.setVisibility(View.VISIBLE);
			int lenSec = item.progress;
			holder.durationText.setText(Util.formatMmSs(lenSec));
			holder.selectedIcon.setVisibility(View.GONE);
		} else {
			holder.mediaInfo.setVisibility(View.GONE);
			// display image
			if (item.bitmapReady) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.selectedIcon.setVisibility(View.GONE);
				// check to show the disable cover
				if (mSelectedCount >= 9) {
					// Returns here to keep the cover visible; the shared hide below runs for every
					// other case.
					holder.disableCover.setVisibility(View.VISIBLE);
					return;
				}
			}
		}
		
		// common processing which will be reached only when no need to show disable cover
		holder.disableCover.setVisibility(View.GONE);
    }
    
    /**
     * Grid adapter over mList; getItem and getItemId are unused placeholders, and click handling
     * reads mList directly.
     */
    class FileGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mList != null) {
				return mList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int pos, View v, ViewGroup parent) {
			GridViewHolder holder;
			// Only a newly inflated view gets a holder; a recycled view reuses the holder already
			// stored in its tag, which bindGridItem reads.
			if (null == v) {
				holder = new GridViewHolder();
				v = mInflater.inflate(R.layout.file_pick_item, parent, false);
				holder.thumbnail = (ImageViewFixedRatio)v.findViewById(R.id.image_item);
				holder.selectedIcon = (ImageView)v.findViewById(R.id.image_selected_icon);
				holder.disableCover = (ImageView)v.findViewById(R.id.image_disable_cover);
				holder.mediaInfo = v.findViewById(R.id.media_info);
				holder.durationText = (TextView)v.findViewById(R.id.text_duration);
				v.setTag(holder);
			}
			bindGridItem(v, pos);
			return v;
		}
    	
    }
    
    private class AlbumViewHolder {
    	public ImageViewFixedRatio thumbnail;
    	public TextView nameText;
    	public TextView countText;
    	public ImageView selectedIcon;
    }
    
    // album list adapter
	class AlbumAdapter extends BaseAdapter {
		/**
		 * Adapter for the album panel's list, built from mAlbumList and marking the current album
		 * with mSelectAlbumIndex.
		 */
		@Override
		public int getCount() {
			return mAlbumList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlbumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids start at 1, so the first album has id 1 while its position is 0.
			return position+1;
		}

		@Override
		public View getView(final int pos, View v, ViewGroup parent) {
			AlbumInfo album = mAlbumList.get(pos);
			AlbumViewHolder holder;
			if (null == v) {
				v = mInflater.inflate(R.layout.pick_album_item, null);
				holder = new AlbumViewHolder();
				holder.thumbnail = (ImageViewFixedRatio)v.findViewById(R.id.image_item);
				holder.nameText = (TextView)v.findViewById(R.id.text_album_name);
				holder.countText = (TextView)v.findViewById(R.id.text_album_count);
				holder.selectedIcon = (ImageView)v.findViewById(R.id.image_selected);
				v.setTag(holder);
			} else {
				holder = (AlbumViewHolder)v.getTag();
			}
			
			holder.nameText.setText(album.name);
			holder.countText.setText(String.valueOf(album.items.size()));
			
			// mSelectAlbumIndex is updated only by the album click listener, so the default album
			// 0 is marked until the user picks another.
			if (mSelectAlbumIndex == pos) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.selectedIcon.setVisibility(View.GONE);
			}
			
			// load the thumbnail for the item
			loadThumbnail(holder.thumbnail, album.items.get(0));
			// Every album has at least one item, so taking item 0 as its cover is within range.
			return v;
		}
		
	}

    
    /**
     * Position in mAlbumList of the album shown in the grid; it starts at 0 to match the default
     * selection in onCreate.
     */
    private int mSelectAlbumIndex = 0;
    // whether the image filter cache is cleared on destroy
    private boolean mCancelAfterpicking = true;
    
    /**
     * Switches the grid to the album's list and redraws all cells; the panel's selection marker is
     * set separately by the caller.
     */
    private void selectAlbum(AlbumInfo album) {
    	this.mAlbumText.setText(album.name);
    	mList = album.items; // set to current image list
    	this.mAdapter.notifyDataSetChanged(); // refresh all
    }
    
    /**
     * Shows a cached thumbnail at once, or a placeholder color while a background task loads one.
     * The row id stored in the view's tag lets the task detect that a recycled view now shows
     * another item.
     */
    private void loadThumbnail(final ImageViewFixedRatio v, final StickyGridAdapter.GridItem item) {
        Bitmap cached = mLruCache.get(item.fileSize);
        if (cached != null) {
            v.setTag(item.fileSize);
            v.setImageBitmap(cached);
            return;
        }
        // The tag must be set before the task starts, because onPostExecute compares against it
        // after the view may have been rebound.
        v.setTag(item.fileSize);
        v.setImageDrawable(mPlaceDrawable);
        // load image async
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... args) {
                // The thumbnail cache is tried first; only on a miss is a new thumbnail generated.
                Bitmap result = Util.loadThumbnail(mImageCacheService, item);
                if (null == result) {
                    result = Util.generateThumbnail(mImageCacheService, item);
                }
                
                return result;
            }
            
            @Override
            protected void onPostExecute(Bitmap result) {
                // A mismatch means the cell was reused for another item while decoding, so the
                // stale bitmap is dropped instead of drawn over the new item.
                if (((Long)v.getTag()) != item.fileSize) {
                    return;
                }
                if (result != null) {
                    v.setImageBitmap(result);
                    // A failed decode (null) is not cached, so the next bind of that item tries
                    // again.
                    mLruCache.put(item.fileSize, result);
                }
            }
        }.executeOnExecutor(mExecutor);
    }

	/**
	 * In video mode a tap opens the video at once. In image mode it toggles the item and records
	 * the change in mSelectedList. A change that reverses a pending change of the opposite type
	 * removes that entry, so the list holds only net changes from the cache state.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
		StickyGridAdapter.GridItem item = mList.get(pos);
		if (null == item) {
			return;
		}
        if (mFileType == 1) {
            openSelection(item.filePath);
        } else {
            // Looked up before toggling, because the branches below need to know whether this tap
            // undoes an earlier pending change.
            int index = indexOfSelected(item);
            // Below the cap both select and deselect are allowed. Example: count 3, tap an
            // unselected image: it becomes selected, a SELECT entry is added, count becomes 4; tap
            // it again and the entry is removed, count returns to 3.
            if (mSelectedCount < 9) {
                item.bitmapReady = !item.bitmapReady;
                if (item.bitmapReady) {
                    // Reselecting an image that was already in the cache and deselected in this
                    // session just drops its REMOVE_SELECT entry, which restores the cache state.
                    if (index >= 0
                            && mSelectedList.get(index).type == SelectedItem.REMOVE_SELECT) {
                        mSelectedList.remove(index);
                    } else
                        mSelectedList.add(new SelectedItem(item, SelectedItem.SELECT));
                    mSelectedCount++;
                } else {
                    if (index >= 0
                            && mSelectedList.get(index).type == SelectedItem.SELECT) {
                        mSelectedList.remove(index);
                    } else
                        mSelectedList.add(new SelectedItem(item, SelectedItem.REMOVE_SELECT));
                    mSelectedCount--;
                }
            } else { // currently, 9 selected items have been collected
                
                // At 9 selected, a tap on an unselected image changes nothing, while a selected
                // one can still be cleared.
                if (item.bitmapReady) {
                    // must be an old selected item, allow to unselect it.
                    item.bitmapReady = !item.bitmapReady;
                    if (index >= 0
                            && mSelectedList.get(index).type == SelectedItem.SELECT) {
                        mSelectedList.remove(index);
                    } else {
                        // add to unselected list, so as to unselect it before exiting
                        mSelectedList.add(new SelectedItem(item, SelectedItem.REMOVE_SELECT));
                    }
                    mSelectedCount--;
                }
            }

            // All cells are redrawn because crossing the 9-item limit changes the disable cover on
            // every unselected cell.
            mAdapter.notifyDataSetChanged();
            updateBottomBar();
        }
	}
	
    /**
     * Inflates the album panel above the bottom bar and slides its list up from one full height
     * below. The action buttons are hidden while the panel is open.
     */
    private void showAlbumPanel() {
    	mAlbumPanel = (ViewGroup) mInflater.inflate(R.layout.pick_album, null);
    	
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
    	// The panel fills the space above bottom_bar, leaving the bar and its album toggle usable.
    	lp.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
    	mRoot.addView(mAlbumPanel, lp);
    	// A click on the panel background outside the list reaches onClick, which closes the
    	// panel.
    	mAlbumPanel.setOnClickListener(this);
		// setup list view
		mListView = (ListView)findViewById(R.id.album_list);
		// The list is looked up in the activity after the panel is added, so it exists only while
		// the panel is attached.
		mListView.setAdapter(mAlbumAdapter);
		mListView.setOnItemClickListener(mOnAlbumClickListener);
		TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0,
				TranslateAnimation.RELATIVE_TO_SELF,
				0,
				TranslateAnimation.RELATIVE_TO_SELF,
				1.0f,
				TranslateAnimation.RELATIVE_TO_SELF,
				0f);
		ta.setDuration(300);
		mListView.startAnimation(ta);
		// updateBottomBar runs before the buttons are hidden, so next and capture stay hidden even
		// when it would show one of them.
		updateBottomBar();
        mFoldImage.setImageResource(R.drawable.icon_down);
        mCloseView.setVisibility(View.GONE);
        mNextBtn.setVisibility(View.GONE);
        mCaptureView.setVisibility(View.GONE);
    }
	
	/**
	 * Slides the list down by its own height, then detaches the panel when the animation ends.
	 * mAlbumPanel stays non-null until that point, so a second call during the 300 ms animation
	 * still finds mListView.
	 */
	private void hideAlbumPanel() {
		TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0,
				TranslateAnimation.RELATIVE_TO_SELF,
				0,
				TranslateAnimation.RELATIVE_TO_SELF,
				0,
				TranslateAnimation.RELATIVE_TO_SELF,
				1.0f);
		ta.setDuration(300);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing these fields marks the panel as closed for onClick and onBackPressed.
				mRoot.removeView(mAlbumPanel);
				mAlbumPanel = null;
				mListView = null;
		        mCloseView.setVisibility(View.VISIBLE);
				// Restores either the next button or the capture button, depending on the
				// selection count.
				updateBottomBar();
		        mFoldImage.setImageResource(R.drawable.icon_up);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
			
		});
    	mListView.startAnimation(ta);
	}

	/**
	 * A pending change for one image, not yet written to the cache: SELECT adds it on commit, and
	 * REMOVE_SELECT removes it.
	 */
	class SelectedItem {
	    public static final int SELECT = 1;
	    public static final int REMOVE_SELECT = 2;

	    public SelectedItem(FileItem item, int type) {
			this.item = item;
			this.type = type;
		}
		public FileItem item;
		// type == 1: selected.  type == 2: deselected.
		public int type;
	}

	/**
	 * Request codes that onActivityResult uses to route the camera result to the image or video
	 * handler.
	 */
	private static final int CAMERA_IMAGE = 1001;
	private static final int CAMERA_VIDEO = 1002;
	
	private File mImageFile;
	private File mVideoFile;
	
	/**
	 * Builds a camera intent that writes to a fresh file in the app's external pictures or movies
	 * directory, and starts it for a result. Without mounted external storage, or with an unknown
	 * file type, nothing is launched.
	 */
	private void launchCamera() {
		Intent capture_intent = null;
		String state = Environment.getExternalStorageState();
		
		if (mFileType == 2) {
		    // The camera writes to the file passed in EXTRA_OUTPUT, and the capture handlers read
		    // the result back from mImageFile or mVideoFile. When storage is not mounted, no
		    // intent is sent.
			// check external storage ready state
		    if (!state.equals(Environment.MEDIA_MOUNTED)) {
		        return;
		    }
		    // The output file must be created before the intent, since its path goes into
		    // EXTRA_OUTPUT.
		    prepareImageFile();
		    // then launch camera
	        capture_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        capture_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
		} else if (mFileType == 1) {
	        // check external storage ready state
	        if (!state.equals(Environment.MEDIA_MOUNTED)) {
	            return;
	        }
		    prepareVideoFile();
		    // launch video capture
	        capture_intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	        capture_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mVideoFile));
		} else {
			return;
		}

	    // Both branches above set capture_intent, so it is non-null here.
	    if (mFileType == 2) {
	        startActivityForResult(capture_intent, CAMERA_IMAGE);
	    } else {
	        startActivityForResult(capture_intent, CAMERA_VIDEO);
	    }
	}
	
	/**
	 * Only RESULT_OK continues; a cancelled capture leaves the picker open.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	    case CAMERA_IMAGE:
	        if (resultCode == RESULT_OK) {
                onImageCaptured();
	        }
	        break;
	    case CAMERA_VIDEO:
	        if (resultCode == RESULT_OK) {
                onVideoCaptured();
	        }
	        break;
	    default:
	        break;
	    }
	}
	
	/**
	 * called when camera returns the image
	 */
    private void onImageCaptured() {
    	// Opens the upload screen with the captured image path as a one-item list. The picker
    	// finishes whether or not the camera wrote the file.
    	Intent normalSelectedIntent;
        if (mImageFile.exists() && mImageFile.isFile()) {
        	normalSelectedIntent = new Intent();
        	final ArrayList<String> selected =
        			new ArrayList<String>();
        	selected.add(mImageFile.getAbsolutePath());
        	normalSelectedIntent.putStringArrayListExtra("selected_file_list",
        			selected);
            // Unlike openSelection, this path does not go through commitSelection, so pending grid
            // selections are not written to the cache.
            normalSelectedIntent.setComponent(new ComponentName(this, ImagesUpLoadActivity.class));
            startActivity(normalSelectedIntent);
        }
        finish();
        return;
    }
	
    /**
     * called when camera returns the video
     */
    private void onVideoCaptured() {
    	Intent normalSelectIntent;
        // Opens the clip screen for the recorded file only if the camera actually wrote it; the
        // picker finishes in either case.
        if (mVideoFile.exists() && mVideoFile.isFile()) {
        	normalSelectIntent = new Intent(this, LocalVideoClipActivity.class);
        	// The URI is parsed from a bare absolute path, the same form openSelection passes for
        	// videos picked from the grid.
        	normalSelectIntent.setData(Uri.parse(mVideoFile.getAbsolutePath()));
        	normalSelectIntent.putExtra("album-edit", false);
            startActivity(normalSelectIntent);
        }
        finish();
        return;
    }
    
    /**
     * Deletes everything in the app's external pictures directory, then names a new output file
     * after the current time in milliseconds, so each capture replaces the one before.
     */
    private void prepareImageFile() {
        final File root = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (root.exists() && root.isDirectory() && root.length() > 0) {
        	final File[] children = root.listFiles();
        	int i;
        	for (i=0; i<children.length; ++i) {
        		Util.deleteFile(children[i]);
        	}
        }
        mImageFile = new File(root, System.currentTimeMillis() + ".png");
    }
    
    /**
     * Same as prepareImageFile but for the movies directory, with an .mp4 name.
     */
    private void prepareVideoFile() {
        final File root = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (root.exists() && root.isDirectory() && root.length() > 0) {
        	final File[] children = root.listFiles();
        	int i;
        	for (i=0; i<children.length; ++i) {
        		Util.deleteFile(children[i]);
        	}
        }
        mVideoFile = new File(root, System.currentTimeMillis() + ".mp4");
    }
    
    /**
     * Saves the camera output paths so onCreate can restore them if the activity is destroyed
     * while the camera is in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mImageFile != null) {
            outState.putString("image_file", mImageFile.getAbsolutePath());
        }
        if (mVideoFile != null) {
            outState.putString("video_file", mVideoFile.getAbsolutePath());
        }
    }

    /**
     * Back first closes an open album panel. Otherwise pending selections are rolled back before
     * the activity is left.
     */
    @Override
    public void onBackPressed() {
    	if (mAlbumPanel != null) {
    		hideAlbumPanel();
    		return;
    	} 
        cancelSelection();
        super.onBackPressed();
    }

    /**
     * Routes clicks by view identity. The album button toggles the panel, and the close button
     * discards pending changes and finishes.
     */
    @Override
    public void onClick(View view) {
    	if (view == mAlbumView) {
    		if (mAlbumPanel == null) {
    			showAlbumPanel();
    		} else {
    			hideAlbumPanel();
    		}
    	} else if (view == mAlbumPanel) {
    		hideAlbumPanel();
    	} else if (view == mCaptureView) {
    	    launchCamera();
    	} else if (view == mNextBtn) {
    	    openSelection(null);
    	} else if (view == mCloseView) {
    	    cancelSelection();
    	    finish();
    	}
    }
    
    /**
     * A null or empty argument in image mode commits the selection and opens the upload screen,
     * staying in the back stack. A path in video mode opens the clip screen and finishes. Any
     * other combination does nothing.
     */
    private void openSelection(String video) {
        Intent normalSelectedIntent = new Intent();
        // With no selected images the next tap does nothing; updateBottomBar already hides the
        // button then.
        if (TextUtils.isEmpty(video) && mFileType == 2) {
            // select the current selections
            if (mSelectedCount > 0) {
                commitSelection();
                normalSelectedIntent.setComponent(new ComponentName(this,
                        ImagesUpLoadActivity.class));
                startActivity(normalSelectedIntent);
            }
        } else if (!TextUtils.isEmpty(video) && mFileType == 1) {
            // to video clip
            normalSelectedIntent.setComponent(new ComponentName(this, LocalVideoClipActivity.class));
            normalSelectedIntent.setData(Uri.parse(video));
            normalSelectedIntent.putExtra("album-edit", false);
            startActivity(normalSelectedIntent);
            finish();
        }
    }
    
    /**
     * called when the user commits the selection of images
     */
    private void commitSelection() {
        SelectedItem item;
        int i, size;
        size = mSelectedList.size();
        // Changes are applied in the order they were recorded; each item has at most one entry,
        // because opposite changes cancel when recorded.
        for (i = 0; i < size; ++i) {
            item = mSelectedList.get(i);
            if (item.type == SelectedItem.SELECT) {
                // add to cache
                mCacheManager.addItem(item.item.fileSize, item.item.filePath);
                // The index is looked up after addItem, so it points at the new cache entry whose
                // stored name is decoded into preview and cropped result bitmaps.
                int index = mCacheManager.indexOfId(item.item.fileSize);
                Bitmap afterPickingBitmap = ImagesUpLoadUtils.decodeSampledBitmap(ImageFilterCacheManager.getInstance().items.get(index).name);
                ImageFilterCacheManager.getInstance().items.get(index).previewBitmap = afterPickingBitmap;
                ImageFilterCacheManager.getInstance().items.get(index).resultBitmap = Util.cropToSquare(afterPickingBitmap, 100, false);
            } else if (item.type == SelectedItem.REMOVE_SELECT) {
                mCacheManager.removeItemById(item.item.fileSize);
            }
        }
        // clear the selected item list
        mSelectedList.clear();
        // The count is reloaded from the cache, so after a commit it matches the cache again.
        mSelectedCount = mCacheManager.getCount();
    }
    
    /**
     * called when the user has not committed the selection and the user cancels the selection
     */
    private void cancelSelection() {
        // Reverses the selected flag of every item with a pending change, so the grid and a later
        // visit show the cache state again.
        SelectedItem item;
        int i, size;
        size = mSelectedList.size();
        // restore the original selection state of the changed items
        for (i = 0; i < size; ++i) {
            item = mSelectedList.get(i);
            if (item.type == SelectedItem.SELECT) {
                item.item.bitmapReady = false;
            } else if (item.type == SelectedItem.REMOVE_SELECT) {
                item.item.bitmapReady = true;
            }
        }
        // Entries are only added in image mode, where mCacheManager is set; the list and count are
        // reset only then.
        if (mCacheManager != null) {
            // clear the selected item list
            mSelectedList.clear();
            mSelectedCount = mCacheManager.getCount();
        }
    }
    /**
     * Stops pending thumbnail jobs so none start after the activity is gone; a job already running
     * still finishes.
     */
    @Override
    protected void onDestroy() { 
    	super.onDestroy();
    	if (mExecutor != null) {
    	    mExecutor.getQueue().clear();
    	    mExecutor.shutdown();
    	}
        // True only when the cache was empty on entry and no FlagEvent arrived, or in video mode
        // where the flag keeps its default.
        if (mCancelAfterpicking) {
            ImageFilterCacheManager.getInstance().clearAll();
        }
    }
    
    /**
     * Album rows map one-to-one to mAlbumList positions, so the row index picks the album
     * directly.
     */
    private AdapterView.OnItemClickListener mOnAlbumClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			selectAlbum(mAlbumList.get(index));
			mSelectAlbumIndex = index;
			hideAlbumPanel();
		}
    };
    
    /**
     * Pending net changes since the last commit or cancel.
     */
    private ArrayList<SelectedItem> mSelectedList = new ArrayList<SelectedItem>();
    /**
     * Number of images that would be selected if the pending changes were committed; onItemClick
     * and bindGridItem compare it with the cap of 9.
     */
    private int mSelectedCount = 0;
    /**
     * Shows the count and the next button when images are selected in image mode; otherwise shows
     * the capture button.
     */
    private void updateBottomBar() {
        if (mCacheManager != null && mSelectedCount > 0) {
            mCountText.setText(String.valueOf(mSelectedCount));
            mNextBtn.setVisibility(View.VISIBLE);
            mCaptureView.setVisibility(View.GONE);
        } else {
            mNextBtn.setVisibility(View.GONE);
            mCaptureView.setVisibility(View.VISIBLE);
        }
	}

}
