/*
 * Reads a file as numbered 1024-byte segments: splitFile opens it and counts segments, then
 * getData(index) returns that segment's bytes, fewer for the last one. Negative counts are
 * sentinel codes.
 */
package com.dalrilix.msc.file.util;

import com.dalrilix.msc.file.CFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class FileSplitReader
{
	private RandomAccessFile filein;
	private int segCount = -99557;

	public int splitFile(File file) {
		if (!file.exists()) {
			return -99558;
		}
		try {
			this.filein = new RandomAccessFile(file, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace(System.out);
			this.segCount = -99559;
			return this.segCount;
		}
		// Ceiling division: 2500 bytes gives (2499 + 1024) / 1024 = 3 segments, and an empty file
		// gives 0.
		long count = ((file.length() - 1L + CFile.SPLIT_SEG_SIZE) / CFile.SPLIT_SEG_SIZE);
		this.segCount = (int)count;
		return this.segCount;
	}

	public int getSegmentCount() {
		return this.segCount;
	}

	public byte[] getData(int index) {
		int off = index * CFile.SPLIT_SEG_SIZE;
		try {
			this.filein.seek(off);
			byte[] data = new byte[CFile.SPLIT_SEG_SIZE];
			int readLen = this.filein.read(data);
			if (readLen < 0) {
				return new byte[0];
			}
			// E.g. segment 2 of a 2500-byte file starts at 2048 and holds 452 bytes.
			if (readLen < data.length) {
				byte[] shortData = new byte[readLen];
				System.arraycopy(data, 0, shortData, 0, readLen);
				data = shortData;
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return new byte[0];
	}

	public boolean close() {
		try {
			this.filein.close();
			return true;
		} catch (Exception e) {
		}
		return false;
	}
}
