package ai.albeto.android.albeto.dataSource

/**
 * @description
 * ZERO_POINT_FIVE_X_SPEED 0.5 倍速
 * ONE_X_SPEED 1 倍速
 * ONE_POINT_FIVE_X_SPEED 1.5 倍速
 * TWO_X_SPEED 2 倍速
 */
enum class MultipleSpeedControls constructor(val speed: Float) {
    /**
     * Constants run in ascending speed order, so ordinal order matches speed order; 1f is normal
     * playback.
     */
    ZERO_POINT_FIVE_X_SPEED(0.5f),
    ONE_X_SPEED(1f),
    ONE_POINT_FIVE_X_SPEED(1.5f),
    TWO_X_SPEED(2f)
}
