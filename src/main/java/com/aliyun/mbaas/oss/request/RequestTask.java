/*
 * Runs one OSS request as a Runnable. It asks the owning BaseRequest2 to build the HTTP request,
 * attaches a streamed PUT body for save operations, executes the request with that operation's
 * HttpClient, and then hands the outcome to the callback, cast to the type the operation needs. A
 * shared AtomicBoolean cancel flag is checked between steps and passed to every
 * CallbackInputStream. When cancellation is seen, it is thrown as an InterruptedIOException. Every
 * exception thrown inside run, and every non-2xx status, ends in the callback's error method
 * instead of propagating.
 */
package com.aliyun.mbaas.oss.request;

import com.aliyun.mbaas.oss.callback.GetBytesCallback;
import com.aliyun.mbaas.oss.callback.GetFileCallback;
import com.aliyun.mbaas.oss.callback.GetMetaCallback;
import com.aliyun.mbaas.oss.callback.OSSCallback;
import com.aliyun.mbaas.oss.callback.OSSNoRespCallback;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.CallbackInputStream;
import com.aliyun.mbaas.oss.model.OperationType;
import com.aliyun.mbaas.oss.util.OSSLog;
import com.aliyun.mbaas.oss.util.OSSToolKit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;

/**
 * Pack an asynchronous task.
 *
 */
public class RequestTask implements Runnable {

	private BaseRequest2 operation;
	private String objectKey;
	/**
	 * Stays null until setCancelFlag is called, and checkCanceled treats null as never canceled.
	 */
	private AtomicBoolean canceled = null;
	private HttpClient httpClient;
    private OSSCallback callback;
    private HttpUriRequest request;
    private OperationType operationType;
    private String filePath;
    private byte[] data;
    /**
     * Set only for uploads with checkMd5 true; while it stays null, the post-upload MD5 check is
     * skipped.
     */
    private MessageDigest digest;
    private boolean checkMd5;
	
    /**
     * When create a task, the operation should provide the objectKey and httpclient.
     * 
     * @param operation
     * @param type
     * @param callback
     */
	public RequestTask(BaseRequest2 operation, OperationType type, OSSCallback callback, byte[] data, boolean checkMd5){
		this.operation = operation;
		this.httpClient = operation.getHttpClient();
		this.objectKey = operation.getObjectKey();
		this.operationType = type;
		this.callback = callback;
		this.data = data;
		this.checkMd5 = checkMd5;
	}
	
	/**
	 * Check if the task is canceled, while transferring data.
	 * 
	 * @throws InterruptedIOException
	 */
    public void checkCanceled() throws InterruptedIOException {
        if (canceled != null && canceled.get()) {
            // Clearing the flag before throwing means later checks on the same shared flag pass
            // until someone sets it again.
            canceled.set(false); // reset the flag. 
            throw new InterruptedIOException("Canceled");
        }
    }
	
	/**
	 * Set the cancel flag to this task and it is checked in checkCanceled method.
	 * 
	 * @param flag
	 */
	public void setCancelFlag(AtomicBoolean flag){
		this.canceled = flag;
	}
	
