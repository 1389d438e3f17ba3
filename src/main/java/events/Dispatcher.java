package events;

/**
 * System event dispatcher.
 */
public interface Dispatcher {

	/**
	 * Takes the callback whose onEvent is handed each system event.
	 */
	void dispatch(Callback callback);

	// region Callbacks

	interface Callback {

		void onEvent(final Event event);
	}

	// endregion
}
