/*
 * Screen for choosing up to three live tags from stored tags or by typing a new one, returning the
 * choice to the caller. onCreate wires a FlowTagLayout in multi-check mode to a TagAdapter, then
 * loads the stored tags and the caller's selection; the adapter gets the selection before the tags
 * so the rebuild triggered by addTags marks them checked. The select listener replaces
 * selectedTags with the layout's list on every change, and the right topbar button merges typed
 * text, stores new tags and finishes with result code 1.
 */
package com.oblatix.sports.live.tags;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.SharedPreferencesUtils;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.Topbar;

import java.util.ArrayList;
import java.util.List;

public class LiveTagsSelectActivity extends RootActivity implements
        View.OnClickListener, Topbar.TopbarListener{

    private Topbar topbar;
    private EditText inputEdit;
    private FlowTagLayout tagLayout;
    private TextView selectedTagsView;

    private TagAdapter adapter;
    private List<String> allTags;
    private List<String> selectedTags;


    private void initViews() {
        topbar = (Topbar)findViewById(R.id.topbar);
        topbar.setTitle(R.string.edit_live_tags);
        topbar.setRightText(R.string.complete_txt);
        topbar.setOnTopbarClickListener(this);
        inputEdit = (EditText) findViewById(R.id.edittext_live_tags);

        tagLayout = (FlowTagLayout) findViewById(R.id.layout_tags);
        selectedTagsView = (TextView) findViewById(R.id.selected_live_tags);
        adapter = new TagAdapter<String>(this);
        tagLayout.setAdapter(adapter);
        tagLayout.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(FlowTagLayout parent, View view, int position) {
                //在这里来处理我们的点击事件
            }
        });
        tagLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onTagSelected(FlowTagLayout parent, List<String> tags) {
                // After the first tap this field holds the layout's own list, so additions in
                // onRightClick also land in it.
                selectedTags = tags;
            }
        });
        // multi check mode
        tagLayout.setTagCheckedMode(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_live_tags_select);
        initViews();
        initData();
    }

    private void initData() {
        loadSelectedTags();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void loadSelectedTags() {
        Intent intent = getIntent();
        allTags = SharedPreferencesUtils.getLiveTags(this);
        // The extra carries tag strings and may be absent, leaving selectedTags null; onRightClick
        // replaces null with an empty list.
        selectedTags = intent.getStringArrayListExtra("live_selected_tags_position");
        adapter.setSelectedTags(selectedTags);
        adapter.addTags(allTags);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // Text matching a selected tag adds nothing; text matching a stored tag joins the
        // selection without the three-tag check; only other non-empty text goes through the limit
        // and storage steps below.
        String  inputText = inputEdit.getText().toString().trim();
        if(selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        boolean hasSelected = false;
        if(selectedTags != null) {
            for(int i=0;i<selectedTags.size(); i++) {
                if(selectedTags.get(i).equals(inputText)) {
                    hasSelected = true;
                    break;
                }
            }
        }

        if(!hasSelected){
            for(int j=0; j<allTags.size(); j++) {
                if(allTags.get(j).equals(inputText)) {
                    selectedTags.add(inputText);
                    hasSelected = true;
                    break;
                }
            }
        }

        if(!hasSelected && !TextUtils.isEmpty(inputText)) {
            // at most 3 tags may be selected
            if(selectedTags != null && selectedTags.size() >= 3) {
                ToastUtil.show(this, R.string.tags_selected_limit);
                return;
            }
            // keep at most 10 stored tags: drop the first unchecked one
            if(allTags.size() >= 10) {
                // Example: ten stored tags with the first two selected: the third is removed and
                // the typed tag appended, keeping ten stored.
                for (int j = 0; j < allTags.size(); j++) {
                    if(!selectedTags.contains(allTags.get(j))) {
                        allTags.remove(j);
                        break;
                    }
                }
            }
            allTags.add(inputText);
            selectedTags.add(inputText);
            SharedPreferencesUtils.setLiveTags(this, allTags);
        }
        // Returns the selection under the same extra key it was read from; the cast needs an
        // ArrayList, and the intent list, the new list above and the layout's list are each one.
        setResult(1, getIntent().putStringArrayListExtra("live_selected_tags_position", (ArrayList<String>) selectedTags));
        finish();
    }
}
