package com.hp.nis.drivers.traffic;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.discovery.agent.TrafficDriverIF;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DevObjIF;
import com.hp.nis.doloader.TracerIF;
import com.procurve.netmgmt.core.fsnmp.MsgException;
import com.procurve.netmgmt.core.fsnmp.Target;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.StandInSwitch;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The SNMP probe against the stand-in switch, started in-process.
 */
class TrafficDriverTest {

    /**
     * The expected getCaps text for switch13.dev, with the fields in TrafficCaps.toString order.
     */
    final static String CAPS_13 = "TrafficCaps[sFlowMibVersion=1.3;Stand-in;K.15.06, "
            + "sFlowSupported=true, sFlowPacketVersion=5, sFlowAgentIP=192.0.2.10, "
            + "xRmonMibVersion=3;1;, xRmonSupported=true, xRmonPacketVersion=2, rmonSupported=true]";

    /**
     * The expected text for 9308.dev with sFlow on, whether a device-file line or the CLI turned
     * it on. The xRMON and RMON fields keep the TrafficCaps defaults.
     */
    final static String CAPS_9308 = "TrafficCaps[sFlowMibVersion=1.2;Foundry Networks;07.8.00, "
            + "sFlowSupported=true, sFlowPacketVersion=4, sFlowAgentIP=192.0.2.8, "
            + "xRmonMibVersion=, xRmonSupported=false, xRmonPacketVersion=-1, rmonSupported=false]";

    static StandInSwitch device;

    /**
     * Starts the stand-in switch on free ports, with the device file changed by the given lines,
     * and points snmp.port and cli.port at it.
     */
    static StandInSwitch start(String deviceFile, String cliPassword, String... lines)
            throws Exception {
        device = new StandInSwitch(Path.of("stubs/devices", deviceFile), cliPassword, "");
        for (String line : lines) {
            device.set(line);
        }
        // Port 0 lets the switch pick free SNMP and CLI ports. The v3 user admin with authpass1
        // and privpass1 is what v3() and mainProbesOverSnmpV3 use, so changing one means changing
        // the others.
        device.start(0, 0, "admin", "authpass1", "privpass1");
        // Target reads snmp.port, and AbstractCliOmega reads cli.port, each time one is created.
        // The drivers reach this switch only because these properties are set before the drivers
        // run.
        System.setProperty("snmp.port", Integer.toString(device.getSnmpPort()));
        System.setProperty("cli.port", Integer.toString(device.getCliPort()));
        return device;
    }

    static DevID localhost() throws Exception {
        return new DevID(InetAddress.getByName("127.0.0.1"), "stand-in");
    }

    static String printedBy(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush puts everything main printed into the buffer by the time it returns. The
        // finally block restores the real stream even when main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    static Target v3(String authPass, String privPass) {
        // authHash 1 selects MD5, and the non-empty priv password gives authPriv with AES-128, as
        // Target builds them. Each request gets one retry on Target's 1000 ms timeout.
        return new Target(3, "127.0.0.1", "public", "public", "admin", authPass, privPass, 1, 1);
    }

    @AfterEach
    void stop() throws Exception {
        device.stop();
    }

    @Test
    void getCapsReadsEveryCapability() throws Exception {
        start("switch13.dev", "");
        assertEquals(CAPS_13, new TrafficDriver().getCaps(localhost()).toString());
    }

    @Test
    void xRmonSamplerMapIsIfIndexToSamplerIndex() throws Exception {
        start("switch13.dev", "");
        // Keys are ifIndexes and values are sampler indexes in switch13.dev: for example, ifIndex
        // 25 maps to sampler 1.
        assertEquals(Map.of(25, 1, 26, 2), new TrafficDriver().getXRmonSamplerMap(localhost()));
    }

    @Test
    void rmonIndexMapTakesIfIndexFromDataSource() throws Exception {
        start("switch13.dev", "");
        assertEquals(Map.of(1, 1, 2, 2, 5, 3), new TrafficDriver().getRmonIndexMap(localhost()));
    }

