/*
 * Runs the group share client against the share server from TestServers.start(), using a group
 * name unique to each run. The server keeps a group's files in Share/G_<group>, each named
 * owner_name. Some tests write files straight into that folder through stored() and then list,
 * download, rename or delete them through the client; others upload through the client and check
 * the folder. One static client serves all tests, and after the last one it is closed and the
 * folder emptied.
 */
package com.dalrilix.share.manager;

import com.dalrilix.TestServers;
import com.dalrilix.share.FileInfo;
import com.dalrilix.share.client.IGroupShareManager;
import com.dalrilix.share.client.ShareManagerFactory;
import com.dalrilix.share.server.ShareServerNode;
import com.dalrilix.share.server.UpdataServerNodeFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GroupShareManagerTest {
	/**
	 * System.nanoTime gives each run a fresh group, so files left by an earlier run cannot clash.
	 */
	static final String GROUP = "t" + System.nanoTime();
	/**
	 * Relative to the working directory, the same place the server is expected to use.
	 */
	static final File GROUP_DIR = new File("Share/G_" + GROUP);
	@TempDir
	static File tmp;
	static IGroupShareManager client;

	@BeforeAll
	static void start() throws Exception {
		TestServers.start();
		// Uploads from this client, user "1001", land as 1001_<name>.
		client = ShareManagerFactory.getShareManager("127.0.0.1", TestServers.sharePort, GROUP, "1001");
	}

	@AfterAll
	static void stop() {
		client.closeService();
		// File.delete removes only empty directories, so the files go first and the folder last.
		for (File f : GROUP_DIR.listFiles())
			f.delete();
		GROUP_DIR.delete();
	}

	/**
	 * Puts a file where the server would keep it for that owner, without any upload; mkdirs
	 * because the folder may not exist yet.
	 */
	static File stored(String owner, String name, int size) throws Exception {
		GROUP_DIR.mkdirs();
		return TestServers.randomFile(GROUP_DIR, owner + "_" + name, size);
	}

	static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	void uploadStoresBytesInGroupFolderAndReportsCodes() throws Exception {
		File src = TestServers.randomFile(tmp, "up.bin", 200_000);
		TestServers.Codes codes = new TestServers.Codes();
		client.setCodeHandler(codes);
		try {
			assertTrue(client.upload(src));
		} finally {
			// Reset in finally so later tests do not record into this handler.
			client.setCodeHandler(null);
		}
		File dest = new File(GROUP_DIR, "1001_up.bin");
		// Waits for the stored length rather than assuming the file is complete on disk when
		// upload returns.
		assertTrue(TestServers.waitUntil(() -> dest.length() == src.length(), 5000));
		assertArrayEquals(bytes(src), bytes(dest));
		// Only the first two events are fixed; more may follow.
		assertEquals(Arrays.asList("start", "finish"), codes.events.subList(0, 2));
		assertEquals(1.0, codes.ratio);
	}

	@Test
	void fileListGivesOwnerNameAndSize() throws Exception {
		stored("1002", "list.txt", 3000);
		// get() throws if the file is not listed, failing the test.
		FileInfo info = Arrays.stream(client.getFileList()).filter(f -> f.getName().equals("list.txt")).findFirst().get();
		assertEquals("1002", info.getOwner());
		assertEquals(3000, info.getSize());
		// The type is the text after the last dot of the name.
		assertEquals("txt", info.getType());
	}

	@Test
	void downloadBringsOwnersFileBackWhole() throws Exception {
		File src = stored("1002", "down.bin", 150_000);
		File out = new File(tmp, "down-out.bin");
		assertTrue(client.download("1002", "down.bin", out));
		assertArrayEquals(bytes(src), bytes(out));
	}

	@Test
	void downloadOfMissingFileFails() {
		assertFalse(client.download("1002", "missing.bin", new File(tmp, "missing.bin")));
	}

	@Test
	void renameAndDeleteOwnersFile() throws Exception {
		File src = stored("1003", "old.txt", 100);
		assertTrue(client.rename("1003", "old.txt", "new.txt"));
		File renamed = new File(GROUP_DIR, "1003_new.txt");
		assertFalse(src.exists());
		assertTrue(renamed.exists());
		assertTrue(client.delete("1003", "new.txt"));
		assertFalse(renamed.exists());
	}

	@Test
	void renameOrDeleteOfMissingFileFails() {
		assertFalse(client.rename("1003", "none.txt", "other.txt"));
		assertFalse(client.delete("1003", "none.txt"));
	}

	@Test
	void downloadUnderRunningNameIsRefusedAndCancelStopsIt() throws Exception {
		// 4000000 bytes keeps the download running long enough to be refused and cancelled
		// mid-way.
		stored("1004", "big.bin", 4_000_000);
		File out = new File(tmp, "big-out.bin");
		CompletableFuture<Boolean> first = CompletableFuture.supplyAsync(() -> client.download("1004", "big.bin", out));
		// A speed above 0 is taken as the sign the first download is under way.
		assertTrue(TestServers.waitUntil(() -> client.getSpeed("big.bin") > 0, 10000));
		// Refused because the same name is already downloading, even with another target file.
		assertFalse(client.download("1004", "big.bin", new File(tmp, "second.bin")));
		assertTrue(client.cancelDownFile("big.bin"));
		assertFalse(first.get(10, TimeUnit.SECONDS));
		// A cancelled download leaves no output file, and its speed reads -1 once gone.
		assertFalse(out.exists());
		assertEquals(-1, client.getSpeed("big.bin"));
	}

	@Test
	void cancelUpFileStopsUploadAndServerDropsPart() throws Exception {
		File src = TestServers.randomFile(tmp, "cancel-up.bin", 4_000_000);
		CompletableFuture<Boolean> up = CompletableFuture.supplyAsync(() -> client.upload(src));
		File dest = new File(GROUP_DIR, "1001_cancel-up.bin");
		// Waits until the server has begun writing the part.
		assertTrue(TestServers.waitUntil(() -> dest.length() > 0, 10000));
		assertTrue(client.cancelUpFile("cancel-up.bin"));
		assertFalse(up.get(10, TimeUnit.SECONDS));
		assertTrue(TestServers.waitUntil(() -> !dest.exists(), 10000));
		// Fails the second time because no upload under that name is still running.
		assertFalse(client.cancelUpFile("cancel-up.bin"));
	}

	@Test
	void closeServiceDropsTheConnection() throws Exception {
		UpdataServerNodeFactory nodes = UpdataServerNodeFactory.getInstance();
		// transfer connections of earlier tests may still be closing: wait until the count rests
		int count = -1;
		// Samples the count every 500 ms, at most 20 times (about 10 s), stopping once two
		// readings agree.
		for (int i = 0; i < 20 && count != nodes.online; i++) {
			count = nodes.online;
			Thread.sleep(500);
		}
		int online = count;
		IGroupShareManager other = ShareManagerFactory.getShareManager("127.0.0.1", TestServers.sharePort, GROUP, "1005");
		// The new client must add exactly one server node.
		assertTrue(TestServers.waitUntil(() -> nodes.online == online + 1, 5000));
		other.closeService();
		assertTrue(TestServers.waitUntil(() -> nodes.online == online, 5000));
		// After closing, the totals read as two zeros.
		assertArrayEquals(new long[2], other.getTotalInfo());
	}

	@Test
	void directoryCheckRenamesOldGroupFolder() throws Exception {
		// A folder named by the group alone, without the G_ prefix.
		File old = new File("Share/1001");
		File now = new File("Share/G_1001");
		old.mkdirs();
		TestServers.randomFile(old, "1001_a.txt", 10);
		// Running the server node's main must move Share/1001 with its files to Share/G_1001.
		ShareServerNode.main(new String[0]);
		assertFalse(old.exists());
		// Removes the moved file and folder so later runs start clean.
		assertTrue(new File(now, "1001_a.txt").delete());
		now.delete();
	}
}
