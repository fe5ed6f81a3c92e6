/*
 * Stand-in for the infrared code server (ircode-server.example, port 8081). It takes ORDER 1c00
 * over UDP, a learned AC code after the 48-byte header, matches it against the few code files it
 * holds (written in the format of the AC code library replacement in stubs/lib,
 * cn.com.broadlink.blirdaconlib.BLIrdaConLib: same lead pair and same id bits), answers with the
 * header and one "name TAB url" line per match, or with the header alone and status -100 when
 * none matches, and serves the code files over HTTP on the same port at those addresses.
 * Run: mvn -q -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.IrCodeServerStandin
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class IrCodeServerStandin implements Closeable {

    public static final int PORT = 8081;
    public static final String BASE_URL = "http://ircode-server.example:" + PORT + "/code/";

    /** The code files it holds, by name. */
    public final Map<String, String> files = new LinkedHashMap<String, String>();

    private final DatagramSocket socket;
    private final HttpServer http;
    private final Thread udp;

    public IrCodeServerStandin() throws IOException {
        files.put("Cool_1", file("Cool_1", "0,1", "0,1,2,3,4", "0,1,2,3", "0,1", "16,30",
                "9000,4500", "560,1690", "560,560", "560,20000", "10110010"));
        files.put("Cool_2", file("Cool_2", "0,1", "0,1,4", "0,1,2,3", "", "17,30",
                "9000,4500", "560,1690", "560,560", "560,20000", "10110010"));
        files.put("Breeze_7", file("Breeze_7", "", "", "", "", "16,30",
                "3400,1700", "420,1270", "420,420", "420,30000", "01101100"));
        socket = new DatagramSocket(new InetSocketAddress(PORT));
        http = HttpServer.create(new InetSocketAddress(PORT), 0);
        http.createContext("/code/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/code/".length());
                byte[] body = files.containsKey(name) ? files.get(name).getBytes(StandardCharsets.UTF_8) : null;
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        http.start();
        udp = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "ircode-server-standin");
        udp.setDaemon(true);
        udp.start();
    }

    private static String file(String name, String status, String mode, String windspeed, String windirect,
            String temperature, String lead, String one, String zero, String end, String id) {
        return "name=" + name + "\nstatus=" + status + "\nmode=" + mode + "\nwindspeed=" + windspeed
                + "\nwindirect=" + windirect + "\ntemperature=" + temperature + "\nlead=" + lead + "\none=" + one
                + "\nzero=" + zero + "\nend=" + end + "\nid=" + id + "\n";
    }

    private void serve() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                if (data.length < 48 || data[38] != 0x1c || data[39] != 0) {
                    continue;
                }
                StringBuilder answer = new StringBuilder();
                for (String name : match(Arrays.copyOfRange(data, 48, data.length))) {
                    answer.append(name).append('\t').append(BASE_URL).append(name).append('\n');
                }
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                byte[] reply = Arrays.copyOf(data, 48 + body.length);
                System.arraycopy(body, 0, reply, 48, body.length);
                if (body.length == 0) {
                    reply[34] = (byte) 0x9c; // status -100, low byte first
                    reply[35] = (byte) 0xff;
                }
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed, or one bad packet: the next receive decides
            }
        }
    }

    /** The files whose lead pair and id bits the learned code carries, durations within a quarter. */
    List<String> match(byte[] code) throws IOException {
        List<Integer> d = new ArrayList<Integer>();
        for (int i = 4; i < code.length; i++) {
            if (code[i] == 0 && i + 2 < code.length) {
                d.add(((code[i + 1] & 0xff) << 8) | (code[i + 2] & 0xff));
                i += 2;
            } else {
                d.add(code[i] & 0xff);
            }
        }
        List<String> found = new ArrayList<String>();
        for (Map.Entry<String, String> entry : files.entrySet()) {
            Properties file = new Properties();
            file.load(new ByteArrayInputStream(entry.getValue().getBytes(StandardCharsets.UTF_8)));
            int[] lead = counts(file.getProperty("lead"));
            int one = counts(file.getProperty("one"))[1];
            int zero = counts(file.getProperty("zero"))[1];
            String id = file.getProperty("id");
            boolean same = d.size() >= 2 + 2 * id.length() && near(d.get(0), lead[0]) && near(d.get(1), lead[1]);
            for (int k = 0; same && k < id.length(); k++) {
                int pause = d.get(3 + 2 * k);
                char bit = Math.abs(pause - one) < Math.abs(pause - zero) ? '1' : '0';
                same = bit == id.charAt(k) && (near(pause, one) || near(pause, zero));
            }
            if (same) {
                found.add(entry.getKey());
            }
        }
        return found;
    }

    private static boolean near(int value, int expected) {
        return Math.abs(value - expected) * 4 <= expected;
    }

    /** Microseconds to the code's units of 30.5 us, as the library counts them. */
    private static int[] counts(String us) {
        String[] items = us.split(",");
        int[] counts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            counts[i] = (int) (Integer.parseInt(items[i].trim()) / 30.5 + 0.5);
        }
        return counts;
    }

    @Override
    public void close() {
        socket.close();
        http.stop(0);
        DeviceStandin.join(udp);
    }

    public static void main(String[] args) throws Exception {
        new IrCodeServerStandin();
        System.out.println("infrared code server stand-in on ircode-server.example:" + PORT + " (udp and http)");
        Thread.currentThread().join();
    }
}
