package com.oblatix.sports.data.messages;

/**
 * 系统通知消息
 * 
 */
public class NoticeMessage extends MessageBaseInfo
{

}
