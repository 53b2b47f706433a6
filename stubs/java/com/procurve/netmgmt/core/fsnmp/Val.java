package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

import java.util.StringJoiner;
import java.util.Vector;

/**
 * Replacement of the SNMP library's value type: a varbind's name or value.
 */
public class Val {

    private final Variable var;

    Val(Variable var) {
        this.var = var;
    }

    public String asString() {
        return var.toString();
    }

    public int asInt() {
        return var.toInt();
    }

    public long asLong() {
        return var.toLong();
    }

    /**
     * @return the BER tag, e.g. 4 for OCTET STRING
     */
    public int getType() {
        return var.getSyntax();
    }

    /**
     * @return the OID with a leading dot, as in ".1.3.6.1.2.1.1.2.0"
     */
    public String asOidString() {
        return "." + ((OID) var).toDottedString();
    }

    /**
     * @return an IpAddress, or a 4-byte OCTET STRING, as a.b.c.d
     */
    public String asIpString() {
        if (var instanceof OctetString) {
            StringJoiner ip = new StringJoiner(".");
            for (byte b : ((OctetString) var).getValue()) {
                ip.add(Integer.toString(b & 0xff));
            }
            return ip.toString();
        }
        return var.toString();
    }

    /**
     * @return the arcs of an OID value
     */
    public Vector<Long> asOid() {
        Vector<Long> arcs = new Vector<Long>();
        for (int arc : ((OID) var).getValue()) {
            arcs.add(arc & 0xffffffffL);
        }
        return arcs;
    }
}
