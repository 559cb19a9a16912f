package net.bravavik.library;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import net.bravavik.library.logging.Logs;

/**
 * Subclasses supply action(); act() runs it and logs any Exception with its message, class name
 * and full trace instead of rethrowing. Errors still propagate.
 */
public abstract class StackTraceUtil {

	final private Logs log;

	public StackTraceUtil(Logs log) {
		super();
		this.log = log;
	}

	public void act() {
		try {
			action();
		} catch (Exception e) {
			log.e("%s (%s)", e.getMessage(), e.getClass().getName());
			log.e(getStackTrace(e));
		}
	}

	public abstract void action();

	/**
	 * Returns the stack trace of a {@link Throwable} object as a {@link String},
	 * in the standard Java format.
	 *<p>
	 * @param e the {@code Throwable} to get the stack trace from
	 * @return a string representation of the stack trace
	 *</p>
	 */
	public static String getStackTrace(Throwable e) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		return result.toString();
	}

	public static String getCustomStackTrace(Throwable e) {
		final StringBuilder sb = new StringBuilder();
		sb.append("BOO-BOO: "+ e.toString());
		final String newLine = System.getProperty("line.separator");
		sb.append(newLine);
		// Unlike getStackTrace, this lists only this throwable's own frames, with no causes or
		// suppressed exceptions.
		StackTraceElement[] stackTrace = e.getStackTrace();
		for (int i = 0; i < stackTrace.length; i++) {
			sb.append(stackTrace[i]);
			sb.append(newLine);
		}
		return sb.toString();
	}
}
