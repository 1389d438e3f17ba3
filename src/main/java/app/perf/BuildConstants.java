package app.perf;

/**
 * Build-specific constants of the performance SDK.
 */
public abstract class BuildConstants {

  /** Current version name of the Performance Monitoring SDK. */
  public static final String versionName = "21.0.3";

  public static final String logTag = "FIREPERF";

  public static final Boolean enabled = Boolean.valueOf(false);
}
