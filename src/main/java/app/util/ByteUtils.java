/*
 * Static helpers that write and read fixed-width integers in byte arrays in little- or big-endian
 * order; each writer returns the count of bytes written so callers can advance an offset.
 */
package app.util;

public abstract class ByteUtils {

	public static int writeShortLE(short value, byte[] array, int offset) {
		array[offset++] = (byte) (value & 0xFF);
		array[offset++] = (byte) ((value >> 8) & 0xFF);
		return 2;
	}

	public static int writeIntBE(int value, byte[] array, int offset) {

		array[offset++] = (byte) ((value >> 24) & 0xFF);
		array[offset++] = (byte) ((value >> 16) & 0xFF);
		array[offset++] = (byte) ((value >> 8) & 0xFF);
		array[offset++] = (byte) (value & 0xFF);

		return 4;
	}

	public static int writeIntLE(int value, byte[] array, int offset) {

		array[offset++] = (byte) (value & 0xFF);
		array[offset++] = (byte) ((value >> 8) & 0xFF);
		array[offset++] = (byte) ((value >> 16) & 0xFF);
		array[offset++] = (byte) ((value >> 24) & 0xFF);

		return 4;
	}

	/**
	 * Low 32 bits go first, high 32 bits at offset + 4; 0x0000000100000002 becomes 02 00 00 00 01
	 * 00 00 00.
	 */
	public static int writeLongLE(long value, byte[] array, int offset) {
		writeIntLE((int) (value & 0xFFFFFFFFl), array, offset);
		writeIntLE((int) ((value >> 32) & 0xFFFFFFFFl), array, offset + 4);
		return 8;
	}

	/**
	 * Masking with 0xFF stops sign extension: bytes 0x01 and 0xFF give 0x01FF (511), whereas an
	 * unmasked 0xFF would be -1 and set every high bit.
	 */
	public static short readShortBE(byte[] buffer, int offset) {
		return (short) (((buffer[offset + 0] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF));
	}

	public static short readShortLE(byte[] buffer, int offset) {
		return (short) ((buffer[offset + 0] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8));
	}

	/**
	 * No bounds check is made, so offset + 3 must lie inside the array.
	 */
	public static int readIntLE(byte[] b, int offset) {

		return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8)
		| ((b[offset + 2] & 0xFF) << 16) | ((b[offset + 3] & 0xFF) << 24);

	}
	
}
