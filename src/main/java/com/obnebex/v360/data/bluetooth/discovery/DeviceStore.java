package com.obnebex.v360.data.bluetooth.discovery;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Range values use Integer.MIN_VALUE as "not given"; such arguments leave the current value
 * unchanged.
 */
public class DeviceStore {
    private int low = 0;
    private int high = 0;
    private int savedLow = Integer.MIN_VALUE;
    private int savedHigh = Integer.MIN_VALUE;
    private int defaultLow = 0;
    private int defaultHigh = 0;
    private boolean inverted = false;
    private boolean hasRange = false;

    /**
     * Return whether or not the flag to start a bluetooth connection is set
     *
     * @param context Application context
     * @param id      The ID of the device
     * @return Value of the flag
     */
    public static boolean isStartEnabled(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("bluetooth_start", Context
                .MODE_PRIVATE);
        // Defaults to true for an ID with no stored flag.
        return prefs.getBoolean(id, true);
    }

    /**
     * Return the PIN that should be used for the bonding process for this device
     *
     * @param context Application context
     * @param id      The ID of the device
     * @return The bonding PIN
     */
    public static String getBondingPin(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("bluetooth_bonding",
                Context.MODE_PRIVATE);
        return prefs.getString(id, "");
    }

    public int getLow() {
        return low;
    }

    public int getHigh() {
        return high;
    }

    /**
     * Return a list of stored devices
     *
     * @param context Current application context
     * @return a {@link List<V360Device>}
     */
    public static List<V360Device> loadDevices(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wifi_devices", Context.MODE_PRIVATE);
        // A missing entry or a parse failure both yield an empty list.
        String serialized = prefs.getString("devices", null);
        List<V360Device> list = new ArrayList<>();
        if (serialized != null) {
            try {
                list = new ObjectMapper().readValue(serialized, new TypeReference<ArrayList<V360Device>>() {
                });
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * With setRange(10, 20) while inverted, low is 20 and high is 10, so this returns 10 and
     * getCurrentHigh returns 20.
     */
    public int getCurrentLow() {
        return inverted ? high : low;
    }

    public int getCurrentHigh() {
        return inverted ? low : high;
    }

    /**
     * Set the range for this device
     *
     * @param low  Low
     * @param high High
     */
    public void setRange(int low, int high) {
        // The raw arguments are saved unswapped, so setInverted can rebuild the range later.
        savedLow = low;
        savedHigh = high;
        hasRange = true;

        if (inverted) {
            if (high != Integer.MIN_VALUE) {
                this.low = high;
            }

            if (low != Integer.MIN_VALUE) {
                this.high = low;
            }
        } else {
            if (low != Integer.MIN_VALUE) {
                this.low = low;
            }
            if (high != Integer.MIN_VALUE) {
                this.high = high;
            }
        }
    }

    public void setDefaultRange(int low, int high) {
        // Clears hasRange, so a later setInverted falls back to these defaults rather than to the
        // saved range.
        hasRange = false;
        if (low != Integer.MIN_VALUE) {
            this.defaultLow = low;
            this.low = low;
        }
        if (high != Integer.MIN_VALUE) {
            this.defaultHigh = high;
            this.high = high;
        }
    }

    public void setInverted(boolean inverted) {
        if (inverted != this.inverted) {
            this.inverted = inverted;
            // For example, with savedLow 10, savedHigh MIN_VALUE and defaults 0 to 100, inverting
            // gives low 0 and high 10.
            if (hasRange) {
                if (inverted) {
                    this.low = savedHigh != Integer.MIN_VALUE ? savedHigh : defaultLow;
                    this.high = savedLow != Integer.MIN_VALUE ? savedLow : defaultHigh;
                } else {
                    this.low = savedLow != Integer.MIN_VALUE ? savedLow : defaultLow;
                    this.high = savedHigh != Integer.MIN_VALUE ? savedHigh : defaultHigh;
                }
            } else {
                this.low = this.defaultLow;
                this.high = this.defaultHigh;
            }
        }
    }

    /**
     * Clear the background service start flag for this device
     *
     * @param context Application context
     * @param id      The ID of the device
     */
    public static final void clearStartFlag(Context context, String id, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences("bluetooth_start", Context
                .MODE_PRIVATE);
        // Always stores false for the ID.
        prefs.edit().putBoolean(id, false).commit();
    }

    /**
     * Save the PIN used to bond with the given V360 Camera
     */
    public static void saveBondingPin(Context context, String id, String pin) {
        SharedPreferences prefs = context.getSharedPreferences("bluetooth_bonding",
                Context.MODE_PRIVATE);
        prefs.edit().putString(id, pin).commit();
    }

    /**
     * Save device information
     *
     * @param context Current application context
     * @param device  Current device
     */
    public static void saveDevice(Context context, V360Device device) {
        List<V360Device> list = loadDevices(context);
        // Equality is by ID, so this drops the stored entry with the same ID and appends the new
        // one at the end.
        list.remove(device);
        list.add(device);
        saveDevices(context, list);
    }

    public static void saveDevices(Context context, List<V360Device> list) {
        try {
            String serialized = new ObjectMapper().writeValueAsString(list);
            SharedPreferences prefs = context.getSharedPreferences("wifi_devices", Context
                    .MODE_PRIVATE);
            // Clearing wipes every key in this preferences file, so only the "devices" entry
            // remains. commit writes synchronously.
            prefs.edit().clear().putString("devices", serialized).commit();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
