/*
 * Supplies tag views to FlowTagLayout and answers, through TagChecker, whether a position's tag is
 * among a given list of selected strings. addTags appends items and notifies observers, which
 * makes the layout rebuild, so setSelectedTags must come first for the checks to see the
 * selection.
 */
package com.oblatix.sports.live.tags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatix.sports.R;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter<T> extends BaseAdapter implements TagChecker {
    private Context context;
    private List<T> items;
    private List<String> selectedTags;

    public TagAdapter(Context context) {
        this.context = context;
        items = new ArrayList<T>();
    }

    public void setSelectedTags(List<String> selectedTags) {
        this.selectedTags = selectedTags;
    }

    @Override
    public boolean isChecked(int position) {
        // False when no selection was set, it is empty, or position is past the end; otherwise an
        // equals match against any selected string. Example: items [a, b] and selection [b] make
        // position 1 checked.
        if(selectedTags != null && selectedTags.size() > 0 && items != null && items.size() > position) {
            for(int i=0; i<selectedTags.size(); i++) {
                if(items.get(position).equals(selectedTags.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addTags(List<T> list){
        items.addAll(list);
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused; only String items
        // get their text set.
        View view = LayoutInflater.from(context).inflate(R.layout.tag_item, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_tag);
        final T item = items.get(position);
        if(item instanceof String) {
            tv.setText((String)item);
        }
        return view;
    }
}
