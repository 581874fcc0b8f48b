package com.oblatix.sports.data.messages;

/**
 * 点赞消息
 * 
 */
public class FavourMessage extends MessageBaseInfo
{

}
