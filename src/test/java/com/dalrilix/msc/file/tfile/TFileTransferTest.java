/*
 * Tests a file sender and receiver joined by the two ends of one connection from
 * TestServers.pair(), each given its own Codes handler that records event names and the last
 * ratio. Each test starts the receiver with a session name and target file, then the sender with a
 * source and session name, and waits on the recorded events. The cases cover overwriting a longer
 * file, continuing from an existing partial file, mismatched sessions, cancelling either side
 * before data flows, and a connection closed mid-transfer.
 */
package com.dalrilix.msc.file.tfile;

import com.dalrilix.TestServers;
import com.dalrilix.TestServers.Codes;
import com.dalrilix.util.net.io.IDataIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/** Direct transfers over one connection on 127.0.0.1. */
class TFileTransferTest {
	@TempDir
	File dir;
	/**
	 * Both ends are reopened before each test and closed after it, so no connection state carries
	 * over between tests.
	 */
	IDataIO sendIO, recvIO;
	final TFileSender sender = new TFileSender();
	final TFileReceiver receiver = new TFileReceiver();
	final Codes sendCodes = new Codes(), recvCodes = new Codes();

	@BeforeEach
	void connect() throws Exception {
		// ends[0] goes to the sender and ends[1] to the receiver.
		IDataIO[] ends = TestServers.pair();
		sendIO = ends[0];
		recvIO = ends[1];
		sender.setDataIO(sendIO);
		sender.setCodeHandler(sendCodes);
		receiver.setDataIO(recvIO);
		receiver.setCodeHandler(recvCodes);
	}

	@AfterEach
	void close() {
		sendIO.close();
		recvIO.close();
	}

	/**
	 * The receiver is prepared and started before the sender, and startSend must report true for
	 * the test to go on.
	 */
	void transfer(File src, String sendSession, String recvSession, File out, boolean transContinue) {
		receiver.prepareReceive(recvSession, null);
		receiver.startReceive(out, transContinue);
		sender.prepareSendFile(src, sendSession);
		assertTrue(sender.startSend());
	}

	boolean finished() {
		// Waits up to 20000 ms until both handlers have recorded "finish".
		return TestServers.waitUntil(() -> sendCodes.events.contains("finish") && recvCodes.events.contains("finish"), 20000);
	}

	@Test
	void fileArrivesWholeOverExistingFile() throws Exception {
		File src = TestServers.randomFile(dir, "src.bin", 300_000 + 17);
		// The target already holds 400000 bytes against a 300017-byte source, so the byte-for-byte
		// match below also proves the target was cut to the source length.
		File out = TestServers.randomFile(dir, "out.bin", 400_000);
		transfer(src, "t1", "t1", out, false);
		assertTrue(finished(), sendCodes.events + " " + recvCodes.events);
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(out.toPath()));
		assertEquals("[start, finish]", recvCodes.events.toString());
		assertEquals(1.0, recvCodes.ratio);
	}

	@Test
	void continueSendsOnlyFromTheReceivedOffset() throws Exception {
		File src = TestServers.randomFile(dir, "src.bin", 200_000 + 3);
		// 5000 bytes of value 7 stand in the target, and continuation is requested.
		byte[] part = new byte[5000];
		Arrays.fill(part, (byte) 7);
		File out = new File(dir, "part.bin");
		Files.write(out.toPath(), part);
		transfer(src, "t2", "t2", out, true);
		assertTrue(finished(), sendCodes.events + " " + recvCodes.events);
		byte[] expected = Files.readAllBytes(src.toPath());
		// The expected result is the source with its first 5000 bytes replaced by the 7s, which
		// holds only if the sender starts at offset 5000.
		System.arraycopy(part, 0, expected, 0, part.length);
		assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
		assertEquals(1.0, recvCodes.ratio);
	}

	@Test
	void otherSessionFailsTheHandshakeOnBothSides() throws Exception {
		File src = TestServers.randomFile(dir, "src.bin", 2000);
		// Sender session "theirs" does not match receiver session "mine".
		transfer(src, "theirs", "mine", new File(dir, "out.bin"), false);
		assertTrue(TestServers.waitUntil(() -> recvCodes.events.contains("RECEIVE_FILE_TIMEOUT"), 5000));
		// Closing the receiver's end is what lets the sender report SEND_FILE_TIMEOUT here.
		recvIO.close();
		assertTrue(TestServers.waitUntil(() -> sendCodes.events.contains("SEND_FILE_TIMEOUT"), 5000));
		assertFalse(recvCodes.events.contains("start"));
	}

	@Test
	void receiverCancelledDuringTheHandshakeTakesNoData() throws Exception {
		File src = TestServers.randomFile(dir, "src.bin", 20_000);
		receiver.prepareReceive("t4", null);
		receiver.startReceive(new File(dir, "out.bin"), false);
		// Cancelled before the sender exists; the sender still finishes, but the receiver's ratio
		// stays 0 and it records no "finish".
		receiver.cancel();
		sender.prepareSendFile(src, "t4");
		assertTrue(sender.startSend());
		assertTrue(TestServers.waitUntil(() -> sendCodes.events.contains("finish"), 20000));
		assertEquals(0.0, recvCodes.ratio);
		assertFalse(recvCodes.events.contains("finish"));
	}

	@Test
	void senderCancelledDuringTheHandshakeSendsNoData() throws Exception {
		File src = TestServers.randomFile(dir, "src.bin", 20_000);
		sender.prepareSendFile(src, "t5");
		assertTrue(sender.startSend());
		// Cancelled before the receiver starts; the receiver still records "start", its ratio must
		// stay 0 for a full second, and the sender's handler records nothing.
		sender.cancel();
		receiver.prepareReceive("t5", null);
		receiver.startReceive(new File(dir, "out.bin"), false);
		assertTrue(TestServers.waitUntil(() -> recvCodes.events.contains("start"), 5000));
		assertFalse(TestServers.waitUntil(() -> recvCodes.ratio > 0, 1000));
		assertTrue(sendCodes.events.isEmpty());
	}

	@Test
	void breakBetweenChunksReportsOnlyTheBreak() throws Exception {
		Codes cut = new Codes() {
			// Closes the sender's end on the first progress report, so the break falls between
			// chunks.
			public void onRatio(double r) {
				sendIO.close();
			}
		};
		sender.setCodeHandler(cut);
		transfer(TestServers.randomFile(dir, "src.bin", 20_000), "t6", "t6", new File(dir, "out.bin"), false);
		assertTrue(TestServers.waitUntil(() -> cut.events.contains("CONN_BREAK"), 10000));
		// The 300 ms pause gives late events time to arrive before checking that only the break
		// was reported.
		Thread.sleep(300);
		assertEquals("[CONN_BREAK]", cut.events.toString());
	}
}
