/*
 * Final class whose only member is an empty public constructor.
 */
package com.sina.sinalivesdk.refactor.services;

public final class ServiceHelper {
    public ServiceHelper() {
    }
}
