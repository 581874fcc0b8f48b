/*
 * Holds one shared ConnectionPool, created when this class initializes.
 */
package com.sina.sinalivesdk.refactor.post;

final class PoolHolder {
    static ConnectionPool pool = new ConnectionPool();
}
