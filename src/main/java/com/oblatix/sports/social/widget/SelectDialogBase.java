/*
 * Base for dialogs with a top bar whose left button cancels and whose right button completes. Each
 * subclass supplies its layout and reports its choice through OnSelectListener, using the shared
 * selectedId and selectedValue fields.
 */
package com.oblatix.sports.social.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.widget.BaseDialog;
import com.oblatix.sports.widget.Topbar;

public abstract class SelectDialogBase extends BaseDialog implements Topbar.OnTopbarClickListener {

	public static  interface OnSelectListener {
		public void onSelect(long id, String value);
	}

	protected Topbar topbar = null;
	protected int titleRes = 0;
	protected long selectedId = 0;
	protected String selectedValue = null;
	protected OnSelectListener listener = null;

	public SelectDialogBase(Context context, OnSelectListener listener,
			int titleRes) {
		super(context);
		this.listener = listener;
		this.titleRes = titleRes;
	}

	public abstract void initContentView();

	public void onLeftClick() {
		this.dismiss();
	}

	public void onRightClick() {
		this.dismiss();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the lookup below, because the subclass layout has to contain
		// R.id.topbar.
		initContentView();
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setLeftText(R.string.cancel);
		topbar.setRightText(R.string.complete_txt);
		topbar.setTitle(titleRes);
		topbar.setOnTopbarClickListener(this);
		// A no-op listener makes the bar clickable, so taps on it are consumed there instead of
		// reaching click listeners on enclosing views.
		topbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// swallow clicks on the top bar
			}
		});
	}
}
