/*
 * Stand-in for Google Play's licensing library (Policy), which this machine lacks: only the
 * response codes that EvaSysMon reads.
 */
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0;
    int NOT_LICENSED = 1;
    int RETRY = 2;
}
