/*
 * Shows one user's profile for the "userid" intent extra: the user's details fill a header view at
 * the top of a pull-to-refresh video grid, and that user's videos are paged in below it. onCreate
 * builds the views and triggers a refresh; onRefresh resets pageIndex and calls loadUserInfo,
 * whose background result goes to inflateHeader and updateUserInfo, which either shows the empty
 * state or starts loadVideos. As a PagedListLoader.PageLoadListener, requestData fetches a page,
 * while showList and setNoMore add results to the adapter and advance pageIndex. Finger movement
 * on the grid sets the top bar's background alpha through headerOffset, and the onEvent handlers
 * patch follow counts and per-video counters in place.
 */
package com.oblatix.sports.social;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.ActivityTaskExecutor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.ImageViewCacheMgr;
import com.oblatix.sports.data.OnlineVideoInfo;
import com.oblatix.sports.data.OnlineVideoMgr;
import com.oblatix.sports.online.video.OnlineVideoPlayerActivity;
import com.oblatix.sports.social.data.adapter.VideoGridViewAdapter;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;
import com.oblatix.sports.social.eventbus.base.ReLationShipEvent;
import com.oblatix.sports.social.eventbus.base.VideoCommentEvent;
import com.oblatix.sports.social.eventbus.base.VideoPraiseEvent;
import com.oblatix.sports.social.eventbus.base.VideoViewEvent;
import com.oblatix.sports.social.pullrefresh.base.PagedListLoader;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshGridView;
import com.oblatix.sports.social.pullrefresh.base.PullrefreshRelativeLayout;
import com.oblatix.sports.widget.CircleImageView;
import com.oblatix.sports.widget.ImageViewFitW;
import com.oblatix.sports.widget.ImageViewFixedRatio;
import com.oblatix.sports.widget.ToastUtil;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.vod.GetPersonVideoList;
import com.videogo.util.AdLayoutConfig;

import java.util.List;
import java.util.Set;

