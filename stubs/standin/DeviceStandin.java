/*
 * Stand-in for the Wi-Fi smart switches and Wi-Fi infrared blasters (a device is not rebuilt).
 * One UDP socket (default 127.0.0.2, port 80, the app's OrderUnit.DEFAULT_LOCAL_PORT) plays one or
 * more devices, told apart by the MAC in the packet header. It answers discovery (0600), login
 * (6400, password checked, -1 when wrong), a switch's status (6500), on/off (6600) and timer/name
 * block (6800, 0800), a blaster's infrared send (6500, records the code once per send count), study
 * (6600, then 6700 returns the code put in front of it), and the online check / time query (0a00).
 * Packets with a wrong checksum are dropped. It registers its MACs with a cloud relay (0200) so the
 * relay can pass messages on. A Wi-Fi configuration (0b00, from the BLNetworkUnit stand-in: SSID in
 * 32 bytes, password in 64) is kept in wifi and answered by each device.
 * Run: standin.DeviceStandin [bindAddress] (one switch and one blaster).
 */
package standin;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceStandin {
    public static final int SWITCH = 0;
    public static final int BLASTER = 10000;
    static final String ZERO_MAC = "000000000000";

    /** One device's state. */
    public static class Device {
        public final String mac;
        public final int type;
        public String password;
        public String name;
        public String lock;
        /** A switch's relay state (0 off, 1 on); a blaster's temperature in degrees. */
        public int status;
        public String timer = "00000000" + repeat("00", 64);
        public boolean studying;
        /** The code held in front of a studying blaster. */
        public volatile String inFront;
        public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        long lastCount = -1;
        final String magic;

        Device(String mac, int type, String password, String name, boolean locked) {
            this.mac = mac;
            this.type = type;
            this.password = password;
            this.name = name;
            this.lock = locked ? "01" : "00";
            this.status = type == BLASTER ? 25 : 0;
            this.magic = "a5a5a5a5" + mac.substring(4);
        }
    }

    private final DatagramSocket socket;
    private Thread thread;
    private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    /** Added to this machine's clock to give the devices' clock (ms). */
    public volatile long clockOffset;
    /** The SSID and password of the last Wi-Fi configuration, joined by a line break. */
    public volatile String wifi;

    public DeviceStandin(String bindAddress, int port) throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(bindAddress), port));
    }

    /** mac: 12 hex digits; password: 8 hex digits as the app stores it. */
    public synchronized Device add(String mac, int type, String password, String name, boolean locked) {
        Device d = new Device(mac, type, password, name, locked);
        devices.put(mac, d);
        return d;
    }

    public synchronized Device get(String mac) {
        return devices.get(mac);
    }

    /** Holds a remote's code in front of the blaster: a studying blaster learns it. */
    public void putCode(String mac, String code) {
        get(mac).inFront = code;
    }

    /** The infrared codes the blaster was sent, in order. */
    public List<String> received(String mac) {
        return new ArrayList<String>(get(mac).received);
    }

    /** Tells a cloud relay the devices' MACs and this address. */
    public synchronized void register(String host, int port) throws Exception {
        for (Device d : devices.values()) {
            byte[] b = bytes(seal(head(d, "0200", 0)));
            socket.send(new DatagramPacket(b, b.length, InetAddress.getByName(host), port));
        }
    }

    public DeviceStandin start() {
        thread = new Thread(new Runnable() {
            public void run() {
                serve();
            }
        }, "device-standin");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** Returns once the port is free: a socket closed during a receive lets it go when that receive ends. */
    public void close() {
        socket.close();
        join(thread);
    }

    static void join(Thread thread) {
        try {
            if (thread != null) {
                thread.join(5000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serve() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String in = hex(p.getData(), p.getLength());
                if (in.length() < 96 || !seal(in).equals(in)) {
                    continue;
                }
                for (String out : answer(in)) {
                    byte[] b = bytes(out);
                    socket.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
                // closed or a bad packet
            }
        }
    }

    synchronized List<String> answer(String in) throws Exception {
        List<String> out = new ArrayList<String>();
        String type = in.substring(76, 80);
        String body = in.substring(96);
        if (type.equals("0600")) {
            for (Device d : devices.values()) {
                String pass = d.lock.equals("00") ? d.password : "00000000";
                out.add(seal(head(d, type, 0) + name(d.name) + d.lock + pass));
            }
            return out;
        }
        if (type.equals("0b00")) {
            wifi = text(body.substring(0, 64)) + "\n" + text(body.substring(64, 192));
            for (Device d : devices.values()) {
                out.add(seal(head(d, type, 0)));
            }
            return out;
        }
        Device d = devices.get(in.substring(84, 96));
        if (d == null) {
            return out;
        }
        String reply;
        if (type.equals("6400")) {
            // a login starts the app's send count afresh (RemoteControlApplication.mIrSendCount = 0)
            d.lastCount = -1;
            reply = body.equals(d.password) ? head(d, type, 0) + block(d) : head(d, type, -1);
        } else if (type.equals("0a00")) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
            reply = head(d, type, 0) + String.format("%02x%02x%02x", c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        } else if (type.equals("0800")) {
            d.name = text(body.substring(0, 126));
            d.lock = body.substring(126, 128);
            reply = head(d, type, 0) + block(d);
        } else if (d.type == SWITCH) {
            if (type.equals("6500")) {
                reply = head(d, type, 0) + block(d);
            } else if (type.equals("6600")) {
                d.status = Integer.parseInt(body.substring(0, 2), 16);
                reply = head(d, type, 0) + le(d.status, 4);
            } else if (type.equals("6800")) {
                d.timer = body.substring(0, 136);
                d.name = text(body.substring(136, 262));
                d.lock = body.substring(262, 264);
                reply = head(d, type, 0) + block(d);
            } else {
                reply = head(d, type, -4);
            }
        } else {
            if (type.equals("6500")) {
                long count = Long.parseLong(le(body.substring(0, 8)), 16);
                if (count != d.lastCount) {
                    d.lastCount = count;
                    d.received.add(body.substring(8));
                }
                reply = head(d, type, 0);
            } else if (type.equals("6600")) {
                d.studying = true;
                reply = head(d, "ea03", 0);
            } else if (type.equals("6700")) {
                String code = d.inFront;
                reply = d.studying && code != null ? head(d, "eb03", 0) + code : head(d, type, 0);
                if (d.studying) {
                    d.inFront = null; // a learned code is taken once: the next study waits for a new one
                }
            } else {
                reply = head(d, type, -4);
            }
        }
        out.add(seal(reply));
        return out;
    }

    /** Status, timer block, name and lock after the header: 368 characters with it. */
    private static String block(Device d) throws Exception {
        return le(d.status, 4) + d.timer + name(d.name) + d.lock;
    }

    private String head(Device d, String msgType, int status) {
        String ip = hex(socket.getLocalAddress().getAddress(), 4);
        return d.magic + repeat("00", 16) + ip + le(socket.getLocalPort(), 2) + "0000" + "0000"
                + le(status & 0xffff, 2) + le(d.type, 2) + msgType + "0000" + d.mac;
    }

    /** Fills the header's checksum: low 16 bits of the byte sum with the field at zero. */
    public static String seal(String packet) {
        String zero = packet.substring(0, 64) + "0000" + packet.substring(68);
        int sum = 0;
        for (byte b : bytes(zero)) {
            sum += b & 0xff;
        }
        return zero.substring(0, 64) + le(sum & 0xffff, 2) + zero.substring(68);
    }

    static String le(long value, int size) {
        return le(String.format("%0" + size * 2 + "x", value));
    }

    static String le(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i >= 2; i -= 2) {
            sb.append(hex, i - 2, i);
        }
        return sb.toString();
    }

    static String name(String name) throws UnsupportedEncodingException {
        String h = hex(name.getBytes("GB2312"), name.getBytes("GB2312").length);
        return (h + repeat("0", 126)).substring(0, 126);
    }

    static String text(String hex) throws UnsupportedEncodingException {
        int end = 0;
        while (end < hex.length() && !hex.substring(end, end + 2).equals("00")) {
            end += 2;
        }
        return new String(bytes(hex.substring(0, end)), "GB2312");
    }

    static String hex(byte[] b, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02x", b[i] & 0xff));
        }
        return sb.toString();
    }

    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        DeviceStandin standin = new DeviceStandin(args.length > 0 ? args[0] : "127.0.0.2", 80);
        standin.add("b4430d000001", SWITCH, "01020304", "Switch", false);
        standin.add("b4430d000002", BLASTER, "01020304", "Blaster", false);
        standin.register("cloud.vendor.example", 80);
        standin.start();
        System.out.println("device stand-in on " + standin.socket.getLocalSocketAddress());
        Thread.currentThread().join();
    }
}
