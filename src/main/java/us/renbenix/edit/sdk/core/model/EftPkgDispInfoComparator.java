/*
 * Orders two objects by comparing their String.valueOf text lexicographically; a null on either
 * side compares as equal (zero).
 */
package us.renbenix.edit.sdk.core.model;

import java.util.Comparator;

class EftPkgDispInfoComparator implements Comparator {

    final PGEftPkgDispInfo info;

    EftPkgDispInfoComparator(PGEftPkgDispInfo info) {
        this.info = info;
    }

    public int compare(Object object1, Object object2) {
        if (object1 == null || object2 == null) {
            return 0;
        }

        return (String.valueOf(object1)).compareTo(String.valueOf(object2));
    }
}
