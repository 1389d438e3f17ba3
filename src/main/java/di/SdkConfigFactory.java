/*
 * Supplies SdkConfig from an AppModule: get() and provideSdkConfig both pass module.a() through
 * qj.d.e, and create only wraps the module.
 */
package di;

public final class SdkConfigFactory implements qj.b_2 {
  public final AppModule module;

  public SdkConfigFactory(AppModule module) {
    this.module = module;
  }

  public static SdkConfig provideSdkConfig(AppModule module) {
    return qj.d.e(module.a());
  }

  public static SdkConfigFactory create(AppModule module) {
    return new SdkConfigFactory(module);
  }

  @Override
  public SdkConfig get() {
    return provideSdkConfig(this.module);
  }
}
