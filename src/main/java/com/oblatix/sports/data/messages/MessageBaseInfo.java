/*
 * Message bean whose fields are bound to JSON keys of the same names through JsonField, with the
 * nested object key mapped to a video info bean. Besides plain getters, it turns the numeric type
 * into display text from a string-array resource, caching that text, and checks the type against a
 * fixed set.
 */
package com.oblatix.sports.data.messages;

import android.text.TextUtils;

import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.videogo.restful.annotation.JsonField;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.resp.BaseVideoInfo;

/**
 * 消息基类
 * 
 */
public class MessageBaseInfo extends BaseInfo
{

  @JsonField(alternateNames = "type")
  private int type;
  @JsonField(alternateNames = "fromUsername")
  private String fromUsername = "";
  @JsonField(alternateNames = "nickname")
  private String nickname = "";
  @JsonField(alternateNames = "avatar")
  private String avatar = "";
  @JsonField(alternateNames = "fromId")
  private String fromId = "";
  @JsonField(alternateNames = "id")
  private String id = "";
  @JsonField(alternateNames = "title")
  private String title = "";
  @JsonField(alternateNames = "content")
  private String content = "";
  @JsonField(alternateNames = "url")
  private String url = "";
  @JsonField(alternateNames = "objectId")
  private String objectId = "";
  @JsonField(alternateNames = "createTime")
  private long createTime;

  @JsonField(alternateNames = "object")
  private BaseVideoInfo videoInfo;

  /**
   * Not annotated, so it is not bound to JSON; getActionText fills it lazily.
   */
  private String actionText;

  public String getNickname()
  {
    return nickname;
  }

  public String getAvatar()
  {
    return avatar;
  }

  public String getActionText()
  {
    // The type indexes messages_type_action directly, so type 2 yields the array's third entry.
    // Negative or out-of-range types return an empty string and cache nothing, so the resource is
    // read again on each call.
    if (TextUtils.isEmpty(actionText))
    {
      String[] actionTexts = DomorApplication.getInstance().getResources().getStringArray(R.array.messages_type_action);
      if (actionTexts == null || type >= actionTexts.length || type < 0)
      {
        return "";
      }
      else
      {
        actionText = actionTexts[type];
      }
    }
    return actionText;
  }

  public String getContent()
  {
    return content;
  }

  public long getCreateTime()
  {
    return createTime;
  }

  /**
   * isSupportedType scans this list linearly, so a type such as 3 or 9 reports false.
   */
  private static final int[] SUPPORTED_TYPES = { 1, 2, 4, 5, 6, 7, 8, 20, 21, 22, 23 };

  public boolean isSupportedType()
  {
    for (int i = 0; i < SUPPORTED_TYPES.length; i++)
    {
      if (type == SUPPORTED_TYPES[i])
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @return the type
   */
  public int getType()
  {
    return type;
  }

  public String getFromId()
  {
    return fromId;
  }

  /**
   * @return the videoInfo
   */
  public BaseVideoInfo getVideoInfo()
  {
    return videoInfo;
  }

  /**
   * @return the fromUsername
   */
  public String getFromUsername()
  {
    return fromUsername;
  }

  public String getUrl()
  {
    return url;
  }

  public String getObjectId()
  {
    return objectId;
  }
}
