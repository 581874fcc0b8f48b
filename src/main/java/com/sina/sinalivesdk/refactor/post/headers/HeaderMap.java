/*
 * Wraps a HashMap from header names to value lists behind the raw Map interface. get and
 * containsKey match names ignoring case by first looking up the stored spelling. put, remove and
 * the other methods pass keys straight to the HashMap, so they are case-sensitive.
 */
package com.sina.sinalivesdk.refactor.post.headers;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HeaderMap implements Map {
    private Map<String, List<String>> headers;

    public HeaderMap() {
        this.headers = new HashMap<String, List<String>>();
    }

    // returns the stored key that matches ignoring case, or the key itself
    private String findKey(Object key) {
        if (key == null) {
            return null;
        }

        // This is a linear scan over the stored keys. If two keys differ only in case, whichever
        // the HashMap iterates first wins.
        Set<String> keys = keySet();
        // A key that is not a String throws ClassCastException here.
        String stringKey = (String) key;
        if (keys != null) {
            for (String k : keys) {
                if (k != null && stringKey.toLowerCase().equals(k.toLowerCase())) {
                    stringKey = k;
                    break;
                }
            }
        }

        return stringKey;
    }

    @Override
    public final void clear() {
        this.headers.clear();
    }

    @Override
    public final boolean containsKey(Object k) {
        String key = findKey(k);
        return this.headers.containsKey(key);
    }

    @Override
    public final boolean containsValue(Object v) {
        return this.headers.containsValue(v);
    }

    @Override
    public final Set<Map.Entry<String, List<String>>> entrySet() {
        return this.headers.entrySet();
    }

    @Override
    public final Object get(Object k) {
        String key = findKey(k);
        return this.headers.get(key);
    }

    @Override
    public final boolean isEmpty() {
        return this.headers.isEmpty();
    }

    @Override
    public final Set<String> keySet() {
        return this.headers.keySet();
    }

    @Override
    public final Object put(Object k, Object v) {
        // Keys are stored as given, so putting Accept after accept adds a second entry, and get
        // then returns whichever one findKey meets first.
        return this.headers.put((String) k, (List<String>) v);
    }

    @Override
    public final void putAll(Map map) {
        this.headers.putAll(map);
    }

    @Override
    public final Object remove(Object k) {
        // Removal matches case exactly, so remove("accept") misses a stored "Accept".
        return this.headers.remove(k);
    }

    @Override
    public final int size() {
        return this.headers.size();
    }

    @Override
    public final Collection<List<String>> values() {
        return this.headers.values();
    }
}
