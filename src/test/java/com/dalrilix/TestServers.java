package com.dalrilix;

import com.dalrilix.msc.file.FileTransCode;
import com.dalrilix.msc.file.IFileCodeHandler;
import com.dalrilix.msc.file.client.DataIOHolder;
import com.dalrilix.share.DataIOFactory;
import com.dalrilix.util.net.io.IDataIO;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts both servers once per test run as FileThreeInOne does, on 127.0.0.1 and free ports. */
public class TestServers {
	public static int sharePort;
	public static int filePort;

	public static synchronized void start() throws IOException {
		// sharePort stays 0 until the first call, so later calls return at once; synchronized so
		// two test classes can't both start the servers.
		if (sharePort != 0)
			return;
		sharePort = freePort();
		filePort = freePort();
		FileConfig.SHARE_SERVER_IP = "127.0.0.1";
		FileConfig.FILE_SERVER_IP = "127.0.0.1";
		FileConfig.SHARE_SERVER_PORT = sharePort;
		FileConfig.FILE_SERVER_PORT = filePort;
		// The config fields are set before main runs, so the servers bind on the chosen ports.
		FileThreeInOne.main(new String[0]);
		DataIOHolder.FILE_SERVER_IP = "127.0.0.1";
		// Client code that connects through DataIOHolder now reaches the file server just started.
		DataIOHolder.FILE_SERVER_PORT = filePort;
	}

	static int freePort() throws IOException {
		// Port 0 lets the system pick a free loopback port; the socket closes on return so a
		// server can bind it.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/** Two ends of one connection that share.DataIOFactory makes on 127.0.0.1. */
	public static IDataIO[] pair() throws Exception {
		DataIOFactory factory = new DataIOFactory("127.0.0.1");
		ServerSocket server = factory.bind();
		// accept runs on another thread because it blocks until the connect below reaches it.
		CompletableFuture<IDataIO> accepted = CompletableFuture.supplyAsync(() -> factory.accept(server));
		IDataIO connected = factory.connect(new InetSocketAddress("127.0.0.1", server.getLocalPort()));
		IDataIO[] ends = { accepted.get(), connected };
		// Only the listener closes; both connected ends stay open for the caller.
		server.close();
		return ends;
	}

	public static File randomFile(File dir, String name, int size) throws IOException {
		byte[] b = new byte[size];
		// Seeded with the size, so files of equal size get the same bytes on every run.
		new Random(size).nextBytes(b);
		File f = new File(dir, name);
		Files.write(f.toPath(), b);
		return f;
	}

	/** Waits at most ms for the condition; returns whether it came true. */
	public static boolean waitUntil(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			// The condition is checked before the clock, so one already true gives true even when
			// ms is 0.
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** Records every callback as a string: start, ratio, finish, or the error code's name. */
	public static class Codes implements IFileCodeHandler {
		public final List<String> events = new CopyOnWriteArrayList<String>();
		public volatile double ratio;

		public void onStart() {
			events.add("start");
		}

		public void onRatio(double r) {
			// Only the last ratio is kept; it is not added to events.
			ratio = r;
		}

		public void onFinish() {
			events.add("finish");
		}

		public void onError(FileTransCode code) {
			events.add(code.name());
		}
	}
}
