/*
 * Writes segments into a file at index * 1024, the same segment size FileSplitReader uses, so
 * segments may arrive in any order. prepareFile opens the file; after close the other methods
 * return false until prepareFile runs again.
 */
package com.dalrilix.msc.file.util;

import com.dalrilix.msc.file.CFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class FileSplitWriter
{
	private RandomAccessFile fout = null;
	private File saveFile = null;

	public boolean prepareFile(File file) {
		this.saveFile = file;
		try {
			this.fout = new RandomAccessFile(this.saveFile, "rw");
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setData(int index, byte[] fileData)
	{
		if (this.fout == null) {
			return false;
		}
		try {
			this.fout.seek(index * CFile.SPLIT_SEG_SIZE);
			this.fout.write(fileData);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean save()
	{
		if (this.fout == null) {
			return false;
		}
		try
		{
			this.fout.close();
			// Reopening in "rw" mode keeps the writer usable for later setData calls after the
			// close.
			this.fout = new RandomAccessFile(this.saveFile, "rw");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean close()
	{
		if (this.fout == null) {
			return false;
		}
		boolean succ = false;
		try {
			this.fout.close();
			succ = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.fout = null;
		return succ;
	}
}
