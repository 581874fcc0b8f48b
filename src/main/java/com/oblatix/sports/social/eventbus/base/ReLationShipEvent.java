package com.oblatix.sports.social.eventbus.base;

/**
 * Filled by postRelationShip; relationship is the raw int given there.
 */
public class ReLationShipEvent {

    public String  userId;
    public int     relationship;
}
