/*
 * Public class with no fields or methods, extending only Object.
 */
package com.sina.sinalivesdk.request;

public class RequestResult$STATE {
}
