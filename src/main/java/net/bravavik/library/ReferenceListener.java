/*
 * Listener told when a reference is released, along with the reference count.
 */
package net.bravavik.library;

import java.util.EventListener;

public interface ReferenceListener extends EventListener
{
    public void referenceReleased(int referenceCount);
}
