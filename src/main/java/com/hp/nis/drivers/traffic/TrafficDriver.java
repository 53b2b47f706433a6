package com.hp.nis.drivers.traffic;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.discovery.agent.TrafficDriverIF;
import com.hp.nis.discovery.common.TrafficCaps;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DevObjIF;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.doloader.TracerIF;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.MsgException;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.Snmp;
import com.procurve.netmgmt.core.fsnmp.Target;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * TrafficDriver<br>
 * <p>
 * This class implements the TrafficDriverIF interface and provides methods to
 * get and query the capabilities of a device for traffic monitoring using
 * SNMP.
 * 
 * @see com.hp.nis.discovery.agent.TrafficDriverIF
 * @see com.hp.nis.drivers.traffic.Traffic94xxDriver
 */
public class TrafficDriver implements TrafficDriverIF, DevObjIF {

    /**
     * ".1.3.6.1.4.1.4300.1.1" sFlow MIB version v1.2
     */
    public final static String OID_SFLOW_MIB_VER_1_2_GET_NEXT = ".1.3.6.1.4.1.4300.1.1";

    /**
     * ".1.3.6.1.4.1.4300.1.1.1.0" sFlow MIB version v1.2
     */
    public final static String OID_SFLOW_MIB_VER_1_2_GET = OID_SFLOW_MIB_VER_1_2_GET_NEXT
            + ".1.0";

    /**
     * ".1.3.6.1.4.1.4300.1.1.2.0" sFlow agent IP, MIB v1.2
     */
    public final static String OID_SFLOW_AGENT_IP_1_2_GET_NEXT = OID_SFLOW_MIB_VER_1_2_GET_NEXT
            + ".2.0";

    /**
     * ".1.3.6.1.4.1.14706.1.1.1.0" sFlow MIB version v1.3
     */
    public final static String OID_SFLOW_MIB_VER_1_3 = ".1.3.6.1.4.1.14706.1.1.1.0";

    /**
     * ".1.3.6.1.4.1.14706.1.1.3.0" sFlow agent IP, MIB v1.3
     */
    public final static String OID_SFLOW_AGENT_IP_1_3 = ".1.3.6.1.4.1.14706.1.1.3.0";

    /**
     * ".1.3.6.1.4.1.11.2.3.7.11.12.1.2.1.11.0" Software Image Version
     */
    public final static String OID_OHM_OMEGA_IMG_VER = ".1.3.6.1.4.1.11.2.3.7.11.12.1.2.1.11.0";

    /**
     * ".1.3.6.1.4.1.11.2.16.1.2.0" RMON software version
     */
    public final static String OID_RMON_SW_VER = ".1.3.6.1.4.1.11.2.16.1.2.0";

    /**
     * ".1.3.6.1.2.1.1.2.0" sysObjectID
     */
    public final static String OID_SYS_OBJ_ID = ".1.3.6.1.2.1.1.2.0";

    /**
     * ".1.3.6.1.4.1.11.2.3.7.11.13" 9308 sysObjectID
     */
    public final static String OID_9308 = ".1.3.6.1.4.1.11.2.3.7.11.13";

    /**
     * ".1.3.6.1.4.1.11.2.3.7.11.14" 9304 sysObjectID
     */
    public final static String OID_9304 = ".1.3.6.1.4.1.11.2.3.7.11.14";

    /**
     * sflow mib version 1.2
     */
    public final static String SFLOW_MIB_VERSION_1_2 = "1.2";

    /**
     * Ohm Omega sflow mib version 1.2
     */
    public final static String SFLOW_MIB_VERSION_1_2_OHM_OMEGA = "1.2;Foundry";

    /**
     * sflow mib version 1.3
     */
    public final static String SFLOW_MIB_VERSION_1_3 = "1.3";

    /**
     * OHM Omega module type for SFlow support
     */
    public final static long OHM_OMEGA_MODULE_TYPE = 197L;

