/*
 * Supplies the Android Context from an AppModule: get() and the static provideContext both pass
 * module.b() through qj.d.e, and create only wraps the module.
 */
package di;

import android.content.Context;

public final class ContextFactory implements qj.b_2 {
  public final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  public static Context provideContext(AppModule module) {
    return qj.d.e(module.b());
  }

  public static ContextFactory create(AppModule module) {
    return new ContextFactory(module);
  }

  @Override
  public Context get() {
    return provideContext(this.module);
  }
}
