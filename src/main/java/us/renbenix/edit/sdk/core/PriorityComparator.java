package us.renbenix.edit.sdk.core;

import java.util.Comparator;

import us.renbenix.edit.sdk.core.effect.PGAbsEffect;

class PriorityComparator implements Comparator {
    final PGEditCoreAPI api;

    PriorityComparator(PGEditCoreAPI paramPG3x3ColorEditCore) {
        this.api = paramPG3x3ColorEditCore;
    }

    @Override
    public int compare(Object paramObject1, Object paramObject2) {
        return compareEffects((PGAbsEffect) paramObject1, (PGAbsEffect) paramObject2);
    }

    public int compareEffects(PGAbsEffect paramPGAbsEffect1, PGAbsEffect paramPGAbsEffect2) {
        int result = 0;
        if (paramPGAbsEffect1.getPriority() < paramPGAbsEffect2.getPriority()) result = -1;
        else if (paramPGAbsEffect1.getPriority() > paramPGAbsEffect2.getPriority()) result = 1;
        return result;
    }
}
