package com.taltalia.core.util;

/**
 * Flags kept as bits of one number.
 */
public class PermissionBits {

    public static boolean isBitSet(long bits, int index) {
        return (bits & (1L << index)) != 0;
    }

    public static long setBit(long bits, int index, boolean set) {
        return set ? bits | (1L << index) : bits & ~(1L << index);
    }
}
