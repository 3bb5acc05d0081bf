/*
 * Starts both servers through TestServers, then checks that the file server accepts a bytes-send
 * registration and that the share server answers its total-info request with the configured
 * totals.
 */
package com.dalrilix;

import com.dalrilix.msc.file.client.TCPRelayTransfer;
import com.dalrilix.share.client.IGroupShareManager;
import com.dalrilix.share.client.ShareManagerFactory;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FileThreeInOneTest {

	@Test
	void bothServersAnswerTheirFirstRequest() throws Exception {
		// Can be called from every test class; only the first call starts anything.
		TestServers.start();

		TCPRelayTransfer relay = new TCPRelayTransfer();
		assertTrue(relay.registBytesSend("start-test"));
		relay.close();

		IGroupShareManager share = ShareManagerFactory.getShareManager("127.0.0.1", TestServers.sharePort, "start", "1001");
		// config/file.txt gives the totals.
		assertArrayEquals(new long[] { 1073741824L, 1000L }, share.getTotalInfo());
		share.closeService();
	}
}
