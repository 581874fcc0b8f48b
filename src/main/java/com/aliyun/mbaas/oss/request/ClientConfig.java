package com.aliyun.mbaas.oss.request;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.model.Credentials;
import com.aliyun.mbaas.oss.model.TokenGenerator;

/**
 * Oss client configuration object with several options including the custom endpoint and the Cname.
 *
 */
public class ClientConfig {
	private String bucketName;
	private TokenGenerator tokenGenerator;
	private Credentials credentials;
	private String defaultEndpoint;
	private String customEndpoint;
	private String cname;
	
	/**
	 * Create default config with the specific bucket
	 * 
	 * The default values will be load from OSSClient 
	 * which set up globally.
	 * @param bucketName
	 */
	public ClientConfig(String bucketName) {
		this.bucketName = bucketName;
		// Read once at construction, so later changes made through OSSClient are not seen by this
		// config.
		this.tokenGenerator = OSSClient.a();
		this.credentials = OSSClient.b();
		this.defaultEndpoint = OSSClient.d();
		// With no custom endpoint, getEndpoint always falls back to defaultEndpoint.
		this.customEndpoint = null;
		this.cname = null;
	}

	/**
	 * Check if the host of the specific endpoint is Oss host.
	 * 
	 * @param endpoint
	 * @return
	 */
    private boolean isOssHost(String endpoint) {
        // The suffix match ignores case, so "X.ALIYUNCS.COM" matches too. A null endpoint throws
        // NullPointerException.
        return endpoint.toLowerCase().endsWith(".aliyuncs.com");
    }
    
	/**
	 * Get the bucket name of this client
	 * 
	 * @return
	 */
	public String getBucketName(){
		return this.bucketName;
	}

	public String sign(String objectKey, String method, String md5, String type, String content, String canonicalizedResource) {
		// Without a token generator, no signature is produced.
		if (tokenGenerator != null) {
			return tokenGenerator.a(objectKey, method, md5, type, content, canonicalizedResource);
		}

		return "";
	}

	public String getEndpoint(boolean customEndpoint) {
		// The custom endpoint is used only when it is asked for and has been set.
		if (customEndpoint && this.customEndpoint != null) {
			return this.customEndpoint;
		} else {
			return this.defaultEndpoint;
		}
	}

	public Credentials getCredentials() {
		return credentials;
	}

	/**
	 * According to the config, return the host.
	 * The endpoint is the custom one when requested and set, otherwise 
	 * the default one; an Oss endpoint is prefixed with the bucket name.
	 * 
	 * @param customEndpoint
	 * @return
	 */
	public String getHost(boolean customEndpoint) {
		String endpoint = this.getEndpoint(customEndpoint);
		// e.g. endpoint=oss-cn-hangzhou.aliyuncs.com; bucket=x-first; than return x-first.oss-cn-hangzhou.aliyuncs.com
        String host = isOssHost(endpoint) ? (getBucketName() + "." + endpoint) : endpoint;
        // Other hosts, such as a custom domain, are returned as is without the bucket prefix.
        return host;
	}
	
	public String getCname() {
		return cname;
	}
}
