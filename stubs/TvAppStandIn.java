/*
 * Stand-in for the TV game app (a game's server, not rebuilt here). It listens on 127.0.0.1 at
 * port 42424 (or the port given as argument), accepts one buzzer, prints each line the buzzer sends
 * and sends the buzzer each line read from standard input, until the input ends. It has no game
 * logic: what the TV says is what it is given.
 *
 * Run: java stubs/TvAppStandIn.java [port]
 */

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TvAppStandIn {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 42424;
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("TV stand-in listening on 127.0.0.1:" + port);
            Socket buzzer = server.accept();
            System.out.println("buzzer connected");
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(buzzer.getInputStream()))) {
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
            PrintWriter out = new PrintWriter(buzzer.getOutputStream(), true);
            BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = stdin.readLine()) != null; ) {
                out.println(line);
            }
            buzzer.close();
        }
    }
}
