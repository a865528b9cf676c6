/*
 * Stand-in for Google Play's licensing library (LicenseCheckerCallback), which this machine lacks:
 * the answers that EvaSysMon's callback takes.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int policyReason);

    void allow(int policyReason, String signedData, String signature);

    void dontAllow(int policyReason);

    void applicationError(int errorCode);
}
