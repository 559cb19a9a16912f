/*
 * Raises log levels for test runs: debug and info go out as warnings, test messages as errors, and
 * warnings and errors gain a repeated banner prefix.
 */
package net.bravavik.library.logging;

public class TestLogs extends Logs {

	public TestLogs(LogsContext context) {
		super(context);
	}
	
	public TestLogs(LogsContext context, int dataLengthCap) {
		super(context, dataLengthCap);
	}
	
	@Override
	public void d(String message, Object... data) {
		// super.w calls the Logs version directly, not the override below, so rerouted debug
		// messages carry no warning banner.
		super.w(message, data);
	}

	@Override
	public void d(int string_id, Object... data) {
		super.w(string_id, data);
	}
	
	@Override
	public void t(String message, Object... data) {
		super.e(message, data);
	}

	@Override
	public void t(int string_id, Object... data) {
		super.e(string_id, data);
	}
	
	@Override
	public void i(String message, Object... data) {
		super.w(message, data);
	}

	@Override
	public void i(int string_id, Object... data) {
		super.w(string_id, data);
	}
	
	@Override
	public void w(String message, Object... data) {
		super.w("WARNING WARNING WARNING " + message, data);
	}
	
	@Override
	public void w(int string_id, Object... data) {
		// The id is resolved here so the banner can be prepended; Logs.w(String) then formats the
		// text with data.
		super.w("WARNING WARNING WARNING " + enRes.get().getString(string_id), data);
	}
	
	@Override
	public void e(String message, Object... data) {
		super.e("ERROR ERROR ERROR " + message, data);
	}
	
	@Override
	public void e(int string_id, Object... data) {
		super.e("ERROR ERROR ERROR " + enRes.get().getString(string_id), data);
	}


}
