/*
 * Orders effects by ascending getPriority, so sorting with it puts lower priorities first. It
 * compares with less-than and greater-than instead of subtracting, which avoids int overflow. For
 * example, priorities 3 and 5 give -1, and equal priorities give 0.
 */
package us.renbenix.edit.sdk.core;

import java.util.Comparator;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;

class PriorityComparator implements Comparator {
    final PGEditCoreAPI api;

    PriorityComparator(PGEditCoreAPI api) {
        this.api = api;
    }

    @Override
    public int compare(Object first, Object second) {
        // Both arguments must be PGAbsEffect, or the casts throw ClassCastException.
        return compareEffects((PGAbsEffect) first, (PGAbsEffect) second);
    }

    public int compareEffects(PGAbsEffect effect1, PGAbsEffect effect2) {
        int result = 0;
        if (effect1.getPriority() < effect2.getPriority()) result = -1;
        else if (effect1.getPriority() > effect2.getPriority()) result = 1;
        return result;
    }
}
