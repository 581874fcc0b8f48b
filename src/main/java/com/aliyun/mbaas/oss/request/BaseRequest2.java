package com.aliyun.mbaas.oss.request;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.model.OSSResult;
import com.aliyun.mbaas.oss.model.ObjectMeta;
import com.aliyun.mbaas.oss.util.OSSToolKit;

import java.net.URI;
import java.security.InvalidParameterException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * The basic request method for all kinds of requests, it will provide basic 
 * options for the request, including the endpoint, bucket name, object key, 
 * optional headers(meta data and so on).There will be on instance 
 * of this class in each request and pass the parameters to the container. It 
 * also defines the enum class of HttpMethod, which supports GET, PUT, DELETE, POST, HEAD. 
 *
 */
public abstract class BaseRequest2 {
    protected String bucketName;    // The name of this bucket

    protected String objectKey;     // The object key in the oss server

    protected HttpClient httpClient;    // This client is used to execute the request

    protected ExecutorService executor; // Get the global executor of internal pool
    protected ClientConfig config;     // The parameter to sign the request
    protected String url;                         // The url to access the oss server

    protected ObjectMeta meta;         // The object meta (user added)

    protected HttpMethod method;       // The request method

    protected boolean canceled;                // cancel flag

    /**
     * Each request owns one flag. Tasks and the CancelHandle share this same object.
     */
    protected AtomicBoolean cancelFlag;        // When cancel this operation, the cannel flag will be updated
    
    protected OSSResult result;

    protected BaseRequest2(ClientConfig config, String objectKey){
        bucketName = config.getBucketName();    // Load bucketName outer
        this.objectKey = objectKey;
        this.config = config;
        cancelFlag = new AtomicBoolean(false);  // Create cancel flag
        meta = new ObjectMeta();                // The user meta data

        // Each request gets its own client, so settings made here do not affect other requests.
        httpClient = new DefaultHttpClient();   // Get a basic httpclient
        executor = OSSClient.g();   // Get executor form OSSClient

        // disable the auto redirect feature
        ((DefaultHttpClient)httpClient).setRedirectHandler(new RedirectHandler() {
            public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                return false;
            }

            public URI getLocationURI(HttpResponse response, HttpContext context) {
                return null;
            }
        });
    }

    public ClientConfig getConfig() {
        return config;
    }
    
    /**
     * Get the name of this bucket
     * 
     * @return
     */
    public String getBucketName() {
        return bucketName;
    }
    
    /**
     * Get the object key of this request(corresponds to a source)
     * 
     * @return
     */
    public String getObjectKey() {
        return objectKey;
    }
    
    /**
     * Get the http client from the request    
     * 
     * @return
     */
    public HttpClient getHttpClient() {
        return httpClient;
    }
    
    /**
     * Get the meta data of the current request.
     * 
     * @return
     */
    public ObjectMeta getMeta() {
        return meta;
    }
    
    public OSSResult getResult() {
        return result;
    }
    
    /**
     * Get the cancel flag for the current request
     * 
     * @return
     */
    protected AtomicBoolean getCancelFlag() {
        return cancelFlag;
    }
    
    
    /**
     * The enum class of the Http method, 
     * it contains: GET, POST, PUT, DELETE and HEAD.
     *
     */
    public enum HttpMethod {
        GET ("GET"),
        POST ("POST"),
        PUT ("PUT"),
        DELETE ("DELETE"),
        HEAD ("HEAD");

        private String label;
        /**
         * The label equals the constant name, and toString returns it for the request line.
         */
        HttpMethod(String label) {
            this.label = label;
        }
        
        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Build a request from the input parameters. Most of the parameters in 
     * this request need to be prepared before launching this operation, and 
     * what we need to do here is just HttpWarrper a {@link HttpUriRequest} entity.
     * 
     * @return {@link HttpUriRequest} object
     */
    protected HttpUriRequest buildRequest() {
        // method must be set first, or method.toString() throws NullPointerException. The URL uses
        // the bare endpoint, not the bucket-prefixed host.
        String endpoint = getConfig().getEndpoint(OSSToolKit.a(method.toString()));
        url = schemeFor(endpoint) + endpoint + "/" + objectKey;
        
        // build request
        HttpUriRequest request;
        switch(method)
        {
            case GET:
                request = new HttpGet(url);
                break;
            case PUT:
                request = new HttpPut(url);
                break;
            case DELETE:
                request = new HttpDelete(url);
                break;
            case POST:
                request = new HttpPost(url);
                break;
            case HEAD:
                request = new HttpHead(url);
                break;
            // Reached only if HttpMethod gains a constant that is not handled above.
            default:
                throw new InvalidParameterException("unrecognize http method");

        }
        
        // add headers to request
        OSSToolKit.a(request, this);
        return request;
    }

    /**
     * Oss endpoints are reached over TLS; other endpoints keep plain http.
     */
    private static String schemeFor(String endpoint) {
        if (endpoint != null && endpoint.toLowerCase().endsWith(".aliyuncs.com")) {
            return "https://";
        }
        return "http://";
    }
}
