/*
 * Builds two linked object graphs out of provider objects. builder().setAppModule(...).build()
 * creates AppComponentImpl, whose initialize stores one provider per dependency, each made from
 * its factory and the providers it needs. proactiveMessagingBuilder() hands that instance to
 * ProactiveComponentBuilderImpl, and after setAppModule(...).build() the ProactiveComponentImpl
 * reads the app providers through AppComponentImpl's static getters and chains them with its own,
 * ending in the provider behind zendesk(). Public accessors call get() on a stored provider and
 * cast the result, so values are requested only when an accessor runs.
 */
package di;

import android.content.Context;

import kotlinx.coroutines.g0_2;

import zendesk.android.Zendesk;
import zendesk.android.events.internal.ZendeskEventDispatcher;
import zendesk.android.internal.proactivemessaging.di.ProactiveMessagingModule;
import zendesk.android.settings.internal.SettingsRepository;

public abstract class ZendeskComponents {

  /**
   * Bound at construction to the AppComponentImpl whose providers the new component will read;
   * proactiveMessagingBuilder() creates one per call.
   */
  public static final class ProactiveComponentBuilderImpl implements ProactiveComponent.Builder {
    public final AppComponentImpl appComponent;

    /**
     * Assigned only by setAppModule and read by build, so setAppModule has to run before build.
     */
    public ProactiveAppModule appModule;

    public ProactiveComponentBuilderImpl(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ProactiveComponentBuilderImpl setAppModule(ProactiveAppModule appModule) {
      this.appModule = qj.d.b(appModule);
      return this;
    }

    @Override
    public ProactiveComponent build() {
      // After qj.d.a receives the module and its class, a fresh ProactiveMessagingModule and
      // um.a_2 are created on every build, so two built components never share those two modules.
      qj.d.a(this.appModule, ProactiveAppModule.class);
      return new ProactiveComponentImpl(this.appComponent, this.appModule, new ProactiveMessagingModule(), new um.a_2());
    }
  }

  /**
   * Each provider field is assigned in initialize; shared providers such as context, coroutine
   * scope and the retrofit service come from appComponent rather than being rebuilt here.
   */
  public static final class ProactiveComponentImpl implements ProactiveComponent {
    public mk.a_2 conversationKitProvider;

    public mk.a_2 zendeskProvider;

    public mk.a_2 proactiveTriggerProvider;

    public mk.a_2 proactiveEventsProvider;

    public mk.a_2 proactiveDataSourceProvider;

    public mk.a_2 proactiveApiProvider;

    public mk.a_2 clockProvider;

    public mk.a_2 proactiveMessagingApiProvider;

    public mk.a_2 messageProvider;

    public mk.a_2 eventsRecorderProvider;

    public mk.a_2 analyticsEventsProvider;

    public mk.a_2 proactiveMessagingManagerProvider;

    public mk.a_2 proactiveMessagingRepositoryProvider;

    public mk.a_2 proactiveMessagingStoreProvider;

    public mk.a_2 frontendEventsProvider;

    public mk.a_2 messageRepositoryProvider;

    /**
     * Assigned in the constructor before initialize, because every getter call in initialize
     * dereferences it and a null value would throw NullPointerException.
     */
    public final AppComponentImpl appComponent;

    public mk.a_2 proactiveConfigProvider;

    public final ProactiveComponentImpl self;

    public mk.a_2 storageProvider;

    @Override
    public Zendesk zendesk() {
      return (Zendesk) this.zendeskProvider.get();
    }

