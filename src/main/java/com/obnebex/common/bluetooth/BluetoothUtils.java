/*
 * Converts between Java values and little-endian byte arrays as used by GATT characteristics:
 * integers, 64-bit values and UTF-8 strings at an offset, plus hex text, byte reversal and
 * copying. The integer readers and writers take the byte count from the low four bits of the
 * format code. They check that count against the array before touching it. Signed formats pass
 * through decodeSigned or encodeSigned, and multi-byte values are assembled by bytesToUint16 and
 * bytesToUint32 with the least significant byte first.
 */
package com.obnebex.common.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obnebex.common.analytics.LogManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/** Utility methods for bluetooth */
public final class BluetoothUtils {

  static {
    LogManager.getLogger("BluetoothUtils");
  }

  public static Integer readInteger(byte[] value, int format, int offset) {
    if (value == null) {
      throw new IllegalArgumentException("bytes must not be null");
    }
    // The low nibble of each Android format constant is its size in bytes, so FORMAT_UINT16 (0x12)
    // needs offset + 2 bytes. A format not listed below passes this check and returns null.
    if (offset + (format & 0xF) > value.length) {
      throw new IndexOutOfBoundsException("bytes lenght is less than writing lenght");
    }
    Integer value_out = null;
    switch (format) {
      case BluetoothGattCharacteristic.FORMAT_UINT8:
        value_out = (value[offset] & 0xFF);
        break;
      case BluetoothGattCharacteristic.FORMAT_UINT16:
        value_out = bytesToUint16(value[offset], value[offset + 1]);
        break;
      case BluetoothGattCharacteristic.FORMAT_UINT32:
        value_out =
            bytesToUint32(value[offset], value[offset + 1], value[offset + 2], value[offset + 3]);
        break;
      case BluetoothGattCharacteristic.FORMAT_SINT8:
        value_out = decodeSigned((value[offset] & 0xFF), 8);
        break;
      case BluetoothGattCharacteristic.FORMAT_SINT16:
        // The bytes {0xFE, 0xFF} give 65534 unsigned, and decodeSigned turns that into -2.
        value_out = decodeSigned(bytesToUint16(value[offset], value[offset + 1]), 16);
        break;
      case BluetoothGattCharacteristic.FORMAT_SINT32:
        value_out =
            decodeSigned(
                bytesToUint32(value[offset], value[offset + 1], value[offset + 2], value[offset + 3]),
                32);
        break;
    }
    return value_out;
  }

  public static Long readLong(byte[] value, int format, int offset) {
    if (value == null) {
      throw new IllegalArgumentException("bytes must not be null");
    }
    if (offset + (format & 0xF) > value.length) {
      throw new IndexOutOfBoundsException("bytes lenght is less than writing lenght");
    }
    Long value_out = 0L;
    // The loop starts at the highest byte and shifts earlier ones up, so {0x01, 0x02} with a
    // 2-byte format gives 0x0201 = 513. Any format code is accepted; its low nibble sets the byte
    // count, and the result is never sign-extended.
    int valXim = ((format & 0xF) - 1);
    for (int j = valXim; j >= 0; j--) {
      value_out = (value_out << 8) | (value[offset + j] & 0xFFL);
    }
    return value_out;
  }

  public static String readString(byte[] value, int lenght, int offset) {
    if (value == null) {
      throw new IllegalArgumentException("bytes must not be null");
    }
    if (offset > value.length) {
      throw new IndexOutOfBoundsException("value lenght is less than writing lenght");
    }
    String value_out = null;
    // The window is clamped to the bytes left after offset. When offset equals value.length the
    // result is an empty string.
    ByteBuffer buf =
        ByteBuffer.wrap(
            value, offset, (((value.length - offset) < lenght) ? value.length - offset : lenght));
    buf.order(ByteOrder.LITTLE_ENDIAN);
    Charset utf8 = Charset.forName("UTF-8");
    // Charset.decode replaces malformed UTF-8 sequences instead of throwing.
    CharBuffer cb = utf8.decode(buf);
    value_out = cb.toString().replaceAll("(?s)\0.*", ""); // cuts the text off at the first NUL
    return value_out;
  }

