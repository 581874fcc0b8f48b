/*
 * Keeps one TCP session to a camera at a fixed port, writing and reading one JSON object per line.
 * create() starts a request HandlerThread whose handler runs the socket jobs one at a time:
 * message 100 opens the socket and logs in, 101 closes it, and 102 writes a line. It also starts a
 * response thread, run(), which waits on socketLock until a reader exists and then parses each
 * reply. A login reply (msg_id 257, rval 0) stores the token that sendJson needs, marks the
 * session open as state 0 and saves the Wi-Fi SSID, while read and write failures reset the
 * session and reconnect. Listeners receive replies, pushed messages and state changes on these
 * background threads.
 */
package com.oblatix.sports.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.text.TextUtils;

import com.oblatix.sports.app.DomorApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和设备进行长连接的类
 * 
 * 
 */
public class DeviceConnection implements Runnable {
	/**
	 * Registered in create() and unregistered in destroy(). It reconnects when Wi-Fi connects to a
	 * reachable device and resets the session on suspend or disconnect.
	 */
	private class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			}

			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					// 获取到连接且设备可达时，连接指令通道
					if (state == NetworkInfo.State.CONNECTED
							&& isDeviceReachable()) {
						// A count of 5 allows up to five further attempts, each 100 ms apart, if
						// the connect that follows throws.
						reconnectCount = 5;
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						lastWifiSsid = wifiInfo.getSSID();
						Logger.info(TAG, "wifi open = " + wifiInfo.getSSID());
						if (!isSessionOpen()) {
							scheduleConnect(0);
						}
					} else if (state == NetworkInfo.State.SUSPENDED
							|| state == NetworkInfo.State.DISCONNECTED) {
						Logger.info(TAG, "wifi close ");
						resetConnection();
					}
				}
			}

		}
	}

	private static final String TAG = Logger.tagFor(DeviceConnection.class);
	/**
	 * Set when the class loads and again on each successful login reply.
	 */
	public static volatile long lastMessageTime = System.currentTimeMillis();
	public static volatile String lastWifiSsid = "";
	private Handler requestHandler = null;
	private Thread responseThread;
	private HandlerThread requestThread = null;
	protected volatile Socket socket;
	/**
	 * When the system property is set, it overrides the default both here and at every connect.
	 */
	public String hostAddress = System.getProperty("oblatix.camera.host", "192.168.42.1");
	private int port = 7878;
	/**
	 * Monitor the response thread waits on while no reader exists. It is notified after a connect
	 * sets up the streams, and on destroy.
	 */
	protected Object socketLock = new Object();
	protected volatile boolean destroyed = false;
	private ArrayList<ResponseListener2> listeners = new ArrayList<ResponseListener2>();
	private WifiManager wifiManager = null;
	private ConnectivityManager connectivityManager = null;
	private Context context = null;
	protected BufferedReader reader = null;
	protected BufferedWriter writer = null;
	/**
	 * Created during construction, so the constructing thread must have a Looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Stays 0 until a login reply supplies a value. sendJson sends nothing while the token is 0 or
	 * below.
	 */
	public volatile int token = 0;
	/**
	 * 0 means the session is open (see isSessionOpen). -1 is the start and reset value, and 1 is
	 * set when the device is unreachable or a logout reply arrives.
	 */
	private volatile int connectionState = -1;
	/**
	 * Connect retries left. The receiver sets it to 5, message 101 sets it to 0, and each failed
	 * connect with retries left uses one.
	 */
	private volatile int reconnectCount = 0;

	private WifiStateReceiver receiver = new WifiStateReceiver();

	public DeviceConnection(Context context) {
		this.context = context;
	}

	/**
	 * Every listener gets the reply. Unlike dispatchMessage and notifyConnectionState, no listener
	 * can stop delivery to the rest.
	 */
	private void notifyListeners(JSONObject json, int msgId, int rval) {
		for (ResponseListener2 rl : listenerCopy()) {
			rl.onResponse(json, msgId, rval);
		}
	}

	/** A copy to walk, so a listener added or removed meanwhile on another thread does no harm. */
	private ArrayList<ResponseListener2> listenerCopy() {
		synchronized (listeners) {
			return new ArrayList<ResponseListener2>(listeners);
		}
	}

	/**
	 * Compares by identity. addListener calls it while holding the listeners lock.
	 */
	private boolean hasListener(ResponseListener2 l) {
		boolean ret = false;
		if (listeners == null || listeners.size() <= 0) {
			return false;
		}
		for (ResponseListener2 rl : listeners) {
			if (rl == l) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 发送退出指令到设备
	 */
	private void sendLogout() {
		// sendJson drops the message unless the token is above 0, so no logout is sent without a
		// prior login.
		if (token >= 0) {
			try {
				JSONObject json = new JSONObject();
				json.put("msg_id", 258);
				json.put("token", token);
				sendJson(json);
				// Cleared right after queueing. The write itself happens later on the request
				// thread.
				token = 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭长连接socket
	 */
	private synchronized void closeSocket() {
		// Input and output are shut down before close. The finally block clears the socket and
		// both streams even if a step throws, which sends run() back to waiting on socketLock.
		if (null != socket) {
			try {
				Logger.info(TAG, "closeSocketSafe 1");
				socket.shutdownInput();
				Logger.info(TAG, "closeSocketSafe 2");
				socket.shutdownOutput();
				Logger.info(TAG, "closeSocketSafe 3");
				socket.close();
				Logger.info(TAG, "closeSocketSafe 4");
			} catch (IOException e) {
				e.printStackTrace();
				Logger.info(TAG, "closeSocketSafe 5");
			} finally {
				socket = null;
				writer = null;
				reader = null;
				Logger.info(TAG, "closeSocketSafe 6");
			}
		}
	}

	/**
	 * Whether the session answers synchronous requests: this one's requestSync family returns null,
	 * so callers send and wait for the reply as a message; SyncRequestClient's answers.
	 */
	public boolean isConnected() {
		return false;
	}

	/**
	 * 返回当前连接未未断开
	 * 
	 * @return
	 */
	private boolean isSessionOpen() {
		return connectionState == 0;
	}

	/**
	 * 获取wifi连接状态
	 * 
	 * @return
	 */
	private boolean isWifiAvailable() {
		NetworkInfo wlanNet = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (null != wlanNet) {
			return wlanNet.isAvailable();
		}
		return false;
	}

	public synchronized JSONObject requestSync(int msgId, String param,
			String subType, String tier, long timeout) {
		return null;
	}
	
	public synchronized JSONObject requestRawSync(int msgId, String param, String subType, String tier) {
		return null;
	}

	public synchronized JSONObject requestJsonSync(JSONObject request,
			long timeout_ms) {
		return null;
	}

	/**
	 * 登录设备
	 */
	public void sendHandshake() {
		try {
			JSONObject json = new JSONObject();
			json.put("msg_id", 257);
			json.put("token", 0);
			// Sent with sendRaw rather than sendJson because sendJson needs a token above 0, and
			// only the reply to this login provides one.
			sendRaw(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新连接状态
	 * 
	 * @param state
	 */
	public void setConnectionState(int state) {
		// Runs on whichever thread calls it (the request thread or the response thread), so
		// listeners' onConnectionChanged runs on that thread too.
		DeviceUtils.updateStatus(state);
		connectionState = state;
		notifyConnectionState();

	}

	public void sendCommand(int msgId, String param, String type) {
		// Adds param and type only when they are non-null. sendJson then adds the token.
		try {
			JSONObject json = new JSONObject();
			json.put("msg_id", msgId);
			if (null != param) {
				json.put("param", param);
			}
			if (null != type) {
				json.put("type", type);
			}
			sendJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 带tier发送
	public void sendCommandWithTier(int msgId, String param, String type,
			String tier) {
		try {
			JSONObject json = new JSONObject();
			json.put("msg_id", msgId);
			if (null != param) {
				json.put("param", param);
			}
			if (null != type) {
				json.put("type", type);
			}
			if (null != tier) {
				json.put("tier", tier);
			}
			sendJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires create() to have run first, since requestHandler is null before that. Removing any
	 * pending message 100 keeps at most one connect queued, so a later call replaces an earlier
	 * delay. Example: scheduleConnect(100) followed by scheduleConnect(0) connects at once.
	 */
	public void scheduleConnect(long delay) {
		if (isSessionOpen()) {
			return;
		}
		this.requestHandler.removeMessages(100);
		Message msg = requestHandler.obtainMessage(100);
		if (delay > 0) {
			requestHandler.sendMessageDelayed(msg, delay);
		} else {
			requestHandler.sendMessage(msg);
		}
	}

	public void addListener(ResponseListener2 l) {
		if (l == null) {
			return;
		}
		synchronized (listeners) {
			if (!hasListener(l)) {
				listeners.add(l);
			}
		}
		// The listener learns the current state at once, even when it was already registered.
		l.onConnectionChanged(connectionState);
	}

	public void onWifiChanged() {
	}

	protected void sendRaw(String data) {
		// The line is written on the request thread, in call order, behind any connect or reset
		// already queued.
		Message msg = requestHandler.obtainMessage(102);
		msg.obj = data;
		requestHandler.sendMessage(msg);
	}

	protected void dispatchMessage(JSONObject json) {
		// Stops at the first listener that returns true.
		for (ResponseListener2 rl : listenerCopy()) {
			if (rl.onMessage(json)) {
				break;
			}
		}
	}

	/**
	 * Station Wi-Fi is turned off before the access point is enabled and turned back on after it
	 * is disabled. The hotspot call goes through reflection, and any failure is logged and returns
	 * false.
	 */
	public boolean setWifiApEnabled(String name, String password, boolean enable) {
		boolean success = false;
		if(enable) {
			wifiManager.setWifiEnabled(false);
		}
		try {
			WifiConfiguration wifiConfig = new WifiConfiguration();
			wifiConfig.SSID = name;
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wifiConfig.preSharedKey = password;
			Method setWifiApMethod = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			success = (Boolean) setWifiApMethod.invoke(wifiManager, wifiConfig, enable);
			
		} catch (Exception e) {
			Logger.error(TAG, "Cannot set WiFi AP state", e);
		}
		
		if (!enable) {
			wifiManager.setWifiEnabled(true);
		}
		
		return success;
	}

	public void create() {
		Logger.info(TAG, "DeviceConnection create");
		destroyed = false;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		requestThread = new HandlerThread("requestThread",
				Process.THREAD_PRIORITY_BACKGROUND);
		// The response thread starts before the handler exists, but it blocks on socketLock until
		// a connect fills reader.
		responseThread = new Thread(this, "responseThread");
		responseThread.start();
		requestThread.start();
		requestHandler = new Handler(requestThread.getLooper(),
				new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						if (msg.what == 100) {
							try {
								Logger.info(TAG, "open socket 1");
								// When the device is unreachable, state 1 is published and any old
								// socket is closed. No retry is scheduled from here.
								if (!isDeviceReachable()) {
									Logger.info(TAG, "open socket 2");
									setConnectionState(1);
									Logger.info(TAG, "open socket 3");
									closeSocket();
									Logger.info(TAG, "open socket 4");
									return false;
								}
								// A non-null socket means a previous session. Closing it first
								// clears reader, so the response thread stops reading the old
								// stream.
								if (socket != null) {
									Logger.info(TAG, "open socket 5");
									closeSocket();
									Logger.info(TAG, "open socket 6");
									setConnectionState(-1);
									Logger.info(TAG, "open socket 7");
								}
								socket = new Socket();
								Logger.info(TAG, "open socket 8");
								hostAddress = System.getProperty("oblatix.camera.host", "192.168.42.1");
								if (DeviceUtils.isOnDeviceAp()) {
									hostAddress = System.getProperty("oblatix.camera.host", "192.168.42.1");
								} else if (DeviceUtils.isOnDeviceLan()) {
									hostAddress = System.getProperty("oblatix.camera.host", "10.15.12.1");
								}
								SocketAddress endpoint = new InetSocketAddress(
										InetAddress.getByName(hostAddress), port);
								if (null != socket) {
									Logger.info(TAG, "open socket 9");
									socket.setTcpNoDelay(true);
									socket.setTrafficClass(20);
									socket.setKeepAlive(true);
									socket.setPerformancePreferences(0, 1, 1);
									socket.setReuseAddress(true);
									Logger.info(TAG, "open socket 10");
									socket.setReuseAddress(true);
									Logger.info(TAG, "open socket 11");
									// Ten-second connect timeout. A timeout or a refused
									// connection throws IOException and takes the retry path
									// below.
									socket.connect(endpoint, 10000);
									Logger.info(TAG,
											"open socket 12 port = "
													+ socket.getLocalPort());
									reader = new BufferedReader(
											new InputStreamReader(socket
													.getInputStream(), "UTF-8"));
									Logger.info(TAG, "open socket 13");
									writer = new BufferedWriter(
											new OutputStreamWriter(socket
													.getOutputStream(), "UTF-8"));
									Logger.info(TAG, "open socket 14");
									// Wakes the response thread, which is waiting for reader to be
									// set.
									synchronized (socketLock) {
										socketLock.notify();
									}
									Logger.info(TAG, "open socket 15");
									// The login is queued as message 102 on this same thread, so
									// it is written only after this message returns, with the
									// writer already in place.
									sendHandshake();
									Logger.info(TAG, "open socket 16");
								} else {

									setConnectionState(1);
									Logger.info(TAG, "open socket 17");
								}
								return true;
							} catch (UnknownHostException e) {
								// Each failure with retries left queues another attempt 100 ms
								// later. Once reconnectCount reaches 0, the session stays down
								// until scheduleConnect is called again.
								if (reconnectCount > 0) {
									Logger.info(TAG, "try to reconnect");
									scheduleConnect(100);
									reconnectCount--;
								}
								e.printStackTrace();
								return false;
							} catch (IOException e) {

								if (reconnectCount > 0) {
									Logger.info(TAG, "try to reconnect");
									scheduleConnect(100);
									reconnectCount--;
								}
								e.printStackTrace();
								return false;
							}
						} else if (msg.what == 101) {
							// Zeroing the count means later connect failures no longer schedule
							// retries. Attempts already queued still run.
							reconnectCount = 0;
							setConnectionState(-1);
							closeSocket();
							return true;
						} else if (msg.what == 102) {
							// Lines queued after destroy, or while no writer exists, are dropped
							// without notice.
							if (destroyed) {
								return false;
							}
							if (writer == null) {
								return false;
							}
							try {
								Util.writeRequestLine(writer, (String) msg.obj);
								return true;
							} catch (IOException e) {
								Logger.error("haha", "sender error");
								e.printStackTrace();
								// resetConnection queues message 101 ahead of the new connect.
								// connectionState is set to -1 directly because 101 has not run
								// yet, and scheduleConnect would otherwise return at once on a
								// session still marked open. Because 101 zeroes reconnectCount,
								// this connect gets no retries.
								resetConnection();
								connectionState = -1;
								scheduleConnect(100);
								return true;
							}
						}
						return false;
					}
				});

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		context.registerReceiver(receiver, filter);
		scheduleConnect(0);
	}

	public void removeListener(ResponseListener2 l) {
		if (l == null) {
			return;
		}
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	public void sendJson(JSONObject json) {
		// Drops the message when there is no socket, no token or no JSON. Otherwise it writes the
		// current token into the caller's JSONObject before queueing it.
		if (socket != null && token > 0 && json != null) {
			try {
				json.put("token", token);
				sendRaw(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void resetConnection() {
		// The close happens later on the request thread, while the token is cleared at once on the
		// calling thread.
		Message msg = requestHandler.obtainMessage(101);
		requestHandler.sendMessage(msg);
		token = 0;
	}

	public void destroy() {
		Logger.info(TAG, "DeviceConnection destroy");
		// Needs create() to have registered the receiver. destroyed is set before the response
		// thread is woken, so its loop exits instead of waiting again. Then the socket closes and
		// the request thread's looper quits.
		context.unregisterReceiver(receiver);
		destroyed = true;
		sendLogout();
		synchronized (socketLock) {
			socketLock.notify();
		}
		closeSocket();
		requestThread.quit();
		onRelease();
	}

	protected void notifyConnectionState() {
		for (ResponseListener2 rl : listenerCopy()) {
			// Stops at the first listener that returns true, so later listeners miss that state
			// change.
			if (rl.onConnectionChanged(connectionState)) {
				break;
			}
		}
	}

	/**
	 * Hook called last in destroy(). It is empty here.
	 */
	protected void onRelease() {
	}

	public boolean isDeviceReachable() {
		// True only when Wi-Fi is available and DeviceUtils reports the phone on the device's
		// access point or LAN.
		boolean isConnected = isWifiAvailable();
		if (!isConnected) {
			return isConnected;
		}
		isConnected = DeviceUtils.isOnDeviceAp();
		if (!isConnected) {
			isConnected = DeviceUtils.isOnDeviceLan();
		}
		return isConnected;
	}

	/**
	 * 保存当前的wifiSsid
	 */
	protected void saveWifiSsid() {
		SharedPreferences sp = DomorApplication.getInstance()
				.getSharedPreferences("camera_wifi_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		String wifiSSID = wifiManager.getConnectionInfo().getSSID();
		// Example: an SSID read as ABC is stored with surrounding quotes, while one already
		// starting with a quote is kept as it is.
		if (!wifiSSID.startsWith("\"")) {
			wifiSSID = "\"" + wifiSSID + "\"";
		}
		if (!sp.getString("wifi_ssid", "").equals(wifiSSID)) {
			// Clearing first removes every other entry in camera_wifi_info whenever the stored
			// SSID changes.
			edit.clear();
			edit.putString("wifi_ssid", wifiSSID);
			edit.commit();
		}
	}

	public void disconnectWifi() {
		if (isWifiAvailable()) {
			wifiManager.disconnect();
		}
	}

	public boolean isBusy() {
		return false;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		while (!destroyed) {
			try {
				// While no reader exists the thread waits. The check is repeated under the lock,
				// so a reader set or a destroy flagged before the lock was taken is seen.
				if (reader == null) {
					synchronized (socketLock) {
						if (reader == null && !destroyed) {
							socketLock.wait();
						}
					}
					continue;
				}
				String line = Util.readResponseLine(reader);
				// An empty or null line ends the session: the reader is dropped and a reset is
				// queued, with no reconnect started from here.
				if (TextUtils.isEmpty(line)) {
					reader = null;
					resetConnection();
					continue;
				}
				JSONObject json = new JSONObject(line);
				int msgid = json.getInt("msg_id");
				// msg_id 7 messages are read without an rval. They go to dispatchMessage, where
				// the first listener that returns true stops delivery.
				if (msgid == 7) {
					String type = json.getString("type");
					if (type.equals("HDMI_IN")) {
						// hdmi开关状态自动推送
					} else if (type.equals("HDMI_OUT")) {
						// hdmi状态自动推送
					}
					dispatchMessage(json);
					continue;
				}
				int rval = json.getInt("rval");

				// Example: {"msg_id":257,"rval":0,"param":5} sets the token to 5, opens the
				// session as state 0 and lets sendJson work. A 257 reply with a nonzero rval falls
				// to the last branch and is only passed to listeners.
				if (msgid == 257 && rval == 0) {
					token = json.getInt("param");
					saveWifiSsid();
					setConnectionState(0);
					notifyListeners(json, msgid, rval);
					DeviceConnection.lastMessageTime = System
							.currentTimeMillis();
				} else if (msgid == 258) {
					token = 0;
					setConnectionState(1);
				} else {
					if (msgid == 1792) {
						String hdmiStatus = json.getString("param");
						Logger.info(TAG, "hdmiStatus" + hdmiStatus);
					}
					notifyListeners(json, msgid, rval);
				}
				continue;
			} catch (InterruptedException e) {
				Logger.error("haha", "reader InterruptedException error");
				e.printStackTrace();
			} catch (JSONException e) {
				Logger.error("haha", "reader JSONException error");
				e.printStackTrace();
			} catch (RuntimeException e) {
				Logger.error("haha", "reader RuntimeException error");
				e.printStackTrace();
			} catch (IOException e) {
				Logger.error("haha", "reader IOException error");
				e.printStackTrace();
			}
			// Any read or parse failure ends here, including a reply missing msg_id or rval, which
			// throws JSONException. The session is reset and a connect is queued at once. State -1
			// is set directly so scheduleConnect does not see the old open state.
			resetConnection();
			connectionState = -1;
			scheduleConnect(0);
		}
	}

}
