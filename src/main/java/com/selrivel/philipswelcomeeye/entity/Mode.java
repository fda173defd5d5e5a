/*
 * Enumerates two states, Edit and Normal, with no data or behaviour attached.
 */
package com.selrivel.philipswelcomeeye.entity;

public enum Mode {
    Edit, Normal
}
