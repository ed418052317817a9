/*
 * Accepts TCP connections, or TLS ones when a CertificateIdentity is set, on a background thread
 * and hands each socket to handleRequest on an executor. start returns once the socket is bound
 * and gives the actual port, which is needed when port 0 asks the system for a free one.
 */
package text2barcode.modules.tcp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SocketManager {
    /**
     * Shared cached pool used by the no-argument constructor, which reuses idle threads and starts
     * a new one when none is free.
     */
    public static final ExecutorService EXECUTOR_SERVICE_POOL = Executors.newCachedThreadPool();

    public final CertificateIdentity identity;
    public final ExecutorService executorService;

    public SocketManager() {
        this(null, EXECUTOR_SERVICE_POOL);
    }

    public SocketManager(CertificateIdentity identity, ExecutorService executorService) {
        this.identity        = identity;
        this.executorService = executorService;
    }

    public abstract void handleRequest(Socket socket);

    public int start(int port) throws Exception {
        // Binding happens on the caller's thread, so a port already in use makes start itself
        // throw.
        ServerSocket serverSocket = identity != null ? identity.createServerSocket(port) : new ServerSocket(port);
        new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    // Handling runs on the executor so a slow client does not hold up the next
                    // accept. The socket is not closed here, so handleRequest must close it.
                    executorService.execute(() -> handleRequest(socket));
                }
                catch (IOException e) {
                    // An accept failure is printed and the loop continues while the socket stays
                    // open.
                    e.printStackTrace();
                }
            }
        }).start();
        return serverSocket.getLocalPort();
    }
}
