/*
 * Turns sFlow on or off on a device through a command-line session. Each set method opens a
 * session with initCli (base init, then login), sends one command, and logs out in a finally
 * block, so a session lasts only for that call. With no tracer supplied, an inner tracer prints to
 * standard output.
 */
package com.hp.nis.drivers.traffic;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliOmega;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.io.IOException;
import java.net.InetAddress;

/**
 * CliTrafficSflow - set and remove sflow via CLI
 */
public class CliTrafficSflow extends AbstractCliOmega {

	protected final static String STR_ENABLE = "enable";
	protected final static String STR_CFG_TERM = "configure terminal";
	
	protected final static String STR_NO_PAGE = "skip-page-display";
	
	protected final static String STR_EXIT = "exit";	
	
	protected final static String STR_SFLOW_ENABLE = "sflow enable";
	protected final static String STR_SFLOW_DISABLE = "no sflow enable";
		
	// No-argument constructor; the CLI session is set up later by initCli().
	public CliTrafficSflow() {
	}
	
	// Constructor
	public CliTrafficSflow(DevID devid, TracerIF t, PropertyDB privateData) 
																							throws CfgMgrException  {
		super(devid, t, privateData);
	}	
	
	
	public void initCli(DevID devId, TracerIF t) throws CfgMgrException {
		// A null tracer is replaced so the trace calls below and in the set methods never
		// dereference null.
		if (t == null) {
			m_t = new RunnerTracer();
		} else {
			m_t = t;
		}
		m_t.trace(8, "CliTrafficSflow::initCli called");
		try {
			// The base init has to run before loginAuthenticate, which depends on the device it
			// sets up.
			super.init(devId, m_t);
			m_t.trace(8, "CliTrafficSflow::Finished calling base class init");
			m_t.trace(8, "CliTrafficSflow::before calling login" + devId.getAddress().getHostAddress());
			loginAuthenticate();
			m_t.trace(8, "CliTrafficSflow::after calling login");
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// On any failure the session is logged out before being wrapped in a CfgMgrException
			// with code 0, so a half-open login is not left behind.
			logout();
			throw new CfgMgrException("Error in initCli: " + ioe.getMessage(), 0);
		} catch (Exception ue) {
			ue.printStackTrace();
			logout();
			throw new CfgMgrException("Error in initCli: " + ue.getMessage(), 0);
		}
	}
	
	/**
	 * Sends "write memory" over the session that is open at the time.
	 */
	public String commit() throws CfgMgrException {
		return sendCLICommand("write memory");
	}

	
	public static void main(String[] arg) throws Exception {
		
		DevID devId = new DevID(InetAddress.getByName("203.0.113.10"), "labswitch.example");
		
		devId.setCliParameters("" , "" , "", "", "");
		
		CliTrafficSflow cli = new CliTrafficSflow();
		
		cli.setSflowEnable(devId);
	}
	
	
	public String setSflowEnable(DevID devid) throws CfgMgrException {
				
		// initCli runs outside the try, so the finally logout only covers a session that logged
		// in; initCli logs out on its own failures.
		initCli(devid, null);
		
		m_t.trace(8, "before sending sflow enable");
		
		try {
			String result = sendCLICommand(STR_SFLOW_ENABLE);
			
			m_t.trace(8, "after sending sflow enable======" + result);
			
			return result;
		} finally {
			logout();
		}
	}

	
	public String setSflowDisable(DevID devid) throws CfgMgrException {
		
		initCli(devid, null);
		
		try {
			return sendCLICommand(STR_SFLOW_DISABLE);
		} finally {
			logout();
		}
	}
	

	/**
	 *  This class is for trace method used in the class 
	 */
	private class RunnerTracer implements TracerIF {

		/*	(non-Javadoc)
		 * @see com.hp.nis.doloader.TracerIF#trace(int, java.lang.String)
		 */
		@Override
		public void trace(int severity, String content) {
			  // The severity is ignored, so every message is printed.
			  System.out.println(content);
		}

		/*	(non-Javadoc)
		 * @see com.hp.nis.doloader.TracerIF#stackTrace(int, java.lang.String, java.lang.Throwable)
		 */
		public void stackTrace(int severity, String msg, Throwable t) {
			 System.out.println(msg);
			t.printStackTrace();
		}
	}	
	
}
