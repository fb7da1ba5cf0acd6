package com.drariza.learningEnglish;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
