// Stand-in for the Zendesk messaging SDK's factory (see zendesk.android.Zendesk).
package zendesk.messaging.android

class DefaultMessagingFactory
