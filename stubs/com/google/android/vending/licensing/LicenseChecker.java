/*
 * Stand-in for Google Play's licensing library and its licence server, which this machine lacks.
 * As a licence server's stand-in it always refuses: every check answers dontAllow(NOT_LICENSED).
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenseChecker {
    private static final String TAG = "LicenseChecker";

    public LicenseChecker(Context context, Policy policy) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        Log.i(TAG, "no licence server here: not licensed");
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
