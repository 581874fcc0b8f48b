package com.oblatix.sports.gallery.widget.stickygridheaders;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The local album's grid: one header row per date, each date's items starting a new row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // DomorApplication is not in the build yet
public class StickyGridHeadersGridViewTest {

    /** Items of the sections given; an item's header id is its section. */
    private static class Sections extends BaseAdapter implements StickyHeaderAdapter {
        final List<Integer> sections = new ArrayList<>();

        Sections(int... sizes) {
            for (int section = 0; section < sizes.length; section++) {
                for (int i = 0; i < sizes[section]; i++) {
                    sections.add(section);
                }
            }
        }

        @Override public int getCount() { return sections.size(); }
        @Override public Object getItem(int position) { return sections.get(position); }
        @Override public long getItemId(int position) { return position; }
        @Override public int getHeaderId(int position) { return sections.get(position); }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return new TextView(parent.getContext());
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return new TextView(parent.getContext());
        }
    }

    @Test
    public void clicksReachTheItemOfTheCellAndHeadersAndFillersAreNotItems() {
        Context context = RuntimeEnvironment.getApplication();
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(context);
        grid.setNumColumns(4);
        Sections adapter = new Sections(3, 2);
        grid.setAdapter(adapter);
        final List<Integer> clicked = new ArrayList<>();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });

        // header row, 3 items + filler, header row, 2 items + 2 fillers
        assertEquals(16, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);   // first header
        grid.performItemClick(null, 5, 5);   // second item of the first date
        grid.performItemClick(null, 7, 7);   // filler
        grid.performItemClick(null, 9, 9);   // filler after the second header
        grid.performItemClick(null, 12, 12); // first item of the second date
        assertEquals(List.of(1, 3), clicked);

        // a third date added to the data shows up as a new header row
        adapter.sections.add(2);
        adapter.notifyDataSetChanged();
        assertEquals(24, grid.getAdapter().getCount());
    }
}
