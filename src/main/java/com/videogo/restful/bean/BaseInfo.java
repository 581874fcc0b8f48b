/*
 * Holds the request parameters common to REST beans. The constructor copies client type, OS
 * version, client version, network type and client number from the ClientInfo singleton. sessionId
 * starts as the SDK's current session. Every field is marked @JsonParam, so
 * ReflectionUtils.getAnnotatedFieldValues sends these fields by reading them directly rather than
 * through the getters.
 */
package com.videogo.restful.bean;

import com.videogo.restful.ClientInfo;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.annotation.JsonParam;

/**
 * 基类
 * @ClassName: BaseInfo
 */
public class BaseInfo
{
    /**
     * Taken from the SDK when the bean is constructed, so a later login is not reflected until the
     * getter or setter runs.
     */
    @JsonParam(name="sessionId")
    private String sessionId = VideoGoNetSDK.getInstance().getSessionId();;
    @JsonParam(name="clientType")
    private String clientType;
    @JsonParam(name="osVersion")
    private String osVersion;
    @JsonParam(name="clientVersion")
    private String clientVersion;
    @JsonParam(name="netType")
    private String netType;
    @JsonParam(name="clientNo")
    private String clientNo;
    
    /** 
     * 读取客户端信息
     */
    public BaseInfo()
    {
        ClientInfo mClientInfo = ClientInfo.getInstance();
        this.clientType = mClientInfo.getClientType();
        this.osVersion = mClientInfo.getOsVersion();
        this.clientVersion = mClientInfo.getClientVersion();
        this.netType = mClientInfo.getNetType();
        this.clientNo = mClientInfo.getClientNo();
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    /**
     * 用户登陆信息
     */
    public String getSessionId()
    {
        // Overwrites the field with the SDK's current session each time. A value given to
        // setSessionId therefore lasts only until this getter is called.
        sessionId = VideoGoNetSDK.getInstance().getSessionId();
        return sessionId;
    }

    public String getClientType()
    {
        return clientType;
    }

    public String getOsVersion()
    {
        return osVersion;
    }

    public String getClientVersion()
    {
        return clientVersion;
    }

    public String getNetType()
    {
        return netType;
    }

    public String getClientNo()
    {
        return clientNo;
    }
}
