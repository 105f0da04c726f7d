package com.obnebex.v360.data.bluetooth.discovery;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.v360.data.bluetooth.BleScanner;
import com.obnebex.v360.data.state.BluetoothState;
import com.obnebex.v360.data.network.IpScanner;
import com.obnebex.v360.data.ssdp.SsdpScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the SSDP and IP scanners first, then switches to a BLE scan. Devices are reported once by
 * ID and updated as later sightings add information.
 */
public abstract class DeviceScanner implements ScanCallback {
    /**
     * Used for all logging calls
     */
    private static final LogManager logger =
            LogManager.getLogger("V360DeviceScanner");

    static {
        logger.setLevel(Log.INFO);
    }

    private final Context context;
    private final Handler mainHandler;
    private final Handler handler;
    private final Runnable stopScanTask;
    /** Ends the whole scan after scanTimeout and reports it through onTimeout. */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
            onTimeout();
        }
    };
    //The amount of time spent matching non-BLE devices
    private int scanTimeout = 15000;
    private final ConcurrentHashMap<String, V360Device> devicesById;
    private final List<V360Device> knownDevices;
    private final List<DiscoveryScanner> scanners;
    final BleScanner bleScanner;
    public DeviceScanner(Context context) {
        this.context = context;
        this.handler = new Handler();
        this.mainHandler = new Handler(context.getMainLooper());
        // BLE results go through the same de-duplication and merge path as network results.
        this.bleScanner = new BleScanner(context, new BleDeviceCallback(this.context) {
            @Override
            public void onDeviceFound(V360Device device) {
                addOrUpdateDevice(device);
            }
        });
        // createScanners runs before devicesById and knownDevices are assigned, so an override
        // must not use them.
        this.scanners = this.createScanners();
        this.devicesById = new ConcurrentHashMap<>();
        // Loaded once; devices saved later are not seen by this scanner.
        this.knownDevices = DeviceStore.loadDevices(context);
        this.stopScanTask = new Runnable() {
            @Override
            public void run() {
                stopAllScanners();
                bleScanner.startScan();
            }
        };
    }

    /**
     * Instantiate the scanners used for non-BLE discovery
     *
     * @return a list of {@link DiscoveryScanner}
     */
    protected List<DiscoveryScanner> createScanners() {
        List<DiscoveryScanner> list = new ArrayList<>();
        list.add(new SsdpScanner(this));
        list.add(new IpScanner(this, this.context));
        return list;
    }

    /**
     * Creates a device from the found ID, IP and name, merges it with a stored device
     * of the same ID if there is one, and adds or updates it.
     */
    @Override
    public final void onDeviceFound(String id, String ip, String name) {
        // A stored device with the same ID fills gaps in the fresh one. The found IP is kept
        // unless the stored device is remote and the found one is not.
        V360Device current = new V360Device(this.context, id);
        current.setIP(ip);
        current.setName(name);
        int index = this.knownDevices.indexOf(current);
        if (index != -1) {
            V360Device knownDevice = this.knownDevices.get(index);
            current.merge(knownDevice);
        }
        this.addOrUpdateDevice(current);
    }

    /**
     * Add a device to the internal list and notify listeners
     * <p/>
     * Note that calling this method may add callbacks/work to the Looper associated
     * with the mainHandler variable.
     * If the work is significant, consider posting a runnable to a background Looper.
     *
     * @param device The device to add or replace
     */
    final void addOrUpdateDevice(final V360Device device) {
        // The first sighting of an ID is reported as added. Later sightings merge into the
        // instance already held, and listeners hear of them only when merge changed something.
        if (!this.devicesById.containsKey(device.getID())) {
            this.devicesById.put(device.getID(), device);
            // Listener callbacks run on the main thread.
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceAdded(device);
                }
            });
        } else {
            final V360Device knownDevice = this.devicesById.get(device.getID());
            boolean notify = knownDevice.merge(device);
            if (notify) {
                this.devicesById.replace(knownDevice.getID(), knownDevice);
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceUpdated(knownDevice);
                    }
                });
            }
        }
    }

    /**
     * Called when a device has been found that has not yet been added to the list.
     * Note that calling this method may add callbacks/work to the Looper associated
     * with {@link #mainHandler}.
     * If the work is significant, consider posting a runnable to a background Looper.
     *
     * @param device The newly added device
     */
    public abstract void onDeviceAdded(V360Device device);

    /**
     * Called when a device that had already been found has been updated. Multiple device
     * updates can occur for a single device.
     * Note that calling this method may add callbacks/work to the Looper associated
     * with {@link #mainHandler}.
     * If the work is significant, consider posting a runnable to a background Looper.
     *
     * @param device The existing device, now updated
     */
    public abstract void onDeviceUpdated(V360Device device);

    public final void startScan(int timeout) {
        this.scanTimeout = timeout;
        //Clear any cached results
        this.devicesById.clear();
        this.handler.postDelayed(this.timeoutTask, this.scanTimeout);
        BluetoothState bluetoothState = BluetoothState.getInstance(this.context);
        if (bluetoothState.isScanning()) {
            bluetoothState.stopScan();
        }
        if (bluetoothState.isWifiEnabled()) {
            for (DiscoveryScanner scanner : this.scanners) {
                scanner.startScan();
            }
            // Network scanners run for half of scanTimeout (7500 ms with 15000), then stopScanTask
            // stops them and starts the BLE scan.
            this.handler.postDelayed(this.stopScanTask, this.scanTimeout / 2);
        } else {
            this.bleScanner.startScan();
        }
    }

    public final void stopScan() {
        if (this.bleScanner.isScanning()) {
            this.bleScanner.stopScan();
        }
        // Removing the pending switch keeps a BLE scan from starting after stopScan.
        this.handler.removeCallbacks (this.stopScanTask);
        this.handler.removeCallbacks(this.timeoutTask);
        this.stopAllScanners();
    }

    final void stopAllScanners() {
        for (DiscoveryScanner scanner : this.scanners) {
            scanner.stopScan();
        }
    }
}