    /**
     * Wires providers in dependency order: each provider passed as an argument must already be
     * assigned above, or a null field would reach the factory. For example, frontendEventsProvider
     * needs messageRepositoryProvider; eventsRecorderProvider needs messageProvider,
     * frontendEventsProvider and conversationKitProvider; proactiveMessagingStoreProvider needs
     * eventsRecorderProvider and proactiveMessagingManagerProvider.
     */
    public final void initialize(ProactiveAppModule appModuleArg, ProactiveMessagingModule proactiveMessagingModuleArg, um.a_2 messageModuleArg) {
      this.conversationKitProvider = qj.a_2.a(ConversationKitFactory.create(appModuleArg));
      this.storageProvider = qj.a_2.a(StorageFactory.create(appModuleArg));
      // messageProvider uses the parent's retrofit service provider and messageRepositoryProvider
      // on the next line uses the parent's context provider, both through the same um.a_2
      // instance.
      this.messageProvider = qj.a_2.a(um.b_2.a(messageModuleArg, ZendeskComponents.AppComponentImpl.getRetrofitServiceProvider(this.appComponent)));
      this.messageRepositoryProvider = qj.a_2.a(um.c_2.a(messageModuleArg, ZendeskComponents.AppComponentImpl.getContextProvider(this.appComponent)));
      this.frontendEventsProvider = qj.a_2.a(zendesk.android.internal.frontendevents.c_2.a(this.messageRepositoryProvider, ZendeskComponents.AppComponentImpl.getTertiaryDispatcherProvider(this.appComponent)));
      this.eventsRecorderProvider = qj.a_2.a(zendesk.android.internal.frontendevents.b_2.a(this.messageProvider, ZendeskComponents.AppComponentImpl.getSdkConfigProvider(this.appComponent), this.frontendEventsProvider, this.conversationKitProvider, ZendeskComponents.AppComponentImpl.getNetworkServiceProvider(this.appComponent)));
      // proactiveTriggerProvider here and clockProvider below are stored as their factories return
      // them, without the qj.a_2.a wrapping used for their neighbours.
      this.proactiveTriggerProvider = zendesk.android.internal.proactivemessaging.b_2.a(ZendeskComponents.AppComponentImpl.getContextProvider(this.appComponent));
      this.proactiveEventsProvider = qj.a_2.a(zendesk.android.internal.proactivemessaging.g_2.a(this.conversationKitProvider, ZendeskComponents.AppComponentImpl.getCoroutineScopeProvider(this.appComponent)));
      // The one ProactiveMessagingModule instance feeds three providers: the API from the context
      // provider, the messaging API from the retrofit service provider, and the config with no
      // other input.
      this.proactiveApiProvider = qj.a_2.a(xm.c_2.a(proactiveMessagingModuleArg, ZendeskComponents.AppComponentImpl.getContextProvider(this.appComponent)));
      this.proactiveDataSourceProvider = qj.a_2.a(zendesk.android.internal.proactivemessaging.f.a(this.proactiveApiProvider, ZendeskComponents.AppComponentImpl.getTertiaryDispatcherProvider(this.appComponent)));
      this.clockProvider = wm.b_2.a(ZendeskComponents.AppComponentImpl.getUserAgentProvider(this.appComponent));
      this.proactiveMessagingApiProvider = qj.a_2.a(xm.a_2.a(proactiveMessagingModuleArg, ZendeskComponents.AppComponentImpl.getRetrofitServiceProvider(this.appComponent)));
      // Combines the parent's settings repository and coroutine scope with the data source, clock
      // and messaging API providers assigned just above.
      this.proactiveMessagingRepositoryProvider = qj.a_2.a(zendesk.android.internal.proactivemessaging.d.a(ZendeskComponents.AppComponentImpl.getSettingsRepositoryProvider(this.appComponent), this.proactiveDataSourceProvider, this.clockProvider, this.proactiveMessagingApiProvider, ZendeskComponents.AppComponentImpl.getCoroutineScopeProvider(this.appComponent)));
      this.proactiveConfigProvider = qj.a_2.a(xm.b_2.a(proactiveMessagingModuleArg));
      this.analyticsEventsProvider = qj.a_2.a(zendesk.android.internal.frontendevents.analyticsevents.b_2.a(this.eventsRecorderProvider, ZendeskComponents.AppComponentImpl.getCoroutineScopeProvider(this.appComponent), this.conversationKitProvider));
      // Takes eight providers: the parent's lifecycle observer and scope plus the trigger, events,
      // conversation kit, repository, config and analytics providers, all of which must be
      // assigned earlier in this method.
      this.proactiveMessagingManagerProvider = qj.a_2.a(zendesk.android.internal.proactivemessaging.c_2.a(ZendeskComponents.AppComponentImpl.getLifecycleObserverProvider(this.appComponent), ZendeskComponents.AppComponentImpl.getCoroutineScopeProvider(this.appComponent), this.proactiveTriggerProvider, this.proactiveEventsProvider, this.conversationKitProvider, this.proactiveMessagingRepositoryProvider, this.proactiveConfigProvider, this.analyticsEventsProvider));
      this.proactiveMessagingStoreProvider = qj.a_2.a(vm.b_2.a(this.eventsRecorderProvider, ZendeskComponents.AppComponentImpl.getPrimaryDispatcherProvider(this.appComponent), this.proactiveMessagingManagerProvider));
      // Built from storage, the parent's scope and event dispatcher, conversation kit and the
      // messaging store; this is the value zendesk() casts and returns.
      this.zendeskProvider = qj.a_2.a(zendesk.android.f.a(this.storageProvider, ZendeskComponents.AppComponentImpl.getCoroutineScopeProvider(this.appComponent), ZendeskComponents.AppComponentImpl.getEventDispatcherProvider(this.appComponent), this.conversationKitProvider, this.proactiveMessagingStoreProvider));
      // The field is declared after this method, which Java allows; it depends only on the app
      // module, so its place in the order does not matter.
      this.featureFlagManagerProvider = qj.a_2.a(FeatureFlagManagerFactory.create(appModuleArg));
    }

