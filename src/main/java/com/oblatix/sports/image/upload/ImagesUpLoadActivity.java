/*
 * Concrete grid screen for the cached images: a four-column grid where cells drag in all four
 * directions with no swipe, tinted red while held and set white on release. onCreate leaves at
 * once when the cache is empty, and otherwise fills the base class fields, setting itemSize to a
 * quarter of the screen width so each column holds one image. Layout, and with it holder creation,
 * runs after onCreate returns, so cells see that width. The shared cache is cleared when the
 * activity is destroyed.
 */
package com.oblatix.sports.image.upload;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.oblatix.sports.R;
import com.oblatix.sports.common.ScreenUtil;
import com.oblatix.sports.data.ImageFilterCacheManager;
import com.oblatix.sports.widget.Topbar;

public class ImagesUpLoadActivity extends    ImageUpLoadBaseActivity
        implements View.OnClickListener, Topbar.TopbarListener{


    private Topbar topbar;
    private Button publishButton;
    private void initTopbar(){
        topbar = (Topbar)findViewById(R.id.topbar);
        topbar.setTitle(R.string.publish_image);
        topbar.setOnTopbarClickListener(this);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags cover up, down, left and right, and swipe flags are 0, so cells can only be
        // reordered.
        int dragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        return dragFlags;
    }

    @Override
    public ImageViewHolder createItemViewHolder(ViewGroup parent){
       return super.createItemViewHolder(parent);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder){
        super.onItemClear(viewHolder);
        ImageViewHolder holder = (ImageViewHolder)viewHolder;
        holder.rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
    }
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState){
        ImageViewHolder holder = (ImageViewHolder)viewHolder;
        if(getDragEnabled()) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
               holder.rootView.setBackgroundColor(getResources().getColor(R.color.red));
            }
        }
        super.onSelectedChanged( viewHolder, actionState);
    }

    @Override
    public void onItemBound(ImageViewHolder holder){
        super.onItemBound(holder);
    }
    @Override
    public void onLeftClick() {
        finish();

    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onClick(View v) {
        if(v == publishButton){

        }
    }

    @Override
     public void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard hidden on entry and resizes the window when it appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_upload_activity);
        initTopbar();
        imageCount = ImageFilterCacheManager.getInstance().getItems().size();
        // With no cached images there is nothing to show, so the screen closes and the return
        // skips all setup, leaving adapter and recyclerView unset.
        if (imageCount <= 0) {
            finish();
            return;
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // A quarter of the screen width matches the four grid columns, so each image fills its
        // column.
        itemSize = ScreenUtil.getScreenWidth(this) / 4;
        itemTouchHelper = createItemTouchHelper();
        itemTouchHelper.attachToRecyclerView(recyclerView);

        publishButton = (Button)findViewById(R.id.publish_btn);
        publishButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is a process-wide singleton, so clearing it here keeps these images from
        // showing up the next time a screen reads it.
        ImageFilterCacheManager.getInstance().clearAll();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        imageCount = ImageFilterCacheManager.getInstance().items.size();
        adapter.notifyDataSetChanged();
    }
}
