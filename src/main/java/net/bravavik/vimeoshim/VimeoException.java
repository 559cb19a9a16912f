/*
 * Checked exception that carries only a message string.
 */
package net.bravavik.vimeoshim;

public class VimeoException extends Exception {
    public VimeoException(String message) { super(message); }
}
