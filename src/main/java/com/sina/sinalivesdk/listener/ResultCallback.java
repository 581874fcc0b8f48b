package com.sina.sinalivesdk.listener;

/**
 * 请求结果回调：code 为结果码，message 为说明，detail 为服务器或网络给出的详情
 */
public interface ResultCallback<T> {

    void onResult(int code, String message, String detail);
}
