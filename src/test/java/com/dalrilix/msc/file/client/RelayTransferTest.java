/*
 * Drives the file client against the servers TestServers starts: single-file relay between a
 * FileSender and a FileReceiver registered with one session id, resume from a record file, cancel,
 * timeouts, group files cached on the server and bytes relayed among group members. A few tests
 * play one end by hand over a DataIOFactory pair, answering with BData packs. Progress is watched
 * through Codes recorders polled with waitUntil; record files sit under the record directory of
 * the working directory.
 */
package com.dalrilix.msc.file.client;

import com.dalrilix.TestServers;
import com.dalrilix.TestServers.Codes;
import com.dalrilix.msc.file.BData;
import com.dalrilix.msc.file.GroupFileItem;
import com.dalrilix.msc.file.IFile;
import com.dalrilix.share.DataIOFactory;
import com.dalrilix.util.net.io.IDataIO;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** Relay jobs through the file server that FileThreeInOne starts, on 127.0.0.1. */
class RelayTransferTest {
	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception {
		// Runs once per class; TestServers.start does nothing after its first call.
		TestServers.start();
	}

	/** A sender and receiver registered into one relay session, the sender's handshake running. */
	static class P2P {
		/**
		 * Each end has its own relay connection, code recorder and transfer object.
		 */
		final TCPRelayTransfer sendIO = new TCPRelayTransfer(), recvIO = new TCPRelayTransfer();
		final FileSender sender = new FileSender();
		final FileReceiver receiver = new FileReceiver();
		final Codes sendCodes = new Codes(), recvCodes = new Codes();

		P2P(File src, String sid, String checkCode) {
			// Both registrations use the same sid, which is what puts the two connections into one
			// relay session.
			assertTrue(sendIO.registSingleFileSend(sid));
			assertTrue(recvIO.registSingleFileReceive(sid));
			sender.setDataIO(sendIO.getDataIO());
			sender.setCodeHandler(sendCodes);
			// prepareSendFile gives the count of 1024-byte segments, rounded up: 6,000,077 bytes
			// give 5860.
			assertEquals((src.length() + 1023) / 1024, sender.prepareSendFile(src, sid));
			receiver.setDataIO(recvIO.getDataIO());
			receiver.setCodeHandler(recvCodes);
			receiver.prepareReceive(sid, checkCode);
			// startSend runs on its own thread because it blocks through the handshake and the
			// send; each test starts the receiver itself.
			new Thread(sender::startSend).start();
		}

		boolean finished() {
			// Both ends must report finish within 30 s.
			return TestServers.waitUntil(() -> recvCodes.events.contains("finish") && sendCodes.events.contains("finish"), 30000);
		}
	}

