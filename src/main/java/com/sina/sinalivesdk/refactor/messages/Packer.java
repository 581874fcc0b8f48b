/*
 * Declares an empty public class in the messages package.
 */
package com.sina.sinalivesdk.refactor.messages;

public class Packer {
}
