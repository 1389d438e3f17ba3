/*
 * Supplies a CoroutineDispatcher from a DispatcherModule; get() forwards the stored module to
 * providePrimaryDispatcher, which passes module.a() through qj.d.e, while the secondary and
 * tertiary factories use b() and c().
 */
package di;

import kotlinx.coroutines.CoroutineDispatcher;

public final class PrimaryDispatcherFactory implements qj.b_2 {
  public final DispatcherModule module;

  public PrimaryDispatcherFactory(DispatcherModule module) {
    this.module = module;
  }

  public static PrimaryDispatcherFactory create(DispatcherModule module) {
    return new PrimaryDispatcherFactory(module);
  }

  public static CoroutineDispatcher providePrimaryDispatcher(DispatcherModule module) {
    return qj.d.e(module.a());
  }

  @Override
  public CoroutineDispatcher get() {
    return providePrimaryDispatcher(module);
  }
}