public class PersonActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener, 
PullrefreshRelativeLayout.OnAutoRefreshingListener, PagedListLoader.PageLoadListener{
	/**
	 * Read from the "userid" extra before super.onCreate; when empty, loadUserInfo and
	 * toggleAttention return at once and nothing loads.
	 */
	private String userId;
	/**
	 * Stays null until a background getUserInformation call succeeds; the click handlers and
	 * onResume check it before using it.
	 */
	private UserInformation userInfo;
	private PullrefreshRelativeLayout pullRefreshLayout;
	private SwipeRefreshLayout swipeRefreshLayout;
	private PullrefreshGridView gridView;
	private TextView emptyText;
	private TextView videoCountText;
	private RelativeLayout logoutLayout;
	private ImageViewFixedRatio bgImage;
	private CircleImageView userIcon;
	private TextView signText;
	private TextView nicknameText;
	private TextView funText;
	private TextView ageText;
	private TextView professionText;
	private TextView locationText;
	private TextView followersText;
	private TextView attentionText;
	private Button followButton;
	private PagedListLoader videoLoader;
	/**
	 * Built once by buildVideoParams and reused; only pageStart changes between loads.
	 */
	private GetPersonVideoList.GetPersonVideoListParams requestParams;
	
	/**
	 * Inflated once by inflateHeader and added to the grid as a header; updateUserInfo and
	 * showEmptyVideos do nothing while it is null.
	 */
	private View headerView = null;
	private View infoKeyView = null;
	private View infoValueView = null;
	private View loadingView = null;
	
	/**
	 * Page number sent as pageStart; onRefresh resets it to 0 and setNoMore increments it after
	 * each page that has more after it.
	 */
	private int pageIndex = 0;
	private VideoGridViewAdapter adapter = null;
	private View backButton = null;
	private View topBar;


	/**
	 * Y of the previous touch event, so each ACTION_MOVE turns only the movement since then into a
	 * scroll delta.
	 */
	private float touchY = 0;

	/**
	 * Divisor from finger pixels to headerOffset units; onCreate replaces it with the display
	 * density, or 2 if that is not positive.
	 */
	private float scrollFactor = 2f;

	private boolean relationChanged = false;
	/**
	 * Kept in 0..200 and used as the alpha byte of the top bar's black background, so 0 is
	 * transparent and 200 is the darkest.
	 */
	private int headerOffset = 0;
	
    /**
     * dy is positive when the finger moves up. The offset grows by dy / scrollFactor, is clamped
     * to 0..200, and the bar is repainted only when it changed. Example with scrollFactor 2:
     * offset 190, dy 30 gives 190 + 15 = 205, clamped to 200, colour 200 << 24 = 0xC8000000.
     */
    private void scrollTopBar(float dy){
        int oldOffset = headerOffset;
        
        // 是否能滚动toubar
        boolean can_scroll = true;
        int firstVisible = gridView.getFirstVisiblePosition();
        int lastItem = gridView.getLastVisiblePosition();
        int firstChildTop;
        View firstChild;
        
        // getCount includes the header, so this is true once the last row is on screen; the offset
        // then stays put, though the clamp below still runs.
        if(lastItem >= gridView.getCount() - 1) {
        	//如果到底部了,停止背景渐变
        	can_scroll = false;
        }
        
        if (can_scroll) {
	        firstChild = gridView.getChildAt(0);
	        if (firstChild != null) {
	            firstChildTop = firstChild.getTop();
	        } else {
	            firstChildTop = 0;
	        }
	        
	        // Darkening is always allowed, but lightening only while the header row is first and
	        // has scrolled less than 350dp past the top.
	        if (dy > 0 || (dy < 0 && firstVisible == 0 && firstChildTop > -Util.dipToPx(this, 350))){
	        	
	        	// The int cast truncates, so with scrollFactor 2 a 1.5px move adds 0.75, which
	        	// becomes 0.
	        	headerOffset += (int)(dy / scrollFactor);
	        }
        }
        
        if(headerOffset > 200){
        	headerOffset = 200;
        }
        else if(headerOffset < 0){
        	headerOffset = 0;
        }
        
        if(oldOffset != headerOffset){
        	// The RGB part is always 0, so only the alpha changes; for example an offset of 100
        	// gives 0x64000000.
        	final int color = headerOffset << 24 | (0x00ffffff & 0);
        	topBar.setBackgroundColor(color);
        }
    }

	/**
	 * Starts the grid's refresh; the activity is registered as its auto-refresh listener in
	 * initViews.
	 */
	private void refreshGridView(){
	    gridView.triggerRefresh();
	}
	@SuppressLint("ResourceAsColor")
    private void updateFollowState(int attentionState){
		if(Util.isZero(attentionState)){
			followButton.setVisibility(View.GONE);
		}else{
			followButton.setText(Util.isAcceptedType(userInfo.relationship) ? R.string.has_followed : R.string.follow);
	        followButton.setBackgroundResource(Util.isAcceptedType(userInfo.relationship) ? 
	        		R.drawable.but_bg_01_attention : R.drawable.but_bg_attention);
	        followButton.setTextColor(getResources().getColor(R.color.text_color_select1));
	        followButton.setTextColor(Util.isAcceptedType(userInfo.relationship) ? 
	        		getResources().getColor(R.color.followed_color) : getResources().getColor(R.color.text_color_select1));
		}
	}
	/**
	 * Called with true from updateUserInfo after the user's details arrive and with false from
	 * onLoadMore; requestParams is built on the first call.
	 */
	private void loadVideos(boolean isRefresh){
		if(requestParams == null){
			buildVideoParams();
		}
		// pageStart carries the current page index and is refreshed before every load.
		requestParams.pageStart = pageIndex;
		videoLoader.loadPage(isRefresh, requestParams, pageIndex);
	}
	/**
	 * gridView must be set here before inflateHeader runs, since that adds the header to it.
	 */
	private void initViews(){
		pullRefreshLayout = (PullrefreshRelativeLayout) findViewById(R.id.pull_relativelayout);
		gridView = pullRefreshLayout.getGridView();
		swipeRefreshLayout = pullRefreshLayout.getSwipeRefreshLayout();
		gridView.setOnAutoRefreshingListner(this);
		gridView.setLoadOnlineListlistener(this);
	}
	
	/**
	 * Used when the grid is scrolled fully to the top, clearing the bar's tint; it repaints only
	 * if the offset was not already 0.
	 */
	private void resetHeaderAlpha() {
        int oldOffset = headerOffset; 
        headerOffset = 0;
        if(oldOffset != headerOffset){
        	final int color = headerOffset << 24 | (0x00ffffff & 0);
        	topBar.setBackgroundColor(color);
        }
	}
	
	/**
	 * INVISIBLE keeps the count row's space in the header while the no-videos message is shown.
	 */
	private void showEmptyVideos() {
		if (headerView != null) {
			headerView.findViewById(R.id.layout_video_count).setVisibility(
					View.INVISIBLE);
			String str = getResources().getString(R.string.no_publish_video);
			emptyText.setText(str);
			emptyText.setVisibility(View.VISIBLE);

		}
	}
	
    /**
     * Three cases: with both header and details it fills every field; with a header but no details
     * it clears them to blanks, zero counts and the default avatar; with no header it does
     * nothing.
     */
    private void updateUserInfo(){
		if (headerView != null && userInfo != null) {
			ImageViewCacheMgr.loadImage(this, userIcon, userInfo.avatar,
					R.drawable.default_user_image160);
			ImageViewCacheMgr.loadImage(this, bgImage, userInfo.backgroundImage, -1);
			// An empty sign leaves the previous text in place; a null location below does the
			// same.
			if (!TextUtils.isEmpty(userInfo.sign))
				signText.setText(userInfo.sign);
			nicknameText
			.setText(TextUtils.isEmpty(userInfo.nickname) ? userInfo.username
					: userInfo.nickname);
			nicknameText.setCompoundDrawables(null, null,
					createGenderDrawable(), null);
			
			if (!TextUtils.isEmpty(userInfo.interest)) {
				// Stored lists use "##~~##" as a separator, shown as commas here and as spaces for
				// location.
				funText.setText(userInfo.interest
						.replace("##~~##", ","));
			} else
				funText.setText("");

			// Birthdays before Util.epoch1900Millis count as unset and show the secrecy text
			// instead of an age.
			if (userInfo.birthday < Util.epoch1900Millis) {
				ageText.setText(R.string.secrecy);
			} else {
				int age = Util.yearsSince(userInfo.birthday);
				ageText.setText(String.valueOf(age));
			}
			professionText.setText(Util.getJobName(userInfo.job));
			
	        if (userInfo.location != null) {
	            locationText.setText(userInfo.location.replace("##~~##", " "));
	        }
	        
	        followersText.setText(formatCountText(R.string.count_followers, userInfo.countFollowMe));
	        attentionText.setText(formatCountText(R.string.count_attention, userInfo.countFollow));
	        
	        // Zero or a negative count skips loading and shows the empty state. Otherwise the
	        // first page loads as a refresh, so a pull refresh reloads details first and then
	        // videos.
	        if (userInfo.countRecords <= 0) {
	        	hideLoading();
				showEmptyVideos();
			} else {
				videoCountText.setText(String.format(getResources().getString(R.string.count_user_video), userInfo.countRecords));
				loadVideos(true);
			}
			updateFollowState(userInfo.relationship);
		}else if(userInfo == null && headerView != null){
			signText.setText("");
			ageText.setText("");
			nicknameText.setText("");
			nicknameText.setCompoundDrawables(null, null,
					null, null);
			professionText.setText("");
			funText.setText("");
			locationText.setText("");
			attentionText.setText(formatCountText(
					R.string.count_attention, 0));
			followersText.setText(formatCountText(
					R.string.count_followers, 0));
			videoCountText.setText(String.format(getResources()
					.getString(R.string.count_user_video), 0));
			
			bgImage.setImageBitmap(null);
			userIcon.setImageResource(R.drawable.default_user_image160);
		}
    }
    
    /**
     * setCompoundDrawables uses the bounds already on the drawable, so they are set to its minimum
     * size. A sex of 0 gives no icon; other values index HomeMyFragment.genderIcons.
     */
    private Drawable createGenderDrawable() {
		if (userInfo.sex == 0) {
			return null;
		} else {
			Drawable drawable = getResources().getDrawable(
					HomeMyFragment.genderIcons[userInfo.sex]);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			return drawable;
		}
	}
    
    /**
     * The icon is square at 75dp, 21dp from the left, and its top margin is the background's ratio
     * times screen width less half the icon. Example: width 1080px, ratio 0.5, icon 225px gives
     * 540 - 112 = 428px.
     */
    private void layoutUserIcon() {
        userIcon = (CircleImageView) headerView.findViewById(R.id.image_user_img);
        RelativeLayout.LayoutParams layoutParams;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        int marLeft = Util.dipToPx(this, 21f);
        int iconHeight = Util.dipToPx(this, 75f);

        layoutParams = new RelativeLayout.LayoutParams(iconHeight, iconHeight);

        //noinspection SuspiciousNameCombination
        layoutParams.topMargin = (int) (bgImage.getRatio() * screenWidth) - (iconHeight >> 1);

        layoutParams.leftMargin = marLeft;

        userIcon.setLayoutParams(layoutParams);
        userIcon.setOnClickListener(this);
    }
    
    /**
     * Runs only while headerView is null, so the call after each successful user load does
     * nothing. It needs gridView from initViews and the adapter from onCreate.
     */
    private void inflateHeader(){
    	if (headerView == null) {
			headerView = LayoutInflater.from(this).inflate(R.layout.person, null);
			infoKeyView = headerView.findViewById(R.id.info_key);
			infoValueView = headerView.findViewById(R.id.info_value);
			videoCountText = (TextView) headerView.findViewById(R.id.text_video_count);
			emptyText = (TextView) headerView.findViewById(R.id.text_video_empty);
			signText = (TextView) headerView.findViewById(R.id.text_sign);
			nicknameText = (TextView) headerView.findViewById(R.id.text_nickname);
			funText = (TextView) headerView.findViewById(R.id.text_value_fun);
			ageText = (TextView) headerView.findViewById(R.id.text_value_age);
			professionText = (TextView) headerView.findViewById(R.id.text_value_profession);
			locationText = (TextView) headerView.findViewById(R.id.text_value_location);
			followersText = (TextView) headerView.findViewById(R.id.text_count_followers);
			attentionText = (TextView) headerView.findViewById(R.id.count_attention);
			followButton = (Button) headerView.findViewById(R.id.btn_follow);
			bgImage = (ImageViewFixedRatio) headerView.findViewById(R.id.image_person_bg);
			followButton.setOnClickListener(this);
			followersText.setOnClickListener(this);
			attentionText.setOnClickListener(this);
			gridView.addHeaderView(headerView);
			gridView.setAdapter(adapter);
			
	        layoutUserIcon();

		}
    }
    
    /**
     * Shows the avatar at full size in a full-screen dialog; tapping anywhere on it cancels the
     * dialog.
     */
    private void showUserIconDialog() {
        final Dialog dialog = new Dialog(this, R.style.CommonDialog_Fullscreen);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.user_icon_view, null);
        ImageViewFitW iconView = (ImageViewFitW) view.findViewById(R.id.user_icon);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
        // The query is dropped, "@ORIGINAL" is appended to the path, and the query parameters are
        // then added back after "?".
        Uri uri = Uri.parse(userInfo.avatar);
        Uri uriWithoutQuery = null;
        if (uri != null) {
            uriWithoutQuery = uri.buildUpon().clearQuery().build();
        }
        String uriStr = "";
        if (uriWithoutQuery != null) {
            Uri originalUri = Uri.parse(uriWithoutQuery.toString() + "@ORIGINAL");
            Logger.info("showUserIconDialog", "uri == " + uri);
            Logger.info("showUserIconDialog", "uri2 == " + originalUri);
            Set<String> paramSet = uri.getQueryParameterNames();
            uriStr = originalUri.toString();
            // With no query parameters no "?" is added, giving just the path with "@ORIGINAL".
            if (!paramSet.isEmpty()) {
                uriStr += "?" + Util.encodedQuery(uri);
            }
        }
        Logger.info("showUserIconDialog", "iconPathString == " + uriStr);
        ImageViewCacheMgr.loadImage(this, iconView, uriStr,
                R.drawable.default_user_image160);
        dialog.setContentView(view);
        dialog.show();
    }
    
    /**
     * Returns with no feedback when userId is empty or Util.checkNet fails. The background call
     * passes the inverse of isAcceptedType for the current state, and on success the state, the
     * shown follower count and the button are updated and the new state is broadcast.
     */
    private void toggleAttention() {
    	if(TextUtils.isEmpty(userId) || !Util.checkNet(this, false)){
    		return;
    	}
    	lifecycleHelper.execute(true, new ActivityTaskExecutor.TaskCallback() {
			
    		@Override
			public void onSuccess(Object object) {
    			if (object == null) {
					// 如果获取资讯失败
					ToastUtil.show(PersonActivity.this, R.string.attention_fail);
				} else {
					// Known states are swapped in pairs: 4 to 1 and 2 to 3 add one to the shown
					// follower count, and 3 to 2 and 1 to 4 remove one. userInfo.countFollowMe itself is not
					// changed here.
					if ((Boolean) object) {
						// 处理关注之后的视图
						if (userInfo.relationship == 4) {
							userInfo.relationship = 1;
							followersText.setText(formatCountText(
									R.string.count_followers, userInfo.countFollowMe + 1));
						} else if (userInfo.relationship == 2) {
							userInfo.relationship = 3;
							followersText.setText(formatCountText(
									R.string.count_followers, userInfo.countFollowMe + 1));
						} else if (userInfo.relationship == 3) {
							userInfo.relationship = 2;
							followersText.setText(formatCountText(
									R.string.count_followers, userInfo.countFollowMe - 1));
						} else if (userInfo.relationship == 1) {
							userInfo.relationship = 4;
							followersText.setText(formatCountText(
									R.string.count_followers, userInfo.countFollowMe - 1));
						}else{
							EventBusUtils.sendAttentionBroadcast(PersonActivity.this, userId,
									userInfo.relationship);
							updateFollowState(userInfo.relationship);
							return;
						}
						EventBusUtils.sendAttentionBroadcast(PersonActivity.this, userId,
								userInfo.relationship);
						updateFollowState(userInfo.relationship);
					} else {
						ToastUtil.show(PersonActivity.this, R.string.attention_fail);
					}
				}
			}
			
			@Override
			public Object runInBackground() {
				boolean isSuccess = false;
				// An SDK exception leaves isSuccess false, which onSuccess reports with the
				// attention_fail toast.
				try {
					isSuccess = VideoGoNetSDK.getInstance().follow(userId,
							!Util.isAcceptedType(userInfo.relationship));
				} catch (VideoGoNetSDKException e) {
					e.printStackTrace();
				}
				return isSuccess;
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onError(int errorCode) {
				
			}
		});
    }

	/**
	 * Does nothing for an empty userId. A null result or an error only stops the refresh spinner,
	 * so the previous header content stays.
	 */
	private void loadUserInfo(){
		if(TextUtils.isEmpty(userId)){
			return;
		}
		
		lifecycleHelper.executeRetrying(false, true, new ActivityTaskExecutor.TaskCallback() {
			@Override
			public void onSuccess(Object object) {
				if(object == null){
					hideLoading();
					return;
				}
				// Only a UserInformation result is used; it replaces userInfo, then the header is
				// filled and videos load.
				if (object instanceof UserInformation){
					UserInformation info = (UserInformation)object;
					if(info !=null){
						userInfo = info;
						inflateHeader();
						updateUserInfo();
					}
				}
			}
			@Override
			public Object runInBackground() {
			    try {
					// Exceptions are printed and turned into a null result, handled in onSuccess.
					return VideoGoNetSDK.getInstance().getUserInformation(userId);
				} catch (VideoGoNetSDKException e) {
					e.printStackTrace();
				}
			    return null;
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onError(int errorCode) {
				hideLoading();
			}
		});
	}

    /**
     * Returns the label, a space and the count formatted by Util.formatNumberToWan.
     */
    public CharSequence formatCountText(int textResId, int count) {
        String countStr = Util.formatNumberToWan(this, count);
        String text = getResources().getString(textResId);
        return new SpannableString(text + " " + countStr);
    }

	@Override
	public List requestData(Object params) throws VideoGoNetSDKException {
		return OnlineVideoMgr.getPersonVideoList((GetPersonVideoList.GetPersonVideoListParams) params);
	}
	
	public void buildVideoParams(){
		requestParams = new GetPersonVideoList.GetPersonVideoListParams();
		requestParams.userId = userId;
		// pageSize is 20, the same page size given to PagedListLoader in onCreate.
		requestParams.pageSize = 20;
		requestParams.orderBy = 2;
	}

	@Override
	public void onError(int errorCode) {
		// Stops the refresh indicator so the grid does not stay in its loading state.
		gridView.stopRefresh();
	}

	@Override
	public void showList(List list, boolean isPullRefresh) {
		// A pull refresh clears old items first so the first page replaces the list instead of
		// being appended.
		if(isPullRefresh){
			adapter.clearData();
		}
		adapter.addData(list);
	}
	
	@Override
	public void setNoMore(boolean isNoMore) {
		// Example: page 0 returns with more to come, so pageIndex becomes 1 and the next
		// onLoadMore asks for page 1; on the last page it stays unchanged.
		if(!isNoMore)pageIndex++;
		gridView.setLoadFinish(isNoMore);
	}

	@Override
	public void showLoading() {
	}

	@Override
	public void showNetworkError() {
		gridView.showNetworkError();
	}

	@Override
	public void showEmptyView() {
		showEmptyVideos();
	}

	@Override
	public void hideLoading() {
		gridView.stopRefresh();
	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in onCreate and inflateHeader.
		if(backButton == v){
			finish();
		}else if(followButton == v){
			if(userInfo == null){
				return;
			}
			toggleAttention();
		}else if(followersText == v){//粉丝
			if(userInfo == null){
				return;
			}
			// The followers list opens with type 1 and the following list below with type 2, both
			// for userInfo.userId.
			Intent i = new Intent(this, RelationActivity.class);
			i.putExtra("userId", userInfo.userId);
			i.putExtra("type", 1);
			startActivity(i);
		}else if(attentionText == v){//关注
			if(userInfo == null){
				return;
			}
			Intent i = new Intent(this, RelationActivity.class);
			i.putExtra("userId", userInfo.userId);
			i.putExtra("type", 2);
			startActivity(i);
		}else if(userIcon == v){
            // The icon opens the viewer only when there is an avatar to load.
            if (userInfo == null || TextUtils.isEmpty(userInfo.avatar)) {
                return;
            }
            showUserIconDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Taken before super.onCreate so userId is set before the rest of creation.
    	userId = getIntent().getStringExtra("userid");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_home);
		videoLoader = new PagedListLoader(this, 20, this);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
        View userSetView = findViewById(R.id.user_setting_layout);
        userSetView.setVisibility(View.GONE);
        
		logoutLayout = (RelativeLayout) findViewById(R.id.home_oblatix_logout_layout);
		logoutLayout.setVisibility(View.GONE);
		initViews();
		// Must exist before inflateHeader below, which hands it to the grid.
		adapter = new VideoGridViewAdapter(this, true);
		topBar = findViewById(R.id.topbar);
		
		gridView.setOnItemClickListener(this);
		
		scrollFactor = Util.getDisplayDensity();
        if (scrollFactor <= 0) {
            scrollFactor = 2;
        }
		
		// Returns false so the grid still receives every touch and scrolls; this listener only
		// watches movement. Example: a finger moving from y 500 to 470 gives diffY -30 and
		// scrollTopBar(30).
		gridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						float currY = event.getY();
						float diffY = currY - touchY;
						touchY = currY;
						scrollTopBar(- diffY);
						break;
					case MotionEvent.ACTION_UP:
						touchY = 0;
						break;
				}
				
				return false;
			}
		});
		
		gridView.setScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// When the header row sits exactly at top 0 the bar is made transparent, whatever
				// the touch path did.
				if (firstVisibleItem == 0) {
					View firstView = gridView.getChildAt(firstVisibleItem);
					if (firstView != null && firstView.getTop() == 0) {
						resetHeaderAlpha();
					}
				}
			}
		});
		
    	inflateHeader();
    	
    	
    	// The first refresh leads to onRefresh, which loads the details and then the first page of
    	// videos.
    	refreshGridView();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the loaded video list when the screen closes.
		if(adapter != null){
			adapter.clearData();
		}
	}
	
	public void onEvent(ReLationShipEvent event){
		// Applies only when logged in and the event is for this profile's user; before the details
		// load it changes nothing.
		if(Util.isLoggedIn() && event.userId.equals(userId)){
			if(userInfo != null){
				userInfo.relationship = event.relationship;
				relationChanged = true;
				// Events for states 4 or 2 decrement userInfo.countFollowMe and all others increment it. The
				// change is only shown when onResume sees relationChanged.
				if(event.relationship == 4 || event.relationship == 2){
					userInfo.countFollowMe--;
				}else{
					userInfo.countFollowMe++;
				}
			}
		}
	}
	
	/**
	 * Each entry with the event's videoId gets one more comment, and the grid is redrawn per
	 * match.
	 */
	public void onEvent(VideoCommentEvent event){
		List<OnlineVideoInfo> infoList = adapter.getData();
		if(infoList != null && infoList.size() > 0){
			for(int i = 0 ; i < infoList.size() ; i++){
				if(infoList.get(i).videoId.equals(event.videoId)){
					infoList.get(i).commentCount = infoList.get(i).commentCount + 1;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public void onEvent(VideoPraiseEvent event){
		List<OnlineVideoInfo> infoList = adapter.getData();
		if(infoList != null && infoList.size() > 0){
			for(int i = 0 ; i < infoList.size() ; i++){
				// An entry is only changed when its praised state differs from the event, so the
				// same video cannot be counted twice.
				if(infoList.get(i).videoId.equals(event.videoId) && infoList.get(i).isPraised != event.isPraise){
					infoList.get(i).praiseCount = infoList.get(i).praiseCount + (event.isPraise ? 1 : -1);
					infoList.get(i).isPraised = event.isPraise;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Adds one view to each entry with a matching videoId, redrawing the grid per match.
	 */
	public void onEvent(VideoViewEvent event){
		List<OnlineVideoInfo> infoList = adapter.getData();
		if(infoList != null && infoList.size() > 0){
			for(int i = 0 ; i < infoList.size() ; i++){
				if(infoList.get(i).videoId.equals(event.videoId)){
					infoList.get(i).viewCount = infoList.get(i).viewCount + 1; 
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter maps the grid position to a video using the header count and columns; header
		// taps give null and are ignored.
		int headerCount = gridView.getHeaderViewCount();
    	int numColumns = gridView.getNumColumns();//获取总列数
    	OnlineVideoInfo onlineVideoInfo = adapter.getVideoInfo(position, headerCount,numColumns);
    	if(onlineVideoInfo == null){
    		return;
    	}
    	// The player gets the video's type and id as "video_type" and "video_id".
    	Intent i = new Intent(this, OnlineVideoPlayerActivity.class);
    	i.putExtra("video_type", onlineVideoInfo.videoType);
		i.putExtra("video_id", onlineVideoInfo.videoId);
		startActivity(i);
		
	}
	
	/**
	 * Scrolls to the top and restarts at page 0; videos reload only after loadUserInfo succeeds,
	 * through updateUserInfo.
	 */
	@Override
	public void onRefresh() {
		gridView.setSelection(0);
		pageIndex = 0;
		loadUserInfo();
	}
	@Override
	public void onLoadMore() {
		loadVideos(false);
	}

	@Override
	protected void onResume() {
		// Shows a follow state and follower count changed by a ReLationShipEvent while this screen
		// was away.
		if (relationChanged && userInfo != null) {
			updateFollowState(userInfo.relationship);
			followersText.setText(formatCountText(
					R.string.count_followers, userInfo.countFollowMe));
		}
		
		// When the logged-in account equals userInfo.username, r is forced to 0 and the follow button is
		// redrawn from that value.
		if(userInfo != null && Util.isLoggedIn() && AdLayoutConfig.getInstance().getUserId().equals(userInfo.username)){
    		userInfo.relationship = 0;
    		updateFollowState(userInfo.relationship);
    	}
		// With no details, updateUserInfo blanks the header fields, since the header is inflated
		// in onCreate.
		if(userInfo == null){
			updateUserInfo();
		}
		super.onResume();
	}
}
