/*
 * Shows a paged list of talent users fetched through VideoGoNetSDK, with pull-to-refresh,
 * load-more, follow buttons and a search header that slides the top bar away and opens a search
 * dialog. The list view calls onRefresh or onLoadMore, which reach loadData(boolean). That passes
 * requestParams and pageIndex to PagedListLoader, which calls back into requestData, showList,
 * setNoMore, hideLoading and onError. Login and relationship events arrive on the default EventBus
 * and only set flags. onVisible and onResume act on those flags later. onCreate must build the
 * loader before onCreateView runs initViews, because initViews starts the first refresh.
 */
package com.oblatix.sports.social;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.oblatix.sports.R;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.ActivityTaskExecutor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.social.data.adapter.TalentListAdapter;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;
import com.oblatix.sports.social.eventbus.base.ReLationShipEvent;
import com.oblatix.sports.social.pullrefresh.base.BaseLazyFragment;
import com.oblatix.sports.social.pullrefresh.base.PagedListLoader;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshListView;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshRelativeLayout;
import com.oblatix.sports.widget.PagerSlidingTabStrip;
import com.oblatix.sports.widget.TalentShowTopBar;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.TalentUserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.vod.GetTalentPerson;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The fragment is its own listener for the loader, the list view, the adapter's follow buttons,
 * the search edit clicks and the top bar animations.
 */
public class HomeTalentShowFragment extends BaseLazyFragment implements Animator.AnimatorListener, View.OnClickListener, AdapterView.OnItemClickListener ,TalentListAdapter.FollowListener,PullrefreshRelativeLayout.OnAutoRefreshingListener, PagedListLoader.PageLoadListener{


	private static final String logTag = Logger.tagFor(HomeTalentShowFragment.class);

	private Dialog dialog;

	/**
	 * Replaced by a new set on each top bar animation, with this fragment as listener, so
	 * onAnimationEnd can react to the hide animation.
	 */
	private AnimatorSet animatorSet;
	private TalentShowTopBar topBar;
	private PagerSlidingTabStrip tabStrip;
	private InputMethodManager inputMethodManager;
	/**
	 * Set before the animation starts, so onAnimationEnd sees the state being animated towards,
	 * not the state shown when it began.
	 */
	private boolean isTopBarShown = true;
	private TalentListAdapter talentAdapter;

	private PagedListLoader loader;

    private PullrefreshRelativeLayout pullLayout ;
    
  	/**
  	 * Next page to request. It is reset to 0 on refresh and advanced only in setNoMore when more
  	 * pages remain.
  	 */
  	private volatile int pageIndex = 0;

    private PullrefreshListView listView;
    
    private SwipeRefreshLayout swipeRefresh;
	
    private boolean loggedIn = false;
    /**
     * Set when a ReLationShipEvent changes a cached row. The redraw waits for onVisible or
     * onResume, and then only if the user is logged in.
     */
    private boolean needAdapterRefresh;
    private int selectedPosition = 0;
     
    /**
     * Set after a login state change. onVisible consumes it through finishRefresh, and onResume
     * consumes it through a direct loadData(true).
     */
    private boolean needReload = false;
    
    /**
     * Created lazily by loadData, and recreated by onRefresh and after login.
     */
    private GetTalentPerson.GetTalentPersonParams requestParams;

    private class SearchHeader {
        public EditText searchEdit;
    }

    private SearchHeader searchHolder;
    private View searchHeaderView;
 
    /**
     * Creates params if missing, zeroes pageIndex on refresh and copies it into pageStart.
     * Example: if setNoMore(false) follows pages 0 and 1, pageIndex is 2, so the next load-more
     * asks for pageStart 2.
     */
    private void loadData(boolean isRefresh) {
    	if (requestParams == null) {
    		resetRequestParams();
    	}
    	if(isRefresh){
    		pageIndex=0;
    	}
        requestParams.pageStart = pageIndex;
         loader.loadPage(isRefresh, requestParams, pageIndex);
    }
    
