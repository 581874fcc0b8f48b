package us.renbenix.edit.sdk.core;

public final class BuildConfig {
}
