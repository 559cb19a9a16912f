/*
 * Silences every level by overriding each public logging method with an empty body, so nothing is
 * formatted or written and the test level no longer throws. Construction still runs the Logs
 * setup, so the tag rule still applies.
 */
package net.bravavik.library.logging;

public class NoLogs extends Logs {

	public NoLogs(LogsContext context) {
		super(context);
	}

	public NoLogs(LogsContext context, int dataLengthCap) {
		super(context, dataLengthCap);
	}
	
	@Override
	public void d(String message, Object... data) { }

	@Override
	public void d(int string_id, Object... data) { }
	
	@Override
	public void t(String message, Object... data) { }

	@Override
	public void t(int string_id, Object... data) { }
	
	@Override
	public void i(String message, Object... data) { }

	@Override
	public void i(int string_id, Object... data) { }
	
	@Override
	public void w(String message, Object... data) { }
	
	@Override
	public void w(int string_id, Object... data) { }
	
	@Override
	public void e(String message, Object... data) { }
	
	@Override
	public void e(int string_id, Object... data) { }
	
}