    /**
     * Left empty; loading starts from the list view refresh that finishRefresh triggers.
     */
    @Override
    protected void loadData() {

    }
 
	/**
	 * The null check adds the header only once. The edit is not focusable, so a tap goes to
	 * onClick instead of raising the keyboard. As a list header it shifts item positions; see
	 * onItemClick.
	 */
	private void initSearchHeader() {
		if (searchHeaderView == null) {
            searchHeaderView = layoutInflater.inflate(R.layout.home_talent_show_search_layout, null);
            searchHolder = new SearchHeader();
            searchHolder.searchEdit = (EditText) searchHeaderView.findViewById(R.id.text_edit_search);
            searchHolder.searchEdit.setFocusable(false);
            searchHolder.searchEdit.setOnClickListener(this);
            listView.addHeaderView(searchHeaderView, null, true);
		}
	}
	
	/**
	 * The loader hands back the object given to loadPage, so the cast holds only because loadData
	 * always passes requestParams.
	 */
	@Override
	public List  requestData(Object params) throws VideoGoNetSDKException {
		return VideoGoNetSDK.getInstance().getTalentPersonList((GetTalentPerson.GetTalentPersonParams)params);
	}

	/**
	 * Starts a refresh on the list view rather than ending one.
	 */
	public void finishRefresh() {
		listView.triggerRefresh();
	}
	@Override
	public void showLoading() {
	 
	}

	@Override
	public void hideLoading() {
	 
		listView.stopRefresh();
	}

	@Override
	public void showEmptyView() {
		listView.setEmptyView(null);
	}

	@Override
	public void onError(int errorCode) {
	 
		// The error view is shown only when no rows are listed. When rows exist, a failed load
		// leaves them in place.
		if (talentAdapter == null
				|| (talentAdapter != null && talentAdapter.getCount() <= 0)){
			listView.showNetworkError();
		}
	}

	@Override
	public void showList(List  listData, boolean isFirstPage) {
		// A first page clears the old rows, so a refresh replaces the list instead of appending to
		// it.
		if ((isFirstPage)) {
 			talentAdapter.clear();
		}
 
		talentAdapter.addData(listData);
		Logger.info(logTag, "haha  getHeaderViewsCount=="+listView.getHeaderViewsCount());
	}
	
	@Override
	public void setNoMore(boolean hasNoMore) {
		// pageIndex moves on only while more pages remain, so load-more at the end does not skip
		// past the last page.
		if (!hasNoMore) {
			pageIndex++;
		}
		listView.setLoadFinish(hasNoMore);
	}
	
	/**
	 * Applies any pending relationship redraw, only when logged in, and any pending reload
	 * whenever the fragment becomes visible.
	 */
	@Override
	public void onVisible()
	{
        super.onVisible();
		if(Util.isLoggedIn() && needAdapterRefresh)
		{
			needAdapterRefresh = false;
			
			talentAdapter.notifyDataSetChanged();
		}
		//登录状态已改变
		if (needReload) {
			needReload = false;
			finishRefresh();
		}
	}
	
	/**
	 * Marks the list for reload the next time the fragment becomes visible or resumes.
	 */
	public void setNeedReload(boolean bNeed) {
		needReload = true;
	}

