/* Stand-in for Fabric (not served; the service is closed): a crash-report service is not rebuilt. */
package io.fabric.sdk.android;

public abstract class Kit {
}
