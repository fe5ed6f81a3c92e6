/*
 * Runs two handlers on one HttpServer: the .html path returns JSON that names the .png path, and
 * the .png path draws a new 8×8 orange image on each call and counts the calls in pictureRequests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the vendor's ad picture service (not rebuilt): on the host that LoadingAdTask names
 * (cloud.vendor.example, 127.0.0.1 through stubs/hosts) it answers soft/remote_ad.html with
 * {"version":N,"url":"..."} and serves that url, a plain PNG.
 * Run: main [port (80)] [version (1)].
 */
public class AdPictureServer {

	public final AtomicInteger pictureRequests = new AtomicInteger();

	private final HttpServer server;

	public AdPictureServer(int port, final int version) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		final String url = "http://cloud.vendor.example" + (port == 80 ? "" : ":" + port)
				+ "/soft/remote_ad.png";
		server.createContext("/soft/remote_ad.html", exchange ->
				reply(exchange, ("{\"version\":" + version + ",\"url\":\"" + url + "\"}").getBytes()));
		server.createContext("/soft/remote_ad.png", exchange -> {
			pictureRequests.incrementAndGet();
			BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64; i++) {
				image.setRGB(i % 8, i / 8, Color.ORANGE.getRGB());
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			reply(exchange, png.toByteArray());
		});
		server.start();
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		int version = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		new AdPictureServer(port, version);
		System.out.println("Ad picture service on port " + port + ", version " + version);
	}
}
