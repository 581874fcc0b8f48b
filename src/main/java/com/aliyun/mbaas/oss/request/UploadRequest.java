package com.aliyun.mbaas.oss.request;

/**
 * Set up a upload request in methodology level, including the basic parameters and 
 * the optional ones. 
 * 
 * For the concrete upload requests, there is a byte array version for uploading 
 * images or other immediate upload and a file version for uploading the file from 
 * local source path.
 * 
 *
 */
public class UploadRequest extends BaseRequest2 {
	/**
	 * Protected, so instances come from subclasses or from code in this package.
	 */
	protected UploadRequest(ClientConfig config, String objectKey) {
		super(config, objectKey);
	}

	/**
	 * Cancel the specific request
	 */
	public void cancel(){
		canceled = true;
	}
}
