/*
 * Handles a message received while in reconnect status: once the header is read, a second element
 * whose first character equals RECONNECT_END makes ProcessorController report network error 3.
 */
package com.talrotia.processor.reconnectprocessor;

import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.processor.Processor;
import com.talrotia.processor.ProcessorController;

import java.util.Vector;

/**
 * Reconnect Processor, use in reconnect !!!
 */
public class ReconnectProcessor extends Processor {

    TCPConnectController tcpConnectController;

    /**
     * do processor in reconnect status
     * @param struct the data of Vector<String>
     */
    public void process(Vector<String> struct){
		readHeader(struct);
		String fieldNum=struct.get(1);
		// RECONNECT_END is inherited, since nothing here declares or imports it; the second
		// element must be non-empty, or subSequence(0, 1) throws.
		if(	((String)fieldNum.subSequence(0, 1)).equals(RECONNECT_END)){
			System.err.println("EveryDay Reconnect...");
			ProcessorController.processorNetError(3);
		}
	}

    public void setTCPConnectController(TCPConnectController tcpConnectController) {
        this.tcpConnectController = tcpConnectController;
    }
}
