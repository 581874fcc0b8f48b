/*
 * Builds a device settings screen from an XML resource, shows it in a ListView, and turns taps
 * into DeviceRequest batches sent through the inherited sendRequests path. onCreate parses the
 * item list once, and onCreateView binds the adapter; on the first view where
 * DeviceUtils.isStatusOff() is true, it reads the phone's current SSID and requests the settings
 * data. Device replies reach onCommandResult, which records the result code and signals
 * responseWaiter. Finished batches reach handleResponse, which refreshes the list, navigates back,
 * flips a toggle value or starts a Wi-Fi reconnect. Switch and display values are read from and
 * written to the shared DomorApplication extraStrings map, and the SSID and password from the
 * dialog are kept in fields until the reconnect step uses them.
 */
package com.oblatix.sports.device;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatix.gallery.util.CacheManager;
import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.InputLengthFilter;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.data.DeviceRequest;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.oblatix.sports.widget.Topbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MainSettingFragment extends BaseSetttingFragment implements OnClickListener, OnItemClickListener {

    /**
     * Log tag used by every Logger call in this class.
     */
    private final static String TAG = "MainSettingFragment";
    /**
     * Message code that handleMessage answers by creating the adapter if it is missing, or by
     * refreshing it.
     */
    private final static int NOTIFY = 1;

    private ListView settingList = null;
    private SettingItemAdapter settingAdapter = null;
    private LayoutInflater inflater = null;
    /**
     * Makes sure the settings data are requested only once per fragment instance; later
     * onCreateView calls only refresh the list.
     */
    private boolean settingsRequested = false;
    /**
     * Filled by loadSettingItems. Both the adapter and onItemClick read it by list position, so
     * row positions and indexes here must stay aligned.
     */
    private ArrayList<SettingItem> settingItems = new ArrayList<SettingItem>();

    //wifi info
    private ConfirmDialog confirmDialog;
    /**
     * Dialog that edits the Wi-Fi name and password; created anew on each initWifiInfoDialog call.
     */
    private Dialog wifiDialog;
    private WifiManager wifiManager;
    /**
     * SSID shown on the Change_Wifi row. Set by getCurrentSsid and by a confirmed dialog, and
     * passed to reConnectWifi once the device has answered the Wi-Fi request.
     */
    private String mWifiSSID;
    private String mWifiPassword;
    private String mWifiPasswordEnsure;

    /**
     * Holds the subviews of one inflated row. It is stored as the row view's tag, so a recycled
     * row skips the findViewById calls.
     */
    private class ViewHolder {
        private RelativeLayout normalLayout;
        private RelativeLayout dividerLayout;
        private TextView        title;
        private Button          button;
        private ImageView       goImage;
        private TextView        info;
    }

    /**
     * Shows a dialog prefilled with ssid that is 5/6 of the screen wide. On confirm it checks the
     * input, updates the phone's saved network for ssid, and sends the new name and password to
     * the device.
     */
    @SuppressLint("NewApi")
    private void initWifiInfoDialog(final String ssid) {
        wifiDialog = new Dialog(activity, R.style.ShareDialog);
        LayoutInflater dialogInflater= LayoutInflater.from(activity);
        View viewInfo = dialogInflater.inflate(R.layout.set_info_dialog, null);
        final EditText wifiSsid = (EditText) viewInfo.findViewById(R.id.set_wifi_ssid);
        final EditText wifiPassword = (EditText) viewInfo.findViewById(R.id.set_wifi_password);

        wifiSsid.setText(ssid);
        // The SSID field gets a limit of 32 and the password field a limit of 63, each with its
        // own message resources, through InputLengthFilter.
        wifiSsid.setFilters(new InputFilter[]{new InputLengthFilter(activity, "^[^a-zA-Z0-9_-]+$",32,
                R.string.publish_video_title_text_limit,R.string.wifi_ssid_title_length_limit)});
        wifiPassword.setFilters(new InputFilter[]{new InputLengthFilter(activity, "^[^a-zA-Z0-9_-]+$",63,
                R.string.wifi_password_text_limit, R.string.wifi_password_length_limit)});
        viewInfo.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiDialog.dismiss();
            }
        });
        viewInfo.findViewById(R.id.ensure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so an SSID made only of spaces counts as empty and is
                // rejected below.
                String wifiPasswordEns = wifiPassword.getText().toString().trim();
                String wifiSid = wifiSsid.getText().toString().trim();
                Logger.debug(TAG,"mWifiSIID=="+mWifiSSID);
                Logger.debug(TAG, "mWifiPassword==***   mWifiPasswordEnsure==***");
                // An empty SSID only shows an alert. The edit dialog stays open and nothing is
                // sent.
                if(wifiSid == null || wifiSid.equals("")) {
                    ConfirmDialog.showConfirmWithDefaults(activity, activity.getResources().getString(R.string.wifi_ssid_cannot_is_null),
                            activity.getResources().getString(R.string.ok),null,false,false,null, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only a click whose view id is 1 dismisses the alert; the
                                    // same id check appears in the other ConfirmDialog callbacks
                                    // here.
                                    if (v.getId() == 1) {
                                        ConfirmDialog.dismissIfOwner(activity);
                                    }
                                }
                            });
                }else if (wifiPasswordEns!=null&&!wifiPasswordEns.equals("")&&
                        wifiPasswordEns.length()<8){
                    ConfirmDialog.showConfirmWithDefaults(
                            activity,
                            activity.getResources().getString(R.string.wifi_password_length_limit),
                            activity.getResources().getString(R.string.ok),
                            null,
                            false,
                            false,
                            null,
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == 1) {
                                        ConfirmDialog.dismissIfOwner(activity);
                                    }
                                }
                            });
                }else{
                    // wifiManager must be set here because findConfiguredNetwork dereferences it.
                    wifiManager = (WifiManager) activity.getSystemService(activity.WIFI_SERVICE);
                    // The lookup uses the SSID the dialog was opened with, not the edited text, so
                    // a renamed network still matches the phone's saved entry. If no saved entry
                    // exists, the dialog stays open and nothing is sent.
                    WifiConfiguration wifiConfig = findConfiguredNetwork(ssid);
                    if (wifiConfig != null) {
                        mWifiSSID = wifiSid;
                        mWifiPassword = wifiPasswordEns;
                        mWifiPasswordEnsure = mWifiPasswordEnsure;
                        // WifiConfiguration expects a plain-text SSID wrapped in double quotes;
                        // for example, Cam is stored as "Cam".
                        wifiConfig.SSID = "\"" + mWifiSSID + "\"";
                        // With an empty password, the saved entry keeps its existing preSharedKey.
                        if (!mWifiPassword.equals(""))
                            wifiConfig.preSharedKey = "\"" + mWifiPassword + "\"";
                        wifiManager.updateNetwork(wifiConfig);
                        wifiDialog.dismiss();

                        // The device is told about the change only after the phone-side entry is
                        // updated. When this request's batch completes, handleResponse calls
                        // reConnectWifi with these fields.
                        sendWifiSettings(mWifiSSID, mWifiPassword);
                    }
                }
            }
        });
        wifiDialog.setContentView(viewInfo);
        wifiDialog.show();
        // Width is set on the shown dialog's window as 5/6 of the display width. For example, a
        // 1080-pixel-wide display gives 1080 * 5 / 6 = 900.
        Display display = activity.getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams windowParams = wifiDialog.getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);
        windowParams.width = point.x * 5 / 6;
        wifiDialog.getWindow().setAttributes(windowParams);
    }

    /**
     * find the saved WifiConfiguration with the given SSID
     * @param ssid - SSID of the WiFi to look for
     * @return the matching WifiConfiguration, or null if none is saved
     */
    private WifiConfiguration findConfiguredNetwork(String ssid) {
        // getConfiguredNetworks may return null, for example while Wi-Fi is off; that case, like
        // an empty list, returns null.
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

        if (list != null) {
            for (WifiConfiguration existingConfig : list) {
                // Saved SSIDs are compared in their quoted form, and the first match in list order
                // is returned.
                if (existingConfig.SSID.equals("\"" + ssid + "\"")) {
                    return existingConfig;
                }
            }
        }
        return null;
    }

    /**
     * One row of the settings list. From the code: type -1 is a divider, 0 opens a sub-screen and
     * shows the current value, 1 is an on/off switch, and 2 is an action or sub-screen row. key
     * indexes extraStrings, and value is the row title.
     */
    private static class SettingItem{
        public int type;
        public String key;
        public String value;
    }

    /**
     * Walks the setting_s1 XML events and makes one SettingItem from every start tag except the
     * root "resources". Because it runs in onCreate, before onCreateView requests data, rows of
     * type 0 and 1 depend on what extraStrings holds at that moment.
     */
    private void loadSettingItems(){
        XmlResourceParser parser = null;
        try{
            parser = getResources().getXml(R.xml.setting_s1);
            while(parser.getEventType() != XmlPullParser.END_DOCUMENT){
                if(parser.getEventType() == XmlPullParser.START_TAG){
                    if(!"resources".equals(parser.getName())){
                        SettingItem item = new SettingItem();
                        // Attribute names are matched case-insensitively. A missing type attribute
                        // leaves type 0, and missing key or value attributes stay null.
                        int cnt = parser.getAttributeCount();
                        for(int i = 0; i < cnt; i++){
                            if(parser.getAttributeName(i).equalsIgnoreCase("type"))
                                item.type = Integer.parseInt(parser.getAttributeValue(i));
                            if(parser.getAttributeName(i).equalsIgnoreCase("key"))
                                item.key = parser.getAttributeValue(i);
                            if(parser.getAttributeName(i).equalsIgnoreCase("value"))
                                item.value = parser.getAttributeValue(i);
                        }
                        // Consecutive dividers collapse into one. A divider is added only when the
                        // list is empty or its last item is not a divider; for example, divider,
                        // divider, A yields [divider, A].
                        if(item.type == -1){
                            int tcnt = settingItems.size();
                            if(tcnt > 0){
                                if(settingItems.get(tcnt - 1).type != -1)
                                    settingItems.add(item);
                            } else
                                settingItems.add(item);
                        }else if(item.type >= 2){
                            settingItems.add(item);
                        }else if(DomorApplication.getInstance().extraStrings.containsKey(item.key)){
                            settingItems.add(item);
                        }
                    }
                }
                // Advancing here moves to the next event; the loop ends when the parser reports
                // END_DOCUMENT.
                parser.next();
            }
            parser.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected int sendItems(ArrayList<DeviceRequest> requests) {
        // Stays -1 when requests is empty, so an empty batch reports failure.
        int l_result = -1;
        for(int i = 0; i < requests.size(); i++){
            // Requests are sent in list order, and sending stops at the first negative result,
            // which is returned. For example, with results 0 and then -2, the third request is
            // never sent and -2 is returned.
            l_result = sendCommand(requests.get(i).getCommand(), requests.get(i).getValue(), requests.get(i).getKey());
            if(l_result < 0) break;
        }
        return l_result;
    }

    @Override
    protected void handleMessage(Message msg) {
        // Runs on the handler. Only NOTIFY is acted on; other message codes are ignored.
        switch (msg.what) {
            case NOTIFY:
                if (null == settingAdapter) {
                    settingAdapter = new SettingItemAdapter();
                    settingList.setAdapter(settingAdapter);
                } else {
                    settingAdapter.notifyDataSetChanged();
                }
            break;
            default:
            break;
        }
    }

    protected void sendWifiSettings(String wifiSSID, String wifiPassword) {
        // Builds one text payload holding both values. For example, SSID Cam and password 12345678
        // give "SSID=Cam\n\rKEY=12345678".
        String cmd = "SSID="+wifiSSID + "\n" +"\r" + "KEY="+wifiPassword;
        // requests is shared with the other senders, so it is cleared first to make this command
        // the whole batch.
        requests.clear();
        requests.add(new DeviceRequest(1538, cmd, null));
        sendRequests(requests, R.string.isloading);
    }

    @Override
    public boolean onCommandResult(JSONObject json, int msgId, int result) {
        // resultCode is stored before any check, so it also holds failure codes. A nonzero result
        // returns true at once, without signalling responseWaiter.
        resultCode = result;
        if (result != 0){
            return true;
        }
        switch (msgId) {
        // This command both releases the waiter and queues a list refresh.
        case 257:
            responseWaiter.signal();
            handler.sendEmptyMessage(NOTIFY);
            break;
        case 3:
            // The reply JSON is saved through activity.saveParams before the waiter is released,
            // so the values are stored by the time the waiting side resumes.
            activity.saveParams(json);
            responseWaiter.signal();
            break;
        case 2:
        case 4:
        case 8:
        case 9:
        case 260:
        case 262:
        case 514:
        case 770:
        case 1281:
        case 1538:
            // These commands only release the waiter. Unlisted ids fall to default and return
            // false without signalling.
            responseWaiter.signal();
            break;
        default:
            return false;
        }
        return false;
    }

    /*
        if choose change wifi , first should to get ssid, when click change wifi , show dialogInfo
    */
    protected String getCurrentSsid(){
        // wifiManager is assigned here, in reConnectWifi and when the Wi-Fi dialog is confirmed,
        // and findConfiguredNetwork depends on it.
        wifiManager = (WifiManager) activity.getSystemService(activity.WIFI_SERVICE);
        // getSSID often returns the name wrapped in double quotes. A leading quote is stripped
        // along with the last character, so "Cam" in quotes gives Cam, while an unquoted value is
        // kept as it is.
        WifiInfo currentInfo =  wifiManager.getConnectionInfo();
        String ssid = currentInfo.getSSID();
        if (ssid.startsWith("\"") ){
            mWifiSSID = ssid.subSequence(1,ssid.length()-1).toString();
        }else{
            mWifiSSID = currentInfo.getSSID();
        }
        return mWifiSSID;
    }

    /*
        When change the wifi info, we have to reconfig it. reconnect it.
    */
    protected void reConnectWifi(final String ssid, final String password) {
        // onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker,
        // so the sleep and the waiter below do not block the screen.
        AsyncTask<Void, Void, Integer> task = new  AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute (){
                // suppressDisconnect is raised for the duration of the reconnect and lowered again
                // in onPostExecute.
                activity.suppressDisconnect = true;
                LoaderProgressDialog.showLoader(activity, DomorApplication.getAppResources().getString(R.string.reconnnecting_net), false, false, null);
            }
            @Override
            protected Integer doInBackground(Void ... params) {
                int nResult = 0;
                wifiManager = (WifiManager) activity.getSystemService(activity.WIFI_SERVICE);
                Logger.debug(TAG,"reConnectWifi SSID = "+ ssid);
                // If the phone still has a saved entry for ssid, it is re-added and enabled.
                // Otherwise a new WPA-PSK entry is built from ssid and password.
                WifiConfiguration tempConfig = findConfiguredNetwork(ssid);
                Logger.debug(TAG,"tempConfig===null"+(tempConfig==null));
                int netId = 0;
                if (tempConfig!=null) {
                    /* wait a little before adding the changed network again */
                    try {
                        // Pause of 2000 ms before the saved entry is added and enabled again; an
                        // interruption only prints the stack trace and carries on.
                        Thread.sleep(2000);
                    }catch (InterruptedException ex){
                        ex.printStackTrace();
                    }

                    netId = wifiManager.addNetwork(tempConfig);
                    // The second argument true makes Android disable other saved networks so that
                    // it connects to this one.
                    boolean bRet = wifiManager.enableNetwork(netId, true);
                    Logger.debug(TAG,"a--"+netId);
                    Logger.debug(TAG,"b--"+bRet);
                } else {
                    // The new entry allows WPA-PSK with both TKIP and CCMP ciphers and is marked
                    // hidden, so it can be joined even when the network does not broadcast its
                    // name.
                    WifiConfiguration wifiConfig = new WifiConfiguration();
                    wifiConfig.allowedAuthAlgorithms.clear();
                    wifiConfig.allowedGroupCiphers.clear();
                    wifiConfig.allowedKeyManagement.clear();
                    wifiConfig.allowedPairwiseCiphers.clear();
                    wifiConfig.allowedProtocols.clear();
                    wifiConfig.SSID = "\"" +ssid +"\"";
                    wifiConfig.preSharedKey="\""+password+"\"";
                    wifiConfig.hiddenSSID = true;
                    wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wifiConfig.status = WifiConfiguration.Status.ENABLED;

                    netId = wifiManager.addNetwork(wifiConfig);
                    boolean bRet = wifiManager.enableNetwork(netId, true);
                    Logger.debug(TAG,"a--"+netId);
                    Logger.debug(TAG,"b--"+bRet);
                }
                // Waits up to 40000 ms for responseWaiter to be signalled; a timeout makes the
                // task result -1.
                if(!responseWaiter.waitFor(40000))
                    nResult = -1;
                return nResult;
            }

            @Override
            protected void onPostExecute(Integer errorNo) {
                LoaderProgressDialog.dismissLoader(activity);
                activity.suppressDisconnect = false;

                // A nonzero deviceStatus after the reconnect shows a disconnect toast and restarts
                // MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above it.
                if (activity.deviceStatus != 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(getActivity(), R.string.camera_disconnect);
                            Intent intent=new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                }

            }
        };
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void handleResponse(ArrayList<DeviceRequest> requests) {

        // The reaction depends only on the command of the last request in the batch. For example,
        // requestSettingsData sends [260, 3], so the list refresh for 3 runs.
        if (requests.size() > 0){
            int cmd = requests.get(requests.size() - 1).getCommand();
            switch(cmd) {
                case 9:
                    handler.sendEmptyMessage(NOTIFY);
                    break;
                case 1538:
                    // Uses the SSID and password the edit dialog stored before it sent its
                    // request.
                    reConnectWifi(mWifiSSID,mWifiPassword);
                    break;
                case 8:
                    activity.navigateBack();
                    break;
                case 3:
                    if(settingAdapter != null)
                        settingAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // The local value of a toggle flips only after the device has answered. "off"
                    // becomes "on", and any other value, including a missing one, becomes "off".
                    // onClick chose the value sent by the same rule.
                    if("off".equals(DomorApplication.getInstance().extraStrings.get(requests.get(requests.size() - 1).getKey()))){
                        DomorApplication.getInstance().extraStrings.put(requests.get(requests.size() - 1).getKey(), "on");
                    }else{
                        DomorApplication.getInstance().extraStrings.put(requests.get(requests.size() - 1).getKey(), "off");
                    }
                    if(settingAdapter != null)
                        settingAdapter.notifyDataSetChanged();
                    break;
            }
            // For these commands the image caches are cleared on a new thread, while the success
            // toast and the format event are issued right away.
            if (cmd == 4 || cmd == 262 || cmd == 1281) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CacheManager.clearCache(getActivity(), "camera_imgcache");
                        MediaCache.getInstance();
                        MediaCache.clearCache();
                    }
                }).start();
                ToastUtil.show(activity, R.string.formating_sdcard_success);
                EventBusUtils.postCameraFormat();

            }
        }
    }

    /**
     * Confirm and cancel use view ids 1 and 0. Only id 1 sends request 4 with "D", which
     * handleResponse answers by clearing the caches.
     */
    public void showFormatConfirm(){
        ConfirmDialog.showConfirmWithDefaults(activity, getString(R.string.format_sdcard), getString(R.string.ok), getString(R.string.cancel), true, true, null,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case 0:
                                ConfirmDialog.dismissIfOwner(activity);
                                break;
                            case 1:
                                ConfirmDialog.dismissIfOwner(activity);
                                requests.clear();
                                requests.add(new DeviceRequest(4, "D", null));
                                sendRequests(requests, R.string.formating_sdcard);
                                break;
                            default: break;
                        }
                    }
                }
        );
    }

    /**
     * The two requests go in this order, so 3 is last. Its reply is saved through saveParams, and
     * its completion refreshes the list in handleResponse.
     */
    protected void requestSettingsData() {
        requests.clear();
        requests.add(new DeviceRequest(260, null, null));
        requests.add(new DeviceRequest(3, null, null));
        sendRequests(requests, R.string.isloading);
    }

    @Override
    public void onClick(View v) {
        // Only switch buttons carry a SettingItem tag (set in getView), so a click on any view
        // without a tag is ignored.
        SettingItem item = (SettingItem) v.getTag();
        if (null == item) return;
        final String key;
        final String value;
        // The value to send is the opposite of the current one: "off" gives "on", and anything
        // else gives "off".
        if("off".equals(DomorApplication.getInstance().extraStrings.get(item.key)))
            value = "on";
        else
            value = "off";
        key = item.key;

        requests.clear();
        if (key != null) {
            // Turning G_Sensor on must be confirmed first. Cancel (id 0) sends nothing, and the
            // request is added only after id 1 is clicked.
            if("off".equals(DomorApplication.getInstance().extraStrings.get(item.key)) && ((SettingItem)((Button)v).getTag()).key.equals("G_Sensor")){
                confirmDialog = new ConfirmDialog(activity, getResources().getString(R.string.g_sensor_des), null,
                        getResources().getString(R.string.g_sensor_on), getResources().getString(R.string.cancel), true, true, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        switch (v.getId()){
                            case 0:
                                break;
                            case 1:
                                requests.add(new DeviceRequest(2, value, key));
                                sendRequests(requests, R.string.isoptioning);
                                break;
                            default:
                                break;
                        }
                    }
                });
                confirmDialog.show();
            } else {
                // Every other toggle, and turning G_Sensor off, is sent immediately.
                requests.add(new DeviceRequest(2, value, key));
                sendRequests(requests, R.string.isoptioning);
            }
        }

    }

    /**
     * Turns settingItems into rows. Each branch of getView sets the visibility of every subview it
     * uses, because one recycled row view may show a divider, a switch or a value row in turn.
     */
    private class SettingItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (settingItems != null && settingItems.size() > 0)
                return settingItems.size();
            else return 0;
        }

        @Override
        public Object getItem(int position) {
            return settingItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are position plus one, so the first row has id 1.
            return position+1;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SettingItem node = settingItems.get(position);
            ViewHolder holder = null;
            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.setting_item1, null);
                holder.normalLayout = (RelativeLayout)view.findViewById(R.id.setting_item_nomal);
                holder.dividerLayout = (RelativeLayout)view.findViewById(R.id.setting_item_divider);
                holder.title = (TextView)view.findViewById(R.id.text_setting_title);
                holder.button = (Button)view.findViewById(R.id.btn_switch);
                holder.goImage = (ImageView) view.findViewById(R.id.next_arrow_img);
                holder.info = (TextView)view.findViewById(R.id.text_setting_info);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Dividers hide the normal layout entirely, so their title, button and info views are
            // left as they were.
            if (node.type == -1) {
                holder.dividerLayout.setVisibility(View.VISIBLE);
                holder.normalLayout.setVisibility(View.GONE);
            } else {
                holder.dividerLayout.setVisibility(View.GONE);
                holder.normalLayout.setVisibility(View.VISIBLE);
                holder.title.setText(node.value);
                // Value rows show the current value from extraStrings with an arrow.
                if (node.type == 0) {
                    holder.button.setVisibility(View.GONE);
                    holder.goImage.setVisibility(View.VISIBLE);
                    String infoTxt = DomorApplication.getInstance().extraStrings.get(node.key);
                    // Raw device values are shown through stringResources when a label exists;
                    // otherwise the raw value is shown.
                    if(DomorApplication.stringResources.containsKey(infoTxt))
                        infoTxt = DomorApplication.stringResources.get(infoTxt);
                    holder.info.setText(infoTxt);
                    holder.info.setVisibility(View.VISIBLE);
                } else if(node.type == 1){
                    // Switch rows carry their SettingItem as the button tag, which onClick reads
                    // back. The background shows off only when the stored value is exactly "off";
                    // anything else shows on.
                    holder.button.setVisibility(View.VISIBLE);
                    holder.goImage.setVisibility(View.GONE);
                    holder.info.setVisibility(View.GONE);
                    holder.button.setTag(node);
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setBackgroundResource(
                            "off".equals(DomorApplication.getInstance().extraStrings.get(node.key))?R.drawable.off_1_normal:R.drawable.on_1_normal);
                    holder.button.setOnClickListener(MainSettingFragment.this);
                } else if(node.type == 2){
                    // Everything is hidden first, so a recycled row does not keep the info or
                    // arrow of a previous Change_Wifi row. Only Change_Wifi shows the current
                    // SSID.
                    holder.button.setVisibility(View.GONE);
                    holder.info.setVisibility(View.GONE);
                    holder.goImage.setVisibility(View.GONE);
                    if (node.key.equals("Change_Wifi")) {
                        holder.info.setVisibility(View.VISIBLE);
                        holder.goImage.setVisibility(View.VISIBLE);
                        holder.info.setText(mWifiSSID);
                    }
                }
            }
            return view;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment instance; settingItems is not rebuilt when the view is recreated.
        loadSettingItems();
        Logger.debug(TAG,"onCreate--MainSettingFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the inflater for the adapter's getView and reuses an existing adapter across view
        // recreations.
        activity.stopRequested = false;
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.setting, null);
        settingList = (ListView) v.findViewById(R.id.list_setting);
        settingList.setOnItemClickListener(this);
        topbar = (Topbar) v.findViewById(R.id.topbar);
        topbar.setOnTopbarClickListener(this);
        topbar.setTitle(R.string.setting);
        if (null == settingAdapter) {
            settingAdapter = new SettingItemAdapter();
        }
        settingList.setAdapter(settingAdapter);
        // Data are fetched only when DeviceUtils.isStatusOff() is true. getCurrentSsid runs before
        // the request, so the Change_Wifi row already has mWifiSSID to show.
        if (DeviceUtils.isStatusOff()){
            if (!settingsRequested){
                settingsRequested=true;
                getCurrentSsid();
                requestSettingsData();
            }else{
                settingAdapter.notifyDataSetChanged();
            }
        }
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            SettingItem node = settingItems.get(position);
            FragmentTransaction trans; SettingSubFragment subsetting;
            // Value rows open a SettingSubFragment in empty_frame on the back stack, receiving the
            // row's key, title and type. Switch and divider rows do nothing on a row click,
            // because switches react through their button.
            if (node.type == 0) {
                subsetting = new SettingSubFragment();
                Bundle args = new Bundle();
                args.putString("parent_key", node.key);
                args.putString("parent_title", node.value);
                args.putInt("parent_view_type", node.type);
                subsetting.setArguments(args);
                trans = getFragmentManager().beginTransaction().replace(R.id.empty_frame, subsetting)
                        .addToBackStack(null);
                trans.commit();
            } else {
                if(node.type != 2)
                    return;
                else {
                    // Type 2 rows open the Wi-Fi dialog, the format confirmation, or a sub-screen
                    // chosen by key.
                    if("Change_Wifi".equals(node.key)){
                        initWifiInfoDialog(mWifiSSID);
                    } else if("Format".equals(node.key)){
                        showFormatConfirm();
                    } else {
                        subsetting = new SettingSubFragment();
                        Bundle args = new Bundle();
                        args.putString("parent_key", node.key);
                        args.putString("parent_title", node.value);
                        args.putInt("parent_view_type", node.type);
                        subsetting.setArguments(args);
                        trans = getFragmentManager().beginTransaction().replace(R.id.empty_frame, subsetting)
                                .addToBackStack(null);
                        trans.commit();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while opening a sub-screen is printed and the tap is dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume queues a refresh, so values changed on a sub-screen appear after the user
        // navigates back.
        handler.sendEmptyMessage(NOTIFY);
    }

}
