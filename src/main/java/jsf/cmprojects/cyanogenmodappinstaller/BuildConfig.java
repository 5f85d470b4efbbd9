package jsf.cmprojects.cyanogenmodappinstaller;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