    public mk.a_2 featureFlagManagerProvider;

    /**
     * self and appComponent are set before initialize, which reads appComponent through the static
     * getters.
     */
    public ProactiveComponentImpl(AppComponentImpl appComponent, ProactiveAppModule appModuleArg, ProactiveMessagingModule proactiveMessagingModuleArg, um.a_2 messageModuleArg) {
      this.self = this;
      this.appComponent = appComponent;
      initialize(appModuleArg, proactiveMessagingModuleArg, messageModuleArg);
    }
  }

  /**
   * appModule is set through setAppModule, while networkModule and sdkModule are public fields
   * that build fills with new instances when they are null.
   */
  public static final class AppComponentBuilder {
    public AppModule appModule;
    public zendesk.android.internal.network.d networkModule;
    public DispatcherModule sdkModule;

    /**
     * With only setAppModule called, both networkModule and sdkModule are null, so build creates a
     * new one of each; a module already assigned to either field is kept.
     */
    public AppComponent

    build

        () {
      qj.d.a(this.appModule, AppModule.class);
      if (this.networkModule == null) {
        this.networkModule = new zendesk.android.internal.network.d();
      }
      if (this.sdkModule == null) {
        this.sdkModule = new DispatcherModule();
      }
      // A new AppComponentImpl is created on every call, but a second build reuses the
      // networkModule and sdkModule filled in by the first.
      return new AppComponentImpl(this.appModule, this.networkModule, this.sdkModule);
    }

    public AppComponentBuilder setAppModule(AppModule appModule) {
      this.appModule = qj.d.b(appModule);
      return this;
    }

  }

  /**
   * initialize creates every provider field, and each AppComponent method calls get() on one of
   * them and casts the result.
   */
  public static final class AppComponentImpl implements AppComponent {
    public mk.a_2 authInterceptorProvider;

    public mk.a_2 coroutineScopeProvider;

    public mk.a_2 userAgentProvider;

    public mk.a_2 retrofitServiceProvider;

    public mk.a_2 networkConfigProvider;

    public mk.a_2 lifecycleObserverProvider;

    public mk.a_2 eventDispatcherProvider;

    public mk.a_2 requestFactoryProvider;

    public mk.a_2 settingsCacheProvider;

    public mk.a_2 settingsRepositoryProvider;

    public mk.a_2 interceptorProvider;

    /**
     * Same object as this; set first in the constructor and passed to each
     * ProactiveComponentBuilderImpl.
     */
    public final AppComponentImpl component;

    public mk.a_2 sdkConfigProvider;

    public mk.a_2 networkServiceProvider;

    public mk.a_2 primaryDispatcherProvider;

    public mk.a_2 secondaryDispatcherProvider;

    public mk.a_2 settingsApiProvider;

    public mk.a_2 contextProvider;

    public mk.a_2 tertiaryDispatcherProvider;

    // Accessors used by the proactive messaging component.
    public static mk.a_2 getSettingsRepositoryProvider(AppComponentImpl component) {
      return component.settingsRepositoryProvider;
    }

    public static mk.a_2 getLifecycleObserverProvider(AppComponentImpl component) {
      return component.lifecycleObserverProvider;
    }

    public static mk.a_2 getPrimaryDispatcherProvider(AppComponentImpl component) {
      return component.primaryDispatcherProvider;
    }

    public static mk.a_2 getEventDispatcherProvider(AppComponentImpl component) {
      return component.eventDispatcherProvider;
    }

    public static mk.a_2 getRetrofitServiceProvider(AppComponentImpl component) {
      return component.retrofitServiceProvider;
    }

    public static mk.a_2 getContextProvider(AppComponentImpl component) {
      return component.contextProvider;
    }

    public static mk.a_2 getTertiaryDispatcherProvider(AppComponentImpl component) {
      return component.tertiaryDispatcherProvider;
    }

    public static mk.a_2 getSdkConfigProvider(AppComponentImpl component) {
      return component.sdkConfigProvider;
    }

    public static mk.a_2 getNetworkServiceProvider(AppComponentImpl component) {
      return component.networkServiceProvider;
    }

    public static mk.a_2 getCoroutineScopeProvider(AppComponentImpl component) {
      return component.coroutineScopeProvider;
    }

    public static mk.a_2 getUserAgentProvider(AppComponentImpl component) {
      return component.userAgentProvider;
    }

    /**
     * The cast is unchecked at compile time, so a provider that yields another type fails here
     * with ClassCastException.
     */
    @Override
    public g0_2 coroutineScope() {
      return (g0_2) this.coroutineScopeProvider.get();
    }

