package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the college's PHP backend, JDK only. Serves the portal (/), each college (/code/) and
 * /suggestion.php on 127.0.0.1; keeps every table in memory, starting from seed.txt (one record a line:
 * kind|key=value|...). Run: java stubs/server/stub/CollegeServer.java PORT (from the project root, or
 * with -Dcollege.seed=path).
 */
public class CollegeServer {
    interface Route { Object answer(Call c) throws Exception; }

    /** Raw JSON to embed as a value. */
    record J(String json) { public String toString() { return json; } }

    static final String NO_USER = "Invalid user";
    final Map<String, List<Map<String, String>>> db = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Route> routes = new HashMap<>();
    final HttpServer http;

    /** One request: its fields (query and form body), the root it came in on, the rest of a prefix address. */
    class Call {
        final Map<String, String> p = new HashMap<>();
        String root, rest = "";

        String f(String k) { return p.getOrDefault(k, "").trim(); }

        Map<String, String> me() { return one("user", "token", f("my_token")); }

        String url(String file) { return file.isEmpty() ? "null" : root + "files/" + file; }
    }

    public static CollegeServer start(int port) throws IOException { return new CollegeServer(port); }

    public static void main(String[] args) throws IOException {
        System.out.println("http://127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).port() + "/");
    }

    CollegeServer(int port) throws IOException {
        InputStream in = CollegeServer.class.getResourceAsStream("seed.txt");
        if (in == null) in = new FileInputStream(System.getProperty("college.seed", "stubs/server/stub/seed.txt"));
        try (InputStream seed = in) {
            for (String line : new String(seed.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] parts = line.trim().split("\\|");
                if (parts[0].isEmpty() || parts[0].startsWith("#")) continue;
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 1; i < parts.length; i++) row.put(parts[i].split("=", 2)[0], parts[i].split("=", 2)[1]);
                add(parts[0], row);
            }
        }
        for (Map<String, String> f : t("file")) files.put(f.get("name"), placeholder(f.get("name")));
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    synchronized void serve(HttpExchange x) throws IOException {
        try (x) {
            Object r;
            try {
                Call c = new Call();
                form(x.getRequestURI().getRawQuery(), c.p);
                form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), c.p);
                c.root = "http://" + x.getRequestHeaders().getFirst("Host") + "/";
                String path = x.getRequestURI().getPath().replaceAll("/+", "/").substring(1);
                int cut = path.indexOf('/');
                path = cut > 0 && one("college", "code", path.substring(0, cut)) != null ? path.substring(cut + 1) : "/" + path;
                Route h = routes.get(path);
                for (String k : routes.keySet())
                    if (h == null && k.endsWith("/") && path.startsWith(k)) { h = routes.get(k); c.rest = path.substring(k.length()); }
                r = h == null ? null : h.answer(c);
            } catch (Exception e) {
                r = "Server error: " + e;
            }
            byte[] b = r instanceof byte[] ? (byte[]) r : String.valueOf(r == null ? "Not Found" : r).getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", r instanceof byte[] ? type(x.getRequestURI().getPath()) : "text/html; charset=UTF-8");
            x.sendResponseHeaders(r == null ? 404 : 200, b.length == 0 ? -1 : b.length);
            x.getResponseBody().write(b);
        }
    }

    // ---- helpers: form fields, JSON, tables, files ----

    static void form(String s, Map<String, String> into) {
        if (s != null) for (String kv : s.split("&")) if (!kv.isEmpty())
            into.put(URLDecoder.decode(kv.split("=", 2)[0], StandardCharsets.UTF_8), kv.contains("=") ? URLDecoder.decode(kv.split("=", 2)[1], StandardCharsets.UTF_8) : "");
    }

    /** A JSON string, non-ASCII characters escaped, since the app reads replies as ISO-8859-1. */
    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray())
            b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 || ch > 0x7e ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
        return b.append('"').toString();
    }

    /** A JSON object of key, value pairs; values are strings unless given as J. */
    static String o(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2)
            b.append(i > 0 ? "," : "").append(q(kv[i].toString())).append(':').append(kv[i + 1] instanceof J ? kv[i + 1] : q(String.valueOf(kv[i + 1])));
        return b.append('}').toString();
    }

    static J arr(Collection<String> items) { return new J("[" + String.join(",", items) + "]"); }

    /** The row's values under new keys: "out=in" or just "key". */
    static String pick(Map<String, String> row, String... spec) {
        Object[] kv = new Object[spec.length * 2];
        for (int i = 0; i < spec.length; i++) {
            String[] s = spec[i].split("=");
            kv[2 * i] = s[0];
            kv[2 * i + 1] = row.getOrDefault(s[s.length - 1], "");
        }
        return o(kv);
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static long num(String s) { try { return Long.parseLong(s.trim()); } catch (Exception e) { return 0; } }

    List<Map<String, String>> t(String table) { return db.computeIfAbsent(table, k -> new ArrayList<>()); }

    /** Rows whose fields equal the given key, value pairs (ignoring case). */
    Stream<Map<String, String>> all(String table, String... kv) {
        return t(table).stream().filter(r -> {
            for (int i = 0; i < kv.length; i += 2) if (!kv[i + 1].equalsIgnoreCase(r.getOrDefault(kv[i], ""))) return false;
            return true;
        });
    }

    Map<String, String> one(String table, String... kv) { return all(table, kv).findFirst().orElse(null); }

    Map<String, String> add(String table, Map<String, String> row) {
        row.putIfAbsent("id", String.valueOf(t(table).stream().mapToLong(r -> num(r.getOrDefault("id", ""))).max().orElse(0) + 1));
        t(table).add(row);
        return row;
    }

    Map<String, String> add(String table, String... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
        return add(table, row);
    }

    String nameOf(String mobile, String fallback) {
        Map<String, String> u = one("user", "mobile", mobile);
        return u != null ? u.get("name") : fallback == null ? "" : fallback;
    }

    /** Stores an uploaded base64 file under name; false when it does not decode. */
    boolean save(String name, String base64) {
        try {
            files.put(name, Base64.getMimeDecoder().decode(base64));
            return !base64.isEmpty();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static String type(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".pdf") ? "application/pdf" : p.endsWith(".png") ? "image/png" : p.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
    }

    /** A tiny valid file of the name's type: a one-page PDF, or a small JPEG/PNG. */
    static byte[] placeholder(String name) throws IOException {
        if (name.toLowerCase().endsWith(".pdf")) {
            String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                    "<</Type/Page/Parent 2 0 R/Resources<<>>/MediaBox[0 0 200 200]>>"};
            StringBuilder b = new StringBuilder("%PDF-1.4\n");
            StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
            for (int i = 0; i < objs.length; i++) {
                xref.append(String.format("%010d 00000 n \n", b.length()));
                b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
            }
            int start = b.length();
            return b.append(xref).append("trailer\n<</Size 4/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n")
                    .toString().getBytes(StandardCharsets.US_ASCII);
        }
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, 0x3F51B5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, name.toLowerCase().endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    // ---- the addresses ----

    void routes() {
        routes.put("/files/", c -> files.get(c.rest));
        routes.put("/suggestion.php", c -> {
            Map<String, String> me = c.me();
            if (me == null) return NO_USER;
            if (c.f("message").isEmpty()) return "Message is empty";
            add("suggestion", "token", me.get("token"), "message", c.f("message"), "date", now());
            return "Thank you for your suggestion";
        });

        // portal, registration and what the home screen fetches
        routes.put("/college_list.php", c -> o("colleges", arr(t("college").stream().map(r -> pick(r, "code", "name")).toList())));
        routes.put("register.php", c -> {
            String error = c.f("name").length() < 2 ? "Enter your name" : !c.f("mobile").matches("\\d{10}") ? "Invalid mobile number"
                    : c.f("roll").isEmpty() ? "Enter your roll number" : c.f("id_token").length() <= 10 ? "Phone number not verified"
                    : !List.of("cse", "ece", "ee", "me", "ce").contains(c.f("branch")) ? "Select your branch"
                    : !c.f("session").matches("\\d{4}") ? "Select your year" : "";
            if (!error.isEmpty()) return o("error", error);
            Map<String, String> u = one("user", "mobile", c.f("mobile"));
            if (u == null) u = add("user", "token", "tok-" + c.f("mobile") + "-" + Long.toHexString(System.nanoTime()), "role", "student", "mobile", c.f("mobile"));
            else if (!u.get("role").equals("student")) return o("error", "This number belongs to a staff member");
            u.putAll(Map.of("name", c.f("name"), "roll", c.f("roll"), "branch", c.f("branch"), "year", c.f("session"),
                    "institution", c.f("institution"), "user_id", c.f("user_id")));
            return o("token", u.get("token"));
        });
        routes.put("get_announcements.php", c -> c.me() == null ? NO_USER : o("server_response", arr(t("announcement").stream()
                .filter(a -> num(a.get("id")) > num(c.f("max_id")))
                .map(a -> o("id", a.get("id"), "message", a.get("message"), "sender", nameOf(a.get("mobile"), ""), "date", a.get("date"),
                        "server_url", c.url(a.get("file")), "mobile", a.get("mobile"))).toList())));
        routes.put("get_notices.php", c -> c.me() == null ? NO_USER : o("server_response", arr(t("notice").stream()
                .filter(n -> num(n.get("id")) > num(c.f("max_id")))
                .map(n -> o("id", n.get("id"), "date", n.get("date"), "subject", n.get("subject"), "server_path", c.url(n.get("file")))).toList())));
        routes.put("get_class_messages.php", c -> {
            Map<String, String> me = c.me();
            if (me == null) return NO_USER;
            List<Map<String, String>> classes = all("class", "branch", c.f("branch").isEmpty() ? me.get("branch") : c.f("branch"),
                    "year", c.f("session").isEmpty() ? me.get("year") : c.f("session")).toList();
            return o("classes", arr(classes.stream().map(k -> o("id", k.get("id"), "name", k.get("name"), "icon_url", k.get("icon").isEmpty() ? "" : c.url(k.get("icon")),
                            "created_by_name", nameOf(k.get("mobile"), ""), "created_by_mobile", k.get("mobile"), "created_on", k.get("date"))).toList()),
                    "messages", arr(t("classmsg").stream().filter(m -> num(m.get("id")) > num(c.f("max_id")))
                            .filter(m -> classes.stream().anyMatch(k -> k.get("id").equals(m.get("class"))))
                            .map(m -> o("id", m.get("id"), "class_id", m.get("class"), "message", m.get("message"), "sender_name", nameOf(m.get("mobile"), ""),
                                    "sender_mobile", m.get("mobile"), "date", m.get("date"), "file_name", m.get("file"),
                                    "server_url", m.get("file").isEmpty() ? "" : c.url(m.get("file")), "type", m.get("type"))).toList()));
        });
        routes.put("get_faculty.php", c -> c.me() == null ? NO_USER : o("server_response", arr(all("user", "role", "faculty")
                .map(u -> o("name", u.get("name"), "mobile", u.get("mobile"), "email", u.get("email"),
                        "pic_url", u.getOrDefault("pic", "").isEmpty() ? "" : c.url(u.get("pic")), "branch", u.get("branch"))).toList())));

        // grievances
        routes.put("upload_grievance_new.php", c -> {
            Map<String, String> me = c.me();
            if (me == null) return NO_USER;
            if (c.f("messagedata").isEmpty()) return "Message is empty";
            add("grievance", "token", me.get("token"), "date", now(), "status", "Open", "message", c.f("messagedata"));
            return "Message Sent";
        });
        routes.put("get_grievance.php", c -> o("grievance", arr(t("grievance").stream()
                .map(g -> pick(g, "id", "message", "date", "status")).toList())));
        routes.put("get_grievance_count.php", c -> {
            Map<String, String> me = c.me();
            if (me == null) return NO_USER;
            List<String> sup = new ArrayList<>(), com = new ArrayList<>();
            for (Map<String, String> g : t("grievance")) {
                sup.add(o("id", g.get("id"), "count", all("support", "gid", g.get("id")).count()));
                com.add(o("id", g.get("id"), "count", all("comment", "gid", g.get("id")).count()));
            }
            return o("sup_count", arr(sup), "comment_count", arr(com), "supported_id",
                    arr(all("support", "token", me.get("token")).map(s -> o("message_id", s.get("gid"))).toList()));
        });
        routes.put("support_grievance.php", c -> {
            Map<String, String> me = c.me();
            if (me == null) return NO_USER;
            if (one("grievance", "id", c.f("message_id")) == null) return "Grievance not found";
            if (one("support", "gid", c.f("message_id"), "token", me.get("token")) != null) return "Already supported";
            add("support", "gid", c.f("message_id"), "token", me.get("token"));
            return "Done";
        });
        routes.put("upload_grievance_comment.php", c -> {
            Map<String, String> me = c.me();
            if (me == null) return NO_USER;
            if (one("grievance", "id", c.f("grievance_id")) == null) return "Grievance not found";
            if (c.f("comments").isEmpty()) return "Comment is empty";
            add("comment", "gid", c.f("grievance_id"), "token", me.get("token"), "date", now(), "text", c.f("comments"));
            return "Comment added";
        });
        // students comment anonymously (empty sender_name); staff under their names
        routes.put("get_grievance_comment.php", c -> o("server_response", arr(all("comment", "gid", c.f("grievance_id")).map(m -> {
            Map<String, String> u = one("user", "token", m.get("token"));
            return o("sender_name", u == null || u.get("role").equals("student") ? "" : u.get("name"), "comments", m.get("text"), "date", m.get("date"));
        }).toList())));

        // inbox
        routes.put("get_inbox.php", c -> c.me() == null ? NO_USER : inbox(c, c.me()));
        routes.put("send_message.php", c -> {
            Map<String, String> me = c.me();
            if (me == null) return NO_USER;
            if (c.f("message").isEmpty() || c.f("to_number").isEmpty()) return "Message or addressee is empty";
            add("message", "from", me.get("mobile"), "from_name", me.get("name"), "to", c.f("to_number"),
                    "to_name", nameOf(c.f("to_number"), c.f("to_name")), "date", now(), "text", c.f("message"));
            return inbox(c, me);
        });
        routes.put("faculty/getstudents.php", c -> o("students", arr(all("user", "role", "student", "year", c.f("year"), "branch", c.f("branch"))
                .map(u -> pick(u, "name", "roll", "mobile")).toList())));

        // library
        routes.put("library/search_book_by_id.php", c -> {
            Map<String, String> b = one("book", "id", c.f("book_id"));
            return pick(b == null ? Map.of() : b, "name", "author", "publisher", "edition", "location");
        });
        routes.put("library/search_book_by_name.php", c -> o("book_list", arr(t("book").stream()
                .filter(b -> b.get("name").toLowerCase().contains(c.f("book_name").toLowerCase()))
                .map(b -> pick(b, "nam=name", "aut=author", "pub=publisher", "edi=edition", "loc=location")).toList())));
        routes.put("library/get_available_count.php", c -> {
            List<Map<String, String>> books = all("book", "name", c.f("book_name"), "author", c.f("author"), "publisher", c.f("publisher"),
                    "edition", c.f("edition"), "location", c.f("location")).toList();
            long total = books.stream().mapToLong(b -> num(b.get("copies"))).sum();
            long out = books.stream().mapToLong(b -> all("demand", "book", b.get("id")).filter(d -> !d.get("issued").isEmpty()).count()).sum();
            return o("total", total, "available", total - out);
        });
        routes.put("library/on_book_demand.php", c -> {
            Map<String, String> me = c.me();
            if (me == null) return NO_USER;
            if (one("book", "id", c.f("book_id")) == null) return "Book not found";
            if (one("demand", "token", me.get("token"), "book", c.f("book_id")) != null) return "Book already demanded";
            add("demand", "token", me.get("token"), "book", c.f("book_id"), "date", now(), "issued", "", "due", "");
            return "Done";
        });
        routes.put("library/on_cancel_demand.php", c -> {
            Map<String, String> me = c.me();
            if (me == null) return NO_USER;
            Map<String, String> d = one("demand", "token", me.get("token"), "book", c.f("book_id"));
            if (d == null) return "No demand for this book";
            if (!d.get("issued").isEmpty()) return "Book already issued";
            t("demand").remove(d);
            return "Done";
        });
        routes.put("library/get_previous_list.php", c -> c.me() == null ? NO_USER : o("book_list", arr(all("demand", "token", c.f("my_token")).map(d -> {
            Map<String, String> b = new HashMap<>(one("book", "id", d.get("book")));
            b.putAll(d);
            return pick(b, "nam=name", "aut=author", "pub=publisher", "edi=edition", "loc=location", "date1=issued", "date2=due", "bid=book");
        }).toList())));
        routes.put("library/purchase_list.php", c -> c.me() == null ? NO_USER : o("book_list", arr(all("order", "token", c.f("my_token"))
                .map(r -> pick(r, "nam=book", "aut=author", "pub=publisher", "edi=edition", "date1=ordered", "date2=delivered", "bid=id")).toList())));
        routes.put("library/purchasePrice.php", c -> {
            if (c.me() == null) return NO_USER;
            long[] p = price(c.f("book_name"));
            return p == null ? "Book not available for purchase" : o("price", p[0], "delivery", p[1], "discount", p[2], "payable", p[3]);
        });
        routes.put("library/onPurchase.php", c -> {
            Map<String, String> me = c.me();
            if (me == null) return NO_USER;
            long[] p = price(c.f("book_name"));
            if (p == null) return "Book not available for purchase";
            if (p[3] != num(c.f("amount_payable"))) return "Price has changed, please try again";
            return add("order", "token", me.get("token"), "book", c.f("book_name"), "author", c.f("author"), "publisher", c.f("publisher"),
                    "edition", c.f("edition"), "name", c.f("student_name"), "mobile", c.f("student_mobile"), "address", c.f("address"),
                    "payable", String.valueOf(p[3]), "paid", "0", "status", "Ordered", "ordered", now(),
                    "verified", "", "packed", "", "shipped", "", "delivered", "").get("id");
        });
        routes.put("library/orderDetail.php", c -> {
            Map<String, String> r = one("order", "id", c.f("order_id"), "token", c.f("my_token"));
            return r == null ? "Order not found" : pick(r, "status", "ordered_date=ordered", "verified_date=verified", "packed_date=packed",
                    "shipped_date=shipped", "delivered_date=delivered", "amount_payable=payable", "paid_amount=paid");
        });
        routes.put("library/images/upload_image.php", c -> {
            Map<String, String> r = one("order", "id", c.f("order_id"), "token", c.f("my_token"));
            if (r == null) return "Order not found";
            if (!save("payment-" + r.get("id") + ".jpg", c.f("base64"))) return "Screenshot could not be read";
            r.put("paid", String.valueOf(Math.min(num(c.f("amountPaid")), num(r.get("payable")))));
            return "Screenshot uploaded";
        });
        routes.put("library/paymentUpload.php", c -> {
            Map<String, String> r = one("order", "id", c.f("order_id"), "token", c.f("my_token"));
            if (r == null) return "Order not found";
            r.put("upi", c.f("response"));
            if (!c.f("response").toLowerCase().contains("status=success")) return "Payment not completed";
            r.put("paid", String.valueOf(Math.min(num(c.f("paid_amount")), num(r.get("payable")))));
            return "Payment received";
        });

        // fee payment
        routes.put("payment/getpaymentlist.php", c -> o("payment_list", arr(t("fee").stream().map(f -> pick(f, "requiredAppVersion=version",
                "payment_for", "specific_semester=semester", "specific_branch=branch", "last_date", "category_amount=category", "academic_year=year")).toList())));
        routes.put("payment/getpaymentamount.php", c -> {
            Map<String, String> f = one("fee", "payment_for", c.f("payment_for"));
            long amount = 0;
            if (f != null && ok(f.get("branch"), c.f("branch")) && ok(f.get("semester"), c.f("semester"))) {
                amount = num(f.getOrDefault("amount", "0"));
                for (String part : f.get("category").split("__"))
                    if (part.contains("_") && part.substring(0, part.lastIndexOf('_')).equals(c.f("category"))) amount = num(part.substring(part.lastIndexOf('_') + 1));
            }
            long tax = f == null ? 0 : amount * num(f.get("tax")) / 100;
            return o("amount", amount, "tax", tax, "total_amount", amount + tax);
        });
        routes.put("payment/onpretransaction.php", c -> {
            Map<String, String> me = c.me();
            if (me == null) return NO_USER;
            if (c.f("payment_for").isEmpty() || c.f("student_name").isEmpty() || c.f("roll").isEmpty() || num(c.f("total_amount")) <= 0 || c.f("mobile").length() < 10)
                return "Incomplete details";
            Map<String, String> prev = one("txn", "id", c.f("previous_attempt"), "token", me.get("token"), "status", "Pending");
            if (prev != null) {
                prev.put("mobile", c.f("mobile"));
                prev.put("date", now());
                return prev.get("id");
            }
            Map<String, String> row = new LinkedHashMap<>(c.p);
            row.remove("previous_attempt");
            row.remove("my_token");
            row.put("token", me.get("token"));
            row.put("date", now());
            row.put("status", "Pending");
            return add("txn", row).get("id");
        });
        routes.put("payment/viewprevioustramsactions.php", c -> c.me() == null ? NO_USER : o("transactions", arr(all("txn", "token", c.f("my_token"))
                .sorted((a, b) -> Long.compare(num(b.get("id")), num(a.get("id"))))
                .map(r -> pick(r, "id", "payment_for", "student_name", "roll", "branch", "total_amount", "mobile", "date_time=date", "status_=status")).toList())));

        // hostel
        routes.put("Hostel/receipts/uploader.php", c -> {
            Map<String, String> me = c.me();
            String error = me == null ? NO_USER : !me.get("roll").equalsIgnoreCase(c.f("roll")) ? "Roll number does not match your registration"
                    : c.f("semester").isEmpty() || c.f("semester").startsWith("Select") ? "Select your semester"
                    : c.f("gender").isEmpty() || c.f("gender").startsWith("Select") ? "Select your gender"
                    : c.f("base64").isEmpty() ? "Attach the fee receipt" : "";
            Map<String, String> req = error.isEmpty() ? one("hostelreq", "roll", c.f("roll"), "semester", c.f("semester")) : null;
            Map<String, String> h = one("closed", "semester", c.f("semester")) != null ? null : one("hostel", "gender", req != null ? req.get("gender") : c.f("gender"));
            if (error.isEmpty() && req == null
                    && !save("receipt-" + c.f("roll") + "-" + c.f("semester").replaceAll("\\W", "") + "." + c.f("fileType"), c.f("base64")))
                error = "Receipt could not be read";
            if (!error.isEmpty()) return o("hostel_num", "", "error_message", error, "response_exist", "", "room_num", "", "previous_response", new J("{}"));
            if (req != null) // receipt sent before: "yes" while no rooms are chosen, else the earlier choice
                return o("hostel_num", req.get("hostel"), "error_message", "", "response_exist", req.get("choice").isEmpty() ? "yes" : "submitted", "room_num", h == null ? "" : h.get("rooms"),
                        "previous_response", new J(pick(req, "choice", "date_submitted=choice_date")));
            if (h != null && req == null)
                add("hostelreq", "roll", c.f("roll"), "semester", c.f("semester"), "gender", c.f("gender"), "category", c.f("category"),
                        "email", c.f("email"), "hostel", h.get("name"), "date", now(), "choice", "", "choice_date", "");
            return o("hostel_num", h == null ? "" : h.get("name"), "error_message", "", "response_exist", "no", "room_num", h == null ? "" : h.get("rooms"),
                    "previous_response", new J("{}"));
        });
        routes.put("Hostel/choiceFill.php", c -> {
            Map<String, String> me = c.me();
            if (me == null || !me.get("roll").equalsIgnoreCase(c.f("roll"))) return NO_USER;
            Map<String, String> req = one("hostelreq", "roll", c.f("roll"), "semester", c.f("semester"));
            if (req == null) return "Upload the fee receipt first";
            if (!req.get("choice").isEmpty()) return "Response already submitted";
            String[] range = one("hostel", "name", req.get("hostel")).get("rooms").split("-");
            List<Long> rooms = Stream.of(c.f("choice").split(" ")).map(CollegeServer::num).toList();
            if (rooms.size() < 5 || rooms.stream().distinct().count() < rooms.size()
                    || rooms.stream().anyMatch(n -> n < num(range[0]) || n > num(range[1]))) return "Invalid room choice";
            req.put("choice", c.f("choice"));
            req.put("choice_date", now());
            return "Done";
        });
        routes.put("Hostel/hostel_image/", c -> {
            String[] m = c.rest.split("[-.]");
            Map<String, String> h = m.length == 3 ? one("hostel", "name", m[0]) : null;
            return h != null && m[1].length() == 1 && h.get("floors").contains(m[1].toUpperCase()) && m[2].equals("jpg") ? placeholder(c.rest) : null;
        });
    }

    /** True when the list ("a__b") is empty or holds the value. */
    static boolean ok(String list, String value) {
        return list == null || list.isEmpty() || List.of(list.split("__")).contains(value);
    }

    /** price, delivery, discount (a tenth unless the book names one), payable for a book on sale, by name; null when not on sale. */
    long[] price(String name) {
        Map<String, String> b = one("book", "name", name);
        long p = b == null ? 0 : num(b.get("price"));
        long d = b == null || !b.containsKey("discount") ? p / 10 : num(b.get("discount"));
        return p <= 0 ? null : new long[]{p, 40, d, p + 40 - d};
    }

    /** The caller's messages (sent or received) with ids above max_id_inbox. */
    String inbox(Call c, Map<String, String> me) {
        long max = num(c.f("max_id_inbox"));
        return o("server_response", arr(t("message").stream().filter(m -> num(m.get("id")) > max)
                .filter(m -> m.get("from").equals(me.get("mobile")) || m.get("to").equals(me.get("mobile"))).map(m -> {
                    boolean mine = m.get("from").equals(me.get("mobile"));
                    return o("id", m.get("id"), "message", m.get("text"), "to_name", mine ? nameOf(m.get("to"), m.get("to_name")) : nameOf(m.get("from"), m.get("from_name")),
                            "to_number", mine ? m.get("to") : m.get("from"), "date_time", m.get("date"), "sent", String.valueOf(mine));
                }).toList()));
    }
}
