/*
 * Sorts Wi-Fi supplicant states into connection phases, using when expressions that each list
 * every state. The four handshake states and ASSOCIATING, together with COMPLETED, count as
 * connecting or connected. isInHandshake is that same set without COMPLETED. isValidState rejects
 * only INTERFACE_DISABLED, UNINITIALIZED and INVALID.
 */
package ai.albeto.android.albeto.common.util

import android.net.wifi.SupplicantState

object WifiStateChecker {

	fun isConnectingOrConnected(state: SupplicantState): Boolean = when (state) {
		SupplicantState.AUTHENTICATING,
		SupplicantState.ASSOCIATING,
		SupplicantState.ASSOCIATED,
		SupplicantState.FOUR_WAY_HANDSHAKE,
		SupplicantState.GROUP_HANDSHAKE,
		SupplicantState.COMPLETED,
			-> true

		// DORMANT counts as not connected here, even though isValidState accepts it.
		SupplicantState.DISCONNECTED,
		SupplicantState.INTERFACE_DISABLED,
		SupplicantState.INACTIVE,
		SupplicantState.SCANNING,
		SupplicantState.DORMANT,
		SupplicantState.UNINITIALIZED,
		SupplicantState.INVALID,
			-> false
	}

	fun isValidState(state: SupplicantState): Boolean = when (state) {
		SupplicantState.AUTHENTICATING,
		SupplicantState.ASSOCIATING,
		SupplicantState.ASSOCIATED,
		SupplicantState.FOUR_WAY_HANDSHAKE,
		SupplicantState.GROUP_HANDSHAKE,
		SupplicantState.COMPLETED,
		SupplicantState.DISCONNECTED,
		SupplicantState.INACTIVE,
		SupplicantState.SCANNING,
		SupplicantState.DORMANT,
			-> true

		SupplicantState.INTERFACE_DISABLED,
		SupplicantState.UNINITIALIZED,
		SupplicantState.INVALID,
			-> false
	}

	fun isInHandshake(state: SupplicantState): Boolean = when (state) {
		SupplicantState.AUTHENTICATING,
		SupplicantState.ASSOCIATING,
		SupplicantState.ASSOCIATED,
		SupplicantState.FOUR_WAY_HANDSHAKE,
		SupplicantState.GROUP_HANDSHAKE,
			-> true

		// COMPLETED is excluded because the connection is already established, so it is not in
		// progress.
		SupplicantState.COMPLETED,
		SupplicantState.DISCONNECTED,
		SupplicantState.INTERFACE_DISABLED,
		SupplicantState.INACTIVE,
		SupplicantState.SCANNING,
		SupplicantState.DORMANT,
		SupplicantState.UNINITIALIZED,
		SupplicantState.INVALID,
			-> false
	}

	fun isScanning(state: SupplicantState): Boolean = state == SupplicantState.SCANNING

	/**
	 * This differs from isValidState: INTERFACE_DISABLED counts as initialized here but as invalid
	 * there.
	 */
	fun isInitialized(state: SupplicantState): Boolean =
		state != SupplicantState.UNINITIALIZED && state != SupplicantState.INVALID
}
