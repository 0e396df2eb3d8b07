/*
 * Stand-in for the school servers (test code): the school list, the version check, the "school-interf/" JSON API
 * (gaps/endpoints.md and HELPERS.md), news and web-module pages, images and the APK download.
 * Built on the JDK's com.sun.net.httpserver; all data lives in memory, loaded from stubs/server/seed.json.
 * Tests: SchoolServer s = SchoolServer.start(); ... s.root() ...; s.stop();
 */
package dino.banch.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each instance reads the seed file afresh and keeps its own maps, tokens and port, so separately
 * started servers share no state and changes made through one never reach another.
 */
public class SchoolServer {

    /**
     * With HTML escaping off, characters such as '=', '&' and '<' in URLs and HTML go into the
     * JSON as they are rather than as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String API = "school-interf/";
    /**
     * Each subject in the today-subject answer carries exactly these keys in this order; a key the
     * seed subject lacks is sent as an empty string.
     */
    private static final String[] SUBJECT_KEYS = {"beginTime", "beginWeek", "day", "endWeek", "long", "mono", "place",
            "score", "stuName", "subjectName", "teacherName", "timeLong"};

    private final HttpServer http;
    private final String root;
    private final JsonObject seed;
    /**
     * These are the seed's own user objects, so mobileBind and updatePwd change them in place and
     * later logins and lookups see the change.
     */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();   // userId -> user (password, mobile change)
    private final List<JsonObject> groups = new ArrayList<>();             // news groups of every type
    private final Map<String, JsonObject> items = new LinkedHashMap<>();   // news id -> item, with its "type"
    /**
     * Filled once per news item by addItem, so every known item id has a set here; the sets are
     * copies, and liking changes them but not the seed's arrays.
     */
    private final Map<String, Set<String>> thumbs = new HashMap<>();       // news id -> ids of users who like it
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> notices = new ArrayList<>();            // with "receivers", "reads", "replies"
    /**
     * Tokens have no expiry: each login adds one, and only updatePwd removes them, all of one
     * user's at once.
     */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();  // token -> userId
    /**
     * Holds at most one code per mobile; a new sendSms replaces the old code, and a successful
     * bind or password change removes it.
     */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>(); // mobile -> last code sent
    private final Random random = new Random();
    /**
     * nextId increments this before use, so the first comment or reply created gets id "1001", the
     * next "1002", and so on.
     */
    private long lastId = 1000;

    /** Reported by version/check.jhtml (android, androidVersionCode, andForcedUpdate); tests may change them. */
    public volatile String versionName, versionCode, forcedUpdate;
    /** The day getTodaySubject answers for; null = today. */
    public volatile LocalDate today;

