/*
 * Runs a listener on a free port and serves each client socket on its own thread. Connect and
 * availability commands are always answered with success, and the auth sent is read but never
 * checked. Any other command closes the socket. For queries and updates, the fields of the request
 * are read and dropped, and the test's Answer writes the whole reply for the SQL. The accept loop
 * ends only when the listener throws.
 */
package com.netease.ddb.lightweight;

import com.netease.ddb.lightweight.comm.Availability;
import com.netease.ddb.lightweight.comm.Protocol;
import com.netease.ddb.lightweight.comm.Result;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A DDB server that accepts any user and answers every query and update as the test says, to send
 * what the stand-in never sends: warnings and a full database path.
 */
public class FakeServer extends Thread {
    public interface Answer {
        void write(String sql, DataOutputStream out) throws Exception;
    }

    /**
     * Port 0 makes the system pick a free port; getPort reports which one was bound.
     */
    private final ServerSocket listener = new ServerSocket(0);
    private final Answer answer;

    public FakeServer(Answer answer) throws IOException {
        this.answer = answer;
        // Started from the constructor as a daemon, so a test never has to stop it and it never
        // keeps the JVM alive.
        setDaemon(true);
        start();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try {
                final Socket s = listener.accept();
                new Thread() {
                    @Override
                    public void run() {
                        serve(s);
                    }
                }.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            while (true) {
                // Every request starts with an int type and a string: the command name for type 6,
                // the SQL otherwise.
                int type = in.readInt();
                String sql = Protocol.readString(in);
                if (type == 6 && sql.equals(Protocol.CMD_CONNECT)) {
                    Protocol.readAuth(in);
                    Protocol.writeResult(out, new Result(null));
                } else if (type == 6 && sql.equals(Protocol.CMD_TEST_AVAIL)) {
                    Protocol.readString(in);
                    in.readBoolean();
                    Protocol.writeAvailability(out, new Availability(null, true));
                } else if (type == 6) {
                    s.close();
                    return;
                } else {
                    // Only queries carry maxRows and fetchSize ahead of the timeout. Reading
                    // exactly these fields in this order keeps the stream in step with the next
                    // request.
                    if (type == LWStatement.QUERY) {
                        in.readInt(); // maxRows
                        in.readInt(); // fetchSize
                    }
                    in.readInt(); // queryTimeout
                    // A parameter count of zero or less reads no items.
                    for (int i = in.readInt(); i > 0; i--) {
                        Protocol.readSQLItem(in);
                    }
                    answer.write(sql, out);
                }
                // Output is buffered, so without this flush the client would wait forever for its
                // answer.
                out.flush();
            }
        } catch (Exception e) {
            // the client has gone
        }
    }
}
