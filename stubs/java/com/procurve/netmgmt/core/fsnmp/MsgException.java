package com.procurve.netmgmt.core.fsnmp;

/**
 * Replacement of the SNMP library's MsgException: a failed SNMP exchange.
 */
public class MsgException extends Exception {

    private final Msg msg;

    public MsgException(Msg msg) {
        super(msg.getErrString());
        this.msg = msg;
    }

    public Msg getMsg() {
        return msg;
    }
}
