/*
 * Lets the user pick up to six interests from a string-array resource shown as a grid, then
 * reports them joined into one string. onCreate loads the labels, builds the parallel checked
 * array from the initial value and binds the grid. Taps toggle checked entries and restyle the
 * tapped cell. The same "##~~##" separator is used to split the initial value and to join the
 * result, so a returned string can be passed back in as the next initial value.
 */
package com.oblatix.sports.social.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.widget.ToastUtil;

public class InterestDialog extends SelectDialogBase implements
		AdapterView.OnItemClickListener {

	private GridView gridView = null;
	private String[] items = null;
	/**
	 * Parallel to items: checked[i] is true when items[i] is selected. It is created in onCreate,
	 * so it is null before then.
	 */
	private boolean[] checked = null;
	private LayoutInflater inflater = null;
	private int normalColor = 0;
	private int selectedColor = 0;
	private InterestAdapter adapter = new InterestAdapter();
	/**
	 * Separator-joined labels, used only in onCreate to preselect entries.
	 */
	private String initialValue = null;

	public InterestDialog(Context context, OnSelectListener listener,
			int titleRes, String initial) {
		super(context, listener, titleRes);
		this.initialValue = initial;
	}

	private int countChecked() {
		int count = 0;
		for (Boolean c : checked)
			if (c)
				count++;
		return count;
	}

	public void initContentView() {
		setContentView(R.layout.user_interest_dlg);
	}

	public void onRightClick() {
		super.onRightClick();
		if (this.listener != null) {

			// Joins the checked labels in grid order with "##~~##" between them; e.g. items A, B,
			// C with A and C checked give "A##~~##C", and none checked gives an empty string.
			// selectedId is never changed in this class, so the listener gets the base value 0.
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {

					if (first) {
						sb.append(items[i]);
						first = false;
					} else {
						sb.append("##~~##");
						sb.append(items[i]);
					}

				}
			}
			selectedValue = sb.toString();
			this.listener.onSelect(this.selectedId, this.selectedValue);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		normalColor = context.getResources().getColor(
				R.color.text_color_normal1);
		selectedColor = 0xffffffff;
		inflater = LayoutInflater.from(context);
		items = getContext().getResources()
				.getStringArray(R.array.array_interest);
		if (items == null || items.length < 1) {
			this.dismiss();
		}
		checked = new boolean[items.length];
		if (initialValue != null) {
			// Each piece that equals a label checks that entry, and pieces matching no label are
			// dropped. The six-entry cap is applied only on taps, so this can preselect more than
			// six.
			String[] values = initialValue.split("##~~##");
			for (String i : values) {
				for (int n = 0; n < items.length; n++) {
					if (items[n].equals(i)) {
						checked[n] = true;
						continue;
					}
				}
			}
		}

		gridView = (GridView) findViewById(R.id.grid);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles when fewer than six are checked or the tapped entry is already checked, so
		// unchecking always works; e.g. with six checked, tapping an unchecked cell only shows the
		// toast.
		if (countChecked() < 6 || checked[position]) {
			checked[position] = !checked[position];
			// Restyles the tapped cell through its holder instead of rebinding the whole grid.
			InterestViewHolder holder = (InterestViewHolder) view.getTag();
			if (checked[position]) {
				holder.icon.setImageResource(R.drawable.interest_select);
				holder.label.setTextColor(selectedColor);
			} else {
				holder.icon.setImageResource(R.drawable.interest_normal);
				holder.label.setTextColor(normalColor);
			}
		} else {
			ToastUtil.show(getContext(), R.string.max_interest_count);
		}
	}

	private class InterestAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			InterestViewHolder holder = null;
			if (convertView == null) {
				holder = new InterestViewHolder();
				convertView = inflater.inflate(R.layout.user_interest_item,
						null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.image_interest);
				holder.label = (TextView) convertView
						.findViewById(R.id.text_interest);
				convertView.setTag(holder);
			} else
				holder = (InterestViewHolder) convertView.getTag();
			// Rows are recycled, so the style is reapplied from checked on every bind.
			if (checked[position]) {
				holder.icon.setImageResource(R.drawable.interest_select);
				holder.label.setTextColor(selectedColor);
			} else {
				holder.icon.setImageResource(R.drawable.interest_normal);
				holder.label.setTextColor(normalColor);
			}
			holder.label.setText(items[position]);
			return convertView;
		}
	}

	private class InterestViewHolder {
		public ImageView icon = null;
		public TextView label = null;
	}
}
