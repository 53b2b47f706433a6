/*
 * Loads the device file into an OID-sorted map, then answers SNMP requests and telnet CLI sessions
 * from that map and the shared sflow flag, which CLI session threads change while the SNMP agent
 * reads it; start must run before the port getters or stop are called.
 */
package standin;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeMap;

/**
 * Stand-in for a switch (a device), not a switch: an SNMP agent on UDP and a telnet CLI on TCP,
 * both on 127.0.0.1, answering from a device file. SNMP v1 and v2c take the community "public";
 * v3 takes the one USM user given at start (MD5, AES-128). While sFlow is off, the sFlow MIB
 * subtrees are hidden; the CLI's "sflow enable" and "no sflow enable" switch it.
 * <p>
 * Device file lines are "OID TYPE VALUE", TYPE being i (INTEGER), s (OCTET STRING as text), x
 * (OCTET STRING as hex, c0:00:02:01), o (OBJECT IDENTIFIER) or a (IpAddress); "sflow on" or
 * "sflow off" sets the sFlow state at start; # starts a comment.
 * <p>
 * java standin.StandInSwitch DEVICE-FILE SNMP-PORT CLI-PORT USER AUTHPASS PRIVPASS
 * [CLI-PASSWORD [ENABLE-PASSWORD]]
 */
public class StandInSwitch implements CommandResponder {

    private final static String COMMUNITY = "public";

    private final static OID[] SFLOW_MIBS = { new OID("1.3.6.1.4.1.4300"),
            new OID("1.3.6.1.4.1.14706") };

    private final static String[] PROMPTS = { "switch> ", "switch# ", "switch(config)# " };

    private final TreeMap<OID, Variable> mib = new TreeMap<OID, Variable>();
    private final String cliPassword;
    private final String enablePassword;
    private DefaultUdpTransportMapping transport;
    private org.snmp4j.Snmp agent;
    private ServerSocket cli;

    /**
     * sFlow on or off
     */
    public volatile boolean sflow;

    public StandInSwitch(Path deviceFile, String cliPassword, String enablePassword)
            throws IOException {
        this.cliPassword = cliPassword;
        this.enablePassword = enablePassword;
        for (String line : Files.readAllLines(deviceFile)) {
            set(line);
        }
    }

    /**
     * Takes one line of a device file.
     */
    public void set(String line) {
        String[] field = line.trim().split("\\s+", 3);
        if (field[0].isEmpty() || field[0].startsWith("#")) {
            return;
        }
        if (field[0].equals("sflow")) {
            sflow = field[1].equals("on");
            return;
        }
        String value = field.length > 2 ? field[2] : "";
        Variable var;
        switch (field[1]) {
        case "i":
            var = new Integer32(Integer.parseInt(value));
            break;
        case "s":
            var = new OctetString(value);
            break;
        case "x":
            var = OctetString.fromHexString(value);
            break;
        case "o":
            var = new OID(value);
            break;
        case "a":
            var = new IpAddress(value);
            break;
        default:
            throw new IllegalArgumentException("Unknown type in: " + line);
        }
        mib.put(new OID(field[0]), var);
    }

