/*
 * Supplies a CoroutineDispatcher from a DispatcherModule; get() forwards the stored module to
 * provideSecondaryDispatcher, which passes module.b() through qj.d.e, while the primary and
 * tertiary factories use a() and c().
 */
package di;

import kotlinx.coroutines.CoroutineDispatcher;

public final class SecondaryDispatcherFactory implements qj.b_2 {
  public final DispatcherModule module;

  public SecondaryDispatcherFactory(DispatcherModule module) {
    this.module = module;
  }

  public static SecondaryDispatcherFactory create(DispatcherModule module) {
    return new SecondaryDispatcherFactory(module);
  }

  public static CoroutineDispatcher provideSecondaryDispatcher(DispatcherModule module) {
    return qj.d.e(module.b());
  }

  @Override
  public CoroutineDispatcher get() {
    return provideSecondaryDispatcher(module);
  }
}
