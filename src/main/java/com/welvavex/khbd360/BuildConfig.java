package com.welvavex.khbd360;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
