package com.hp.nis.drivers.traffic;

import com.hp.nis.discovery.common.TrafficCaps;
import com.hp.nis.doloader.DevID;
import com.procurve.netmgmt.core.fsnmp.MsgException;

import java.net.InetAddress;

/**
 * Traffic94xxDriver
 *<p>
 * Traffic driver that enables sFlow on the device via CLI before reading
 * the traffic monitoring capabilities through SNMP.
 * @see TrafficDriver
 */
public class Traffic94xxDriver extends TrafficDriver 	{

	
      public Traffic94xxDriver() {
    	  super();
      }
      
      
      
      /**
       * sFlow is enabled over CLI first so that the SNMP probe in the superclass can report it. A
       * CLI failure of any kind is only logged, so capability discovery always proceeds.
       */
      @Override
      public TrafficCaps getCaps(DevID devId) throws MsgException {
    	  
    	  // call CLI routine here to set SFlow enable flag.
    	  try {
    		  // A new CLI object and session are created on every call.
    		  CliTrafficSflow cli = new CliTrafficSflow();
    		  cli.setSflowEnable(devId);
    	  } catch (Exception e) {
    		  log("Traffic94xxDriver: unable to setSflowEnable flag for " + devId.getIpAddress());
    	  }
    	  
    	  return super.getCaps(devId);
    	  
      }
      

 

      /**
       * Test static method.
       * 
       * @param args arguments to the program
       */
      public static void main (String[] args) {
          try {
              Traffic94xxDriver  driver  =  new Traffic94xxDriver ();
              for(int i=0; i<args.length;i++)
              {
                  // Each argument is resolved as a host. The device name is null and the unique id
                  // is fixed for testing.
                  DevID devId = new DevID(InetAddress.getByName(args[i]), null);
                  devId.setUniqueId("12345");
                  System.out.println(driver.getCaps(devId));
              }
          }
          catch (Exception e)
          {
              e.printStackTrace();
          }
      }

}
