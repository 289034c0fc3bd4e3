/*
 * Stand-in for the BBS web server that serves the forums applet: the real server can't be had
 * here. It answers the requests of ../shared/PROTOCOL.md from an in-memory store loaded from
 * stubs/forums.txt, for the one signed-in user named at start, and its actions change that store.
 * JDK only. Run from the project root:  java stubs/ForumServer.java PORT USER  (PORT 0 = any free port)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class ForumServer {
    static final long EXEMPT = 0x2, FILATT = 0x40, FILAPV = 0x80, NODEL = 0x100, NOMOD = 0x200;
    static final int READ = 2, DOWNLOAD = 4, WRITE = 6, UPLOAD = 8, OPERATOR = 12;

    static class Forum { String id, name, op, topic; }

    static class Msg {
        long id, replyTo, flags;
        String forum, from, to, history = "(none)", att = "(none)", date, time, topic, text;
        byte[] data;

        Msg copy(long newId) {
            Msg m = new Msg();
            m.id = newId; m.flags = flags; m.forum = forum; m.from = from; m.to = to; m.att = att;
            m.date = date; m.time = time; m.topic = topic; m.text = text; m.data = data;
            return m;
        }
    }

    final String user;
    final List<String> users = new ArrayList<>();
    final Map<String, Forum> forums = new LinkedHashMap<>();
    final Map<String, Integer> levels = new HashMap<>();
    /** Every message; one with no forum is in the mailbox of the user it is addressed to. */
    final List<Msg> msgs = new ArrayList<>();
    final Set<Long> read = new TreeSet<>();
    final Map<String, Msg> uploads = new HashMap<>();
    String keywords = "(none)", curfor;
    long startMsg, nextId;
    int scanFlags;
    final Set<String> scanForums = new LinkedHashSet<>();
    /** Each request as received: method, path and query, and for a POST its body. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    final HttpServer http;
    final byte[] gif;

    public ForumServer(int port, String user) throws IOException {
        this(port, user, Path.of("stubs", "forums.txt"));
    }

    public ForumServer(int port, String user, Path data) throws IOException {
        this.user = user;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 2) continue;
            switch (f[0]) {
                case "user": users.add(f[1]); break;
                case "forum": {
                    Forum fo = new Forum();
                    fo.id = f[1]; fo.name = f[2]; fo.op = f[3]; fo.topic = f[4];
                    forums.put(fo.id, fo);
                    break;
                }
                case "access": if (f[1].equals(user)) levels.put(f[2], Integer.valueOf(f[3])); break;
                case "msg": {
                    Msg m = new Msg();
                    m.forum = f[1]; m.id = Long.parseLong(f[2]); m.from = f[3]; m.to = f[4];
                    m.replyTo = Long.parseLong(f[5]); m.flags = Long.parseLong(f[6]); m.date = f[7];
                    m.time = f[8]; m.att = f[9]; m.topic = f[10]; m.text = f[11].replace("\\n", "\n");
                    msgs.add(m);
                    nextId = Math.max(nextId, m.id + 1);
                    break;
                }
                case "file": find(Long.parseLong(f[1])).data = f[2].replace("\\n", "\n").getBytes(StandardCharsets.ISO_8859_1); break;
                case "read": if (f[1].equals(user)) read.add(Long.valueOf(f[2])); break;
                case "scan":
                    if (!f[1].equals(user)) break;
                    keywords = f[2]; startMsg = Long.parseLong(f[3]); scanFlags = Integer.parseInt(f[4]);
                    for (String id : f[5].split(",")) if (forums.containsKey(id)) scanForums.add(id);
                    break;
            }
        }
        if (!users.contains(user)) throw new IllegalArgumentException("No such user in " + data + ": " + user);
        List<Forum> mine = readable();
        curfor = mine.isEmpty() ? "0" : mine.get(0).id;
        BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(Color.lightGray);
        g.fillRect(0, 0, 20, 20);
        ByteArrayOutputStream gb = new ByteArrayOutputStream();
        ImageIO.write(img, "gif", gb);
        gif = gb.toByteArray();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        ForumServer s = new ForumServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("ForumServer: http://localhost:" + s.port() + "/forums/ signed in as " + args[1]);
    }

    // ---- the store ------------------------------------------------------------------------

    int level(String fid) { return levels.getOrDefault(fid, 0); }

    List<Forum> readable() {
        return forums.values().stream().filter(f -> level(f.id) >= READ)
                .sorted((a, b) -> a.name.compareToIgnoreCase(b.name)).collect(Collectors.toList());
    }

    List<Msg> inForum(String fid) {
        return msgs.stream().filter(m -> fid.equals(m.forum)).sorted((a, b) -> Long.compare(a.id, b.id))
                .collect(Collectors.toList());
    }

    Msg find(long id) {
        for (Msg m : msgs) if (m.id == id) return m;
        return null;
    }

    Msg find(String fid, String id) {
        try {
            Msg m = find(Long.parseLong(id));
            return m != null && fid != null && fid.equals(m.forum) ? m : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The thread of a message is the first message of its reply chain within the forum. */
    Msg root(Msg m) {
        Msg p;
        while (m.replyTo != 0 && (p = find(m.replyTo)) != null && m.forum.equals(p.forum)) m = p;
        return m;
    }

    String firstNew(List<Msg> list) {
        for (Msg m : list) if (!read.contains(m.id)) return "" + m.id;
        return list.isEmpty() ? "0" : "" + (list.get(list.size() - 1).id + 1);
    }

    String userNamed(String name) {
        for (String u : users) if (u.equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    Forum forumNamed(String name) {
        for (Forum f : forums.values()) if (f.name.equalsIgnoreCase(name.trim()) || f.id.equals(name.trim())) return f;
        return null;
    }

    boolean scanned(Msg m) {
        if (!scanForums.contains(m.forum) || level(m.forum) < READ || m.id < startMsg) return false;
        if ((scanFlags & 0x200) != 0 && read.contains(m.id)) return false;
        if ((scanFlags & 0x400) != 0 && (m.flags & FILATT) == 0) return false;
        if ((scanFlags & 0x800) != 0 && !m.to.equalsIgnoreCase(user)) return false;
        if ((scanFlags & 0x1000) != 0 && !m.from.equalsIgnoreCase(user)) return false;
        if (keywords.equals("(none)")) return true;
        String hay = (m.topic + " " + m.text).toLowerCase();
        for (String k : keywords.toLowerCase().split("[ ,]+")) if (!k.isEmpty() && hay.contains(k)) return true;
        return false;
    }

    // ---- the requests ---------------------------------------------------------------------

    void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) { answer(ex); }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("Server error: " + e).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    void answer(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getRawPath();
        log.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (body.length > 0 ? " " + new String(body, StandardCharsets.ISO_8859_1) : ""));
        Map<String, String> q = params(query);
        boolean multipart = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/");
        if (!multipart) q.putAll(params(new String(body, StandardCharsets.ISO_8859_1)));
        String[] p = path.replaceAll("^/+|/+$", "").split("/+");
        String what = p.length > 1 ? p[1] : "";

        if (p[0].equals("images") && path.endsWith(".gif")) { send(ex, 200, "image/gif", gif); return; }
        if (p[0].equals("help") && what.equalsIgnoreCase("forums")) {
            page(ex, "<h1>Forums help</h1><p>List forums, read and post messages; the toolbar and menus name each job.</p>");
            return;
        }
        if (p[0].equals("email") && what.equals("ulabort")) { uploads.remove(q.get("tmpid")); lines(ex, List.of()); return; }
        if (!p[0].equals("forums")) { send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.ISO_8859_1)); return; }

        List<String> out = new ArrayList<>();
        switch (what) {
            case "uinf":
                out.add(line(user, curfor, forums.containsKey(curfor) ? forums.get(curfor).name : "(none)"));
                break;
            case "access": out.add("" + level(q.get("forum"))); break;
            case "allforums":
                for (Forum f : readable()) {
                    List<Msg> l = inForum(f.id);
                    out.add(line(f.id, f.name, "" + l.size(), "" + l.stream().filter(m -> !m.att.equals("(none)")).count(),
                            "" + l.stream().filter(m -> root(m) == m).count(), f.op, f.topic, firstNew(l)));
                }
                break;
            case "messagelist":
                if (level(arg(p, 2)) >= READ)
                    for (Msg m : inForum(arg(p, 2)))
                        out.add(line("" + m.id, m.from, m.to, m.history, m.att, m.date, m.time, "" + m.flags, m.topic));
                break;
            case "threadlist":
                if (level(arg(p, 2)) >= READ)
                    for (Msg r : inForum(arg(p, 2))) {
                        if (root(r) != r) continue;
                        long n = inForum(r.forum).stream().filter(m -> root(m) == r).count();
                        out.add(line("" + r.id, "" + r.id, "" + n, r.topic));
                    }
                break;
            case "msgsinthisthread":
                if (level(arg(p, 2)) >= READ)
                    for (Msg m : inForum(arg(p, 2))) {
                        if (!("" + root(m).id).equals(arg(p, 3))) continue;
                        String excerpt = m.text.replaceAll("\\s+", " ").trim();
                        out.add(line("" + m.id, m.from, m.to, m.history, m.att, m.date, m.time, "" + m.flags,
                                excerpt.length() > 40 ? excerpt.substring(0, 40) : excerpt, m.topic));
                    }
                break;
            case "ReadMsg": {
                Msg m = find(arg(p, 2), arg(p, 3));
                if (m == null || level(m.forum) < READ) { send(ex, 403, "text/plain", "Not available".getBytes()); return; }
                read.add(m.id);
                out.addAll(List.of(m.text.split("\n", -1)));
                if (m.text.endsWith("\n")) out.remove(out.size() - 1);
                lines(ex, out);
                return;
            }
            case "doscan": {
                for (Forum f : readable())
                    for (Msg m : inForum(f.id))
                        if (scanned(m))
                            out.add(line("" + m.id, m.from, m.to, m.history, m.att, m.date, m.time, f.id, f.name, "" + m.flags, m.topic));
                break;
            }
            case "qscaninfo":
                out.add(line(keywords, curfor, "" + scanForums.size(), "" + scanFlags, "" + startMsg));
                break;
            case "qscanforums":
                for (Forum f : readable()) out.add(line(f.id, f.name, scanForums.contains(f.id) ? "1" : "0"));
                break;
            case "qscansave": {
                String k = q.getOrDefault("kwds", "0").trim();
                keywords = k.isEmpty() || k.equals("0") ? "(none)" : k;
                if (q.containsKey("curfor")) curfor = q.get("curfor");
                try {
                    String s = q.getOrDefault("startm", "").trim();
                    startMsg = s.isEmpty() ? 0 : Long.parseLong(s);
                } catch (NumberFormatException e) {
                    out.add("The start message must be a message number");
                    break;
                }
                scanFlags = ("1".equals(q.get("flagnu")) ? 0x200 : 0) | ("1".equals(q.get("flagmwat")) ? 0x400 : 0)
                        | ("1".equals(q.get("flagm2u")) ? 0x800 : 0) | ("1".equals(q.get("flagmfu")) ? 0x1000 : 0);
                break;
            }
            case "qscanfsave":
                scanForums.clear();
                for (String id : q.getOrDefault("qfors", "0").split(","))
                    if (forums.containsKey(id.trim())) scanForums.add(id.trim());
                break;
            case "xrf":
                for (String u : users)
                    if (u.toLowerCase().startsWith(q.getOrDefault("partid", "").toLowerCase())) out.add(u);
                break;
            case "sendmsg": case "replymsg": case "modifymsg": out.add(write(what, q)); break;
            case "approve": case "exempt": case "delmsg": case "forwardmsg": case "copymsg":
                out.add(act(what, q));
                break;
            case "dl": {
                Msg m = find(arg(p, 2), arg(p, 3));
                if (m == null || m.data == null || !m.att.equals(arg(p, 4)) || level(m.forum) < DOWNLOAD
                        || ((m.flags & FILAPV) == 0 && level(m.forum) < OPERATOR)) {
                    send(ex, 403, "text/plain", "That attachment is not available to you".getBytes());
                    return;
                }
                send(ex, 200, "application/octet-stream", m.data);
                return;
            }
            case "pop.htm":
                page(ex, "<form method=\"POST\" enctype=\"multipart/form-data\" action=\"/forums/upload?tmpid="
                        + q.get("tmpid") + "\"><p>File to attach: <input type=\"file\" name=\"file\"></p>"
                        + "<p><input type=\"submit\" value=\"Upload\"></p></form>");
                return;
            case "upload": {
                Msg up = upload(ex, body);
                if (up == null) { send(ex, 400, "text/plain", "No file in the upload".getBytes()); return; }
                uploads.put(q.get("tmpid"), up);
                page(ex, "<p>" + up.att + " (" + up.data.length + " bytes) will be attached when you send the message.</p>");
                return;
            }
            case "closer.htm": page(ex, "<script>window.close()</script><p>You may close this window.</p>"); return;
            default: send(ex, 404, "text/plain", "Not found".getBytes()); return;
        }
        out.removeIf(String::isEmpty);
        lines(ex, out);
    }

    /** Post, reply or modify: "" when done, else the error text the applet shows. */
    String write(String what, Map<String, String> q) {
        String fid = q.getOrDefault("forum", "");
        if (!forums.containsKey(fid)) return "No such forum: " + fid;
        String text = q.getOrDefault("text", "");
        if (text.startsWith("\n")) text = text.substring(1);
        String topic = q.getOrDefault("topic", "").trim();
        if (what.equals("modifymsg")) {
            Msg m = find(fid, q.get("msgid"));
            if (m == null) return "That message is no longer there";
            if (level(fid) < OPERATOR && !(m.from.equals(user) && (m.flags & NOMOD) == 0))
                return "You may not modify that message";
            m.topic = topic.isEmpty() ? m.topic : topic;
            m.text = text;
            return "";
        }
        if (level(fid) < WRITE) return "You may not write in this forum";
        String to = q.getOrDefault("to", "** ALL **").trim();
        if (!to.equals("** ALL **")) {
            if (userNamed(to) == null) return "No such user: " + to;
            to = userNamed(to);
        }
        List<String> cc = new ArrayList<>();
        String cclist = q.getOrDefault("cclist", "0").trim();
        if (!cclist.equals("0"))
            for (String c : cclist.split("[ ,;]+")) {
                if (c.isEmpty()) continue;
                if (userNamed(c) == null) return "No such user: " + c;
                cc.add(userNamed(c));
            }
        Msg m = new Msg();
        if (what.equals("replymsg")) {
            Msg orig = find(fid, q.get("msgid"));
            if (orig == null) return "The message you reply to is no longer there";
            m.replyTo = orig.id;
        }
        Msg up = uploads.get(q.get("tmpid"));
        if (up != null && level(fid) < UPLOAD) return "You may not upload files in this forum";
        Date now = new Date();
        m.id = nextId++; m.forum = fid; m.from = user; m.to = to; m.topic = topic.isEmpty() ? "<none>" : topic;
        m.text = text; m.date = new SimpleDateFormat("MM/dd/yy").format(now); m.time = new SimpleDateFormat("HH:mm").format(now);
        if (up != null) {
            uploads.remove(q.get("tmpid"));
            m.att = up.att; m.data = up.data; m.flags |= FILATT;
        }
        msgs.add(m);
        read.add(m.id);
        for (String u : cc) {
            Msg c = m.copy(nextId++);
            c.forum = null; c.to = u; c.history = "CC of message " + m.id + " in " + forums.get(fid).name;
            msgs.add(c);
        }
        return "";
    }

    /** Approve, exempt, delete, forward or copy: "" when done, else the error text. */
    String act(String what, Map<String, String> q) {
        Msg m = find(q.get("forum"), q.get("msgid"));
        if (m == null) return "That message is no longer there";
        boolean op = level(m.forum) >= OPERATOR;
        switch (what) {
            case "approve":
                if (!op) return "Only a forum operator may approve attachments";
                if (m.att.equals("(none)")) return "That message has no attachment";
                m.flags ^= FILAPV;
                return "";
            case "exempt":
                if (!op) return "Only a forum operator may exempt messages";
                m.flags ^= EXEMPT;
                return "";
            case "delmsg":
                if (!op && !(m.from.equals(user) && (m.flags & NODEL) == 0)) return "You may not delete that message";
                msgs.remove(m);
                return "";
            default: {
                if (!op) return "Only a forum operator may forward or copy messages";
                String to = q.getOrDefault("to", "");
                Forum f = forumNamed(to);
                String u = userNamed(to);
                if (f == null && u == null) return "No such user or forum: " + to;
                String from = forums.get(m.forum).name;
                Msg t = what.equals("copymsg") ? m.copy(nextId++) : m;
                t.history = (what.equals("copymsg") ? "Copied from " : "Forwarded from ") + from;
                t.forum = f != null ? f.id : null;
                t.replyTo = 0;
                if (f == null) t.to = u;
                if (t != m) msgs.add(t);
                return "";
            }
        }
    }

    /** The one file of a multipart/form-data upload, as a message holding its name and bytes. */
    Msg upload(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int fn = part.indexOf("filename=\"");
            if (head < 0 || fn < 0 || fn > head) continue;
            String name = part.substring(fn + 10, part.indexOf('"', fn + 10)).replaceAll(".*[/\\\\]", "").replaceAll("\\s+", "_");
            if (name.isEmpty()) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Msg up = new Msg();
            up.att = name;
            up.data = content.getBytes(StandardCharsets.ISO_8859_1);
            return up;
        }
        return null;
    }

    // ---- the replies ----------------------------------------------------------------------

    static String arg(String[] p, int i) { return i < p.length ? p[i] : ""; }

    /** One reply line: fields joined by tabs, none of them empty or holding a tab. */
    static String line(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            String v = f == null ? "" : f.replaceAll("[\t\r\n]", " ").trim();
            sb.append(sb.length() > 0 ? "\t" : "").append(v.isEmpty() ? "(none)" : v);
        }
        return sb.toString();
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) m.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    void lines(HttpExchange ex, List<String> out) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String l : out) sb.append(l).append("\n");
        sb.append("/\n");
        send(ex, 200, "text/plain; charset=ISO-8859-1", sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    void page(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=ISO-8859-1",
                ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.ISO_8859_1));
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }
}
