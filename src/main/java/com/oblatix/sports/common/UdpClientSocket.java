/*
 * Wraps one DatagramSocket on a system-chosen local port, sends byte arrays to a named host and
 * port, and reads replies as strings. Every receiveMessage call reads into the same 1024-byte
 * buffer, and setTimeout bounds how long a receive blocks.
 */
package com.oblatix.sports.common;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpClientSocket {
	// 当UDP应答时，数据包存储用的
	private byte[] buffer = new byte[1024];
	private DatagramSocket socket = null;

	public UdpClientSocket() throws SocketException {
		// Binds to any free local port. A binding failure throws SocketException.
		socket = new DatagramSocket();
	}

	/*****************************************************************************
	 * <P>
	 * 作 用 : 向指定地址和端口发送数据包
	 * </P>
	 * <P>
	 * 参 数 : 1) targetIP : 目的IP地址 2) targetPort : 目的端口号 3) sendData :
	 * 发送数据的byte数组
	 * </P>
	 ******************************************************************************/
	public final DatagramPacket sendData(String targetIP, int targetPort,
			byte[] sendData) throws IOException {
		// The host name is resolved on every call, and an unresolvable name throws
		// UnknownHostException, an IOException.
		DatagramPacket dPacket = new DatagramPacket(sendData, sendData.length,
				InetAddress.getByName(targetIP), targetPort);
		socket.send(dPacket);

		return dPacket;
	}

	/*****************************************************************************
	 * <P>
	 * 作 用 : 接收数据包
	 * </P>
	 * <P>
	 * 参 数 : recIP、recPort 未使用
	 * </P>
	 ******************************************************************************/
	public final String receiveMessage(final String recIP, final int recPort)
			throws IOException {
		// A datagram longer than 1024 bytes is cut to the buffer size and the rest is discarded.
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		// Blocks until a packet arrives. With a timeout set, it throws SocketTimeoutException
		// instead.
		socket.receive(packet);
		// Decodes with the platform default charset. Only the received length is used, so bytes
		// left from earlier, longer replies are not included.
		String recStr = new String(packet.getData(), 0, packet.getLength());
		Logger.info("haha", "buf length = " + buffer.length + ",data length = "
				+ packet.getLength());
		return recStr;
	}

	public final void close() {
		try {
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setTimeout(final int timeout) throws SocketException {
		// In milliseconds. 0 makes receive wait without limit.
		socket.setSoTimeout(timeout);
	}
}
