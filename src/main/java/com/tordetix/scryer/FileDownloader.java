/*
 * Downloads one HTTP resource into a local file by splitting it into byte ranges fetched on
 * parallel threads, and keeps a ".meta" file so an interrupted download can resume. The
 * constructor starts a ControlThread, which sends a HEAD request, decides whether to reuse the
 * meta file, opens the target file, then hands blocks from remainBlocks to DownloadThreads,
 * waiting whenever maxThreadCount of them are running. Each DownloadThread writes through
 * saveFileBlock and reports through finishBlock, which rewrites the meta file. These methods, the
 * thread bookkeeping and the progress getters all lock the FileDownloader instance. After the last
 * thread ends, the control thread checks for unfinished blocks and compares the file's MD5 with
 * url + ".md5.txt" when the server has that file; callers poll getState and the progress getters,
 * and cancel deletes both files.
 */
package com.tordetix.scryer;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileDownloader {
	
	public static final int STATE_INIT = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_FINISHED = 2;
	public static final int STATE_ERROR = 3;
	public static final int STATE_CANCELED = 4;
	
	// A block that fails this many times in a row ends the download with an error.
	protected static final int MAX_BLOCK_TRIES = 5;
	
	/**
	 * Fetches one block and retries the whole block from its start until it succeeds, the download
	 * leaves STATE_DOWNLOADING, or MAX_BLOCK_TRIES attempts fail.
	 */
	protected class DownloadThread extends Thread {
		/**
		 * The same array object that acquireBlock put in downloadingBlocks, so raising
		 * blockInfo[2] shows up in getDownloadedSize, and finishBlock can find the block by
		 * identity.
		 */
		protected int[] blockInfo;
		protected byte[] buffer;
		protected boolean supportRanges;
		
		@Override
		public void run() {
			int failures = 0;
			while (true) {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(FileDownloader.this.url);
					connection = (HttpURLConnection)url.openConnection();
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					
					if (supportRanges) {
						// The Range end is inclusive: the block {1048576, 524288} asks for
						// "bytes=1048576-1572863".
						connection.setRequestProperty("Range", "bytes=" + blockInfo[0] + "-" + (blockInfo[0] + blockInfo[1] - 1));
					}
					
					// A 200 is accepted as well, because without range support the block is the
					// whole file and the server sends it whole.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL && connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						Log.e("scryer", "Range request return " + connection.getResponseCode() + " for block " + blockInfo[0] + "," + blockInfo[1]);
						throw new IOException();
					}
					
					// A server that ignores Range and sends the whole file with 200 fails here
					// unless the block is the whole file.
					if (connection.getContentLength() != blockInfo[1]) {
						Log.e("scryer", "Range content length " + connection.getContentLength() + " not equal to required size " + blockInfo[1]);
						throw new IOException();
					}
					
					InputStream stream = connection.getInputStream();
					DataInputStream dataStream = new DataInputStream(stream);
					
					// Each pass fills the buffer completely before writing it. readedSize keeps
					// the block-relative offset from before blockInfo[2] advances, so the write
					// lands at blockInfo[0] + readedSize. With a 1024000-byte buffer and a
					// 3000000-byte block, the chunks start at 0, 1024000 and 2048000 and are
					// 1024000, 1024000 and 952000 bytes long.
					while (blockInfo[2] < blockInfo[1]) {
						int readSize = Math.min(blockInfo[1] - blockInfo[2], buffer.length);
						int readedSize = blockInfo[2];
						int curReadSize = 0;
						while (true) {
							int len = dataStream.read(buffer, curReadSize, readSize - curReadSize);
							if (len == -1) {
								throw new IOException("No enough data");
							}
							if (len > 0) {
								curReadSize += len;
								blockInfo[2] += len;
								if (curReadSize >= readSize) {
									break;
								}
							}
						}
						FileDownloader.this.saveFileBlock(blockInfo[0] + readedSize, buffer, readSize);
					}
					
					stream.close();
					// If finishBlock throws because the block is short or unknown, control goes to
					// the catch below and the block is fetched again.
					FileDownloader.this.finishBlock(blockInfo);
					Log.i("scryer", "download block succ: " + blockInfo[0] + "," + blockInfo[1]);
					unregisterDownloadThread(this);
					break;
				} catch (Exception e) {
					Log.e("scryer", "Range request error for block " + blockInfo[0] + "," + blockInfo[1] + " at " + blockInfo[2] + ", retry");
					StringWriter writer = new StringWriter();
					PrintWriter printwriter = new PrintWriter(writer);
					e.printStackTrace(printwriter);
					printwriter.flush();
					Log.e("scryer", writer.toString());
					// The next attempt requests the block from its start again and overwrites what
					// was already written, so the progress count goes back to zero.
					blockInfo[2] = 0;
					// The block stays unfinished, which the control thread reports as an error.
					if (state != STATE_DOWNLOADING || ++failures >= MAX_BLOCK_TRIES) {
						unregisterDownloadThread(this);
						break;
					}
					// One second pause between attempts at the same block.
					try {
						Thread.sleep(1000);
					} catch (Exception e1) {}
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}
		
		/**
		 * Must be called before start. With ranges the buffer holds the whole block; without them
		 * the block is the whole file, so the buffer is capped at 1024000 bytes and reused.
		 */
		public void setBlock(int[] blockInfo, boolean supportRanges) {
			this.blockInfo = blockInfo;
			this.supportRanges = supportRanges;
			if (supportRanges) {
				buffer = new byte[blockInfo[1]];
			}
			else {
				buffer = new byte[Math.min(blockInfo[1], 1024000)];
			}
		}
	}
	
	protected class ControlThread extends Thread {
		protected long serverFileLastModified;
		protected int serverFileSize;
		protected boolean serverSupportRanges;
		
		/**
		 * Fills serverFileSize, serverSupportRanges and serverFileLastModified from a HEAD
		 * response; any non-200 response or IO failure is thrown to run.
		 */
		protected void fetchFileInfo() throws IOException {
			HttpURLConnection connection = null;
			try {
				Log.i("scryer", "Fetch file info for url: " + url);
				URL httpUrl = new URL(url);
				connection = (HttpURLConnection)httpUrl.openConnection();
				connection.setRequestMethod("HEAD");
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				
				// Without a length the file can't be split into blocks.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK || connection.getContentLength() < 0) {
					throw new IOException();
				}
				
				serverFileSize = connection.getContentLength();
				Log.i("scryer", "conent length = " + serverFileSize);
				
				String acceptRanges = connection.getHeaderField("Accept-Ranges");
				// Ranges count as supported when the header is present and is anything but "none".
				serverSupportRanges = acceptRanges != null && !"none".equalsIgnoreCase(acceptRanges);
				Log.i("scryer", "Accept-Ranges = " + acceptRanges);
				
				// The header is parsed as "EEE, dd MMM yyyy HH:mm:ss zzz". When it is missing or
				// fails to parse, the current time is used, so a later run will almost surely not
				// match the stored value and will start over.
				String lastModifiedStr = connection.getHeaderField("Last-Modified");
				Log.i("scryer", "Last-Modified = " + lastModifiedStr);
				if (lastModifiedStr == null) {
					serverFileLastModified = System.currentTimeMillis();
				}
				else {
					try {
						SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
						Date date = dateFormat.parse(lastModifiedStr);
						serverFileLastModified = date.getTime();
					}
					catch (Exception e) {
						serverFileLastModified = System.currentTimeMillis();
					}
				}
				Log.i("scryer", "Last-Modified time = " + new Date(serverFileLastModified).toString());
			}  finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		
		/**
		 * Returns the trimmed body of url + ".md5.txt". A non-200 reply or any exception returns
		 * null, and run then skips the hash check.
		 */
		protected String fetchFileMD5() {
			HttpURLConnection connection = null;
			try {
				Log.i("scryer", "Fetch md5 for url: " + url);
				URL httpUrl = new URL(url + ".md5.txt");
				connection = (HttpURLConnection)httpUrl.openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				
				// Read to the end, as the response may come without a length.
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				InputStream stream = connection.getInputStream();
				byte[] chunk = new byte[1024];
				for (int len; (len = stream.read(chunk)) != -1; ) {
					buffer.write(chunk, 0, len);
				}
				stream.close();
				return new String(buffer.toByteArray(), "UTF-8").trim();
			}
			catch (Exception e) {
				return null;
			}
			finally {
				if (connection != null) {
					try {
						connection.disconnect();
					}
					catch (Exception e) {
					}
				}
			}
		}
		
		@Override
		public void run() {
 			{
 				try {
 					fetchFileInfo();
 				} catch (IOException e) {
 					// A failure caused by cancel keeps STATE_CANCELED instead of replacing it with
 					// an error.
 					if (state == STATE_CANCELED) {
 						return;
 					}
 					state = STATE_ERROR;
 					errorMessage = "Fail to get file information";
 					return;
 				}
 				if (state == STATE_CANCELED) {
 					return;
 				}
 				// A zero-length file gives no bytes to split into blocks.
 				if (serverFileSize == 0) {
 					state = STATE_ERROR;
 					errorMessage = "Empty file";
 					return;
 				}
 				
 				// Holds the instance lock so that loading the meta file and resetting the block
 				// lists can't interleave with cancel or the progress getters.
 				synchronized (FileDownloader.this) {
 					boolean isReuse = false;
 					// Without range support, one thread downloads a single block that covers the
 					// whole file.
 					if (!serverSupportRanges) {
 						maxThreadCount = 1;
 						maxBlockSize = serverFileSize;
 					}
 					else if (metaFile.exists() && file.exists()) {
	 					try {
							loadMetaData();
	 	 					isReuse = fileSize == serverFileSize && lastModified == serverFileLastModified;
						} catch (Exception e) {
							isReuse = false;
						}
 					}
 					fileSize = serverFileSize;
 					lastModified = serverFileLastModified;
 					if (!isReuse) {
 						Log.i("scryer", "new download progress");
 						remainBlocks.clear();
 						remainBlocks.add(new int[]{0, fileSize});
 						savedSize = 0;
 					}
 					else {
 						// The saved size is the file size minus the remaining blocks: for 10000000
 						// bytes with {4000000, 3000000} and {8000000, 2000000} left, it is
 						// 5000000.
 						savedSize = fileSize;
 						for (int i = 0; i < remainBlocks.size(); i++) {
 							savedSize -= remainBlocks.get(i)[1];
 						}
 						Log.i("scryer", "continue download progress, saved size: " + savedSize);
 					}
 					
 					try {
 						// "rws" writes content and metadata synchronously. The file isn't
 						// truncated, so bytes from an earlier run stay in place.
 						fileHandle = new RandomAccessFile(file, "rws");
 					}
 					catch (Exception e) {
 						state = STATE_ERROR;
 						errorMessage = "Can't create file";
 						Log.i("scryer", "create file error: " + e);
 						e.printStackTrace();
 						return;
 					}
 				}
 				if (state == STATE_CANCELED) {
 					return;
 				}
 				
 				state = STATE_DOWNLOADING;
 				
 				// acquireBlock cuts the next block, and acquireDownloadThread blocks until fewer
 				// than maxThreadCount threads are running. State is checked after each call
 				// because cancel may have run while this thread waited.
 				while (true) {
 					int[] blockInfo = acquireBlock();
 					if (state == STATE_CANCELED || blockInfo == null) {
 						break;
 					}
 					DownloadThread downloadThread = acquireDownloadThread();
 					if (state == STATE_CANCELED) {
 						break;
 					}
 					downloadThread.setBlock(blockInfo, serverSupportRanges);
 					downloadThread.start();
 					Log.i("scryer", "create new download thread for block " + blockInfo[0] + "," + blockInfo[1]);
 				}
 				
 				if (state != STATE_CANCELED) {
 					// Threads that give up also unregister, so this returns once every thread has
 					// ended, whether it succeeded or failed.
 					waitAllDownloadThreads();
 				}
 				if (state != STATE_CANCELED) {
 					
 					try {
 						fileHandle.close();
 					}
 					catch (Exception e) {}
 					fileHandle = null;
 					// Blocks still listed here are ones whose thread used up its retries or
 					// stopped.
 					if (downloadingBlocks.size() > 0) {
 						state = STATE_ERROR;
 						errorMessage = "Fail to download file";
 						return;
 					}
 					// The meta file is removed before the hash check, so after an MD5 mismatch the
 					// next run downloads from scratch.
 					metaFile.delete();
 					
 					Log.i("scryer", "download finished: " + file);
 					String mdInfo = fetchFileMD5();
 					if (mdInfo != null) {
						String hash = getFileMD5(file);
						if (!hash.equalsIgnoreCase(mdInfo)) {
	 						Log.e("scryer", "md5 error: local " + hash + ", remote " + mdInfo);
	 						state = STATE_ERROR;
	 						errorMessage = "MD5 error";
	 						return;
						}
						Log.i("scryer", "md5 pass: local " + hash + ", remote " + mdInfo);
 					}
 					
 					state = STATE_FINISHED;
 				}
 			}
		}
	}
	
	protected String url;
	protected File file;
	protected File metaFile;
	protected int state;
	protected String errorMessage;
	protected int fileSize;
	protected long lastModified;
	protected int maxThreadCount;
	protected int maxBlockSize;
	/**
	 * Bytes in fully finished blocks; partial progress is added by getDownloadedSize.
	 */
	protected int savedSize;
	protected List<int[]> remainBlocks = new ArrayList<int[]>(); // block format: { offset, size}
	protected List<int[]> downloadingBlocks = new ArrayList<int[]>(); // block format: { offset, size, finished_size}
	protected List<DownloadThread> downloadThreads = new ArrayList<DownloadThread>();
	protected ControlThread controlThread;
	protected RandomAccessFile fileHandle;
	
	/**
	 * Work starts at once on the control thread. connectionCount and blockSize are replaced when
	 * the server lacks range support.
	 */
	public FileDownloader(String url, String filename, int connectionCount, int blockSize) {
		this.url = url;
		this.file = new File(filename);
		this.file.getParentFile().mkdirs();
		this.metaFile = new File(filename + ".meta");
		this.maxThreadCount = connectionCount;
		this.maxBlockSize = blockSize;
		this.state = STATE_INIT;
		this.controlThread = new ControlThread();
		controlThread.start();
	}
	
	/**
	 * Takes the head of remainBlocks, cutting off at most maxBlockSize bytes. With maxBlockSize
	 * 1048576 and head {0, 2500000}, it returns {0, 1048576, 0} and the head becomes {1048576,
	 * 1451424}. The block is listed as downloading before its thread starts, so saveMetaData still
	 * counts it as unfinished.
	 */
	protected synchronized int[] acquireBlock() {
		if (remainBlocks.size() == 0) {
			return null;
		}
		
		int[] block = remainBlocks.get(0);
		
		int[] result;
		if (block[1] <= maxBlockSize) {
			result = new int[]{ block[0], block[1], 0 };
			remainBlocks.remove(0);
		}
		else {
			result = new int[]{ block[0], maxBlockSize, 0 };
			block[0] += maxBlockSize;
			block[1] -= maxBlockSize;
		}
		
		downloadingBlocks.add(result);
		
		return result;
	}
	
	/**
	 * The while loop rechecks the count after each wake-up from unregisterDownloadThread's notify;
	 * the control thread is the one that waits here.
	 */
	protected synchronized DownloadThread acquireDownloadThread() {
		while (downloadThreads.size() >= maxThreadCount) {
			try {
				wait();
			}
			catch (Exception e) {}
		}
		
		DownloadThread thread = new DownloadThread();
		downloadThreads.add(thread);
		return thread;
	}
	
	/**
	 * Closes the file under the lock. saveFileBlock and finishBlock check state first, so running
	 * threads stop writing. notify wakes the control thread if it is waiting for a free thread
	 * slot.
	 */
	public synchronized void cancel() {
		state = STATE_CANCELED;
		
		if (fileHandle != null) {
			try {
				fileHandle.close();
			}
			catch (Exception e) {
			}
			fileHandle = null;
		}
		file.delete();
		metaFile.delete();
		try {
			notify();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * A block counts as done only if every byte was read and the same array is still listed,
	 * compared with == because the blocks are arrays.
	 */
	protected synchronized void finishBlock(int[] block) throws IOException {
		if (state != STATE_DOWNLOADING) {
			return;
		}
		
		if (block[1] != block[2]) {
			throw new IOException();
		}
		
		int index = -1;
		for (int i = 0; i < downloadingBlocks.size(); i++) {
			if (downloadingBlocks.get(i) == block) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			throw new IOException();
		}
		
		downloadingBlocks.remove(index);
		savedSize += block[1];
		// The meta file is rewritten after each block, so resuming loses at most the blocks that
		// were in progress.
		saveMetaData();
	}
	
	/**
	 * Finished blocks plus the bytes read so far by each running block.
	 */
	public synchronized int getDownloadedSize() {
		int size = savedSize;
		for (int i = 0; i < downloadingBlocks.size(); i++) {
			size += downloadingBlocks.get(i)[2];
		}
		return size;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public int getFileSize() {
		return fileSize;
	}
	
	public synchronized double getProgress() {
		if (fileSize == 0) {
			return 0;
		}
		return (double)getDownloadedSize() / (double)fileSize;
	}
	
	/**
	 * Returns {offset, size, done} for every part of the file, sorted by offset, with -1 as done
	 * for blocks not yet started. Gaps between listed blocks are finished blocks and are added as
	 * fully done. For fileSize 100 with remaining {60, 40} and downloading {20, 20, 5}, the result
	 * is {0,20,20}, {20,20,5}, {40,20,20}, {60,40,-1}.
	 */
	public synchronized List<int[]> getProgressDetail() {
		List<int[]> result = new ArrayList<int[]>();
		for (int i = 0; i < remainBlocks.size(); i++) {
			int[] block = remainBlocks.get(i);
			result.add(new int[]{block[0], block[1], -1});
		}
		for (int i = 0; i < downloadingBlocks.size(); i++) {
			int[] block = downloadingBlocks.get(i);
			result.add(new int[]{block[0], block[1], block[2]});
		}
		// sort
		for (int i = 0; i < result.size() - 1; i++) {
			for (int j = i + 1; j < result.size(); j++) {
				if (result.get(i)[0] > result.get(j)[0]) {
					int[] temp = result.get(i);
					result.set(i, result.get(j));
					result.set(j, temp);
				}
			}
		}
		// fill gap
		{
			int start = 0;
			for (int i = 0; i < result.size(); i++) {
				int[] block = result.get(i);
				if (block[0] > start) {
					result.add(i, new int[]{start, block[0] - start, block[0] - start});
					start = block[0] + block[1];
					// Steps past the inserted gap so that the block which followed it isn't
					// examined twice.
					i++;
				}
				else {
					start = block[0] + block[1];
				}
			}
			// No listed blocks means every byte is finished, so the whole file is reported as one
			// done block.
			if (result.size() == 0) {
				result.add(new int[]{0, fileSize, fileSize});
			}
			else {
				int[] block = result.get(result.size() - 1);
				if (block[0] + block[1] < fileSize) {
					result.add(new int[]{block[0] + block[1], fileSize - block[0] - block[1], fileSize - block[0] - block[1]});
				}
			}
		}
		return result;
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * Meta layout: int size, long last-modified time, int count, then count pairs of int offset
	 * and size.
	 */
	protected synchronized void loadMetaData() throws IOException {
		InputStream stream = null;
		try {
			stream = new FileInputStream(metaFile);
			DataInputStream dataStream = new DataInputStream(stream);
			fileSize = dataStream.readInt();
			lastModified = dataStream.readLong();
			int blockCount = dataStream.readInt();
			remainBlocks.clear();
			for (int i = 0; i < blockCount; i++) {
				int[] block = {dataStream.readInt(), dataStream.readInt()};
				remainBlocks.add(block);
			}
			dataStream.close();
		}
		finally {
			if (stream != null) {
				stream.close();
			}
		}
	}
	
	/**
	 * Writes are dropped unless downloading, which also keeps them away from the handle that
	 * cancel closed and set to null.
	 */
	protected synchronized void saveFileBlock(int offset, byte[] data, int dataLen) throws IOException {
		if (state != STATE_DOWNLOADING) {
			return;
		}
		
		fileHandle.seek(offset);
		fileHandle.write(data, 0, dataLen);
		Log.i("scryer", "save file block " + offset + "," + dataLen);
	}
	
	/**
	 * Blocks in progress are written as remaining because their partial bytes aren't recorded; any
	 * write error is swallowed.
	 */
	protected synchronized void saveMetaData() {
		FileOutputStream stream = null;
		DataOutputStream dataStream;
		try {
			stream = new FileOutputStream(metaFile);
			dataStream = new DataOutputStream(stream);
			dataStream.writeInt(fileSize);
			dataStream.writeLong(lastModified);
			dataStream.writeInt(remainBlocks.size() + downloadingBlocks.size());
			for (int i = 0; i < remainBlocks.size(); i++) {
				int[] block = remainBlocks.get(i);
				dataStream.writeInt(block[0]);
				dataStream.writeInt(block[1]);
			}
			for (int i = 0; i < downloadingBlocks.size(); i++) {
				int[] block = downloadingBlocks.get(i);
				dataStream.writeInt(block[0]);
				dataStream.writeInt(block[1]);
			}
			dataStream.flush();
			dataStream.close();
		}
		catch (Exception e){
		}
		finally {
			if (stream != null) {
				try {
					stream.close();
				}
				catch (Exception e) {
				}
			}
		}
	}
	
	protected synchronized void unregisterDownloadThread(DownloadThread thread) {
		downloadThreads.remove(thread);
		try {
			notify();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Woken by each unregisterDownloadThread; returns when no registered thread is left.
	 */
	protected synchronized void waitAllDownloadThreads() {
		while (downloadThreads.size() > 0) {
			try {
				wait();
			}
			catch (Exception e) {}
		}
	}
	
	/**
	 * Writes two lowercase hex digits per byte, high nibble first; the mask with 0xf keeps
	 * sign-extended negative bytes in range.
	 */
	public static String getHexString(byte[] bytes) {
		char[] str = new char[bytes.length * 2];
		int idx = 0;
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i];
			str[idx++] = hexDigits[(v >>> 4) & 0xf];
			str[idx++] = hexDigits[v & 0xf];
		}
		return new String(str);
	}
	
	private final static char[] hexDigits = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	};
	
	/**
	 * Reads the file in 10 KB chunks into an MD5 digest. Any error returns an empty string, which
	 * fails the comparison with a non-empty remote hash.
	 */
	public static String getFileMD5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[1024 * 10];
			while (true) {
				int len = in.read(buffer);
				if (len < 0) {
					break;
				}
				if (len > 0) {
					digest.update(buffer, 0, len);
				}
			}
			in.close();
			return getHexString(digest.digest());
		}
		catch (Exception e) {
			return "";
		}
	}
}
