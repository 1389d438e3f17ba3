/*
 * Supplies the settings API object from an AppModule and a second provider: each get() fetches
 * sourceProvider's current value, casts it to e0_2 and hands both to provideSettingsApi, which
 * passes module.e(retrofit) through qj.d.e.
 */
package di;

import retrofit2.e0_2;

public final class SettingsApiFactory implements qj.b_2 {
  public final AppModule module;

  public final mk.a_2 sourceProvider;

  public SettingsApiFactory(AppModule module, mk.a_2 sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  public static SettingsApiFactory create(AppModule module, mk.a_2 sourceProvider) {
    return new SettingsApiFactory(module, sourceProvider);
  }

  public static zendesk.android.settings.internal.a_2 provideSettingsApi(AppModule module, e0_2 retrofit) {
    return qj.d.e(module.e(retrofit));
  }

  @Override
  public zendesk.android.settings.internal.a_2 get() {
    return provideSettingsApi(this.module, (e0_2) this.sourceProvider.get());
  }
}
