/*
 * Wraps an input stream and counts the bytes read through it. Both read overloads pass their
 * result to onBytesRead, where end-of-stream (-1) adds nothing. The upload callback gets the
 * running total and the file each time more than 10 KiB have passed since the last report.
 */
package com.oblatix.sports.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends InputStream {

	private InputStream source;
	private long bytesRead;
	private long lastReported;
	private FTPOption.UploadCallback listener;
	private File file;
	private boolean closed;

	public ProgressInputStream(InputStream in, FTPOption.UploadCallback l, File file) {
		source = in;
		bytesRead = 0;
		lastReported = 0;
		listener = l;
		this.file = file;
		closed = false;
	}

	private int onBytesRead(int nread) {

		if (nread > 0) {
			bytesRead += nread;
		}
		lastReported = reportProgress(bytesRead, lastReported);

		return nread;
	}

	private long reportProgress(long bytesRead, long lastReported) {

		// The check is strictly greater than 10240. With 4096-byte reads, reports fire at 12288
		// and then at 24576 bytes.
		if (bytesRead - lastReported > 10 * 1024) {
			listener.onStatusChanged("ftp upload loading",
					bytesRead, file);
			return bytesRead;
		} else {
			return lastReported;
		}
	}

	@Override
	public void close() throws IOException {
		super.close();
		// A second close throws, rather than being ignored.
		if (closed) {
			throw new IOException("already closed");
		}
		closed = true;
		source.close();
	}

	@Override
	public int read() throws IOException {
		int b = source.read();
		// A single-byte read counts as 1, and end-of-stream counts as nothing.
		onBytesRead(b == -1 ? -1 : 1);
		return b;
	}

	@Override
	public int read(byte[] data, int offset, int length) throws IOException {
		return onBytesRead(source.read(data, offset, length));
	}

}
