// Stand-in for the game server (not rebuilt): listens on loopback, decodes and prints the client's frames,
// and answers from a script of typed fields. It computes no game rules.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/**
 * Script: one directive a line, '#' starts a comment.
 *   when connect | when 0xCMD     the frames below are sent at connect / each time the client sends CMD
 *   when NAME                     the frames below are sent when a test calls push("NAME")
 *   send 0xCMD                    starts a frame (bit 31 marks a reply)
 *   byte N | short N | int N | long N | bool 0|1 | utf TEXT | hex HEX | file PATH | lenfile PATH
 *                                 fields of the frame, big-endian; utf = u16 length + modified UTF-8;
 *                                 lenfile = int length + the file's bytes; paths are relative to the script
 */
public final class GameServer {

    final Map<String, List<byte[]>> replies = new HashMap<>();
    final PrintStream log;

    public GameServer(Path script, PrintStream log) throws IOException {
        this.log = log;
        load(script);
    }

    private void load(Path script) throws IOException {
        List<byte[]> current = null;
        String event = null;
        ByteArrayOutputStream body = null;
        DataOutputStream out = null;
        int cmd = 0;
        for (String raw : Files.readAllLines(script, StandardCharsets.UTF_8)) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] words = line.split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            if (words[0].equals("when") || words[0].equals("send")) {
                if (body != null) current.add(frame(cmd, body.toByteArray()));
                body = null;
                if (words[0].equals("when")) {
                    event = arg.equals("connect") || !arg.matches("0[xX]\\p{XDigit}+|\\d+") ? arg : key(number(arg));
                    current = replies.computeIfAbsent(event, k -> new ArrayList<>());
                } else {
                    cmd = (int) number(arg);
                    body = new ByteArrayOutputStream();
                    out = new DataOutputStream(body);
                }
                continue;
            }
            if (out == null) throw new IOException("field outside a frame: " + line);
            switch (words[0]) {
                case "byte": out.writeByte((int) number(arg)); break;
                case "short": out.writeShort((int) number(arg)); break;
                case "int": out.writeInt((int) number(arg)); break;
                case "long": out.writeLong(number(arg)); break;
                case "bool": out.writeBoolean(number(arg) != 0); break;
                case "utf": out.writeUTF(arg); break;
                case "hex": out.write(hex(arg)); break;
                case "file": out.write(Files.readAllBytes(script.resolveSibling(arg))); break;
                case "lenfile": {
                    byte[] bytes = Files.readAllBytes(script.resolveSibling(arg));
                    out.writeInt(bytes.length);
                    out.write(bytes);
                    break;
                }
                default: throw new IOException("unknown field: " + line);
            }
        }
        if (body != null) current.add(frame(cmd, body.toByteArray()));
    }

    static String key(long cmd) {
        return String.format("0x%08X", (int) cmd);
    }

    static long number(String text) {
        text = text.strip();
        return text.startsWith("0x") || text.startsWith("0X") ? Long.parseLong(text.substring(2), 16) : Long.parseLong(text);
    }

    static byte[] hex(String text) {
        text = text.replaceAll("\\s", "");
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    /** Server frame: int totalLen (counts itself) | 2 bytes | int cmd | body. */
    static byte[] frame(int cmd, byte[] body) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(10 + body.length);
        out.writeShort(0);
        out.writeInt(cmd);
        out.write(body);
        return buffer.toByteArray();
    }

    public void serve(ServerSocket server) throws IOException {
        while (!server.isClosed()) {
            Socket socket = server.accept();
            Thread thread = new Thread(() -> session(socket));
            thread.setDaemon(true);
            thread.start();
        }
    }

    final List<Socket> open = new ArrayList<>();

    /** Sends the frames of a named event to every open connection. */
    public void push(String event) {
        synchronized (open) {
            for (Socket socket : open) {
                try {
                    OutputStream out = socket.getOutputStream();
                    synchronized (out) {
                        answer(out, event);
                    }
                } catch (IOException e) {
                    log.println("push failed " + e);
                }
            }
        }
    }

    private void session(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            synchronized (open) {
                open.add(socket);
            }
            log.println("connect " + socket.getRemoteSocketAddress());
            synchronized (out) {
                answer(out, "connect");
            }
            while (true) {
                int len = in.readInt();
                byte[] rest = new byte[len - 4];
                in.readFully(rest);
                if ((rest[0] & 0xFF) == 0x84) {
                    log.println("<- handshake server code " + rest[rest.length - 1]);
                    continue;
                }
                // 0x41 | seq | checksum | payload
                byte[] payload = Arrays.copyOfRange(rest, 3, rest.length);
                byte sum = 0;
                for (byte value : payload) sum += value;
                int cmd = new DataInputStream(new ByteArrayInputStream(payload)).readInt();
                log.println("<- " + key(cmd) + " seq " + rest[1] + (sum == rest[2] ? "" : " BAD CHECKSUM")
                        + " fields " + hexOf(payload, 4));
                synchronized (out) {
                    answer(out, key(cmd));
                }
            }
        } catch (EOFException | SocketException e) {
            synchronized (open) {
                open.remove(socket);
            }
            log.println("closed");
        } catch (IOException e) {
            log.println("error " + e);
        }
    }

    private void answer(OutputStream out, String event) throws IOException {
        List<byte[]> frames = replies.get(event);
        if (frames == null) return;
        for (byte[] bytes : frames) {
            out.write(bytes);
            log.println("-> " + key(intAt(bytes, 6)) + " " + (bytes.length - 10) + " bytes");
        }
        out.flush();
    }

    private static int intAt(byte[] bytes, int at) {
        return ((bytes[at] & 0xFF) << 24) | ((bytes[at + 1] & 0xFF) << 16) | ((bytes[at + 2] & 0xFF) << 8) | (bytes[at + 3] & 0xFF);
    }

    static String hexOf(byte[] bytes, int from) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < bytes.length; i++) text.append(String.format("%02x", bytes[i]));
        return text.toString();
    }

    /** usage: GameServer [port] [script] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 30000;
        Path script = Paths.get(args.length > 1 ? args[1] : "stubs/standin/default.script");
        GameServer gameServer = new GameServer(script, System.out);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("game server stand-in on 127.0.0.1:" + port + " with " + script);
        gameServer.serve(server);
    }
}
