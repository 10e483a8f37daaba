/*
 * Stand-in for the TV game app (a game's server, not rebuilt here). It listens on 127.0.0.1 at
 * port 42424 (or the port given as argument), accepts buzzers, prints each line a buzzer sends and
 * sends the newest buzzer each line read from standard input, until the input ends. It has no game
 * logic: what the TV says is what it is given.
 *
 * Run: java stubs/TvAppStandIn.java [port]
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TvAppStandIn {

    /** The newest buzzer connection: the one that gets the lines read from standard input. */
    private static volatile Socket buzzer;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 42424;
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("TV stand-in listening on 127.0.0.1:" + port);
            connected(server.accept());
            // A buzzer that connects again (Refresh, or Connect after Disconnect) takes the place
            // of the one before it.
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        connected(server.accept());
                    }
                } catch (IOException e) {
                    // the stand-in ends
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
            BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = stdin.readLine()) != null; ) {
                new PrintWriter(buzzer.getOutputStream(), true).println(line);
            }
            buzzer.close();
        }
    }

    private static void connected(Socket socket) {
        System.out.println("buzzer connected");
        buzzer = socket;
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("buzzer> " + line);
                }
            } catch (Exception e) {
                // the connection closed
            }
            System.out.println("buzzer disconnected");
        });
        reader.setDaemon(true);
        reader.start();
    }
}
