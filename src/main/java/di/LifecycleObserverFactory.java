/*
 * Supplies the ProcessLifecycleObserver from an AppModule; get() forwards the stored module to
 * provideLifecycleObserver, which passes module.d() through qj.d.e, and create only wraps the
 * module.
 */
package di;

import zendesk.core.android.internal.app.ProcessLifecycleObserver;

public final class LifecycleObserverFactory implements qj.b_2 {
  public final AppModule module;

  public LifecycleObserverFactory(AppModule module) {
    this.module = module;
  }

  public static LifecycleObserverFactory create(AppModule module) {
    return new LifecycleObserverFactory(module);
  }

  public static ProcessLifecycleObserver provideLifecycleObserver(AppModule module) {
    return qj.d.e(module.d());
  }

  @Override
  public ProcessLifecycleObserver get() {
    return provideLifecycleObserver(this.module);
  }
}
