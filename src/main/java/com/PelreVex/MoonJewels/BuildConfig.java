package com.PelreVex.MoonJewels;

public final class BuildConfig {
  public static final boolean DEBUG = false;
};
