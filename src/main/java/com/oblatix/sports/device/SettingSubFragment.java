/*
 * Shows and edits one device setting, chosen by the parent key passed in the fragment arguments,
 * as a list of values. loadSetting picks the request batch for that key, and handleResponse fills
 * the shared options list and currentValue from each reply. Redraw message 1 then binds or
 * refreshes SettingAdapter over that list. For plain settings (view type 0), tapping a row sends
 * the new value. Storage and device-info pages show label/value rows, where each label is taken by
 * position from a string array.
 */
package com.oblatix.sports.device;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.device.data.DeviceRequest;
import com.oblatix.sports.widget.Topbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingSubFragment extends BaseSetttingFragment implements AdapterView.OnItemClickListener {
	/**
	 * Each of these arrays holds a single string-array resource, read through index 0.
	 */
	protected static final int[] recordModeArrays = { R.array.record_mode};
	protected static final int[] sdcardStatusArrays = { R.array.setting_sdcard_status};
	protected static final int[] deviceInfoArrays = { R.array.setting_device_info};
	public static final String[] videoKeys = { "Video_Resolution", "Record_Mode", "Photo_Size", "Timelapse_Photo",
			"Burst_Rate" };
	public static final String[] cameraKeys = { "Poweron_Mode", "View_Up_Down", "Poweroff_Minutes", "Split_Minutes" };
	public static final String[] photoKeys = { "ISO", "White_Balance", "Exposure", "Sharpness", "Scene_Mode",
			"Meter_Mode", "Contrast", "Digital_Effect" };
	protected static final String[] appStatusKeys = { "App_Status"};
	private ListView listView = null;
	private SettingAdapter adapter = null;
	private LayoutInflater inflater = null;

	/**
	 * Backs the adapter. Its order must match the label arrays read by position in getView.
	 */
	private ArrayList<String> options = null;
	/**
	 * -1 means no row is checked. It is set by taps, by updateViews and while rows are drawn.
	 */
	private int selectedIndex = -1;
	private String parentKey;
	private String parentTitle;
	private int parentViewType;

	private long	totalSpace;
	private long	freeSpace;
	private long	usedSpace;
	/**
	 * Static, so every instance shares the last label read in onCreate.
	 */
	private static String		unit;

	private SimpleDateFormat	timeFormat;
	private Date				date;
	private String permission;

	private String currentValue;

	/**
	 * Storage and device-info pages send a fixed status batch. Any other key loads its option list
	 * and its current value.
	 */
	private void loadSetting(){
        if("Sd_Card_Status".equals(parentKey)) {
            deviceSession.sdCardStatusPage = true;
            requestStorageInfo();
        } else if("Device_Info".equals(parentKey)) {
            requestDeviceInfo();
        } else{
            loadSettingKey(parentKey);
        }
    }

	@Override
	protected int sendCommands(ArrayList<DeviceRequest> commands) {
		int result = -1;
		for(int i = 0; i < commands.size(); i++){
			DeviceRequest request = commands.get(i);
			result = sendCommand(request.getAction(), request.getParam(),
					request.getType());
			if(result < 0){return result;}
		}
		
		return result;
	}
	
	@Override
	protected void onRefreshMessage(Message msg) {
		switch (msg.what) {
		// Creates the adapter on first use, then only notifies it. The list takes taps only when
		// the device reported the permission "settable".
		case 1:
			updateViews();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			else {
				adapter = new SettingAdapter();
				listView.setAdapter(adapter);
			}
			listView.setEnabled("settable".equals(permission));
			return;
		}
	}

	/**
	 * Moves the check mark onto the device's current value before the list is redrawn.
	 */
	private void updateViews() {
		if (options != null && currentValue != null) {
			selectedIndex = options.indexOf(currentValue);
		}
	}

	protected void loadSettingKey(String key) {
		commands.clear();
		// Action 9 comes first because its reply resets options. The later action 1 reply then
		// sets currentValue, which updateViews looks up in that list.
		commands.add(new DeviceRequest(9, parentKey, null));
		commands.add(new DeviceRequest(1, null, parentKey));
		executeCommands(commands, R.string.isloading);
	}
	
	@Override
	public boolean handleResponse(JSONObject object, int action, int result) {
		// A failed reply only hides the progress dialog and skips the base handler.
		resultCode = result;
		if(result < 0){
			progressHelper.dismiss();
			return true;
		}
		
		try {
			switch (action) {
			case 2:{
				String type = object.getString("type");
				// A set reply for GPS or G_Sensor falls through to the base handler. Any other key
				// makes the session refresh its settings instead.
				if("GPS".equals(type) || "G_Sensor".equals(type)){
					break;
				}else{
					progressHelper.dismiss();
					deviceSession.refreshSettings();
					return true;
				}
			}
			case 257:
				progressHelper.dismiss();
				break;
			case 1:
				currentValue = object.getString("param");
				progressHelper.dismiss();
				break;
			case 9:{
				// Rebuilds options from the reply array and returns without calling the base
				// handler.
				permission = object.getString("permission");
				
				JSONArray options = object.getJSONArray("options");
				if (this.options == null)
					this.options = new ArrayList<String>();
				else if(this.options != null && this.options.size()>0)
					this.options.clear();
				for (int i = 0; i < options.length(); i++)
					this.options.add(options.optString(i));
				progressHelper.dismiss();
				return true;
			}
			case 5:
				try {
					String type = object.getString("type");
					if (type.equals("total")){
						// Needs the "total" reply before "free", since used space is total minus
						// free. requestStorageInfo queues them in that order.
						totalSpace = object.getLong("param");
					}else if (type.equals("free")){
						freeSpace = object.getLong("param");
						usedSpace = totalSpace - freeSpace;
						// The right shift by 10 divides by 1024. For example, total 4194304 and
						// free 1048576 give used 3145728 and rows 4096, 3072 and 1024 followed by
						// the unit label.
						options.add((totalSpace >> 10) + unit);
						options.add((usedSpace >> 10) + unit);
						options.add((freeSpace >> 10) + unit);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					progressHelper.dismiss();
				}
				break;
			case 6:
				try{
					String param;
					if(object.getString("type").equals("video_ability")){
						// The param is a count of seconds, formatted as a time of day in GMT. For
						// example, 3725 becomes 01:02:05.
						timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
						timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
						date = new Date();
						date.setTime(Long.valueOf(object.getString("param"))*1000);
						param = timeFormat.format(date);
					}else {
						param = object.getString("param");
					}
					
					options.add(param);
				}catch(JSONException e){
					e.printStackTrace();
				}finally{
					progressHelper.dismiss();
				}
				break;
			case 11:{
				try{
					if(this.options == null)
						this.options = new ArrayList<String>();
					else if(this.options != null && this.options.size()>0)
						this.options.clear();
					
					// Wraps the param in braces so it parses as a JSON object. Fields are appended
					// in this fixed order, and each one present fills the next row.
					String numVersionStr = "{" + object.getString("param") + "}";
					JSONObject numVersionJson = new JSONObject(numVersionStr);
					if(numVersionJson.has("serial num")){
						options.add(numVersionJson.getString("serial num"));
					}
					
					if(numVersionJson.has("info version")){
						options.add(numVersionJson.getString("info version"));
					}
					
					if(numVersionJson.has("firmware version")){
						options.add(numVersionJson.getString("firmware version"));
					}
					
					if(numVersionJson.has("wifi version")){
						options.add(numVersionJson.getString("wifi version"));
					}
					
					if(numVersionJson.has("wifi bootloader version")){
						options.add(numVersionJson.getString("wifi bootloader version"));
					}
					
					if(numVersionJson.has("camera type")){
						options.add(numVersionJson.getString("camera type"));
					}
					progressHelper.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
				break;
			case 13:
				try {
					String param = object.getString("param");
					if(this.options == null)
						this.options = new ArrayList<String>();
					else if(this.options != null && this.options.size()>0)
						this.options.clear();
					
					options.add(param);
					progressHelper.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.handleResponse(object, action, result);
	}

	protected void requestStorageInfo() {
		commands.clear();
		// Clears old rows because replies to this batch only append. The resulting rows are total,
		// used and free space, then the four action 6 values in queue order.
		if(options == null)
			options = new ArrayList<String>();
		else if(options != null && options.size()>0)
			options.clear();
		
		commands.add(new DeviceRequest(5, null, "total"));
		commands.add(new DeviceRequest(5, null, "free"));
		commands.add(new DeviceRequest(6, null, "video"));
		commands.add(new DeviceRequest(6, null, "video_ability"));
		commands.add(new DeviceRequest(6, null, "photo"));
		commands.add(new DeviceRequest(6, null, "photo_ability"));
		executeCommands(commands, R.string.isloading);
	}

	/**
	 * Stores the selected value in the application cache and refreshes the list.
	 */
	@Override
	protected void saveSelection(ArrayList<DeviceRequest> commands) {
		// Works from the fragment's own commands field, not the parameter. For plain settings it
		// makes currentValue follow the checked row and caches it in the application under the
		// parent key, then posts message 1 to redraw.
		if(this.commands.size()>0) {
			if (parentViewType == 0) {
				if (selectedIndex >= 0 && !currentValue.equals(options.get(selectedIndex))) {
					currentValue = options.get(selectedIndex);
				}
				DomorApplication.getInstance().extraStrings.remove(parentKey);
				DomorApplication.getInstance().extraStrings.put(parentKey, currentValue);
			}
			handler.sendEmptyMessage(1);
		}
	}
	
	protected void requestDeviceInfo(){
		commands.clear();
		commands.add(new DeviceRequest(11, null, null));
		executeCommands(commands, R.string.isloading);
	}

	private class SettingAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids start at 1, so each id is one more than its row position.
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView != null)
				holder = (ViewHolder) convertView.getTag();
			else {
				holder = new ViewHolder();
				// Only Record_Mode rows use the layout with a summary line. Every holder stores
				// its title, check icon and info views.
				if("Record_Mode".equals(parentKey)){
					convertView = inflater.inflate(R.layout.setting_item_summray, null);
					holder.summaryView = (TextView) convertView.findViewById(R.id.text_setting_summray_title);
				}else{
					convertView = inflater.inflate(R.layout.setting_item4, null);
				}
				holder.titleView = (TextView) convertView.findViewById(R.id.text_setting_title);
				holder.selectedIcon = (ImageView) convertView.findViewById(R.id.image_selected);
				holder.infoView = (TextView) convertView.findViewById(R.id.text_setting_info);
				convertView.setTag(holder);
			}

			// A value of "continue" or "loop" gets a summary text from the resources.
			if(options.get(position).equals("continue"))
				holder.summaryView.setText(deviceSession.getResources().getString(R.string.sdcard_warning_info_abount_record_mode_continue));
			else if(options.get(position).equals("loop"))
				holder.summaryView.setText(deviceSession.getResources().getString(R.string.sdcard_warning_info_abount_record_mode_loop));
			// View type 2 shows label/value rows. Storage and device-info pages take the label at
			// this row's position in their array, and Change_Wifi uses the page title for every
			// row.
			if(parentViewType == 2){
				if("Sd_Card_Status".equals(parentKey)){
					holder.infoView.setVisibility(View.VISIBLE);
					holder.titleView.setText(getResources().getStringArray(sdcardStatusArrays[0])[position]);
					holder.infoView.setText(options.get(position));
				}else if("Change_Wifi".equals(parentKey)){
					holder.infoView.setVisibility(View.VISIBLE);
					holder.titleView.setText(parentTitle);
					holder.infoView.setText(options.get(position));
				}else if("Device_Info".equals(parentKey)){
					holder.infoView.setVisibility(View.VISIBLE);
					holder.titleView.setText(getResources().getStringArray(deviceInfoArrays[0])[position]);
					holder.infoView.setText(options.get(position));
				}else{
					// Uses the display text in stringResources when the raw value has an entry
					// there, and the raw value otherwise.
					if(DomorApplication.stringResources.containsKey(options.get(position)))
						holder.titleView.setText(DomorApplication.stringResources.get(options.get(position)));
					else
						holder.titleView.setText(options.get(position));
				}
			}else{
				if(DomorApplication.stringResources.containsKey(options.get(position)))
					holder.titleView.setText(DomorApplication.stringResources.get(options.get(position)));
				else
					holder.titleView.setText(options.get(position));
			}
			// Moves the check mark to the row equal to the device's value while drawing. A later
			// tap can still override it.
			if(currentValue!= null && currentValue.equals(options.get(position))){
				selectedIndex = position;
			}
			
			// Titles are white when the setting can be changed and gray otherwise.
			holder.titleView.setTextColor("settable".equals(permission) ? Color.WHITE : Color.GRAY);

			if (position == selectedIndex)
				holder.selectedIcon.setVisibility(View.VISIBLE);
			else
				holder.selectedIcon.setVisibility(View.GONE);

			return convertView;
		}
	}

	private class ViewHolder {
		TextView titleView;
		ImageView selectedIcon;
		TextView infoView;
		TextView summaryView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentKey = getArguments().getString("parent_key");
		parentTitle = getArguments().getString("parent_title");
		// A missing view type counts as 0, which makes rows selectable settings.
		parentViewType = getArguments().getInt("parent_view_type", 0);
		unit = getString(R.string.mb);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.setting, null);
		listView = (ListView) view.findViewById(R.id.list_setting);
		listView.setOnItemClickListener(this);
		topbar = (Topbar) view.findViewById(R.id.topbar);
		topbar.setOnTopbarClickListener(this);
		topbar.setTitle(parentTitle);
		
		// Requests are sent only when DeviceUtils.isStatusOff() returns true. Otherwise the list
		// stays empty until something else loads it.
		if(DeviceUtils.isStatusOff()){
			loadSetting();
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The checked row is recorded for any view type, but only type 0 goes on to send a change.
		this.selectedIndex = position;
		if (parentViewType != 0)
			return;

		//修改配置项,通知队列
		if(!options.get(position).equals(currentValue)){
			// Sends action 2 with the chosen value as param and the key as type. Tapping the
			// current value again sends nothing.
			currentValue = options.get(position);
			commands.clear();
			DeviceRequest request = new DeviceRequest(2, options.get(position), parentKey);
			commands.add(request);
			executeCommands(commands, R.string.isoptioning);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
}
