package com.hp.nis.drivers.traffic;

import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import static com.hp.nis.drivers.traffic.TrafficDriverTest.CAPS_9308;
import static com.hp.nis.drivers.traffic.TrafficDriverTest.device;
import static com.hp.nis.drivers.traffic.TrafficDriverTest.localhost;
import static com.hp.nis.drivers.traffic.TrafficDriverTest.printedBy;
import static com.hp.nis.drivers.traffic.TrafficDriverTest.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Turning sFlow on and off over the stand-in switch's CLI, started in-process.
 */
class CliTrafficSflowTest {

    @AfterEach
    void stop() throws Exception {
        System.clearProperty("cli.host");
        device.stop();
    }

    @Test
    void mainEnablesAndSetSflowDisableDisables() throws Exception {
        start("9308.dev", "");
        System.setProperty("cli.host", "127.0.0.1");
        CliTrafficSflow.main(new String[0]);
        assertTrue(device.sflow);

        new CliTrafficSflow().setSflowDisable(localhost());
        assertFalse(device.sflow);
    }

    @Test
    void commitWritesMemoryOnOpenSession() throws Exception {
        // The switch asks for the CLI password secret12, so the DevID's login password must match
        // it before commit can print the startup-config write message.
        start("9308.dev", "secret12");
        DevID devId = localhost();
        devId.setCliParameters("", "secret12", "", "", "");
        CliTrafficSflow cli = new CliTrafficSflow(devId, null, null);
        assertTrue(cli.commit().contains("Write startup-config done"));
        cli.logout();

        // A wrong login password must make setSflowEnable fail with CfgMgrException and leave
        // sFlow off.
        devId.setCliParameters("", "wrong", "", "", "");
        assertThrows(CfgMgrException.class, () -> new CliTrafficSflow().setSflowEnable(devId));
        assertFalse(device.sflow);
    }

    @Test
    void traffic94xxMainEnablesSflowBeforeProbe() throws Exception {
        start("9308.dev", "");
        String printed = printedBy(() -> Traffic94xxDriver.main(new String[] { "127.0.0.1" }));
        assertTrue(printed.contains(CAPS_9308), printed);
    }

    @Test
    void traffic94xxProbesEvenWhenCliFails() throws Exception {
        start("9308.dev", "");
        // The socket closes at the end of this block, so cli.port names a port with nothing
        // listening and the CLI connection fails. The probe must still return capabilities, with
        // an empty sFlow MIB version.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("cli.port", Integer.toString(closed.getLocalPort()));
        }
        assertTrue(new Traffic94xxDriver().getCaps(localhost()).toString()
                .startsWith("TrafficCaps[sFlowMibVersion=, sFlowSupported=false"));
    }

    @Test
    void setSflowEnableLogsOutWhenTheCommandFails() throws Exception {
        start("9308.dev", "");
        try (ServerSocket cli = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("cli.port", Integer.toString(cli.getLocalPort()));
            // a switch CLI that closes its side at "sflow enable", then reads what the driver
            // still sends
            CompletableFuture<String> sentAfter = CompletableFuture.supplyAsync(() -> {
                try (Socket session = cli.accept()) {
                    // Each read is bounded to three seconds, so a driver that neither sends nor
                    // disconnects yields the timeout's text instead of hanging the test.
                    session.setSoTimeout(3000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            session.getInputStream(), StandardCharsets.US_ASCII));
                    OutputStream out = session.getOutputStream();
                    // Answers every line with a "switch#" prompt. It starts with the empty line
                    // before any input, so the login's first read finds a prompt. When "sflow
                    // enable" arrives, it writes none.
                    for (String line = ""; !line.equals("sflow enable");
                            line = in.readLine().trim()) {
                        out.write("switch#".getBytes(StandardCharsets.US_ASCII));
                    }
                    session.shutdownOutput();
                    StringBuilder sent = new StringBuilder();
                    for (String line; null != (line = in.readLine());) {
                        sent.append(line.trim()).append(';');
                    }
                    return sent.toString();
                } catch (IOException e) {
                    return e.toString();
                }
            });
            assertThrows(CfgMgrException.class,
                    () -> new CliTrafficSflow().setSflowEnable(localhost()));
            // With the output half-closed, the driver's prompt read hits end of stream, so the
            // command fails. logout's first "exit" then fails the same way, which ends its loop,
            // and logout disconnects. So exactly one "exit" arrives.
            assertEquals("exit;", sentAfter.get());
        }
    }
}
