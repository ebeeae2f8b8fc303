/*
 * Keeps up to 30 records, each a byte array, and finds them by comparing incoming data with
 * TlvParser.matches. addChildren adds, replaces or removes a record, depending on whether an
 * existing record matches and on the two encoded lengths. Removals go through deleteChildren,
 * which moves the last record into the gap, so record order is not kept. Separately, a JSON text
 * of named variables is grown by setVariables and searched by getVariable.
 */
package prirobex;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class BerTlvFile extends ElementaryFile {
	public BerTlvFile(short fileId, byte[] fcp) {
		super(fileId, fcp);

	}

	private static final long serialVersionUID = 7953912279297289766L;
	private static final short ELEMENT_COUNT_START = 10;
	private static final short ELEMENT_COUNT_MAX = 30;

	private Record[] children = new Record[ELEMENT_COUNT_START];
	private byte currentNumChildren = 0;
	private String futureVariables;

	private static void copyFileArrayRefs(Record[] src, Record[] dst) {
		short max = (short) ((short) src.length > (short) dst.length ? (short) dst.length : (short) src.length);
		for (short i = 0; i < max; i++) {
			dst[i] = src[i];
		}
	}

	/**
	 * Returns the stored record, or null when a matching record was removed. The copy is capped at
	 * childRecordSize, so a 40-byte element with a 32-byte record keeps only its first 32 bytes.
	 */
	public Record addChildren(byte[] srcBuffer, short childOffset, short childRecordSize, short childLength) throws AccessDeniedException {
		short copyLength;
		// copy no more than the record buffer can hold.
		if (childLength > childRecordSize) {
			copyLength = childRecordSize;
		} else {
			copyLength = childLength;
		}

		for (short i = 0; i < (short) currentNumChildren; i++) {
			byte[] enuBuffer = children[i].GetData();
			// check if already there is record with same key.
			if (TlvParser.matches(srcBuffer, childOffset, (short) (childOffset + childLength), enuBuffer)) {
				short _dstLength = TlvParser.getLength(enuBuffer, (short) 0, (short) enuBuffer.length);
				short _srcLength = TlvParser.getLength(srcBuffer, childOffset, (short) (childOffset + childLength));
				// When both encoded lengths are zero, the incoming element deletes the matching
				// record instead of replacing it.
				if (_dstLength == (short) 0 && _srcLength == (short) 0) {
					deleteChildren(i);
					return null;
				}
				// check data length and attach.
				if (_dstLength == _srcLength) {
					// fixed size records
					System.arraycopy(srcBuffer, childOffset, enuBuffer, 0, copyLength);
				} else {
					// With a different length, a fresh record replaces the old one. deleteChildren
					// lowers the count first, so the new record goes in at the end without any
					// growth check.
					enuBuffer = new byte[childRecordSize];
					Record rd = new Record(enuBuffer);
					System.arraycopy(srcBuffer, childOffset, enuBuffer, 0, copyLength);
					deleteChildren(i);
					children[currentNumChildren++] = rd;
					return rd;
				}
				// Reached after an in-place overwrite; bytes past copyLength keep their old
				// contents.
				return children[i];
			}
		}

		// array size increase if currentsize less than max possible.
		if (currentNumChildren >= (short) children.length) {
			// Capacity goes 10, then 20, then 30, because doubling 20 gives 40, which exceeds
			// ELEMENT_COUNT_MAX. Once 30 records are held, the next new record throws.
			if ((short) (children.length * 2) <= ELEMENT_COUNT_MAX) {
				Record[] tmp = new Record[(short) (children.length * 2)];
				copyFileArrayRefs(children, tmp);
				children = tmp;
			} else {
				if (currentNumChildren >= ELEMENT_COUNT_MAX) {
					throw AccessDeniedException.create();
				}
				Record[] tmp = new Record[ELEMENT_COUNT_MAX];
				copyFileArrayRefs(children, tmp);
				children = tmp;
			}
		}
		byte[] enuBuffer = new byte[childRecordSize];
		System.arraycopy(srcBuffer, childOffset, enuBuffer, 0, copyLength);
		children[currentNumChildren++] = new Record(enuBuffer);

		return children[(short) (currentNumChildren - 1)];
	}

	/**
	 * Returns the backing array itself, including null slots past the current count.
	 */
	public Record[] getAllData() {
		return children;
	}

	@Override
	void clearContents() {
		for (short i = 0; i < currentNumChildren; i++) {
			children[i].clearContents();
			children[i] = null;
		}
		currentNumChildren = 0;

	}

	public Record getData(byte[] tagBuffer, short tagOffset, short length) throws CardException {
		for (short i = 0; i < currentNumChildren; i++) {
			if (TlvParser.matches(tagBuffer, tagOffset, length, children[i].GetData())) {
				return children[i];
			}
		}
		throw CardException.create();
	}

	/**
	 * Example: with three records, deleting index 0 moves the record from index 2 into slot 0 and
	 * nulls slot 2.
	 */
	protected void deleteChildren(short idx) {
		children[idx].clearContents();
		children[idx] = null;
		currentNumChildren--;
		if (idx < currentNumChildren) {
			children[idx] = children[currentNumChildren];
			children[currentNumChildren] = null;
		}
	}

	@Override
	public FutureVariable getVariable(String variableTag) {
		// Returns null on any parse failure, when no entry has the name, or when futureVariables
		// is still null (Gson then returns null and the loop throws). The first entry with the
		// name wins.
		try {
			List<FutureVariable> variablesList = new Gson().fromJson(futureVariables,
					new TypeToken<List<FutureVariable>>() {
					}.getType());
			for (FutureVariable fv : variablesList) {
				if (fv.name.equals(variableTag))
					return fv;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	@Override
	public void setVariables(String key, String type, String value) {
		// Entries use single quotes, which Gson's lenient parsing in getVariable accepts.
		String test = "{" + ' ' + "\'name\' : " + '\'' + key + '\'' + ',' +"\'type\': "+ '\'' + type + '\'' + ',' +"\'value\' : "+ '\'' + escapeJson(value) + '\'' + '}';
		String ss;
		String st;
		if (futureVariables == null)
			futureVariables = "[]";
		ss = futureVariables.substring(0,1);
		st = futureVariables.substring(1,futureVariables.length());
		// "[]" has length 2, so the first entry gives "[{a}]". Later entries get a ", " separator
		// and go in front, as in "[{b}, {a}]", so getVariable finds the newest entry for a
		// repeated key.
		if (futureVariables.length() > 4) {
			futureVariables = ss+test+", "+st;
		}
		else
		{
			futureVariables = ss+test+st;
		}
	}
}
