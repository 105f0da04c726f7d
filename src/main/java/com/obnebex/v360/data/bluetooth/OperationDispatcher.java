/*
 * Queue thread that runs each GATT operation against the connection's gatt as read at processing
 * time, which may be a client swapped in by recovery, or null.
 */
package com.obnebex.v360.data.bluetooth;

import com.obnebex.common.bluetooth.MessageQueueThread;

final class OperationDispatcher extends MessageQueueThread<GattOperation>
{
    private GattConnection connection;
    
    OperationDispatcher(GattConnection connection)
	{
    	super();
		this.connection = connection;
	}

	@Override
    public final void process(GattOperation command)
    {
        command.execute(connection.gatt);
    }
}