	/**
	 * Acts only when the host is MainActivity and Util.startLoginIfNeeded returns true. The follow
	 * request then runs through the activity's lifecycleHelper. Returns false in every path.
	 */
	@Override
	public boolean onFollowClick(final int position) {
		if(activity instanceof MainActivity){
			 if (Util.startLoginIfNeeded(activity)) {
			        ((MainActivity)activity).lifecycleHelper.execute(true, new ActivityTaskExecutor.TaskCallback() {
			            @Override
			            public Object runInBackground() {
			                // A failed request is printed and yields null, so onSuccess returns
			                // early and nothing cached changes.
			                try {
			                	return VideoGoNetSDK.getInstance().follow(((TalentUserInformation)talentAdapter.getItem(position)).userId, true);
			                } catch (VideoGoNetSDKException e) {
			                    e.printStackTrace();
			                }
			                return null;
			            }
			            @Override
			            public void onSuccess(Object t) {
			            	if(t == null){
			            		return;
			            	}
			            	if((Boolean) t) {
			            		// update the cached relationship state after a successful follow
			            		if(((TalentUserInformation)talentAdapter.getItem(position)).relationship == 4) {
			            			((TalentUserInformation)talentAdapter.getItem(position)).relationship = 1;
			            		} else if(((TalentUserInformation)talentAdapter.getItem(position)).relationship == 2) {
			            			((TalentUserInformation)talentAdapter.getItem(position)).relationship = 3;
			            		}
			            		// Broadcasts the user id with the updated relationship; values
			            		// other than 4 and 2 are sent unchanged.
			            		EventBusUtils.sendAttentionBroadcast(HomeTalentShowFragment.this.activity, ((TalentUserInformation)talentAdapter.getItem(position)).userId,
			            				((TalentUserInformation)talentAdapter.getItem(position)).relationship);

			            		talentAdapter.notifyDataSetChanged();
			        		}
			            }
			            @Override
			            public void onError(int errorCode) {
			            }
			            @Override
			            public void onStart() {

			            }
			        });
			 }
		}
		
		return false;
	}
 
	@Override
	public void showNetworkError() {
		
	}

	@Override
	public void onRefresh() {
		// Scrolls to the top and rebuilds the params before loading, so a refresh starts from page
		// 0 with a page size of 20.
		listView.setSelection(0);
		resetRequestParams();
		loadData(true);

	}

	@Override
	public void onLoadMore() {
		// Keeps the current params and pageIndex, so the next page is appended.
		loadData(false);
	}

    public void showTopBar() {
        isTopBarShown = true;

        // ObjectAnimator sets the "topMargin" property through a setTopMargin(float) setter on the
        // bar. Here it goes from 1 to 0 over 200 ms. hideTopBar runs the reverse.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(topBar, "topMargin", 1.0f, 0.0f);
        slideAnimator.setDuration(200);
        playTopBarAnimation(slideAnimator);
    }

    public void hideTopBar() {
        isTopBarShown = false;
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(topBar, "topMargin", 0.0f, 1.0f);
        slideAnimator.setDuration(200);
        playTopBarAnimation(slideAnimator);
    }

    /**
     * Listeners are removed before cancel because cancelling an AnimatorSet calls onAnimationEnd.
     * Without this, cancelling a hide would open the search dialog early.
     */
    private void playTopBarAnimation(Animator anim) {
        animatorSet.removeAllListeners();
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        animatorSet.addListener(this);
        animatorSet.playTogether(anim);
        animatorSet.start();
    }

