/*
 * Sends a minimal HTTP/1.1 GET over a raw socket to a camera host on port 80 and reads the
 * response header up to the blank line. This leaves the buffered input at the start of the body
 * for getInput callers. The host comes from the oblatix.camera.host system property, with a
 * different default when isOnDeviceAp is true. On an IO failure everything is closed and nulled,
 * so getInput returns null.
 */
package com.oblatix.sports.data;

import com.oblatix.sports.common.DeviceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketHttpClient {
    private String responseHeader = null;

    private Socket socket = null;
    private BufferedInputStream input = null;
    private BufferedWriter writer = null;

    public SocketHttpClient(String urlPath, int bufferSize) {
		String host = System.getProperty("oblatix.camera.host", "10.15.12.1");
		
		if (DeviceUtils.isOnDeviceAp()) {
			host = System.getProperty("oblatix.camera.host", "192.168.42.1");
		}

		// A non-positive size falls back to 8192, which also caps the header length.
		if (bufferSize <= 0) {
			bufferSize = 8192;
		}
    	
		try {
			this.socket = new Socket(host, 80);
			
			byte[] buff = new byte[bufferSize];
			
			// initiate and send HTTP method
			this.writer = new BufferedWriter
					(new OutputStreamWriter(this.socket.getOutputStream(), "UTF8"));
			this.input = new BufferedInputStream(
					this.socket.getInputStream(), bufferSize);

            String reqData = "GET " + urlPath + " HTTP/1.1\r\n";
            String hostHeader = "Host: " + host + "\r\n";

			// Send the request headers
            this.writer.write(reqData);
            this.writer.write(hostHeader);
            // Asking the server to close after the response lets body readers simply read until
            // -1.
            this.writer.write("Connection: close\r\n");
            this.writer.write("\r\n");
            this.writer.flush();
            
			// Read the response header up to the blank line
			int c, count = 0;
			this.input.mark(bufferSize);
			// Reads byte by byte, stopping before the last slot so the terminator write below
			// stays in bounds. On a CRLFCRLF match, count points at the final '\n', so the stored
			// header excludes that byte.
			while (count < bufferSize - 1 && (c = this.input.read()) != -1) {
				buff[count] = (byte) (c & 0xff);
				if (count > 3 && 
						buff[count-3] == '\r' && 
						buff[count-2] == '\n' && 
						buff[count-1] == '\r' &&
						buff[count] == '\n') {
					break;
				}
				++count;
			}
			
			buff[count] = 0;
			this.responseHeader = new String(buff, 0, count);
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			close();
			this.input = null;
			this.writer = null;
			this.socket = null;
		}
    }
    
    public BufferedInputStream getInput() {
    	return this.input;
    }

    /**
     * Errors while closing are ignored; it is also called from the constructor's failure path.
     */
    public void close() {
        try {
        	if (this.input != null) {
        		this.input.close();
        	}
        	
			if (this.writer != null) {
				this.writer.close();
			}

			if (this.socket != null) {
				this.socket.close();
			}
		} catch (Exception e) {}
    }
}
