/*
 * Turns device commands into blocking calls. Each request method sends a command and blocks on the
 * shared WaitObject until the reader thread in run() stores a reply with the matching seqnum, or
 * the timeout passes. run() reads one JSON line at a time. It takes the token and connection state
 * from login (0x101) and disconnect (0x102) replies, passes other msg_id replies to storeResponse,
 * and dispatches msg_id 7 messages as notifications. Request methods are synchronized, so only one
 * request waits at a time. They return null when there is no socket or token, or when the wait
 * fails.
 */
package com.oblatix.sports.common;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.oblatix.sports.device.data.DeviceRequest;
import com.oblatix.sports.device.data.PreviewEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncRequestClient extends DeviceConnection {
	/**
	 * Shared by the requesting thread, which waits on it, and the reader thread, which signals it.
	 */
	public WaitObject waiter = new WaitObject();
	public volatile int resultCode = 0;
	private volatile JSONObject response = null;
	/**
	 * A reply wakes the waiter only if its seqnum equals this value. Replies to earlier requests
	 * that timed out are dropped.
	 */
	private volatile long requestSeqnum = 0;

	public SyncRequestClient(Context ctx) {
		super(ctx);
	}

	@Override
	protected void onRelease() {
	}

	@Override
	public boolean isConnected() {
		// Always reports connected, whatever the socket state.
		return true;
	}

	@Override
	public void onWifiChanged() {
		// Signals the waiter with false, so a pending request is released when Wi-Fi changes
		// instead of waiting out its timeout.
		waiter.signal(false);
		Logger.info("haha", "cancelLastRequest");
	}

	/**
	 * @seqnum 保存为当前时间，所以不同时发送多个命令
	 **/
	@Override
	public synchronized JSONObject requestSync(int msgId, String type, String param,
			String extra, long timeout) {
		JSONObject rs = null;
		if (socket != null && token > 0) {
			requestSeqnum = System.currentTimeMillis();
			sendCommandWithTier(msgId, type, param, extra);
			if (waiter.waitFor(timeout)) {
				rs = response;
			}
		}
		// The caller gets a new object holding the reply's mappings, not the object the reader
		// thread stored.
		return cloneJson(rs);
	}

	private JSONObject cloneJson(JSONObject object) {
		if (object != null) {
			Iterator iterator = object.keys();
			ArrayList<String> keyList = new ArrayList<String>();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				keyList.add(key);
				Logger.info("heihei", "key = " + key);
			}
			int keyCount = keyList.size();
			// A reply with no keys also comes back as null, just like a timeout.
			if (keyCount > 0) {
				String[] names = new String[keyCount];
				for (int i = 0; i < keyCount; i++) {
					names[i] = keyList.get(i);
				}
				try {
					return new JSONObject(object, names);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public synchronized JSONObject requestDevice(DeviceRequest req) {
		JSONObject rs = null;
		if (socket != null && token > 0) {
			requestSeqnum = System.currentTimeMillis();
			sendCommandWithTier(req.getMsgId(), req.getParam(), req.getType(), req.getExtra());
			// Unlike requestSync, the reply object is returned without copying.
			if (waiter.waitFor(10 * 1000)) { // 等待最多10秒
				rs = response;
			}
		}
		return rs;
	}

	public synchronized JSONObject requestDevice(DeviceRequest req, long timeout) {
		JSONObject rs = null;
		if (socket != null && token > 0) {
			requestSeqnum = System.currentTimeMillis();
			sendCommandWithTier(req.getMsgId(), req.getParam(), req.getType(), req.getExtra());
			if (waiter.waitFor(timeout)) { // 等待最多timeout毫秒
				rs = response;
			}
		}
		return rs;
	}

	@Override
	public synchronized JSONObject requestJsonSync(JSONObject json,
			long timeout) {
		JSONObject rs = null;
		if (socket != null && token > 0 && json != null) {
			// The caller's object is modified in place: it gets the seqnum its reply is matched by.
			sendJson(json);
			if (waiter.waitFor(timeout)) {
				rs = response;
			}
		}
		return cloneJson(rs);
	}

	/**
	 * 请求指定命令并同步获取返回数据
	 */
	@Override
	public synchronized JSONObject requestRawSync(int msgId, String type, String param,
			String extra) {
		JSONObject rs = null;
		if (socket != null && token > 0) {
			sendCommandWithTier(msgId, type, param, extra);
			if (waiter.waitFor(10 * 1000)) {
				rs = response;
			}
		}
		return cloneJson(rs);
	}

	@Override
	public void sendJson(JSONObject cmd) {
		if (socket != null && token > 0 && cmd != null) {
			try {
				// requestSeqnum is set before sending, so even an immediate reply finds the
				// matching value.
				requestSeqnum = System.currentTimeMillis();
				cmd.put("seqnum", requestSeqnum);
				cmd.put("token", token);
				sendRaw(cmd.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void storeResponse(JSONObject data, int type, long seqnum, int rval) {
		// resultCode and response are written before signal(), so the woken request reads the new
		// values.
		if (seqnum == requestSeqnum) {
			resultCode = rval;
			response = data;
			waiter.signal();
		}
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (!destroyed) {
			try {
				// With no reader, the thread waits on socketLock until notified, then loops to
				// re-check destroyed.
				if (reader == null) {
					synchronized (socketLock) {
						if (reader == null && !destroyed) {
							socketLock.wait();
						}
						continue;
					}
				}
				String line = Util.readResponseLine(reader);
				// An empty or null line is treated as a closed connection.
				if (TextUtils.isEmpty(line)) {
					reader = null;
					resetConnection();
					continue;
				}
				JSONObject response = new JSONObject(line);
				if (response != null) {
					// A message with a non-empty preview field is also posted on the EventBus, on
					// top of the handling below.
					String previewImage = response.optString("preview");
					if (!TextUtils.isEmpty(previewImage)) {
						EventBus.getDefault().post(
								new PreviewEvent(response.optString("preview"),
										response.optInt("msg_id"), response));
					}
				}
				// A missing msg_id or rval throws JSONException, which ends in resetConnection()
				// below.
				int type = response.getInt("msg_id");

				if (type != 7) { // 非msg_id为7的命令代表执行命令后的回应
					int rval = response.getInt("rval");
					long seqnum = response.optLong("seqnum");

					// Login success stores the token from param and marks the connection state as
					// 0.
					if (type == 0x101 && rval == 0) { // 登录成功
						token = response.getInt("param");
						saveWifiSsid();
						setConnectionState(0);
						lastMessageTime = System.currentTimeMillis();
					} else if (type == 0x102) { // 断开
						token = 0;
						setConnectionState(1);
					} else {
						storeResponse(response, type, seqnum, rval);
					}
				} else {
					String strType = response.optString("type");
					// On a power-off notification the connection is reset, but the message is
					// still dispatched.
					if (strType.equals("Notify_Power_Off")) {
						resetConnection();
					}
					dispatchMessage(response);
				}
				continue;

			} catch (InterruptedException e) {
				Logger.error("haha", "reader InterruptedException error");
				e.printStackTrace();
			} catch (JSONException e) {
				Logger.error("haha", "reader JSONException error");
				e.printStackTrace();
			} catch (RuntimeException e) { // 避免RuntimeException异常导致线程crash
				Logger.error("haha", "reader RuntimeException error");
				e.printStackTrace();
			} catch (IOException e) {
				Logger.error("haha", "reader IOException error");
				e.printStackTrace();
			}
			// Reached only after an exception, since every normal path ends in continue.
			resetConnection();
		}
	}
}
