package us.renbenix.bigdata.webapi.upload;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import us.renbenix.common.log.L;

/**
 * Return codes follow the javadoc; callers treat 3 as "locked" and 1 as "nothing to send".
 */
public class BDUploader {
    private boolean uploading = false;

    /**
     * Returns 0 on success, 1 when there is no body, 2 on failure and 3 while locked.
     * After a failure the uploader stays locked.
     */
    public int upload(String url, byte[] body) {
        int result = 0;
        
        if (uploading) {
            return 3;
        }
        // The lock is taken before any check. Only a null body or a 200 response clears it, so an
        // empty url, any other status or an exception makes every later call return 3.
        uploading = true;
        
        if (url.equals("")) {
            // configuration problem will probably not go away
            result = 2;
        } else if (body == null) {
            // body is not ready yet
            result = 1;
            uploading = false;
        } else {
            DefaultHttpClient client = null;
            try {
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new ByteArrayEntity(body));
                client = new DefaultHttpClient();
                HttpResponse response = client.execute(httpPost);
                int code = response.getStatusLine().getStatusCode();
                
                // Any status other than 200, including other 2xx codes, counts as failure.
                if (HttpStatus.SC_OK == code) {
                    result = 0;
                    L.i("upload post result: ok");
                    uploading = false;
                } else {
                    // non-sending server will not start sending suddenly
                    result = 2;
                    L.i("result: error code "+code);
                }
            } catch (Exception e) {
                L.e("bdUpload e: "+e);
                e.printStackTrace();
                result = 2;
            } finally {
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }
        }
        
        return result;
    }
}
