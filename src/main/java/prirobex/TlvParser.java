package prirobex;

/**
 * Handles some tasks related to tags from TLV objects.
 */
public class TlvParser {

	/**
	 * Find complete length in bytes of TLV structure. Then returns the total
	 * size occupied by this TLV object.
	 * 
	 * @return short length of this TLV object.
	 * @param buffer
	 *            to be searched
	 * @param offset
	 *            where TLV starts
	 * @param length
	 *            of the buffer
	 */
	public static short getTlvTotalLength(byte[] buffer, short offset,
			short length) {
		short tagLength = 0;

		if ((buffer[offset] & 0x1f) != 0x1f) {
			tagLength = 0x01;
		} else {
			for (tagLength = 0x1; (buffer[(short) (offset + tagLength)] & 0x80) != 0; tagLength++) {
				if (tagLength >= length) {
					break;
				}
			}
			tagLength++;
		}

		if ((short) (tagLength + 1) > length) {
			return 0;
		}

		short dataLength = 0;
		// number of extra bytes that encode the length
		short lengthOfLength = 0;
		short lengthTag = (short) (offset + tagLength);
		if ((buffer[lengthTag] & 0x80) != 0) {
			lengthOfLength = (short) (buffer[lengthTag] & 0x7F);

			if ((short) (tagLength + 1 + lengthOfLength) > length) {
				return 0;
			}

			if (lengthOfLength > 2) {
				return 0;
			} else if (lengthOfLength == 1) {
				if ((short) (offset + tagLength + 1 + lengthOfLength) > length) {
					return 0;
				} else {
					dataLength = ApduUtil
							.makeShort((byte) 0, buffer[(short) ((short) (offset + tagLength) + 1)]);
				}
			} else if (lengthOfLength == 2) {
				if ((short) (offset + tagLength + 1 + lengthOfLength) > length) {
					return 0;
				} else {
					dataLength = ApduUtil.readShort(buffer,
							(short) ((short) (offset + tagLength) + 1));
				}
			}
		} else {
			dataLength = ApduUtil.makeShort((byte) 0, buffer[lengthTag]);
		}

		short totalLength = (short) (tagLength + 1 + lengthOfLength + dataLength);

		if (totalLength < 240) {
			if ((short) (offset + totalLength) > length) {
				totalLength = 0;
			}
		}

		return totalLength;
	}

	/**
	 * Find complete length in bytes of the Value field of a given TLV
	 * structure. Then returns the number of bytes occupied by Value field of
	 * this TLV.
	 * 
	 * @return short length of the Value.
	 * @param buffer
	 *            to be searched
	 * @param offset
	 *            where TLV start
	 * @param length
	 *            of the buffer
	 */
	public static short getLength(byte[] buffer, short offset, short length) {
		short tagLength = 0;

		if ((buffer[offset] & 0x1f) == 0x1f) {
			for (tagLength = 0x1; (buffer[(short) (offset + tagLength)] & 0x80) != 0; tagLength++) {
				if ((short) (offset + tagLength) >= length) {
					break;
				}
			}
			tagLength++;
		} else {
			tagLength = 0x01;
		}

		short lengthTag = (short) (offset + tagLength);
		short dataLength = 0;

		if ((buffer[lengthTag] & 0x80) != 0) {
			dataLength = (short) (buffer[lengthTag] & 0x7F);

			if (dataLength > 2) {
				return 0;
			} else if (dataLength == 1) {
				dataLength = ApduUtil.makeShort((byte) 0,
						buffer[(short) (lengthTag + 1)]);
			} else if (dataLength == 2) {
				dataLength = ApduUtil.readShort(buffer,
						(short) (lengthTag + 1));
			}
		} else {
			dataLength = ApduUtil.makeShort((byte) 0, buffer[lengthTag]);
		}

		return dataLength;
	}