	static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	/**
	 * Finds the speed sampling threads by names starting with the FileIndexSpeeder class name.
	 */
	static Set<Thread> speedThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith(FileIndexSpeeder.class.getName())).collect(Collectors.toSet());
	}

	@Test
	void singleFileRelayCarriesFileWithSpeedAndCodes() throws Exception {
		// Threads already running are noted first, so only those this transfer starts are checked
		// to end.
		Set<Thread> before = speedThreads();
		// The 77 extra bytes leave a short last segment.
		File src = TestServers.randomFile(dir, "src.bin", 6_000_000 + 77);
		File out = new File(dir, "out.bin");
		P2P p = new P2P(src, "p2p-" + System.nanoTime(), "code-" + System.nanoTime());
		p.receiver.startReceive(out, false);
		// Passes once a speed has been sampled, or when the send finished before any sample.
		assertTrue(TestServers.waitUntil(() -> p.sender.getSpeed() > 0 || p.sendCodes.events.contains("finish"), 30000));
		assertTrue(p.finished(), p.sendCodes.events + " " + p.recvCodes.events);
		assertArrayEquals(bytes(src), bytes(out));
		assertEquals("start", p.recvCodes.events.get(0));
		// The ratio ends at exactly 1.0, not just near it.
		assertEquals(1.0, p.recvCodes.ratio);
		// the speed sampling of both ends stops with the transfer
		assertTrue(TestServers.waitUntil(() -> before.containsAll(speedThreads()), 15000));
	}

	@Test
	void cutRecordIsNotResumed() throws Exception {
		String code = "cutrec-" + System.nanoTime();
		// The record file the receiver looks up for a check code: record/<code>.msc_down under the
		// working directory.
		File record = new File("record/" + code + ".msc_down");
		record.getParentFile().mkdirs();
		// A two-byte record, which canContinue is expected to reject.
		Files.write(record.toPath(), new byte[] { 0, 0 });
		FileReceiver r = new FileReceiver();
		r.prepareReceive("cutrec", code);
		assertFalse(r.canContinue());
		// The delete succeeding also shows the record was left in place.
		assertTrue(record.delete());
	}

	@Test
	void folderIsRefusedAsSendFile() throws Exception {
		// The folder is not empty, so the refusal comes from its being a directory.
		TestServers.randomFile(dir, "inside.bin", 10);
		FileSender s = new FileSender();
		Codes codes = new Codes();
		s.setCodeHandler(codes);
		// A negative result, with exactly one code recorded.
		assertTrue(s.prepareSendFile(dir, "folder") < 0);
		assertEquals("[SEND_FILE_NOT_EXISTS]", codes.events.toString());
	}

	@Test
	void senderCutBeforeItsSegmentsAreAckedReportsTheBreak() throws Exception {
		// No server here: io[1] plays the receiver by hand.
		IDataIO[] io = TestServers.pair();
		FileSender sender = new FileSender();
		Codes codes = new Codes();
		sender.setDataIO(io[0]);
		sender.setCodeHandler(codes);
		sender.prepareSendFile(TestServers.randomFile(dir, "noack.bin", 3000), "noack");
		CompletableFuture.runAsync(sender::startSend);
		// The peer answers the handshake, takes every segment without an ack and hangs up after the last.
		int[][] replies = { { IFile.CMD_P2P_FILE_REQUEST, IFile.CMD_P2P_FILE_ACCEPT },
				{ IFile.RESP_P2P_FILE_ACCEPT, IFile.CMD_P2P_FILE_CONTINUE },
				{ IFile.RESP_P2P_FILE_CONTINUE, IFile.CMD_P2P_FILE_START } };
		// Reads in 200 ms slices until the link closes or 10 s pass, so the exit check stays live.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !io[1].isClosed();) {
			BData d = new BData();
			if (!io[1].readData(d, 200))
				continue;
			for (int[] r : replies) {
				// Answers each handshake command with the paired reply from the table.
				if (d.getCommand() == r[0]) {
					BData resp = new BData();
					resp.setCommand(r[1]);
					resp.setSessionID("noack");
					io[1].writeData(resp);
				}
			}
			// Closing right after the last segment, before any ack, cuts the sender off while it
			// still waits for acks.
			if (d.getCommand() == IFile.CMD_P2P_FILE_DATA && d.getIndex() == d.getBatchCount() - 1)
				io[1].close();
		}
		assertTrue(TestServers.waitUntil(() -> codes.events.contains("CONN_BREAK"), 5000), codes.events.toString());
		// The extra second checks that no finish follows the break.
		Thread.sleep(1000);
		assertFalse(codes.events.contains("finish"));
	}

	@Test
	void cutReceiveResumesFromItsRecord() throws Exception {
		File src = TestServers.randomFile(dir, "big.bin", 8_000_000 + 5);
		File out = new File(dir, "part.bin");
		String code = "resume-" + System.nanoTime();
		P2P p = new P2P(src, "cut-" + System.nanoTime(), code);
		p.receiver.startReceive(out, false);
		// The link is cut only after a fifth of the file has arrived, so there is a partial record
		// to resume.
		assertTrue(TestServers.waitUntil(() -> p.recvCodes.ratio > 0.2, 30000));
		// Closes the receiver's relay connection mid-transfer.
		p.recvIO.close();
		assertTrue(TestServers.waitUntil(() -> p.recvCodes.events.contains("RECEIVE_FILE_CONN_BREAK"), 15000));
		// The record outlives the break, and the transfer never reports finish.
		assertTrue(new File("record/" + code + ".msc_down").exists());
		assertFalse(p.recvCodes.events.contains("finish"));

		// The old session stays on the server a while, so the resume takes a new one.
		P2P again = new P2P(src, "again-" + System.nanoTime(), code);
		// The new receiver finds the record by the same check code.
		assertTrue(again.receiver.canContinue());
		// With resume on, the file passed here is not used: the asserts below expect the save file
		// from the record, out.
		again.receiver.startReceive(new File(dir, "ignored.bin"), true);
		assertTrue(again.finished(), again.sendCodes.events + " " + again.recvCodes.events);
		assertEquals(out.getAbsoluteFile(), again.receiver.getSaveFile());
		assertArrayEquals(bytes(src), bytes(out));
		// A finished resume removes its record.
		assertFalse(new File("record/" + code + ".msc_down").exists());
	}

	@Test
	void cancelledSenderStopsTheTransfer() throws Exception {
		File src = TestServers.randomFile(dir, "c.bin", 8_000_000 + 9);
		P2P p = new P2P(src, "cancel-" + System.nanoTime(), "cc-" + System.nanoTime());
		p.receiver.startReceive(new File(dir, "c-out.bin"), false);
		assertTrue(TestServers.waitUntil(() -> p.recvCodes.ratio > 0.1, 30000));
		// After cancel the ratio is read once 1 s has passed and again 1.5 s later; equal values
		// show no more data arrives.
		p.sender.cancel();
		Thread.sleep(1000);
		double stopped = p.recvCodes.ratio;
		Thread.sleep(1500);
		assertEquals(stopped, p.recvCodes.ratio);
		assertTrue(stopped < 1.0);
		assertFalse(p.sendCodes.events.contains("finish"));
		// Cancel leaves the relay connections open, so the test closes them.
		p.sendIO.close();
		p.recvIO.close();
	}

	@Test
	void receiverWithoutSenderEndsByItsTimeout() throws Exception {
		TCPRelayTransfer io = new TCPRelayTransfer();
		String sid = "alone-" + System.nanoTime();
		assertTrue(io.registSingleFileReceive(sid));
		FileReceiver r = new FileReceiver();
		Codes codes = new Codes();
		r.setDataIO(io.getDataIO());
		r.setCodeHandler(codes);
		r.prepareReceive(sid, "alone");
		long t = System.currentTimeMillis();
		// startReceive blocks; with no sender it must return within 10 s, but not before about 4.5
		// s.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> r.startReceive(new File(dir, "none.bin"), false));
		assertTrue(System.currentTimeMillis() - t >= 4500);
		// Ending by this timeout reports no code at all.
		assertTrue(codes.events.isEmpty());
		io.close();
	}

	static GroupFileItem item(File f, String sid) {
		// Only file, channel and session id are set; both group sender and receiver take their job
		// from these.
		GroupFileItem item = new GroupFileItem();
		item.setFile(f);
		item.setChannelID("ch");
		item.setSessionID(sid);
		return item;
	}

	@Test
	void groupFileReachesEveryReceiverAndIsCachedOnce() throws Exception {
		// 60 KiB plus 300 bytes, so the file does not end on a KiB boundary.
		File src = TestServers.randomFile(dir, "g.bin", 60 * 1024 + 300);
		String sid = "group-" + System.nanoTime();
		GroupFileSender gs = new GroupFileSender();
		Codes sendCodes = new Codes();
		gs.setHandler(sendCodes);
		// startSend blocks until the file is cached on the server, then reports only finish.
		assertTimeoutPreemptively(Duration.ofSeconds(15), () -> gs.startSend(item(src, sid)));
		assertEquals("[finish]", sendCodes.events.toString());
		// Two receivers in turn each get the whole cached file under their own name.
		for (String name : new String[] { "g1.bin", "g2.bin" }) {
			GroupFileReceiver gr = new GroupFileReceiver();
			Codes codes = new Codes();
			gr.setHandler(codes);
			File out = new File(dir, name);
			assertTimeoutPreemptively(Duration.ofSeconds(25), () -> gr.startReceive(item(out, sid)));
			assertEquals("[finish]", codes.events.toString());
			assertArrayEquals(bytes(src), bytes(out));
		}
		GroupFileSender again = new GroupFileSender();
		Codes againCodes = new Codes();
		again.setHandler(againCodes);
		// A second send with the same sid is refused, since the server caches a file once.
		again.startSend(item(src, sid));
		assertEquals("[SEND_FILE_REFUSED]", againCodes.events.toString());
	}

	@Test
	void groupReceiveTimedOutClosesItsConnection() throws Exception {
		DataIOFactory factory = new DataIOFactory("127.0.0.1");
		ServerSocket server = factory.bind();
		CompletableFuture<IDataIO> accepted = CompletableFuture.supplyAsync(() -> factory.accept(server));
		GroupFileReceiver gr = new GroupFileReceiver();
		Codes codes = new Codes();
		gr.setHandler(codes);
		// Points DataIOHolder at this listener only for the getDataIO call, so gr's connection
		// goes to the hand-played peer; the finally restores the file server port for the other
		// tests.
		DataIOHolder.FILE_SERVER_PORT = server.getLocalPort();
		try {
			gr.getDataIO();
		} finally {
			DataIOHolder.FILE_SERVER_PORT = TestServers.filePort;
		}
		// getDataIO already connected, so accept has finished or soon will.
		IDataIO peer = accepted.get(10, TimeUnit.SECONDS);
		server.close();
		CompletableFuture.runAsync(() -> gr.startReceive(item(new File(dir, "late.bin"), "late")));
		// The peer grants two segments and sends none.
		assertTrue(peer.readData(new BData(), 5000));
		BData resp = new BData();
		resp.setCommand(IFile.RESP_GROUP_FILE_RECEIVE);
		resp.setStatus(1);
		resp.setBatchCount(2);
		peer.writeData(resp);
		// With no segments sent, the receiver reports its timeout.
		assertTrue(TestServers.waitUntil(() -> codes.events.contains("RECEIVE_FILE_TIMEOUT"), 10000));
		// And closes its connection, which the peer sees within 2 s.
		assertTrue(TestServers.waitUntil(peer::isClosed, 2000));
	}

	@Test
	void groupReceiveOntoFullDiskFails() throws Exception {
		File full = new File("/dev/full");
		// Writes to /dev/full fail for lack of space; the test is skipped where the device is
		// missing.
		assumeTrue(full.exists());
		String sid = "full-" + System.nanoTime();
		new GroupFileSender().startSend(item(TestServers.randomFile(dir, "full.bin", 3000), sid));
		GroupFileReceiver gr = new GroupFileReceiver();
		Codes codes = new Codes();
		gr.setHandler(codes);
		assertTimeoutPreemptively(Duration.ofSeconds(15), () -> gr.startReceive(item(full, sid)));
		// The write failure is reported as this one code only.
		assertEquals("[RECEIVE_FILE_FIND_ERROR]", codes.events.toString());
	}

	@Test
	void groupReceiveWithoutCacheIsRefused() {
		GroupFileReceiver gr = new GroupFileReceiver();
		Codes codes = new Codes();
		gr.setHandler(codes);
		// A fresh sid has nothing cached, so the receive is refused.
		assertTimeoutPreemptively(Duration.ofSeconds(15), () -> gr.startReceive(item(new File(dir, "x.bin"), "nocache-" + System.nanoTime())));
		assertEquals("[RECEIVE_FILE_REFUSED]", codes.events.toString());
	}

	@Test
	void bytesWrittenReachTheOtherGroupMembersOnly() {
		String sid = "bytes-" + System.nanoTime();
		TCPRelayTransfer a = new TCPRelayTransfer(), b = new TCPRelayTransfer(), c = new TCPRelayTransfer();
		// One sender and two receivers share the sid.
		assertTrue(a.registBytesSend(sid));
		assertTrue(b.registBytesReceive(sid));
		assertTrue(c.registBytesReceive(sid));
		assertTrue(a.writeByte("hello".getBytes()));
		for (TCPRelayTransfer t : new TCPRelayTransfer[] { b, c }) {
			byte[] buf = new byte[16];
			int n = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> t.readByte(buf));
			assertEquals("hello", new String(buf, 0, n));
		}
		// The sender gets no copy of its own bytes: nothing arrives within 500 ms.
		assertFalse(a.getDataIO().readData(new BData(), 500));
		// a buffer shorter than the packet takes the rest on the next read
		assertTrue(a.writeByte("world".getBytes()));
		byte[] small = new byte[3];
		assertEquals(3, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> c.readByte(small)));
		assertEquals("wor", new String(small));
		assertEquals(2, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> c.readByte(small)));
		assertEquals("ld", new String(small, 0, 2));
		// Each relay connection is closed by the test.
		a.close();
		b.close();
		c.close();
	}
}
