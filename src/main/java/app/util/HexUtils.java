/*
 * Formats bytes as hexadecimal text. hexDump builds a complete offset, hex and ASCII listing in
 * one char array and prints it in a single call, writeHex is the digit writer shared by hexDump
 * and intToHex, and bytesToHex turns a byte range into a chosen count of hex digits.
 */
package app.util;

import java.io.PrintStream;

/**
 * Utility class for working with hex.
 * 
 */
public abstract class HexUtils {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final int LINE_SEPARATOR_LENGTH = LINE_SEPARATOR.length();
	private static final char[] SPACES = {' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',
		' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',
		' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',
		' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};

	public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Do a hexdump of the given buffer.
	 */
	public static void hexDump(PrintStream out, byte[] buf, int offset, int size) {

		// Without this return the outer do loop would run once and write into a zero-length
		// buffer.
		if (size == 0)
			return;

		int lines = size / 16;
		int rem = size % 16;
		int lineCharacter;

		// each line holds 74 characters plus the line separator
		int length = (lines + (rem != 0 ? 1 : 0)) * (74 + LINE_SEPARATOR_LENGTH);
		char[] buffer = new char[length];
		int offsetPos = 0;
		int hexPos = 0;
		int decPos = hexPos + 16 * 3 + 3;

		char[] dec = new char[16];

		lineCharacter = 0;

		// build full blocks of 16 bytes

		do {
			writeHex(lineCharacter, buffer, offsetPos, 5);
			buffer[offsetPos + 5] = ':';
			hexPos = offsetPos + 6;
			decPos = hexPos + 16 * 3 + 3;

			do {
				// Only a partial last line gets here. With rem 4, 12 cells remain, so 36 spaces
				// pad the hex area and 12 spaces pad the ASCII copy.
				if (lineCharacter == size) { 
					
					// fill up the last line with spaces

					int toWrite = 16 - rem;
					System.arraycopy(SPACES, 0, buffer, hexPos, toWrite * 3);
					hexPos += toWrite * 3;
					System.arraycopy(SPACES, 0, dec, rem, toWrite);
					break;
				}

				buffer[hexPos++] = ' ';
				int c = buf[offset + lineCharacter] & 0xFF;
				writeHex(c, buffer, hexPos, 2);
				hexPos += 2;

				// non-printable characters to '.'
				if (c < 0 || Character.isISOControl(c = (char) c)) {
					// ISO control characters show as '.' in the ASCII column.
					dec[lineCharacter % 16] = '.';
				}
				else {
					dec[lineCharacter % 16] = (char) c;
				}

			} while (++lineCharacter % 16 != 0);

			buffer[hexPos++] = ' ';
			buffer[hexPos++] = ' ';
			// copy ASCII data
			buffer[hexPos++] = '|';
			System.arraycopy(dec, 0, buffer, hexPos, 16);
			// decPos equals the position where the ASCII copy began, so the closing bar lands
			// right after its 16 characters.
			buffer[decPos + 16] = '|';

			offsetPos = decPos + 17;
			// system-dependent line terminators
			LINE_SEPARATOR.getChars(0, LINE_SEPARATOR_LENGTH, buffer, offsetPos);
			offsetPos += LINE_SEPARATOR_LENGTH;

		} while (lineCharacter < size);

		// println adds one more line separator after the one already stored at the end of the
		// buffer.
		out.println(buffer);

	}

	/**
	 * Writes exactly bytes hex digits, right-aligned, taking the least significant nibble first;
	 * writeHex(0x1A3, buf, 0, 5) gives "001A3". Larger values keep only their low digits, the
	 * unsigned shift makes -1 with 2 digits give "FF", and positions past the array end are
	 * skipped.
	 */
	public static void writeHex(int value, char[] buf, int start, int bytes) {
		int index = 0;
		while (index < bytes) {
			if ((start + bytes - 1 - index < buf.length))
				buf[start + bytes - 1 - index] = HEX_DIGITS[value & 0xf];
			if(value != 0) value >>>= 4;
			index++;
		}
	}

	public static String intToHex(int value, int bytes) {
		char[] buffer = new char[bytes];
		writeHex(value, buffer, 0, bytes);
		return new String(buffer);
	}

	/**
	 * len counts hex digits, not bytes, so ceil(len / 2) bytes are read; an odd len keeps only the
	 * high nibble of the last byte, so {0xAB, 0xCD} with len 3 gives "ABC".
	 */
	public static String bytesToHex(byte[] bytes, int start, int len) {
		char[] buffer = new char[len];
		int numBytes = (len % 2 == 0 ? len / 2 : (len / 2) + 1);
		int pos = 0;
		for (int i = 0; i < numBytes; i++) {
			buffer[pos++] = HEX_DIGITS[(bytes[start + i] >> 4) & 0x0F];
			if (pos == len)
				break;
			buffer[pos++] = HEX_DIGITS[bytes[start + i] & 0x0F];
		}
		return new String(buffer);
	}

}
