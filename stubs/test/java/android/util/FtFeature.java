// Stand-in for a Vivo device's feature service (test side): it answers from the system property
// "vivo.ftfeature", a bit mask of the supported features.
package android.util;

import android.os.SystemProperties;

public class FtFeature {
    public static boolean isFeatureSupport(int mask) {
        return (SystemProperties.getInt("vivo.ftfeature", 0) & mask) != 0;
    }
}
