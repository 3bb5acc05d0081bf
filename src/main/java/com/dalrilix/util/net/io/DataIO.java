/*
 * Frames packs over an IByteIO: a 4-byte length, a flag byte (1 = deflated) and the pack's wire
 * form. A reader thread takes whole frames off the stream into a small queue, so a read that
 * times out never leaves half a frame behind; packs already queued can still be read after the
 * peer closes. Writes are serialised, so several threads may write at once.
 */
package com.dalrilix.util.net.io;

import com.dalrilix.util.L;
import com.dalrilix.util.NameThread;
import com.dalrilix.util.net.pack.AbstractDataPack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class DataIO implements IDataIO {
	/**
	 * At most 64 whole frames wait unread; past that the reader thread stops taking bytes off the
	 * stream until packs are read.
	 */
	private static final int QUEUE_SIZE = 64;
	/**
	 * Blocking waits are cut into 50 ms slices so both the reader thread and readData notice close
	 * within about one slice.
	 */
	private static final long POLL_SLICE = 50;

	private IByteIO byteIO;
	private BlockingQueue<byte[]> frames = new ArrayBlockingQueue<byte[]>(QUEUE_SIZE);
	/**
	 * Volatile because any thread may close while the reader thread and pack readers check it.
	 */
	private volatile boolean closed = false;
	private Object writeLock = new Object();

	public DataIO(IByteIO byteIO) {
		this.byteIO = byteIO;
		NameThread reader = new NameThread() {
			public void run() {
				readFrames();
			}
		};
		// A daemon thread, so an open connection never keeps the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	private void readFrames() {
		byte[] head = new byte[4];
		while (!closed && readFully(head)) {
			// The length counts the flag byte plus the pack body: a 10-byte body gives 11.
			int len = ByteBuffer.wrap(head).getInt();
			// Every frame has at least its flag byte, so a length below 1 means the stream is out
			// of step and the connection ends.
			if (len < 1) {
				L.info("    :DataIO bad frame length " + len);
				break;
			}
			byte[] frame = new byte[len];
			if (!readFully(frame))
				break;
			try {
				// A timed offer, not put, so a full queue can't hold the reader past close.
				while (!closed && !frames.offer(frame, POLL_SLICE, TimeUnit.MILLISECONDS))
					;
			} catch (InterruptedException e) {
				break;
			}
		}
		// Every way out of the loop (end of stream, bad length, short frame, interrupt) closes the
		// connection, which lets readData give false once the queue is drained.
		close();
	}

	private boolean readFully(byte[] buf) {
		int off = 0;
		while (off < buf.length) {
			int n = byteIO.readByte(buf, off, buf.length - off);
			if (n < 1)
				return false;
			off += n;
		}
		return true;
	}

	public boolean writeData(AbstractDataPack pack) {
		if (closed)
			return false;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			boolean zip = pack.needZip();
			// The flag byte goes in before the deflater, so it stays readable without inflating.
			body.write(zip ? 1 : 0);
			DataOutputStream out = zip ? new DataOutputStream(new DeflaterOutputStream(body)) : new DataOutputStream(body);
			pack.writeTo(out);
			// Closing the stream finishes the deflater, so its last bytes are in body before
			// body.size() is taken.
			out.close();
			// Length prefix then body: a 20-byte body makes a 24-byte frame starting with the int
			// 20.
			byte[] frame = ByteBuffer.allocate(4 + body.size()).putInt(body.size()).put(body.toByteArray()).array();
			// The frame is built outside the lock and written whole inside it, so frames from
			// different threads never interleave.
			synchronized (writeLock) {
				if (byteIO.writeByte(frame))
					return true;
			}
		} catch (IOException e) {
			L.info("    :DataIO.writeData " + e);
		}
		// An encoding error or a failed write closes the connection.
		close();
		return false;
	}

	public boolean readData(AbstractDataPack pack) {
		return readData(pack, Long.MAX_VALUE);
	}

	public boolean readData(AbstractDataPack pack, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		// A timeout of Long.MAX_VALUE makes the sum wrap negative; that case waits without limit.
		if (end < 0)
			end = Long.MAX_VALUE;
		try {
			while (true) {
				long wait = Math.min(POLL_SLICE, end - System.currentTimeMillis());
				byte[] frame = frames.poll(Math.max(wait, 0), TimeUnit.MILLISECONDS);
				if (frame != null)
					return decode(frame, pack);
				// wait <= 0 means the deadline had passed before this last poll, so timeout 0
				// polls once and gives false; closed with an empty queue means no frame can come.
				if (wait <= 0 || (closed && frames.isEmpty()))
					return false;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	private boolean decode(byte[] frame, AbstractDataPack pack) {
		// Skips the flag byte; the body is inflated only when the flag is 1.
		InputStream in = new ByteArrayInputStream(frame, 1, frame.length - 1);
		if (frame[0] == 1)
			in = new InflaterInputStream(in);
		try {
			pack.readFrom(new DataInputStream(in));
			return true;
		} catch (IOException e) {
			L.info("    :DataIO bad pack " + e);
			return false;
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean close() {
		closed = true;
		return byteIO.close();
	}

	public IByteIO getByteIO() {
		return byteIO;
	}

}
