// Stand-in for Fabric's io.fabric.sdk.android.Kit (analytics is not rebuilt): the type of the
// kits handed to Fabric.
package io.fabric.sdk.android;

/**
 * Not generic and without abstract methods, unlike Fabric's Kit.
 */
public abstract class Kit {
}
