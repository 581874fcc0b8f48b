/*
 * Binds the edit screen's views from the activity's layout once, then lets a controller drive them
 * through IPGEditView. The controller sets two listeners: the main one receives button clicks, the
 * quit-dialog confirm and GL surface creation, and the menu one receives the effect-back click and
 * the end of menu transitions. The transitions named "WithAnimation" only change visibility and
 * call their finish callback before returning. Each strip is filled by building a fresh adapter
 * and handing it to a LinearHoriScrollView, so a later call replaces the earlier items.
 */
package us.renbenix.edit.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import us.renbenix.androidsdk.PGGLListener;
import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.edit.sdk.adapter.PGEditBaseHoriScrollItemAdapter;
import us.renbenix.edit.sdk.adapter.PGEditEffectSelectHoriScrollItemAdapter;
import us.renbenix.edit.sdk.adapter.PGEditEffectTypeHoriScrollItemAdapter;
import us.renbenix.edit.sdk.base.view.AutoHideTextView;
import us.renbenix.edit.sdk.base.view.EffectTypeMaskView;
import us.renbenix.edit.sdk.base.view.IMenuItemView;
import us.renbenix.edit.sdk.base.view.IPGEditRandomSeekBarView;
import us.renbenix.edit.sdk.base.view.IPGEditSeekBarView;
import us.renbenix.edit.sdk.base.view.IPGEditTiltShiftSeekBarView;
import us.renbenix.edit.sdk.base.view.IPGEditView;
import us.renbenix.edit.sdk.base.view.IPGEditViewListener;
import us.renbenix.edit.sdk.base.view.IPGEditViewMenuListener;
import us.renbenix.edit.sdk.base.view.PGEditCompareGLSurfaceView;
import us.renbenix.edit.sdk.base.view.PGEditSeekBarView;
import us.renbenix.edit.sdk.base.widget.LinearHoriScrollView;
import us.renbenix.edit.sdk.view.EditMenuItemView;

import javax.microedition.khronos.opengles.GL10;

/**
 * The edit screen (layout pg_sdk_edit_main) as its controller drives it. The menu animations are
 * plain visibility changes that report their end at once.
 */
public class PGEditView implements IPGEditView {
    /**
     * Used both to find the layout's views and as the Context for adapters, menu item views and
     * seek bars.
     */
    private final Activity activity;
    private final View topLayout;
    private final View lastStep;
    private final View nextStep;
    private final ViewGroup centerLayout;
    private final PGEditCompareGLSurfaceView compareView;
    private final LinearHoriScrollView firstMenu;
    private final View secondMenus;
    private final LinearHoriScrollView secondStrip;
    private final LinearHoriScrollView thirdStrip;
    private final TextView secondBottomName;
    /**
     * effectBack and backMain are swapped as a pair by show/hideEffectBackWithAnimation, so one is
     * visible while the other is gone.
     */
    private final View effectBack;
    private final View backMain;
    /**
     * Its visibility is the whole progress state: isInProgressing reads it back rather than
     * keeping a separate flag.
     */
    private final View progress;
    private final AutoHideTextView nameText;
    private final AutoHideTextView valueText;
    /**
     * Null until setListener runs; only the GL creation callback checks for null, so the other
     * paths expect setListener to have been called first.
     */
    private IPGEditViewListener listener;
    private IPGEditViewMenuListener menuListener;

