/*
 * Holds one setting-capability reply: result, message id, sequence number, parameter and tier come
 * from JSON keys, while the key name and the child options list are plain fields.
 */
package com.oblatix.sports.device.data;

import com.oblatix.sports.common.DonotConfusion;
import com.videogo.restful.annotation.JsonField;

public class S5SettingAbility implements DonotConfusion {
	@JsonField(name = "rval")
	public int rval = -1;

	@JsonField(name = "msg_id")
	public int msg_id;

	@JsonField(name = "seqnum")
	public long seqnum;

	@JsonField(name = "param")
	public String param;

	@JsonField(name = "tier")
	public String tier;

	public S5SettingAbility(String mKey) {
		this.mKey = mKey;
	}

	/**
	 * Set only by the constructor and, like options, carries no JsonField binding.
	 */
	public String mKey;

	public ChildAbility[] options;

	public static class ChildAbility {
		@JsonField(name = "param")
		public String param;
		@JsonField(name = "current")
		public String current;
		@JsonField(name = "optionstype")
		public String optionsType;
		@JsonField(name = "options")
		public String[] options;
		@JsonField(name = "permission")
		public String permission;
	}
}
