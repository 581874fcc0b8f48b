/*
 * Five log levels, declared from FOOTPRINT up to ERROR.
 */
package us.renbenix.edit.sdk.core.utils;

enum LogLevel {
	FOOTPRINT
	, DEBUG
	, INFO
	, WARNING
	, ERROR
	;
}
