package com.norvidor.remotecontrol.udpcommunication;

/**
 * One cloud server of the list that SocketAccesser.byWhichServer returns.
 */
public class ServerInfo {
}
