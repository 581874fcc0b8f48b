package com.oblatix.sports.social.eventbus.base;

/**
 * Posted after local media files were added or deleted, so local albums reload.
 */
public class LocalFileNotifyChangeEvent {
}
