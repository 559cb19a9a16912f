package net.bravavik.library.functional;

/**
 * Not returning or receiving anything
 */
public interface Proc
{
    /**
     * Action routine
     */
    void __();
}
