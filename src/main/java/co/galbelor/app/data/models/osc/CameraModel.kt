/*
 * Known camera models; toString returns each model's stored name string.
 */
package co.galbelor.app.data.models.osc

enum class CameraModel(val model: String) {
    THETA_SC2("RICOH THETA SC2"),
    THETA_Z1("RICOH THETA Z1"),
    UNKNOWN("CAMERA 360");

    override fun toString(): String {
        return model
    }

    companion object {
    }
}
