package com.BravoZa.tuimao;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
