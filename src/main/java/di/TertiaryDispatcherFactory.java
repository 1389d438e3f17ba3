/*
 * Supplies a CoroutineDispatcher from a DispatcherModule; get() forwards the stored module to
 * provideTertiaryDispatcher, which passes module.c() through qj.d.e, while the primary and
 * secondary factories use a() and b().
 */
package di;

import kotlinx.coroutines.CoroutineDispatcher;

public final class TertiaryDispatcherFactory implements qj.b_2 {
  public final DispatcherModule module;

  public TertiaryDispatcherFactory(DispatcherModule module) {
    this.module = module;
  }

  public static TertiaryDispatcherFactory create(DispatcherModule module) {
    return new TertiaryDispatcherFactory(module);
  }

  public static CoroutineDispatcher provideTertiaryDispatcher(DispatcherModule module) {
    return qj.d.e(module.c());
  }

  @Override
  public CoroutineDispatcher get() {
    return provideTertiaryDispatcher(module);
  }
}
