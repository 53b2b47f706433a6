package com.hp.nis.doloader;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.discovery.agent.TrafficDriverIF;
import com.hp.nis.drivers.traffic.TrafficDriver;

import java.net.InetAddress;

/**
 * Stand-in for the host program, doing its part with a traffic driver and no more: creates the
 * driver by class name, gives it a tracer that prints to standard output, and asks it about
 * each address.
 * <p>
 * java com.hp.nis.doloader.DriverHost DRIVER-CLASS ADDRESS...
 */
public class DriverHost {

    public static void main(String[] args) throws Exception {
        DevObjIF driver = (DevObjIF) Class.forName(args[0]).getDeclaredConstructor()
                .newInstance();
        driver.setTracer(new TracerIF() {
            public void trace(int severity, String content) {
                System.out.println("trace(" + severity + "): " + content);
            }

            public void stackTrace(int severity, String msg, Throwable t) {
                trace(severity, msg);
                t.printStackTrace(System.out);
            }
        });
        driver.initialize(new PropertyDB());
        System.out.println(args[0] + " version " + driver.getVersion());
        for (int i = 1; i < args.length; i++) {
            DevID devId = new DevID(InetAddress.getByName(args[i]), args[i]);
            if (driver.myDevice(devId)) {
                System.out.println(args[i] + ": " + ((TrafficDriverIF) driver).getCaps(devId));
                if (driver instanceof TrafficDriver) {
                    TrafficDriver td = (TrafficDriver) driver;
                    System.out.println("  xRMON ifIndex->sampler index "
                            + td.getXRmonSamplerMap(devId));
                    System.out.println("  RMON ifIndex->etherStats index "
                            + td.getRmonIndexMap(devId));
                }
            }
        }
        driver.destroy();
    }
}
