/*
 * Int-keyed value store carried as one packet. Each key holds an int, long, boolean, string, byte
 * array, int array or string array; a missing key reads as 0, false or null, and putting null
 * removes the key. writeTo / readFrom give the wire form that DataIO frames, and cloneData copies
 * every value into another pack, so a pack read plainly can be read through a typed subclass.
 */
package com.dalrilix.util.net.pack;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbstractDataPack implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Tag written before each value; readFrom picks the decoding by it, so both ends must use the
	 * same numbers.
	 */
	private static final byte TYPE_INT = 1;
	private static final byte TYPE_LONG = 2;
	private static final byte TYPE_BOOLEAN = 3;
	private static final byte TYPE_STRING = 4;
	private static final byte TYPE_BYTES = 5;
	private static final byte TYPE_INTS = 6;
	private static final byte TYPE_STRINGS = 7;

	/**
	 * Insertion order is kept, so writeTo sends entries in the order their keys were first put;
	 * the map is also the lock for every access.
	 */
	private Map<Integer, Object> values = new LinkedHashMap<Integer, Object>();

	public boolean needZip() {
		// DataIO deflates every pack unless a subclass overrides this.
		return true;
	}

	public void cloneData(AbstractDataPack target) {
		synchronized (values) {
			// Copies references: afterwards both packs share the same array objects, and keys only
			// in target stay there.
			target.values.putAll(values);
		}
	}

	private void put(int key, Object value) {
		synchronized (values) {
			// Putting null removes the key, so no null is ever stored and writeTo never meets one.
			if (value == null)
				values.remove(key);
			else
				values.put(key, value);
		}
	}

	private Object get(int key) {
		synchronized (values) {
			return values.get(key);
		}
	}

	public int getInt(int key) {
		Object v = get(key);
		// A key holding another type also reads as 0: a value put with putLong reads as 0 here.
		return (v instanceof Integer) ? (Integer) v : 0;
	}

	public void putInt(int key, int value) {
		put(key, value);
	}

	public long getLong(int key) {
		Object v = get(key);
		// putInt(k, 5) stores an Integer, so getLong(k) then gives 0, not 5.
		return (v instanceof Long) ? (Long) v : 0;
	}

	public void putLong(int key, long value) {
		put(key, value);
	}

	public boolean getBoolean(int key) {
		// False both for a missing key and for a value of another type.
		return Boolean.TRUE.equals(get(key));
	}

	public void putBoolean(int key, boolean value) {
		put(key, value);
	}

	public String getString(int key) {
		Object v = get(key);
		return (v instanceof String) ? (String) v : null;
	}

	public void putString(int key, String value) {
		put(key, value);
	}

	public byte[] getByteArray(int key) {
		Object v = get(key);
		return (v instanceof byte[]) ? (byte[]) v : null;
	}

	public void putByteArray(int key, byte[] value) {
		put(key, value);
	}

	public int[] getIntArray(int key) {
		Object v = get(key);
		return (v instanceof int[]) ? (int[]) v : null;
	}

	public void putIntArray(int key, int[] value) {
		put(key, value);
	}

	public String[] getStringArray(int key) {
		Object v = get(key);
		return (v instanceof String[]) ? (String[]) v : null;
	}

	public void putStringArray(int key, String[] value) {
		put(key, value);
	}

	public void writeTo(DataOutputStream out) throws IOException {
		synchronized (values) {
			// The entry count comes first so readFrom knows how many entries follow.
			out.writeInt(values.size());
			for (Map.Entry<Integer, Object> e : values.entrySet()) {
				out.writeInt(e.getKey());
				Object v = e.getValue();
				if (v instanceof Integer) {
					out.writeByte(TYPE_INT);
					out.writeInt((Integer) v);
				} else if (v instanceof Long) {
					out.writeByte(TYPE_LONG);
					out.writeLong((Long) v);
				} else if (v instanceof Boolean) {
					out.writeByte(TYPE_BOOLEAN);
					out.writeBoolean((Boolean) v);
				} else if (v instanceof String) {
					out.writeByte(TYPE_STRING);
					writeString(out, (String) v);
				} else if (v instanceof byte[]) {
					byte[] arr = (byte[]) v;
					out.writeByte(TYPE_BYTES);
					out.writeInt(arr.length);
					out.write(arr);
				} else if (v instanceof int[]) {
					int[] arr = (int[]) v;
					out.writeByte(TYPE_INTS);
					out.writeInt(arr.length);
					for (int i : arr)
						out.writeInt(i);
				} else {
					// The typed put methods admit only these seven types, so what is left here is
					// a String[].
					String[] arr = (String[]) v;
					out.writeByte(TYPE_STRINGS);
					out.writeInt(arr.length);
					for (String s : arr)
						writeString(out, s);
				}
			}
		}
	}

	public void readFrom(DataInputStream in) throws IOException {
		synchronized (values) {
			// Cleared first, so the pack holds only what this read brings; a read that throws
			// midway leaves the entries read so far.
			values.clear();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				int key = in.readInt();
				byte type = in.readByte();
				switch (type) {
				case TYPE_INT:
					values.put(key, in.readInt());
					break;
				case TYPE_LONG:
					values.put(key, in.readLong());
					break;
				case TYPE_BOOLEAN:
					values.put(key, in.readBoolean());
					break;
				case TYPE_STRING:
					values.put(key, readString(in));
					break;
				case TYPE_BYTES:
					byte[] bytes = new byte[in.readInt()];
					in.readFully(bytes);
					values.put(key, bytes);
					break;
				case TYPE_INTS:
					int[] ints = new int[in.readInt()];
					for (int j = 0; j < ints.length; j++)
						ints[j] = in.readInt();
					values.put(key, ints);
					break;
				case TYPE_STRINGS:
					String[] strings = new String[in.readInt()];
					for (int j = 0; j < strings.length; j++)
						strings[j] = readString(in);
					values.put(key, strings);
					break;
				default:
					// An unknown tag ends the read with an IOException, which DataIO.decode logs
					// and reports as false.
					throw new IOException("unknown value type " + type);
				}
			}
		}
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		if (s == null) {
			// -1 marks a null array element, since a real string always has length 0 or more.
			out.writeInt(-1);
			return;
		}
		// The length is the count of UTF-8 bytes, not of chars, which is what readString needs to
		// read it back.
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}

	private static String readString(DataInputStream in) throws IOException {
		int len = in.readInt();
		if (len < 0)
			return null;
		byte[] b = new byte[len];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

}
