/*
 * Tracks which segment indexes of a download have arrived and persists them so a transfer can
 * resume. prepare maps a check code to a record file and loads earlier state into the
 * insertion-ordered, synchronized index set. putIndex records new indexes, and save writes the set
 * back with the data file path. prepare must run before save or load, which both use the record
 * file it sets.
 */
package com.dalrilix.msc.file.util;

import com.dalrilix.msc.file.CFile;
import com.dalrilix.util.CloseUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FileRecvWindow
{
	private Set<Integer> history = Collections
		.synchronizedSet(new LinkedHashSet<Integer>());

	private boolean canContinue = false;
	private File recordFile = null;
	private String dataFileNameLoaded = null;

	public boolean canContinue()
	{
		return this.canContinue;
	}

	public void clear() {
		this.history.clear();
		if (this.recordFile != null)
			this.recordFile.delete();
	}

	/**
	 * Returns false, adding nothing, when the index is already recorded.
	 */
	public boolean putIndex(int index)
	{
		if (this.history.contains(index)) {
			return false;
		}
		this.history.add(index);
		return true;
	}

	public boolean prepare(String checkCode)
	{
		if (checkCode == null) {
			return false;
		}
		// Record path: <config.path or current directory>/record/<checkCode>.msc_down.
		String projDir = System.getProperty("config.path");
		if (projDir == null) {
			projDir = ".";
		}
		String projPath = new File(projDir).getAbsolutePath();

		String recordDir = projPath + "/" + CFile.CONTINUE_RECORD_DIR;
		File recordDirFile = new File(recordDir);
		if (!recordDirFile.exists()) {
			recordDirFile.mkdirs();
		}
		String recordName = recordDir + "/" + checkCode + ".msc_down";
		this.recordFile = new File(recordName);

		this.canContinue = load();
		return this.canContinue;
	}

	public int getIndexCount()
	{
		return this.history.size();
	}

	public int[] getAllIndex()
	{
		Integer[] all = this.history.toArray(new Integer[0]);
		int[] result = new int[all.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = all[i];
		}
		return result;
	}

	/**
	 * Writes an int byte-length of the path, the path bytes in the default charset, an int count
	 * and one int per index; a 10-byte path with two indexes takes 4+10+4+8 = 26 bytes. A null
	 * dataFile reuses the path read by load.
	 */
	public boolean save(File dataFile)
	{
		RandomAccessFile raFile = null;
		this.canContinue = true;
		String dataFileName = this.dataFileNameLoaded;
		if (dataFile != null) {
			dataFileName = dataFile.getAbsolutePath();
		}
		if (dataFileName == null) {
			return false;
		}
		try {
			raFile = new RandomAccessFile(this.recordFile, "rw");

			byte[] fileBytes = dataFileName.getBytes();
			long p = 0L;
			raFile.seek(p);
			raFile.writeInt(fileBytes.length);
			p += 4L;
			raFile.seek(p);
			raFile.write(fileBytes);

			Integer[] indexs = this.history.toArray(new Integer[0]);
			p += fileBytes.length;
			raFile.seek(p);
			raFile.writeInt(indexs.length);
			for (int i = 0; i < indexs.length; i++) {
				p += 4L;
				raFile.seek(p);
				raFile.writeInt(indexs[i]);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtil.close(raFile);
		}
		return false;
	}

	public boolean load()
	{
		this.canContinue = this.recordFile.exists();
		if (!this.canContinue) {
			return false;
		}
		RandomAccessFile raFile = null;
		try {
			raFile = new RandomAccessFile(this.recordFile, "rw");
			int fileNameLen = raFile.readInt();
			// A length of 1 MiB or more is not treated as a record.
			if (fileNameLen >= 1048576) {
				return false;
			}
			byte[] nameBytes = new byte[fileNameLen];
			raFile.read(nameBytes);
			this.dataFileNameLoaded = new String(nameBytes);

			if (!new File(this.dataFileNameLoaded).exists()) {
				return false;
			}
			// Loaded indexes are added to the current set rather than replacing it.
			int count = raFile.readInt();
			for (int i = 0; i < count; i++) {
				int x = raFile.readInt();

				this.history.add(x);
			}
			return true;
		} catch (Exception e) {
			// A cut or broken record is not resumed from.
			e.printStackTrace(System.out);
		} finally {
			CloseUtil.close(raFile);
		}
		return false;
	}

	public String getDataFileNameLoaded() {
		return this.dataFileNameLoaded;
	}
}
