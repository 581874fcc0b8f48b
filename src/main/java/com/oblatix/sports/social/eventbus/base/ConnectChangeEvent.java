package com.oblatix.sports.social.eventbus.base;

/**
 * state stays -1 until postConnectChange assigns the value passed to it.
 */
public class ConnectChangeEvent {
    public int state = -1;
}