    /** Starts on 127.0.0.1 with a free port; the seed is read from stubs/server/seed.json (project root = cwd). */
    public static SchoolServer start() {
        try {
            // The path is relative, so it resolves against the working directory; a missing or
            // unreadable file comes out as UncheckedIOException.
            return new SchoolServer(Path.of("stubs/server/seed.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private SchoolServer(Path seedFile) throws IOException {
        seed = JsonParser.parseString(Files.readString(seedFile, UTF_8)).getAsJsonObject();
        for (JsonObject u : list(seed, "users")) users.put(s(u, "userId"), u);
        for (JsonObject g : list(seed, "newsGroups")) {
            groups.add(g);
            // Items inside a group are indexed with the group's type, so newsList can also list
            // them by that type.
            for (JsonObject it : list(g, "contentList")) addItem(it, s(g, "type"));
        }
        for (JsonObject it : list(seed, "eduNews")) addItem(it, "eduNews");
        comments.addAll(list(seed, "comments"));
        for (JsonObject n : list(seed, "notices")) {
            // Makes sure all three arrays exist, because informDetail and informReply add to them
            // through getAsJsonArray, which finds nothing for a missing key.
            for (String k : new String[]{"receivers", "reads", "replies"}) if (!n.has(k)) n.add(k, new JsonArray());
            notices.add(n);
        }
        JsonObject v = seed.getAsJsonObject("version");
        setVersion(s(v, "android"), s(v, "androidVersionCode"), s(v, "andForcedUpdate"));

        // Port 0 lets the system choose a free port, and backlog 0 means the system default; no
        // executor is set, so requests run on the server's own thread.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root can only be built after binding, since the port is not known before; every
        // absolute URL the server hands out starts with it.
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        // One context on "/" receives every path, and handle then chooses between the JSON API and
        // pages.
        http.createContext("/", this::handle);
        http.start();
    }

    private void addItem(JsonObject it, String type) {
        it.addProperty("type", type);
        items.put(s(it, "id"), it);
        // strings returns a new set, so later likes change only this map, never the item's
        // "thumbs" array in the seed.
        thumbs.put(s(it, "id"), strings(it, "thumbs"));
    }

    /** "http://127.0.0.1:<port>/" */
    public String root() {
        return root;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last 6-digit code sent to this mobile by smsAction/sendSms.jhtml, or null. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Sets what the version check reports, e.g. setVersion("1.1", "2", "1") for a newer forced update. */
    public void setVersion(String name, String code, String forced) {
        versionName = name;
        versionCode = code;
        forcedUpdate = forced;
    }

    /* ------------------------------------------------ HTTP ------------------------------------------------ */

    /** All exchanges run on the server's single dispatcher thread, so the in-memory state needs no locks. */
    private void handle(HttpExchange ex) throws IOException {
        try {
            // The decoded path without its leading slash, e.g.
            // "/school-interf/appAction/login.jhtml" becomes
            // "school-interf/appAction/login.jhtml", which matches the route names in call.
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = form(ex);
            // Every path ending in .jhtml is answered as JSON with HTTP 200, even when refused;
            // all other paths go to page.
            if (path.endsWith(".jhtml")) {
                send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(call(path, p)).getBytes(UTF_8));
            } else {
                page(ex, path, p);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            // Closing in finally ends the exchange even after an error, so the client is never
            // left waiting on an open response.
            ex.close();
        }
    }

    /** Query string and form-encoded body together; empty values count as absent. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        // The query comes first and the body second, so a key present in both keeps the body's
        // value: "?a=1" with body "a=2" gives a=2.
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = pair.indexOf('=');
            // Pairs with no '=', an empty key or an empty value are dropped: "x=" and "=y" both
            // leave nothing, so arg later reports them as "".
            if (i > 0 && i < pair.length() - 1) {
                // The raw query is decoded only here; URLDecoder also turns '+' into a space.
                p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The exact length is announced before any body bytes are written, as HttpExchange
        // requires.
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /* ------------------------------------------------ JSON API ------------------------------------------------ */

    /** A refused call: answered with code 500 and this message. */
    private static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    private JsonObject call(String path, Map<String, String> p) {
        try {
            // The school list and the version check are the only calls that sit outside the
            // school-interf/ prefix and need no token.
            if (path.equals("school/list.jhtml")) return ok("ok", schools());
            if (path.equals("version/check.jhtml")) {
                return ok("ok", obj("android", versionName, "androidVersionCode", versionCode, "andForcedUpdate", forcedUpdate));
            }
            if (!path.startsWith(API)) throw new Refused("接口不存在");
            String route = path.substring(API.length());
            // Login is the only API route answered without a token; every route below first
            // resolves the token to a user.
            if (route.equals("appAction/login.jhtml")) return login(p);
            JsonObject me = users.get(tokens.getOrDefault(arg(p, "token"), ""));
            // An unknown or missing token finds no user and is refused before any route runs.
            if (me == null) throw new Refused("请重新登录");
            switch (route) {
                case "cmsContent/groupList.jhtml": return groupList(p, me);
                case "cmsContent/newsList.jhtml": return newsList(p, me);
                case "cmsContent/doThumbs.jhtml": return doThumbs(p, me);
                case "cmsComment/addComment.jhtml": return addComment(p, me);
                case "cmsComment/list.jhtml": return commentList(p);
                case "appLication/list.jhtml": return ok("ok", apps());
                case "appLication/getHomeMenu.jhtml": return ok("ok", links(list(seed, "homeMenu"), "pid", "title"));
                case "appLication/getTodaySubject.jhtml": return todaySubject();
                case "inForm/getTreeOrg.jhtml": return treeOrg(p, me);
                case "inForm/list.jhtml": return informList(p, me);
                case "inForm/detail.jhtml": return informDetail(p, me);
                case "inForm/reply.jhtml": return informReply(p, me);
                case "inForm/queryWhfjl.jhtml": return notReplied(p, me);
                case "smsAction/sendSms.jhtml": return sendSms(p);
                case "users/mobileBind.jhtml": return mobileBind(p, me);
                case "users/updatePwd.jhtml": return updatePwd(p, me);
                default: throw new Refused("接口不存在");
            }
        } catch (Refused r) {
            // A refusal still goes out as HTTP 200; the failure shows only in the body as code 500
            // and status 1 with the message.
            return obj("code", 500, "status", 1, "msg", r.getMessage());
        }
    }

    private static JsonObject ok(String msg, Object data) {
        // The success envelope is code 200 and status 0, and data may be an object, an array or a
        // plain string.
        return obj("code", 200, "status", 0, "msg", msg, "data", data);
    }

    private JsonArray schools() {
        JsonArray a = new JsonArray();
        for (JsonObject sc : list(seed, "schools")) {
            // domain is this server's own root, so the app sends its later calls back here;
            // relative icon and greeting URLs are made absolute.
            a.add(obj("domain", root, "icon", abs(s(sc, "icon")), "name", s(sc, "name"), "greeting", s(sc, "greeting"),
                    "greetingUrl", abs(s(sc, "greetingUrl"))));
        }
        return a;
    }

    private JsonObject login(Map<String, String> p) {
        // Only the submitted values are trimmed, not the seed's; the first user in seed order
        // whose userCode matches is the one checked.
        JsonObject u = users.values().stream().filter(x -> s(x, "userCode").equals(arg(p, "userCode").trim()))
                .findFirst().orElse(null);
        if (u == null || !s(u, "userPwd").equals(arg(p, "userPwd").trim())) throw new Refused("用户名或密码错误");
        // A random UUID without dashes, 32 hex characters; earlier tokens of the same user stay
        // valid.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u, "userId"));
        // The URL fields and errmsg are always empty, while userType, mobileBind and pwdRank go
        // out as numbers, with 0 where the seed value is missing or not numeric.
        return ok("登录成功", obj("token", token, "userCode", s(u, "userCode"), "userName", s(u, "userName"),
                "userId", s(u, "userId"), "errCode", "0", "userType", num(u, "userType"), "errmsg", "", "htqUrl", "",
                "jwurl", "", "tzUrl", "", "xyUrl", "", "tzqx", s(u, "tzqx"), "userIcon", abs(s(u, "userIcon")),
                "bjmc", s(u, "bjmc"), "xibie", s(u, "xibie"), "mobile", s(u, "mobile"), "mobileBind", num(u, "mobileBind"),
                "pwdRank", num(u, "pwdRank"), "bjId", s(u, "bjId"), "schoolId", s(u, "schoolId")));
    }

    /* ---- news ---- */

    /** News groups of one type, newest first; the page comes from pageNo, else pageIndex. */
    private JsonObject groupList(Map<String, String> p, JsonObject me) {
        String type = arg(p, "type");
        // An empty type lists all groups. createTime is sorted as text, so values of the same
        // length and format sort in time order.
        List<JsonObject> found = groups.stream().filter(g -> type.isEmpty() || type.equals(s(g, "type")))
                .sorted(Comparator.comparing((JsonObject g) -> s(g, "createTime")).reversed()).collect(Collectors.toList());
        // Paging covers groups only; each group on the page carries all of its items.
        return ok("ok", paged(found, p, g -> {
            JsonArray content = new JsonArray();
            for (JsonObject it : list(g, "contentList")) content.add(newsItem(it, me));
            // contentIds lists the group's item ids in seed order, joined with commas, e.g.
            // "1001,1002".
            String ids = list(g, "contentList").stream().map(it -> s(it, "id")).collect(Collectors.joining(","));
            return obj("id", s(g, "id"), "type", s(g, "type"), "createTime", s(g, "createTime"), "contentIds", ids,
                    "contentList", content);
        }));
    }

    private JsonObject newsItem(JsonObject it, JsonObject me) {
        String id = s(it, "id"), creatOn = s(it, "creatOn");
        // content holds the URL of the news page, not the text; commentCount is a string here;
        // updateOn, updateBy, top and sort fall back to creatOn, creatBy, "0" and "0".
        return obj("id", id, "name", s(it, "name"), "imgPath", abs(s(it, "imgPath")), "content", newsPage(id),
                "isThumbs", liked(id, me), "commentCount", String.valueOf(commentCount(id)), "viewCount", s(it, "viewCount"),
                "creatOn", creatOn, "creatBy", s(it, "creatBy"), "updateOn", or(s(it, "updateOn"), creatOn),
                "updateBy", or(s(it, "updateBy"), s(it, "creatBy")), "top", or(s(it, "top"), "0"),
                "sort", or(s(it, "sort"), "0"), "typeStr", s(it, "typeStr"));
    }

    /** Single news items of a type (default eduNews), newest first; id, commentCount and updateOn as numbers. */
    private JsonObject newsList(Map<String, String> p, JsonObject me) {
        String type = or(arg(p, "type"), "eduNews");
        // items also holds group items under their group's type. updateOn is parsed as a
        // millisecond number, where a missing value counts as 0 and sorts last, and a non-numeric
        // one fails the request with HTTP 500.
        List<JsonObject> found = items.values().stream().filter(it -> type.equals(s(it, "type")))
                .sorted(Comparator.comparingLong((JsonObject it) -> ms(it, "updateOn")).reversed()).collect(Collectors.toList());
        return ok("ok", paged(found, p, it -> {
            String id = s(it, "id");
            // id is sent as a JSON number, so an item listed here needs a numeric id; commentCount
            // is also a number here, unlike in newsItem.
            return obj("id", Long.parseLong(id), "name", s(it, "name"), "imgPath", abs(s(it, "imgPath")),
                    "content", newsPage(id), "isThumbs", liked(id, me), "commentCount", commentCount(id),
                    "viewCount", s(it, "viewCount"), "updateOn", ms(it, "updateOn"));
        }));
    }

    private String newsPage(String id) {
        // page serves this URL: it takes the text between the last slash and ".html" as the news
        // id.
        return root + API + "cms/page/" + id + ".html";
    }

    private String liked(String newsId, JsonObject me) {
        // The set always exists for an item id, since addItem made one; the answer is "1" or "0"
        // as a string.
        return thumbs.get(newsId).contains(s(me, "userId")) ? "1" : "0";
    }

    private long commentCount(String newsId) {
        // A full scan of all comments on each call, counting those whose contentId matches.
        return comments.stream().filter(c -> newsId.equals(s(c, "contentId"))).count();
    }

    private JsonObject news(Map<String, String> p) {
        // An unknown or missing contentId is refused, so likes and comments only attach to known
        // items.
        JsonObject it = items.get(arg(p, "contentId"));
        if (it == null) throw new Refused("内容不存在");
        return it;
    }

    /** isThumbs is the wanted state: "1" like, "0" unlike. */
    private JsonObject doThumbs(Map<String, String> p, JsonObject me) {
        // The set is changed in place, which is what makes liked() report the new state. Liking
        // twice leaves one entry, unliking something not liked changes nothing, and any isThumbs
        // other than "1" counts as unlike.
        Set<String> likers = thumbs.get(s(news(p), "id"));
        boolean like = "1".equals(arg(p, "isThumbs"));
        if (like) likers.add(s(me, "userId"));
        else likers.remove(s(me, "userId"));
        return ok(like ? "点赞成功" : "已取消点赞", like ? "1" : "0");
    }

    /** The comment is the token holder's (the app sends the same id as creatBy). */
    private JsonObject addComment(Map<String, String> p, JsonObject me) {
        String text = arg(p, "content").trim();
        // Empty or whitespace-only text is refused before the item is looked up, so that message
        // wins over an unknown contentId.
        if (text.isEmpty()) throw new Refused("评论内容不能为空");
        // creatOn is the current time in milliseconds as a string, which commentList's numeric
        // sort relies on.
        comments.add(obj("id", nextId(), "contentId", s(news(p), "id"), "userId", s(me, "userId"), "content", text,
                "creatOn", String.valueOf(System.currentTimeMillis())));
        return ok("评论成功", "评论成功");
    }

    private JsonObject commentList(Map<String, String> p) {
        String id = arg(p, "contentId");
        // An unknown contentId gives an empty page, not a refusal.
        List<JsonObject> found = comments.stream().filter(c -> id.equals(s(c, "contentId")))
                .sorted(Comparator.comparingLong((JsonObject c) -> ms(c, "creatOn")).reversed()).collect(Collectors.toList());
        return ok("ok", paged(found, p, c -> {
            // A comment whose author is not a user comes out with empty icon and name, because
            // user() returns an empty object.
            JsonObject u = user(s(c, "userId"));
            return obj("icon", abs(s(u, "userIcon")), "userName", s(u, "userName"), "content", s(c, "content"),
                    "creatOn", s(c, "creatOn"));
        }));
    }

    /* ---- apps, home menu, timetable ---- */

    private JsonArray apps() {
        JsonArray a = new JsonArray();
        // Each app group keeps its title, and each of its rows gets the standard link fields plus
        // subtitle.
        for (JsonObject g : list(seed, "apps")) a.add(obj("title", s(g, "title"), "rows", links(list(g, "rows"), "subtitle")));
        return a;
    }

    /** App entries with icon and url made absolute; keys are the seed keys given plus nativehead and needParam. */
    private JsonArray links(List<JsonObject> rows, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            // For example, links(rows, "pid", "title") gives each row icon, url, nativehead,
            // needParam, pid and title.
            JsonObject o = obj("icon", abs(s(r, "icon")), "url", abs(s(r, "url")), "nativehead", s(r, "nativehead"),
                    "needParam", s(r, "needParam"));
            for (String k : keys) o.addProperty(k, s(r, k));
            a.add(o);
        }
        return a;
    }

    /** Subjects of today's weekday (1 = Monday); the week counts from the seed's termStart. */
    private JsonObject todaySubject() {
        LocalDate d = today != null ? today : LocalDate.now();
        // The ISO weekday, 1 for Monday to 7 for Sunday, compared as text with each subject's
        // "day", e.g. Wednesday matches "3".
        int weekday = d.getDayOfWeek().getValue();
        JsonObject tt = seed.getAsJsonObject("timetable");
        // Counts whole weeks since termStart, plus one: days 0 to 6 after the start are week 1,
        // and 9 days after is 1 + 1 = week 2; days before the start are held at week 1.
        long week = Math.max(1, ChronoUnit.WEEKS.between(LocalDate.parse(s(tt, "termStart")), d) + 1);
        JsonArray subject = new JsonArray();
        for (JsonObject sub : list(tt, "subjects")) {
            if (!String.valueOf(weekday).equals(s(sub, "day"))) continue;
            JsonObject o = new JsonObject();
            for (String k : SUBJECT_KEYS) o.addProperty(k, s(sub, k));
            subject.add(o);
        }
        // weekday - 1 picks one of the seven characters, so Monday takes the first and Sunday the
        // last.
        return ok("ok", obj("date", d.getMonthValue() + "月" + d.getDayOfMonth() + "日",
                "zhouji2", "星期" + "一二三四五六日".charAt(weekday - 1), "week", String.valueOf(week),
                "url", abs(s(tt, "url")), "subject", subject));
    }

    /* ---- organisation tree ---- */

    /**
     * No pkParent: the root depts of the user's school; a dept id: its child depts and its members.
     * tzqx "0" (param, else the user's own) limits everything to the user's own dept (bjId): the root level
     * shows only that dept, it has no child depts, and any other dept is empty.
     */
    private JsonObject treeOrg(Map<String, String> p, JsonObject me) {
        String parent = arg(p, "pkParent"), school = s(me, "schoolId"), own = s(me, "bjId");
        // An explicit tzqx parameter wins over the user's own value; an empty or absent one falls
        // back to the user's.
        boolean ownOnly = "0".equals(or(arg(p, "tzqx"), s(me, "tzqx")));
        JsonArray deptlist = new JsonArray(), usersList = new JsonArray();
        for (JsonObject d : list(seed, "depts")) {
            // Depts of other schools never show, at any level.
            if (!school.equals(s(d, "pkOrg"))) continue;
            // When limited, the own dept appears only at the root level (no pkParent) and no child
            // depts are ever listed; otherwise depts whose pkParent equals the request's appear,
            // and with no pkParent those whose pkParent is empty.
            if (ownOnly ? parent.isEmpty() && own.equals(s(d, "id")) : parent.equals(s(d, "pkParent"))) {
                deptlist.add(obj("code", s(d, "code"), "createTime", s(d, "createTime"), "id", s(d, "id"), "isDeleted", "0",
                        "name", s(d, "name"), "pkDept", s(d, "id"), "pkOrg", s(d, "pkOrg"), "pkParent", s(d, "pkParent"),
                        "ts", s(d, "createTime"), "updateTime", s(d, "createTime")));
            }
        }
        // Members are listed only when a dept is given, and when limited only for the user's own
        // dept; a member is any user of the same school whose bjId is that dept.
        if (!parent.isEmpty() && (!ownOnly || parent.equals(own))) {
            for (JsonObject u : users.values()) {
                if (!school.equals(s(u, "schoolId")) || !parent.equals(s(u, "bjId"))) continue;
                JsonObject o = obj("id", s(u, "userId"), "code", s(u, "userCode"), "name", s(u, "userName"),
                        "gender", s(u, "gender"), "mobile", s(u, "mobile"), "isDeleted", "0", "pkDept", parent,
                        "pkOrg", school, "pkParent", parent, "xueyuan", s(u, "xibie"),
                        "zhiwu", num(u, "userType") == 0 ? "教师" : "学生");
                // These keys are sent empty so every member row has the same full set of keys.
                for (String k : new String[]{"cardid", "createTime", "csrq", "email", "encodetype", "gangwei", "homepHone",
                        "password", "ts", "updateTime", "xuesheng", "zaixiao", "zhuanye"}) o.addProperty(k, "");
                usersList.add(o);
            }
        }
        return ok("ok", obj("deptlist", deptlist, "usersList", usersList));
    }

    /* ---- notices ---- */

    /** A notice the user may see: one they receive or created. */
    private JsonObject notice(String id, JsonObject me) {
        // An unknown id and a notice the user may not see get the same refusal.
        for (JsonObject n : notices) if (s(n, "id").equals(id) && sees(n, me)) return n;
        throw new Refused("通知不存在");
    }

    private static boolean sees(JsonObject n, JsonObject me) {
        String uid = s(me, "userId");
        return uid.equals(s(n, "createBy")) || strings(n, "receivers").contains(uid);
    }

    private static Set<String> repliers(JsonObject n) {
        // Collapses the replies to the set of userIds that replied, so several replies by one user
        // count once.
        return list(n, "replies").stream().map(r -> s(r, "createBy")).collect(Collectors.toSet());
    }

    /** One list row; for the creator isRead is "1". */
    private JsonObject informRow(JsonObject n, JsonObject me) {
        String uid = s(me, "userId");
        JsonObject by = user(s(n, "createBy"));
        Set<String> receivers = strings(n, "receivers");
        // The creator always counts as having read the notice; anyone else only after opening
        // informDetail.
        boolean read = uid.equals(s(n, "createBy")) || strings(n, "reads").contains(uid);
        // userids and userCount come from the receivers set, so duplicate ids count once; orgid is
        // the creator's school, or empty if the creator is not a user.
        return obj("id", s(n, "id"), "content", s(n, "content"), "createBy", s(n, "createBy"), "createOn", s(n, "createOn"),
                "deptids", s(n, "deptids"), "hfbs", s(n, "hfbs"), "imgpath", absList(s(n, "imgpath")),
                "orgid", s(by, "schoolId"), "type", num(n, "type"), "userids", String.join(",", receivers),
                "userCount", String.valueOf(receivers.size()), "isReply", repliers(n).contains(uid) ? "1" : "0",
                "isRead", read ? "1" : "0", "userName", s(by, "userName"));
    }

    /** Notices of a type ("1" school, "2" class) the user receives or created, newest first. */
    private JsonObject informList(Map<String, String> p, JsonObject me) {
        String type = arg(p, "type");
        // An empty type lists notices of every type; createOn is sorted as a millisecond number.
        List<JsonObject> found = notices.stream().filter(n -> (type.isEmpty() || type.equals(s(n, "type"))) && sees(n, me))
                .sorted(Comparator.comparingLong((JsonObject n) -> ms(n, "createOn")).reversed()).collect(Collectors.toList());
        return ok("ok", paged(found, p, n -> informRow(n, me)));
    }

    /** The notice with its replies (newest first); marks it read for the user. */
    private JsonObject informDetail(Map<String, String> p, JsonObject me) {
        JsonObject n = notice(arg(p, "id"), me);
        // The user is marked read on the stored notice, at most once, and before the row is built,
        // so this answer already shows isRead "1".
        if (!strings(n, "reads").contains(s(me, "userId"))) n.getAsJsonArray("reads").add(s(me, "userId"));
        JsonObject o = informRow(n, me);
        // strings returns a copy, so removing repliers changes only this count, never the notice's
        // receivers; e.g. 5 receivers with 2 replied gives notReplyCount 3.
        Set<String> waiting = strings(n, "receivers");
        waiting.removeAll(repliers(n));
        o.addProperty("notReplyCount", waiting.size());
        JsonArray replyList = new JsonArray();
        List<JsonObject> replies = list(n, "replies");
        // list returns a new list, so this sort changes the response order only, not the stored
        // replies.
        replies.sort(Comparator.comparingLong((JsonObject r) -> ms(r, "createOn")).reversed());
        for (JsonObject r : replies) {
            JsonObject u = user(s(r, "createBy"));
            replyList.add(obj("id", s(r, "id"), "content", s(r, "content"), "createBy", s(r, "createBy"),
                    "createOn", s(r, "createOn"), "imgpath", absList(s(r, "imgpath")), "informId", s(n, "id"),
                    "orgid", s(u, "schoolId"), "icon", abs(s(u, "userIcon")), "userName", s(u, "userName")));
        }
        o.add("replyList", replyList);
        return ok("ok", o);
    }

    private JsonObject informReply(Map<String, String> p, JsonObject me) {
        String text = arg(p, "content").trim();
        // Empty text is refused before the notice is looked up.
        if (text.isEmpty()) throw new Refused("回复内容不能为空");
        JsonObject n = notice(arg(p, "informId"), me);
        // The reply goes into the notice's own array, so informDetail, notReplied and isReply all
        // see it at once.
        n.getAsJsonArray("replies").add(obj("id", nextId(), "createBy", s(me, "userId"), "content", text,
                "createOn", String.valueOf(System.currentTimeMillis()), "imgpath", ""));
        return ok("回复成功", "回复成功");
    }

    /** Receivers who have not replied, grouped by class; paged by groups. */
    private JsonObject notReplied(Map<String, String> p, JsonObject me) {
        JsonObject n = notice(arg(p, "informId"), me);
        Set<String> replied = repliers(n);
        // Insertion order keeps classes in the order their first unreplied receiver appears.
        Map<String, JsonObject> byClass = new LinkedHashMap<>();
        for (String uid : strings(n, "receivers")) {
            if (replied.contains(uid)) continue;
            JsonObject u = user(uid);
            // The class entry is made when its first unreplied member appears, and every member
            // after that is appended to its userList.
            byClass.computeIfAbsent(s(u, "bjId"), d -> obj("bjmc", s(u, "bjmc"), "informId", s(n, "id"), "pkDept", d,
                    "userList", new JsonArray()))
                    .getAsJsonArray("userList").add(obj("userCode", s(u, "userCode"), "userName", s(u, "userName")));
        }
        // Pages count classes, not users: pageSize 10 gives up to 10 classes with all of their
        // members.
        return ok("ok", paged(new ArrayList<>(byClass.values()), p, g -> g));
    }

    /* ---- SMS, phone binding, password ---- */

    private JsonObject sendSms(Map<String, String> p) {
        String mobile = arg(p, "mobile");
        // Exactly 11 digits starting with 1; anything else is refused and no code is stored.
        if (!mobile.matches("1\\d{10}")) throw new Refused("手机号格式不正确");
        // Zero-padded to six digits, e.g. 4217 becomes "004217"; no SMS is sent, and tests read
        // the code through smsCode.
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1_000_000)));
        return ok("验证码已发送", "");
    }

