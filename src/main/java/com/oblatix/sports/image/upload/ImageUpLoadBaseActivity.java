/*
 * Shows the images held in the shared ImageFilterCacheManager singleton as a grid of cells, with
 * one extra trailing "add" cell while fewer than 9 images are present. Reordering, removal and the
 * drag tint go through an ItemTouchHelper callback built here, which calls the activity's
 * overridable hooks. imageCount is the link between the parts: getItemCount refreshes it from the
 * singleton, and bindViewHolder and onMove treat the position equal to it as the add cell. A
 * subclass must supply getMovementFlags and fill the adapter and sizing fields before the grid
 * lays out.
 */
package com.oblatix.sports.image.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.data.ImageFilterCacheItem;
import com.oblatix.sports.data.ImageFilterCacheManager;
import com.oblatix.sports.gallery.PickFileActivity;

public abstract class ImageUpLoadBaseActivity extends Activity {

     /**
      * Left for a subclass to create and attach; the callback field is filled by
      * createItemTouchHelper.
      */
     public RecyclerView recyclerView;
     public ImageAdapter adapter;
     public ItemTouchHelper itemTouchHelper;
     public ItemTouchHelper.Callback callback;
     /**
      * Pixel side of each cell's image, read when a view holder is constructed; it stays 0 until a
      * subclass sets it, so holders made earlier get a zero-sized image.
      */
     protected int itemSize = 0;
    /**
     * Count of images last read from the singleton, which is also the adapter position of the add
     * cell when that cell exists.
     */
    protected int imageCount = 0;
    /**
     * Recomputed on every getMovementFlags call, so it describes the cell most recently queried,
     * not every cell.
     */
    private boolean dragEnabled = true;
     public abstract int getMovementFlags(RecyclerView recyclerView,
                                                RecyclerView.ViewHolder viewHolder);


