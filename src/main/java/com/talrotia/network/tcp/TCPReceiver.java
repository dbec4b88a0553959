/*
 * Reads length-framed messages from a socket on this thread and hands them to a second thread that
 * passes each to the processor controller. The constructor fills a pool of STRUCTCOUNT empty
 * Vectors and starts that processing thread. run takes a Vector from the pool, fills it through
 * readData, then queues it for processing if anything was read, or returns it to the pool if not.
 * The processing thread adds a fresh Vector to the pool for each one it takes, so STRUCTCOUNT
 * Vectors stay in circulation. Reading stops on end of stream, an unframeable body, destroy, or an
 * IOException, which is reported to the connect controller.
 */
package com.talrotia.network.tcp;

import com.talrotia.processor.ProcessorController;
import com.talrotia.processor.heartbeatprocessor.HeartBeatProcessor;
import com.talrotia.utilities.Queue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

public class TCPReceiver extends Thread {
	ProcessorController processorController;

	DataInputStream is;
	Socket tcpSocket = new Socket();
	TCPConnectController tcpConnectController;
	/**
	 * Read by both threads and cleared by destroy; each loop checks it only between iterations, so
	 * a blocked read or dequeue is not interrupted.
	 */
	private boolean isRunning = false;
	/**
	 * When set, the processing thread resets the heartbeat counter after its next processed
	 * message and then clears the flag.
	 */
	private boolean needNotifyHb = false;
	private boolean streamEnded = false;

	public static final int STRUCTCOUNT = 30;

	Queue storageQueue;
	Queue receiveQueue;

	public TCPReceiver(Socket tcpSocket) {
		ProcessThread pros = new ProcessThread();
		Thread thread = new Thread(pros);
		this.storageQueue = new Queue();
		this.tcpSocket = tcpSocket;
		this.isRunning = true;
		for (int i = 0; i < STRUCTCOUNT; i++) {
			storageQueue.enqueue(new Vector());
		}
		receiveQueue = new Queue();

		pros.setReceiveQueue(receiveQueue);
		pros.setStorageQueue(storageQueue);
		thread.start();
	}

	public void run() {
		try {
			// receiveProxyResponse may already have wrapped the stream after consuming the proxy's
			// reply, so that stream is kept rather than replaced.
			if (is == null)
				is = new DataInputStream(tcpSocket.getInputStream());
			while (isRunning && !streamEnded) {
				receive();
			}
		} catch (IOException exception) {
			// Without a connect controller the exception is dropped and the thread simply ends.
			if (tcpConnectController != null) {
				System.err.println("IQ Client receives network exception");
				exception.printStackTrace();
				tcpConnectController.notifyDisconnect(System.currentTimeMillis());
			}
		}
	}

	public void receive() throws IOException {
		Vector struct;
		try {
			struct = (Vector) storageQueue.dequeue();

			readData(struct);

			// An empty Vector means a blank header or end of stream; returning it to the pool
			// keeps the pool from shrinking.
			if (struct.size() != 0) {
				receiveQueue.enqueue(struct);
			} else {
				storageQueue.enqueue(struct);
			}
		} catch (InterruptedException iexpt) {
		}

	}

