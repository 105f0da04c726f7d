/*
 * Manages one BLE link to a device. connect starts an OperationDispatcher thread and posts the
 * opening of the GATT client to the main-looper handler. Read, write and notification requests
 * look up the characteristic, store the caller's callback in pendingCallbacks under the
 * characteristic UUID, and enqueue an operation; the dispatcher thread later runs it against
 * whatever gatt holds at that moment. tryRecover, RecoveryRunnable and disconnect share gatt,
 * shouldReconnect and recoveryAttempts; the package-visible fields let RecoveryRunnable replace
 * the client. Requests report code 31 when not connected and 30 when the characteristic or
 * descriptor is missing.
 */
package com.obnebex.v360.data.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.bluetooth.MessageQueueThread;
import com.obnebex.v360.data.listeners.BleUuids;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GattConnection
{
    /**
     * Package-visible so RecoveryRunnable logs under the same tag.
     */
    static final LogManager logger;
    
    static
    {
    	logger = LogManager.getLogger("BluetoothGattConnection");
    }
    
    /**
     * Set on the handler thread by connect and RecoveryRunnable, nulled by disconnect's posted
     * close, and read on the dispatcher thread each time an operation runs.
     */
    BluetoothGatt gatt;
    Handler handler;
    BluetoothDevice device;
    Context context;
    GattCallback gattCallback;
    Map<UUID, BluetoothGattService> services;
    /**
     * Keyed by characteristic UUID, so a second request for the same characteristic replaces the
     * earlier callback; notification setup also stores its callback under the characteristic UUID,
     * not the descriptor's.
     */
    Map<UUID, BluetoothCallback> pendingCallbacks;
    ConnectionListener listener;
    AtomicBoolean connected;
    /**
     * Counts tryRecover calls; connect and disconnect reset it to 0.
     */
    int recoveryAttempts;
    /**
     * Starts false; disconnect clears it, which stops tryRecover and makes any scheduled
     * RecoveryRunnable return without reconnecting.
     */
    AtomicBoolean shouldReconnect;
    /**
     * A new dispatcher is created and started on every connect; it stays null until the first
     * connect.
     */
    MessageQueueThread<GattOperation> commandQueue;
    // Written values are reversed only when this is 1
    private int byteOrder = 2;
    
    private GattConnection() { }
    
    private GattConnection(
    		Context context,
			BluetoothDevice device)
	{
		super();
		this.context = context;
		new Handler();
		// Client opening, closing and the posted failure callbacks all run on the main thread's
		// looper.
		this.handler = new Handler(context.getMainLooper());
        this.device = device;
        this.services = new HashMap<UUID, BluetoothGattService>();
        this.pendingCallbacks = new ConcurrentHashMap<UUID, BluetoothCallback>();
        this.connected = new AtomicBoolean();
        this.shouldReconnect = new AtomicBoolean(false);
        
        // A device that is bonding or bonded has its bond removed through removeBond, looked up by
        // reflection; any exception there is only printed, and construction still completes.
        if ((this.device.getBondState() == BluetoothDevice.BOND_BONDING) ||
                (this.device.getBondState() == BluetoothDevice.BOND_BONDED)) {
                try {
                    Method m = this.device.getClass().getMethod("removeBond", (Class[]) null);
                    m.invoke(this.device, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
	}
    
    public static GattConnection create(
    		Context context,
			BluetoothDevice device)
    {
    	return new GattConnection(context, device);
    }
    
    // Reconnects once after a delay; a further failure ends the connection and reports the link lost
    void tryRecover()
    {
    	if (shouldReconnect.get())
    	{
    		recoveryAttempts++;
    		// Example: the first call raises the count to 1 and schedules RecoveryRunnable after
    		// 2000 ms; a second call before a reset raises it to 2, which disconnects and then
    		// posts onLinkLost to the handler.
    		if (recoveryAttempts > 1)
    		{
    			disconnect();
    			handler.post(new Runnable() {
    				public final void run() {
    					if (listener != null) {
    						listener.onLinkLost();
    					}
    				}
    			});
    		}
    		else
    		{
    			handler.postDelayed(new RecoveryRunnable(this), 2000L);
    		}
    	}
    }
    
    /**
     * Returns null when gatt is null, when the service is absent, or when the service lacks the
     * characteristic; only the last two cases are logged.
     */
    private BluetoothGattCharacteristic findCharacteristic(
    		UUID serviceId,
			UUID characteristicId)
	{
		BluetoothGattCharacteristic characteristic = null;
		if (gatt != null)
		{
            BluetoothGattService service = gatt.getService(serviceId);
            
            if (service == null)
            {
                logger.warn(String.format("Could not find servcie with UUID %s", serviceId));
            }
            else
            {
	            characteristic = service.getCharacteristic(characteristicId);
	            
	            if (characteristic == null)
	            {
	                logger.warn(String.format("Could not find characteristic with UUID %s on service with UUID %s", characteristicId, serviceId));
	            }
	        }
		}
		
		return characteristic;
	}
    
    /**
     * Drops operations still waiting in the queue along with every stored callback; before the
     * first connect the queue is null, and the callback map is left untouched too.
     */
    public final void cancelPending()
    {
    	if (commandQueue != null)
    	{
            commandQueue.clearQueue();
            pendingCallbacks.clear();
    	}
    }
    
    /**
     * Because the open is posted, gatt is still null when connect returns; autoConnect false asks
     * Android for a direct connection rather than a background one.
     */
    public final void connect(ConnectionListener listener)
    {
    	this.listener = listener;
        recoveryAttempts = 0;
        commandQueue = new OperationDispatcher(this);
        commandQueue.start();
        handler.post(new Runnable() {
            public final void run() {
                gattCallback = new GattCallback(GattConnection.this);
                gatt = device.connectGatt(context, false, gattCallback);
            }
        });
        logger.debug("Connecting to: " + device.getAddress());
    }

    /**
     * Clears shouldReconnect first so pending recovery gives up. The close is posted, so gatt
     * stays non-null until the handler runs it, while the queue thread is stopped at once.
     */
    public final synchronized void disconnect()
    {
    	shouldReconnect.set(false);
        if (gatt != null) {
            handler.post(new Runnable() {
                public final void run() {
                    try {
                        gatt.close();
                        gatt = null;
                        logger.debug(
                                "Disconnecting from: " +
                                device.getAddress());
                    } catch (Exception ex) {
                        logger.debug("Connection already closed");
                    }
                }
            });
        }
        if (commandQueue != null) commandQueue.stopProcessing();
        recoveryAttempts = 0;
    }
    
    public final boolean isConnected() {
		return connected.get();
	}
    
    /**
     * Returns true only when a read was queued. On failure it returns false and posts onFailure to
     * the handler, so the callback runs after this method has returned.
     */
    public final boolean readCharacteristic(
    		final UUID serviceId,
			final UUID characteristicId,
			final BluetoothCallback callback)
    {
        boolean success = false;
        if (!connected.get()) {
            handler.post(new Runnable() {
                public final void run() {
                    callback.onFailure(31);
                }
            });
        } else {
            final BluetoothGattCharacteristic characteristic = findCharacteristic(serviceId, characteristicId);

            if (characteristic == null) {
                handler.post(new Runnable() {
                    public final void run() {
                        callback.onFailure(30);
                    }
                });
            } else {
                pendingCallbacks.put(characteristicId, callback);
                commandQueue.enqueue(new CharacteristicOperation(true, characteristic));
                success = true;
            }
        }
        return success;
    }
    
    /**
     * Turns on local notification delivery, then queues a write of ENABLE_NOTIFICATION_VALUE to
     * the BleUuids.baseUuid descriptor. The return value is that of setCharacteristicNotification,
     * so it can be false even though the descriptor write was queued.
     */
    public final boolean enableNotifications(
    		final UUID serviceId,
			final UUID characteristicId,
			final BluetoothCallback callback)
	{
		boolean success = false;
		if (!connected.get())
		{
            handler.post(new Runnable() {
                public final void run() {
                    callback.onFailure(31);
                }
            });
        }
		else
		{
            final BluetoothGattCharacteristic characteristic = findCharacteristic(serviceId, characteristicId);

            if (characteristic == null)
            {
                handler.post(new Runnable() {
                    public final void run() {
                        callback.onFailure(30);
                    }
                });
            }
            else
            {
	            // To receive notifications from the device, we must configure the correct descriptor
	            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUuids.baseUuid);
	
	            if (descriptor == null)
	            {
	                logger.warn(String.format("Could not find descriptor with UUID %s at chracteristic with UUID %s", BleUuids.baseUuid, characteristicId));
	                handler.post(new Runnable() {
	                    public final void run() {
	                        callback.onFailure(30);
	                    }
	                });
	            }
	            else
	            {
	            	success = gatt.setCharacteristicNotification(characteristic, true);
	                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	                pendingCallbacks.put(characteristicId, callback);
	                commandQueue.enqueue(new DescriptorOperation(false, descriptor));
	            }
	        }
		}
		return success;
	}
    
    /**
     * Swaps elements from both ends toward the middle; for example, [1,2,3] gives mid 1, so only
     * indexes 0 and 2 swap, giving [3,2,1]. With byteOrder at 2 the array is left as is.
     */
    void reverseBytes(byte[] bytes) {
    	if (bytes != null)
    	{
    		int size = bytes.length;
			if ((this.byteOrder == 1) && (size > 1))
			{
				int mid = size / 2;
				byte temp = 0;
				
				for (int i = 0; i < mid; i++)
				{
					temp = bytes[i];
					bytes[i] = bytes[size - i - 1];
					bytes[size - i - 1] = temp;
				}
			}
    	}
    }
    
    /**
     * Unlike read and notification setup, failures call onFailure directly on the caller's thread
     * before returning false. Any reversal happens in the caller's array. The value is then set on
     * the characteristic object the queued operation holds, so a later write to the same
     * characteristic before this one runs changes what it sends.
     */
    public final boolean writeCharacteristic(
    		UUID serviceId,
			UUID characteristicId,
			byte[] value,
			final BluetoothCallback callback)
	{
		boolean success = false;
		if (!connected.get())
		{
            callback.onFailure(31);
        }
		else
		{
            BluetoothGattCharacteristic characteristic = findCharacteristic(serviceId, characteristicId);

            if (characteristic == null)
            {
                callback.onFailure(30);
            }
            else
            {
	            reverseBytes(value);
	            characteristic.setValue(value);
	            pendingCallbacks.put(characteristicId, callback);
	            commandQueue.enqueue(new CharacteristicOperation(false, characteristic));
	            success = true;
	        }
		}
		return success;
	}
}
