/*
 * Maps numeric GATT status codes to readable messages.
 */
package com.obnebex.v360.data.bluetooth;

enum GattError
{
	GattFailure(0x101, "General error"),
	GattInsufficientAuthentication(0x05, "Insufficient authentication"),
	GattInsufficientEnryption(0x0F, "Insufficient encryption"),
	GattInvalidAttributeLenght(0x0D, "Invalid attribute length"),
	GattInvalidOffset(0x07, "Invalid Offset"),
	GattReadNotPermitted(0x02, "Read not permitted"),
	GattWriteNotPermitted(0x03, "Write not permitted"),
	GattRequestNotSupported(0x06, "Request not supported"),;

	private int code;
	private String message;
	
	private GattError(int code, String message)
	{
		this.code = code;
		this.message = message;
	}
	
	public final String getMessage()
	{
		return this.message;
	}
	
	public static GattError fromCode(int code)
	{
		// Unknown codes fall back to GattFailure: for example, 0x0D yields "Invalid attribute
		// length", while 0x99 matches nothing and yields "General error".
		GattError result = GattFailure;
		
		GattError[] values = GattError.values();
		for (GattError possibleCode : values)
		{
			if (possibleCode.code == code)
			{
				result = possibleCode;
				break;
			}
		}
		
		return result;
	}
}