    /**
     * OHM Omega version required for SFlow support
     */
    public final static String OHM_OMEGA_FW_VERSION = "07.6.04";

    /**
     * Use this object to send SNMP messages
     */
    private Snmp snmp = new Snmp();

    /**
     * The tracer object
     */
    private TracerIF tracer;

    /**
     * Creates a traffic driver object.
     */
    public TrafficDriver() {
    }

    /**
     * See superclass, {@link DevObjIF} for details
     * 
     * @see DevObjIF#initialize(PropertyDB)
     */
    public void initialize(PropertyDB privData) {
        // do nothing
    }

    /**
     * @see DevObjIF#myDevice(com.hp.nis.doloader.DeviceDataIF)
     */
    public boolean myDevice(DeviceDataIF dev) {
        /*
         * This driver is only loaded for devices already assigned to it, so
         * every device passed in is treated as ours.
         */
        return true;
    }

    /**
     * @see DevObjIF#getVersion()
     */
    public int getVersion() {
        return 1;
    }

    /**
     * @see DevObjIF#destroy()
     */
    public void destroy() {
        // After destroy, snmp is null, so no other method may be called on this instance.
        snmp.destroy();
        snmp = null;
        tracer = null;
    }

    /**
     * Releases the SNMP resources.
     */
    @Override
    public void finalize() {
        // An instance that was destroyed already has nothing left to release.
        if (null != snmp) {
            destroy();
        }
    }

    /**
     * @see DevObjIF#setTracer(com.hp.nis.doloader.TracerIF)
     */
    public void setTracer(TracerIF tracer) {
        this.tracer = tracer;
    }

    /**
     * Writes a message to the log
     * 
     * @param msg the message text
     */
    protected void log(String msg) {
        // log traces at severity 5 and dbg at severity 8. Both fall back to standard error when no
        // tracer is set.
        if (null != this.tracer) {
            tracer.trace(5, msg);
        } else {
            System.err.println(msg);
        }
    }

    /**
     * Helper method for debug logging
     * 
     * @param msg debug message
     */
    private void dbg(String msg) {
        if (null != this.tracer) {
            tracer.trace(8, msg);
        } else {
            System.err.println(msg);
        }
    }

    /**
     * Get sFlow MIB version (v1.2). This method uses SNMP to get the MIB
     * version. If not found, returns an empty string.
     * 
     * @param target the SNMP target for the message
     * @return the MIB version in string format or empty string if device does
     *         not support sFlow
     * @throws MsgException if SNMP error
     */
    private String getSFlowMibVersion_MIB_1_2(Target target) throws MsgException {

        // GET is tried on the scalar first. Only a failure with NO_ANSWER is thrown. Any other
        // failure falls back to GETNEXT from the group prefix.
        Msg respMsg;

        // submit GET request
        Msg reqMsg = snmp.createMsg(target);
        reqMsg.getPdu().addOid(OID_SFLOW_MIB_VER_1_2_GET);
        respMsg = snmp.get(target, reqMsg);

        if ( respMsg.isOk() )
        {
            // The response is assumed to carry a value at index 0.
            return respMsg.getPdu().getVal(0).asString();
        }
        else
        {
            if (Msg.NO_ANSWER == respMsg.getMsgErr())
            {
                // SNMP error
                throw new MsgException(respMsg);
            }
            else
            {	
            	// GET failed. Try GETNEXT
        		reqMsg.getPdu().clearVBs();
                // The varbinds were cleared just above, so this GETNEXT carries only the group
                // prefix and not the failed GET OID as well.
                reqMsg.getPdu().addOid(OID_SFLOW_MIB_VER_1_2_GET_NEXT);
                respMsg = snmp.getNext(target, reqMsg);
                if ( respMsg.isOk() ) {	
                	Pdu respPdu = respMsg.getPdu();
            		// If the response is empty, or its first value has a type code other than 4,
            		// the method falls through and returns "". The returned OID itself is not
            		// checked.
            		if ( respPdu.getNumVBs() > 0 ) {	
                		// only accept a string value
                		if ( 4 == respPdu.getVal(0).getType()) {
                			return respPdu.getVal(0).asString();
                		}
                	}                		
                } else if ( Msg.NO_ANSWER == respMsg.getMsgErr() ) {
                		// SNMP error
                		throw new MsgException(respMsg);
                }
             }                     	
            	
              }

        // sFlow not supported
        return "";
    }

