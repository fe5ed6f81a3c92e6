/*
 * Runs a small HTTP server inside an Android service. Every request gets the file named by WEBROOT
 * as application/zip, or 404 when that path is not a regular file. onCreate binds the port and
 * starts RequestListenerThread, which accepts connections and hands each one to a WorkerThread.
 * Closing the socket in onDestroy makes accept throw, which ends the loop.
 */
package com.norvidor.remotecontrol.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norvidor.remotecontrol.communication.http.WorkerThread;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.DefaultBHttpServerConnectionFactory;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Serves the file at WEBROOT over HTTP on port 48815, whatever path is asked for, with one
 * WorkerThread per connection, from onCreate until onDestroy.
 */
public class HttpService extends Service {

	/**
	 * Read again on every request, so a new value applies to the next request without a restart.
	 */
	public static String WEBROOT = "";

	private static final int PORT = 48815;

	private ServerSocket mServerSocket;

	@Override
	public IBinder onBind(Intent intent) {
		// Meant to be started, not bound; binding returns no interface.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			mServerSocket = new ServerSocket();
			// Set before bind, so the port can be bound again while earlier connections are still
			// closing.
			mServerSocket.setReuseAddress(true);
			mServerSocket.bind(new InetSocketAddress(PORT));
		} catch (IOException e) {
			e.printStackTrace();
			// With no bound socket, no listener thread starts; onDestroy still closes the socket.
			return;
		}
		new RequestListenerThread(mServerSocket).start();
	}

	@Override
	public void onDestroy() {
		try {
			// Null only if onCreate never ran.
			if (mServerSocket != null) {
				mServerSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	static class RequestListenerThread extends Thread {

		private final ServerSocket serverSocket;

		private final org.apache.http.protocol.HttpService httpService;

		RequestListenerThread(ServerSocket serverSocket) {
			this.serverSocket = serverSocket;
			UriHttpRequestHandlerMapper mapper = new UriHttpRequestHandlerMapper();
			// The pattern "*" sends every request path to the single FileHandler.
			mapper.register("*", new FileHandler());
			// The interceptors add the Date, content-length and Connection headers to each
			// response.
			httpService = new org.apache.http.protocol.HttpService(HttpProcessorBuilder.create()
					.add(new ResponseDate()).add(new ResponseContent())
					.add(new ResponseConnControl()).build(), mapper);
		}

		@Override
		public void run() {
			// Checked on every turn, so the loop stops once onDestroy closes the socket.
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					new WorkerThread(httpService,
							DefaultBHttpServerConnectionFactory.INSTANCE.createConnection(socket)).start();
				} catch (IOException e) {
					// accept() ends here once onDestroy closes the socket.
				}
			}
		}
	}

	static class FileHandler implements HttpRequestHandler {

		@Override
		public void handle(HttpRequest request, HttpResponse response, HttpContext context) {
			File file = new File(WEBROOT);
			// One request per connection, so no kept-alive connection outlives onDestroy.
			response.setHeader("Connection", "close");
			// Serves the file only when WEBROOT names an existing regular file; a directory or a
			// missing path gets 404.
			if (file.isFile()) {
				response.setStatusCode(HttpStatus.SC_OK);
				response.setEntity(new FileEntity(file, ContentType.create("application/zip")));
			} else {
				response.setStatusCode(HttpStatus.SC_NOT_FOUND);
			}
		}
	}
}
