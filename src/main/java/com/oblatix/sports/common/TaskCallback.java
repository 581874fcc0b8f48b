package com.oblatix.sports.common;

/**
 * ActivityTaskExecutor's task callback under its top-level name.
 */
public interface TaskCallback extends ActivityTaskExecutor.TaskCallback {
}
