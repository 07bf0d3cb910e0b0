/*
 * Receives callbacks from the usb-serial library's SerialInputOutputManager for the owning port. A
 * run error sets owner.state to 3 and records the message. New data is appended to owner.buffer
 * while holding that buffer's own monitor.
 */
package com.velritix.basiccore;

final class ByteSinkCallback implements com.hoho.android.usbserial.util.SerialInputOutputManager.Listener
{
   final UsbSerialPort owner;
 
    @Override
    public final void onRunError(Exception exception)
    {
        this.owner.state = 3;
        this.owner.setError(exception.toString());
    }

    // Appends the received bytes to the port buffer, one char per byte.
    @Override
    public final void onNewData(byte[] data)
    {
        if(data.length > 0)
        {
            synchronized(this.owner.buffer)
            {
	            // The loop index is the owner's status field, so after the call status equals
	            // data.length.
	            for(this.owner.status = 0; this.owner.status < data.length; this.owner.status++)
	            	
	            	this.owner.buffer.append((char)(data[this.owner.status] & 0xff));

            }
        }
    }

    ByteSinkCallback(UsbSerialPort usbserialport)
    {
        super();
        owner = usbserialport;
    }
}
