/*
 * Shows a list of strings in a dialog and reports the tapped position to an OnItemPickListener.
 * The constructor only stores the listener and the items. onCreate builds the window, a ListView
 * and its adapter in code, and the adapter draws each row as a text view centered in a layout of
 * minimum height.
 */
package com.oblatix.sports.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Util;

public class ItemListDialog extends Dialog implements AdapterView.OnItemClickListener {
	private OnItemPickListener listener;
	private Context context;
	private ListView lvTypes;
	private ItemAdapter adapter;
	private String[] items;
	private int itemHeight;

	public ItemListDialog(Context context, OnItemPickListener listener, String[] items) {
		super(context, R.style.CommonDialog);
		this.context = context;
		this.listener = listener;
		this.items = items;
		lvTypes = null;
		adapter = null;
		itemHeight = 0;
	}

	/**
	 * Horizontal padding of 20 dp on the window, with wrap-content size, lets the list decide the
	 * dialog's size.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		int padding = Util.dipToPx(context, 20.0f);
		window.getDecorView().setPadding(padding, 0, padding, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		// Every row gets at least 50 dp of height.
		itemHeight = Util.dipToPx(context, 50.0f);

		RelativeLayout contentView = new RelativeLayout(context);
		contentView.setBackgroundColor(context.getResources().getColor(R.color.home_bg));

		lvTypes = new ListView(context);
		lvTypes.setDivider(new ColorDrawable(context.getResources().getColor(
				R.color.comment_list_divider)));
		lvTypes.setDividerHeight(1);
		lvTypes.setSelector(new ColorDrawable(0xfff08300));
		contentView.addView(lvTypes);

		adapter = new ItemAdapter();
		lvTypes.setAdapter(adapter);
		lvTypes.setOnItemClickListener(this);
		setContentView(contentView);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Without a listener a tap neither reports nor dismisses.
		if (listener != null) {
			listener.onItemSelected(position);
			dismiss();
		}
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null array shows an empty list.
			if (items == null)
				return 0;
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids start at 1, so position 0 has id 1.
			return position + 1;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout;
			TextView textView;
			if (convertView == null) {
				layout = new RelativeLayout(context);
				convertView = layout;
				layout.setMinimumHeight(itemHeight);

				textView = new TextView(context);
				// The fixed id 9999 lets a recycled row find its text view again.
				textView.setId(9999);
				textView.setTextSize(18.0f);
				textView.setTextColor(0xff666666);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				layout.addView(textView, lp);
			}

			// Runs for both new and recycled rows, so padding and text are reset for the current
			// position on every call.
			textView = (TextView) convertView.findViewById(9999);
			textView.setPadding(Util.dipToPx(context, 12.0f), 0, 0, 0);
			textView.setText(items[position]);
			return convertView;
		}
	}

	public interface OnItemPickListener {
		public void onItemSelected(int position);
	}
}
