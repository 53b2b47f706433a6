/*
 * Wraps one SNMP4J session whose UDP transport listens from construction until destroy. Each send
 * registers the target's v3 user again and maps the outcome to a Msg code. No response or an I/O
 * failure gives NO_ANSWER, noSuchName or an exception varbind gives NO_SUCH_OBJECT, and any other
 * error status gives AGENT_ERROR. walk repeats GETNEXT from the last row's OIDs until a column
 * leaves its prefix or an error ends it.
 */
package com.procurve.netmgmt.core.fsnmp;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of the SNMP library's Snmp, handing the work to one SNMP4J session: GET, GETNEXT
 * and table walks over SNMP v1, v2c and v3.
 */
public class Snmp {

    private final USM usm;
    private final org.snmp4j.Snmp session;

    public Snmp() {
        // MD5 and SHA are no longer among SNMP4J's default protocols
        SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
        protocols.addAuthenticationProtocol(new AuthMD5());
        protocols.addAuthenticationProtocol(new AuthSHA());
        usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        try {
            session = new org.snmp4j.Snmp(dispatcher, new DefaultUdpTransportMapping());
            session.listen();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Msg createMsg(Target target) {
        boolean v3 = SnmpConstants.version3 == target.target.getVersion();
        return new Msg(new Pdu(v3 ? new ScopedPDU() : new PDU()), Msg.OK, "");
    }

    public Msg get(Target target, Msg request) {
        return send(target, request, PDU.GET);
    }

    public Msg getNext(Target target, Msg request) {
        return send(target, request, PDU.GETNEXT);
    }

    /**
     * Walks the columns of the request's varbinds with GETNEXT while every one stays under its
     * column.
     */
    public WalkTable walk(Target target, Msg request) {
        Pdu columns = request.getPdu();
        Msg next = createMsg(target);
        for (int col = 0; col < columns.getNumVBs(); col++) {
            next.getPdu().addOid(columns.getOid(col).asOidString());
        }
        List<Val[]> rows = new ArrayList<Val[]>();
        while (true) {
            Msg response = getNext(target, next);
            if (!response.isOk()) {
                // a missing next object is the end of the MIB
                boolean end = Msg.NO_SUCH_OBJECT == response.getMsgErr();
                return new WalkTable(rows, end ? new Msg(null, Msg.OK, "") : response);
            }
            Pdu pdu = response.getPdu();
            Val[] row = new Val[columns.getNumVBs()];
            next.getPdu().clearVBs();
            for (int col = 0; col < row.length; col++) {
                if (!pdu.pdu.get(col).getOid().startsWith(columns.pdu.get(col).getOid())) {
                    return new WalkTable(rows, response);
                }
                row[col] = pdu.getVal(col);
                next.getPdu().addOid(pdu.getOid(col).asOidString());
            }
            rows.add(row);
        }
    }

    public void destroy() {
        try {
            session.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    private Msg send(Target target, Msg request, int type) {
        PDU pdu = request.getPdu().pdu;
        pdu.setType(type);
        PDU response;
        try {
            if (null != target.user) {
                usm.removeAllUsers(target.user.getSecurityName());
                usm.addUser(target.user);
            }
            response = session.send(pdu, target.target).getResponse();
        } catch (IOException e) {
            return new Msg(null, Msg.NO_ANSWER, "Send to " + target.getHost() + " failed: " + e);
        }
        if (null == response) {
            return new Msg(null, Msg.NO_ANSWER, "No answer from " + target.getHost());
        }
        if (PDU.noSuchName == response.getErrorStatus()) {
            return new Msg(null, Msg.NO_SUCH_OBJECT, "noSuchName");
        }
        if (PDU.noError != response.getErrorStatus()) {
            return new Msg(null, Msg.AGENT_ERROR, response.getErrorStatusText());
        }
        for (VariableBinding vb : response.getVariableBindings()) {
            if (vb.isException()) {
                return new Msg(null, Msg.NO_SUCH_OBJECT, vb.getVariable() + " at " + vb.getOid());
            }
        }
        return new Msg(new Pdu(response), Msg.OK, "");
    }
}
