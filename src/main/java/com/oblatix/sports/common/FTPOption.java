/*
 * Uploads files to the camera's FTP server. The constructor picks the camera host from the current
 * Wi-Fi subnet, and getInstance keeps one shared object. uploadFile drives a fresh FTPClient
 * through connect, storeFile and disconnect, reporting each stage to an UploadCallback. The file
 * stream fields are shared between uploadFile and disconnect, so either one can close them.
 */
package com.oblatix.sports.common;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPOption {
    private static FTPOption instance;
    BufferedInputStream bufferedInputStream = null;
    public FTPClient client;
    FileInputStream fileInputStream = null;
    private String host;
    private String password;
    ProgressInputStream progressInputStream = null;
    private int port;
    private String username;

    public interface UploadCallback {
        void onStatusChanged(String message, long size, File file);
    }

    /**
     * On the access point or the LAN, the host comes from the oblatix.camera.host property or a
     * default for that network; on neither network, host stays null until setHost is called. Login
     * uses port 21 with empty credentials.
     */
    public FTPOption() {
        if (DeviceUtils.isOnDeviceAp()) {
            this.host = System.getProperty("oblatix.camera.host", "192.168.42.1");
        } else if (DeviceUtils.isOnDeviceLan()) {
            this.host = System.getProperty("oblatix.camera.host", "10.15.12.1");
        }
        Logger.info("FTPOption", this.host);
        this.port = 21;
        this.username = "";
        this.password = "";
        this.client = new FTPClient();
    }

    public static FTPOption getInstance() {
        // Created on the first call, so the host is chosen from whichever network is active at
        // that moment.
        if (instance == null) {
            instance = new FTPOption();
        }
        return instance;
    }

    private void disconnectAndNotify(UploadCallback callback) {
        disconnect();
        callback.onStatusChanged("ftp disconnect success", 0, null);
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * For a non-null file the callback receives, in order: the connect status; whatever the
     * progress stream reports; the upload status with file.length() on success or 0 otherwise; and
     * finally a disconnect message with size 0 and a null file. A null file returns false before
     * any callback.
     */
    public boolean uploadFile(File file, long taskId, UploadCallback callback) {
        boolean success = false;
        this.client = new FTPClient();
        if (file == null) {
            return false;
        }
        // The client was just replaced, so it is not connected here and connect() runs on every
        // call.
        callback.onStatusChanged(!this.client.isConnected() && !connect() ? "ftp connect fail" : "ftp connect success", 0, file);
        try {
            this.client.changeWorkingDirectory("");
            this.client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            this.client.setBufferSize(1024);
            this.fileInputStream = new FileInputStream(file);
            Logger.info("FTPOption", "fileInputStream.available()==" + this.fileInputStream.available());
            this.bufferedInputStream = new BufferedInputStream(this.fileInputStream);
            // The progress wrapper receives the callback and the file. storeFile reads through the
            // wrapper and saves the data under the file's own name.
            this.progressInputStream = new ProgressInputStream(this.bufferedInputStream, callback, file);
            success = this.client.storeFile(file.getName(), this.progressInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closed whether storeFile succeeded or threw.
                if (this.fileInputStream != null) {
                    this.fileInputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        long uploadSize = 0;
        String status;
        if (success) {
            status = "ftp upload success";
            uploadSize = file.length();
        } else {
            status = "ftp upload tail";
        }
        callback.onStatusChanged(status, uploadSize, file);
        // The disconnect notice is sent whatever disconnect() returns.
        disconnectAndNotify(callback);
        return success;
    }

    /**
     * Returns true only if it closed a live connection; a client that is already disconnected
     * gives false.
     */
    public boolean disconnect() {
        if (this.client != null) {
            try {
                if (this.fileInputStream != null) {
                    this.fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (this.client.isConnected()) {
                    this.client.disconnect();
                    return true;
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns true only after both the connect reply and the login reply are 2xx completions.
     * Every failure is caught and turned into false, so callers never see an exception.
     */
    public boolean connect() {
        boolean success = false;
        try {
            this.client.connect(this.host, this.port);
            int reply = this.client.getReplyCode();
            if (FTPReply.isPositiveCompletion(reply)) {
                this.client.login(this.username, this.password);
                reply = this.client.getReplyCode();
                if (FTPReply.isPositiveCompletion(reply)) {
                    // Passive mode and binary type are set after login, for each connection.
                    this.client.enterLocalPassiveMode();
                    this.client.setFileType(FTP.BINARY_FILE_TYPE);
                    return true;
                }
                // Disconnecting before the throw leaves the client closed; the throw itself is
                // caught below.
                this.client.disconnect();
                throw new IOException("connect fail: " + reply);
            }
            this.client.disconnect();
            throw new IOException("connect fail: " + reply);
        } catch (SocketException e) {
            e.printStackTrace();
            success = false;
        } catch (IOException e2) {
            e2.printStackTrace();
            success = false;
        }
        return success;
    }
}