    @Override
    public SettingsRepository settingsRepository() {
      return (zendesk.android.settings.internal.SettingsRepository) this.settingsRepositoryProvider.get();
    }

    /**
     * Each call gives a new builder tied to this component, so several proactive components built
     * from it read the same provider fields.
     */
    @Override
    public ProactiveComponent.Builder proactiveMessagingBuilder() {
      return new ProactiveComponentBuilderImpl(this.component);
    }

    @Override
    public Context context() {
      return (Context) contextProvider.get();
    }

    @Override
    public ZendeskEventDispatcher eventDispatcher() {
      return (ZendeskEventDispatcher) eventDispatcherProvider.get();
    }

    @Override
    public SdkConfig sdkConfig() {
      return (SdkConfig) sdkConfigProvider.get();
    }

    /**
     * Order follows dependencies, with sdkConfig and context first because later providers read
     * them. Tracing settingsRepositoryProvider: it uses settingsCache, which uses settingsApi,
     * userAgent and sdkConfig; settingsApi uses the retrofit service, which uses sdkConfig,
     * requestFactory and networkConfig; requestFactory uses authInterceptor and interceptor.
     * eventDispatcher has to follow secondaryDispatcher, its only input.
     */
    public final void initialize(AppModule appModuleArg, zendesk.android.internal.network.d networkModuleArg, DispatcherModule sdkModuleArg) {
      this.sdkConfigProvider = qj.a_2.a(SdkConfigFactory.create(appModuleArg));
      this.contextProvider = qj.a_2.a(ContextFactory.create(appModuleArg));
      // Stored without qj.a_2.a; the next line casts it to zendesk.android.internal.network.c_2,
      // so that cast succeeds only while this line stores a value of that type.
      this.networkServiceProvider = zendesk.android.internal.network.c_2.a(this.contextProvider, this.sdkConfigProvider);
      this.authInterceptorProvider = qj.a_2.a(zendesk.android.internal.network.a_2.a(this.sdkConfigProvider, (zendesk.android.internal.network.c_2) this.networkServiceProvider));
      // The builder's network module instance feeds the interceptor, request factory, user agent,
      // network config and retrofit service providers, so all five share it.
      this.interceptorProvider = qj.a_2.a(zendesk.android.internal.network.e_2.b(networkModuleArg, this.contextProvider));
      this.requestFactoryProvider = qj.a_2.a(zendesk.android.internal.network.h_2.a(networkModuleArg, this.authInterceptorProvider, this.interceptorProvider));
      this.userAgentProvider = qj.a_2.a(zendesk.android.internal.network.g_2.a(networkModuleArg));
      this.networkConfigProvider = qj.a_2.a(zendesk.android.internal.network.f.a(networkModuleArg, this.userAgentProvider));
      this.retrofitServiceProvider = qj.a_2.a(zendesk.android.internal.network.i_2.a(networkModuleArg, this.sdkConfigProvider, this.requestFactoryProvider, this.networkConfigProvider));
      this.settingsApiProvider = qj.a_2.a(SettingsApiFactory.create(appModuleArg, this.retrofitServiceProvider));
      this.settingsCacheProvider = qj.a_2.a(zendesk.android.settings.internal.c_2.a(this.settingsApiProvider, this.userAgentProvider, this.sdkConfigProvider));
      this.settingsRepositoryProvider = qj.a_2.a(zendesk.android.settings.internal.b_2.a(this.settingsCacheProvider));
      this.secondaryDispatcherProvider = qj.a_2.a(SecondaryDispatcherFactory.create(sdkModuleArg));
      this.eventDispatcherProvider = qj.a_2.a(zendesk.android.events.internal.a_2.a(this.secondaryDispatcherProvider));
      this.coroutineScopeProvider = qj.a_2.a(CoroutineScopeFactory.create(appModuleArg));
      this.tertiaryDispatcherProvider = qj.a_2.a(TertiaryDispatcherFactory.create(sdkModuleArg));
      this.primaryDispatcherProvider = qj.a_2.a(PrimaryDispatcherFactory.create(sdkModuleArg));
      this.lifecycleObserverProvider = qj.a_2.a(LifecycleObserverFactory.create(appModuleArg));
    }

    /**
     * component is assigned before initialize, which receives the three modules resolved by
     * AppComponentBuilder.build.
     */
    public AppComponentImpl(AppModule appModuleArg, zendesk.android.internal.network.d networkModuleArg, DispatcherModule sdkModuleArg) {
      this.component = this;
      initialize(appModuleArg, networkModuleArg, sdkModuleArg);
    }
  }

  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }
}
