/*
 * Holds the item list behind a list adapter and refreshes bound views after each change;
 * subclasses supply getView and getItemId.
 */
package com.oblatix.sports.social.data.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    public Context context;
    public List<T> data = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        // Stores the caller's list itself, so later changes to it show up here; null becomes an
        // empty list.
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return this.data;
    }

    public void addData(List<T> data) {
        if (data == null) {
            return;
        }
        // Appends to the current list, which after setData is the caller's own list.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        if (data != null) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public T getItem(int position) {
        if (data == null || position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

}
