package com.melsatix.he;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
