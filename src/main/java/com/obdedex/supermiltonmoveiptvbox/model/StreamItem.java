/*
 * An empty model class with no fields or methods.
 */
package com.obdedex.supermiltonmoveiptvbox.model;

public class StreamItem {
}
