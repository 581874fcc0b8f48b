/*
 * Sends the init request as a blocking HTTP GET using the Apache client and reports success only
 * for status 200. Any exception, including a malformed URI, returns false, and the client's
 * connection manager is shut down on every path.
 */
package us.renbenix.bigdata.webapi.init;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import us.renbenix.common.log.L;

public class BDInitializer implements InitRequester {
    /**
     * 此方法需要在子线程中处理
     *
     * @param uri 经过包装的请求需要初始化的url
     * @return 是否完成初始化
     */
    @Override
    public boolean requestInit(String uri) {
        L.d("BDInit is start: " + uri);
        // A new client is made for each call, so no connections are shared between calls.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            L.i("init post uri: " + uri);
            HttpGet httpGet = new HttpGet(uri);

            HttpResponse response = httpClient.execute(httpGet);
            int code = response.getStatusLine().getStatusCode();

            // Only exactly 200 counts; other 2xx codes such as 204 return false.
            if (HttpStatus.SC_OK == code) {
                L.i("init post result: ok");
                return true;
            } else {
                L.i("result: error code: " + code);
                return false;
            }

        } catch (Exception e) {
            L.e(BDInitializer.class.getSimpleName(), "bdPushInit e: " + e);
            e.printStackTrace();
            return false;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