    private void checkCode(String mobile, Map<String, String> p) {
        // A missing smsCode, or a mobile that was never sent a code, never matches.
        if (!arg(p, "smsCode").equals(smsCodes.get(mobile))) throw new Refused("验证码错误");
    }

    private JsonObject mobileBind(Map<String, String> p, JsonObject me) {
        String mobile = arg(p, "mobile");
        checkCode(mobile, p);
        // The code is removed only after it matched, so it cannot be used twice.
        smsCodes.remove(mobile);
        me.addProperty("mobile", mobile);
        me.addProperty("mobileBind", 1);
        return ok("绑定成功", "");
    }

    /** Needs a code sent to the bound mobile; the new password replaces the old one and every token of the user ends. */
    private JsonObject updatePwd(Map<String, String> p, JsonObject me) {
        String mobile = arg(p, "mobile"), pwd = arg(p, "newPwd").trim();
        // The mobile must be bound and equal to the user's stored one before the code is even
        // checked.
        if (num(me, "mobileBind") != 1 || !mobile.equals(s(me, "mobile"))) throw new Refused("手机号与绑定手机不一致");
        checkCode(mobile, p);
        // The length is checked after the code but before the code is removed, so a too-short
        // password leaves the code usable for another try.
        if (pwd.length() < 6) throw new Refused("密码长度不能少于6位");
        smsCodes.remove(mobile);
        me.addProperty("userPwd", pwd);
        // Removes every token of this user, including the one used for this call, so the app has
        // to log in again.
        tokens.values().removeIf(s(me, "userId")::equals);
        return ok("修改成功", "");
    }

