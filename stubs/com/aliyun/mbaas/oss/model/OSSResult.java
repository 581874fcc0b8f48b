/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.model.OSSResult, a request's result (no caller reads one). */
package com.aliyun.mbaas.oss.model;

public class OSSResult {
}
