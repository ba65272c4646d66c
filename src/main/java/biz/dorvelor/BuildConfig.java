package biz.dorvelor;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
