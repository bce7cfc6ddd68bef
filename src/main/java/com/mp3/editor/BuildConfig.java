package com.mp3.editor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
