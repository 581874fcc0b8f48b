/* Stand-in for React Native (renderer with native code: its JS runtime can't run here): com.facebook.react.common.LifecycleState. */
package com.facebook.react.common;

public enum LifecycleState { BEFORE_CREATE, BEFORE_RESUME, RESUMED }
