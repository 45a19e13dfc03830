// Stand-in for Fabric's io.fabric.sdk.android.Fabric (analytics is not rebuilt): starting it does
// nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Fabric fabric) {
        return fabric;
    }

    /**
     * Kits are ignored here; Fabric itself initialises them.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder debuggable(boolean enabled) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