	/**
	 * Adds the header line, trailing newline included, then one entry per body line. A parse or
	 * body-read failure, EOFException included, leaves only the header and ends the reader. Returns
	 * true whenever the header is non-blank.
	 */
	public boolean readData(final Vector struct) throws IOException {
		int length;
		boolean readFlag = false;
		String header = readHeader();
		// End of stream or a closed socket: nothing more can be read.
		if (null == header)
			streamEnded = true;
		if (null != header && !header.trim().equals("")) {
			struct.add(header);
			// the first comma-separated field of the header is the body length
			String[] split = header.split(",");
			try {
				// For a header "12,..." the body is the next 12 bytes; a non-numeric or negative
				// first field throws, which ends the reader.
				length = Integer.valueOf(split[0]);
				byte[] bodyByte = readBody(length);

				String bodyStr = "";
				try {
					bodyStr = new String(bodyByte, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return readFlag;

				}
				try {
					// Each body line becomes one entry; String.split drops trailing empty strings,
					// so a body ending in a newline adds no empty entry.
					String[] body = bodyStr.split("\n");

					for (int i = 0; i < body.length; i++) {
						struct.add(body[i]);
					}
				} catch (Exception expt) {
				}
			} catch (Exception e) {
				// The body's end is unknown, so nothing after it can be framed: the reader ends,
				// as at the end of the stream.
				streamEnded = true;
			}
			readFlag = true;
		}
		return readFlag;
	}

	private byte[] readBody(int length) throws IOException {
		if (length < 0)
			throw new IOException("Invalid body length: " + length);
		// The initial capacity is capped at 8192, so a large claimed length does not allocate up
		// front. For length 20000 the loop asks for 8192, 8192 and then 3616 bytes, though a read
		// may return fewer.
		byte[] buffer = new byte[8192];
		ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, buffer.length));
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n < 0)
				throw new EOFException();
			body.write(buffer, 0, n);
			remaining -= n;
		}
		return body.toByteArray();
	}

	public String readHeader() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte data = -1;
		String head = null;
		try {
			// Reading one byte at a time stops exactly at the newline, so no body bytes are
			// consumed with the header.
			do {
				data = (byte) is.read();
				if (data == -1)
					return null;
				baos.write(data);
			} while (data != '\n');
			head = new String(baos.toByteArray(), "UTF-8");
			baos.flush();
			baos.close();
		} catch (Throwable exception) {
			exception.printStackTrace();
			head = null;
		}
		return head;
	}

	public void setProcessorController(ProcessorController processorController) {
		this.processorController = processorController;
	}

	public void setTCPConnectController(TCPConnectController tcpConnectController) {
		this.tcpConnectController = tcpConnectController;
	}

	public void setTCPSocket(Socket tcpSocket) {
		this.tcpSocket = tcpSocket;
	}

	/**
	 * Reads a single chunk of up to 500 bytes of the proxy's reply and reports failure only if it
	 * contains "Unauthorized". An IOException still returns true. The same stream is then kept for
	 * run.
	 */
	public boolean receiveProxyResponse() {
		boolean bLogonSuccess = true;
		try {
			InputStream in = tcpSocket.getInputStream();
			byte[] data = new byte[1024];
			in.read(data, 0, 500);
			if (new String(data).indexOf("Unauthorized") >= 0) {
				bLogonSuccess = false;
			}
			this.is = new DataInputStream(in);

		} catch (IOException exception) {
			System.err.print(new Date());
			exception.printStackTrace();
		}
		return bLogonSuccess;
	}

	public void destroy() {
		isRunning = false;
	}

	public void setNeedNotifyHb(boolean needNotifyHb) {
		this.needNotifyHb = true;
	}

	class ProcessThread implements Runnable {

		Queue receiveQueue;
		Queue storageQueue;

		@Override
		public void run() {
			while (isRunning) {
				try {
					Vector data = (Vector) receiveQueue.dequeue();
					// A null from the queue still puts a Vector back into the pool.
					if (null == data) {
						storageQueue.enqueue(new Vector());
						continue;	
					}	
					processorController.processData(data);
					// A fresh Vector replaces the one just processed, which keeps the pool count
					// steady.
					storageQueue.enqueue(new Vector());
					//notify heartbeat to reset counter when requested
					if (needNotifyHb) {
						HeartBeatProcessor.getInstance().resetCounterNum();
						needNotifyHb = false;
						System.err.println("Notify heartbeat resetCounter.");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
			}
		}

		public void setReceiveQueue(Queue receiveQueue) {
			this.receiveQueue = receiveQueue;
		}

		public void setStorageQueue(Queue storageQueue) {
			this.storageQueue = storageQueue;
		}

	}

}
