/*
 * Supplies the g0_2 coroutine scope from an AppModule: get() and provideCoroutineScope both pass
 * module.c() through qj.d.e, and create only wraps the module.
 */
package di;

import kotlinx.coroutines.g0_2;

public final class CoroutineScopeFactory implements qj.b_2 {
  public final AppModule module;

  public CoroutineScopeFactory(AppModule module) {
    this.module = module;
  }

  public static CoroutineScopeFactory create(AppModule module) {
    return new CoroutineScopeFactory(module);
  }

  public static g0_2 provideCoroutineScope(AppModule module) {
    return qj.d.e(module.c());
  }

  @Override
  public g0_2 get() {
    return provideCoroutineScope(this.module);
  }
}
