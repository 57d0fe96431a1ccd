package com.quatetec.p2p;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.quatetec.p2p";
  public static final boolean BLOCK_LOG = false;
  public static final String BUILD_TYPE = "release";
}
