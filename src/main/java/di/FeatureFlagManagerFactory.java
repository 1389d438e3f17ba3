/*
 * Supplies the FeatureFlagManager from a ProactiveAppModule; get() forwards the stored module to
 * provideFeatureFlagManager, which passes component.b() through qj.d.e, and each get() repeats
 * that call on the same module.
 */
package di;

import zendesk.core.android.internal.app.FeatureFlagManager;

public final class FeatureFlagManagerFactory implements qj.b_2 {
  public final ProactiveAppModule component;

  public FeatureFlagManagerFactory(ProactiveAppModule component) {
    this.component = component;
  }

  public static FeatureFlagManagerFactory create(ProactiveAppModule component) {
    return new FeatureFlagManagerFactory(component);
  }

  public static FeatureFlagManager provideFeatureFlagManager(ProactiveAppModule component) {
    return qj.d.e(component.b());
  }

  @Override
  public FeatureFlagManager get() {
    return provideFeatureFlagManager(this.component);
  }
}