    @Test
    void mainProbesOverSnmpV3() throws Exception {
        start("switch13.dev", "");
        String printed = printedBy(() -> TrafficDriver.main(
                new String[] { "127.0.0.1", "admin", "authpass1", "privpass1" }));
        // main prints the caps, then each map, then Done, each on its own line.
        assertTrue(printed.contains(CAPS_13 + "\n"), printed);
        assertTrue(printed.contains("{25=1, 26=2}\n"), printed);
        assertTrue(printed.contains("{1=1, 2=2, 5=3}\nDone\n"), printed);
    }

    @Test
    void hostLoadsDriverAndTracesItsLog() throws Exception {
        start("9308.dev", "");
        // Created by class name and used only through DevObjIF, the way DriverHost does it.
        DevObjIF driver = (DevObjIF) Class.forName("com.hp.nis.drivers.traffic.TrafficDriver")
                .getDeclaredConstructor().newInstance();
        List<String> traced = new ArrayList<String>();
        driver.setTracer(new TracerIF() {
            public void trace(int severity, String content) {
                traced.add(severity + " " + content);
            }

            public void stackTrace(int severity, String msg, Throwable t) {
            }
        });
        driver.initialize(new PropertyDB());
        assertTrue(driver.myDevice(localhost()));
        assertEquals(1, driver.getVersion());
        assertTrue(((TrafficDriverIF) driver).getCaps(localhost()).toString()
                .startsWith("TrafficCaps[sFlowMibVersion=, sFlowSupported=false"));
        // Without "sflow on", 9308.dev answers neither sFlow MIB. The driver traces each miss at
        // severity 5, trying 1.3 before 1.2.
        assertEquals(List.of("5 127.0.0.1 does not support SFlow MIB 1.3",
                "5 127.0.0.1 does not support SFlow MIB 1.2"), traced);
        driver.destroy();
    }

    @Test
    void ohmOmegaNeedsFirmwareAndMgmtModule() throws Exception {
        start("9308.dev", "", "sflow on");
        TrafficDriver driver = new TrafficDriver();
        assertEquals(CAPS_9308, driver.getCaps(localhost()).toString());

        // Replacing the string shown as 07.8.00 in CAPS_9308 with 07.5.10 must turn sFlow support
        // off.
        device.set(".1.3.6.1.4.1.11.2.3.7.11.12.1.2.1.11.0 s 07.5.10");
        assertTrue(driver.getCaps(localhost()).toString().contains("sFlowSupported=false"));

        // The string 07.6.04, together with this integer set to 100, must also report sFlow as
        // unsupported.
        device.set(".1.3.6.1.4.1.11.2.3.7.11.12.1.2.1.11.0 s 07.6.04");
        device.set(".1.3.6.1.4.1.11.2.3.7.11.12.1.2.8.1.1.2.2 i 100");
        assertTrue(driver.getCaps(localhost()).toString().contains("sFlowSupported=false"));
    }

    @Test
    void v1GetMissFallsBackToGetNext() throws Exception {
        start("9308.dev", "", "sflow on");
        // SNMPv1 with communities public and private, no v3 user and one retry. The result must
        // match the one from the default DevID settings.
        Target v1 = new Target(1, "127.0.0.1", "public", "private", "", "", "", 0, 1);
        assertEquals(CAPS_9308, new TrafficDriver().getCaps(v1).toString());
    }

    @Test
    void noAnswerIsMsgErrorFour() throws Exception {
        start("switch13.dev", "");
        TrafficDriver driver = new TrafficDriver();
        // Correct credentials come first, so the failures below come from the targets and not from
        // a switch that is down.
        assertEquals(CAPS_13, driver.getCaps(v3("authpass1", "privpass1")).toString());

        // A wrong auth password, a wrong priv password, and v2c with read community private. Each
        // must end in a MsgException carrying Msg.NO_ANSWER, code 4.
        Target[] unanswered = { v3("wrongpass", "privpass1"), v3("authpass1", "wrongpass"),
                new Target(2, "127.0.0.1", "private", "private", "", "", "", 0, 1) };
        for (Target target : unanswered) {
            MsgException e = assertThrows(MsgException.class, () -> driver.getCaps(target));
            assertEquals(4, e.getMsg().getMsgErr());
        }
    }
}
