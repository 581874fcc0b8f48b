package com.oblatix.sports.live.tags;

import java.util.List;

/**
 * selectedTags holds tag strings. In mode 2 it is the layout's live selection list.
 */
public interface OnTagSelectListener {

    public void onTagSelected(FlowTagLayout parent, List<String> selectedTags);

}
