/*
 * Stand-in for Arrow's com.fernandocejas.arrow.checks.Preconditions (not served by any registry).
 * The one check the app calls hands on to Guava's Preconditions.
 */
package com.fernandocejas.arrow.checks;

public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        return com.google.common.base.Preconditions.checkNotNull(reference);
    }
}
