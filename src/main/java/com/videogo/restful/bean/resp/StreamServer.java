/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.videogo.restful.bean.resp;

public class StreamServer {
}
