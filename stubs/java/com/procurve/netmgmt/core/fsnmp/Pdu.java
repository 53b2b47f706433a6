package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Replacement of the SNMP library's Pdu: the varbinds of a request or a response.
 */
public class Pdu {

    /**
     * The SNMP4J PDU
     */
    final PDU pdu;

    Pdu(PDU pdu) {
        this.pdu = pdu;
    }

    public void addOid(String oid) {
        pdu.add(new VariableBinding(new OID(oid)));
    }

    public void clearVBs() {
        pdu.clear();
    }

    public int getNumVBs() {
        return pdu.size();
    }

    public Val getOid(int i) {
        return new Val(pdu.get(i).getOid());
    }

    public Val getVal(int i) {
        return new Val(pdu.get(i).getVariable());
    }
}
