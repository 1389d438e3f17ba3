/*
 * Builder takes a ProactiveAppModule and builds a component whose zendesk() returns the Zendesk
 * instance.
 */
package di;

import zendesk.android.Zendesk;

public interface ProactiveComponent {

  public interface Builder {
    Builder setAppModule(ProactiveAppModule appModule);

    ProactiveComponent

    build

        ();
  }

  Zendesk zendesk();
}
