/*
 * Holds one server entry: region, protocol, host, port, weight, priority, timeout and path, each
 * set through its own setter without validation. Only host and port can be read back through this
 * class.
 */
package com.videogo.restful.bean.resp;

/**
 * 服务器信息
 */
public class ServerInfo {
    private String region;
    private String protocol;
    private String host;
    private int port;
    /**
     * weight and priority are plain ints; this class does not rank entries by them.
     */
    private int weight;
    private int priority;
    private int timeout;
    private String path;

    public void setPort(int port) {
        this.port = port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
