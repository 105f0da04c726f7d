package com.obnebex.v360.data.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.bluetooth.AdvertisingData;
import com.obnebex.common.bluetooth.BluetoothUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A class to handle a Bluetooth LE scan.  This class knows about the
 * packed-format of an advertisement.
 */

abstract public class BleDeviceCallback implements BluetoothAdapter.LeScanCallback {

    /**
     * This class knows the packed format of a Bluetooth LE advertisement.
     */
    final private static LogManager log = LogManager.getLogger(BleDeviceCallback.class);
    private  Context context; // passed on to the devices that are found

    public BleDeviceCallback(Context context) {
        this.context = context;
    }

    /**
     * The record is a run of length-type-data structures, and the length byte counts the type byte
     * plus the data. For example 03 03 70 FF gives length 3, type 3 and data {70, FF}. Every
     * matching advertisement builds a new V360Device, so a camera that keeps advertising is
     * reported again each time.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        // parse this packet
        List<AdvertisingData> adData = new ArrayList<AdvertisingData>();
        int i = 0;
        while (i < scanRecord.length) {
            // The length is a signed byte. Values above 127 read as negative and end parsing, and
            // so does zero-length padding.
            byte length = scanRecord[i++];
            if (length <= 0) break;
            // Stop when a structure claims more bytes than remain in the record.
            if (i + length > scanRecord.length) break;
            int type = scanRecord[i] & 0xFF;
            if (type == 0) break;
            byte[] data = Arrays.copyOfRange(scanRecord, i + 1, i + length);
            adData.add(new AdvertisingData(length, type, data));
            i += length;
        }

        log.verbose("-----------\nScan record: " + device.getAddress() + "," + device.getName());

        if (adData.size()==0) {
            log.debug("Scan record is empty");
            return; // don't continue unless there is something useful in the packet
        }
        List<String> serviceUuid = new ArrayList<String>();
        int size;
        String serialNo="";
        boolean isApQ=false;
        for (AdvertisingData advertisingData : adData) {
            byte[] data = advertisingData.getData();
            if ((2==advertisingData.getType()) ||
                (3==advertisingData.getType())) {
                // parse the "Incomplete/Complete UUID list" field

                size = data.length;
                if ((size % 2)==0) {   // valid sizes are all divisible by two, just to check for consistency
                    for (int j=0; j < size; j=j+2) {
                        // Advertised 16-bit UUIDs are little-endian, so each pair is put into
                        // reading order before formatting. The resulting strings are matched
                        // against values such as "ff70" below.
                        BluetoothUtils.reverseBytes(data, 2, j);
                        String uuid = BluetoothUtils.toHexString(data, 2, j, "");
                        serviceUuid.add(uuid);
                    }
                }
            }
            if (0xff==advertisingData.getType()) {
                // read the "manufacturer data"
                serialNo = BluetoothUtils.readString(data, data.length, 0);
                // A null serial drops the whole advertisement, even when the service UUIDs match.
                // A later manufacturer field replaces an earlier one.
                if (serialNo==null) return;
                // A leading "D" gives a DB device and a leading "A" an APQ. Any other serial is
                // kept as it is and is not marked APQ.
                if (serialNo.startsWith("D")) {
                    serialNo = serialNo.substring(1); // discard the first character
                }else {
                    if (serialNo.startsWith("A")) {
                        serialNo = serialNo.substring(1); // discard the first character
                        isApQ=true;
                    }
                }
            }
        }

        // For camera devices, we will parse the serial number from the manufacturer-data field
        // Camera devices can be detected by the presence of service UUID 0xff70 together
        // with 0xffe0 or 0xff00
        if (serviceUuid.contains("ff70") && (serviceUuid.contains("ff00") || serviceUuid.contains("ffe0"))) {
            // When no manufacturer field was present the serial stays empty and nothing is
            // reported.
            if ((serialNo!=null) && !"".equalsIgnoreCase(serialNo)) {
                // If we get here then this is a camera device (a "V360" device). This is all we really need to know
                V360Device newDevice = new V360Device(context, serialNo);
                // Decide what name to give it
                if (device.getName() == null) {
                    newDevice.setName("V360Camera");
                } else {
                    newDevice.setName(device.getName());
                }
                newDevice.setBluetoothDevice(device);
                newDevice.setApq(isApQ);
                if (isApQ) {
                    log.debug("Found APQ with SN:" + serialNo + ", name:" + device.getName());
                } else {
                    log.debug("Found DB with SN:" + serialNo + ", name:" + device.getName());
                }
                onDeviceFound(newDevice);   // this is a V360 device
            }
        }

    }

    abstract public void onDeviceFound(V360Device device);

}
