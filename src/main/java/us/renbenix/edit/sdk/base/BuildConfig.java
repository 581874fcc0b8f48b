package us.renbenix.edit.sdk.base;

public final class BuildConfig {
}
