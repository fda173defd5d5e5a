/*
 * Abstract base for items that report their time as a string.
 */
package com.selrivel.philipswelcomeeye.entity;

public abstract class BaseItem {
    public abstract String getTime();
}
