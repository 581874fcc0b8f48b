/*
 * Hosts the gallery's state stack: on a fresh launch a VIEW or REVIEW intent opens a photo page,
 * while a saved bundle restores earlier states instead. Bottom-bar and back-button clicks are
 * forwarded to the state manager, and back, menu and destroy handling hold the render lock while
 * they call into it. A TextEvent starts the photo editor on the given path. The editor's result
 * then opens the share screen with either the edited image or the original path.
 */
package com.oblatix.gallery.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.gallery.common.Utils;
import com.oblatix.gallery.ui.RenderLock;
import com.oblatix.gallery.util.GalleryUtils;
import com.oblatix.gallery.util.ShareImgeEditUtils;
import com.oblatix.sports.R;
import com.oblatix.sports.app.ShareImageActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.social.eventbus.base.TextEvent;

import java.io.ByteArrayOutputStream;

import us.renbenix.edit.sdk.PGEditActivity;
import us.renbenix.edit.sdk.base.PGEditResult;
import us.renbenix.edit.sdk.base.PGEditSDK;

public final class Gallery extends AbstractGalleryActivity implements View.OnClickListener {
    TextView middleButton;
    ImageView leftButton = null;
    ImageView rightButton = null;
    ImageView backButton;
    private String pendingPhotoPath;

    /**
     * Copies the index hint and the media set and item paths from the intent into a bundle for
     * PhotoPage; a missing index defaults to 0, and missing paths are passed on as null.
     */
    private void openPhotoPage(Intent intent) {
        getStateManager().setLaunchedFromIntent(true);
        Bundle data = new Bundle();
        int index = intent.getIntExtra("index-hint", 0);
        String setPath = intent.getStringExtra("media-set-path");
        String itemPath = intent.getStringExtra("media-item-path");
        data.putInt("index-hint", index);
        data.putString("media-set-path", setPath);
        data.putString("media-item-path", itemPath);
        getStateManager().startState(PhotoPage.class, data);
    }

    private void handleIncomingIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Matching ignores case, and any other action, including a null one, starts no state here.
        if ("android.intent.action.VIEW".equalsIgnoreCase(action) || "com.android.camera.action.REVIEW".equalsIgnoreCase(action)) {
            openPhotoPage(intent);
        }
    }

    private void exitGallery() {
        RenderLock renderLock = getRenderLock();
        renderLock.lock();
        try {
            // The unlock sits in finally so an exception from the state manager cannot leave the
            // render lock held.
            getStateManager().onBackPressed();
        } finally {
            renderLock.unlock();
        }
    }

    private void initBottomButtons() {
        this.leftButton = (ImageView) findViewById(R.id.btn_bottom_left);
        this.rightButton = (ImageView) findViewById(R.id.btn_bottom_right);
        this.middleButton = (TextView) findViewById(R.id.btn_bottom_middle);
        this.leftButton.setEnabled(false);
        // All three bottom buttons and the back button share this activity as listener, and
        // onClick tells them apart by reference.
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        this.middleButton.setOnClickListener(this);
    }

    private void initBackButton() {
        this.backButton = (ImageView) findViewById(com.cn.sharesdk.R.id.image_back);
        this.backButton.setOnClickListener(this);
    }

    // 50016 is the request code of the PGEditSDK photo editor
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ShareImgeEditUtils.onEditResult runs for every result, whatever its request code, before
        // the editor-specific branches.
        super.onActivityResult(requestCode, resultCode, data);
        ShareImgeEditUtils.onEditResult();
        Bitmap thumb;
        String return_path;
        Intent shareIntent;
        // On success the editor's thumbnail is PNG-encoded into a byte array and sent with the
        // returned path to the share screen; PNG is lossless, so the quality value 80 has no
        // effect.
        if (requestCode == PGEditSDK.PG_EDIT_SDK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Logger.info("PGEditSDK", "PGEditSDK RESULT_OK");
            PGEditResult result = PGEditSDK.instance().handleEditResult(data);
            thumb = result.getThumbNail();
            return_path = result.getReturnPhotoPath();
            shareIntent = new Intent(this, ShareImageActivity.class);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.PNG, 80, baos);
            shareIntent.putExtra("image_path", return_path);
            shareIntent.putExtra("image_bitmap", baos.toByteArray());
            startActivity(shareIntent);
        } else if (requestCode == PGEditSDK.PG_EDIT_SDK_REQUEST_CODE && resultCode == PGEditSDK.PG_EDIT_SDK_RESULT_CODE_CANCEL) {
            Logger.info("PGEditSDK", "PGEditSDK PG_EDIT_SDK_RESULT_CODE_CANCEL");
        } else if (requestCode == PGEditSDK.PG_EDIT_SDK_REQUEST_CODE && resultCode == PGEditSDK.PG_EDIT_SDK_RESULT_CODE_NOT_CHANGED) {
            Logger.info("PGEditSDK", "PGEditSDK PG_EDIT_SDK_RESULT_CODE_NOT_CHANGED");
            // When the user made no edits, the share screen gets the path saved in onEvent and no
            // bitmap extra.
            shareIntent = new Intent(this, ShareImageActivity.class);
            shareIntent.putExtra("image_path", this.pendingPhotoPath);
            startActivity(shareIntent);
        }
    }

    @Override
    public void onBackPressed() {
        exitGallery();
    }

    @Override
    public void onClick(View v) {
        // A click from any view other than the four stored ones is ignored.
        if (v == this.leftButton) {
            getStateManager().onBottomLeftClick();
        } else if (v == this.rightButton) {
            getStateManager().onBottomRightClick();
        } else if (v == this.middleButton) {
            getStateManager().onBottomMiddleClick();
        } else if (v == this.backButton) {
            exitGallery();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_main);
        GalleryUtils.initialize(this);
        // A saved bundle means the activity is being recreated, so the earlier states are restored
        // and the launch intent is not handled again.
        if (savedInstanceState != null) {
            getStateManager().restoreFromState(savedInstanceState);
        } else {
            handleIncomingIntent();
        }
        getIntent();
        // The button lookups come after setContentView, since before it findViewById finds no
        // views.
        initBottomButtons();
        initBackButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return getStateManager().createOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RenderLock renderLock = getRenderLock();
        renderLock.lock();
        try {
            // The state manager is torn down under the render lock, with the unlock in finally.
            getStateManager().destroy();
        } finally {
            renderLock.unlock();
        }
    }

    public void onEvent(TextEvent event) {
        // The path is stored before the editor starts so that a not-changed result in
        // onActivityResult can still share the original photo.
        this.pendingPhotoPath = event.text;
        PGEditSDK.instance().startEdit(this, PGEditActivity.class, event.text, ShareImgeEditUtils.getOutputPath());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        RenderLock renderLock = getRenderLock();
        renderLock.lock();
        try {
            // The value from itemSelected is returned from inside try, and finally still releases
            // the lock before it reaches the caller.
            return getStateManager().itemSelected(item);
        } finally {
            renderLock.unlock();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        boolean hasState;
        // In the shown code onCreate only adds a state by restoring one or by handling a VIEW or
        // REVIEW intent, so any other launch with an empty stack fails this assertion.
        if (getStateManager().getStateCount() > 0) {
            hasState = true;
        } else {
            hasState = false;
        }
        Utils.assertTrue(hasState);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
