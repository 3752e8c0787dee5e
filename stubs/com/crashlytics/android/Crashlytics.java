/* Stand-in for Crashlytics (not served; the service is closed): a crash-report service is not rebuilt. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here; the real Crashlytics kit records crashes and offers logging calls.
 */
public class Crashlytics extends Kit {
}
