/*
 * Builds the about dialog entirely in code. A full-width RelativeLayout holds a white rounded card
 * with a close button, a title image, a description, a hidden website line and a rounded download
 * button. Pixel sizes are scaled by a factor chosen from the screen density, with density 2 as the
 * baseline. The close and download buttons get AboutCloseClickListener and DownloadClickListener,
 * and each of these dismisses this dialog.
 */
package us.renbenix.edit.sdk.base.controller;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.renbenix.edit.sdk.base.PGEditTools;

/**
 * Dialog owned by a PGEditController. The controller's activity hosts it, and the controller's
 * context supplies the style, drawable and string resources looked up by name.
 */
class PGEditAboutDialog extends Dialog {
    final PGEditController controller;

    public PGEditAboutDialog(PGEditController controller, Context context) {
        super(controller.mActivity, PGEditTools.getStyleByName(controller.mContext, "SDKThemeDialog"));
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Metrics come from the activity's default display and are read each time the dialog is
        // created.
        DisplayMetrics dm = new DisplayMetrics();
        controller.mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Scale for the hard-coded pixel sizes, relative to density 2. Density 3 gives 1.5,
        // density 1.5 gives 0.75, and density 1 or less gives 0.5. Any other density, such as
        // 2.625 or 4, keeps 1. For example, at density 1.5 the 30-pixel padding becomes
        // Math.round(22.5) = 23.
        float xdip = 1f;

        if (2 == dm.density) {
            xdip = 1f;
        } else if (3 == dm.density) {
            xdip = 1.5f;
        } else if (1.5 == dm.density) {
            xdip = 0.75f;
        } else if (1 >= dm.density) {
            xdip = 0.5f;
        }


        RelativeLayout dialogMainLayout = new RelativeLayout(controller.mActivity);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The outer layout's side padding plus the card's own margins keep the card inset from the
        // screen edges.
        dialogMainLayout.setPadding(Math.round(30 * xdip), 0, Math.round(30 * xdip), 0);
        dialogMainLayout.setLayoutParams(layoutParams);

        // In this vertical card, children appear in the order they are added: the close button
        // first and the download button last.
        LinearLayout dialogLayout = new LinearLayout(controller.mActivity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams aboutDialogLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) aboutDialogLayoutParams).setMargins(Math.round(30 * xdip), 0, Math.round(30 * xdip), 0);
        dialogLayout.setLayoutParams(aboutDialogLayoutParams);
        dialogLayout.setPadding(Math.round(30 * xdip), Math.round(20 * xdip), Math.round(30 * xdip), Math.round(20 * xdip));

        ImageButton closeBtn = new ImageButton(controller.mActivity);
        LayoutParams closeBtnParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) closeBtnParams).gravity = Gravity.RIGHT;
        closeBtn.setLayoutParams(closeBtnParams);
        closeBtn.setBackgroundColor(Color.TRANSPARENT);
        closeBtn.setImageResource(PGEditTools.getDrawableByName(controller.mContext, "pg_sdk_edit_about_close"));
        closeBtn.setScaleType(ScaleType.CENTER);
        closeBtn.setOnClickListener(new AboutCloseClickListener(this));
        dialogLayout.addView(closeBtn);

        ImageView titleImage = new ImageView(controller.mActivity);
        ViewGroup.LayoutParams titleImageParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        titleImage.setLayoutParams(titleImageParams);
        titleImage.setImageResource(PGEditTools.getDrawableByName(controller.mContext, "pg_sdk_edit_about_title"));
        titleImage.setScaleType(ScaleType.CENTER);
        dialogLayout.addView(titleImage);

        TextView descText = new TextView(controller.mActivity);
        LinearLayout.LayoutParams descTextParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Description margins are scaled by xdip like the paddings. Text sizes use sp instead, so
        // they follow the user's font scale rather than xdip.
        descTextParams.setMargins(Math.round(40 * xdip), Math.round(37 * xdip), Math.round(40 * xdip), 0);
        descText.setLayoutParams(descTextParams);
        descText.setGravity(Gravity.LEFT);
        descText.setTextColor(Color.parseColor("#7b8085"));
        descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        descText.setText(PGEditTools.getStringByName(controller.mContext, "pg_sdk_edit_about_desc"));
        dialogLayout.addView(descText);

        TextView linkText = new TextView(controller.mActivity);
        LinearLayout.LayoutParams linkTextParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        linkTextParams.setMargins(0, Math.round(20 * xdip), 0, 0);
        linkText.setLayoutParams(linkTextParams);
        linkText.setGravity(Gravity.CENTER);
        linkText.setTextColor(Color.parseColor("#fad748"));
        linkText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        linkText.setText("www.editor-app.example");
        // The website line is added but stays GONE, so it takes no space in the layout.
        linkText.setVisibility(View.GONE);
        dialogLayout.addView(linkText);

        Button dlBtn = new Button(controller.mActivity);
        LayoutParams dlBtnParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) dlBtnParams).setMargins(
                Math.round(30 * xdip), Math.round(46 * xdip), Math.round(30 * xdip), Math.round(64 * xdip));
        dlBtn.setLayoutParams(dlBtnParams);
        dlBtn.setGravity(Gravity.CENTER);
        dlBtn.setTextColor(Color.parseColor("#ffffff"));
        dlBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        dlBtn.setText(PGEditTools.getStringByName(controller.mContext, "pg_sdk_edit_download"));
        dlBtn.setOnClickListener(new DownloadClickListener(this));
        // The eight radii are x and y for each of the four corners, so every corner of the button
        // gets an unscaled 10-pixel rounding; the card below uses 20.
        float[] btnRect = new float[]{10, 10, 10, 10, 10, 10, 10, 10};
        RoundRectShape roundShape = new RoundRectShape(btnRect, null,
                null);
        ShapeDrawable backDrawable = new ShapeDrawable(roundShape);
        backDrawable.getPaint().setColor(Color.parseColor("#e8cc44"));
        backDrawable.getPaint().setStyle(Paint.Style.FILL);
        dlBtn.setBackgroundDrawable(backDrawable);
        dialogLayout.addView(dlBtn);

        dialogMainLayout.addView(dialogLayout);
        float[] cardRadii = new float[]{20, 20, 20, 20, 20, 20, 20, 20};

        RoundRectShape cardShape = new RoundRectShape(cardRadii, null,
                null);
        ShapeDrawable cardBackground = new ShapeDrawable(cardShape);
        cardBackground.getPaint().setColor(Color.parseColor("#ffffff"));
        cardBackground.getPaint().setStyle(Paint.Style.FILL);
        // The rounded white background goes on the inner card, so the outer layout's padding stays
        // outside it.
        dialogLayout.setBackgroundDrawable(cardBackground);
        setContentView(dialogMainLayout);
        // This is called after setContentView so the window spans the full screen width and wraps
        // the card's height.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Touches outside the card do not dismiss it, which leaves that to the close and download
        // buttons.
        this.setCanceledOnTouchOutside(false);
    }
}
