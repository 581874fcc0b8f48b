/*
 * Builds a copy of the given extras with each entry prefixed by the count type's name and an
 * underscore, so "x" under type T becomes "T_x"; null extras are skipped.
 */
package us.renbenix.edit.sdk.base;

import us.renbenix.edit.sdk.base.effect.CountType;

public class PGEditCountManager {
    public static void recordCount(CountType countType, String[] extras) {
        if(extras != null) {
            String[] newextras = new String[extras.length];
            for(int i = 0; i < newextras.length; i++) {
                newextras[i] = countType.name() + "_" + extras[i];
            }
        }

    }
}
