/*
 * Supplies the conversation kit object from a ProactiveAppModule; get() forwards the stored module
 * to the static provideConversationKit, which passes component.a() through qj.d.e, so code holding
 * only the module can call it directly.
 */
package di;

public final class ConversationKitFactory implements qj.b_2 {
  public final ProactiveAppModule component;

  public ConversationKitFactory(ProactiveAppModule component) {
    this.component = component;
  }

  public static ConversationKitFactory create(ProactiveAppModule component) {
    return new ConversationKitFactory(component);
  }

  public static zendesk.conversationkit.android.a_2 provideConversationKit(ProactiveAppModule component) {
    return qj.d.e(component.a());
  }

  @Override
  public zendesk.conversationkit.android.a_2 get() {
    return provideConversationKit(this.component);
  }
}