    /**
     * Get sFlow MIB version (v1.3). This method uses SNMP to get the MIB
     * version. If not found, returns an empty string.
     * 
     * @param target the SNMP target for the message
     * @return the MIB version in string format or empty string if device does
     *         not support sFlow
     * @throws MsgException if SNMP error
     */
    private String getSFlowMibVersion_MIB_1_3(Target target) throws MsgException {

        // submit GET request
        Msg reqMsg = snmp.createMsg(target);
        // Unlike the v1.2 probe, there is no GETNEXT fallback. A failure other than NO_ANSWER
        // simply means "not supported".
        reqMsg.getPdu().addOid(OID_SFLOW_MIB_VER_1_3);
        Msg respMsg = snmp.get(target, reqMsg);

        if (respMsg.isOk())
        {
            return respMsg.getPdu().getVal(0).asString();
        }
        else
        {
            if (Msg.NO_ANSWER == respMsg.getMsgErr())
            {
                // SNMP error
                throw new MsgException(respMsg);
            }
        }

        // sFlow not supported
        return "";
    }

    /**
     * Get sFlow MIB version. This method uses SNMP to get the MIB version. If
     * not found, returns an empty string.
     * 
     * @param target the SNMP target for the message
     * @return the MIB version in string format
     * @throws MsgException if SNMP error
     */
    private String getSFlowMibVersion(Target target) throws MsgException {
        // MIB 1.3 is tried first, and 1.2 only when 1.3 returned "". The result is "" when neither
        // responds.
        String verStr = getSFlowMibVersion_MIB_1_3(target);
        if (verStr.equals("")) {
            log(target.getHost() + " does not support SFlow MIB "
                    + SFLOW_MIB_VERSION_1_3);
            verStr = getSFlowMibVersion_MIB_1_2(target);
            if (verStr.equals("")) {
                log(target.getHost() + " does not support SFlow MIB "
                        + SFLOW_MIB_VERSION_1_2);
            }
        }
        return verStr;
    }

    /**
     * Get OHM Omega MGMT image version. This method uses SNMP to get the image
     * version. If not found, throws an exception.
     * 
     * @param target the SNMP target for the message
     * @return the image version in string format
     * @throws MsgException if SNMP error or image version not found
     */
    private String getOhmOmegaMgmtImgVer(Target target) throws MsgException {

        // submit GET request
        Msg reqMsg = snmp.createMsg(target);
        // Any failed response throws here, unlike the sFlow probes. On Ohm Omega 9304/9308 devices
        // this can abort getCaps.
        reqMsg.getPdu().addOid(OID_OHM_OMEGA_IMG_VER);
        Msg respMsg = snmp.get(target, reqMsg);

        if (respMsg.isOk())
        {
            return respMsg.getPdu().getVal(0).asString();
        }

        // Image version not found. Throw an exception.
        throw new MsgException(respMsg);
    }

