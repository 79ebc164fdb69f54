// Stand-in for Vivo's feature API, which only a Vivo device has; test classpath only. No feature
// is supported until a test sets its bit in features.
package android.util

object FtFeature {
    @JvmField
    var features = 0

    @JvmStatic
    fun isFeatureSupport(feature: Int): Boolean = features and feature != 0
}
