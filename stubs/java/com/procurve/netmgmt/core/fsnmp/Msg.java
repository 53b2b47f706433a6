package com.procurve.netmgmt.core.fsnmp;

/**
 * Replacement of the SNMP library's Msg: a request, or the outcome of one with its error code.
 */
public class Msg {

    /**
     * Answered without error
     */
    public final static int OK = 0;

    /**
     * The agent answered that the object is missing: v1 noSuchName, noSuchObject,
     * noSuchInstance or endOfMibView
     */
    public final static int NO_SUCH_OBJECT = 2;

    /**
     * No answer: timeout, wrong community or v3 credentials, nothing listening, send failure
     */
    public final static int NO_ANSWER = 4;

    /**
     * The agent answered with another error status
     */
    public final static int AGENT_ERROR = 5;

    private final Pdu pdu;
    private final int msgErr;
    private final String errString;

    Msg(Pdu pdu, int msgErr, String errString) {
        this.pdu = pdu;
        this.msgErr = msgErr;
        this.errString = errString;
    }

    public Pdu getPdu() {
        return pdu;
    }

    public boolean isOk() {
        return OK == msgErr;
    }

    public int getMsgErr() {
        return msgErr;
    }

    public String getErrString() {
        return errString;
    }
}
