/*
 * Supplies Logs with an optional Android Context for resource lookups; the subclass's enclosing
 * class names the tag.
 */
package net.bravavik.library.logging;

import android.content.Context;

public abstract class LogsContext {
	public final Context resourceContext;
	public LogsContext() {
		resourceContext = null;
	}
	public LogsContext(final Context resourceContext) {
		this.resourceContext = resourceContext;
	}
}
