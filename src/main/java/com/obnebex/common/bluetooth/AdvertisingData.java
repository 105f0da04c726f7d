/*
 * Holds one advertisement element as a type code, a length and a payload, and renders it for logs.
 * toString puts the type name from getTypeString before the length and the payload, which is shown
 * twice: as UTF-8 text from BluetoothUtils.readString and as raw bytes.
 */
package com.obnebex.common.bluetooth;

import java.util.Arrays;

/** Advertisement data */
public final class AdvertisingData {

  /**
   * The array is kept as given, not copied, and length is stored without being checked against
   * data.length, so toString can show a length that differs from the payload size.
   */
  public AdvertisingData(int length, int type, final byte[] data) {
    this.length = length;
    this.type = type;
    this.data = data;
  }

  /** The advertisement data type. */
  private final int type;

  /** The advertisement data. */
  private final byte[] data;

  /** Get the advertisement data. */
  public byte[] getData() {
    // Returns the same array the constructor received, so changes made through it also change what
    // toString prints.
    return data;
  }

  /** The advertisement data length. */
  private final int length;

  /** Get the advertisement data type. */
  public int getType() {
    return type;
  }

  public static final int TYPE_FLAGS = 0x01;
  public static final int TYPE_INCOMPLETE_LIST_OF_16BIT_SERVICES = 0x02;
  public static final int TYPE_COMPLETE_LIST_OF_16BIT_SERVICES = 0x03;
  public static final int TYPE_INCOMPLETE_LIST_OF_128BIT_SERVICES = 0x06;
  public static final int TYPE_COMPLETE_LIST_OF_128BIT_SERVICES = 0x07;
  public static final int TYPE_LOCAL_NAME_SHORT = 0x08;
  public static final int TYPE_LOCAL_NAME_COMPLETE = 0x09;
  public static final int TYPE_TX_POWER_LEVEL = 0x0A;
  public static final int TYPE_PUBLIC_TARGET_ADDRESS = 0x17;
  public static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xff;

  @Override
  public String toString() {
    StringBuilder toReturn = new StringBuilder();
    toReturn.append(getTypeString());
    toReturn.append("[");
    toReturn.append("Length:").append(length);
    // The text part stops at the first NUL byte in data; a null data array makes this line throw
    // NullPointerException, because data.length is evaluated as an argument.
    toReturn.append(", Data:").append(BluetoothUtils.readString(data, data.length, 0))
      .append(" | ").append(Arrays.toString(data));
    toReturn.append("]");
    return toReturn.toString();
  }

  private String getTypeString() {
    String toReturn;
    switch (type) {
      case TYPE_FLAGS:
        toReturn = "TYPE_FLAGS";
        break;
      case TYPE_INCOMPLETE_LIST_OF_16BIT_SERVICES:
        toReturn = "TYPE_INCOMPLETE_LIST_OF_16BIT_SERVICES";
        break;
      case TYPE_COMPLETE_LIST_OF_16BIT_SERVICES:
        toReturn = "TYPE_COMPLETE_LIST_OF_16BIT_SERVICES";
        break;
      case TYPE_INCOMPLETE_LIST_OF_128BIT_SERVICES:
        toReturn = "TYPE_INCOMPLETE_LIST_OF_128BIT_SERVICES";
        break;
      case TYPE_COMPLETE_LIST_OF_128BIT_SERVICES:
        toReturn = "TYPE_COMPLETE_LIST_OF_128BIT_SERVICES";
        break;
      case TYPE_LOCAL_NAME_SHORT:
        toReturn = "TYPE_LOCAL_NAME_SHORT";
        break;
      case TYPE_LOCAL_NAME_COMPLETE:
        toReturn = "TYPE_LOCAL_NAME_COMPLETE";
        break;
      case TYPE_TX_POWER_LEVEL:
        toReturn = "TYPE_TX_POWER_LEVEL";
        break;
      case TYPE_PUBLIC_TARGET_ADDRESS:
        toReturn = "TYPE_PUBLIC_TARGET_ADDRESS";
        break;
      case TYPE_MANUFACTURER_SPECIFIC_DATA:
        toReturn = "TYPE_MANUFACTURER_SPECIFIC_DATA";
        break;
      default:
        // A code with no matching constant is printed in decimal, so a type of 0x16 gives
        // "TYPE_UNKNOWN: 22".
        toReturn = "TYPE_UNKNOWN: " + type;
    }
    return toReturn;
  }
}
