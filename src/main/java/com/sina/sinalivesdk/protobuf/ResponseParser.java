/*
 * Declares an empty public class in the protobuf package.
 */
package com.sina.sinalivesdk.protobuf;

public class ResponseParser {
}
