package com.aliyun.mbaas.oss.request;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OperationType;
import com.aliyun.mbaas.tools.ToolKit;

/**
 * Set up a Upload request for uploading content. In this case the client 
 * gets the data from a byte array. The data and its content type can be set. 
 * It will be put to the queue when calling the async method for uploading 
 * the data in the background.
 *
 */
public class ByteArrayUpload extends UploadRequest {
	private byte[] data;
	
	public ByteArrayUpload(ClientConfig config, String objectKey) {
		super(config, objectKey);
	}
	
	/**
	 * Set up the upload task and commit it to the executor.  
	 * 
	 * @param sc
	 */
	protected void startUpload(SaveCallback sc){	
		// data is captured here, so setData must run before putAsync.
		RequestTask putTask = new RequestTask(this, OperationType.SAVEBYTES, sc, data, canceled);
		// This is the same flag that the returned CancelHandle wraps, so cancelling through the
		// handle reaches this task.
		putTask.setCancelFlag(cancelFlag);
		
		// commit task to executor.
		executor.execute(putTask);
	}
	
	
	/**
	 * Set up the data for uploading and its content type.
	 * 
	 * @param data
	 * @param contentType
	 */
	public void setData(byte[] data, String contentType) {
		// Null data is refused. A null content type is stored as an empty string.
		ToolKit.a(data, "The data to be uploaded can't be null");
		if(contentType == null) { contentType = ""; }
			
		this.data = data;
		this.meta.e(contentType);
	}
	
	/**
	 * Async put
	 * 
	 * @param sc
	 * @return
	 */
	public CancelHandle putAsync(SaveCallback sc) {
		// The method must be set before the task runs, because buildRequest switches on it.
		this.method = HttpMethod.PUT;
		startUpload(sc);
		return new CancelHandle(cancelFlag);
	}
}
