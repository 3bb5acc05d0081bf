/*
 * Wraps one RandomAccessFile for positioned access: each read or write seeks to an absolute offset
 * first, so chunks may be handled in any order. Errors are printed and returned as false or an
 * empty array.
 */
package com.dalrilix.msc.file.tfile;

import com.dalrilix.util.CloseUtil;

import java.io.File;
import java.io.RandomAccessFile;

public class FileRandomIO {
	private RandomAccessFile fileIO = null;

	public FileRandomIO(File file, boolean isWrite) {
		// isWrite true gives mode "rw", in which RandomAccessFile creates a missing file; false
		// opens it read-only.
		String mode = "r";
		if (isWrite) {
			mode = mode + "w";
		}
		try {
			fileIO = new RandomAccessFile(file, mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean writeBytes(byte[] b, long offset) {
		try {
			fileIO.seek(offset);
			fileIO.write(b);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public byte[] readBytes(long offset, int len) {
		try {
			byte[] b = new byte[len];
			fileIO.seek(offset);
			int r = fileIO.read(b);
			if (len == r) {
				return b;
			}
			byte[] bs = new byte[r];
			System.arraycopy(b, 0, bs, 0, r);
			return bs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new byte[0];
	}

	public void close() {
		CloseUtil.close(fileIO);
	}
}
