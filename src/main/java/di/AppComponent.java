/*
 * Interface for the application-wide graph: coroutine scope, settings repository, Context, event
 * dispatcher, SdkConfig, and a builder for the proactive messaging component.
 */
package di;

import android.content.Context;

import kotlinx.coroutines.g0_2;

import zendesk.android.events.internal.ZendeskEventDispatcher;
import zendesk.android.settings.internal.SettingsRepository;

public interface AppComponent {
  g0_2 coroutineScope();

  SettingsRepository settingsRepository();

  ProactiveComponent.Builder proactiveMessagingBuilder();

  Context context();

  ZendeskEventDispatcher eventDispatcher();

  SdkConfig sdkConfig();
}
