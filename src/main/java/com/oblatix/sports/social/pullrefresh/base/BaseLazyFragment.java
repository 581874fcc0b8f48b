/*
 * Gives fragments one lifecycle for loading data. onCreateView lets the subclass build rootView in
 * initView, sets viewCreated and calls loadData. Each later setUserVisibleHint that reads back
 * true calls loadData again through lazyLoad. Changes in hidden state and visibility go to empty
 * hooks that subclasses may override.
 */
package com.oblatix.sports.social.pullrefresh.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载Fragment的基类
 */
public abstract class BaseLazyFragment extends Fragment {

	protected boolean isUserVisible; // 界面是否可见
	public boolean isPrepared;
	protected boolean viewCreated;
	protected View rootView;

	protected LayoutInflater layoutInflater;
	/**
	 * Set in onAttach by casting the Activity, so the host must be a FragmentActivity or the cast
	 * throws ClassCastException.
	 */
	protected FragmentActivity activity;
    /**
     * Subclasses assign rootView here; onCreateView returns rootView, so if it stays null the
     * fragment has no view.
     */
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){}
	protected abstract void loadData();
    public void onHidden(){}
    public void onVisible(){}
	protected void onInvisible(){}
	/**
	 * Runs each time the hint turns visible, which can happen before onCreateView, so loadData may
	 * run while viewCreated is still false.
	 */
	protected void lazyLoad() {
		loadData();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;
		initView(inflater, container, savedInstanceState);
        viewCreated = true;
		loadData();
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			onVisible();
		}else{
			onHidden();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint is read back from the superclass rather than taken from the parameter; true
		// sets isUserVisible and triggers lazyLoad, false clears it and calls onInvisible.
		if (getUserVisibleHint()) {
			isUserVisible = true;
			lazyLoad();
		} else {
			isUserVisible = false;
			onInvisible();
		}
	}
}
