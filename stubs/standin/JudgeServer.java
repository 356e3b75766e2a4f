// Stand-in for the account ("judge") service, a sign-in service that is not rebuilt: it keeps the accounts it is
// told of, answers judge and message-board requests in key=value lines, and takes the account-security SMS commands.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class JudgeServer {

    public final Map<String, String> accounts = new HashMap<>();
    public final List<String[]> posts = new ArrayList<>();
    final Map<Integer, List<String[]>> replies = new HashMap<>();
    final String gameServer;
    final PrintStream log;
    int quickCount = 0;

    public JudgeServer(String gameServer, PrintStream log) {
        this.gameServer = gameServer;
        this.log = log;
    }

    static Map<String, String> query(URI uri) {
        Map<String, String> params = new HashMap<>();
        String raw = uri.getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    synchronized String judge(Map<String, String> params) {
        String usr = params.getOrDefault("usr", ""), pwd = params.getOrDefault("pwd", "");
        switch (params.getOrDefault("cmd", "")) {
            case "r":
                if (usr.isEmpty() || accounts.containsKey(usr)) return reply(-1, "账号已存在");
                accounts.put(usr, pwd);
                return reply(0, "注册成功");
            case "k":
                String name = "tj" + (100000 + ++quickCount), pass = "pw" + (1000 + quickCount);
                accounts.put(name, pass);
                return reply(0, "快速注册成功，账号：" + name + " 密码：" + pass) + "usr=" + name + "\npwd=" + pass + "\n";
            case "l":
                if (!pwd.equals(accounts.get(usr))) return reply(-1, "账号或密码错误");
                return reply(0, "登录成功") + "key=" + Integer.toHexString(usr.hashCode()) + "\ntoken=\n"
                        + "server=天劫一服(流畅),"+ gameServer + ",50\n";
            case "c":
                if (!pwd.equals(accounts.get(usr))) return reply(-1, "原密码错误");
                accounts.put(usr, params.getOrDefault("topd", ""));
                return reply(0, "密码修改成功");
            case "s":
                return reply(0, "") + "bound=0\n";
            default:
                return reply(-1, "未知请求");
        }
    }

    synchronized String board(Map<String, String> params) {
        switch (params.getOrDefault("cmd", "")) {
            case "l": {
                StringBuilder text = new StringBuilder(reply(0, "")).append("a=\nb=\npage=1\npages=1\nc=\nd=\ncount=").append(posts.size()).append('\n');
                for (int i = 0; i < posts.size(); i++) {
                    String[] entry = posts.get(i);
                    text.append("id=").append(i).append("\nauthor=").append(entry[0]).append("\ntitle=").append(entry[1]).append("\ntime=").append(entry[3]).append('\n');
                }
                return text.toString();
            }
            case "r":
            case "h": {
                int topic = Integer.parseInt(params.getOrDefault("topic", "0"));
                if (topic < 0 || topic >= posts.size()) return reply(-1, "帖子不存在");
                List<String[]> answers = replies.computeIfAbsent(topic, t -> new ArrayList<>());
                if (params.get("cmd").equals("h")) answers.add(post(params));
                // the topic, then its last four replies (the topic screen has room for four)
                List<String[]> shown = new ArrayList<>();
                shown.add(posts.get(topic));
                shown.addAll(answers.subList(Math.max(0, answers.size() - 4), answers.size()));
                StringBuilder text = new StringBuilder(reply(0, "")).append("a=\nb=\ncount=").append(shown.size() - 1).append("\nc=\n");
                for (String[] entry : shown) {
                    text.append("author=").append(entry[0]).append("\ntitle=").append(entry[1]).append("\nbody=").append(entry[2]).append("\ntime=").append(entry[3]).append('\n');
                }
                return text.toString();
            }
            case "w":
                posts.add(post(params));
                return reply(0, "发表成功");
            default:
                return reply(-1, "未知请求");
        }
    }

    /** A post from a board request: the writer (uname, or mid for platform accounts), title, body and the time. */
    static String[] post(Map<String, String> params) {
        String author = params.getOrDefault("uname", "");
        if (author.isEmpty()) author = params.getOrDefault("mid", "");
        return new String[] { author, params.getOrDefault("title", ""), params.getOrDefault("body", ""), new java.text.SimpleDateFormat("MM-dd HH:mm").format(new Date()) };
    }

    /** code 0 = done, -1 = refused (on login the client reads 1 as "new version: download or continue", 2 as "download") */
    static String reply(int code, String msg) {
        return "code=" + code + "\nmsg=" + msg + "\n";
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), body;
        if (path.endsWith("/sms")) {
            String command = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            log.println("sms command: " + command);
            body = reply(0, "");
        } else {
            Map<String, String> params = query(exchange.getRequestURI());
            log.println("request " + exchange.getRequestURI());
            body = path.endsWith("/dangleservlet") ? board(params) : judge(params);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** usage: JudgeServer [port] [game server host:port] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        JudgeServer judgeServer = new JudgeServer(args.length > 1 ? args[1] : "127.0.0.1:30000", System.out);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/judgeserver/", judgeServer::handle);
        http.start();
        System.out.println("account service stand-in on 127.0.0.1:" + port);
    }
}
