package us.renbenix.edit.sdk.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.edit.sdk.base.widget.LinearHoriScrollView;

/**
 * The edit screen as its controllers see it: the picture (an image view over the GL view that
 * shows rendered previews), the top bar, the first menu strip, the second-level strips (items,
 * effects, effect packages) with their bottom bar, the strength bars, progress, toasts and the
 * quit dialog.
 */
public interface IPGEditView {
    void setListener(IPGEditViewListener listener);

    void setMenuListener(IPGEditViewMenuListener listener);

    PGGLSurfaceView getPGGLSurfaceView();

    PGEditCompareGLSurfaceView getCompareGLSurfaceView();

    ViewGroup getCenterLayout();

    void setImageViewLayoutParam(int width, int height);

    void setImageViewPhoto(Bitmap bitmap);

    /** Shows the picture's first menu strip: the menus, itemRatio items to a screen width. */
    void showFirstMenu(List menus, float itemRatio, View.OnClickListener listener);

    void enableNextAndLast(boolean next, boolean last);

    void showProgress();

    void hideProgress();

    boolean isInProgressing();

    void showQuitDialog(Activity activity);

    void toastFailForSdCard(Context context, boolean hasSd);

    void toastFirstFail(Context context);

    void toastMakePhotoFail(Context context);

    void moveTopAndCenterToUpWithAnimation();

    void backTopAndCenterWithAnimation();

    void showBottomSecondMenuWithAnimation();

    void hideBottomSecondMenuWithAnimation();

    void changeSecondBottomLayoutWithAnimation();

    void resetSecondBottomLayoutWithAnimation();

    void backSecondMenuWithAnimation();

    void showEffectBackWithAnimation();

    void hideEffectBackWithAnimation();

    void quitMenu();

    View getSecondMenusLayout();

    LinearHoriScrollView getSecondHorizontalLayout();

    LinearHoriScrollView getThirdHorizontalLayout();

    TextView getSecondBottomName();

    View getEffectBackView();

    View getBackMainView();

    AutoHideTextView getNameAutoHideTextView();

    AutoHideTextView getValueAutoHideTextView();

    void addSecondChildViews(List menus, float itemRatio, View.OnClickListener listener);

    void addSecondEffectChildViews(List effects, float itemRatio, View.OnClickListener itemListener,
                                   View.OnClickListener selectedListener, String drawableName, View selectedView);

    void addThirdEffectChildViews(List effects, float itemRatio, View.OnClickListener itemListener,
                                  View.OnClickListener selectedListener, String drawableName,
                                  View typeView, View selectedView);

    void addSecondEffectTypeChildViews(List pkgs, float itemRatio, View.OnClickListener listener);

    void addSecondLightingChildViews(List effects, float itemRatio, View.OnClickListener itemListener,
                                     View.OnClickListener selectedListener, String drawableName);

    void addSecondFrameChildViews(List effects, float itemRatio, View.OnClickListener listener,
                                  String drawableName, int color);

    /** The mask of an effect package item of the strip. */
    EffectTypeMaskView getEffectTypeMask(View typeView);

    IMenuItemView createEditEffectMenuItemView();

    IPGEditSeekBarView createEditSeekBarView();

    IPGEditRandomSeekBarView createEditRandomSeekBarView();

    IPGEditTiltShiftSeekBarView createEditTiltShiftSeekBarView();
}
