/*
 * Stand-in for the vendor's cloud relay servers (a server that commands other machines is not
 * rebuilt). It listens on UDP at the hosts and ports the app names (cloud.vendor.example:80,
 * backup.vendor.example:8080, cloud.remote.example:80, backup.remote.example:8080, resolved through
 * the hosts file), answers the server-list request (0200) with its own addresses, learns a device's
 * address from the device's 0200, and passes every other message to the device with the MAC in its
 * header, sending the device's answer back; status -3 when it does not reach that device.
 * Run: standin.CloudRelayStandin (with -Djdk.net.hosts.file=stubs/hosts).
 */
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudRelayStandin {
    static final String[][] HOSTS = { { "cloud.vendor.example", "80" }, { "backup.vendor.example", "8080" },
            { "cloud.remote.example", "80" }, { "backup.remote.example", "8080" } };

    private final List<DatagramSocket> sockets = new ArrayList<DatagramSocket>();
    private final List<Thread> threads = new ArrayList<Thread>();
    private final Map<String, SocketAddress> devices = new ConcurrentHashMap<String, SocketAddress>();

    public CloudRelayStandin() throws Exception {
        List<InetSocketAddress> bound = new ArrayList<InetSocketAddress>();
        for (String[] h : HOSTS) {
            InetSocketAddress a = new InetSocketAddress(h[0], Integer.parseInt(h[1]));
            if (!bound.contains(a)) {
                bound.add(a);
                sockets.add(new DatagramSocket(a));
            }
        }
    }

    public CloudRelayStandin start() {
        for (final DatagramSocket s : sockets) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    serve(s);
                }
            }, "relay-standin");
            t.setDaemon(true);
            t.start();
            threads.add(t);
        }
        return this;
    }

    public void close() {
        for (DatagramSocket s : sockets) {
            s.close();
        }
        for (Thread t : threads) {
            DeviceStandin.join(t);
        }
    }

    private void serve(final DatagramSocket s) {
        byte[] buf = new byte[4096];
        while (!s.isClosed()) {
            try {
                final DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                final String in = DeviceStandin.hex(p.getData(), p.getLength());
                final SocketAddress from = p.getSocketAddress();
                if (in.length() < 96) {
                    continue;
                }
                String mac = in.substring(84, 96);
                if (in.substring(76, 80).equals("0200")) {
                    if (!mac.equals(DeviceStandin.ZERO_MAC)) {
                        devices.put(mac, from);
                    }
                    send(s, serverList(in), from);
                    continue;
                }
                final SocketAddress device = devices.get(mac);
                new Thread(new Runnable() {
                    public void run() {
                        send(s, device == null ? refuse(in) : forward(in, device), from);
                    }
                }).start();
            } catch (Exception e) {
                // closed
            }
        }
    }

    /** Passes the message on and waits briefly for the device's answer, else -3. */
    private String forward(String in, SocketAddress device) {
        try (DatagramSocket d = new DatagramSocket()) {
            byte[] b = DeviceStandin.bytes(in);
            d.send(new DatagramPacket(b, b.length, device));
            d.setSoTimeout(500);
            DatagramPacket r = new DatagramPacket(new byte[4096], 4096);
            d.receive(r);
            return DeviceStandin.hex(r.getData(), r.getLength());
        } catch (Exception e) {
            return refuse(in);
        }
    }

    private static String refuse(String in) {
        return DeviceStandin.seal(in.substring(0, 68) + "fdff" + in.substring(72, 96));
    }

    /** The header, then ip (4 bytes) and port (2 bytes, little-endian) of each relay address. */
    private String serverList(String in) {
        StringBuilder sb = new StringBuilder(in.substring(0, 68) + "0000" + in.substring(72, 96));
        for (DatagramSocket s : sockets) {
            sb.append(DeviceStandin.hex(s.getLocalAddress().getAddress(), 4));
            sb.append(DeviceStandin.le(s.getLocalPort(), 2));
        }
        return DeviceStandin.seal(sb.toString());
    }

    private static void send(DatagramSocket s, String hex, SocketAddress to) {
        try {
            byte[] b = DeviceStandin.bytes(hex);
            s.send(new DatagramPacket(b, b.length, to));
        } catch (Exception e) {
            // closed
        }
    }

    public static void main(String[] args) throws Exception {
        new CloudRelayStandin().start();
        System.out.println("cloud relay stand-in up");
        Thread.currentThread().join();
    }
}
