/*
 * Single-choice list dialog over a string array. Tapping a row records its id in selectedId and
 * rehighlights the list, and the right top-bar button dismisses and reports that id. Ids come from
 * getItemId, not from the row position.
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

public class StringListDialog extends SelectDialogBase implements AdapterView.OnItemClickListener {
	private static final String TAG = Logger.tagFor(StringListDialog.class);
	private StringAdapter adapter = null;
	private ListView listView = null;
	private LayoutInflater inflater;
	private String [] options;
	private EditUserInfoActivity.UserInfoItem userInfoItem = null;
	private SelectDialogBase.OnSelectListener resultListener = null;

	public StringListDialog(Context context, int titleRes,
			String [] options, long id,
			SelectDialogBase.OnSelectListener listener) {
		super(context, listener, titleRes);
		// The preselected entry, given in the same id scheme as getItemId.
		this.selectedId = id;
		this.options = options;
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
		// super.onRightClick dismisses first. resultListener is the same object that was passed to
		// the base as listener.
		if (resultListener != null)
			resultListener.onSelect(this.selectedId, this.selectedValue);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(getContext());
		adapter = new StringAdapter(getContext());
		listView = ((ListView) findViewById(R.id.list));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Tapping the view with id main_dlg dismisses without reporting a choice.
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

	private class StringAdapter extends BaseAdapter {

		public StringAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Called from onItemClick; notifyDataSetChanged rebinds the rows so the highlight moves to
		 * the new selection.
		 */
		public void selectItem(int position) {
			selectedId = adapter.getItemId(position);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (options != null)
				return options.length;
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return options[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids are position+1 wrapped by the option count; e.g. with three options, positions
			// 0, 1 and 2 get ids 1, 2 and 0.
			return (position + 1) % options.length;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(
						R.layout.user_setting_list_item, null);
			TextView textView = (TextView) convertView
					.findViewById(R.id.text_value);
			// The row whose id equals selectedId uses the highlight colour, and all others use
			// grey.
			textView.setTextColor((selectedId != adapter.getItemId(position)) ? 0xff666666
					: 0xfff08300);
			textView.setText(options[position]);
			return convertView;
		}
	}
}
