/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.model.Credentials (an access key pair). The app signs through its
 * TokenGenerator and never sets one, so this holds nothing. */
package com.aliyun.mbaas.oss.model;

public class Credentials {
}
