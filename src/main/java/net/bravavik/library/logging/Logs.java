/*
 * Wraps Android's Log with one tag per instance, per-level switches, and printf-style messages
 * given as text or as string resource ids. Every public level method goes through doLog, which
 * caps String arguments, formats the message and hands it to the level's implementation. That
 * implementation checks its switch, then writes to Log. Ids are resolved through English resources
 * that are built lazily.
 */
package net.bravavik.library.logging;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.util.Locale;

import net.bravavik.library.lazy.Lazy;

public class Logs {
	
	/**
	 * Public, mutable switches read on each log call, so they can be toggled at any time; they are
	 * checked only after formatting.
	 */
	public boolean DebugEnabled = true;
	public boolean InfoEnabled = true;
	public boolean WarnEnabled = true;
	public boolean ErrorEnabled = true;
	
	private static final int DefaultDataCapLength = 150;
	protected final String tag;
	protected final int dataCapLength;
	
	protected final Lazy<Resources> enRes;
	
	private final LogImplementation _logDebug = new DebugLogImplementation();
	private final LogImplementation _logInfo = new InfoLogImplementation();
	private final LogImplementation _logWarn = new WarnLogImplementation();
	private final LogImplementation _logError = new ErrorLogImplementation();

	public Logs(final LogsContext context) {
		tag = getTag(context);
		dataCapLength = DefaultDataCapLength;
		enRes = setupEnglishResources(context);
	}
	
	public Logs(final LogsContext context, final int dataLengthCap) {
		tag = getTag(context);
		dataCapLength = dataLengthCap;
		enRes = setupEnglishResources(context);
	}
	
	public void d(final String message, final Object... data) {
		doLog(message, data, _logDebug);
	}

	public void d(final int string_id, final Object... data) {
		doLog(string_id, data, _logDebug);
	}
	
	/**
	 * In this class the test level always throws; subclasses override it to make it usable.
	 */
	public void t(final String message, final Object... data) {
		throw new RuntimeException("Test logging method cannot be used without test logging enabled.");
	}

	public void t(final int string_id, final Object... data) {
		// Ignores the id and delegates to t(String), so it throws the same way.
		t((String)null);
	}
	
	public void i(final String message, final Object... data) {
		doLog(message, data, _logInfo);
	}

	public void i(final int string_id, final Object... data) {
		doLog(string_id, data, _logInfo);
	}
	
	public void w(final String message, final Object... data) {
		doLog(message, data, _logWarn);
	}
	
	public void w(final int string_id, final Object... data) {
		doLog(string_id, data, _logWarn);
	}
	
	public void e(final String message, final Object... data) {
		doLog(message, data, _logError);
	}
	
	public void e(final int string_id, final Object... data) {
		doLog(string_id, data, _logError);
	}
	
	private final String cap(String input) {
		// Keeps dataCapLength-1 characters plus an ellipsis, so the result is exactly
		// dataCapLength long: with the default 150, a 200-character string becomes 149 characters
		// and '…'.
		return (input.length() > dataCapLength) ? (new StringBuffer(input.substring(0, dataCapLength-1)).append("…")).toString() : input;
	}
	
	private final Lazy<Resources> setupEnglishResources(final LogsContext context) {
		// Without an Android Context the holder yields null, so any id-based call then fails with
		// a NullPointerException at getString.
		if(context.resourceContext == null)
			return Lazy.create((Resources)null);
		else
			return new EnglishResourcesLazy(context);
	}
	
	private final void doLog(final int string_id, final Object[] data, LogImplementation impl) {
		final String message = enRes.get().getString(string_id);
		doLog(message, data, impl);
	}
	
	private final void doLog(final String message, final Object[] data, LogImplementation impl) {
		
		// With no data the message is logged as is, without String.format, so a literal % in it is
		// not read as a format specifier.
		if(data.length == 0) {
			impl.log(message);
			return;
		}

		// Replaces String arguments in the caller's varargs array in place; other types reach
		// String.format untouched.
		for(int i = 0; i < data.length; i++)
			if(data[i] instanceof String)
				data[i] = cap((String)data[i]);
		
		impl.log(String.format(message, data));
	}

	protected static String getTag(final LogsContext context) {
		// The LogsContext subclass must be nested in another class, whose name becomes the tag;
		// for a top-level subclass, getEnclosingClass gives null and this throws.
		return context.getClass().getEnclosingClass().getName();
	}
	
	private interface LogImplementation {
		public void log(final String message);
	}
	
	class DebugLogImplementation implements LogImplementation {
		@Override
		public void log(final String message) {
			if(DebugEnabled)
				Log.d(tag, message);
		}
	}
	
	class InfoLogImplementation implements LogImplementation {
		@Override
		public void log(final String message) {
			if(InfoEnabled)
				Log.i(tag, message);
		}
	}
	
	class WarnLogImplementation implements LogImplementation {
		@Override
		public void log(final String message) {
			if(WarnEnabled)
				Log.w(tag, message);
		}
	}
	
	class ErrorLogImplementation implements LogImplementation {
		@Override
		public void log(final String message) {
			if(ErrorEnabled)
				Log.e(tag, message);
		}
	}
	
	/**
	 * Evaluated on the first id-based call and cached afterwards, since Lazy keeps the result
	 * until reset.
	 */
	class EnglishResourcesLazy extends Lazy<Resources> {

		private final LogsContext context;
		
		EnglishResourcesLazy(final LogsContext c) {
			context = c;
		}
		
		@Override
		protected Resources evaluate() {
			
			final Resources r = context.resourceContext.getResources();
			// Copied so that the app's own Configuration is left untouched. Forcing the US locale
			// makes id-based messages log in English whatever the device locale. A configuration
			// context gets its own assets, so the app's strings keep the device locale.
			final Configuration config = new Configuration(r.getConfiguration());
			config.locale = Locale.US;
			
			return context.resourceContext.createConfigurationContext(config).getResources();
		}
		
	}
}
