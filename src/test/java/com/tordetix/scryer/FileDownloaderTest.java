/*
 * Each test starts a FileDownloader against a local HttpServer that serves a 10000-byte random
 * file at /pack.bin and its MD5 at /pack.bin.md5.txt, then polls getState until the state it
 * expects. Fields set before the downloader starts change the answers: Accept-Ranges, HEAD and GET
 * statuses, the Content-Length, whether an MD5 exists, and a latch that holds every GET until the
 * test releases it. Each GET's Range header is recorded so the tests can check which blocks were
 * asked for.
 */
package com.tordetix.scryer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * FileDownloader against a small HTTP server on this machine that serves one 10000-byte file.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

	/**
	 * The same instant as LAST_MODIFIED_TEXT in milliseconds; the server sends the text and the
	 * resume test writes the number into the meta file.
	 */
	static final long LAST_MODIFIED = 1481709600000L;
	static final String LAST_MODIFIED_TEXT = "Wed, 14 Dec 2016 10:00:00 GMT";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	final byte[] content = new byte[10000];
	/**
	 * Copy-on-write because server threads add to it while the test thread reads it.
	 */
	final List<String> ranges = new CopyOnWriteArrayList<String>();
	HttpServer server;
	String md5;
	String acceptRanges = "bytes";
	int headStatus = 200;
	int getStatus = 200;
	/**
	 * Sent as Content-Length on HEAD; a negative value leaves the header out.
	 */
	int size = content.length;
	/**
	 * A count of 0 lets every GET through at once; tests that need a download to stay in progress
	 * swap in a count of 1.
	 */
	CountDownLatch hold = new CountDownLatch(0);

	@Before
	public void serve() throws Exception {
		// The fixed seed gives the same content on every run, and the MD5 is written with
		// FileDownloader's own hex formatting so the two compare.
		new Random(7).nextBytes(content);
		md5 = FileDownloader.getHexString(MessageDigest.getInstance("MD5").digest(content));
		// Port 0 lets the system pick a free port, read back in url().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/pack.bin", this::file);
		server.createContext("/pack.bin.md5.txt", exchange -> {
			if (md5 == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				send(exchange, 200, md5.getBytes());
			}
		});
		server.start();
	}

	@After
	public void stop() {
		// Releases any GET still waiting, so stopping the server does not leave handler threads
		// blocked.
		hold.countDown();
		server.stop(0);
	}

	void file(HttpExchange exchange) throws java.io.IOException {
		if (acceptRanges != null) {
			exchange.getResponseHeaders().set("Accept-Ranges", acceptRanges);
		}
		exchange.getResponseHeaders().set("Last-Modified", LAST_MODIFIED_TEXT);
		if (exchange.getRequestMethod().equals("HEAD")) {
			if (size >= 0) {
				exchange.getResponseHeaders().set("Content-Length", String.valueOf(size));
			}
			exchange.sendResponseHeaders(headStatus, -1);
			exchange.close();
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		// String.valueOf records a GET without a Range header as "null".
		ranges.add(String.valueOf(range));
		try {
			hold.await();
		} catch (InterruptedException e) {
			return;
		}
		if (getStatus != 200) {
			exchange.sendResponseHeaders(getStatus, -1);
			exchange.close();
			return;
		}
		// Range is honoured only where the server says so.
		if (range == null || !"bytes".equals(acceptRanges)) {
			send(exchange, 200, content);
			return;
		}
		// For "bytes=3000-5999" the bounds are 3000 and 5999, and the inclusive end needs the +1,
		// so 3000 bytes are sent.
		String[] bounds = range.substring("bytes=".length()).split("-");
		send(exchange, 206, Arrays.copyOfRange(content, Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1]) + 1));
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/pack.bin";
	}

	static void await(FileDownloader downloader, int state) {
		long end = System.currentTimeMillis() + 20000;
		while (downloader.getState() != state) {
			// Gives up after 20 seconds, with the current state and error message in the failure
			// text.
			assertTrue("state " + downloader.getState() + " " + downloader.getErrorMessage(), System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void downloadsInBlocksOverTwoConnections() throws Exception {
		File target = new File(folder.getRoot(), "res/pack.bin");
		// Blocks of 3000 bytes split 10000 bytes into four ranges, the last one 1000 bytes long.
		FileDownloader downloader = new FileDownloader(url(), target.getPath(), 2, 3000);
		await(downloader, FileDownloader.STATE_FINISHED);

		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
		assertEquals(1.0, downloader.getProgress(), 0);
		assertEquals(10000, downloader.getFileSize());
		// The meta file is removed once the download finishes.
		assertFalse(new File(target.getPath() + ".meta").exists());
		assertEquals(4, ranges.size());
		assertTrue(ranges.containsAll(Arrays.asList("bytes=0-2999", "bytes=3000-5999", "bytes=6000-8999", "bytes=9000-9999")));
	}

	@Test
	public void md5IsCheckedWhenTheServerHasOne() throws Exception {
		// An MD5 that does not match ends in an error; with no MD5 file (404) the download
		// finishes without a check.
		md5 = "0123456789abcdef0123456789abcdef";
		FileDownloader downloader = new FileDownloader(url(), new File(folder.getRoot(), "a.bin").getPath(), 2, 4000);
		await(downloader, FileDownloader.STATE_ERROR);
		assertEquals("MD5 error", downloader.getErrorMessage());

		md5 = null;
		downloader = new FileDownloader(url(), new File(folder.getRoot(), "b.bin").getPath(), 2, 4000);
		await(downloader, FileDownloader.STATE_FINISHED);
	}

	@Test
	public void withoutRangesTheWholeFileIsOneBlock() throws Exception {
		// With no Accept-Ranges header, or a value other than "bytes", one GET with no Range
		// fetches the whole file despite 3 connections.
		for (String header : new String[] {null, "none"}) {
			acceptRanges = header;
			ranges.clear();
			File target = new File(folder.getRoot(), "whole-" + header + ".bin");
			FileDownloader downloader = new FileDownloader(url(), target.getPath(), 3, 1000);
			await(downloader, FileDownloader.STATE_FINISHED);
			assertEquals(Arrays.asList("null"), ranges);
			assertArrayEquals(content, Files.readAllBytes(target.toPath()));
		}
	}

	@Test
	public void missingInformationAndEmptyFilesAreErrors() {
		// A failed HEAD, a Content-Length of 0 and a missing Content-Length each end in an error,
		// the zero size with its own message.
		headStatus = 500;
		FileDownloader downloader = new FileDownloader(url(), new File(folder.getRoot(), "c.bin").getPath(), 1, 4000);
		await(downloader, FileDownloader.STATE_ERROR);
		assertEquals("Fail to get file information", downloader.getErrorMessage());

		headStatus = 200;
		size = 0;
		downloader = new FileDownloader(url(), new File(folder.getRoot(), "d.bin").getPath(), 1, 4000);
		await(downloader, FileDownloader.STATE_ERROR);
		assertEquals("Empty file", downloader.getErrorMessage());

		size = -1;
		downloader = new FileDownloader(url(), new File(folder.getRoot(), "e.bin").getPath(), 1, 4000);
		await(downloader, FileDownloader.STATE_ERROR);
		assertEquals("Fail to get file information", downloader.getErrorMessage());
	}

	@Test
	public void aBlockThatKeepsFailingEndsInAnError() throws Exception {
		getStatus = 503;
		File target = new File(folder.getRoot(), "failing.bin");
		FileDownloader downloader = new FileDownloader(url(), target.getPath(), 1, 10000);
		await(downloader, FileDownloader.STATE_ERROR);
		assertEquals("Fail to download file", downloader.getErrorMessage());
		// Each failing GET is one try, so the recorded ranges count exactly MAX_BLOCK_TRIES.
		assertEquals(FileDownloader.MAX_BLOCK_TRIES, ranges.size());

		// A cancel ends the retries at the next failure.
		ranges.clear();
		downloader = new FileDownloader(url(), new File(folder.getRoot(), "dropped.bin").getPath(), 1, 10000);
		while (ranges.isEmpty()) {
			Thread.sleep(10);
		}
		// After cancel the number of tries stops growing: it is counted after 2 seconds and again
		// 1.5 seconds later.
		downloader.cancel();
		Thread.sleep(2000);
		int tries = ranges.size();
		Thread.sleep(1500);
		assertEquals(tries, ranges.size());
	}

	@Test
	public void resumesTheRemainingBlocksFromTheMetaFile() throws Exception {
		File target = new File(folder.getRoot(), "resume.bin");
		byte[] partial = new byte[10000];
		// Only bytes 2000 to 5999 of the file hold real content; the rest is zeros waiting to be
		// fetched.
		System.arraycopy(content, 2000, partial, 2000, 4000);
		Files.write(target.toPath(), partial);
		DataOutputStream meta = new DataOutputStream(new FileOutputStream(target.getPath() + ".meta"));
		meta.writeInt(10000);
		meta.writeLong(LAST_MODIFIED);
		// Two ranges remain, each as a start and a length: 0 for 2000 bytes and 6000 for 4000
		// bytes.
		meta.writeInt(2);
		meta.writeInt(0);
		meta.writeInt(2000);
		meta.writeInt(6000);
		meta.writeInt(4000);
		meta.close();

		hold = new CountDownLatch(1);
		// One connection with 2000-byte blocks, so the 4000-byte range from 6000 is split into two
		// blocks.
		FileDownloader downloader = new FileDownloader(url(), target.getPath(), 1, 2000);
		await(downloader, FileDownloader.STATE_DOWNLOADING);
		while (ranges.isEmpty()) {
			Thread.sleep(10);
		}
		Thread.sleep(100);
		// The block being fetched, the finished middle filled in as done, the block taken next and
		// the one still left.
		List<int[]> detail = downloader.getProgressDetail();
		assertEquals(4, detail.size());
		// Each row is start, length and bytes done, with -1 for a block not taken yet; progress is
		// 4000 of 10000 = 0.4.
		assertArrayEquals(new int[] {0, 2000, 0}, detail.get(0));
		assertArrayEquals(new int[] {2000, 4000, 4000}, detail.get(1));
		assertArrayEquals(new int[] {6000, 2000, 0}, detail.get(2));
		assertArrayEquals(new int[] {8000, 2000, -1}, detail.get(3));
		assertEquals(0.4, downloader.getProgress(), 0.001);
		hold.countDown();

		await(downloader, FileDownloader.STATE_FINISHED);
		// Only the missing ranges are asked for, in order, and the finished file matches the
		// source.
		assertEquals(Arrays.asList("bytes=0-1999", "bytes=6000-7999", "bytes=8000-9999"), ranges);
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void cancelDeletesTheFileAndItsMeta() throws Exception {
		hold = new CountDownLatch(1);
		File target = new File(folder.getRoot(), "cancel.bin");
		FileDownloader downloader = new FileDownloader(url(), target.getPath(), 2, 2000);
		await(downloader, FileDownloader.STATE_DOWNLOADING);
		while (ranges.size() < 2) {
			Thread.sleep(10);
		}
		// Cancels while both GETs are held, then releases them; the downloader ends canceled with
		// the file and its meta deleted.
		downloader.cancel();
		hold.countDown();
		Thread.sleep(300);

		assertEquals(FileDownloader.STATE_CANCELED, downloader.getState());
		assertFalse(target.exists());
		assertFalse(new File(target.getPath() + ".meta").exists());
	}
}
