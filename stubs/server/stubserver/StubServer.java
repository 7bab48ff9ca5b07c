/*
 * StubServer: the stand-in for the app's backend server (PHP in production, not in this repository).
 * It is NOT part of the app. It answers every request the app makes on 127.0.0.1 from its own
 * in-memory store, seeded at every start from seed.txt beside this file, and changes that store as
 * the app logs in, registers, asks, follows, posts, uploads and so on. Media files come from
 * ../files/; uploaded files are kept in memory only. JDK 17 only, one source file.
 *
 * Run on its own from the project root:  java stubs/server/stubserver/StubServer.java [port]
 * (default port 18007). Tests call StubServer.restart(port) / StubServer.stop().
 * The directory holding stubserver/seed.txt and files/ is the system property "stubserver.dir"
 * (default "stubs/server", relative to the working directory).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StubServer {

    /** System property holding a java.lang.Runnable that stops the running server (any class loader). */
    public static final String STOP_KEY = "stubserver.stop";

    static final String[] USER_FIELDS = {"id", "idNum", "realName", "jobNum", "phoneNum", "password", "gender",
            "sortkey", "city", "school", "faceImage", "rankScore", "creditScore", "createTime", "nickName", "job", "sign"};
    static final String[] PUBLIC_USER_FIELDS = Arrays.stream(USER_FIELDS).filter(f -> !f.equals("password")).toArray(String[]::new);
    static final String[] CONTACT_FIELDS = {"id", "realName", "phoneNum", "gender", "city", "school", "faceImage",
            "rankScore", "creditScore", "nickName", "sign", "job"};
    static final String[] HELP_FIELDS = {"head_image", "user_name", "time", "title", "context", "who", "tasktype",
            "money", "deadline", "ranges", "phonenum"};
    static final String[] QUEUE_FIELDS = {"id", "message_type", "type", "user_id", "realName", "faceImage", "message_title",
            "message_text", "taskType", "money", "deadline", "ranges", "who", "phoneNum", "url", "update_time"};
    static final String[] PUSH_FIELDS = {"notification", "user_name", "title", "context", "tasktype", "money", "deadline", "ranges", "who"};
    /** Two-character function words that alone do not make a question match (see matchQuestions). */
    static final Set<String> STOP_WORDS = Set.of("怎么", "什么", "如何", "哪里", "哪些", "可以", "需要", "请问",
            "是否", "多少", "一下", "我的", "我们", "你们", "时候", "为什么");

    // ---- start and stop ----

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18007;
        restart(port);
        System.out.println("StubServer: http://127.0.0.1:" + port);
    }

    /** Stops any server an earlier call started (even from another class loader), then starts a fresh one. */
    public static synchronized void restart(int port) {
        stop();
        try {
            StubServer s = new StubServer(port);
            running = s;
            Runnable stopper = s::shutdown;
            System.getProperties().put(STOP_KEY, stopper);
        } catch (IOException e) {
            throw new IllegalStateException("StubServer could not start on port " + port, e);
        }
    }

    /** The server restart() last started in this class loader. */
    static StubServer running;

    /** A copy of a table's rows as the running server holds them now (for tests, e.g. "pushes"). */
    public static List<Map<String, Object>> rows(String table) {
        StubServer s = running;
        synchronized (s) { return new ArrayList<>(s.t(table)); }
    }

    /** The last verify code the running server gave to a phone (the SMS its user would read), or null. */
    public static String verifyCode(String phone) {
        StubServer s = running;
        synchronized (s) { return s.verifyCodes.get(phone); }
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        Object stopper = System.getProperties().remove(STOP_KEY);
        if (stopper instanceof Runnable) ((Runnable) stopper).run();
    }

    // ---- the store ----

    final String base;
    final Path dir;
    final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    final Map<String, byte[]> userImages = new HashMap<>();   // /user_image/<name>
    final Map<String, byte[]> uploads = new HashMap<>();      // /files/<name> sent by UploadFile
    final Map<String, String> verifyCodes = new HashMap<>();  // phone -> last code given
    final Map<String, Route> routes = new HashMap<>();
    final HttpServer http;
    final ExecutorService pool;

    StubServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port;
        dir = Paths.get(System.getProperty("stubserver.dir", "stubs/server"));
        loadSeed(dir.resolve("stubserver/seed.txt"));
        byte[] face = Files.readAllBytes(dir.resolve("files/face.jpg"));
        for (Map<String, Object> u : t("users")) userImages.put(s(u.get("faceImage")), face);
        defineRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "stubserver-" + port);
            th.setDaemon(true);
            return th;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    void shutdown() {
        http.stop(0);
        pool.shutdownNow();
    }

    void loadSeed(Path file) throws IOException {
        List<Map<String, Object>> table = null;
        String[] cols = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                table = t(line.substring(1, line.indexOf(']')));
                cols = null;
            } else if (cols == null) {
                cols = line.split("\t", -1);
            } else {
                String[] cells = line.replace("{server}", base).split("\t", -1);
                if (cells.length != cols.length) throw new IOException("seed.txt: wrong cell count: " + line);
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < cols.length; i++) {
                    if (cols[i].endsWith(":n")) row.put(cols[i].substring(0, cols[i].length() - 2), cells[i].isEmpty() ? null : Long.valueOf(cells[i]));
                    else row.put(cols[i], cells[i]);
                }
                table.add(row);
            }
        }
    }

    List<Map<String, Object>> t(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    List<Map<String, Object>> where(String table, String col, Object value) {
        return t(table).stream().filter(r -> s(r.get(col)).equals(s(value))).collect(Collectors.toList());
    }

    Map<String, Object> first(String table, String col, Object value) {
        List<Map<String, Object>> rows = where(table, col, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    long nextId(String table, String col) {
        return t(table).stream().map(r -> r.get(col)).filter(Objects::nonNull).mapToLong(v -> (Long) v).max().orElse(0) + 1;
    }

    // ---- routes (one per address the app calls) ----

    interface Route { Object answer(Req r) throws Exception; }

    void on(String path, Route route) { routes.put(path, route); }

    void defineRoutes() {
        // Accounts
        on("/admin.php/Index/login", r -> {
            Map<String, Object> u = first("users", "phoneNum", r.p("username"));
            if (u == null || !s(u.get("password")).equals(r.p("password"))) return o("status", 0);
            Object id = u.get("id");
            Map<String, Object> sign = first("signin", "user_id", id);
            return o("status", 1, "user", pick(u, USER_FIELDS),
                    "attention", where("follows", "user_id", id).stream().map(f -> o("attention_id", f.get("attention_id"))).collect(Collectors.toList()),
                    "follower", where("follows", "attention_id", id).stream().map(f -> o("user_id", f.get("user_id"))).collect(Collectors.toList()),
                    "signinStatus", sign == null ? 0 : sign.get("status"));
        });
        on("/web_connect/index.php/Home/Android/matchNameAndJobNum", r -> o("code", rosterState(r.p("realName"), r.p("jobNum"))));
        on("/admin.php/Index/register", r -> {
            String phone = r.p("phoneNum");
            if (phone.isEmpty() || first("users", "phoneNum", phone) != null || rosterState(r.p("realName"), r.p("jobNum")) != 1)
                return o("status", 0);
            Map<String, Object> u = new LinkedHashMap<>();
            for (String f : USER_FIELDS) u.put(f, r.p(f));
            u.put("id", nextId("users", "id"));
            u.put("gender", r.p("gender").isEmpty() ? "1" : r.p("gender").substring(0, 1));
            u.put("rankScore", num(r.p("rankScore")));
            u.put("creditScore", num(r.p("creditScore")));
            u.put("createTime", now());
            if (r.p("nickName").isEmpty()) u.put("nickName", r.p("realName"));
            if (r.p("faceImage").isEmpty()) u.put("faceImage", phone + ".jpg");
            t("users").add(u);
            return o("status", 1);
        });
        on("/web_connect/index.php/Home/Login/getVerifyCode", r -> {
            if (first("users", "phoneNum", r.p("phone")) == null) return o("code", 0, "msg", "该手机号未注册");
            String code = String.format("%06d", new Random().nextInt(1_000_000));
            verifyCodes.put(r.p("phone"), code);
            return o("code", 1, "msg", code);
        });
        on("/web_connect/index.php/Home/Login/resetPassword", r -> {
            Map<String, Object> u = first("users", "phoneNum", r.p("phone"));
            if (u == null || r.p("password").isEmpty()) return "fail";
            u.put("password", r.p("password"));
            return "success";
        });
        on("/admin.php/Index/updateUserInfo", r -> {
            Map<String, Object> u = first("users", "id", r.p("id"));
            if (u == null) return o("status", 0);
            for (String f : new String[]{"nickName", "gender", "school", "city", "sign", "faceImage"})
                if (r.params.containsKey(f)) u.put(f, f.equals("gender") && !r.p(f).isEmpty() ? r.p(f).substring(0, 1) : r.p(f));
            return o("status", 1);
        });
        on("/Files/index.php/Home/Index/UploadUserImage", r -> {
            Part file = r.files.get("file");
            if (file == null || r.p("phone").isEmpty()) return "fail";
            userImages.put(r.p("phone") + ".jpg", file.bytes);
            return "success";
        });
        on("/admin.php/Index/signIn", r -> {
            long status = num(r.p("user_status"));
            if (status < 1 || status > 5) return "fail";
            t("signin").removeIf(row -> s(row.get("user_id")).equals(r.p("user_id")));
            t("signin").add(o("user_id", num(r.p("user_id")), "status", status));
            return "success";
        });
        on("/admin.php/Index/getFriendSignStatus", r -> {
            Map<String, Object> sign = first("signin", "user_id", r.p("user_id"));
            return sign == null ? "noSignStatus" : s(sign.get("status"));
        });
        on("/app/version_check.php", r -> {
            Map<String, Object> v = t("version").get(0);
            String apk = s(v.get("apkDownUrl"));
            long size = Files.size(dir.resolve("files").resolve(apk.substring(apk.lastIndexOf('/') + 1)));
            return o("version", s(v.get("versionCode")), "apkDownUrl", apk, "updateType", s(v.get("updateType")), "size", String.valueOf(size));
        });

        // Following and users
        on("/admin.php/Index/getAttentions", r -> where("follows", "user_id", r.p("user_id")).stream()
                .map(f -> first("users", "id", f.get("attention_id"))).filter(Objects::nonNull)
                .map(u -> pick(u, PUBLIC_USER_FIELDS)).collect(Collectors.toList()));
        on("/admin.php/Index/addAttentionUser", r -> {
            boolean known = where("follows", "user_id", r.p("user_id")).stream().anyMatch(f -> s(f.get("attention_id")).equals(r.p("attention_id")));
            if (!known) t("follows").add(o("user_id", num(r.p("user_id")), "attention_id", num(r.p("attention_id")), "attention_rank", num(r.p("attention_rank"))));
            return "success";
        });
        on("/android_connect/delete_attention.php", r -> {
            t("follows").removeIf(f -> s(f.get("user_id")).equals(r.p("user_id")) && s(f.get("attention_id")).equals(r.p("attention_id")));
            return o("success", 1);
        });
        on("/android_connect/get_userinfo_realName.php", r -> {
            List<Object> found = where("users", "realName", r.p("realName")).stream().map(u -> pick(u, CONTACT_FIELDS)).collect(Collectors.toList());
            return found.isEmpty() ? o("success", 0) : o("success", 1, "userInfo", found);
        });
        on("/android_connect/get_userinfo_phoneNum.php", r -> {
            List<Object> found = where("users", "phoneNum", r.p("phoneNum")).stream().map(u -> pick(u, CONTACT_FIELDS)).collect(Collectors.toList());
            return found.isEmpty() ? o("success", 0) : o("success", 1, "userinfo", found);
        });
        on("/android_connect/get_userinfo_details.php", r -> {
            Map<String, Object> u = first("users", "id", r.p("id"));
            return u == null ? o("success", 0) : o("success", 1, "userinfo", List.of(pick(u, "realName", "faceImage")));
        });
        on("/android_connect/get_all_phoneNum.php", r ->
                o("success", 1, "phoneNum", t("users").stream().map(u -> u.get("phoneNum")).collect(Collectors.toList())));

        // Questions, staff and chat
        on("/web_connect/index.php/Home/Question/getQuestionAnswer", r -> {
            String content = r.p("content");
            long askId = nextId("asks", "ask_id");
            t("asks").add(o("ask_id", askId, "user_id", num(r.p("user_id")), "ask_detail", content, "is_solved", 0L, "answer_id", null));
            List<Map<String, Object>> staff = t("staff").stream().filter(st -> Stream.of("staff_name", "duty", "office")
                    .map(k -> s(st.get(k))).anyMatch(v -> !v.isEmpty() && content.contains(v))).collect(Collectors.toList());
            if (!staff.isEmpty()) return o("code", 2, "data", staff);
            List<Map<String, Object>> questions = matchQuestions(content);
            if (!questions.isEmpty()) return o("code", 1, "msg", String.valueOf(askId), "data", questions);
            return o("code", 0);
        });
        on("/web_connect/index.php/Home/Question/updateAsked", r -> {
            Map<String, Object> ask = first("asks", "ask_id", r.p("ask_id"));
            if (ask != null) ask.put("is_solved", num(r.p("is_solved")));
            return "success";
        });
        on("/web_connect/index.php/Home/Android/getUserAsked", r -> {
            List<Map<String, Object>> asks = where("asks", "user_id", r.p("user_id"));
            return asks.isEmpty() ? o("success", "0") : o("success", "1", "data", asks);
        });
        on("/web_connect/index.php/Home/Android/deleteUserAsked", r -> {
            t("asks").removeIf(a -> s(a.get("ask_id")).equals(r.p("ask_id")));
            return "success";
        });
        on("/web_connect/index.php/Home/Index/getAnswerKey", r -> {
            List<Map<String, Object>> questions = matchQuestions(r.p("content"));
            return questions.isEmpty() ? o("status", 0) : o("status", 1, "data", questions);
        });
        on("/web_connect/index.php/Home/Index/getIdAnswer", r -> {
            Map<String, Object> q = first("questions", "question_id", r.p("question_id"));
            return q == null ? o("status", 0) : o("status", 1, "data", pick(q, "question", "answer"));
        });
        on("/web_connect/index.php/Home/Recommender/updateIsRecommender", r -> {
            t("recommended").add(o("question_id", r.p("question_id"), "user_id", r.p("user_id")));
            return o("status", 1);
        });
        on("/web_connect/index.php/Home/Recommender/getRecommenderNew", r -> {
            Set<String> followed = where("follows", "user_id", r.p("user_id")).stream().map(f -> s(f.get("attention_id"))).collect(Collectors.toSet());
            Optional<Map<String, Object>> newest = postsWhere(p -> followed.contains(s(p.get("user_id")))).stream().reduce((a, b) -> b);
            return newest.isEmpty() ? o("status", 0) : o("status", 1, "data", List.of(pick(newest.get(), "message_id", "message_text")));
        });
        on("/web_connect/index.php/Home/Android/addCollection", r -> {
            boolean known = t("collections").stream().anyMatch(c -> c.get("user_id").equals(r.p("user_id"))
                    && c.get("object_id").equals(r.p("object_id")) && c.get("type").equals(r.p("type")));
            if (!known) t("collections").add(o("user_id", r.p("user_id"), "object_id", r.p("object_id"), "type", r.p("type")));
            return o("status", 1);
        });
        on("/web_connect/index.php/Home/Android/getCollection", r -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> c : t("collections")) {
                if (!c.get("user_id").equals(r.p("user_id")) || !c.get("type").equals(r.p("type"))) continue;
                Map<String, Object> item = r.p("type").equals("0") ? first("questions", "question_id", c.get("object_id")) : first("posts", "message_id", c.get("object_id"));
                if (item != null) data.add(r.p("type").equals("0") ? item : post(item, "realname", "faceimage"));
            }
            return data.isEmpty() ? o("success", 0) : o("success", 1, "data", data);
        });
        on("/web_connect/index.php/Home/Question/getDailyConversation", r -> {
            Optional<Map<String, Object>> talk = t("talk").stream().filter(c -> r.p("content").contains(s(c.get("key")))).findFirst();
            return talk.isEmpty() ? o("code", 0) : o("code", 1, "data", talk.get().get("reply"));
        });
        on("/android_connect/get_joke.php", r -> {
            List<Map<String, Object>> jokes = t("jokes");
            if (jokes.isEmpty()) return o("success", "0");
            Map<String, Object> joke = jokes.get((int) Math.floorMod(num(r.p("joke_id")), (long) jokes.size()));
            return o("success", "1", "joke", List.of(pick(joke, "joke_text")));
        });
        on("/weather/query", r -> {
            // a city matches when the asked name contains it: "成都", "成都市" and "四川省成都市" all give 成都
            Optional<Map<String, Object>> w = t("weather").stream().filter(c -> !r.p("city").isEmpty() && r.p("city").contains(s(c.get("city")))).findFirst();
            if (w.isEmpty()) return o("status", 201);
            Map<String, Object> c = w.get();
            Map<String, Object> result = pick(c, "weather", "temphigh", "templow", "temp", "winddirect", "windpower");
            result.put("aqi", o("aqi", c.get("aqi"), "quality", c.get("quality"), "aqiinfo", pick(c, "affect", "measure")));
            return o("status", 0, "result", result);
        });

        // Community
        Route friendCommunity = r -> {
            Set<String> ids = Arrays.stream(r.p("user_id").split(",")).map(String::trim).collect(Collectors.toSet());
            List<Object> posts = postsWhere(p -> ids.contains(s(p.get("user_id")))).stream().map(p -> post(p, "user_name", "user_image")).collect(Collectors.toList());
            return posts.isEmpty() ? o("success", 0) : o("success", 1, "messages", posts);
        };
        on("/android_connect/get_friend_community.php", friendCommunity);
        on("/FinaRobot/android_connect/get_friend_community.php", friendCommunity);
        on("/web_connect/index.php/Home/Android/getCommunity", r -> {
            Set<String> ids = where("follows", "user_id", r.p("user_id")).stream().map(f -> s(f.get("attention_id"))).collect(Collectors.toSet());
            ids.add(r.p("user_id"));
            List<Object> posts = postsWhere(p -> ids.contains(s(p.get("user_id")))).stream().map(p -> post(p, "realname", "faceimage")).collect(Collectors.toList());
            return posts.isEmpty() ? o("success", 0) : o("success", 1, "data", posts);
        });
        on("/web_connect/index.php/Home/Android/getIdCommunity", r -> {
            Map<String, Object> p = first("posts", "message_id", r.p("message_id"));
            return p == null ? o("success", 0) : o("success", 1, "data", post(p, "realName", "faceImage"));
        });
        on("/android_connect/insert_comment.php", r -> {
            if (first("posts", "message_id", r.p("message_id")) == null || r.p("comment").isEmpty()) return o("success", 0);
            t("comments").add(o("message_id", num(r.p("message_id")), "user", r.p("user"), "comment", r.p("comment"), "updateTime", now()));
            return o("success", 1);
        });
        on("/android_connect/get_all_comments.php", r -> {
            List<Object> comments = where("comments", "message_id", r.p("message_id")).stream().map(c -> pick(c, "comment", "updateTime", "user")).collect(Collectors.toList());
            return comments.isEmpty() ? o("success", 0) : o("success", 1, "commentMessage", comments);
        });
        on("/Files/index.php/Home/Index/UploadFile", r -> {
            Part file = r.files.get("file");
            if (file == null) return "fail";
            String name = file.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
            if (name.isEmpty() || name.startsWith(".")) name = "upload" + name;
            uploads.put(name, file.bytes);
            return base + "/files/" + name;
        });
        on("/android_connect/insert_community_details.php", r -> {
            t("posts").add(o("message_id", nextId("posts", "message_id"), "user_id", num(r.p("user_id")), "message_type", num(r.p("message_type")),
                    "message_text", r.p("message_text"), "update_time", now(), "message_url", r.p("message_url")));
            return o("success", 1);
        });

        // Help requests and the review queue
        on("/admin.php/Hu/helpInsertCheck", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String f : QUEUE_FIELDS) m.put(f, r.p(f));
            m.put("id", nextId("queue", "id"));
            for (String f : new String[]{"message_type", "type", "user_id"}) m.put(f, num(r.p(f)));
            for (String f : new String[]{"money", "deadline", "ranges"}) m.put(f, number(r.p(f)));
            m.put("realName", r.p("user_name"));
            m.put("update_time", now());
            t("queue").add(m);
            return "success";
        });
        on("/admin.php/Hu/getAllMessage", r -> t("queue").isEmpty() ? o("status", 0) : o("status", 1, "data", t("queue")));
        on("/admin.php/Hu/deleteMessage", r -> {
            t("queue").removeIf(m -> s(m.get("id")).equals(r.p("id")));
            return "success";
        });
        on("/android_connect/insert_help_message.php", r -> {
            Map<String, Object> h = new LinkedHashMap<>();
            for (String f : HELP_FIELDS) h.put(f, r.p(f));
            h.put("time", now());
            t("help").add(h);
            return "success";
        });
        on("/android_connect/get_help_message.php", r -> o("help_message", t("help")));
        on("/android_connect/get_helpmessage_by_who.php", r -> o("help_message", where("help", "who", r.p("who"))));
        on("/android_connect/get_helpmessage_by_tasktype.php", r -> o("help_message", where("help", "tasktype", r.p("tasktype"))));
        on("/android_connect/help_push.php", r -> {
            Map<String, Object> push = new LinkedHashMap<>();
            for (String f : PUSH_FIELDS) push.put(f, r.p(f));
            push.put("time", now());
            t("pushes").add(push); // delivery to the users tagged "who" is the push service's job
            return "success";
        });
    }

    /** 1: on the roster and not registered; 2: already registered; 0: no such pair. */
    int rosterState(String realName, String jobNum) {
        Predicate<Map<String, Object>> pair = row -> s(row.get("realName")).equals(realName) && s(row.get("jobNum")).equals(jobNum);
        if (t("users").stream().anyMatch(pair)) return 2;
        return t("roster").stream().anyMatch(pair) ? 1 : 0;
    }

    /**
     * Questions matching the content. Chinese has no spaces, so a question matches when it shares
     * a "word" of two adjacent letters (a bigram of letters, digits or Han characters) with the
     * content, leaving out common function words (STOP_WORDS); the most shared bigrams come first.
     */
    List<Map<String, Object>> matchQuestions(String content) {
        Set<String> words = bigrams(content);
        words.removeAll(STOP_WORDS);
        List<Map<String, Object>> hits = new ArrayList<>();
        Map<Map<String, Object>, Long> score = new HashMap<>();
        for (Map<String, Object> q : t("questions")) {
            long shared = bigrams(s(q.get("question"))).stream().filter(words::contains).count();
            if (shared > 0) { hits.add(q); score.put(q, shared); }
        }
        hits.sort((a, b) -> Long.compare(score.get(b), score.get(a)));
        return hits;
    }

    static Set<String> bigrams(String text) {
        Set<String> out = new HashSet<>();
        String low = text.toLowerCase(Locale.ROOT);
        for (int i = 0; i + 1 < low.length(); i++)
            if (Character.isLetterOrDigit(low.charAt(i)) && Character.isLetterOrDigit(low.charAt(i + 1))) out.add(low.substring(i, i + 2));
        return out;
    }

    /** Posts passing the filter, oldest first. */
    List<Map<String, Object>> postsWhere(Predicate<Map<String, Object>> filter) {
        return t("posts").stream().filter(filter)
                .sorted(Comparator.comparing((Map<String, Object> p) -> s(p.get("update_time"))).thenComparing(p -> (Long) p.get("message_id")))
                .collect(Collectors.toList());
    }

    /** A post with its author's name and face image under the given keys. */
    Map<String, Object> post(Map<String, Object> p, String nameKey, String imageKey) {
        Map<String, Object> out = pick(p, "message_id", "user_id", "message_type", "message_text", "update_time", "message_url");
        Map<String, Object> u = first("users", "id", p.get("user_id"));
        out.put(nameKey, u == null ? "" : u.get("realName"));
        out.put(imageKey, u == null ? "" : u.get("faceImage"));
        return out;
    }

    // ---- HTTP ----

    static final class Part {
        final String filename; final byte[] bytes;
        Part(String filename, byte[] bytes) { this.filename = filename; this.bytes = bytes; }
    }

    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        String p(String name) { return params.getOrDefault(name, ""); }
    }

    void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                byte[] file = null;
                if (path.startsWith("/files/")) file = uploads.containsKey(path.substring(7)) ? uploads.get(path.substring(7)) : diskFile(path.substring(7));
                else if (path.startsWith("/user_image/")) file = userImages.get(path.substring(12));
                else if (path.startsWith("/app/") && path.endsWith(".apk")) file = diskFile(path.substring(5));
                if (file != null) { sendFile(ex, path, file); return; }
                Route route = routes.get(path);
                if (route == null) { send(ex, 404, "text/plain;charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8)); return; }
                Object answer = route.answer(parse(ex, body));
                if (answer instanceof String) send(ex, 200, "text/plain;charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json;charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        }
    }

    byte[] diskFile(String name) throws IOException {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        Path f = dir.resolve("files").resolve(name);
        return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    /** Sends a file, honouring "Range: bytes=N-" (and "bytes=N-M") with 206. */
    static void sendFile(HttpExchange ex, String path, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] se = range.substring(6).split("-", -1);
            long start = Long.parseLong(se[0]);
            long end = se[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(se[1]), data.length - 1);
            if (start >= data.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, "text/plain;charset=utf-8", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            send(ex, 206, contentType(path), Arrays.copyOfRange(data, (int) start, (int) end + 1));
        } else {
            send(ex, 200, contentType(path), data);
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = bytes.length == 0 || ex.getRequestMethod().equals("HEAD");
        if (ex.getRequestMethod().equals("HEAD")) ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
        ex.sendResponseHeaders(code, noBody ? -1 : bytes.length);
        if (!noBody) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "amr": return "audio/amr";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "pdf": return "application/pdf";
            case "doc": return "application/msword";
            case "xls": return "application/vnd.ms-excel";
            case "apk": return "application/vnd.android.package-archive";
            case "txt": return "text/plain;charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    /** Query string, then an x-www-form-urlencoded or multipart/form-data body. */
    static Req parse(HttpExchange ex, byte[] body) {
        Req r = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, r.params);
        String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/form-data")) {
            parseMultipart(body, param(type, "boundary"), r);
        } else if (body.length > 0 && (lower.isEmpty() || lower.startsWith("application/x-www-form-urlencoded"))) {
            String cs = param(type, "charset");
            parseForm(new String(body, StandardCharsets.ISO_8859_1), cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs), r.params);
        }
        return r;
    }

    static String param(String header, String name) {
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(name)) return kv[1].trim().replaceAll("^\"|\"$", "");
        }
        return null;
    }

    static void parseForm(String raw, Charset cs, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            // the raw text is ASCII (percent-escapes) or, when a client sent raw bytes, ISO-8859-1 of them
            into.put(decode(k, cs), decode(v, cs));
        }
    }

    static String decode(String s, Charset cs) {
        String ascii = new String(s.getBytes(StandardCharsets.ISO_8859_1), cs);
        try { return URLDecoder.decode(ascii, cs); } catch (IllegalArgumentException e) { return ascii; }
    }

    /** multipart/form-data: text fields go to params, parts with a filename to files. */
    static void parseMultipart(byte[] body, String boundary, Req r) {
        if (boundary == null) return;
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;                 // closing delimiter
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + delim, headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(all.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String disposition = head.lines().filter(l -> l.toLowerCase(Locale.ROOT).startsWith("content-disposition")).findFirst().orElse("");
            String name = param(disposition, "name"), filename = param(disposition, "filename");
            if (name != null) {
                if (filename != null) r.files.put(name, new Part(filename, content));
                else r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    // ---- small helpers ----

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, row.get(k));
        return m;
    }

    static String s(Object v) { return v == null ? "" : String.valueOf(v); }

    static long num(String v) {
        try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** A whole number as Long, a decimal one as Double, anything else 0. */
    static Number number(String v) {
        try { return Long.valueOf(v.trim()); } catch (NumberFormatException e) {
            try { return Double.valueOf(v.trim()); } catch (NumberFormatException e2) { return 0L; }
        }
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** A tiny JSON writer: Map, Collection, String, Number, Boolean and null. */
    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    static void write(StringBuilder b, Object v) {
        if (v == null) b.append("null");
        else if (v instanceof Number || v instanceof Boolean) b.append(v);
        else if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object item : (Collection<?>) v) { b.append(sep); write(b, item); sep = ","; }
            b.append(']');
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                }
            }
            b.append('"');
        }
    }
}
