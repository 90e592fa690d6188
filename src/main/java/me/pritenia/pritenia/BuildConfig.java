package me.pritenia.pritenia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
