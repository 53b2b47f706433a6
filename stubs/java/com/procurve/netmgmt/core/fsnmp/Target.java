package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.AbstractTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

/**
 * Replacement of the SNMP library's Target, built on SNMP4J: the agent to ask and how. The UDP
 * port is the system property snmp.port, default 161.
 */
public class Target {

    private final String host;

    /**
     * The SNMP4J target
     */
    final AbstractTarget<UdpAddress> target;

    /**
     * The SNMPv3 user, null for v1 and v2c
     */
    final UsmUser user;

    /**
     * @param version 1, 2 (v2c) or 3
     * @param authHash 1 = MD5, 2 = SHA
     */
    public Target(int version, String host, String readCommunity, String writeCommunity,
            String user, String authPassword, String privPassword, int authHash, int retries) {
        this.host = host;
        UdpAddress address = new UdpAddress(host + "/" + Integer.getInteger("snmp.port", 161));
        if (3 == version) {
            // authPriv when a priv password is given, authNoPriv when only an auth password is
            OID auth = null, priv = null;
            int level = SecurityLevel.NOAUTH_NOPRIV;
            if (!privPassword.isEmpty()) {
                priv = PrivAES128.ID;
                level = SecurityLevel.AUTH_PRIV;
            } else if (!authPassword.isEmpty()) {
                level = SecurityLevel.AUTH_NOPRIV;
            }
            if (SecurityLevel.NOAUTH_NOPRIV != level) {
                auth = (2 == authHash) ? AuthSHA.ID : AuthMD5.ID;
            }
            this.user = new UsmUser(new OctetString(user), auth, new OctetString(authPassword),
                    priv, new OctetString(privPassword));
            target = new UserTarget<UdpAddress>(address, new OctetString(user), new byte[0],
                    level);
            target.setVersion(SnmpConstants.version3);
        } else {
            this.user = null;
            target = new CommunityTarget<UdpAddress>(address, new OctetString(readCommunity));
            target.setVersion(1 == version ? SnmpConstants.version1 : SnmpConstants.version2c);
        }
        target.setRetries(retries);
        target.setTimeout(1000);
    }

    public String getHost() {
        return host;
    }
}
