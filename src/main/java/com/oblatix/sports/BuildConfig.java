package com.oblatix.sports;

public final class BuildConfig {
}
