/*
 * Holds the eight capability values a probe sets and prints them in one fixed bracketed form,
 * which the tests compare as whole strings.
 */
package com.hp.nis.discovery.common;

/**
 * Stand-in for the host program's TrafficCaps: the traffic monitoring a device offers. The
 * defaults are the driver's own values for "not supported".
 */
public class TrafficCaps {

    private String sFlowMibVersion = "";
    private boolean sFlowSupported;
    private int sFlowPacketVersion = -1;
    private String sFlowAgentIP = "0.0.0.0";
    private String xRmonMibVersion = "";
    private boolean xRmonSupported;
    private int xRmonPacketVersion = -1;
    private boolean rmonSupported;

    public void setSFlowMibVersion(String version) {
        sFlowMibVersion = version;
    }

    public void setIsSFlowSupported(boolean supported) {
        sFlowSupported = supported;
    }

    public boolean isSFlowSupported() {
        return sFlowSupported;
    }

    public void setSFlowPacketVersion(int version) {
        sFlowPacketVersion = version;
    }

    public void setSFlowAgentIP(String ip) {
        sFlowAgentIP = ip;
    }

    public void setXRmonMibVersion(String version) {
        xRmonMibVersion = version;
    }

    public void setIsXRmonSupported(boolean supported) {
        xRmonSupported = supported;
    }

    public boolean isXRmonSupported() {
        return xRmonSupported;
    }

    public void setXRmonPacketVersion(int version) {
        xRmonPacketVersion = version;
    }

    public void setIsRmonSupported(boolean supported) {
        rmonSupported = supported;
    }

    public String toString() {
        return "TrafficCaps[sFlowMibVersion=" + sFlowMibVersion
                + ", sFlowSupported=" + sFlowSupported
                + ", sFlowPacketVersion=" + sFlowPacketVersion
                + ", sFlowAgentIP=" + sFlowAgentIP
                + ", xRmonMibVersion=" + xRmonMibVersion
                + ", xRmonSupported=" + xRmonSupported
                + ", xRmonPacketVersion=" + xRmonPacketVersion
                + ", rmonSupported=" + rmonSupported + "]";
    }
}
