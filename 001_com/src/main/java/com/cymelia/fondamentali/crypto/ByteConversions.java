/*
 * Converts between big-endian byte arrays and short or int arrays, and renders bytes, shorts and
 * ints as lowercase hexadecimal text, with or without a space after each group; hexToBytes parses
 * such text back into bytes. All methods are static and keep no state apart from the shared
 * HEX_DIGITS table, which each formatter indexes with a 4-bit nibble. Each call returns a freshly
 * sized array or string.
 */
package com.cymelia.fondamentali.crypto;

class ByteConversions
{
	public static byte[] shortsToBytes(short[] src)
	{
		final int len = src.length;
		// Each short yields two bytes, high byte first, so 0x1234 becomes {0x12, 0x34}.
		byte[] dst = new byte[2 * len];

		int i = 0, j = 0;
		while (i < len)
		{
			short val = src[i++];

			// Shifting the promoted short with >>> and masking with 0xFF keeps only bits 8-15, so
			// (short)0x8001 still gives 0x80 then 0x01.
			dst[j++] = (byte) ((val >>> 8) & 0xFF);
			dst[j++] = (byte) (val & 0xFF);
		}

		return dst;
	}

	public static short[] bytesToShorts(byte[] src)
	{
		final int len = src.length;
		// Integer division drops a trailing odd byte: a 5-byte input gives 2 shorts and the fifth
		// byte is ignored.
		short[] dst = new short[len / 2];

		int i = 0, j = 0;
		// Each byte is masked with 0xFF so a negative low byte cannot sign-extend over the high
		// byte in the OR.
		while (j < len / 2)
			dst[j++] = (short) (((src[i++] & 0xFF) << 8) | (src[i++] & 0xFF));

		return dst;
	}

	public static byte[] intsToBytes(int[] src)
	{
		final int len = src.length;
		// Four bytes per int, most significant first, so 0x0A0B0C0D becomes {0x0A, 0x0B, 0x0C,
		// 0x0D}.
		byte[] dst = new byte[4 * len];

		int i = 0, j = 0;
		while (i < len)
		{
			int val = src[i++];

			dst[j++] = (byte) ((val >>> 24) & 0xFF);
			dst[j++] = (byte) ((val >>> 16) & 0xFF);
			dst[j++] = (byte) ((val >>> 8) & 0xFF);
			dst[j++] = (byte) (val & 0xFF);
		}

		return dst;
	}

	public static int[] bytesToInts(byte[] src)
	{
		final int len = src.length;
		// As in bytesToShorts, up to three trailing bytes that do not fill an int are dropped.
		int[] dst = new int[len / 4];

		int i = 0, j = 0;
		while (j < len / 4)
			dst[j++] = ((src[i++] & 0xFF) << 24) | ((src[i++] & 0xFF) << 16)
					| ((src[i++] & 0xFF) << 8) | (src[i++] & 0xFF);

		return dst;
	}

	/**
	 * Lowercase digits indexed by nibble value 0-15; every formatter here uses it, so it sets the
	 * case of all hex output.
	 */
	public static final char[] HEX_DIGITS = {
		'0', '1', '2', '3', '4', '5', '6', '7',	
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
		};

	public static String bytesToSpacedHex(byte[] bytes)
	{
		final int len = bytes.length;
		// Three chars per byte with a space after every byte, the last one too, so {0x0A, 0xFF}
		// gives "0a ff ".
		char[] dst = new char[3 * len];

		int i = 0, j = 0;
		while (i < len)
		{
			byte val = bytes[i++];
			// The byte is sign-extended to int before >>>, but the 0xF mask keeps only bits 4-7,
			// so -1 still gives "ff".
			dst[j++] = HEX_DIGITS[(val >>> 4) & 0xF];
			dst[j++] = HEX_DIGITS[val & 0xF];
			dst[j++] = ' ';
		}

		return new String(dst);
	}