	/**
	 * Check if pattern matches a tag.
	 * 
	 * @return boolean true if pattern matches tag.
	 * @param buffer
	 *            to be searched
	 * @param tagOffset
	 *            where the tag starts
	 * @param buffLength
	 *            length of the buffer
	 * @param pattern
	 *            the tag bytes to match
	 */
	public static boolean matches(byte[] buffer, short tagOffset,
			short buffLength, byte[] pattern) {
		if (buffer[tagOffset] != pattern[0]) {
			return false;
		}

		if ((pattern[0] & 0x1f) != 0x1f) {
			return true;
		}

		short i = 1;
		for (; (short) (tagOffset + i) < buffLength
				&& (buffer[(short) (tagOffset + i)] & 0x80) != 0
				&& buffer[(short) (tagOffset + i)] == pattern[i]; i++) {
		}

		return (short) (tagOffset + i + 1) <= buffLength
				&& buffer[(short) (tagOffset + i)] == pattern[i];
	}

	/**
	 * Given buffer and offset, function returns BER coded length.
	 * 
	 * @return short length.
	 * @param buffer
	 *            to be searched
	 * @param offset
	 *            offset for start
	 * @throws AppletException
	 *            if the length encoding is invalid
	 */
	public static short decodeLength(byte[] buffer, short offset)
			throws AppletException {
		if (buffer[offset] == (byte) 0x82) {
			if (buffer[(short) (offset + 1)] < 0) {
				throw AppletException.create();
			}
			short val = ApduUtil.readShort(buffer, (short) (offset + 1));
			return val;
		} else if (buffer[offset] == (byte) 0x81) {
			return (short) (0x00FF & buffer[(short) (offset + 1)]);
		} else if (buffer[offset] >= 0) {
			return (short) (0x007F & buffer[offset]);
		} else {
			throw AppletException.create();
		}
	}

	/**
	 * To search for a given tag, returns its offset.
	 * 
	 * @return offset of the found tag.
	 * @param buffer
	 *            to be searched
	 * @param offset
	 *            offset for start
	 * @param bufLen
	 *            length of the buffer
	 * @param tag
	 *            to be searched
	 * @throws AppletException 
	 *            if a length encoding is invalid
	 * @throws CardException 
	 *            if the tag is not found
	 */
	public static short findTag(byte[] buffer, short offset, short bufLen,
			byte tag) throws AppletException, CardException {
		short decodedLength = 0x0000;
		for (short i = offset; i < (short) ((short) (bufLen + offset) - 1); i += (short) (1
				+ lengthFieldSize(buffer, (short) (i + 1)) + decodedLength)) {
			if (buffer[i] == tag) {
				return i;
			}
			decodedLength = decodeLength(buffer, (short) (i + 1));
		}

		throw CardException.create();
	}

	/**
	 * Computes the length using BER.
	 * 
	 * @return encoded length from length.
	 * @param length
	 *            the length to encode
	 * @throws AppletException 
	 *            if the length is negative
	 */
	public static short sizeOf(short length) throws AppletException {
		if (length < 0) {
			throw AppletException.create();
		}

		short encodedLengthSize = 0;

		if (length < 128) {
			encodedLengthSize = (short) 1;
		} else if (length < 256) {
			encodedLengthSize = (short) 2;
		} else {
			encodedLengthSize = (short) 3;
		}

		return encodedLengthSize;
	}

	/**
	 * Returns the size of a BER encoded length field.
	 * 
	 * @return short length.
	 * @param buffer
	 *            to be searched
	 * @param offset
	 *            offset for start
	 */
	public static short lengthFieldSize(byte[] buffer, short offset) {
		if (buffer[offset] == (byte) 0x82) {
			return (short) 3;
		} else if (buffer[offset] == (byte) 0x81) {
			return (short) 2;
		} else {
			return (short) 1;
		}
	}

	/**
	 * Verifies that buffer has a TLV format.
	 * 
	 * @return boolean true if buffer has format consistent with TLV. It fails
	 *         if one object is not well formed.
	 * @param buffer
	 *            to be searched
	 * @param offset
	 *            offset for start
	 * @param bufLen
	 *            of buffer
	 */
	public static boolean isValidTlv(byte[] buffer, short offset, short bufLen){
		short currentTagOffset = offset;

		while (currentTagOffset < (short) ((short) (bufLen + offset) - 1)) {
			try {
				short currentLength = decodeLength(buffer,
						(short) (currentTagOffset + 1));
				currentTagOffset = (short) (currentTagOffset
						+ 1
						+ lengthFieldSize(buffer,
								(short) (currentTagOffset + 1)) + currentLength);
			}catch (AppletException e) {
				return false;
			}
		}

		return (currentTagOffset == (short) (bufLen + offset));
	}

}
