/*
 * Serves one accepted HTTP server connection on its own thread, passing each incoming request to
 * the HttpService until the thread is interrupted or the connection closes. The first exception
 * ends the loop and prints a message on standard error. The connection is shut down on every exit
 * path, and any IOException from the shutdown is dropped.
 */
package com.norvidor.remotecontrol.communication.http;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class WorkerThread extends Thread {

    private final HttpService httpservice;
    private final HttpServerConnection conn;
    
    public WorkerThread(HttpService httpservice,HttpServerConnection conn) {
        super();
        this.httpservice = httpservice;
        this.conn = conn;
    }
    
    @Override
    public void run() {
        // One context lives for the whole connection, so attributes set while handling one request
        // stay visible to later requests on the same connection.
        HttpContext context = new BasicHttpContext();
        try {
            while (!Thread.interrupted() && this.conn.isOpen()) {
                this.httpservice.handleRequest(this.conn, context);
            }
        } catch (ConnectionClosedException ex) {
            System.err.println("Client closed connection");
        } catch (IOException ex) {
            System.err.println("I/O error: " + ex.getMessage());
        } catch (HttpException ex) {
            System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
        } finally {
            try {
            	this.conn.shutdown();
            } catch (IOException ignore) {}
        }
    }

}