	/**
	 * The body of the asynchronous request process.
	 */
	@Override
	public void run() {
		try{
		    // buildRequest reads operation.method, so the caller must set it before the task runs,
		    // as putAsync sets PUT.
		    request = operation.buildRequest();
		    checkCanceled();

		    // if this is an upload operation, setup upload data by CallbackInputStream.
		    int contentLength = -1;
		    if (operationType == OperationType.SAVEFILE){
		        // A callback of the wrong type throws ClassCastException here, which the catch
		        // below reports through the callback.
		        SaveCallback sc = (SaveCallback)callback;
		        File ufile = new File(filePath);
		        InputStream content = new FileInputStream(ufile);
		        // set the digest
		        if (checkMd5) {
		         // The digest wraps the raw stream beneath CallbackInputStream, so it hashes
		         // exactly the bytes sent as the body.
		         digest = MessageDigest.getInstance("MD5");
		         content = new DigestInputStream(content, digest);
		        }

		        // The file length is narrowed to int, so files larger than Integer.MAX_VALUE bytes
		        // get a wrapped length.
		        CallbackInputStream upload = new CallbackInputStream(objectKey, content, sc, (int)ufile.length());
		        upload.a(canceled);
		        ((HttpPut)request).setEntity(new InputStreamEntity(upload, (int)ufile.length()));
		        contentLength = (int) ufile.length();
		    } else if (operationType == OperationType.SAVEBYTES) {
		        SaveCallback sc = (SaveCallback)callback;
		        InputStream content = new ByteArrayInputStream(data);
		        // set the digest
		        if (checkMd5) {
		         digest = MessageDigest.getInstance("MD5");
		         content = new DigestInputStream(content, digest);
		        }

		        CallbackInputStream upload = new CallbackInputStream(objectKey, content, sc, data.length);
		        upload.a(canceled);
		        ((HttpPut)request).setEntity(new InputStreamEntity(upload, data.length));
		        contentLength = data.length;
		    }

		    if (OSSLog.a()) {
		        OSSToolKit.a((HttpRequest) request);
		    }

		    // BaseRequest2 disables redirects, so a 3xx response is returned here and falls to the
		    // error branch.
		    HttpResponse response = httpClient.execute(request);
		    
		    // Cancellation during the blocking execute is only noticed after the response arrives.
		    checkCanceled();
		    
		    if (OSSLog.a()) {
		        OSSToolKit.c(response);
		    }
		    // 2xx: 200, 201, 202, 203, 204, 205, 206
		    if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300) {
		        OSSLog.a("[run] - " + operationType);

		        // parse user metafile
		        if (OSSToolKit.a(request)) {
		            operation.meta = OSSToolKit.a(response);
		        }
		            
		        // check digest and callback with different operation and response
		        switch(operationType)
		        {
		            case GETFILE: {
		                GetFileCallback dc = (GetFileCallback)callback;
		                // HttpEntity reports -1 when the length is unknown, and that -1 is then
		                // passed through to the progress calls.
		                int instreamLength = (int) response.getEntity().getContentLength();
		                InputStream instream = response.getEntity().getContent();
		                CallbackInputStream download = new CallbackInputStream(objectKey, instream, dc, instreamLength);
		                download.a(canceled);
		                OSSToolKit.a(download, filePath);
		                checkCanceled();
		                // The final progress call reports the full length as both the done and the
		                // total value, before the completion callback.
		                dc.a(objectKey, instreamLength, instreamLength);
		                dc.a(objectKey, filePath);
		            }
		            break;
		            case GETBYTES: {
		                GetBytesCallback dc = (GetBytesCallback)callback;
		                int instreamLength = (int) response.getEntity().getContentLength();
		                InputStream instream = response.getEntity().getContent();
		                CallbackInputStream download = new CallbackInputStream(objectKey, instream, dc, instreamLength);
		                download.a(canceled);
		                byte[] buff = OSSToolKit.b(download);
		                checkCanceled();
		                dc.a(objectKey, instreamLength, instreamLength);
		                dc.a(objectKey, buff);
		            }
		            break;
		            case SAVEFILE:
		            case SAVEBYTES: {
		                SaveCallback sc = (SaveCallback)callback;
		                // For a 5-byte array this reports (key, 5, 5). contentLength is still -1
		                // only if the type is a save type that skipped the body setup above.
		                sc.a(objectKey, contentLength, contentLength);
		                // The MD5 comparison runs before the success callback, so anything it
		                // throws is reported as an error instead of a success.
		                if (digest != null) {
		                    OSSToolKit.a(objectKey, digest, response);
		                }
		                sc.a(objectKey);
		            }
		            break;
		            // Delete and copy return no body, so only the object key is reported.
		            case DELETE:
		            case COPY: {
		            	((OSSNoRespCallback)callback).a(objectKey);
		            }
		            break;
		            case META: {
		            	((GetMetaCallback)callback).a(objectKey, operation.meta.a());
		            }
		        }
		    } else {
		        // parse error response
		        callback.a(objectKey, OSSToolKit.a(response, request, objectKey));
		    }
		    
    } catch (Exception e) {
        if (OSSLog.a()) {
            e.printStackTrace();
        }
        // Cancellation, cast failures and I/O errors all end here and are converted into the
        // callback's error argument.
        callback.a(objectKey, OSSToolKit.a(objectKey, e));
    }
	}
	
}