    /**
     * The activity's content view must already hold every id looked up here. A missing compare
     * view gives null, and the getGLSurfaceView call below throws a NullPointerException.
     */
    public PGEditView(Activity activity) {
        this.activity = activity;
        topLayout = activity.findViewById(R.id.pg_sdk_edit_top);
        lastStep = activity.findViewById(R.id.pg_sdk_edit_last);
        nextStep = activity.findViewById(R.id.pg_sdk_edit_next);
        centerLayout = (ViewGroup) activity.findViewById(R.id.pg_sdk_edit_center);
        compareView = (PGEditCompareGLSurfaceView) activity.findViewById(R.id.pg_sdk_edit_compare);
        firstMenu = (LinearHoriScrollView) activity.findViewById(R.id.pg_sdk_edit_first_menu);
        secondMenus = activity.findViewById(R.id.pg_sdk_edit_second_menus);
        secondStrip = (LinearHoriScrollView) activity.findViewById(R.id.pg_sdk_edit_second_strip);
        thirdStrip = (LinearHoriScrollView) activity.findViewById(R.id.pg_sdk_edit_third_strip);
        secondBottomName = (TextView) activity.findViewById(R.id.pg_sdk_edit_second_name);
        effectBack = activity.findViewById(R.id.pg_sdk_edit_effect_back);
        backMain = activity.findViewById(R.id.pg_sdk_edit_second_cancel);
        progress = activity.findViewById(R.id.pg_sdk_edit_progress);
        nameText = (AutoHideTextView) activity.findViewById(R.id.pg_sdk_edit_name_text);
        valueText = (AutoHideTextView) activity.findViewById(R.id.pg_sdk_edit_value_text);
        // Registered in the constructor, before any listener exists; a surface created before
        // setListener is not forwarded, because listener is still null then.
        compareView.getGLSurfaceView().setListener(new PGGLListener() {
            @Override
            public void glCreated(GL10 gl) {
                if (listener != null) {
                    listener.onGLCreated(gl);
                }
            }

            @Override
            public void glDestroyed() {
            }
        });
    }

    /**
     * Looks the view up on each call and replaces any click listener it had, so calling
     * setListener again rebinds all six buttons.
     */
    private void onClick(int id, View.OnClickListener click) {
        activity.findViewById(id).setOnClickListener(click);
    }

