/*
 * Implements the service info getters over private fields. Only getName is synchronized, so it
 * alone takes the instance lock.
 */
package com.sina.sinalivesdk.refactor.services;

public final class ServiceInfoImpl implements ServiceInfo {
    /**
     * id is a primitive long, so unlike the string fields it can never be null.
     */
    private long id;
    private String name;
    private String url;
    private String gdid;
    private String accessToken;
    private String uid;

    public ServiceInfoImpl() {
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public synchronized final String getName() {
        return name;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final String getGdid() {
        return gdid;
    }

    @Override
    public final String getAccessToken() {
        return accessToken;
    }

    @Override
    public final String getUid() {
        return uid;
    }
}
