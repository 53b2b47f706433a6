package com.hp.nis.doloader;

import java.net.InetAddress;

/**
 * Stand-in for the host program's DevID: a device's address with its SNMP and CLI settings.
 * The SNMP settings keep the host's defaults: SNMPv2c with the communities "public" and
 * "private".
 */
public class DevID implements DeviceDataIF {

    private final InetAddress address;
    private final String name;
    private String uniqueId;
    private String cliLoginPassword = "";
    private String cliEnablePassword = "";

    public DevID(InetAddress address, String name) {
        this.address = address;
        this.name = name;
    }

    public InetAddress getAddress() {
        return address;
    }

    public String getIpAddress() {
        return address.getHostAddress();
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * @param accessMethod "" for telnet, the only one spoken
     */
    public void setCliParameters(String loginName, String loginPassword, String enableName,
            String enablePassword, String accessMethod) {
        cliLoginPassword = loginPassword;
        cliEnablePassword = enablePassword;
    }

    public String getCliLoginPassword() {
        return cliLoginPassword;
    }

    public String getCliEnablePassword() {
        return cliEnablePassword;
    }

    public int getActiveSnmpVersion() {
        return 2;
    }

    public String getSnmpReadCommunityName() {
        return "public";
    }

    public String getSnmpWriteCommunityName() {
        return "private";
    }

    public String getSnmpUsername() {
        return "";
    }

    public String getSnmpAuthPassword() {
        return "";
    }

    public String getSnmpPrivPassword() {
        return "";
    }

    public int getSnmpAuthHash() {
        return 0;
    }
}
