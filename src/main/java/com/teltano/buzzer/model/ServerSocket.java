package com.teltano.buzzer.model;

import com.teltano.communication.util.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The connection to the TV app: one JSON message a line each way.
 */
public class ServerSocket {

    private final Socket socket;
    private final BufferedReader reader;
    private final OutputStream output;

    public ServerSocket(Socket socket) throws IOException {
        this.socket = socket;
        // Default charset, as Message.toBytes uses
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        output = socket.getOutputStream();
    }

    public void sendMessage(Message message) throws IOException {
        output.write(message.toBytes());
        output.flush();
    }

    /**
     * Null at the end of the stream.
     */
    public String readMessage() throws IOException {
        return reader.readLine();
    }

    public void closeConnection() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        return socket.isConnected() && !socket.isClosed();
    }
}
