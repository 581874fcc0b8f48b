/*
 * Shows a full-screen dialog that the back key and outside touches cannot close, so the user must
 * pick one of its two buttons. The update button starts a version check through
 * CheckVersionAsyncUtils and then closes the dialog, and the back button only closes it.
 */
package com.oblatix.sports.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.app.update.CheckVersionAsyncUtils;

public class NotSupportDialog extends Dialog {

	private Context context;
	
	public NotSupportDialog(Context context) {
		super(context,R.style.Dialog_Fullscreen );
		this.context = context;
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	private View updateButton;
	private View backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_support_banner_page);
		updateButton = findViewById(R.id.updateBtn);
		updateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast means the dialog must be built with an Activity as its context; any
				// other Context fails with ClassCastException on tap.
				CheckVersionAsyncUtils.getInstance().checkVersion((Activity)context, false);
				dismiss();
			}
		});
		backButton = findViewById(R.id.backBtn);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		

	}
}
