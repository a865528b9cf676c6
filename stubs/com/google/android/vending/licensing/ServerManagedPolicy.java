/*
 * Stand-in for Google Play's licensing library (ServerManagedPolicy), which this machine lacks.
 * Nothing is cached: every check goes to the licence server's stand-in, which refuses.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
