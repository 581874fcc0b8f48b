package com.oblatix.sports.data.messages;

/**
 * 评论消息 
 * 
 */
public class CommentMessage extends MessageBaseInfo
{

}
