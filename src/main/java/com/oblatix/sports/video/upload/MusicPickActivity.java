/*
 * Lets the user pick a local music track and hands it back to the caller. The adapter's
 * constructor queries the media store for music tracks longer than 90 seconds and loads them into
 * musicItems. It marks as selected the row whose content URI matches the one in the launching
 * intent. Tapping a row selects it and previews it through a single MediaPlayer, which is released
 * on pause, on destroy and on either bottom button. Confirm returns the chosen item's content URI
 * as data and its file path as the "path" extra with RESULT_OK, while cancel just finishes.
 */
package com.oblatix.sports.video.upload;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.widget.Topbar;

import java.util.ArrayList;

public class MusicPickActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView emptyView;
	private TextView cancelText;
	private TextView confirmText;
	private ListView musicListView;
	private MusicListAdapter adapter = null;
	private ArrayList<MusicItem> musicItems = new ArrayList<>();
	/**
	 * Preview player, null when nothing is playing, so onItemClick knows whether to create a new
	 * one or reuse this one.
	 */
	private MediaPlayer player = null;
	private Uri selectedUri;
	/**
	 * Position in musicItems of the selected track, or -1 when there is none; confirm does nothing
	 * while it is negative.
	 */
	private int selectedIndex = -1;
    private Topbar topbar;

	@Override
	public void onClick(View v) {
		// Stops any preview before the button is checked, so a confirm that returns early for lack
		// of a selection still releases playback.
		if (player != null) {
			player.release();
			player = null;
		}
		
		// Cancel finishes without calling setResult, so the caller gets the default
		// RESULT_CANCELED.
		if (v == cancelText) {
			// cancel: just close
		} else if (v == confirmText) {
			if (selectedIndex < 0) {
				return;
			}
			MusicItem item = musicItems.get(selectedIndex);
			Intent intent = new Intent();
			Logger.info("MusicPickActivity", "mUri===" +item.uri);
			intent.setData(item.uri);
			intent.putExtra("path", item.path);
			setResult(RESULT_OK, intent);
		} else {
			return;
		}
		
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_pick);
		// Read before the adapter is built, because the adapter's constructor compares each row's
		// URI with selectedUri to set selectedIndex.
		selectedUri = getIntent().getData();
		adapter = new MusicListAdapter(this);
		musicListView = (ListView) findViewById(R.id.list_music);
		musicListView.setAdapter(adapter);
		musicListView.setOnItemClickListener(this);
		topbar = (Topbar) findViewById(R.id.topbar);
        topbar.hideLeftImage();
        topbar.setTitle(R.string.local_music);
		emptyView = (TextView) findViewById(R.id.empty_music_tv);
		findViewById(R.id.image_back_bottom).setVisibility(View.GONE);
		findViewById(R.id.image_next_bottom).setVisibility(View.GONE);
		cancelText = (TextView) findViewById(R.id.text_back_bottom);
		confirmText = (TextView) findViewById(R.id.text_select_bottom);
		// The adapter constructor has already filled musicItems, so the list and confirm button
		// show only when at least one track was found; otherwise the empty message shows.
		confirmText.setVisibility(musicItems != null && musicItems.size() > 0 ? View.VISIBLE : View.GONE);
		musicListView.setVisibility(musicItems != null && musicItems.size() > 0 ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(musicItems != null && musicItems.size() > 0 ? View.GONE : View.VISIBLE);
		cancelText.setText(R.string.cancel);
		confirmText.setText(R.string.select_finish);
		cancelText.setOnClickListener(this);
		confirmText.setOnClickListener(this);
	}

    @Override
    public void onDestroy() {
        if (player != null) {
        	player.release();
        	player = null;
        }
    	
    	super.onDestroy();
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MusicItem item = musicItems.get(position);
		selectedIndex = position;
		// Redraws the rows so the check image moves to the newly selected position.
		adapter.notifyDataSetChanged();
    	try {
    		// The first tap creates the player, prepared, and starts it. Later taps reuse it: stop,
    		// reset, set the new source, then prepare asynchronously and start once prepared.
    		if (player == null) {
        		player =MediaPlayer.create(MusicPickActivity.this, item.uri);
        		player.start();
    		} else {
    			player.stop();
    			player.reset();
    			player.setDataSource(MusicPickActivity.this, item.uri);
    			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer player) {
						MusicPickActivity.this.player.start();
					}
				});
    			player.prepareAsync();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}


    @Override
    public void onPause() {
        if (player != null) {
        	player.release();
        	player = null;
        }
        
        super.onPause();
    }

	/**
	 * Fills musicItems once in its constructor, clearing it first, and draws each row as its title
	 * plus a check image that is enabled only for selectedIndex.
	 */
	private class MusicListAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
    	public MusicListAdapter(Context context) {
    		inflater = LayoutInflater.from(context);
    		
    		musicItems.clear();
    		// only music tracks longer than 90 seconds
    		Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media._ID, Media.TITLE, Media.DATA, Media.DURATION}, Media.IS_MUSIC + ">0 and " + Media.DURATION + " > 90000", null, null);
			try {
	    		if (cursor != null && cursor.moveToFirst()) {
					do {
			    		MusicItem item = new MusicItem();
			    		long _id = cursor.getLong(cursor.getColumnIndex(Media._ID));
			    		item.title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
			    		// The row's content URI is built from its media ID, and its string form is
			    		// what gets compared with the preselected URI.
			    		item.uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, _id);
			    		if (selectedUri != null && selectedUri.toString().equals(item.uri.toString())) {
			    			// The list size before this item is added is the index the item is
			    			// about to get.
			    			selectedIndex = musicItems.size(); 
			    		}
			    		item.path = cursor.getString(cursor.getColumnIndex(Media.DATA));
			    		musicItems.add(item);
					} while (cursor.moveToNext());
	    		}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
    	}
    	
    	@Override
    	public int getCount() {
    		return musicItems.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return musicItems.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		// IDs are one-based positions, so row 0 has ID 1; onItemClick works from the position
    		// and not from this ID.
    		return position + 1;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		if (convertView == null) {
    			// Inflates a row only when there is no recycled view to reuse.
    			convertView = inflater.inflate(R.layout.music_item, null);
    		}
    		TextView titleText = (TextView) convertView.findViewById(R.id.text_name);
    		ImageView check = (ImageView) convertView.findViewById(R.id.music_item_img);
    		MusicItem item = musicItems.get(position);

    		titleText.setText(item.title);
    		// Only the row at selectedIndex gets an enabled check image, so only that row shows as
    		// checked.
    		check.setEnabled(selectedIndex == position);
    		return convertView;
    	}
	}
	
	static class MusicItem {
		Uri uri;
		String path;
		String title;
	}
}
