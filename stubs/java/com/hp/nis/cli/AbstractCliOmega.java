package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;
import org.apache.commons.net.telnet.TelnetClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Replacement of the CLI library's AbstractCliOmega: a telnet session to a switch's CLI, through
 * commons-net. It connects to the device's address, or to the system property cli.host when that
 * is set, on the port in the system property cli.port (default 23).
 */
public abstract class AbstractCliOmega {

    /**
     * A prompt ends the last line that the switch printed: "name>", "name#", "name(config)#" or
     * a password prompt.
     */
    private final static Pattern PROMPT = Pattern.compile("(?s)(.*\\n)?[^\\n]*([>#]|assword:)");

    protected TracerIF m_t;

    private TelnetClient telnet;
    private DevID devId;

    protected AbstractCliOmega() {
    }

    /**
     * Opens a session that is logged in and ready for configuration commands.
     */
    protected AbstractCliOmega(DevID devId, TracerIF t, PropertyDB privateData)
            throws CfgMgrException {
        try {
            init(devId, t);
            loginAuthenticate();
        } catch (IOException e) {
            logout();
            throw new CfgMgrException("Error in CLI login: " + e.getMessage(), 0);
        }
    }

    protected void init(DevID devId, TracerIF t) throws IOException {
        m_t = t;
        this.devId = devId;
        telnet = new TelnetClient();
        telnet.setConnectTimeout(5000);
        telnet.connect(System.getProperty("cli.host", devId.getIpAddress()),
                Integer.getInteger("cli.port", 23));
        telnet.setSoTimeout(10000);
    }

    /**
     * Answers the password prompt, then enters enable and configuration mode.
     */
    protected void loginAuthenticate() throws IOException {
        if (isPasswordPrompt(readToPrompt())) {
            send(devId.getCliLoginPassword());
        }
        if (isPasswordPrompt(send("enable"))) {
            send(devId.getCliEnablePassword());
        }
        send("configure terminal");
    }

    /**
     * @return what the switch printed up to its next prompt
     */
    protected String sendCLICommand(String command) throws CfgMgrException {
        try {
            return send(command);
        } catch (IOException e) {
            throw new CfgMgrException("CLI command [" + command + "] failed: " + e.getMessage(), 0);
        }
    }

    /**
     * Leaves the session and disconnects; harmless when nothing is connected.
     */
    public void logout() {
        if (null == telnet || !telnet.isConnected()) {
            return;
        }
        try {
            for (int i = 0; i < 5; i++) {
                send("exit");
            }
        } catch (IOException e) {
            // the switch closed the session
        } finally {
            try {
                telnet.disconnect();
            } catch (IOException e) {
                // gone already
            }
        }
    }

    private String send(String line) throws IOException {
        // skip what followed the last prompt, such as its trailing space
        InputStream in = telnet.getInputStream();
        while (0 < in.available()) {
            in.read();
        }
        OutputStream out = telnet.getOutputStream();
        out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        return readToPrompt();
    }

    private String readToPrompt() throws IOException {
        InputStream in = telnet.getInputStream();
        StringBuilder text = new StringBuilder();
        while (!PROMPT.matcher(text).matches()) {
            int c = in.read();
            if (c < 0) {
                throw new IOException("session closed by the switch: " + text);
            }
            text.append((char) c);
        }
        return text.toString();
    }

    private static boolean isPasswordPrompt(String text) {
        return text.trim().toLowerCase().endsWith("password:");
    }
}
