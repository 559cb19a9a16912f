/*
 * Declares a public class that has no members.
 */
package net.bravavik.library;

public class Base94Coder {
}
