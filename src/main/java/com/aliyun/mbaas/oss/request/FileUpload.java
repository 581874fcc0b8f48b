package com.aliyun.mbaas.oss.request;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.tools.ToolKit;

/**
 * Set up a Upload request for uploading file. The file path and its 
 * content type can be set. It will be put to the queue when calling 
 * the async method for uploading the file in the background.
 * 
 *
 */
public class FileUpload extends UploadRequest {

	private String filePath;
	
	public FileUpload(ClientConfig config, String objectKey) {
		super(config, objectKey);
	}
	
	/**
	 * Start uploading the file in the background.
	 * 
	 * @param uploadCallback
	 * @return see CancelHandle
	 */
	public CancelHandle uploadAsync(SaveCallback uploadCallback) {
		// Runs through ResumableUpload on the shared executor. The returned handle wraps this
		// request's cancelFlag.
		executor.execute(new ResumableUpload(this, uploadCallback));
		return new CancelHandle(cancelFlag);
	}
	
	/**
	 * Get the file path that is about to be uplod.
	 * 
	 * @return
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * Set up the file path for uploading and its content type.
	 * 
	 * @param filePath
	 * @param contentType
	 */
	public void setFilePath(String filePath, String contentType) {
		ToolKit.b(filePath, "The upload file path can't be empty");
		// A null content type is stored as an empty string rather than left null.
		if(contentType == null) {
			contentType = "";
		}
	
		this.filePath = filePath;
		this.meta.e(contentType);
	}
}
