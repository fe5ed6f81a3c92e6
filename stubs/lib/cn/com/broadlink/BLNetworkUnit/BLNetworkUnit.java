/*
 * Stand-in for the vendor's Wi-Fi configuration SDK (cn.com.broadlink.BLNetworkUnit, a device's
 * SDK; not rebuilt). It sends the SSID and password once a second in a 0b00 packet (the device
 * protocol's 48-byte header with its checksum, then the SSID in 32 bytes and the password in 64,
 * zero-padded) to port 80 of the gateway address it is given, and reports success when a device
 * answers, or time-out when none has after TIMEOUT_SECONDS. Stopping it reports nothing.
 */
package cn.com.broadlink.BLNetworkUnit;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class BLNetworkUnit {
    public interface BLNetworkUnit_Callback {
        void Configration_Success();

        void Configration_Timeout();
    }

    /** Seconds a configuration waits for a device to answer. */
    public static int TIMEOUT_SECONDS = 60;

    private static final BLNetworkUnit sUnit = new BLNetworkUnit();
    private volatile DatagramSocket mSocket;

    public static BLNetworkUnit getBLNetworkUnit() {
        return sUnit;
    }

    public void BLNetworkUnit_NetworkConfigration(Context context, final String gateway, String ssid,
            String password, final BLNetworkUnit_Callback callback) {
        BLNetworkUnit_NetworkConfigration_Stop();
        final byte[] packet = packet(ssid, password);
        new Thread(new Runnable() {
            public void run() {
                configure(gateway, packet, callback);
            }
        }).start();
    }

    public void BLNetworkUnit_NetworkConfigration_Stop() {
        DatagramSocket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            socket.close();
        }
    }

    private void configure(String gateway, byte[] packet, BLNetworkUnit_Callback callback) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            mSocket = socket;
            socket.setSoTimeout(1000);
            InetAddress address = InetAddress.getByName(gateway);
            byte[] answer = new byte[1024];
            for (int i = 0; i < TIMEOUT_SECONDS && mSocket == socket; i++) {
                socket.send(new DatagramPacket(packet, packet.length, address, 80));
                try {
                    socket.receive(new DatagramPacket(answer, answer.length));
                    callback.Configration_Success();
                    return;
                } catch (SocketTimeoutException e) {
                    // no device yet: send again
                }
            }
        } catch (IOException e) {
            // stopped, or no network
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        if (mSocket == socket) {
            callback.Configration_Timeout();
        }
    }

    private static byte[] packet(String ssid, String password) {
        byte[] packet = new byte[48 + 32 + 64];
        packet[38] = 0x0b; // message type 0b00
        byte[] s = ssid.getBytes();
        byte[] p = password.getBytes();
        System.arraycopy(s, 0, packet, 48, Math.min(s.length, 32));
        System.arraycopy(p, 0, packet, 80, Math.min(p.length, 64));
        int sum = 0;
        for (byte b : packet) {
            sum += b & 0xff;
        }
        packet[32] = (byte) sum;
        packet[33] = (byte) (sum >> 8);
        return packet;
    }
}
