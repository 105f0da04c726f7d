package com.obnebex.v360.data.bluetooth.discovery;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * These properties are left out of the JSON device list. The PIN is kept in its own preferences
 * file by DeviceStore.
 */
@JsonIgnoreProperties(value = {"bluetoothDevice", "context", "apq", "pin"})
public class V360Device {

    // Bluetooth service UUIDs
    protected static final String SRC_SERV_UUID = "ffe0";
    protected static final String SCAM_1_SERV_UUID = "ff00";
    protected static final String SCAM_2_SERV_UUID = "ff70";

    /**
     * Prefix for serial numbers assigned to APQ cameras
     */
    public static final String SERIALNUMBER_PREFIX_APQ = "A";

    /**
     * Prefix for serial numbers assigned to DB cameras
     */
    public static final String SERIALNUMBER_PREFIX_DB = "D";

    /**
     * Unknown device name
     */
    public static final String UNKNOWN_DEVICE_NAME = "V360Camera";

    /**
     * Bluetooth device model
     */
    private BluetoothDevice mDevice;

    /**
     * Unique ID of this device
     */
    private String mID;

    /**
     * IP address
     */
    private String mIP;

    /**
     * Device name
     */
    private String mName;

    /**
     * Bonding PIN
     */
    private String mPin;

    /**
     * Port
     */
    private String mPort;

    /**
     * Streaming port
     */
    private String mStreamingPort;

    /**
     * Android context
     */
    private Context mContext;

    /**
     * Whether this is a DB or APQ device (serialnumber starts with A -> APQ)
     */
    private boolean mIsApq;

    /**
     * Whether this is a remote device
     */
    private boolean mIsRemote;

    // No-argument constructor for Jackson when loadDevices reads the stored list. Devices built
    // this way have no context.
    public V360Device() {
    }

    /**
     * Constructor
     */
    public V360Device(Context context, String id) {
        if (id == null) {
            throw new IllegalArgumentException("ID must not be null");
        }
        mID = id;
        mContext = context;
        mPin = "";
    }

    // Equality and hashCode depend on the ID alone. List lookups such as indexOf and remove
    // therefore match a device by serial number, not by address or name.
    @Override
    public boolean equals(Object o) {
        boolean returnValue = true;
        if (this == o)
            returnValue = true;
        else if (o == null)
            returnValue = false;
        else if (getClass() != o.getClass())
            returnValue = false;
        else {
            V360Device other = (V360Device) o;
            if (mID == null) {
                if (other.mID != null)
                    returnValue = false;
            } else if (!mID.equals(other.mID))
                returnValue = false;
        }
        return returnValue;
    }

    /**
     * Get the bluetooth device
     */
    public BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    /**
     * Set the bluetooth device
     */
    public void setBluetoothDevice(BluetoothDevice device) {
        mDevice = device;
    }

    /**
     * Get the unique ID (serial number) of this device
     */
    public String getID() {
        return mID;
    }

    public void setID(String mID) {
        this.mID = mID;
    }

    public String getIP() {
        return mIP;
    }

    public void setIP(String mIP) {
        this.mIP = mIP;
    }

    /**
     * Get the name of this device
     */
    public String getName() {
        return mName;
    }

    /**
     * Set the name of this device
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Get the bonding PIN for this device
     *
     * @return bonding PIN
     */
    public String getPin() {
        // Reads the stored PIN on every call and overwrites the cached field with it.
        mPin = DeviceStore.getBondingPin(mContext, getID());
        return mPin;
    }

    /**
     * Set the PIN for this device to use in the bonding process
     *
     * @param pin the pin to set
     */
    public void setPin(String pin) {
        mPin = pin;
        DeviceStore.saveBondingPin(mContext, getID(), pin);
    }

    public String getPort() {
        return mPort;
    }

    public void setPort(String mPort) {
        this.mPort = mPort;
    }

    public String getStreamingPort() {
        return mStreamingPort;
    }

    public void setStreamingPort(String mStreamingPort) {
        this.mStreamingPort = mStreamingPort;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mID == null) ? 0 : mID.hashCode());
        return result;
    }

    public boolean hasPin() {
        // False until a non-empty PIN has been saved for this ID, because the store returns ""
        // when none is stored.
        return !"".equals(getPin());
    }

    public boolean isApq() {
        return mIsApq;
    }

    /**
     * Set whether this is an APQ device
     */
    public void setApq(boolean isApq) {
        mIsApq = isApq;
    }

    /**
     * Get whether this is a remote device
     *
     * @return whether this is a remote device
     */
    public boolean isRemote() {
        return mIsRemote;
    }

    /**
     * Set whether this is a remote device
     */
    public void setRemote(boolean isRemote) {
        mIsRemote = isRemote;
    }

    // Fills gaps from other and returns true only if a field changed. If mIP is null and other is
    // remote, the first step copies IP and port. The second step then also copies the streaming
    // port and sets mIsRemote. Once remote, this device's address is not replaced again.
    public boolean merge(V360Device other) {
        boolean returnValue = false;

        if (mIP == null && other.getIP() != null) {
            mIP = other.getIP();
            mPort = other.getPort();
            returnValue = true;
        }

        if (mIP != null && !mIsRemote && other.getIP() != null && other.isRemote()) {
            mIP = other.getIP();
            mPort = other.getPort();
            mStreamingPort = other.getStreamingPort();
            mIsRemote = true;
            returnValue = true;
        }

        // An APQ device's Bluetooth device takes precedence over any existing one. Otherwise it is
        // taken only when none is set.
        if (!mIsApq && other.isApq()) {
            mDevice = other.getBluetoothDevice();
            mIsApq = true;
            returnValue = true;
        } else if (mDevice == null && other.getBluetoothDevice() != null) {
            mDevice = other.getBluetoothDevice();
            returnValue = true;
        }

        return returnValue;
    }
}