    /* ------------------------------------------------ pages and files (GET) ------------------------------------------------ */

    private void page(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        JsonObject pages = seed.getAsJsonObject("pages");
        // Drops everything up to the last slash and a trailing ".html":
        // "school-interf/cms/page/1005.html" gives "1005"; other paths give "".
        String newsId = path.startsWith(API + "cms/page/") ? path.replaceAll(".*/|\\.html$", "") : "";
        String html;
        if (path.startsWith("static/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", png(path));
            return;
        } else if (path.equals("download/app.apk")) {
            // 32 KiB of random bytes, different on each download; only the size and content type
            // stay fixed.
            byte[] apk = new byte[32 * 1024];
            random.nextBytes(apk);
            send(ex, 200, "application/vnd.android.package-archive", apk);
            return;
        } else if (items.containsKey(newsId)) {
            JsonObject it = items.get(newsId);
            // The item's stored text is escaped; its name is escaped by html().
            html = html(s(it, "name"), "<img src=\"" + abs(s(it, "imgPath")) + "\" width=\"100%\"><p>" + esc(s(it, "text")) + "</p>");
        } else if (pages.has(path)) {
            JsonObject pg = pages.getAsJsonObject(path);
            // The img tag appears only when the page has an image in the seed.
            String img = s(pg, "img").isEmpty() ? "" : "<img src=\"" + abs(s(pg, "img")) + "\">";
            // the query shows which user parameters the app appended; the links fire the app's page hooks
            html = html(s(pg, "title"), img + "<p>" + esc(s(pg, "text")) + "</p><p id=\"query\">"
                    + esc(new TreeMap<>(p).toString()) + "</p><p><a href=\"zsbcaction://close\">关闭</a> "
                    + "<a href=\"zsbcaction://trainsign\">签到完成</a> <a href=\"zsbcaction://tel:10086\">电话</a> "
                    + "<a href=\"zsbcaction://richScan=onScan\">扫一扫</a></p>"
                    + "<script>function onScan(t){document.getElementById('query').textContent=t;}</script>");
        } else {
            // Anything not matched above, including a news id that is not a known item, gets a
            // plain 404.
            send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(UTF_8));
            return;
        }
        send(ex, 200, "text/html;charset=UTF-8", html.getBytes(UTF_8));
    }

    private static String html(String title, String body) {
        // The title is escaped, but the body is put in as given, so callers escape their own text.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        // '&' has to be replaced first; otherwise the '&' of the entities added after it would be
        // escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 16x16 single-colour PNG, the colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        // The same name always gives the same colour; the shifts below take its three low bytes as
        // red, green and blue, and the top byte is ignored.
        int n = 16, rgb = name.hashCode();
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        // Closing this stream finishes the zlib data, which must happen before the IDAT chunk
        // reads pixels.
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < n; y++) {
                // Each scanline starts with a filter-type byte, followed by 16 pixels of 3 bytes
                // each.
                z.write(0); // filter: none
                for (int x = 0; x < n; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed eight-byte PNG signature.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // 13 header bytes: width and height 16, bit depth 8, colour type 2 (RGB), then default
        // compression, filter and no interlace.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(n).putInt(n).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        // The CRC covers the type and the data but not the length field, as PNG requires.
        crc.update(type.getBytes(UTF_8));
        crc.update(data);
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        // writeBytes keeps the low byte of each char, which suits the ASCII chunk names used here.
        d.writeBytes(type);
        d.write(data);
        // The 32-bit CRC value is written unsigned through the int cast.
        d.writeInt((int) crc.getValue());
    }

    /* ------------------------------------------------ helpers ------------------------------------------------ */

    /** {"pageNo","pageSize","total","result"}: one page (pageNo, else pageIndex, else 1; pageSize, else 10). */
    private static JsonObject paged(List<JsonObject> all, Map<String, String> p, Function<JsonObject, JsonObject> row) {
        // pageNo wins over pageIndex; missing or non-numeric values fall back to 1, and zero or
        // negative ones are raised to 1.
        int no = Math.max(1, toInt(or(arg(p, "pageNo"), arg(p, "pageIndex")), 1));
        int size = Math.max(1, toInt(arg(p, "pageSize"), 10));
        JsonArray result = new JsonArray();
        // For example, 25 rows with pageNo 3 and pageSize 10 gives indexes 20 to 24, so 5 rows; a
        // page past the end gives an empty result, while total still says 25.
        for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++) result.add(row.apply(all.get(i)));
        return obj("pageNo", no, "pageSize", size, "total", all.size(), "result", result);
    }

    /** JSON object from key/value pairs (String, Number or JsonElement values). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Keys and values alternate and each key must be a String; an odd count fails on the
        // missing last value.
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            // Json elements are attached as they are, numbers stay numeric, and anything else
            // becomes its toString, with null as "".
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    private JsonObject user(String id) {
        // An unknown id gives an empty object, so every field read from it is "" and every number
        // 0.
        return users.getOrDefault(id, new JsonObject());
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    /** Seed URLs are relative to the server root. */
    private String abs(String url) {
        // Empty values and full http(s) URLs are kept as they are; "static/a.png" becomes root +
        // "static/a.png".
        return url.isEmpty() || url.startsWith("http") ? url : root + url;
    }

    private String absList(String csv) {
        // Each comma-separated path is made absolute on its own, e.g. "a.png,b.png" becomes two
        // full URLs.
        return csv.isEmpty() ? "" : Arrays.stream(csv.split(",")).map(this::abs).collect(Collectors.joining(","));
    }

    private static String arg(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static String or(String value, String fallback) {
        return value.isEmpty() ? fallback : value;
    }

    private static int toInt(String s, int fallback) {
        try {
            // Empty or non-numeric text, which s() and arg() produce for missing values, gives the
            // fallback.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing keys and JSON null give "", primitives their text, and arrays or objects their
        // JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key) {
        return toInt(s(o, key), 0);
    }

    private static long ms(JsonObject o, String key) {
        // A missing value counts as 0; non-numeric text throws NumberFormatException, which handle
        // answers with HTTP 500.
        return Long.parseLong(or(s(o, key), "0"));
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        // A new list each time, so callers may sort it without touching the seed; every element
        // must be an object.
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static Set<String> strings(JsonObject o, String key) {
        Set<String> set = new LinkedHashSet<>();
        // A fresh set in seed order, with duplicates dropped; changing it never touches the stored
        // array.
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) set.add(e.getAsString());
        return set;
    }
}
