/*
 * Read-only view of a service's id, name, url, gdid, access token and uid.
 */
package com.sina.sinalivesdk.refactor.services;

public interface ServiceInfo {
    long getId();

    String getName();

    String getUrl();

    String getGdid();

    String getAccessToken();

    String getUid();
}
