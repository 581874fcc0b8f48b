/*
 * Abstract fragment base that routes device session events into overridable methods. The callback
 * field forwards connection changes, unsolicited messages and request responses to
 * onDeviceConnectStatus, onJsonMessage and onJsonCommand, and returns their boolean results.
 * Subclasses pass callback to whatever opens the session. The default status handler only records
 * the latest status, and onAttach keeps the host activity for subclasses that need a Context.
 */
package com.oblatix.sports.workshop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.common.ResponseListener2;

import org.json.JSONObject;

public abstract class BaseWorkShopFragment extends Fragment
{
	protected DomorApplication	app			= null;
	public Activity				hostActivity;
	/**
	 * Holds -1 until the first status is delivered through callback; volatile so a write made on
	 * another thread is seen by readers.
	 */
	public volatile int			connectStatus	= -1;
	protected Handler			handler		= new Handler();

	public BaseWorkShopFragment()
	{}

	protected ResponseListener2	callback	= new ResponseListener2() {

												@Override
												public boolean onConnectionChanged(int status)
												{
													return onDeviceConnectStatus(status);
												}

												@Override
												public boolean onMessage(JSONObject data)
												{
													return onJsonMessage(data);
												}

												@Override
												public boolean onResponse(JSONObject data, int serverId, int requestId)
												{
													return onJsonCommand(data, serverId, requestId);
												}
											};

	protected boolean onDeviceConnectStatus(int status)
	{
		connectStatus = status;
		return false;
	}

	protected abstract boolean onJsonMessage(JSONObject json);

	protected abstract boolean onJsonCommand(JSONObject json, int serverId, int requestId);

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.hostActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
