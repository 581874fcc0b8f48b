/*
 * Single-choice list dialog over video category records. Tapping a row copies that category's id
 * and name into selectedId and selectedValue and rehighlights the list, and the right top-bar
 * button dismisses and reports both. Selection is keyed by each category's own id field, so the id
 * passed to the constructor must use that scheme.
 */
package com.oblatix.sports.social.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.social.EditUserInfoActivity;
import com.videogo.restful.model.vod.GetVideoCategoryList;

import java.util.List;

public class VideoCategoryDialog extends SelectDialogBase implements AdapterView.OnItemClickListener {
	private static final String TAG = Logger.tagFor(VideoCategoryDialog.class);
	private List<GetVideoCategoryList.VideoCategoryInfor> categories;
	private CategoryAdapter adapter = null;
	private ListView listView = null;
	private LayoutInflater inflater;
	private EditUserInfoActivity.UserInfoItem userInfoItem = null;
	private SelectDialogBase.OnSelectListener resultListener = null;

	public VideoCategoryDialog(Context context, int titleRes,
			List<GetVideoCategoryList.VideoCategoryInfor> categories, long id,
			SelectDialogBase.OnSelectListener listener) {
		super(context, listener, titleRes);
		// Preselected category id, matched against each category's id when rows are bound.
		this.selectedId = id;
		this.categories = categories;
		this.resultListener = listener;
	}

	public void initContentView() {
		setContentView(R.layout.user_setting_list_dlg);
	}

	public void onLeftClick() {
		super.onLeftClick();
	}

	public void onRightClick() {
		super.onRightClick();
		// super.onRightClick dismisses before the listener is called. If no row was tapped, the
		// value is the base class's null while the id is the constructor's.
		if (resultListener != null)
			resultListener.onSelect(this.selectedId, this.selectedValue);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(getContext());
		adapter = new CategoryAdapter(getContext());
		listView = ((ListView) findViewById(R.id.list));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Tapping the view with id main_dlg dismisses without reporting.
		findViewById(R.id.main_dlg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		adapter.selectItem(position);
		Logger.info(TAG, "position = " + position + ",id = " + id);
	}

	private class CategoryAdapter extends BaseAdapter {

		public CategoryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Reads the record at the tapped position; notifyDataSetChanged then rebinds the rows so
		 * only the matching id is highlighted.
		 */
		public void selectItem(int position) {
			selectedId = categories.get(position).id;
			selectedValue = categories.get(position).name;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (categories != null)
				return categories.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position).name;
		}

		@Override
		public long getItemId(int position) {
			// Always 0, so the id logged in onItemClick carries no information; selection uses the
			// category id instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(
						R.layout.user_setting_list_item, null);
			TextView textView = (TextView) convertView
					.findViewById(R.id.text_value);
			// Highlights every row whose category id equals selectedId, so if two categories share
			// an id, both are highlighted.
			textView.setTextColor((categories.get(position).id != selectedId) ? 0xff666666
					: 0xfff08300);
			textView.setText(categories.get(position).name);
			return convertView;
		}
	}
}
