package com.hp.nis.discovery.agent;

import com.hp.nis.discovery.common.TrafficCaps;
import com.hp.nis.doloader.DevID;
import com.procurve.netmgmt.core.fsnmp.MsgException;
import com.procurve.netmgmt.core.fsnmp.Target;

/**
 * Stand-in for the host program's TrafficDriverIF: what the host asks a traffic driver.
 */
public interface TrafficDriverIF {

    TrafficCaps getCaps(DevID devId) throws MsgException;

    TrafficCaps getCaps(Target target) throws MsgException;
}
