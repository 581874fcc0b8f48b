/*
 * A screen that lists nearby Wi-Fi networks and hands the chosen network, or a phone hotspot it
 * creates, to an attached camera device, then registers that camera online. Picking a row or the
 * hotspot button sets the shared ssid and password fields and starts connectDevice, which reads
 * the device serial and verify code and sends the Wi-Fi settings through requestAndWait. It then
 * moves the phone onto the network and waits for connectivity, logging in again when an account is
 * saved. addCamera then searches for and adds the device and opens the live or settings screen.
 * Device replies reach onDeviceEvent and release the waiting background thread through waitObject,
 * while the broadcast receiver wakes connectDevice through scanLock and refreshes the list.
 */
package com.oblatix.sports.device;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.app.login.LoginActivity;
import com.oblatix.sports.common.ConstDef;
import com.oblatix.sports.common.DeviceConnection;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.common.WaitObject;
import com.oblatix.sports.device.widget.LoadingDialog;
import com.oblatix.sports.social.LiveVideoActivity;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.Topbar;
import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.device.SearchDeviceInfo;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.req.GetSquareCameraInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.DESHelper;
import com.videogo.util.Utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class WifiListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		Topbar.TopbarListener
{
	private final static String TAG = Logger.tagFor(WifiListActivity.class);

	private Topbar topbar;

	private LayoutInflater inflater;
	private ListView listView;
	private WifiAdapter adapter;
	private WifiManager wifiManager = null;
	private ConnectivityManager connectivityManager = null;
	private WifiStateReceiver wifiStateReceiver = new WifiStateReceiver();
	private LoadingDialog promptDialog;
	private Handler scanHandler = new Handler();

	/**
	 * Indexed directly by WifiItem.level, which calculateSignalLevel(..., 5) keeps in 0..4, so the
	 * five entries cover every level.
	 */
	private int[] signalIcons =
	{ R.drawable.icn_wif_00, R.drawable.icn_wif_01, R.drawable.icn_wif_02,
			R.drawable.icn_wif_03, R.drawable.icn_wif_04 };

	/**
	 * True only while the hotspot flow runs. It makes sendWifiConfig replace ssid and password and
	 * stops scan broadcasts from redrawing the list.
	 */
	private volatile boolean apMode = false;
	/**
	 * Written only by onDeviceEvent, and only with 0, because nonzero results return before the
	 * assignment, so requestAndWait gets 0 after a signal.
	 */
	private volatile int lastResult = 0;
	/**
	 * Signalled from onDeviceEvent for commands 11 and 2052 so that requestAndWait, running on a
	 * background thread, can return.
	 */
	private WaitObject waitObject = new WaitObject();
	/**
	 * Monitor that connectDevice waits on for at most 10000 ms and that the receiver notifies once
	 * the phone reports a CONNECTED network. A notify with no waiter is lost, and the timed wait
	 * bounds that case.
	 */
	private Object scanLock = new Object();

	/**
	 * Set in onDestroy and polled by background work so that searches stop early and no error
	 * dialog opens on a finished screen.
	 */
	private volatile boolean destroyed = false;
	/**
	 * Volatile because the UI thread writes these values from the row click or password dialog,
	 * and AsyncTask threads read them and may overwrite them in hotspot mode.
	 */
	private volatile String ssid, password;
	private volatile String deviceSN = "";
	private volatile String verifyCode = "";
	private volatile String errorTitle = "";
	private volatile String errorMessage = "";

	private SharedPreferences settings;

	private View createApView;

	/**
	 * Sorts strongest first. For levels 3 and 1, compare(item1, item3) returns 3 - 1 = 2, so the
	 * level-3 item comes earlier. Levels stay in 0..4, so the subtraction cannot overflow.
	 */
	private Comparator<WifiItem> signalComparator = new Comparator()
	{
		public int compareBySignal(WifiItem o1, WifiItem o2)
		{
			return o2.level - o1.level;
		}

		@Override
		public int compare(Object o1, Object o2)
		{
			return compareBySignal((WifiItem) o1, (WifiItem) o2);
		}

	};

	private class ViewHolder
	{
		ImageView levelIcon;
		ImageView lockIcon;
		TextView title;
	}

	/**
	 * One scan result that passed the filters in refreshWifiList, holding the SSID, the 0..4 bar
	 * level and the capability check result.
	 */
	private class WifiItem
	{
		String ssid;
		int level;
		/**
		 * True only when the scan result's capabilities string is exactly "[ESS]". Such items get
		 * no lock icon and skip the password dialog in onItemClick.
		 */
		boolean secured = false;
	}

	private class WifiAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return wifiItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return wifiItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are offset by one, so position 0 maps to id 1.
			return (position + 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycles the row view. The ViewHolder is attached with setTag only when a new row is
			// inflated, and it is read back for both new and reused rows.
			View itemView = convertView;
			ViewHolder holder = null;
			if (itemView == null)
			{
				itemView = inflater.inflate(R.layout.wifi_list_item, null);
				if (itemView == null)
					return null;
				holder = new ViewHolder();
				holder.title = (TextView) itemView.findViewById(R.id.text_ssid);
				holder.levelIcon = (ImageView)itemView.findViewById(R.id.image_wifi_level);
				holder.lockIcon = (ImageView)itemView.findViewById(R.id.image_wifi_lock);
				itemView.setTag(holder);
			}
			holder = (ViewHolder) itemView.getTag();
			if (holder != null)
			{
				WifiItem wifiItem = wifiItems.get(position);
				// For example, a level of 2 picks icn_wif_02.
				holder.levelIcon.setImageResource(signalIcons[wifiItem.level]);
				holder.title.setText(wifiItem.ssid);
				// Rows with secured set show no lock. All other rows show icn_lock_01.
				if(wifiItem.secured)
					holder.lockIcon.setImageBitmap(null);
				else
					holder.lockIcon.setImageResource(R.drawable.icn_lock_01);
			}
			return itemView;
		}
	}

	private class WifiStateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The list is redrawn on the handler's thread and only outside hotspot mode, so a scan
			// result arriving mid-setup does not reset the list. The loader from onRightClick is
			// dismissed either way.
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()))
			{
				scanHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (!apMode)
							refreshWifiList();
						LoaderProgressDialog.dismissLoader(WifiListActivity.this);
					}
				});
			}
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
			{
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra)
				{
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					// Wakes the connectDevice thread only when the broadcast says CONNECTED and
					// DeviceUtils.isWifiAvailable() returns false.
					if (state == NetworkInfo.State.CONNECTED && !DeviceUtils.isWifiAvailable())
					{
						synchronized (scanLock)
						{
							scanLock.notify();
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on a background thread because each requestAndWait call blocks for up to 5000 ms. Any
	 * nonzero return from the first command skips the second.
	 */
	private int sendWifiConfig(String wifi)
	{
		// read the device serial and verify code first
		int nRet = requestAndWait(11, null, null);
		if (nRet != 0)
			return nRet;
		// In hotspot mode the network name is a fixed prefix plus the serial read by command 11,
		// and a fresh random key is made each time. Both are stored in the shared fields for
		// connectDevice to reuse.
		if (apMode)
		{
			ssid = "hik" + deviceSN;
			password = randomApKey();
		}
		// A null argument means a WPA-PSK network. The text holds SSID, KEY and KEY_MGMT entries,
		// each ended by \n\r. Open networks arrive here with the string already built by
		// onItemClick.
		if (wifi == null)
			wifi = String.format("SSID=%s\n\rKEY=%s\n\rKEY_MGMT=WPA-PSK\n\r", ssid, password);
		nRet = requestAndWait(2052, wifi, null);
		Logger.info(TAG, "requestSync nRet = " + nRet);
		return nRet;
	}

	/**
	 * Builds a 16-character key from SecureRandom draws over a 57-character alphabet that leaves
	 * out I, O, l, 0 and 1.
	 */
	private static String randomApKey()
	{
		final String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; ++i)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/**
	 * The background step returns true once an active network appears. onPostExecute then routes
	 * to login, to addCamera, or to the error dialog, and errorTitle and errorMessage carry the
	 * failure text across threads.
	 */
	private void connectDevice(final String wifi)
	{
		new AsyncTask<Void, Void, Boolean>()
		{

			@Override
			protected void onPreExecute()
			{
				showProgress();
			}

			@Override
			protected Boolean doInBackground(Void... params)
			{
				// A nonzero result covers both a timeout (-1) and a missing serial reply.
				int nRet = sendWifiConfig(wifi);
				Logger.info(TAG, "resetCamera nRet = " + nRet);
				if (nRet != 0)
				{
					errorTitle = getString(R.string.live_error5);
					errorMessage = getString(R.string.live_error6);
					return false;
				}
				// In hotspot mode the phone itself becomes the access point, so no station
				// connection or scanLock wait follows.
				if (apMode)
					DomorApplication.getInstance().deviceSession.setWifiApEnabled(ssid, password, true);
				else
				{
					// Leaves the current network and then reuses a saved configuration whose SSID
					// matches once quotes are stripped. Otherwise it adds a new one.
					DomorApplication.getInstance().deviceSession.disconnectWifi();

					List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
					if (configs != null)
					{
						boolean bExist = false;
						for (WifiConfiguration config : configs)
						{
							String strCfg = config.SSID.replace("\"", "");
							if (ssid.equals(strCfg))
							{
								wifiManager.enableNetwork(config.networkId, true);
								bExist = true;
								break;
							}
						}
						if (!bExist)
						{
							// The platform expects SSID and preSharedKey in double quotes. The
							// null check on wifi separates the password path (WPA-PSK) from the
							// open-network path (KEY_MGMT NONE).
							WifiConfiguration wc = new WifiConfiguration();
							wc.allowedAuthAlgorithms.clear();
							wc.allowedGroupCiphers.clear();
							wc.allowedKeyManagement.clear();
							wc.allowedPairwiseCiphers.clear();
							wc.allowedProtocols.clear();
							wc.SSID = "\"" + ssid + "\"";
							if (wifi == null)
							{
								wc.preSharedKey = "\"" + password + "\"";
								wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
								wc.hiddenSSID = true;
								wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
								wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
								wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
								wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
								wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
								wc.status = 2;
								wc.status = 2;
							}
							else
							{
								wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
							}
							int netId = wifiManager.addNetwork(wc);
							Logger.info(TAG, "addNetwork = " + netId);
							boolean bRet = wifiManager.enableNetwork(netId, true);
							Logger.info(TAG, "enableNetwork = " + bRet);
						}
					}

					// woken by the receiver once the wifi is connected
					synchronized (scanLock)
					{
						try
						{
							// Returns early when the receiver notifies, or after 10 seconds. Both
							// cases fall through to the connectivity polling below.
							scanLock.wait(10000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}

				boolean ret = false;
				// Polls up to five times, one second apart, so the phone gets about five more
				// seconds to report any active network.
				for (int i = 0; i < 5; ++i)
				{
					NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
					if (ni != null)
					{
						ret = true;
						Logger.info(TAG, "connectToInternet1 ret = " + ret);
						break;
					}
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				if (!ret)
				{
					errorTitle = getString(R.string.live_error7);
					errorMessage = getString(R.string.live_error6);
				}
				Logger.info(TAG, "connectToInternet2 ret = " + ret);
				if (ret)
				{
					// With a saved account, waits 5000 ms and then tries to log in up to five
					// times, 1500 ms apart. The login outcome does not change the returned value.
					if (Util.hasSavedAccount())
					{
						try
						{
							Thread.sleep(5000);
						}
						catch (InterruptedException e2)
						{
							e2.printStackTrace();
						}
						boolean loginRet = false;
						for (int i = 0; i < 5; ++i)
						{
							loginRet = Util.login(WifiListActivity.this);
							if (loginRet)
								break;
							try
							{
								Thread.sleep(1500);
							}
							catch (InterruptedException e2)
							{
								e2.printStackTrace();
							}
						}
					}
				}
				return ret;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				Logger.info(TAG, "connectToInternet3 ret = " + result.booleanValue());
				if (result.booleanValue())
				{
					// Without a login, hands off to LoginActivity under request code 100.
					// onActivityResult then continues with addCamera.
					if (!Util.isLoggedIn())
					{
						hideProgress();
						// 先创建会话
						Intent it = new Intent(WifiListActivity.this, LoginActivity.class);
						startActivityForResult(it, 100);
						return;
					}
					String seesionId = VideoGoNetSDK.getInstance().getSessionId();
					Logger.info(TAG, "sessionId = " + (seesionId != null && !seesionId.isEmpty() ? "***" : seesionId));
					// Only a non-empty session id goes on to addCamera. Any other outcome falls
					// through to the error dialog, which finishes the screen when it is dismissed.
					if (seesionId != null && !seesionId.isEmpty())
					{
						addCamera();
						return;
					}
				}
				else
				{
					Logger.info(TAG, "error connectToInternet");
				}

				hideProgress();
				showErrorDialog();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Filled and sorted on the UI thread by refreshWifiList and read by the adapter and
	 * onItemClick by position.
	 */
	private ArrayList<WifiItem> wifiItems = new ArrayList<WifiItem>();
	/**
	 * When getScanResults returns null, the old items are kept, and the adapter is still told to
	 * redraw.
	 */
	private void refreshWifiList()
	{
		List<ScanResult> list = wifiManager.getScanResults();
		if(list != null)
		{
			wifiItems.clear();

			String connectSSID = null;
			// The last network the device connection used is removed from the choices, with its
			// quotes stripped to match scan SSIDs.
			if(DeviceConnection.lastWifiSsid != null)
				connectSSID = DeviceConnection.lastWifiSsid.replace("\"", "");
			for (ScanResult wifi : list)
			{

				if (wifi.SSID.isEmpty() || wifi.SSID.equals(connectSSID))
					continue;

				//过滤5G频段信息
				if(wifi.frequency >= 5000) {
					// Results at 5000 MHz and above are dropped, leaving only 2.4 GHz networks.
					continue;
				}

				WifiItem wifiItem = new WifiItem();
				wifiItem.ssid = wifi.SSID;
				// Maps the raw RSSI onto five bars, 0 to 4, to match signalIcons.
				wifiItem.level = WifiManager.calculateSignalLevel(wifi.level, 5);
				wifiItem.secured = "[ESS]".equals(wifi.capabilities);
				wifiItems.add(wifiItem);
				Logger.info(TAG, "ssid = " + wifi.SSID + ",bssid = " + wifi.BSSID + ",wifi.frequency = " + wifi.frequency);
			}

			// Sorting after the whole list is built puts the strongest networks at the top.
			Collections.sort(wifiItems, signalComparator);
		}

		adapter.notifyDataSetChanged();
	}

	private volatile int channelNo = 0;
	private volatile String cameraId = "";
	private volatile String liveUrl = null;

	/**
	 * Runs once the phone is back online. It polls the cloud for the device, adds it with the
	 * verify code read earlier, and then checks for a shared square camera to choose the next
	 * screen.
	 */
	private void addCamera()
	{
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected void onPreExecute()
			{
				showProgress();
			}

			@Override
			protected Boolean doInBackground(Void... params)
			{
				List<CameraInfoEx> cameraInfos = new ArrayList<CameraInfoEx>();
				ArrayList<DeviceInfoEx> deviceInfos = new ArrayList<DeviceInfoEx>();
				VideoGoNetSDK api = VideoGoNetSDK.getInstance();
				SearchDeviceInfo info = new SearchDeviceInfo();

				String fullSerial = null;
				// Up to 40 searches with a 3000 ms pause after each miss, so roughly two minutes
				// at most. It stops at the first non-null serial or when the screen is destroyed.
				for (int i = 0; i < 40; ++i)
				{
					try
					{
						api.searchDevice(deviceSN, info);
						fullSerial = info.getSerialNo();
						if (fullSerial != null) {
							Logger.info(TAG, "fullSerial = " + fullSerial);
							break;
						}
					}
					catch (VideoGoNetSDKException e2)
					{
						e2.printStackTrace();
						// Error code 105001 ends the search at once with the same text used when
						// no serial is ever found.
						if (e2.getErrorCode() == 105001)
						{
							errorTitle = getString(R.string.live_error8);
							errorMessage = getString(R.string.live_error9) + "105001";
							return false;
						}
					}
					if (fullSerial == null)
					{
						try
						{
							Thread.sleep(3000);
						}
						catch (InterruptedException e2)
						{
							e2.printStackTrace();
						}
					}

					if (destroyed)
						break;
				}

				// Checked before the null serial so that a closed screen reports the
				// destroyed-screen error rather than a failed search.
				if (destroyed)
				{
					errorTitle = getString(R.string.live_error1);
					errorMessage = getString(R.string.live_error2);
					return false;
				}

				if (fullSerial == null)
				{
					errorTitle = getString(R.string.live_error8);
					errorMessage = getString(R.string.live_error9) + "105001";
					Logger.info(TAG, "error search Camera");
					return false;
				}
				try
				{
					api.addDevice(deviceSN, verifyCode, cameraInfos, deviceInfos);
					// An add that throws nothing but returns no camera still counts as a failure.
					// Otherwise only the first camera's channel and id are used.
					if (cameraInfos.size() == 0)
					{
						Logger.info(TAG, "error add Camera");
						errorTitle = getString(R.string.live_error3);
						errorMessage = getString(R.string.live_error4);
						return false;
					}
					CameraInfoEx cameraInfo = cameraInfos.get(0);
					channelNo = cameraInfo.getChannelNo();
					cameraId = cameraInfo.getCameraId();

					GetSquareCameraInfo request = new GetSquareCameraInfo();
					int status = 0;
					// Reset on each run. A failed or zero-status square lookup leaves it null,
					// which routes to LiveSettingActivity instead of live video.
					liveUrl = null;
					try
					{
						request.setChannelNo(channelNo);
						request.setDeviceSerial(deviceSN);
						status = api.getSquareCamera(request);
					}
					catch (VideoGoNetSDKException e2)
					{
						e2.printStackTrace();
					}
					if (status > 0)
						liveUrl = ConstDef.PlatformApiUrl.sharedSquareUrl;
				}
				catch (VideoGoNetSDKException e)
				{
					Logger.info(TAG, "error add Camera 2");
					errorTitle = getString(R.string.live_error3);
					errorMessage = getString(R.string.live_error4);
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				hideProgress();
				if (result.booleanValue())
				{
					saveWifiInfo();
					Intent intent = null;
					// A non-null liveUrl only selects the branch. The intent data comes from
					// ConstDef.PlatformApiUrl.liveUrl.
					if (liveUrl != null)
					{
						intent = new Intent(WifiListActivity.this, LiveVideoActivity.class);
						intent.setData(Uri.parse(ConstDef.PlatformApiUrl.liveUrl));
					}
					else
					{
						intent = new Intent(WifiListActivity.this, LiveSettingActivity.class);
						intent.putExtra("cameraId", cameraId);
						intent.putExtra("deviceSN", deviceSN);
						intent.putExtra("verifyCode", verifyCode);
						intent.putExtra("channelNo", channelNo);
					}
					startActivity(intent);
					finish();
				}
				else
				{
					showErrorDialog();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void saveWifiInfo()
	{
		// Only passwords of 8 or more characters are kept, encrypted with DESHelper under
		// Utils.getDeviceKey. onItemClick reads them back for the same SSID.
		if(password != null && password.length() >= 8)
		{
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("wifi_ssid", ssid);
			editor.putString("wifi_password", DESHelper.encrypt(password, Utils.getDeviceKey(this)));
			editor.commit();
		}
	}

	private void showErrorDialog()
	{
		// Not shown after onDestroy. Once shown, any dismissal of the dialog, including the OK
		// button, finishes the activity.
		if (destroyed)
			return;
		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		View view = inflater.inflate(R.layout.live_err_dlg, null);
		TextView text1 = (TextView) view.findViewById(R.id.text_error1);
		TextView text2 = (TextView) view.findViewById(R.id.text_error2);
		ImageView imageView = (ImageView) view.findViewById(R.id.image_oblatix);
		imageView.setImageResource(R.drawable.yingxiaoshi_03);
		text1.setText(errorTitle);
		text2.setText(errorMessage);
		view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				finish();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Shared by connectDevice and addCamera. The isShowing checks let the two tasks hand the same
	 * dialog over without showing it twice.
	 */
	private void showProgress()
	{
		if (!promptDialog.isShowing())
			promptDialog.show();
	}

	private void hideProgress()
	{
		if (promptDialog.isShowing())
			promptDialog.dismiss();
	}

	@Override
	public int requestAndWait(int method, String input, String out)
	{
		boolean result = false;
		// sendCommand is inherited. The reply comes back through onDeviceEvent, which fills the
		// fields and signals waitObject.
		sendCommand(method, input, out);
		result = waitObject.waitFor(5000L);
		int nRet = lastResult;
		Logger.info(TAG, "requestSync = " + result + ",result = " + nRet);
		// When waitFor reports false, -1 is returned instead of lastResult. A reply with a nonzero
		// result never signals, so it also ends up as -1.
		return result ? nRet : -1;
	}

	@Override
	protected boolean onDeviceMessage(JSONObject param)
	{
		return false;
	}

	@Override
	protected boolean onDeviceEvent(JSONObject json, int msgId, int result)
	{
		if (result != 0)
			return false;
		// Returning false for every message leaves handling to other code.
		lastResult = result;

		switch (msgId)
		{
		case 11:
			// reply carrying the device serial and verify code
			try
			{
				// The param text is wrapped in braces before parsing. If parsing throws, no signal
				// is sent and requestAndWait returns -1.
				String input = "{" + json.getString("param") + "}";
				JSONObject object = new JSONObject(input);
				if (object.has("serial num"))
					deviceSN = object.getString("serial num");
				if (object.has("rand code"))
					verifyCode = object.getString("rand code");
				Logger.info(TAG, "mDeviceSN = " + deviceSN);
				waitObject.signal();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		case 2052:
			waitObject.signal();
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v)
	{
		// The hotspot button starts connectDevice(null), so sendWifiConfig builds the WPA-PSK text
		// from a generated name and key.
		if (v == createApView)
		{
			apMode = true;
			connectDevice(null);
		}
	}

	@Override
	public void onLeftClick()
	{
		finish();

	}

	@Override
	public void onRightClick()
	{
		// The loader is shown only when startScan accepts the request. A scan-results broadcast
		// may dismiss it sooner, and after 10 seconds the list refreshes regardless.
		if (wifiManager.startScan())
		{
			LoaderProgressDialog.showLoader(this, getString(R.string.waiting), true, false, null);
			scanHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(!destroyed)
						LoaderProgressDialog.dismissLoader(WifiListActivity.this);
					refreshWifiList();
				}
			}, 10000);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 is the LoginActivity request from connectDevice. Other results, and an empty
		// session, leave the screen as it is.
		if (requestCode == 100)
		{
			String seesionId = VideoGoNetSDK.getInstance().getSessionId();
			Logger.info(TAG, "sessionId = " + (seesionId != null && !seesionId.isEmpty() ? "***" : seesionId));
			if (seesionId != null && !seesionId.isEmpty())
			{
				addCamera();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Holds the saved SSID and encrypted password used by saveWifiInfo and onItemClick.
		settings = getSharedPreferences("liveWifiInfo", MODE_PRIVATE);
		destroyed = false;
		setContentView(R.layout.wifi_list);
		topbar = (Topbar)findViewById(R.id.topbar);
		topbar.setTitle(R.string.wifi_setting);
		topbar.setRightText(R.string.refresh);
		topbar.setOnTopbarClickListener(this);
		inflater = LayoutInflater.from(this);
		listView = (ListView) findViewById(R.id.list_friend);
		listView.setOnItemClickListener(this);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		adapter = new WifiAdapter();
		listView.setAdapter(adapter);
		// Fills the list from any scan results already cached before the receiver is registered.
		refreshWifiList();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(wifiStateReceiver, filter);

		createApView = findViewById(R.id.create_phone_ap);
		createApView.setOnClickListener(this);
		promptDialog = new LoadingDialog(this, R.string.live_prompt2);
	}

	@Override
	public void onDestroy()
	{
		destroyed = true;
		LoaderProgressDialog.dismissLoader(this);
		hideProgress();
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wifiStateReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
	{
		apMode = false;
		// Sets apMode false first so that scan broadcasts can refresh the list again after a
		// hotspot attempt.
		final WifiItem wifiItem = wifiItems.get(position);
		if (wifiItem.secured)
		{
			ssid = wifiItem.ssid.replace("\"", "");
			// Open network: ssid is stored without quotes, and the ready-made text carries
			// KEY_MGMT=NONE and no key.
			connectDevice(String.format("SSID=%s\n\rKEY_MGMT=NONE\n\r", wifiItem.ssid));
		}
		else
		{
			final Dialog dialog = new Dialog(this, R.style.ShareDialog);
			View view = LayoutInflater.from(this).inflate(R.layout.wifi_passwd, null);
			dialog.setContentView(view);
			TextView text = (TextView) view.findViewById(R.id.text_wifi_name);
			final EditText edit = (EditText) view.findViewById(R.id.set_wifi_password);
			ssid = wifiItem.ssid.replace("\"", "");
			text.setText(String.format(view.getResources().getString(R.string.wifi_passwd), ssid));
			// The saved password is offered only when the stored SSID matches this row exactly.
			if(ssid.equals(settings.getString("wifi_ssid", "")))
			{
				edit.setText(DESHelper.decrypt(settings.getString("wifi_password", ""), Utils.getDeviceKey(this)));
			}
			dialog.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialog)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
				}
			});
			dialog.show();
			view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			view.findViewById(R.id.ensure).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					password = edit.getText().toString();
					// An empty password is accepted, while one to seven characters shows a toast
					// and keeps the dialog open.
					if (password != null && !password.equals("") && password.length() < 8)
					{
						ToastUtil.show(WifiListActivity.this, R.string.wifi_password_length_limit);
						return;
					}
					dialog.dismiss();
					// A null argument makes sendWifiConfig build the WPA-PSK text from the ssid
					// and password fields set above.
					connectDevice(null);
				}
			});
		}
	}
}
