package com.oblatix.sports.common;

/**
 * Marks classes whose fields are filled by reflection from JSON (their names must stay as
 * written).
 */
public interface DonotConfusion {
}
