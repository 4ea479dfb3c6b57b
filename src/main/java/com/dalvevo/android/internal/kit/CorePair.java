/*
 * Holds two public values of independent types that callers may reassign at any time; nothing is
 * checked or copied.
 */
package com.dalvevo.android.internal.kit;

/**
 * A mutable pair.
 */
public class CorePair<F, S> {
    public F first;
    public S second;

    public CorePair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