  public static boolean writeInteger(final byte[] bytes, int anInteger, int format, int offset) {
    if (bytes == null) {
      throw new IllegalArgumentException("bytes must not be null");
    }
    // The size check runs before the switch, so an unknown format can throw here instead of
    // returning false.
    if (offset + (format & 0xF) > bytes.length) {
      throw new IndexOutOfBoundsException("bytes lenght is less than writing lenght");
    }
    switch (format) {
      case BluetoothGattCharacteristic.FORMAT_SINT8:
        // Signed values are turned into their n-bit two's-complement pattern and then written by
        // the unsigned case below. For example, -2 becomes 32768 + (32767 & -2) = 65534, which is
        // written as 0xFE, 0xFF. Values too large for the size lose their high bytes to the casts.
        anInteger = encodeSigned(anInteger, 8);
        // $FALL-THROUGH$
      case BluetoothGattCharacteristic.FORMAT_UINT8:
        bytes[offset] = (byte) anInteger;
        break;
      case BluetoothGattCharacteristic.FORMAT_SINT16:
        anInteger = encodeSigned(anInteger, 16);
        // $FALL-THROUGH$
      case BluetoothGattCharacteristic.FORMAT_UINT16:
        bytes[offset++] = (byte) anInteger;
        bytes[offset] = (byte) (anInteger >> 8);
        break;
      case BluetoothGattCharacteristic.FORMAT_SINT32:
        anInteger = encodeSigned(anInteger, 32);
        // $FALL-THROUGH$
      case BluetoothGattCharacteristic.FORMAT_UINT32:
        bytes[offset++] = (byte) anInteger;
        bytes[offset++] = (byte) (anInteger >> 8);
        bytes[offset++] = (byte) (anInteger >> 16);
        bytes[offset] = (byte) (anInteger >>> 24);
        break;
      default:
        return false;
    }
    return true;
  }

  public static boolean writeLong(byte[] bytes, long anInteger, int format, int offset) {
    if (bytes == null) {
      throw new IllegalArgumentException("bytes must not be null");
    }
    if (bytes.length < offset + (format & 0xF)) {
      throw new IndexOutOfBoundsException("bytes lenght is less than writing lenght");
    }
    switch (format) {
      // Only this code is accepted; its low nibble of 8 gives the bounds check above, and 0x0102
      // is written as {0x02, 0x01, 0, 0, 0, 0, 0, 0}.
      case 0x88: // unsigned 64-bit integer
        bytes[offset++] = (byte) (anInteger & 0xFF);
        bytes[offset++] = (byte) ((anInteger >> 8) & 0xFF);
        bytes[offset++] = (byte) ((anInteger >> 16) & 0xFF);
        bytes[offset++] = (byte) ((anInteger >> 24) & 0xFF);
        bytes[offset++] = (byte) ((anInteger >> 32) & 0xFF);
        bytes[offset++] = (byte) ((anInteger >> 40) & 0xFF);
        bytes[offset++] = (byte) ((anInteger >> 48) & 0xFF);
        bytes[offset++] = (byte) ((anInteger >> 56) & 0xFF);
        break;
      default:
        return false;
    }
    return true;
  }

  public static boolean writeString(byte[] bytes, String inString, int lenght, int offset) {
    if (bytes == null || inString == null) {
      throw new IllegalArgumentException("Neither bytes nor value must be null");
    }
    if (bytes.length < offset + lenght) {
      throw new IndexOutOfBoundsException("bytes lenght is less than writing lenght");
    }
    int maxLenght;
    // Because the check above throws when lenght exceeds the space left, both branches yield
    // lenght.
    if (lenght < (bytes.length - offset)) {
      maxLenght = lenght;
    } else {
      maxLenght = bytes.length - offset;
    }
    if (inString.length() > maxLenght) {
      inString = inString.substring(0, maxLenght);
    }
    ByteBuffer buf = ByteBuffer.wrap(bytes, offset, maxLenght);
    buf.order(ByteOrder.LITTLE_ENDIAN);
    byte[] encoded = inString.getBytes(Charset.forName("UTF-8"));
    int n = Math.min(encoded.length, maxLenght);
    // The string is cut first by characters and then by encoded bytes. If the byte cut lands on a
    // continuation byte (10xxxxxx), n steps back so a character is not split. For example, "aé"
    // with lenght 2 encodes to 61 C3 A9; the cut at index 2 hits A9, so only "a" is written. Bytes
    // in the window past n are left unchanged.
    while (n > 0 && n < encoded.length && (encoded[n] & 0xC0) == 0x80) {
      n--;
    }
    buf.put(encoded, 0, n);
    return true;
  }

  private static int bytesToUint16(byte byteLSB, byte byteMSB) {
    // Masking with 0xFF stops sign extension of the byte, so {0x34, 0x12} gives 0x1234 = 4660.
    return (byteLSB & 0xFF) + ((byteMSB & 0xFF) << 8);
  }

