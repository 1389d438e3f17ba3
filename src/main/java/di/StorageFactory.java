/*
 * Supplies the zm.a_2 storage object from a ProactiveAppModule; get() forwards the stored module
 * to provideStorage, which passes component.c() through qj.d.e.
 */
package di;

public final class StorageFactory implements qj.b_2 {
  public final ProactiveAppModule component;

  public StorageFactory(ProactiveAppModule component) {
    this.component = component;
  }

  public static StorageFactory create(ProactiveAppModule component) {
    return new StorageFactory(component);
  }

  public static zm.a_2 provideStorage(ProactiveAppModule component) {
    return qj.d.e(component.c());
  }

  @Override
  public zm.a_2 get() {
    return provideStorage(this.component);
  }
}
