package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.base.util.FlowEventBus

/**
 * Collects "HOUR_PACKET_SUCCESS" events from the FlowEventBus.
 */
class HourPacketSuccessCollector(private val owner: GetPremiumFragment) {

    /**
     * Subscribes to the HOUR_PACKET_SUCCESS event and forwards emitted events
     * to the success handler.
     */
    suspend fun collect() {
        // A new handler is created on each call, bound to this owner fragment.
        val handler = HourPacketListener(owner)
        FlowEventBus.subscribe("HOUR_PACKET_SUCCESS", handler)
    }
}
