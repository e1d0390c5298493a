/*
 * Wraps one TCP socket to a backend, with buffered data streams that the protocol code reads and
 * writes. Both constructors disable Nagle's algorithm. Only the Server-based constructor sets a
 * read timeout. dispose sends an exit message and then closes the socket and both streams.
 */
package com.netease.ddb.lightweight.exec;

import com.netease.ddb.lightweight.comm.Protocol;
import com.netease.pool.Disposable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class ServerConn implements Disposable {
	private Server server;
	private Socket sock;
	private DataOutputStream outputStream;
	private DataInputStream inputStream;

	public ServerConn(Server server) throws UnknownHostException, IOException {
		this.server = server;
		sock = new Socket(server.getConf().getHost(), server.getConf().getPort());
		sock.setTcpNoDelay(true);
		// The output is buffered, so bytes written through getOutputStream reach the socket only
		// after a flush.
		outputStream = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
		inputStream = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
		// The read timeout is in milliseconds; a value of 0 makes reads block without limit.
		sock.setSoTimeout(server.getDataSource().getConf().getVariables().getExecTimeout());
	}

	/**
	 * Leaves server null, so getServer returns null for these connections, and sets no read
	 * timeout.
	 */
	public ServerConn(String host, int port) throws UnknownHostException,
			IOException {
		sock = new Socket(host, port);
		sock.setTcpNoDelay(true);
		outputStream = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
		inputStream = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
	}

	@Override
	public void dispose() {
		// Failures while sending exit are ignored, so the socket is still closed below.
		try{
			Protocol.exit(this);
		}catch(IOException e){}
		try {
			// An IOException from any of these closes is printed, and the closes after it are
			// skipped.
			sock.close();
			inputStream.close();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public DataInputStream getInputStream() {
		return inputStream;
	}

	public DataOutputStream getOutputStream() {
		return outputStream;
	}

	public Server getServer() {
		return server;
	}

	public Socket getSock() {
		return sock;
	}
}
