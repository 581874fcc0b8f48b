package com.oblatix.sports.social;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.widget.PagerSlidingTabStrip;

import java.lang.reflect.Field;

public class HomeOblatixFragment extends Fragment {
	static private final String LOG_TAG = Logger.tagFor(HomeOblatixFragment.class);
	
	private HomeTabPagerAdapter pagerAdapter;
	private View rootView;
	private FragmentManager childFragmentManager;private int selectedIndex=0;
	
	private static String[] tabTitles;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private FragmentActivity activity;
	
	/**
	 * Only the page shown now is refreshed. This needs onCreateView to have run so pagerAdapter
	 * exists.
	 */
	public void refreshCurrentPage(){
        Fragment fragment= pagerAdapter.primaryFragment;
        if(fragment instanceof HomeOblatixAttentionFragment){
        	((HomeOblatixAttentionFragment)fragment).refreshList();
		}else if(fragment instanceof HomeOblatixSelectedFragment){
			((HomeOblatixSelectedFragment)fragment).autoRefresh();
		}else if(fragment instanceof HomeOblatixSquareFragment){
			((HomeOblatixSquareFragment)fragment).refreshGrid();
		}
    }
	
	
	public void setUnreadCount(int count){
			// The count goes to the first tab, the attention page. The other two tabs get 0.
			tabStrip.setMessageCount(new int[]{count,0,0});
		}
	
	

	public void selectSquarePage(){
		if(pagerAdapter!=null){
			// Index 2 is the square page in getItem.
			viewPager.setCurrentItem(2);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=(FragmentActivity) activity;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home_oblatix_fragment, null);
		childFragmentManager=getChildFragmentManager();
		
		
		// tabTitles is static and reloaded each time the view is created. getCount and
		// getPageTitle read it.
		tabTitles=activity.getResources().getStringArray(R.array.home_top_array);
		viewPager=(ViewPager) rootView.findViewById(R.id.home_oblatix_viewpager);
		tabStrip=(PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		// The adapter is kept across view recreation, so the child fragments it has already made
		// are reused.
		if(pagerAdapter==null){
			pagerAdapter=new HomeTabPagerAdapter(childFragmentManager,activity);
		}
		viewPager.setAdapter(pagerAdapter);
        // The limit equals the tab count, so all pages stay alive and keep their lists while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(tabTitles.length);
		tabStrip.setViewPager(viewPager);
		tabStrip.setBackgroundResource(R.color.home_top_bar_bg);
		tabStrip.setDividerColorResource(R.color.home_top_bar_bg);
		tabStrip.setIndicatorHeight(Util.dipToPx(activity, 3.0F));
		tabStrip.setTextSize(19);
		tabStrip.setIndicatorPadding(Util.dipToPx(activity, 5.0F));
		tabStrip.setIndicatorColorResource(R.color.online_video_tab_text_color);
		// Opens on tab 1, the selected page.
		viewPager.setCurrentItem(1);
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		// 分离后清空子FragmentManager，避免再次附加时复用已销毁的实例
		try {

			// The field name must match the support library's Fragment. If it is absent, the
			// exception is rethrown unchecked and detaching fails.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Logger.info(LOG_TAG, String .valueOf(hidden));
		// Only the primary page is told about the hide/show change. Off-screen pages are not.
		Fragment fragment=pagerAdapter.primaryFragment;
	      if(fragment instanceof HomeOblatixAttentionFragment){
	        	((HomeOblatixAttentionFragment)fragment).onHiddenChanged(hidden);
			}else if(fragment instanceof HomeOblatixSelectedFragment){
				((HomeOblatixSelectedFragment)fragment).onHiddenChanged(hidden);
			}else if(fragment instanceof HomeOblatixSquareFragment){
				((HomeOblatixSquareFragment)fragment).onHiddenChanged(hidden);
			}
	}

	private class HomeTabPagerAdapter extends FragmentPagerAdapter  implements ViewPager.OnPageChangeListener {
		private FragmentManager fragmentManager;
		private Fragment primaryFragment;

		public HomeTabPagerAdapter(FragmentManager fm,Context context) {
			super(fm);
			this.fragmentManager=fm;
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int pos) {
			if(pos==0){
				return new HomeOblatixAttentionFragment();
			}else if(pos==1){
				return new HomeOblatixSelectedFragment();
			}else if(pos==2){
				return new HomeOblatixSquareFragment();
			}
			// Any position above 2 falls back to the selected page, but getCount limits positions
			// to the number of titles.
			return new HomeOblatixSelectedFragment();
		}
		
		@Override
		public CharSequence getPageTitle(int pos){
			return tabTitles[pos];
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			Logger.info(LOG_TAG, "onPageScrollStateChanged  == "+state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pos) {
			Logger.info(LOG_TAG, "onPageSelected  == "+pos);
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {


	       // Recorded before super so refreshCurrentPage and onHiddenChanged can reach the page
	       // currently shown.
	       primaryFragment = (Fragment)object;

			super.setPrimaryItem(container, position, object);

		}
		
	}
}
