/*
 * Fetches the server's upload configuration with a blocking GET, parses the JSON body, and copies
 * fields of its "data" object into a BDServiceInfo. It returns null for a non-200 status, an
 * unparseable body, a missing or wrongly typed field, or any other exception. The HTTP client is
 * shut down on every path.
 */
package us.renbenix.bigdata.webapi.type;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.bigdata.BDServiceInfo;
import us.renbenix.common.log.L;

public class BDModer
{

    /**
     * Lines are joined without separators, and the reader uses the platform default charset. It
     * returns null on a read or parse failure, and closing the reader also closes the response
     * stream.
     */
    private static JSONObject parseJsonStream(InputStream inputStream) {
        String input = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                input += line;
            }
            return new JSONObject(input);
        } catch (IOException e) {
            L.e("IOException: " + e);
        } catch (JSONException e) {
            L.e("JSONException: " + e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                L.e("IOException: " + e);
            }
        }
        return null;
    }

    /**
     * 此方法需要在子线程中处理
     *
     * @param uri 经过包装的请求需要初始化的url
     * @return 返回服务器相关有用信息
     */
    public BDServiceInfo fetchServiceInfo(String uri) {

        L.d("BDGetType is start");
        BDServiceInfo serviceInfo = new BDServiceInfo();
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(uri);
            HttpResponse response = httpClient.execute(httpGet);
            int code = response.getStatusLine().getStatusCode();

            if (HttpStatus.SC_OK == code) {
                JSONObject result = parseJsonStream(response.getEntity().getContent());
                if (result != null) {
                    // getJSONObject throws JSONException when "data" is missing or not an object,
                    // and the outer catch turns that into null.
                    JSONObject data = result.getJSONObject("data");
                    if (data == null) return null;

                    // Each field is required, since a missing key throws. Example: "num" 2.5
                    // becomes upload value 2.5f, and "onStartUpDelay" 3 becomes delay time 3.
                    serviceInfo.setUploadValue((float) data.getDouble("num"));
                    serviceInfo.setNeedInit(data.getBoolean("postPush"));
                    serviceInfo.setUploadOnStart(data.getBoolean("onStartUp"));
                    serviceInfo.setUploadType(data.getString("mechanism"));
                    serviceInfo.setDelayTime(data.getInt("onStartUpDelay"));
                    serviceInfo.setUploadOnExit(data.getBoolean("onExit"));
                    L.i("bdGetUploadType post result: ok");
                }
                // When the body did not parse, the result is null.
                return result != null ? serviceInfo : null;
            } else {
                // Reading the error body can itself throw; the outer catch handles that.
                L.i("result: error" + EntityUtils.toString(response.getEntity()));
                return null;
            }
        } catch (Exception e) {

            L.e("BDGetType e: " + e);
            e.printStackTrace();
            return null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

    }
}
