package net.bravavik.library;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
