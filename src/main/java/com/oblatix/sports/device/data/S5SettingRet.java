/*
 * Parsed reply to a setting request: result code defaulting to -1, message id, sequence number,
 * type and tier.
 */
package com.oblatix.sports.device.data;

import com.oblatix.sports.common.DonotConfusion;
import com.videogo.restful.annotation.JsonField;

public class S5SettingRet implements DonotConfusion {
	@JsonField(name = "rval")
	public int rval = -1;

	@JsonField(name = "msg_id")
	public int msg_id;

	@JsonField(name = "seqnum")
	public long seqnum;

	@JsonField(name = "type")
	public String type;

	@JsonField(name = "tier")
	public String tier;
}
