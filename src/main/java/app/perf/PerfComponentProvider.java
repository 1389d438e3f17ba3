/*
 * Factory that builds a PerfManager from seven injected providers. The providers are only stored
 * at construction and resolved when get is called, so each get call resolves them again and
 * constructs a new PerfManager; create is a static shorthand for the constructor.
 */
package app.perf;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import components.LazyDependency;
import core.CoreApp;
import di.InstanceFactory;
import inject.InstanceProvider;
import installations.InstallationsService;
import perfconfig.PerfConfig;

public final class PerfComponentProvider implements InstanceFactory {
    public final InstanceProvider appProvider;
    public final InstanceProvider configProvider;
    public final InstanceProvider configResolverProvider;
    public final InstanceProvider installationsProvider;
    public final InstanceProvider remoteConfigProvider;
    public final InstanceProvider sessionManagerProvider;
    public final InstanceProvider transportProvider;

    @Override
    public PerfManager get() {
        // Each resolved value is cast to the type at its position in createPerfManager; the
        // configResolverProvider value fills the parameter named transportFactory, and a provider
        // yielding another type fails here with ClassCastException.
        return createPerfManager((CoreApp) this.appProvider.get(), (LazyDependency) this.configResolverProvider.get(), (InstallationsService) this.installationsProvider.get(), (LazyDependency) this.transportProvider.get(), (RemoteConfigManager) this.remoteConfigProvider.get(), (PerfConfig) this.configProvider.get(), (SessionManager) this.sessionManagerProvider.get());
    }


    /**
     * Arguments are stored by name; the field declaration order differs from this parameter order,
     * so match by name when editing.
     */
    public PerfComponentProvider(InstanceProvider appProvider, InstanceProvider configResolverProvider, InstanceProvider installationsProvider, InstanceProvider transportProvider, InstanceProvider remoteConfigProvider, InstanceProvider configProvider, InstanceProvider sessionManagerProvider) {
        this.appProvider = appProvider;
        this.configResolverProvider = configResolverProvider;
        this.installationsProvider = installationsProvider;
        this.transportProvider = transportProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.configProvider = configProvider;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    public static PerfComponentProvider create(InstanceProvider appProvider, InstanceProvider configResolverProvider, InstanceProvider installationsProvider, InstanceProvider transportProvider, InstanceProvider remoteConfigProvider, InstanceProvider configProvider, InstanceProvider sessionManagerProvider) {
        return new PerfComponentProvider(appProvider, configResolverProvider, installationsProvider, transportProvider, remoteConfigProvider, configProvider, sessionManagerProvider);
    }

    /**
     * Passes its arguments to the PerfManager constructor in the same order; the two
     * LazyDependency parameters are told apart only by position.
     */
    public static PerfManager createPerfManager(CoreApp app, LazyDependency transportFactory, InstallationsService installations, LazyDependency transportFactory2, RemoteConfigManager remoteConfigManager, PerfConfig perfConfig, SessionManager sessionManager) {
        return new PerfManager(app, transportFactory, installations, transportFactory2, remoteConfigManager, perfConfig, sessionManager);
    }
}
