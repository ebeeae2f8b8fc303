/*
 * Holds a raw command byte array and writes response bytes to a TCPClient. Each send method copies
 * a slice of the caller's array into a new buffer and may append two status bytes. It then passes
 * the buffer through ApduUtil.toHex to server.sendMessage.
 */
package prirobex;

import connection.TCPClient;

public class ApduCommand {

	private byte[] payload;

	public ApduCommand(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void sendData(byte[] data, short offset, short length,
			TCPClient server) {
		// The range offset..offset+length must lie inside data, or arraycopy throws before
		// anything is sent.
		byte[] buffer = new byte[length];
		System.arraycopy(data, offset, buffer, 0, length);
		server.sendMessage(ApduUtil.toHex(buffer));
	}

	public short getLc() {
		// Reads payload index 4, so the payload needs at least five bytes.
		return ApduUtil.toUnsignedShort(payload[4]);
	}

	public void sendWithStatusOk(byte[] data, short offset, short length,
			TCPClient server) {
		byte[] buffer = new byte[length + 2];
		System.arraycopy(data, offset, buffer, 0, length);
		// Appends fixed status bytes 0x90 0x00 after the data; for example, length 3 gives a
		// five-byte buffer with 0x90 at index 3.
		buffer[length] = (byte) 0x90;
		buffer[length + 1] = 0x00;
		server.sendMessage(ApduUtil.toHex(buffer));
	}

	public short getZeroLength() {
		return 0;
	}

	public static byte getZeroByte() {
		return 0;
	}

	public void setExpectedLength(short expectedLength) {
	}

	public void sendWithStatusWord(byte[] data, short offset, short length,
			short statusWord, TCPClient server) {
		byte[] buffer = new byte[length + 2];
		System.arraycopy(data, offset, buffer, 0, length);
		// Appended big-endian, high byte first. For example, a statusWord of 0x0102 appends
		// 0x01 then 0x02.
		buffer[length] = (byte) ((statusWord >> 8) & 0xFF);
		buffer[length + 1] = (byte) (statusWord & 0xFF);
		server.sendMessage(ApduUtil.toHex(buffer));
	}
}