    public void showSearchDialog() {
        // The dialog is built once and reused. Dismissing it slides the top bar back, which
        // completes the cycle started from the search header.
        if (dialog == null) {
            dialog = new SearchPersonDialog(activity);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    HomeTalentShowFragment.this.showTopBar();
                }
            });
        }
        dialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only the end of a hide animation opens the dialog; the end of a show does nothing.
        if (!isTopBarShown) {
            showSearchDialog();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // A tap on the search edit toggles the bar. Hiding leads to the dialog, and dismissing the
        // dialog shows the bar again.
        if (v == searchHolder.searchEdit) {
    		if (isTopBarShown) {
    			hideTopBar();
	        } else {
	            showTopBar();
	        }
         
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so events keep arriving while the
		// view is torn down and recreated.
		EventBus.getDefault().register(this);
		// The page size of 20 matches the pageSize set in resetRequestParams.
		loader = new PagedListLoader(activity, 20, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored for initSearchHeader and initViews, which inflate through it.
        this.layoutInflater = inflater;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		EventBus.getDefault().unregister(this);	
    }

	/**
	 * On login the params are rebuilt. A reload is requested whether the user logged in or out.
	 */
	public void onEvent(RootActivity.LoginStateChangedEvent event) {
		boolean isLoggedIn = Util.isLoggedIn();
		if(isLoggedIn){
			resetRequestParams();
		}
		setNeedReload(isLoggedIn);
	}
    /**
     * Updates every row with a matching userId, so duplicates all change. A redraw is flagged only
     * when a value actually differs.
     */
    public void onEvent(ReLationShipEvent event) {
    	List<TalentUserInformation> personList = talentAdapter.getData();
    	if(personList!=null&&personList.size()>0)
    	{
    		for(int i=0;i<personList.size();i++)
    		{
    			if(personList.get(i).userId.equals(event.userId))
    			{
    				if(personList.get(i).relationship != event.relationship)
    				{
    					needAdapterRefresh = true;
    					personList.get(i).relationship = event.relationship;
    				}
    			}
    		}
    	}

    }
    
  
	@Override
	public void onItemClick(AdapterView<?> adapterView, View convertView,
			int position, long id) {

		// Removes the header count from the position. With the search header present, list
		// position 1 maps to adapter item 0.
		selectedPosition = position - listView.getHeaderViewsCount();
		if (position >= 0) {
			TalentUserInformation information = talentAdapter
					.getItem(selectedPosition);
			// A missing item ends the click without opening PersonActivity.
			if (information == null) {
				return;
			}
			Intent intent = new Intent();
			intent.setClass(activity, PersonActivity.class);			
			intent.putExtra("userid", information.userId);
			activity.startActivity(intent);
		}
	}

    @Override
    public void onResume() {
        // The flags are handled before super.onResume. A pending reload clears requestParams, so
        // loadData(true) rebuilds them from scratch.
        if(Util.isLoggedIn() && needAdapterRefresh)
		{
			needAdapterRefresh = false;
			talentAdapter.notifyDataSetChanged();
		}
		//登录状态已改变
		if (needReload) {
			requestParams=null;
			needReload = false;
			loadData(true);
		}

        super.onResume();
    }

    /**
     * initPullRefresh runs first so listView exists. It also adds the search header before
     * setAdapter, which older ListView versions require. The closing finishRefresh starts the
     * first load.
     */
    public void initViews() {
        rootView = layoutInflater.inflate(R.layout.home_talent_show_fragment, null);
        initPullRefresh();
        animatorSet = new AnimatorSet();
        animatorSet.addListener(this);
        topBar = (TalentShowTopBar) rootView.findViewById(R.id.home_talent_show_tab_layout);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabStrip.setTitles(new String[]{getString(R.string.talent)});
        tabStrip.setBackgroundResource(R.color.home_top_bar_bg);
        tabStrip.setDividerColorResource(R.color.home_top_bar_bg);
        tabStrip.setTextSize(19);
        tabStrip.setIndicatorHeight(0);
        tabStrip.setIndicatorColorResource(R.color.black);
        
		talentAdapter = new TalentListAdapter(activity);
		talentAdapter.setFollowListener(this);
		listView.setAdapter(talentAdapter);
		listView.setOnItemClickListener(this);
		loggedIn = Util.isLoggedIn();
	    finishRefresh();
    }

    public void initPullRefresh() {
    	pullLayout = (PullrefreshRelativeLayout) rootView.findViewById(R.id.pull_relativelayout);
    	listView=pullLayout.getListView();
    	swipeRefresh=pullLayout.getSwipeRefreshLayout();
        listView.setOnAutoRefreshingListner(this);
        listView.setLoadOnlineListlistener(this);
        initSearchHeader();
    }
    
    /**
     * Fresh params carry only a page size of 20; pageStart is filled in by loadData.
     */
    public void resetRequestParams() {
		requestParams=new GetTalentPerson.GetTalentPersonParams();
    	requestParams.pageSize = 20;
    }
}