	public static String shortsToSpacedHex(short[] shorts)
	{
		final int len = shorts.length;
		char[] dst = new char[5 * len];

		int i = 0, j = 0;
		while (i < len)
		{
			short val = shorts[i++];
			dst[j++] = HEX_DIGITS[(val >>> 12) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 8) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 4) & 0xF];
			dst[j++] = HEX_DIGITS[val & 0xF];
			dst[j++] = ' ';
		}

		return new String(dst);
	}

	public static String intsToSpacedHex(int[] ints)
	{
		final int len = ints.length;
		// Ten chars per int: two 4-digit groups each followed by a space, so 0x12345678 gives
		// "1234 5678 ".
		char[] dst = new char[10 * len];

		int i = 0, j = 0;
		while (i < len)
		{
			int val = ints[i++];
			dst[j++] = HEX_DIGITS[(val >>> 28) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 24) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 20) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 16) & 0xF];
			dst[j++] = ' ';
			dst[j++] = HEX_DIGITS[(val >>> 12) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 8) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 4) & 0xF];
			dst[j++] = HEX_DIGITS[val & 0xF];
			dst[j++] = ' ';
		}

		return new String(dst);
	}

	public static String byteToHex(byte b)
	{
		char[] dst = new char[2];

		int i = 0;
		dst[i++] = HEX_DIGITS[(b >>> 4) & 0xF];
		dst[i++] = HEX_DIGITS[b & 0xF];

		return new String(dst);
	}

	public static String bytesToHex(byte[] bytes)
	{
		final int len = bytes.length;
		char[] dst = new char[2 * len];

		int i = 0, j = 0;
		while (i < len)
		{
			byte val = bytes[i++];
			dst[j++] = HEX_DIGITS[(val >>> 4) & 0xF];
			dst[j++] = HEX_DIGITS[val & 0xF];
		}

		return new String(dst);
	}

	public static String shortsToHex(short[] shorts)
	{
		final int len = shorts.length;
		char[] dst = new char[4 * len];

		int i = 0, j = 0;
		while (i < len)
		{
			short val = shorts[i++];
			dst[j++] = HEX_DIGITS[(val >>> 12) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 8) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 4) & 0xF];
			dst[j++] = HEX_DIGITS[val & 0xF];
		}

		return new String(dst);
	}

	public static String intToHex(int val)
	{
		char[] dst = new char[8];

		int i = 0;
		dst[i++] = HEX_DIGITS[(val >>> 28) & 0xF];
		dst[i++] = HEX_DIGITS[(val >>> 24) & 0xF];
		dst[i++] = HEX_DIGITS[(val >>> 20) & 0xF];
		dst[i++] = HEX_DIGITS[(val >>> 16) & 0xF];
		dst[i++] = HEX_DIGITS[(val >>> 12) & 0xF];
		dst[i++] = HEX_DIGITS[(val >>> 8) & 0xF];
		dst[i++] = HEX_DIGITS[(val >>> 4) & 0xF];
		dst[i++] = HEX_DIGITS[val & 0xF];

		return new String(dst);
	}

	public static String intsToHex(int[] ints)
	{
		final int len = ints.length;
		// Eight hex digits per int with no separators between ints.
		char[] dst = new char[2 * 4 * len];

		int i = 0, j = 0;
		while (i < len)
		{
			int val = ints[i++];
			dst[j++] = HEX_DIGITS[(val >>> 28) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 24) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 20) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 16) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 12) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 8) & 0xF];
			dst[j++] = HEX_DIGITS[(val >>> 4) & 0xF];
			dst[j++] = HEX_DIGITS[val & 0xF];
		}

		return new String(dst);
	}

	public static byte[] hexToBytes(String hex)
	{
		final int len = hex.length();
		// (len + 1) / 2 rounds up so an odd-length string has room for its leading lone digit.
		byte[] dst = new byte[(len + 1) / 2];

		int i = 0, j = 0;
		// An odd-length string is read as if padded with a leading zero: "abc" gives {0x0a, 0xbc}.
		if (len % 2 == 1)
			dst[j++] = (byte) hexDigitValue(hex.charAt(i++));

		while (i < len)
			dst[j++] = (byte) ((hexDigitValue(hex.charAt(i++)) << 4) | hexDigitValue(hex
					.charAt(i++)));

		return dst;
	}

	public static boolean isHex(String text)
	{
		// Accepts either case of a-f; any other char, whitespace included, makes the result false.
		for (int i = 0, n = text.length(); i < n;)
		{
			char c = text.charAt(i++);

			if (c < '0' || c > '9')
				if (c < 'A' || c > 'F')
					if (c < 'a' || c >'f')
						return false;
		}

		return true;
	}

	public static int hexDigitValue(char c)
	{
		if (c >= '0' && c <= '9')
			return c - '0';

		if (c >= 'A' && c <= 'F')
			return (c - 'A') + 10;

		if (c >= 'a' && c <= 'f')
			return (c - 'a') + 10;

		// Chars outside 0-9, A-F and a-f map to 0 without error, so hexToBytes reads them as digit
		// 0; isHex can check text first.
		return 0;
	}
}
