/*
 * Converts between Java primitives, their arrays and byte arrays in big-endian order, most
 * significant byte first, so the output of each xToByteArray method read back by the matching
 * byteArrayToX method gives the same value. The array methods split or join fixed-size chunks
 * sized by the NUM_BYTES constants and call the single-value methods for each chunk. Strings
 * become UTF-8 bytes.
 */
package com.belsavik.ticket.schema.utils;

public class ConversionUtils {
	
	/**
	 * Byte widths derived from the wrapper SIZE bit counts: 4, 8 and 2. The array methods use them
	 * both as chunk size and to size their results.
	 */
	public static int NUM_BYTES_IN_INT = Integer.SIZE/8;
	public static int NUM_BYTES_IN_LONG = Long.SIZE/8;
	public static int NUM_BYTES_IN_SHORT = Short.SIZE/8;

	
	public static byte[] booleanToByteArray(boolean value) {
		byte[] result = {(byte) ((value == true) ? 0x01 : 0x00)};
		return result;
	}
	
	/**
	 * Shifts each byte down and masks it, high byte first: 0x01020304 gives {1, 2, 3, 4}.
	 */
	public static byte[] intToByteArray(int value) {
		byte[] result = {
			(byte) ((value >> 24) & 0xFF),
			(byte) ((value >> 16) & 0xFF),
			(byte) ((value >> 8) & 0xFF),
			(byte) ((value >> 0) & 0xFF)
		};
		return result;
	}

	public static byte[] longToByteArray(long value) {
		byte[] result = {
			(byte) ((value >> 56) & 0xFF),
			(byte) ((value >> 48) & 0xFF),
			(byte) ((value >> 40) & 0xFF),
			(byte) ((value >> 32) & 0xFF),
			(byte) ((value >> 24) & 0xFF),
			(byte) ((value >> 16) & 0xFF),
			(byte) ((value >> 8) & 0xFF),
			(byte) ((value >> 0) & 0xFF)
		};
		return result;
	}
	
	/**
	 * Takes an int but keeps only its low 16 bits: 0x12345 gives {0x23, 0x45}.
	 */
	public static byte[] shortToByteArray(int value) {
		byte[] result = {
			(byte) ((value >> 8) & 0xFF),
			(byte) ((value >> 0) & 0xFF)
		};
		return result;
	}
	
	/**
	 * Returns null instead of throwing when encoding fails, including for a null argument, whose
	 * NullPointerException the catch also takes.
	 */
	public static byte[] stringToByteArray(String value) {
		byte[] result;
		try {
			result = value.getBytes("UTF-8");
		} 
		catch (Exception e) {
			result = null;						
		}

		return result;
	}

	public static long byteArrayToLong(byte[] value) {
		long result = 0x00;

		// The first byte is not masked, so its sign spreads through the upper bits: {0xFF, 0x00}
		// gives -256. With 8 bytes the shifts push that extension out and the value is rebuilt
		// exactly. An empty array throws ArrayIndexOutOfBoundsException here.
		result |= value[0];
		
		for (int i=1; i<value.length; i++) {
			result = result << 8 | (value[i] & 0xFF);
		}			
		
		return result;
	}

	public static int byteArrayToInt(byte[] value) {
		int result = 0x00;
		
		// Every byte is masked, so there is no sign extension: {0xFF, 0x00} gives 65280. More than
		// 4 bytes keeps only the last 4, and an empty array gives 0.
		for (int i=0; i<value.length; i++) {
			result = result << 8 | (value[i] & 0xFF);
		}	
		
		return result;
	}

	public static short byteArrayToShort(byte[] value) {
		short result = 0x00;
		
		for (int i=0; i<value.length; i++) {
			// Only the last two bytes survive the short cast; an empty array gives 0.
			result = (short) ((short) (result << 8) | (value[i] & 0xFF));
		}	
		
		return result;
	}	
	
	public static long[] byteArrayToLongArray(byte[] byteArray) {
		// Integer division drops trailing bytes that do not fill a whole long: 20 bytes give 2
		// longs and the last 4 bytes are ignored. The int and short versions below chunk the same
		// way.
		long[] result = new long[byteArray.length / NUM_BYTES_IN_LONG];
		
		for (int i=0; i<result.length; i++) {
			byte[] thisLongBytes = new byte[NUM_BYTES_IN_LONG];
			for (int j=0; j<NUM_BYTES_IN_LONG; j++) {
				thisLongBytes[j] = byteArray[NUM_BYTES_IN_LONG*i + j];
			}
			result[i] = ConversionUtils.byteArrayToLong(thisLongBytes);
		}
		
		return result;
	}
	
	public static int[] byteArrayToIntArray(byte[] byteArray) {
		int[] result = new int[byteArray.length / NUM_BYTES_IN_INT];
		
		for (int i=0; i<result.length; i++) {
			byte[] thisIntBytes = new byte[NUM_BYTES_IN_INT];
			for (int j=0; j<NUM_BYTES_IN_INT; j++) {
				thisIntBytes[j] = byteArray[NUM_BYTES_IN_INT*i + j];
			}
			result[i] = ConversionUtils.byteArrayToInt(thisIntBytes);
		}
		
		return result;
	}	

	public static short[] byteArrayToShortArray(byte[] byteArray) {
		short[] result = new short[byteArray.length / NUM_BYTES_IN_SHORT];
		
		for (int i=0; i<result.length; i++) {
			byte[] thisShortBytes = new byte[NUM_BYTES_IN_SHORT];
			for (int j=0; j<NUM_BYTES_IN_SHORT; j++) {
				thisShortBytes[j] = byteArray[NUM_BYTES_IN_SHORT*i + j];
			}
			result[i] = ConversionUtils.byteArrayToShort(thisShortBytes);
		}
		
		return result;
	}
	
	public static byte[] longArrayToByteArray(long[] longArray) {
		// Each value's 8 bytes go to offset 8*i, so the output is exactly 8 times the input length
		// and byteArrayToLongArray reverses it.
		byte[] result = new byte[longArray.length * NUM_BYTES_IN_LONG];
		
		for (int i=0; i<longArray.length; i++) {
			byte[] thisLongBytes = ConversionUtils.longToByteArray(longArray[i]);
			for (int j=0; j<NUM_BYTES_IN_LONG; j++) {
				result[(NUM_BYTES_IN_LONG*i) + j] = thisLongBytes[j];
			}
		}
		
		return result;
	}

	public static byte[] intArrayToByteArray(int[] intArray) {
		byte[] result = new byte[intArray.length * NUM_BYTES_IN_INT];
		
		for (int i=0; i<intArray.length; i++) {
			byte[] thisIntBytes = ConversionUtils.intToByteArray(intArray[i]);
			for (int j=0; j<NUM_BYTES_IN_INT; j++) {
				result[(NUM_BYTES_IN_INT*i) + j] = thisIntBytes[j];
			}
		}
		
		return result;
	}

	public static byte[] shortArrayToByteArray(short[] shortArray) {
		byte[] result = new byte[shortArray.length * NUM_BYTES_IN_SHORT];
		
		for (int i=0; i<shortArray.length; i++) {
			// The short widens to int and its low 16 bits are the short itself, so negatives
			// round-trip: -1 gives {0xFF, 0xFF}, which reads back as -1.
			byte[] thisShortBytes = ConversionUtils.shortToByteArray(shortArray[i]);
			for (int j=0; j<NUM_BYTES_IN_SHORT; j++) {
				result[(NUM_BYTES_IN_SHORT*i) + j] = thisShortBytes[j];
			}
		}
		
		return result;
	}	
	
}
