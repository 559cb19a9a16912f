/*
 * Reads the status, headers and body of a response from the HttpURLConnection that HttpRequest
 * passes over in a ToResponse. body() picks a charset from the Content-Type header, using UTF-8
 * when none is given. It then chooses a stream with getResponseStream, buffers it, and copies it
 * into memory through copy, which reports the running byte count to the instance's progress
 * listener. A listener therefore has to be set with setProgress before body() is called if it is
 * to see the download. extractLengthFromRange is static and stands apart from the connection.
 */
package net.bravavik.library.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bravavik.library.Strings;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;

/**
 * Use an <code>HttpResponse</code> instance to read data
 * from a response from an HTTP server, retrieved via
 * <code>HttpRequest</code>.
 *
 */
public class HttpResponse {
	private static final int BUFFER_SIZE = 8192;

	private final HttpURLConnection connection;
    /**
     * Starts as the no-op listener, so copy can call it without a null check.
     */
    private DownloadProgress progress = DownloadProgress.DEFAULT;

	public HttpResponse(HttpRequest.ToResponse values) {
		this.connection = values.connection;
	}
	
	@Override
	public String toString() {
		return new StringBuffer()
			.append(new StringBuffer()
				.append(connection.getRequestMethod())
				.append(' ')
				.toString())
			.append(connection.getURL())
			.toString();
	}

	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	public String getHeader(String name) {
		return connection.getHeaderField(name);
	}

	public Map<String, List<String>> getHeaders() {
		return connection.getHeaderFields();
	}

	/**
	 * Loads the whole body into memory; copy closes the stream afterwards. A charset name the JVM
	 * does not support makes toString throw UnsupportedEncodingException.
	 */
	public String body() throws IOException {
		String contentType = connection.getHeaderField("Content-Type");
		String charset = Tools.findHeaderParam(contentType, "charset");
		if (Strings.isBlank(charset))
			charset = "UTF-8";
		log.d("Got content type and char set: %s, %s", contentType, charset);
		// HttpURLConnection gives the default -1 when the header is absent or not a number. Here
		// the length only decides whether a failed error read is rethrown.
		int contentLength = connection.getHeaderFieldInt("Content-Length", -1);
		log.d("Content length: %d", contentLength);
		log.d("Creating byte array stream.");
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		log.d("Copying response through buffer to byte array stream.");
		copy(buffer(getResponseStream(contentLength)), output);
		log.d("Converting byte array to string.");
		return output.toString(charset);
	}

	/**
	 * A status below 400 reads the normal stream. Otherwise it takes the error stream and falls
	 * back to the input stream. Example: a 404 with no body and no Content-Length has a null error
	 * stream, and getInputStream throws. contentLength is then -1, so an empty stream is returned
	 * and body() yields "".
	 */
	public InputStream getResponseStream(int contentLength) throws IOException {
		InputStream input;
		if (getResponseCode() < 400) {
			input = connection.getInputStream();
		} else {
			input = connection.getErrorStream();
			if (input == null) {
				try {
					input = connection.getInputStream();
				} catch (IOException e) {
					// A positive length means a body was announced, so losing it is reported
					// rather than hidden.
					if (contentLength > 0)
						throw e;
					input = new ByteArrayInputStream(new byte[0]);
				}
			}
		}
		return input;
	}

    public void setProgress(DownloadProgress progress) {
        this.progress = progress;
    }

    public void unsetProgress() {
        this.progress = DownloadProgress.DEFAULT;
    }

	public BufferedInputStream buffer(final InputStream input) {
		return new BufferedInputStream(input, BUFFER_SIZE);
	}

	private void copy(InputStream input, OutputStream output) throws IOException {
		try {
			byte[] buf = new byte[BUFFER_SIZE];
			long total = 0;
            // The total stays -1, so listeners always receive -1 as the total size.
            long max = -1;
			int len;

			while ((len = input.read(buf)) != -1) {
				output.write(buf, 0, len);
                total += len;
                progress.onDownload(total, max);
			}
		} finally {
			// Runs even when a write fails, so the response stream is always closed.
			if (input instanceof Flushable)
				((Flushable) input).flush();
			input.close();
		}
	}

	/**
	 * Returns the end byte only for a range starting at 0. Example: "bytes 0-499/1000" gives 499,
	 * while "bytes 500-999/1000" gives 0. Blank input, text without "digits-digits", and numbers
	 * too big for a long all give 0.
	 */
	public static long extractLengthFromRange(String contentRange) {
		long length = 0L;
		try {
			if (Strings.isBlank(contentRange))
				return 0L;
			
			// Expected format: bytes startbyte-endbyte/dunno
			String pattern = ".*?([0-9]+)-([0-9]+)";
			Pattern regex = Pattern.compile(pattern);
			Matcher matcher = regex.matcher(contentRange);
			// When nothing matches, group(1) throws IllegalStateException, and the catch below
			// turns that into 0.
			matcher.find();
			long start = Long.parseLong(matcher.group(1));
			long end = Long.parseLong(matcher.group(2));

			if (start != 0L) length = 0L;
			else if (end == 0L) length = 0L;
			else length = end;
		} catch (Exception e) { 
			length = 0L;
		}

		return length;
	}

    public interface DownloadProgress {
        public void onDownload(long current, long total);
        public static final DownloadProgress DEFAULT = new NoOpDownloadProgress();
        class NoOpDownloadProgress implements DownloadProgress {
            @Override
            public void onDownload(long current, long total) {
            }
        }
    }
	
	private static final Logs log;
	static {
		log = new Logs(new HttpResponseLogContext(), 10000);
	}

	/**
	 * A class with the sole purpose of providing a dedicated context
	 * for the logger used in this class.
	 */
	static class HttpResponseLogContext extends LogsContext {
	}
}
