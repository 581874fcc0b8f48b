package com.sina.sinalivesdk.refactor.services;

/**
 * No setters exist, so getters return 0, null and null. Only getName is synchronized.
 */
public final class ServiceInfoImpl implements ServiceInfo {
    private long id;
    private String name;
    private String url;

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
}
