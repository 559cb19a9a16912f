package net.bravavik.library.net;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import net.bravavik.library.Strings;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;

/**
 * Wraps one HttpURLConnection opened through OkHttp. Headers must be set before the first write.
 * The body is written next, and getResponse is called once the body is complete.
 */
public class HttpRequest {
	private static final int BUFFER_SIZE = 8192;

	private final HttpURLConnection connection;
	private RequestOutputStream output;
    private UploadProgress progress = UploadProgress.DEFAULT;

	/**
	 * Start building an HTTP request using the provided verb and URL.
	 * @param verb the HTTP verb for the request.
	 * @param url the URL to contact with the request.
	 * @throws MalformedURLException when the provided URL doesn't indicate a valid resource.
	 * @throws IOException when the connection can't be opened or the verb can't be set.
	 */
	public HttpRequest(Verb verb, String url) throws MalformedURLException, IOException {
		// Each request builds its own client, so no client settings are shared between instances.
		OkHttpClient client = new OkHttpClient();
		this.connection = new OkUrlFactory(client).open(new URL(url));
		this.connection.setRequestMethod(verb.toString());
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

	/**
	 * Set an HTTP header for the request.
	 * @param name the name of the header to set.
	 * @param value the value of the header to set.
	 */
	public void setHeader(String name, String value) {
		connection.setRequestProperty(name, value);
	}

	/**
	 * Must be called before any write, since the connection rejects it once connected. The body
	 * must then total exactly this many bytes.
	 */
	public void setFixedLengthStreamingMode(long bytes) {
		connection.setFixedLengthStreamingMode(bytes);
	}

	/**
	 * Copy a files contents as the content body of this request.
	 * @param file the file to be uploaded.
	 * @throws FileNotFoundException when the provided file can't be found.
	 * @throws IOException when an IO error occurs while uploading the file.
	 */
	public void write(File file) throws IOException {
		openOutput();
		copy(buffer(new FileInputStream(file)), this.output);
	}

	/**
	 * The third argument is used as a byte count from start, so at most that many bytes are
	 * copied.
	 */
	public void write(File file, long start, long end) throws IOException {
		openOutput();
		copy(buffer(new FileInputStream(file)), this.output, start, end);
	}

	public void write(String data) throws IOException {
		openOutput();
		output.write(data);
	}

	/**
	 * Opens the body stream only once, and later writes reuse it. Content-Type is read and
	 * setDoOutput is called before getOutputStream because both fail with IllegalStateException
	 * once the connection is made.
	 */
	private void openOutput() throws IOException {
		if (output == null) {
			connection.setDoOutput(true);
			String contentType = connection.getRequestProperty("Content-Type");
			log.d("Request content type: %s", contentType);
			// String bodies use the charset named in Content-Type, e.g. "text/plain;
			// charset=ISO-8859-1", or UTF-8 when none is given.
			String charset = Tools.findHeaderParam(contentType, "charset");
			if (Strings.isBlank(charset))
				charset = "UTF-8";
			log.d("Request char set: %s", charset);
			output = new RequestOutputStream(connection.getOutputStream(), charset, BUFFER_SIZE);
		}
	}

	/**
	 * Closing flushes any buffered bytes. The field is cleared, so a later write would open a new
	 * stream.
	 */
	private void closeOutput() throws IOException {
		log.d("Closing output.");
        unsetProgress();
		if (output != null) {
			output.close();
			output = null;
		}
	}

	/**
	 * Send the request and get the server's response.
	 *
	 * @return an instance of {@link net.bravavik.library.net.HttpResponse HttpResponse}
	 *         to read the server's response headers and body.
	 * @throws IOException when an IO error occurs while receiving the response.  
	 */
	public HttpResponse getResponse() throws IOException {
		// The buffered body must be flushed and closed before the response is read.
		closeOutput();
		ToResponse response = new ToResponse();
		response.connection = connection;
		return new HttpResponse(response);
	}

    public void setProgress(UploadProgress progress) {
        this.progress = progress;
    }

    public void unsetProgress() {
        this.progress = UploadProgress.DEFAULT;
    }

	public BufferedInputStream buffer(final InputStream input) {
		return new BufferedInputStream(input, BUFFER_SIZE);
	}

	/**
	 * Closes the input but leaves the output open for further writes. The total is always reported
	 * as -1.
	 */
	private void copy(InputStream input, OutputStream output) throws IOException {
		try {
			byte[] buf = new byte[BUFFER_SIZE];
			int len;
			long total = 0;
            long max = -1;

			while ((len = input.read(buf)) != -1) {
				output.write(buf, 0, len);
				total += len;
                progress.onUpload(total, max);
			}
		} finally {
			if (input instanceof Flushable)
				((Flushable) input).flush();
			input.close();
		}
	}

	private void copy(InputStream input, OutputStream output, long start, long length) throws IOException {
		try {
			// The loop stops early, without error, if the input ends before the requested length.
			input.skip(start);
			byte[] buf = new byte[BUFFER_SIZE];
			int len;
			long total = 0;
            long max = -1;

			while (length > 0) {
				// The cast is safe because the value is below buf.length (8192).
				int bufLen = length < buf.length ? (int) length : buf.length;
				if ((len = input.read(buf, 0, bufLen)) == -1) return;
				output.write(buf, 0, len);
				length -= len;
				total += len;
                progress.onUpload(total, max);
			}
		} finally {
			if (input instanceof Flushable)
				((Flushable) input).flush();
			input.close();
		}
	}

    /**
	 * A class with the sole purpose of providing a dedicated context
	 * for the logger used in this class.
	 */
	static class HttpRequestLogContext extends LogsContext {
	}
	
	private static final Logs log;
	static {
		log = new Logs(new HttpRequestLogContext(), 10000);
	}

	/**
	 * Each stream has its own encoder, since a CharsetEncoder holds state between calls.
	 */
	public static class RequestOutputStream extends BufferedOutputStream {
		private final CharsetEncoder encoder;
		
		public RequestOutputStream(OutputStream out, String charsetName, int size) {
			super(out, size);
			Charset charset = Charset.forName(charsetName);
			encoder = charset.newEncoder();
		}
		
		public RequestOutputStream write(String data) throws IOException {
			// A new encoder reports unmappable characters rather than replacing them, so encode
			// throws CharacterCodingException for them.
			ByteBuffer bytes = encoder.encode(CharBuffer.wrap(data));
			// The backing array can be longer than the encoded data, so only the bytes up to limit
			// are written.
			super.write(bytes.array(), 0, bytes.limit());
			return this;
		}
	}

	/**
	 * onUpload runs on the writing thread after each chunk, with the running byte count.
	 */
	public interface UploadProgress {
        public void onUpload(long current, long total);
		public static final UploadProgress DEFAULT = new NoOpUploadProgress();
        class NoOpUploadProgress implements UploadProgress {
            @Override
            public void onUpload(long current, long total) {
			}
		}
	}

	/**
	 * A wrapper class to send an HTTP request to <code>HttpResponse</code>.
	 *
	 */
	public class ToResponse {
		/**
		 * Carries the connection from getResponse to the HttpResponse constructor.
		 */
		HttpURLConnection connection;
	}
}
