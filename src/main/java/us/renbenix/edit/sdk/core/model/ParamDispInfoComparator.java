/*
 * Orders locale keys of a PGParamDispInfo language map by comparing their String.valueOf text
 * lexicographically; a null on either side compares as equal.
 */
package us.renbenix.edit.sdk.core.model;

import java.util.Comparator;

class ParamDispInfoComparator implements Comparator {

    final PGParamDispInfo info;

    ParamDispInfoComparator(PGParamDispInfo info) {
        this.info = info;
    }

    public int compare(Object object1, Object object2) {
        if (object1 == null || object2 == null) {
            return 0;
        }

        return (String.valueOf(object1)).compareTo(String.valueOf(object2));
    }
}
