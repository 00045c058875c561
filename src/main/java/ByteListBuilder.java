/**
 * Grows a byte list one value at a time.
 */
public final class ByteListBuilder {
	/**
	 * Capacity starts at eight and doubles when full, so the ninth add grows it to 16.
	 */
	private byte[] values = new byte[8];
	private int size;

	public final void add(byte value) {
		if (size == values.length) {
			byte[] grown = new byte[size << 1];
			System.arraycopy(values, 0, grown, 0, size);
			values = grown;
		}
		values[size++] = value;
	}

	/**
	 * The values added so far, in order; an empty array when none were.
	 */
	public final byte[] toArray() {
		// A fresh copy of the first size values; later adds leave it unchanged.
		byte[] result = new byte[size];
		System.arraycopy(values, 0, result, 0, size);
		return result;
	}
}
