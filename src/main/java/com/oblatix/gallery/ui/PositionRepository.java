package com.oblatix.gallery.ui;

import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Screen positions of items, kept per page host so a page can leave where the next one starts.
 */
public class PositionRepository {
    private static final WeakHashMap<Object, PositionRepository> repositories = new WeakHashMap<>();

    private final HashMap<Long, Position> positions = new HashMap<>();
    private int offsetX;
    private int offsetY;

    public static class Position {
        public float x;
        public float y;
        public float z;
    }

    public static synchronized PositionRepository getInstance(Object host) {
        PositionRepository repository = repositories.get(host);
        if (repository == null) {
            repository = new PositionRepository();
            repositories.put(host, repository);
        }
        return repository;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /** Stores the position moved by the current offset. */
    public void putPosition(Long key, Position position) {
        Position stored = new Position();
        stored.x = position.x + offsetX;
        stored.y = position.y + offsetY;
        stored.z = position.z;
        positions.put(key, stored);
    }

    public void clear() {
        positions.clear();
    }
}
