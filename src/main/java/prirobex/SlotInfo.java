package prirobex;

/**
 * Holds a pair of byte arrays.
 * 
 */
public class SlotInfo {
	private byte[] first;
	private byte[] second;

	/**
	 * Constructor.
	 * 
	 * @param first
	 * 				First byte array to include
	 * @param second
	 * 				Second byte array to include
	 */
	public SlotInfo(byte[] first, byte[] second) {
		this.first = first;
		this.second = second;
	}

	public byte[] getId() {
		return first;
	}

	public byte[] getSecond() {
		return second;
	}
}
