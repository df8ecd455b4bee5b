// Stand-in for the base station: a small TCP server that answers scenario requests from its site file's state.
package com.nokia.em.bts.standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on a loopback port. One client at a time holds the station; others get "in use".
 * Usage: BtsStandIn port siteFile
 */
public class BtsStandIn {

    private final int requestedPort;
    private final StationState state;
    private final Map<String, ScenarioHandler> handlers = new HashMap<String, ScenarioHandler>();
    private final List<StandInSession> sessions = new CopyOnWriteArrayList<StandInSession>();
    private ServerSocket serverSocket;
    private Thread acceptor;
    private StandInSession holder;

    public BtsStandIn(int port, File siteFile) throws IOException {
        this.requestedPort = port;
        this.state = new StationState(siteFile);
        CoreHandlers.registerAll(handlers);
        ScenarioHandlers.registerAll(handlers);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: BtsStandIn port siteFile");
            System.exit(2);
        }
        BtsStandIn standIn = new BtsStandIn(Integer.parseInt(args[0]), new File(args[1]));
        standIn.start();
        log("listening on port " + standIn.getPort());
        standIn.acceptor.join();
    }

    public synchronized void start() throws IOException {
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        ServerSocket listening = serverSocket;
        acceptor = new Thread(() -> accept(listening), "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The bound port (the one chosen by the system when started with port 0), -1 before start. */
    public synchronized int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        for (StandInSession session : sessions) {
            session.close();
        }
        try {
            if (acceptor != null) {
                acceptor.join(1000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public StationState getState() {
        return state;
    }

    static void log(String line) {
        System.out.println("stand-in: " + line);
    }

    synchronized boolean acquire(StandInSession session) {
        if (holder != null && holder != session) {
            return false;
        }
        holder = session;
        return true;
    }

    synchronized void release(StandInSession session) {
        if (holder == session) {
            holder = null;
        }
        sessions.remove(session);
    }

    ScenarioHandler handler(String kind) {
        return handlers.get(kind);
    }

    private void accept(ServerSocket listening) {
        while (!listening.isClosed()) {
            try {
                Socket socket = listening.accept();
                StandInSession session = new StandInSession(this, socket);
                sessions.add(session);
                Thread thread = new Thread(session, "standin-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed by stop(), or a client that failed at once
            }
        }
    }
}
