package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric SDK kit base class (not served by any registry): a type that
 * Fabric.with accepts.
 */
public abstract class Kit {
}
