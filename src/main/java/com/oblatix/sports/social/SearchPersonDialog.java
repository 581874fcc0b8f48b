/*
 * Searches users by nickname in a full-screen dialog and pages the results into a pull-refresh
 * list. A search action in the text field stores the nickname in queryParams and asks the list to
 * refresh. onRefresh and onLoadMore call fetchPersons, which hands queryParams and the page number
 * to PagedListLoader. The loader calls back requestData for the network query and showLoading,
 * showList, setNoMore, showEmptyView and hideLoading to update the list. The page counter is
 * shared state: it is reset on refresh and advanced in setNoMore. Tapping a row opens
 * PersonActivity for that user.
 */
package com.oblatix.sports.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.social.data.adapter.UserListAdapter;
import com.oblatix.sports.social.pullrefresh.base.PagedListLoader;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshListView;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshRelativeLayout;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.vod.QueryPerson;

import java.util.List;

public class SearchPersonDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullrefreshRelativeLayout.OnAutoRefreshingListener, PagedListLoader.PageLoadListener

{
    private PullrefreshRelativeLayout pullLayout;
    public PullrefreshListView listView;
    public SwipeRefreshLayout swipeRefreshLayout;
    private UserListAdapter adapter;
    private EditText input;
    private InputMethodManager inputMethodManager;
    /**
     * Stays null until the first search, and fetchPersons reads it, so a search must run before
     * any page is fetched.
     */
    public QueryPerson.QueryPersonParams queryParams;
    /**
     * Zero-based page index sent as pageStart. It is set to 0 on each refresh and grows only when
     * setNoMore reports that more pages remain.
     */
    private volatile int page = 0;
    private int pageSize = 20;
    private PagedListLoader pageLoader;
    private TextView cancel;
    private View emptyView;
    private Activity context;
    private RelativeLayout searchLayout;

    /**
     * Fills the screen from the top with no decor padding and starts with the keyboard hidden. The
     * loader gets the same page size as the query and this dialog as its callback.
     */
    public SearchPersonDialog(Activity context)
    {
        super(context, R.style.CommonDialog);
        this.context = context;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(lp);
        getWindow().setSoftInputMode(18); // SOFT_INPUT_ADJUST_RESIZE | SOFT_INPUT_STATE_HIDDEN
        pageLoader = new PagedListLoader(this.context, pageSize, this);
    }

    @Override
    public void cancel()
    {
        super.cancel();
    }