    /**
     * Inflates the standard grid cell; subclasses may override to change the layout.
     */
    public ImageViewHolder createItemViewHolder(ViewGroup parent){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_upload_top_grid_item, parent, false);
        return new ImageViewHolder(view);
    };

    /**
     * Runs after the touch helper releases a cell; no-op by default.
     */
    public void onItemClear(RecyclerView.ViewHolder viewHolder){

    };

    /**
     * Runs after the callback has tinted a selected cell; no-op by default.
     */
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState){

    };

    /**
     * Runs at the end of every bind, once images, visibility and position are set.
     */
    public void onItemBound(ImageViewHolder holder){
    };

    /**
     * Starts true, so drag is allowed until the first getMovementFlags call records a cell.
     */
    public boolean getDragEnabled(){
        return dragEnabled;
    }



    /**
     * Returning true skips the touch helper's default drawing of the moving cell, leaving all
     * drawing of it to the override.
     */
    public boolean interceptChildDraw(Canvas c, RecyclerView recyclerView,
                                      RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                      int actionState, boolean isCurrentlyActive){
        return  false;
    }

    /**
     * Stores the callback in the field before wrapping it, so the same instance can be reached
     * later.
     */
    public ItemTouchHelper createItemTouchHelper(){
        callback = createCallback();
        return new ItemTouchHelper(callback);
    }


    /**
     * Same contract as interceptChildDraw, for the pass drawn over the list.
     */
    public boolean interceptChildDrawOver(Canvas c, RecyclerView recyclerView,
                                          RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                          int actionState, boolean isCurrentlyActive){
        return false;
    }
    /**
     * Builds the callback that routes every touch-helper event to this activity's hooks and
     * adapter.
     */
    public ItemTouchHelper.Callback createCallback(){
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {


            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // the trailing "add" item must not be dragged
                dragEnabled = ((ImageViewHolder)viewHolder).addButton ? false : true;
                return ImageUpLoadBaseActivity.this.getMovementFlags(recyclerView, viewHolder);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // When the hook claims the frame, the default translation of the cell by dX and dY
                // is not applied.
                if(interceptChildDraw( c,  recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)){
                    return;
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {ImageUpLoadBaseActivity.this.
                        adapter.removeItem(viewHolder.getAdapterPosition());}

            @Override
            public boolean isLongPressDragEnabled(){
                Logger.info("ImageUpLoadBaseActivity", "isLongPressDragEnabled");
                // Reports the flag set by the most recent getMovementFlags call, which is false
                // when that cell was the add cell.
                return ImageUpLoadBaseActivity.this.getDragEnabled();
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                boolean isCurrentlyActive) {
                if(interceptChildDrawOver( c,  recyclerView,
                          viewHolder,  dX, dY,  actionState,
                          isCurrentlyActive)){
                    return;
                }
                super.onChildDrawOver(c,  recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public boolean isItemViewSwipeEnabled(){
                // Defers to the activity so a subclass can turn swipe on without touching the
                // callback.
                return isSwipeEnabled();
            }
            // Nothing runs unless isLongPressDragEnabled() returns true, including super. A non-idle state tints the
            // cell red before the subclass hook sees the change.
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
            {
                ImageViewHolder itemViewHolder = (ImageViewHolder) viewHolder;
                if(isLongPressDragEnabled()) {
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        itemViewHolder.rootView.setBackgroundColor(getResources().
                                getColor(R.color.red));
                    }
                    super.onSelectedChanged(viewHolder, actionState);
                    // The activity hook runs after the default selection handling, so it sees the
                    // cell already tinted.
                    ImageUpLoadBaseActivity.this.onSelectedChanged(viewHolder, actionState);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                                  RecyclerView.ViewHolder target) {

                // Refuses any move whose source or target is the add cell, keeping it last; with 5
                // images the add cell sits at 4, so dropping position 2 onto 4 returns false and
                // nothing moves.
                if(source.getAdapterPosition() != imageCount&&
                        target.getAdapterPosition()!=imageCount) {
                    adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
                    return true;
                }
                return false;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
                // super resets the cell's drawing first, then the hook can restore its look, such
                // as the background.
                super.clearView(recyclerView, viewHolder);
                onItemClear(viewHolder);
            }
        };
        return  callback;
    }

    /**
     * Swipe is off unless a subclass overrides this.
     */
    public boolean isSwipeEnabled()
    {
        return false;
    }

    /**
     * Factory so a subclass can supply its own adapter.
     */
    public ImageAdapter createAdapter()
    {
        return new ImageAdapter();
    }




    /**
     * One grid cell: the image, a close button, and whether the cell is the add button.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener
    {
        public final ImageView imageView;
        public final ImageView closeView;

        public final View rootView;

        /**
         * Position from the last bind; after moves without a rebind it can differ from
         * getAdapterPosition.
         */
        public int position = 0;
        /**
         * Set on every bind, so a recycled holder never keeps the role of its previous position.
         */
        public boolean addButton;
        public ImageViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            imageView = (ImageView)rootView.findViewById(R.id.image_item);
            closeView = (ImageView)rootView.findViewById(R.id.image_close);


            // Forces the image square at itemSize, using the value current at construction time.
            ViewGroup.LayoutParams para = imageView.getLayoutParams();
            para.height = itemSize;
            para.width = itemSize;
            imageView.setLayoutParams(para);

            imageView.setOnClickListener(this);
            closeView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The image view handles both real images and the add cell, so a tap on either opens
            // the file picker with file_type 2.
            if(v == imageView ) {
                Logger.info(ImageUpLoadBaseActivity.class.getSimpleName(),
                        "onClick position = " + getAdapterPosition());
                Intent intent = new Intent(ImageUpLoadBaseActivity.this,
                        PickFileActivity.class);
                intent.putExtra("file_type", 2);
                ImageUpLoadBaseActivity.this.startActivity(intent);
            }else if(v == closeView && getAdapterPosition() != RecyclerView.NO_POSITION){
                ImageUpLoadBaseActivity.this.adapter.removeItem(getAdapterPosition());
            }
        }
    }

    /**
     * Adapter backed directly by the singleton's item list; it keeps no copy.
     */
    public class ImageAdapter extends RecyclerView.Adapter
    {
        public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent);
        }
        /**
         * Removes from the singleton first and then notifies, so the list and the grid agree on
         * the new size.
         */
        public void removeItem(int position){
            Logger.info(ImageUpLoadBaseActivity.class.getSimpleName(), "delete position = " + position);
            ImageFilterCacheItem imageFilterCacheItem =  ImageFilterCacheManager.getInstance().items.get(position);
            ImageFilterCacheManager.getInstance().removeItemAt(position);
            notifyItemRemoved(position);
            // Going from 9 images to 8 brings the "add" cell back at the end.
            if (ImageFilterCacheManager.getInstance().items.size() == 8) {
                notifyItemInserted(8);
            }
        }

        /**
         * Remove then insert reorders the list; from 1 to 3 on [A,B,C,D,E] gives [A,C,D,B,E],
         * moving B to index 3 as notifyItemMoved reports.
         */
        public void moveItem(int from, int to){
            Logger.info(ImageUpLoadBaseActivity.class.getSimpleName(), "move from = " + from +"  to  = " +to);
            ImageFilterCacheItem mItem = ImageFilterCacheManager.getInstance().items.remove(from);
            ImageFilterCacheManager.getInstance().items.add(to, mItem);
            notifyItemMoved(from, to);
        }
        /**
         * Depends on imageCount, refreshed by getItemCount, to decide which position is the add
         * cell.
         */
        public void bindViewHolder(ImageViewHolder holder, int position){
            Logger.info(ImageUpLoadBaseActivity.class.getSimpleName(), "onBindViewHolder position = " + position);
            if(position == imageCount){
                holder.addButton = true;
                holder.imageView.setImageResource(R.drawable.add_images);
                holder.closeView.setVisibility(View.GONE);
            }else{
                holder.closeView.setVisibility(View.VISIBLE);
                holder.addButton = false;
                // An index of 0 shows the item's resultBitmap; any other index picks that entry of
                // bitmapsByPass.
                if(ImageFilterCacheManager.getInstance().getItems().get(position).index == 0) {
                    holder.imageView.setImageBitmap(ImageFilterCacheManager.getInstance().getItems().get(position).resultBitmap);
                }else{
                    holder.imageView.setImageBitmap(ImageFilterCacheManager.getInstance().
                            getItems().get(position).bitmapsByPass.
                            get(ImageFilterCacheManager.getInstance().getItems().get(position).index));
                }
            }
            holder.position = position;
            onItemBound(holder);
        }


        @Override
        public int getItemCount() {
            // Refreshes imageCount as a side effect of the count query; with 9 images it returns 9
            // and no position equals imageCount, so no add cell is bound.
            imageCount = ImageFilterCacheManager.getInstance().items.size();
            // one extra slot for the "add" button while fewer than 9 images are present
            if(imageCount<9){
                return imageCount+1;
            }
            return imageCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createItemViewHolder, so this cast holds unless an override
            // returns another type.
            bindViewHolder((ImageViewHolder)holder, position);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageViewHolder(parent, viewType);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
