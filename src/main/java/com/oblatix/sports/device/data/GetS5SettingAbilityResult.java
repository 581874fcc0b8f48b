/*
 * Parsed reply for one setting: result code (-1 until set), current value, option type and allowed
 * options.
 */
package com.oblatix.sports.device.data;

import com.videogo.restful.annotation.JsonField;

public class GetS5SettingAbilityResult {
	@JsonField(name = "rval")
	public int resultCode = -1;
	@JsonField(name = "current")
	public String current;
	@JsonField(name = "optionstype")
	public String optionsType;
	@JsonField(name = "options")
	public String[] options;
}
