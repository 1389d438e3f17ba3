/*
 * Property reference to LoadingState's isLoading, usable as a one-argument getter function.
 */
package ai.albeto.android.albeto.dashboard

import dashboardmodel.LoadingState

internal val isLoadingReference = LoadingState::isLoading
