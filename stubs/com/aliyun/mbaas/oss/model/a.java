/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.model.a, an object's access control. */
package com.aliyun.mbaas.oss.model;

public enum a { PRIVATE, PUBLIC_READ, PUBLIC_READ_WRITE }