    /**
     * Find OHM Omega MGMT module type. This method uses SNMP to find the module
     * type. If module type number found, returns true; otherwise, returns
     * false.
     * 
     * @param target the SNMP target for the message
     * @return true if supported
     * @throws MsgException if anything went wrong
     */
    private boolean findOhmOmegaAgentConfigModuleType(Target target, long modType)
            throws MsgException {

        log("Find module type: [" + modType + "]");

        // walk table
        Msg reqMsg = snmp.createMsg(target);
        // Walks a single column, so each row's value is read at index 0.
        reqMsg.getPdu().addOid(".1.3.6.1.4.1.11.2.3.7.11.12.1.2.8.1.1.2");
        WalkTable wt = snmp.walk(target, reqMsg);
        // Any walk failure throws rather than returning false.
        if (!wt.getEndMsg().isOk()) {
            throw new MsgException(wt.getEndMsg());
        }

        // iterate through the returned table's rows
        for (int ii = 0; ii < wt.getNumRows(); ii++) {
            long foundModType = wt.getVal(ii, 0).asLong();
            // The slot number in the log is the row position plus one, e.g. the first row is
            // logged as Slot1.
            log("  Slot" + (ii + 1) + " module type: [" + foundModType + "]");
            if (foundModType == modType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get sysObjectID. This method uses SNMP to get sysObjectID.
     * 
     * @param target the SNMP target for the message
     * @return the sysObjectID in string format
     * @throws MsgException if SNMP error or data not found
     */
    private String getSysObjId(Target target) throws MsgException {
        // submit GET request
        Msg reqMsg = snmp.createMsg(target);
        reqMsg.getPdu().addOid(OID_SYS_OBJ_ID);
        Msg respMsg = snmp.get(target, reqMsg);

        if (respMsg.isOk()) {
            // The result is compared with OID_9304 and OID_9308 by exact string match, so its
            // format must match those constants character for character.
            return respMsg.getPdu().getVal(0).asOidString();
        }

        // sysObjectID not found. Throw an exception.
        throw new MsgException(respMsg);
    }

    /**
     * Check if sFlow is supported, based on the sFlow MIB version. For the
     * Ohm Omega MIB variant on 9304/9308 devices the firmware version and the
     * installed mgmt module are checked as well.
     * 
     * @param target the SNMP target for the message
     * @param sflowMibVersion the sFlow MIB version reported by the device
     * @return true if supported
     * @throws MsgException if SNMP error or image version not found
     */
    private boolean isSFlowSupported(Target target, String sflowMibVersion)
            throws MsgException {

        // SFlow version 1.3?
        if (sflowMibVersion.startsWith(SFLOW_MIB_VERSION_1_3)) {
            // Branch order matters. "1.2;Foundry" also starts with "1.2", so the Ohm Omega branch
            // must stay ahead of the plain 1.2 branch, or the firmware and module checks would be
            // skipped.
            return true;
        } else if (sflowMibVersion.startsWith(SFLOW_MIB_VERSION_1_2_OHM_OMEGA)) {
            // For ohm omega, check if it has mgmt module installed
            String oid = getSysObjId(target);
            if ((0 == oid.compareTo(OID_9304))
                    || (0 == oid.compareTo(OID_9308))) {
                String fwVer = getOhmOmegaMgmtImgVer(target);
                // Lexicographic comparison, not numeric. "07.5.10" sorts before "07.6.04" and is
                // rejected, while "07.6.04" and "08.0.01" pass. This only works while both strings
                // use the same zero-padded layout.
                if (fwVer.compareTo(OHM_OMEGA_FW_VERSION) < 0) {
                    log(target.getHost()
                            + " does not support SFlow with F/W ["
                            + fwVer
                            + "]");
                    return false;
                } else if (!findOhmOmegaAgentConfigModuleType(target,
                        OHM_OMEGA_MODULE_TYPE)) {
                    log(target.getHost()
                            + " does not contain SFlow supported mgmt module");
                    return false;
                }
            }
            // An Ohm Omega MIB string on any sysObjectID other than 9304/9308 counts as supported
            // without further checks.
            return true;
        } else if (sflowMibVersion.startsWith(SFLOW_MIB_VERSION_1_2)) {
            return true;
        }

        // sFlow not supported
        return false;
    }

    /**
     * Get sFlow packet version. This method uses SNMP to get the SFlow packet
     * version supported. If failed, throw a MsgException.
     * 
     * @param target the SNMP target for the message
     * @return the packet version or -1 if sflow not supported
     * @throws MsgException if SNMP error
     */
    private int getSFlowPacketVersion(Target target, String sflowMibVersion)
            throws MsgException {

        // create snmp msg
        Msg reqMsg = snmp.createMsg(target);

        // sFlow version 1.3?
        if (sflowMibVersion.startsWith(SFLOW_MIB_VERSION_1_3)) {
            // find the version for the agent receiver
            reqMsg.getPdu().addOid(".1.3.6.1.4.1.14706.1.1.4.1.8");
            // GETNEXT on the column prefix returns only the first row, so the packet version comes
            // from the first receiver entry.
            Msg respMsg = snmp.getNext(target, reqMsg);

            if (respMsg.isOk()) {
                return respMsg.getPdu().getVal(0).asInt();
            }

            // SNMP error
            throw new MsgException(respMsg);
        }

        // sFlow version 1.2 or 1.2 (Ohm Omega)?
        if (sflowMibVersion.startsWith(SFLOW_MIB_VERSION_1_2)) {
            // find the version for the agent receiver
            reqMsg.getPdu().clearVBs();
            // The 1.2 prefix also matches "1.2;Foundry", so both v1.2 variants read this column.
            reqMsg.getPdu().addOid(".1.3.6.1.4.1.4300.1.1.4.1.11");
            Msg respMsg = snmp.getNext(target, reqMsg);

            if (respMsg.isOk()) {
                return respMsg.getPdu().getVal(0).asInt();
            }

            // SNMP error
            throw new MsgException(respMsg);
        }

        // sFlow not supported
        return -1;
    }

    /**
     * Get sFlow agent IP. This method uses SNMP to get the SFlow agent IP. If
     * failed, throw a MsgException.
     * 
     * @param target the SNMP target for the message
     * @return the SFlow agent IP in string format or "0.0.0.0" if sflow not
     *         supported
     * @throws MsgException if SNMP error
     */
    private String getSFlowAgentIP(Target target, String sflowMibVersion)
            throws MsgException {

        // create snmp msg
        Msg reqMsg = snmp.createMsg(target);

        // sFlow version 1.3?
        if (sflowMibVersion.startsWith(SFLOW_MIB_VERSION_1_3)) {
            // retrieve SFlow agent IP
            reqMsg.getPdu().addOid(OID_SFLOW_AGENT_IP_1_3);
            Msg respMsg = snmp.get(target, reqMsg);

            if (respMsg.isOk()) {
                return respMsg.getPdu().getVal(0).asIpString();
            }

            // SNMP error
            throw new MsgException(respMsg);
        }

        // sFlow version 1.2?
        if (sflowMibVersion.startsWith(SFLOW_MIB_VERSION_1_2)) {
            // MIB v1.2 agent IP is read with GETNEXT
            reqMsg.getPdu().clearVBs();
            reqMsg.getPdu().addOid(OID_SFLOW_AGENT_IP_1_2_GET_NEXT);
            Msg respMsg = snmp.getNext(target, reqMsg);

            if (respMsg.isOk()) {
                return respMsg.getPdu().getVal(0).asIpString();
            }

            // SNMP error
            throw new MsgException(respMsg);
        }

        // sFlow not supported
        return "0.0.0.0";
    }

    /**
     * Check if RMON is supported. This method uses SNMP to find out if RMON is
     * supported. If non-RMON object is returned (i.e., non-".1.3.6.1.2.1.16.1.1.1.1"
     * object ID is being retuned), return false; otherwise, return true.
     * 
     * @param target the SNMP target for the message
     * @return true if RMON supported
     * @throws MsgException if SNMP error
     */
    private boolean isRmonSupported(Target target) throws MsgException {
        // create snmp msg
        Msg reqMsg = snmp.createMsg(target);

        // find the next etherStatsIndex entry
        reqMsg.getPdu().addOid(".1.3.6.1.2.1.16.1.1.1.1");
        // If the next OID is still under the etherStatsIndex column, at least one row exists. An
        // empty table returns an OID beyond the column, which gives false. Any SNMP failure
        // throws.
        Msg respMsg = snmp.getNext(target, reqMsg);

        if (respMsg.isOk()) {
            String respOid = respMsg.getPdu().getOid(0).asOidString();
            if (respOid.startsWith(".1.3.6.1.2.1.16.1.1.1.1")) {
                // supported
                return true;
            }
        } else {
            // SNMP error
            throw new MsgException(respMsg);
        }

        // not supported
        return false;
    }

    /**
     * Get xRMON version. This method uses SNMP to get the xRMON version. If
     * failed, throw a MsgException.
     * 
     * @param target the SNMP target for the message
     * @return the xRMON version in string format
     * @throws MsgException if SNMP error
     */
    private String getXRmonMibVersion(Target target) throws MsgException {

        // create snmp msg
        Msg reqMsg = snmp.createMsg(target);

        // find all version for xRMON
        reqMsg.getPdu().addOid(OID_RMON_SW_VER);
        Msg respMsg = snmp.get(target, reqMsg);

        if (respMsg.isOk()) {
            // make a list of supported version
            int respInt = respMsg.getPdu().getVal(0).asInt();
            // Each set bit 0..7 adds version bit+1, highest bit first. For example, a value of 5
            // (bits 0 and 2) gives "3;1;". A value of 0, or bits only above 7, gives "", which
            // getCaps treats as xRMON unsupported.
            StringBuffer sb = new StringBuffer();
            for (int bit = 7; 0 <= bit; bit--) {
                if (0 != ((1 << bit) & respInt)) {
                    sb.append(bit + 1);
                    sb.append(";");
                }
            }

            return sb.toString();
        } else {
            // Only NO_ANSWER is thrown. Any other failure is reported as "no version".
            if (Msg.NO_ANSWER == respMsg.getMsgErr()) {
                // SNMP error
                throw new MsgException(respMsg);
            }
        }

        // No version found and no error
        return "";
    }

    /**
     * Get xRMON packet version. This method uses SNMP to get the xRMON packet
     * version. If failed, throw a MsgException.
     * 
     * @param target the SNMP target for the message
     * @param xRmonMibVersion the xRMON MIB version vector
     * @return the packet version or -1 if xRMON not supported
     * @throws MsgException if SNMP error
     */
    private int getXRmonPacketVersion(Target target, String xRmonMibVersion)
            throws MsgException {

        // create snmp msg
        Msg reqMsg = snmp.createMsg(target);

        // for now, we just use the first one
        reqMsg.getPdu().addOid(".1.3.6.1.4.1.11.2.16.2.1.1.31"); // switch
                                                                    // hosting
                                                                    // monitor
        Msg respMsg = snmp.getNext(target, reqMsg);

        // Only the first row under the column is read. If the next OID falls outside the column,
        // the table is empty and -1 is returned.
        if (respMsg.isOk()) {
            String respOid = respMsg.getPdu().getOid(0).asOidString();
            if (respOid.startsWith(".1.3.6.1.4.1.11.2.16.2.1.1.31")) {
                // found
                return respMsg.getPdu().getVal(0).asInt();
            }
            // return -1 if the received MIB object was not the requested one
        } else {
            // SNMP error
            throw new MsgException(respMsg);
        }

        // not found
        return -1;
    }

    /**
     * Create an <code>Target</code> object for SNMP from a <code>DevID</code>
     * object.
     * 
     * @param devId the <code>DevID</code> object that encapsulates information
     *        of the target
     * @return an <code>Target</code> object properly initialized
     */
    private Target createTarget(DevID devId) {
        return new Target(devId.getActiveSnmpVersion(),
                devId.getIpAddress(), devId.getSnmpReadCommunityName(), devId
                        .getSnmpWriteCommunityName(), devId.getSnmpUsername(),
                devId.getSnmpAuthPassword(), devId.getSnmpPrivPassword(),
                devId.getSnmpAuthHash(), 1);
    }

    /**
     * See superclass, {@link TrafficDriverIF} for details
     * 
     * @see TrafficDriverIF#getCaps(DevID)
     */
    public TrafficCaps getCaps(DevID devId) throws MsgException {
        // create snmp target
        Target target = createTarget(devId);

        // The DevID SNMP settings are copied into a Target on every call.
        return getCaps(target);
    }

    /**
     * See superclass, {@link TrafficDriverIF} for details
     * 
     * @see TrafficDriverIF#getCaps(Target)
     */
    public TrafficCaps getCaps(Target target) throws MsgException {
        // create cap object
        TrafficCaps caps = new TrafficCaps();

        // Get sflow version
        String mibVersion = getSFlowMibVersion(target);
        caps.setSFlowMibVersion(mibVersion);

        // is sflow supported?
        caps.setIsSFlowSupported(isSFlowSupported(target, mibVersion));

        if ( caps.isSFlowSupported() )
        {
            // Get sflow packet version
            caps.setSFlowPacketVersion(getSFlowPacketVersion(target, mibVersion));

            // Get sflow agent IP
            caps.setSFlowAgentIP(getSFlowAgentIP(target, mibVersion));
         }

        // Get xRMON version
        mibVersion = getXRmonMibVersion(target);
        // Probes run in the order sFlow, xRMON, RMON. A MsgException from any of them aborts the
        // whole call and no partial caps are returned.
        caps.setXRmonMibVersion(mibVersion);

        // is xRMON supported?
        caps.setIsXRmonSupported(!mibVersion.equals(""));
        // xRMON counts as supported exactly when at least one version bit was set.
        if ( caps.isXRmonSupported() )
        {
            // Get xRMON packet version
            caps.setXRmonPacketVersion(getXRmonPacketVersion(target, mibVersion));
        }

        // check for RMON support
        caps.setIsRmonSupported(isRmonSupported(target));

        return caps;
    }

    /**
     * Get xRMON sampler mapping. This method uses SNMP to find out the
     * association between ifIndex and XRMON sampler index.
     * 
     * @param devId the device ID
     * @return a map of ifIndex->sampler index
     * @throws MsgException if SNMP error
     */
    public LinkedHashMap getXRmonSamplerMap(DevID devId) throws MsgException {
        // create snmp target
        Target target = createTarget(devId);

        return getXRmonSamplerMap(target);
    }

    /**
     * Get xRMON sampler mapping. This method uses SNMP to find out the
     * association between ifIndex and XRMON sampler index.
     * 
     * @param target the SNMP target for the message
     * @return a map of ifIndex->sampler index
     * @throws MsgException if SNMP error
     */
    public LinkedHashMap getXRmonSamplerMap(Target target) throws MsgException {
        // Walks two columns and takes the key from the second and the value from the first. If a
        // key repeats, the later row overwrites the value but keeps the first row's position in
        // iteration order.
        LinkedHashMap<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();

        // get the table of all rows for samplerIndex and mirroringOnContObjId
        Msg reqMsg = snmp.createMsg(target);
        reqMsg.getPdu().addOid(".1.3.6.1.4.1.11.2.16.2.1.1.1"); // switch
                                                                // sampler
                                                                // index
        reqMsg.getPdu().addOid(".1.3.6.1.4.1.11.2.16.2.1.1.6"); // mirroring
                                                                // on
        WalkTable wt = snmp.walk(target, reqMsg);

        if (wt.getEndMsg().isOk()) {
            for (int r = 0; r < wt.getNumRows(); r++) {
                // get sampler index & ifIndex
                int smpIdx = wt.getVal(r, 0).asInt();
                int ifIdx = wt.getVal(r, 1).asInt(); // ifIndex (column No.0)
                                                        // + contextID
                                                        // (column No.1)
                map.put(new Integer(ifIdx), new Integer(smpIdx));
            }
        } else {
            // SNMP error
            throw new MsgException(wt.getEndMsg());
        }

        return map;
    }

    /**
     * Get RMON index mapping. This method uses SNMP to find out the association
     * between ifIndex and RMON etherStats index.
     * 
     * @param devId the device ID
     * @return a map of ifIndex->etherStats index
     * @throws MsgException if SNMP error
     */
    public LinkedHashMap getRmonIndexMap(DevID devId) throws MsgException {
        // create snmp target
        Target target = createTarget(devId);

        return getRmonIndexMap(target);
    }

    /**
     * Get RMON index mapping. This method uses SNMP to find out the association
     * between ifIndex and RMON etherStats index.
     * 
     * @param target the SNMP target for the message
     * @return a map of ifIndex->etherStats index
     * @throws MsgException if SNMP error
     */
    public LinkedHashMap getRmonIndexMap(Target target) throws MsgException {
        // Maps ifIndex to etherStatsIndex. Keys are in walk order, and a repeated ifIndex keeps
        // the last etherStatsIndex.
        LinkedHashMap<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();

        // get the table of all rows for etherStatsIndex and etherStatsDataSource
        Msg reqMsg = snmp.createMsg(target);
        reqMsg.getPdu().addOid(".1.3.6.1.2.1.16.1.1.1.1"); // etherStatsIndex
        reqMsg.getPdu().addOid(".1.3.6.1.2.1.16.1.1.1.2"); // etherStatsDataSource
        WalkTable wt = snmp.walk(target, reqMsg);

        if (wt.getEndMsg().isOk()) {
            for (int r = 0; r < wt.getNumRows(); r++) {
                // get stats and ifIdx
                int statsIdx = wt.getVal(r, 0).asInt();
                Vector oidVect = wt.getVal(r, 1).asOid();

                // A data source with an empty OID is skipped. Otherwise its last arc is taken as
                // the ifIndex, e.g. .1.3.6.1.2.1.2.2.1.1.5 gives 5. The element is cast to Long,
                // and intValue keeps only the low 32 bits.
                if (0 < oidVect.size()) {
                    // ifIndex is the last element in etherStatsDataSource
                    int ifIndex = ((Long) oidVect.lastElement()).intValue();
                    map.put(new Integer(ifIndex), new Integer(statsIdx));
                }
            }
        } else {
            // SNMP error
            throw new MsgException(wt.getEndMsg());
        }

        return map;
    }

    /**
     * Test static method.
     * 
     * @param args arguments to the program
     */
    public static void main(String args[]) {
        System.out.println("Number of arguments: " + args.length);
        TrafficDriver td = new TrafficDriver();
        if (4 == args.length) {
            System.out.println(args[0]);
            try {
                // Test target: SNMP version 3, with the user, auth and priv passwords taken from
                // args 1 to 3 and fixed community names.
                Target target = new Target(3, args[0], "public",
                        "public", args[1], args[2], args[3], 1,
                        1);

                // get TrafficCaps
                TrafficCaps caps = td.getCaps(target);
                System.out.println(caps.toString());

                // get xrmon sampler index map
                LinkedHashMap map = td.getXRmonSamplerMap(target);
                System.out.println("XRMON (ifIndex->samper index)");
                System.out.println(map.toString());

                // get rmon index map
                map = td.getRmonIndexMap(target);
                System.out.println("RMON (ifIndex->ether stats index)");
                System.out.println(map.toString());

            } catch (MsgException e) {
                System.out.println(e.getMsg().getErrString());
                e.printStackTrace();
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                ex.printStackTrace();
            }
        }
        // Reached whether or not the probes succeeded, so SNMP resources are released on every
        // run.
        td.destroy();
        System.out.println("Done");
    }
}
