/*
 * Shows the report_reasons string array as a list with a cancel button and passes the user's
 * choice to a ShareListener. Cancel and back each notify onDismissed. Tapping a row dismisses the
 * dialog first and then calls onReport with a numeric code and the reason text.
 */
package com.oblatix.sports.widget;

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
import com.oblatix.sports.app.ShareActivity;

public class ReportDialog extends BaseShareDialog implements
		AdapterView.OnItemClickListener {

	private String[] reasons = null;
	private ListView reasonList = null;
	private View cancelButton = null;
	private LayoutInflater inflater = null;

	public ReportDialog(Context context, ShareActivity.ShareListener listener) {
		super(context);
		this.reasons = context.getResources().getStringArray(
				R.array.report_reasons);
		this.inflater = LayoutInflater.from(context);
		// listener is inherited from BaseShareDialog.
		this.listener = listener;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (this.listener != null)
			this.listener.onDismissed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_dialog);

		reasonList = (ListView) this.findViewById(R.id.list_reason);
		cancelButton = this.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDismissed();
				}
				dismiss();
			}
		});
		// With no reasons the dialog dismisses itself, though the adapter below is still attached
		// and shows no rows.
		if (reasons == null || reasons.length < 1) {
			dismiss();
		}
		reasonList.setAdapter(new ReasonAdapter());
		reasonList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dismiss();
		if (listener != null) {
			// The code is position + 1 wrapped by the count. With 4 reasons, rows 0–2 give 1–3 and
			// the last row gives 0.
			listener.onReport((position + 1) % reasons.length,
					reasons[position]);
		}
	}

	private class ReasonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return reasons.length;
		}

		@Override
		public Object getItem(int position) {
			return reasons[position];
		}

		@Override
		public long getItemId(int position) {
			// Row ids are 1-based and are not wrapped, so the last row's id differs from the code
			// that onReport receives for it.
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses the recycled row view when there is one and inflates a new row only
				// otherwise, with no parent.
				convertView = inflater.inflate(R.layout.report_reason_item,
						null);
			}
			final TextView reasonText = (TextView) convertView
					.findViewById(R.id.text_reason);
			reasonText.setText(reasons[position]);
			return convertView;
		}
	}

}