    /**
     * Starts the SNMP agent and the CLI; port 0 takes a free port.
     */
    public void start(int snmpPort, int cliPort, String user, String authPass, String privPass)
            throws IOException {
        SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
        protocols.addAuthenticationProtocol(new AuthMD5());
        USM usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
        usm.addUser(new UsmUser(new OctetString(user), AuthMD5.ID, new OctetString(authPass),
                PrivAES128.ID, new OctetString(privPass)));
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + snmpPort));
        agent = new org.snmp4j.Snmp(dispatcher, transport);
        agent.addCommandResponder(this);
        agent.listen();
        cli = new ServerSocket(cliPort, 5, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptCli, "stand-in CLI");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getSnmpPort() {
        return transport.getListenAddress().getPort();
    }

    public int getCliPort() {
        return cli.getLocalPort();
    }

    public void stop() throws IOException {
        agent.close();
        cli.close();
    }

    /**
     * Answers GET and GETNEXT from the device file.
     */
    public void processPdu(CommandResponderEvent event) {
        if (MessageProcessingModel.MPv3 != event.getMessageProcessingModel()
                && !COMMUNITY.equals(new String(event.getSecurityName()))) {
            // a wrong community gets no answer
            return;
        }
        PDU request = event.getPDU();
        boolean v1 = MessageProcessingModel.MPv1 == event.getMessageProcessingModel();
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            OID oid = vb.getOid();
            // Every request type other than GETNEXT, GETBULK and SET included, is answered here as
            // a plain GET lookup and changes nothing, unlike a standard SNMP agent, which repeats
            // GETNEXT for GETBULK and applies or refuses a SET.
            if (PDU.GETNEXT == request.getType()) {
                do {
                    oid = mib.higherKey(oid);
                } while (null != oid && !visible(oid));
            } else if (!mib.containsKey(oid) || !visible(oid)) {
                oid = null;
            }
            if (null != oid) {
                vb.setOid(oid);
                vb.setVariable(mib.get(oid));
            } else if (v1) {
                response = (PDU) request.clone();
                response.setType(PDU.RESPONSE);
                response.setErrorStatus(PDU.noSuchName);
                response.setErrorIndex(i + 1);
                break;
            } else {
                // A GET on an absent OID always gets noSuchObject here, even where the SNMPv2
                // standard gives noSuchInstance for an unknown instance of a known object.
                vb.setVariable(PDU.GETNEXT == request.getType() ? Null.endOfMibView
                        : Null.noSuchObject);
            }
        }
        event.setProcessed(true);
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(),
                    response, event.getMaxSizeResponsePDU(), event.getStateReference(),
                    new StatusInformation());
        } catch (MessageException e) {
            System.out.println("Response failed: " + e);
        }
    }

    private boolean visible(OID oid) {
        for (OID sflowMib : SFLOW_MIBS) {
            if (oid.startsWith(sflowMib)) {
                return sflow;
            }
        }
        return true;
    }

    private void acceptCli() {
        try {
            while (true) {
                Socket socket = cli.accept();
                Thread session = new Thread(() -> serveCli(socket), "stand-in CLI session");
                session.setDaemon(true);
                session.start();
            }
        } catch (IOException e) {
            // stopped
        }
    }

    /**
     * One telnet session: user, enable and configuration mode.
     */
    private void serveCli(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.US_ASCII));
            OutputStream out = socket.getOutputStream();
            if (!cliPassword.isEmpty() && !askPassword(in, out, cliPassword)) {
                say(out, "Access denied\r\n");
                return;
            }
            int mode = 0;
            say(out, PROMPTS[mode]);
            for (String line; null != (line = in.readLine()); say(out, PROMPTS[mode])) {
                line = line.trim();
                System.out.println("CLI received: " + line);
                if (line.equals("enable") && 0 == mode) {
                    if (enablePassword.isEmpty() || askPassword(in, out, enablePassword)) {
                        mode = 1;
                    } else {
                        say(out, "Invalid password\r\n");
                    }
                } else if (line.equals("configure terminal") && 1 == mode) {
                    mode = 2;
                } else if (line.equals("exit")) {
                    if (2 != mode) {
                        return;
                    }
                    mode = 1;
                } else if ((line.equals("sflow enable") || line.equals("no sflow enable"))
                        && 2 == mode) {
                    sflow = !line.startsWith("no");
                    System.out.println("sFlow is " + (sflow ? "on" : "off"));
                } else if (line.equals("write memory") && 0 < mode) {
                    // Nothing is saved here: the reply only reports the current state, and after a
                    // restart the sFlow state comes from the device file again, unlike a real
                    // switch, where write memory stores the configuration.
                    say(out, "Write startup-config done (sFlow " + (sflow ? "on" : "off")
                            + ").\r\n");
                } else if (!line.isEmpty()) {
                    say(out, "Invalid input: " + line + "\r\n");
                }
            }
        } catch (IOException e) {
            System.out.println("CLI session ended: " + e);
        }
    }

    private static boolean askPassword(BufferedReader in, OutputStream out, String password)
            throws IOException {
        say(out, "Password: ");
        String answer = in.readLine();
        return null != answer && password.equals(answer.trim());
    }

    private static void say(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
    }

    public static void main(String[] args) throws Exception {
        StandInSwitch device = new StandInSwitch(Path.of(args[0]), args.length > 6 ? args[6] : "",
                args.length > 7 ? args[7] : "");
        device.start(Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[3], args[4],
                args[5]);
        System.out.println("Stand-in switch: SNMP on udp 127.0.0.1:" + device.getSnmpPort()
                + ", CLI on tcp 127.0.0.1:" + device.getCliPort() + ", sFlow "
                + (device.sflow ? "on" : "off"));
        Thread.currentThread().join();
    }
}