    @Override
    public void show()
    {

        // On the first display super.show() runs onCreate, so the views exist below. Each later
        // show reuses them, and clearing the text and the adapter starts every showing with an
        // empty search.
        getWindow().setSoftInputMode(20);
        // SOFT_INPUT_ADJUST_RESIZE | SOFT_INPUT_STATE_VISIBLE
        super.show();

        if (input != null)
        {
            input.setText("");
        }
        if (adapter != null)
        {
            adapter.clear();
        }
        focusSearchInput();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_talent_show_search_dialog);
        inputMethodManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        initSearchView();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    private void initSearchView()
    {
        // 搜索菜单
        searchLayout = (RelativeLayout) this.findViewById(R.id.search_layout);
        searchLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        
        adapter = new UserListAdapter(context);
        initListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        cancel = (TextView) findViewById(R.id.text_edit_search_cancel);
        input = (EditText) findViewById(R.id.text_edit_search);
        input.setHint(R.string.search_nickname);
        cancel.setVisibility(View.VISIBLE);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the search action with non-blank trimmed text starts a query. Blank input
                // or other actions do nothing but are still consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    if (!TextUtils.isEmpty(input.getText().toString().trim()))
                    {
                        hideKeyboard();
                        applySearch(input.getText().toString().trim());
                        // The list's refresh is reported back to this dialog, which is registered
                        // in initListView. That refresh reaches onRefresh and then
                        // fetchPersons(true) with the params just set.
                        onSearchDone(listView);
                    }
                }
                return true; // prevent the key event from propagating further.
            }
        });
        cancel.setOnClickListener(this);
        input.requestFocus();
        inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        // Any touch on the list hides the keyboard. Returning false leaves the event to the list,
        // so scrolling and row clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideKeyboard();
                return false;
            }
        });
        
    }

    /**
     * A refresh restarts at page 0. A load-more uses the current page, so after two pages that
     * each reported more data, pageStart is 2.
     */
    private void fetchPersons(boolean refresh)
    {
        if (refresh)
        {
            page = 0;
        }

        queryParams.pageStart = page;
        pageLoader.loadPage(refresh, queryParams, page);
    }

    /**
     * The params object is created once with pageSize 20, and later searches only replace the
     * nickname. The pageStart written here is overwritten by fetchPersons before any request.
     */
    private void applySearch(String nickName)
    {
        if (queryParams == null)
        {
            queryParams = new QueryPerson.QueryPersonParams();
            queryParams.pageSize = pageSize;
        }
        queryParams.nickname = nickName;
        queryParams.pageStart = page;
    }


    /**
     * Runs the nickname query with the params passed to loadPage. If the SDK throws, the exception
     * is printed and null is returned in place of a list.
     */
    @Override
    public List requestData(Object params)
    {
        try
        {
            return VideoGoNetSDK.getInstance().queryPerson((QueryPerson.QueryPersonParams) params);
        } catch (VideoGoNetSDKException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public void initListView()
    {
        pullLayout = (PullrefreshRelativeLayout) findViewById(R.id.pull_relativelayout);
        listView = pullLayout.getListView();
        swipeRefreshLayout = pullLayout.getSwipeRefreshLayout();
        // With swipe disabled, pulling the list cannot start a refresh, so new results come only
        // from a search.
        swipeRefreshLayout.setEnabled(false);
        listView.setOnAutoRefreshingListner(this);
        listView.setLoadOnlineListlistener(this);
        listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.comment_list_divider)));
        listView.setDividerHeight(1);
        emptyView = pullLayout.getEmptyView();
        TextView emptyText = (TextView) emptyView.findViewById(R.id.text_empty);
        emptyText.setText(context.getResources().getString(R.string.search_no_person));
    }

    @Override
    public void onError(int code)
    {
    }

    /**
     * A refresh replaces the rows, and a load-more appends after them.
     */
    @Override
    public void showList(List list, boolean refresh)
    {
        listView.showContent();
        if (refresh)
        {
            adapter.clear();
        }
        adapter.addData(list);
    }

    /**
     * For example, after page 0 loads with more remaining, page becomes 1 and the next load-more
     * asks for pageStart 1. When there is no more data, page stays where it is.
     */
    @Override
    public void setNoMore(boolean noMore)
    {
        if (!noMore)
        {
            page++;
        }
        listView.setLoadFinish(noMore);
    }

    public void focusSearchInput()
    {
        input.requestFocus();
        inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public void onSearchDone(Object obj)
    {
        listView.triggerRefresh();
    }

    @Override
    public void showNetworkError()
    {
    }

    @Override
    public void showEmptyView()
    {
        listView.showDataEmpty();
    }

    @Override
    public void dismiss()
    {
        hideKeyboard();
        super.dismiss();
    }

    /**
     * Only a first-page load clears the old rows and empty view, so a load-more keeps the rows
     * already shown.
     */
    @Override
    public void showLoading()
    {
        if (page == 0)
        {
            listView.setEmptyView(null);
            adapter.clear();
        }
    }

    @Override
    public void hideLoading()
    {
        listView.stopRefresh();
    }

    @Override
    public void onRefresh()
    {
        // Scrolls to the top before reloading from page 0, so the new first page is in view.
        listView.setSelection(0);
        fetchPersons(true);
    }

    @Override
    public void onLoadMore()
    {
        fetchPersons(false);
    }

    @Override
    public void onClick(View v)
    {
        if (v == cancel)
        {
            this.dismiss();
        }
    }

    /**
     * Hides the keyboard only when some view in the dialog has focus, since the window token comes
     * from that view.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The click position counts header rows, so they are subtracted to get the adapter index. With
     * one header, position 0 is the header (index -1) and is ignored, and position 3 maps to item
     * 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int pos = position;
        pos -= listView.getHeaderViewsCount();
        if (pos < 0) {
            return;
        }
        UserInformation user = adapter.getItem(pos);
        if (user == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("userid", user.userId);
        intent.setClass(context, PersonActivity.class);
        context.startActivity(intent);
    }

}
