/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.model.OperationType, what a RequestTask does. */
package com.aliyun.mbaas.oss.model;

public enum OperationType { SAVEFILE, SAVEBYTES, GETFILE, GETBYTES, DELETE, COPY, META }