  private static int bytesToUint32(byte byteLSB, byte byteSB, byte byteMSB, byte byteHSB) {
    return (byteLSB & 0xFF)
        + ((byteSB & 0xFF) << 8)
        + ((byteMSB & 0xFF) << 16)
        + ((byteHSB & 0xFF) << 24);
  }

  public static byte[] hexToBytes(String hex, String removeCharacters) {
    // removeCharacters is a regular expression, so "0a:ff" with ":" becomes "0aff" and yields
    // {0x0a, (byte) 0xff}. An odd number of remaining characters makes charAt(i + 1) throw on the
    // last pair.
    String nn = hex.replaceAll(removeCharacters, "");
    int len = nn.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      data[i / 2] =
          (byte)
              ((Character.digit(nn.charAt(i), 16) << 4) + Character.digit(nn.charAt(i + 1), 16));
    }
    return data;
  }

  private static int decodeSigned(int iValue, int nbrBits) {
    // If the sign bit of the n-bit value is set, the result is minus (2^(n-1) minus the lower
    // bits). For 8 bits, 0xFF gives -(128 - 127) = -1, while 0x7F is returned unchanged.
    return ((1 << (nbrBits - 1)) & iValue) != 0
        ? -1 * ((1 << (nbrBits - 1)) - ((1 << (nbrBits - 1)) - 1 & iValue))
        : iValue;
  }

  private static int encodeSigned(int iValue, int nbrBits) {
    // This is the inverse of decodeSigned: -1 in 8 bits gives 128 + (127 & -1) = 255. Non-negative
    // values are returned unchanged.
    return iValue < 0 ? ((1 << (nbrBits - 1)) + ((1 << (nbrBits - 1)) - 1 & iValue)) : iValue;
  }

  public static String toHexString(byte[] srcBuffer, int length, int offset, String custom) {
    if (srcBuffer == null) {
      throw new IllegalArgumentException("bytes must not be null");
    }
    if (offset > srcBuffer.length) {
      throw new IndexOutOfBoundsException(
          "bytes lenght ("
              + srcBuffer.length
              + ") is less than writing lenght ("
              + (offset + length)
              + ")");
    }
    // Only offset is checked above; a range reaching past the end throws
    // ArrayIndexOutOfBoundsException in this copy. The buffer {0x0a, 0xff, 0x10} with length 2,
    // offset 1 and ":" gives "ff:10".
    byte[] newByte = new byte[length];
    for (int i = 0; i != length; i++) {
      newByte[i] = srcBuffer[offset + i];
    }
    return formatHex(newByte, custom, false);
  }

  private static String formatHex(byte[] bytes, String custom, boolean prefix) {
    StringBuilder buff = new StringBuilder(bytes.length);
    // a null separator means no separator
    String separator = custom != null ? custom : "";
    int i;
    for (i = 0; i < bytes.length; i++) {
      buff.append(String.format("%02x" + separator, bytes[i] & 0xFF));
    }
    // The separator follows every byte, so the trailing separator is removed: {0x0a, 0xff} with ":"
    // gives "0a:ff".
    if (bytes.length > 0 && !"".equals(separator)) buff.setLength(buff.length() - separator.length());
    return buff.toString();
  }

  /**
   * Reverses the order of the valLength bytes starting at offset (switches a number between
   * little and big endian).
   *
   * @param srcBuffer Source buffer
   * @param valLength Lenght of the number in bytes
   * @param offset Position of the number in srcBuffer
   */
  public static void reverseBytes(byte[] srcBuffer, int valLength, int offset) {
    // When the range does not fit, the method returns without changing anything. With offset 1 and
    // valLength 3, jto is 4 and middle is 2, so only indexes 1 and 3 swap and index 2 stays put.
    if (srcBuffer.length >= (valLength + offset)) {
      int jto = valLength + offset;
      int middle = (jto + offset) / 2;
      byte inv;
      for (int i = offset; i < middle; i++) {
        int j = jto - i - 1 + offset;
        inv = srcBuffer[i];
        srcBuffer[i] = srcBuffer[j];
        srcBuffer[j] = inv;
      }
    }
  }

  /**
   * The whole of byteToCopy is written starting at offset. A null byteToCopy throws
   * NullPointerException at its length, and the method returns true whenever it does not throw.
   */
  public static boolean copyBytes(byte[] bytes, final byte[] byteToCopy, int offset) {
    if (bytes == null) {
      throw new IllegalArgumentException("bytes must not be null");
    }
    if (bytes.length < (byteToCopy.length + offset)) {
      throw new IndexOutOfBoundsException("bytes lenght is less than writing lenght");
    }
    for (int i = 0; i < byteToCopy.length; i++) {
      bytes[i + offset] = byteToCopy[i];
    }
    return true;
  }
}
