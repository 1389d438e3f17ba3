/*
 * Appends each decibel value a flow emits to the view model's decibelQueue, in arrival order.
 */
package ai.albeto.android.albeto.anew.pages.recording

import kotlinx.coroutines.flow.FlowCollector

class DecibelCollector(private val fragment: RecordingFragment) : FlowCollector<Double> {
    override suspend fun emit(value: Double) {
        fragment.viewModel.decibelQueue.let {
            it.add(value)
        }
    }
}
