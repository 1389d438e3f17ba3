/*
 * Lists the supported vendors; TORSATEC is the only value defined.
 */
package ai.albeto.android.albeto.dataSource.recorderDevice

/**
 * 支持的供应商类型
 */
enum class VendorGenreModel {
    TORSATEC
}
