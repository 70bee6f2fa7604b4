// Stand-in for Play services' Preconditions: only checkNotEmpty.
package com.google.android.gms.common.internal;

public final class Preconditions {
    public static String checkNotEmpty(String value, Object message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return value;
    }
}