    @Override
    public void setListener(final IPGEditViewListener listener) {
        // The click handlers capture the parameter, not the field, so each button keeps calling
        // the listener it was bound with. The quit dialog reads the field instead.
        this.listener = listener;
        onClick(R.id.pg_sdk_edit_quit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuitClick();
            }
        });
        onClick(R.id.pg_sdk_edit_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSavePhotoClick();
            }
        });
        onClick(R.id.pg_sdk_edit_last, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLastStepClick();
            }
        });
        onClick(R.id.pg_sdk_edit_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNextStepClick();
            }
        });
        onClick(R.id.pg_sdk_edit_second_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClick();
            }
        });
        onClick(R.id.pg_sdk_edit_second_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSaveEffectClick();
            }
        });
    }

    @Override
    public void setMenuListener(IPGEditViewMenuListener menuListener) {
        this.menuListener = menuListener;
        // The handler reads the field when the click happens, so it sees the latest menu listener
        // and ignores clicks while that field is null.
        effectBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PGEditView.this.menuListener != null) {
                    PGEditView.this.menuListener.onEffectBackClick();
                }
            }
        });
    }

    @Override
    public PGGLSurfaceView getPGGLSurfaceView() {
        return compareView.getGLSurfaceView();
    }

    @Override
    public PGEditCompareGLSurfaceView getCompareGLSurfaceView() {
        return compareView;
    }

    @Override
    public ViewGroup getCenterLayout() {
        return centerLayout;
    }

    @Override
    public void setImageViewLayoutParam(int width, int height) {
        compareView.setImageViewLayoutParam(width, height);
    }

    @Override
    public void setImageViewPhoto(Bitmap bitmap) {
        compareView.setImageViewPhoto(bitmap);
    }

    /**
     * Hides the progress view as well, because the first menu being ready means the initial load
     * has finished.
     */
    @Override
    public void showFirstMenu(List menus, float itemRatio, View.OnClickListener listener) {
        PGEditBaseHoriScrollItemAdapter adapter = new PGEditBaseHoriScrollItemAdapter();
        adapter.setContext(activity);
        adapter.setItemClickListener(listener);
        adapter.setList(menus);
        firstMenu.setAdapter(adapter, itemRatio);
        firstMenu.setVisibility(View.VISIBLE);
        hideProgress();
    }

    @Override
    public void enableNextAndLast(boolean next, boolean last) {
        nextStep.setEnabled(next);
        lastStep.setEnabled(last);
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public boolean isInProgressing() {
        return progress.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds the dialog on the activity passed in, not on the field. The negative button has no
     * handler, so it only dismisses; confirm goes to the main listener.
     */
    @Override
    public void showQuitDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.pg_sdk_edit_quit_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onQuitDialogConfirm();
                    }
                }).show();
    }

    @Override
    public void toastFailForSdCard(Context context, boolean hasSd) {
        // hasSd true means a card is mounted, so the failure is reported as a full card; false
        // reports that no card is present.
        Toast.makeText(context, hasSd ? R.string.pg_sdk_edit_sdcard_full : R.string.pg_sdk_edit_no_sdcard,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void toastFirstFail(Context context) {
        Toast.makeText(context, R.string.pg_sdk_edit_load_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void toastMakePhotoFail(Context context) {
        Toast.makeText(context, R.string.pg_sdk_edit_make_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * INVISIBLE rather than GONE keeps the top bar's space in the layout, so the views around it
     * do not move.
     */
    @Override
    public void moveTopAndCenterToUpWithAnimation() {
        topLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void backTopAndCenterWithAnimation() {
        topLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The finish callback runs synchronously inside this call, so the menu listener must be ready
     * for it before the controller starts the transition.
     */
    @Override
    public void showBottomSecondMenuWithAnimation() {
        firstMenu.setVisibility(View.GONE);
        secondMenus.setVisibility(View.VISIBLE);
        if (menuListener != null) {
            menuListener.onShowSecondAnimationEnd();
        }
    }

    /**
     * Shows only the first menu again; secondMenus keeps whatever visibility it had until quitMenu
     * hides it.
     */
    @Override
    public void hideBottomSecondMenuWithAnimation() {
        firstMenu.setVisibility(View.VISIBLE);
        if (menuListener != null) {
            menuListener.onHideBottomSecondMenuWithAnimationFinish();
        }
    }

    @Override
    public void changeSecondBottomLayoutWithAnimation() {
        secondStrip.setVisibility(View.GONE);
        thirdStrip.setVisibility(View.VISIBLE);
        if (menuListener != null) {
            menuListener.onChangeSecondBottomLayoutWithAnimationFinish();
        }
    }

    @Override
    public void resetSecondBottomLayoutWithAnimation() {
        thirdStrip.setVisibility(View.GONE);
        secondStrip.setVisibility(View.VISIBLE);
        if (menuListener != null) {
            menuListener.onResetSecondBottomLayoutWithAnimationFinish();
        }
    }

    /**
     * The same visibility swap as resetSecondBottomLayoutWithAnimation, but it reports nothing to
     * the menu listener.
     */
    @Override
    public void backSecondMenuWithAnimation() {
        thirdStrip.setVisibility(View.GONE);
        secondStrip.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEffectBackWithAnimation() {
        effectBack.setVisibility(View.VISIBLE);
        backMain.setVisibility(View.GONE);
    }

    @Override
    public void hideEffectBackWithAnimation() {
        effectBack.setVisibility(View.GONE);
        backMain.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the screen to its top-level state in one step: second menus hidden (space kept),
     * first menu and top bar shown.
     */
    @Override
    public void quitMenu() {
        secondMenus.setVisibility(View.INVISIBLE);
        firstMenu.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View getSecondMenusLayout() {
        return secondMenus;
    }

    @Override
    public LinearHoriScrollView getSecondHorizontalLayout() {
        return secondStrip;
    }

    @Override
    public LinearHoriScrollView getThirdHorizontalLayout() {
        return thirdStrip;
    }

    @Override
    public TextView getSecondBottomName() {
        return secondBottomName;
    }

    @Override
    public View getEffectBackView() {
        return effectBack;
    }

    @Override
    public View getBackMainView() {
        return backMain;
    }

    @Override
    public AutoHideTextView getNameAutoHideTextView() {
        return nameText;
    }

    @Override
    public AutoHideTextView getValueAutoHideTextView() {
        return valueText;
    }

    /**
     * Replaces secondStrip's adapter without touching the strip's visibility, unlike addEffects,
     * which also shows the strip.
     */
    @Override
    public void addSecondChildViews(List menus, float itemRatio, View.OnClickListener listener) {
        PGEditBaseHoriScrollItemAdapter adapter = new PGEditBaseHoriScrollItemAdapter();
        adapter.setContext(activity);
        adapter.setItemClickListener(listener);
        adapter.setList(menus);
        secondStrip.setAdapter(adapter, itemRatio);
    }

    /**
     * Shared by the second- and third-level effect lists. It builds a selectable-effect adapter
     * tied to the target strip, passes the two click listeners, the drawable name and the selected
     * view, and then makes that strip visible.
     */
    private void addEffects(LinearHoriScrollView strip, List effects, float itemRatio, View.OnClickListener itemListener,
                            View.OnClickListener selectedListener, String drawableName, View selectedView) {
        PGEditEffectSelectHoriScrollItemAdapter adapter = new PGEditEffectSelectHoriScrollItemAdapter(strip, -1);
        adapter.setContext(activity);
        adapter.setOnSelectListener(itemListener);
        adapter.setSelectedClickListener(selectedListener);
        adapter.setDrawableName(drawableName);
        adapter.setSelectedView(selectedView);
        adapter.setList(effects);
        strip.setAdapter(adapter, itemRatio);
        strip.setVisibility(View.VISIBLE);
    }

    @Override
    public void addSecondEffectChildViews(List effects, float itemRatio, View.OnClickListener itemListener,
                                          View.OnClickListener selectedListener, String drawableName, View selectedView) {
        // The same selectable list as on the third strip, placed on secondStrip instead.
        addEffects(secondStrip, effects, itemRatio, itemListener, selectedListener, drawableName, selectedView);
    }

    @Override
    public void addThirdEffectChildViews(List effects, float itemRatio, View.OnClickListener itemListener,
                                         View.OnClickListener selectedListener, String drawableName, View typeView,
                                         View selectedView) {
        // Fills thirdStrip; typeView is not passed on to the adapter.
        addEffects(thirdStrip, effects, itemRatio, itemListener, selectedListener, drawableName, selectedView);
    }

    /**
     * Effect type groups use their own adapter type, which gets only a click listener, not the
     * selection wiring of addEffects.
     */
    @Override
    public void addSecondEffectTypeChildViews(List pkgs, float itemRatio, View.OnClickListener listener) {
        PGEditEffectTypeHoriScrollItemAdapter adapter = new PGEditEffectTypeHoriScrollItemAdapter();
        adapter.setContext(activity);
        adapter.setItemClickListener(listener);
        adapter.setList(pkgs);
        secondStrip.setAdapter(adapter, itemRatio);
    }

    @Override
    public void addSecondLightingChildViews(List effects, float itemRatio, View.OnClickListener itemListener,
                                            View.OnClickListener selectedListener, String drawableName) {
        // Lighting effects have no separate selected view, so null is passed for it.
        addEffects(secondStrip, effects, itemRatio, itemListener, selectedListener, drawableName, null);
    }

    @Override
    public void addSecondFrameChildViews(List effects, float itemRatio, View.OnClickListener listener,
                                         String drawableName, int color) {
        // Frames get neither a selected-click listener nor a selected view. The background colour
        // stays on secondStrip for later fillings, because nothing in this class resets it.
        addEffects(secondStrip, effects, itemRatio, listener, null, drawableName, null);
        secondStrip.setBackgroundColor(color);
    }

    @Override
    public EffectTypeMaskView getEffectTypeMask(View typeView) {
        // Searches only inside typeView, so the result is null when that item's layout has no mask
        // view.
        return (EffectTypeMaskView) typeView.findViewById(R.id.effect_type_mask);
    }

    @Override
    public IMenuItemView createEditEffectMenuItemView() {
        // Appended straight to secondStrip's container, after any items an adapter put there, and
        // not through an adapter.
        EditMenuItemView item = new EditMenuItemView(activity);
        secondStrip.getLinearContainer().addView(item);
        return item;
    }

    @Override
    public IPGEditSeekBarView createEditSeekBarView() {
        // The three seek bar factories share one container; the two flags pick the variant:
        // (false, false) is plain, (true, false) backs the random interface and (false, true)
        // backs the tilt-shift one.
        return new PGEditSeekBarView(activity, R.id.pg_sdk_edit_seek_container, false, false);
    }

    @Override
    public IPGEditRandomSeekBarView createEditRandomSeekBarView() {
        return new PGEditSeekBarView(activity, R.id.pg_sdk_edit_seek_container, true, false);
    }

    @Override
    public IPGEditTiltShiftSeekBarView createEditTiltShiftSeekBarView() {
        return new PGEditSeekBarView(activity, R.id.pg_sdk_edit_seek_container, false, true);
    }
}
