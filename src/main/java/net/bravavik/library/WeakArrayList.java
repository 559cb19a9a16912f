/*
 * An empty, deprecated class with no fields or methods.
 */
package net.bravavik.library;

@Deprecated
public class WeakArrayList {
}
