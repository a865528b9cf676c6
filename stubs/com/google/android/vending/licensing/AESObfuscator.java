/*
 * Stand-in for Google Play's licensing library (AESObfuscator), which this machine lacks. It only
 * takes what EvaSysMon hands it; the refusing licence check below never stores a response.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
