/**
 * Wraps a byte array with one cursor that every read, write and skip advances, giving big-endian
 * integers, one-byte booleans and length-prefixed strings. Reads and writes share that cursor, so
 * clear() puts it back to zero before a filled buffer is read back, and size() reports how many
 * bytes were written so far. Reading or writing past the array end throws
 * ArrayIndexOutOfBoundsException.
 */
public class DataSet {
	private int index;
	private byte[] bytes;

	public DataSet(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte readByte() {
		return bytes[index++];
	}
	

	public short readShort() {
		// The first byte keeps its sign and gives the high bits; the loop shifts it up and ORs in
		// the masked second byte. Example: bytes 0x01, 0x2C give 300, and bytes 0xFF, 0xFE give
		// -2.
		short ret = bytes[index++];
		for (int i = 0; i < 1; i++) {
			ret <<= 8;
			ret |= bytes[index++] & 0x00ff;
		}
		
		return ret;
	}
	

	public int readInt() {
		// Same scheme over four bytes, high byte first: bytes 00 00 01 00 give 256, and the sign
		// comes from the first byte.
		int ret = bytes[index++];

		for (int i = 0; i < 3; i++) {
			ret <<= 8;
			ret |= bytes[index++] & 0x00ff;
		}

		return ret;
	}
	
	public String readString() throws java.io.IOException {
        // The one-byte unsigned prefix (0 to 255) counts encoded bytes, not characters; str can be
        // sized by it because no sequence decodes to more characters than it has bytes.
        int utflen = bytes[index++]&0xff;
        char str[] = new char[utflen];
        byte buf[] = new byte [utflen];
      
        int strlen = 0;
        int c, char2, char3;
        int count = 0;

        // The whole encoded run is copied and the cursor moved past it before decoding, so a
        // format exception still leaves the cursor after the string.
        System.arraycopy(bytes, index, buf, 0, utflen);
        index += utflen;
        
        while (count < utflen) {
            c = buf[count] & 0xff;
            // The high four bits of the lead byte pick a 1-, 2- or 3-byte sequence, and each
            // continuation byte must match 10xxxxxx. Example: C3 A9 gives (0x03 << 6) | 0x29 =
            // 0xE9.
            switch (c >> 4) {
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                    // 0xxxxxxx
                    count++;
                    str[strlen++] = (char) c;
                    break;
                case 12: case 13:
                    // 110x xxxx   10xx xxxx
                    count += 2;
                    if (count > utflen)
                        throw new java.io.UTFDataFormatException();
                    char2 = buf[count-1];
                    if ((char2 & 0xC0) != 0x80)
                        throw new java.io.UTFDataFormatException();
                    str[strlen++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
                    break;
                case 14:
                    // 1110 xxxx  10xx xxxx  10xx xxxx
                    count += 3;
                    if (count > utflen)
                        throw new java.io.UTFDataFormatException();
                    char2 = buf[count-2];
                    char3 = buf[count-1];
                    if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
                        throw new java.io.UTFDataFormatException();
                    str[strlen++] = (char) (((c     & 0x0F) << 12) |
                                                ((char2 & 0x3F) << 6)  |
                                                ((char3 & 0x3F) << 0));
                    break;
                default:
                    // 10xx xxxx,  1111 xxxx
                    throw new java.io.UTFDataFormatException();
            }
        }
        return  new String(str, 0, strlen);
    }

	public boolean readBoolean() {
		return bytes[index++] != 0;
	}

	public void skip(int len) {
		// No check is made; a negative len moves the cursor back.
		index += len;
	}

	public void writeByte(int b) {
		bytes[index++] = (byte) (b&0xff);
	}

	public void writeInt(int ret) {
		// Shifts by 24, 16, 8 and then 0, so bytes go out most significant first, the order
		// readInt expects.
		for (int i = 8*3; i >= 0; i -= 8) {
			bytes[index++] = (byte) ((ret >> i)&0xff);
		}
	}

	public void writeString(String str) {
		// The count is written as one byte, keeping only its low eight bits, followed by the
		// String.getBytes() bytes in the platform default charset.
		byte[] buf = str.getBytes();
		int len = buf.length;
		bytes[index++]=(byte)len;
		System.arraycopy(buf, 0, bytes, index, len);
		index += len;
	}

	public void clear() {
		index = 0;
	}

	public void writeBoolean(boolean b) {
		bytes[index++] = (byte)(b ? 1 : 0);
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int size() {
		return index;
	}

	public boolean ready() {
		// True while the cursor is still inside the array.
		return index < bytes.length;
	}
}
