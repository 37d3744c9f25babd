// The backend replacement: stands in for the app's servers (see the class comment below and README).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the app's backend: the hosts of UrlManager (app2, suggest2, upload and m.server.example,
 * also the other m.* page hosts the code opens) served by one JDK HTTP server that the app reaches through
 * the JVM proxy setting (http.proxyHost/http.proxyPort). Requests arrive with absolute URIs and are routed
 * by host and path. State lives in memory, seeded from data.json beside this file (or -Dbackend.data).
 * Answers use the app's envelope {"code":0,"desc":"","data":...}; 450 asks for login, 403 means the
 * ticket's token is no longer valid.
 */
public class Backend {
    static final String SMS_SALT = "YOUR_SMS_MAC_SALT";  // LoginActivity, BindActivity, OrderActivity
    static final String TICKET_KEY = "YOUR_AES128_KEY!"; // TicketBuilder
    static final int SIZE = 5;
    static final String[] PERIODS = {"morning", "lunch", "afternoon", "supper", "night"};
    static final String[] PERIOD_NAMES = {"上午", "中午", "下午", "晚上", "夜生活"};
    static final Gson GSON = new Gson();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject db;
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, Integer> smsTimes = new HashMap<>();
    private final Map<String, byte[]> pics = new HashMap<>();
    private final Random random = new Random();
    private int seq = 1000;

    static class Api extends RuntimeException {
        final int code;
        final Object data;

        Api(int code, String desc) {
            this(code, desc, null);
        }

        Api(int code, String desc, Object data) {
            super(desc);
            this.code = code;
            this.data = data;
        }
    }

    static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    class Req {
        String host, path, method;
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        JsonObject ticket = new JsonObject(), me;
        String uid = "";

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int d) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return d;
            }
        }
    }

    private Backend(int port, JsonObject db) throws IOException {
        this.db = db;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static Backend start(int port) throws IOException {
        String file = System.getProperty("backend.data", "stubs/server/data.json");
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        return new Backend(port, JsonParser.parseString(text).getAsJsonObject());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live state, for tests that need to change it (e.g. mark an order paid). */
    public JsonObject data() {
        return db;
    }

    /** The last SMS code sent to a mobile (what the phone would receive). */
    public synchronized String smsCode(String mobile) {
        return sms.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend on port " + b.port() + " (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
                + b.port() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getProtocol());
        String type = "application/json;charset=utf-8";
        byte[] out;
        int status = 200;
        try {
            Object data;
            synchronized (this) {
                data = route(parse(ex));
            }
            if (data instanceof Raw) {
                type = ((Raw) data).type;
                out = ((Raw) data).body;
            } else {
                out = envelope(0, "", data);
            }
        } catch (Api e) {
            if (e.code == 404 && e.getMessage() == null) {
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else {
                out = envelope(e.code, e.getMessage(), e.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = envelope(500, "服务器错误", null);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] envelope(int code, String desc, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("desc", desc);
        o.add("data", GSON.toJsonTree(data));
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "app2" : host.split("[.:]")[0];
        r.path = uri.getPath().replaceAll("^/+", "");
        r.method = ex.getRequestMethod();
        form(uri.getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.contains("multipart/form-data")) {
            multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), r);
        } else if (ct.contains("json") && body.length > 0) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                    .getAsJsonObject().entrySet()) {
                r.p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        r.ticket = ticket(ex.getRequestHeaders().getFirst("ticket"));
        r.uid = str(r.ticket, "userID");
        JsonObject u = find("users", r.uid);
        if (u != null && !str(u, "token").isEmpty() && str(u, "token").equals(str(r.ticket, "token"))) {
            r.me = u;
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                r.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                r.p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** The ticket header: util.Ticket as JSON, AES/ECB with TicketBuilder's key (util.AES128), Base64. */
    private static JsonObject ticket(String t) {
        if (t == null || t.isEmpty()) return new JsonObject();
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(TICKET_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = c.doFinal(Base64.getMimeDecoder().decode(t));
            return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    // ---------------------------------------------------------------- routing

    private Object route(Req r) throws Exception {
        JsonObject assets = db.getAsJsonObject("assets");
        if (assets.has(r.path)) return new Raw(r.path.endsWith(".css") ? "text/css" : "application/javascript", str(assets, r.path).getBytes(StandardCharsets.UTF_8));
        if (r.host.equals("m") || r.path.startsWith("mob/")) return page(r);
        if (r.host.equals("upload")) return upload(r);
        JsonObject up = db.getAsJsonObject("upgrade");
        if (r.ticket.has("version") && num(r.ticket, "version") < num(up, "minVersion")) {
            throw new Api(8888, str(up, "feature"), pick(up, "url", "feature"));
        }
        String k = r.host.equals("suggest2") ? "s:" + r.path : r.path;
        switch (k) {
            case "rest/user/configs": return configs();
            case "rest/user/route": return imRoute();
            case "rest/user/cityConfig": return cityConfig(r);
            case "s:rest/suggest/hotAndLatest": return wholeCity(city(r), r);
            case "s:rest/suggest/near": return near(r);
            case "s:rest/suggest/search": return search(r);
            case "s:rest/travelGuide/start": return guideStart(r);
            case "s:rest/travelGuide/next": return guideNext(r);
            case "rest/subject/list": return subjects(r);
            case "rest/notify/readCount": return readCount(r);
            case "rest/notify/listSys": return notifies(r, "sys");
            case "rest/notify/listArticle": return notifies(r, "article");
            case "rest/notify/listFans": return notifies(r, "fans");
            case "rest/notify/listLike": return notifies(r, "like");
            case "rest/notify/listReply": return notifies(r, "reply");
            case "rest/fragment/liked": return liked(r);
            case "rest/fragment/like": return like(r, "likeFragments", fragment(r.s("id")), true);
            case "rest/fragment/unLike":
            case "rest/fragment/dislike": return like(r, "likeFragments", fragment(r.s("id")), false);
            case "rest/fragment/buy": return buy(r);
            case "rest/fragment/view": return fragmentView(r);
            case "rest/article/view": return article(r);
            case "rest/article/like": return like(r, "likeArticles", need("articles", r.s("id")), true);
            case "rest/article/unLike": return like(r, "likeArticles", need("articles", r.s("id")), false);
            case "rest/article/receiveCoupon": return receiveCoupon(r);
            case "rest/reply/list": return replies(r);
            case "rest/reply/send": return sendReply(r);
            case "rest/reply/delete": return deleteReply(r);
            case "rest/goods/view": return goodsView(r);
            case "rest/goods/like": return like(r, "likeGoods", goods(r.s("masterID")), true);
            case "rest/goods/unLike": return like(r, "likeGoods", goods(r.s("masterID")), false);
            case "rest/user/sendRegSms": return sendSms(r);
            case "rest/user/appLoginByMobile": return login(user(r, r.s("mobile")), null);
            case "rest/user/appLoginByWeixin": return loginWeixin(r);
            case "rest/user/appBindWeixin": return bindWeixin(r);
            case "rest/user/appRegAndBindByWeixin": return regAndBindWeixin(r);
            case "rest/user/listWeixinConnect": return weixinConnects(r);
            case "rest/user/editProfile": return editProfile(r);
            case "rest/user/feedBack": return feedback(r, "feedback");
            case "rest/user/contribute": return feedback(r, "contribute");
            case "rest/user/logout": return logout(r);
            case "rest/user/myInvite": return myInvite(r);
            case "rest/user/listMyInvite": return invited(r);
            case "rest/order/preCreate": return preCreate(r);
            case "rest/order/create": return createOrder(r);
            case "rest/order/cancel": return cancelOrder(r);
            case "rest/order/myOrders": return orders(r);
            case "rest/order/view": return orderView(r);
            case "rest/order/receiveCashBack": return receiveCashBack(r);
            case "rest/pay/wxPrepay": return wxPrepay(r);
            case "rest/pay/aliPayPrepay": return aliPrepay(r);
            case "rest/coupon/list": return coupons(r);
            case "rest/coupon/validate": return validateCoupon(r);
            case "rest/user/profile": return profile(r);
            case "rest/goods/listMyLike": return likedList(r, "likeGoods", "goods");
            case "rest/tenant/listMyLike": return likedList(r, "likeTenants", "tenants");
            case "rest/article/listMyLike": return likedList(r, "likeArticles", "articles");
            default: throw new Api(404, null);
        }
    }

    // ---------------------------------------------------------------- config, picks

    private Object configs() {
        JsonObject c = db.getAsJsonObject("config").deepCopy();
        JsonArray cities = new JsonArray();
        for (JsonObject city : all("cities")) cities.add(pick(city, "id", "name"));
        c.add("VALID_CITY_LIST", cities);
        return obj("configVersion", db.get("configVersion"), "config", c);
    }

    /** The route: the configs, and the message (TCP) server's address when the data names one ("imserver"). */
    private Object imRoute() {
        JsonObject out = (JsonObject) configs();
        if (db.has("imserver")) out.add("imserver", db.get("imserver"));
        return out;
    }

    private Object cityConfig(Req r) {
        JsonObject city = find("cities", r.s("cityID"));
        if (city == null) throw new Api(1, "该城市暂未开通");
        String id = str(city, "id");
        JsonObject c = new JsonObject();
        c.add("AREA", GSON.toJsonTree(where("areas", "cityID", id)));
        c.add("ALL_CITY", wholeCity(id, r));
        if (city.has("weather")) c.add("WEATHER_NOW", city.get("weather"));
        return obj("configVersion", db.get("cityConfigVersion"), "cityID", id, "config", c);
    }

    private String city(Req r) {
        String c = str(r.ticket, "cityID");
        return c.isEmpty() ? str(all("cities").get(0), "id") : c;
    }

    private JsonObject wholeCity(String city, Req r) {
        List<JsonObject> fs = where("fragments", "cityID", city);
        List<JsonObject> hot = new ArrayList<>();
        for (JsonObject f : fs) if (likes("likeFragments", str(f, "id")) > 0) hot.add(f);
        hot.sort(Comparator.comparingInt((JsonObject f) -> -likes("likeFragments", str(f, "id"))));
        fs.sort(Comparator.comparingLong((JsonObject f) -> -num(f, "createTime")));
        return obj("hotList", frags(hot.subList(0, Math.min(5, hot.size())), r), "latestList", frags(fs, r),
                "poi", pois(fs), "page", 1, "pageTotal", 1);
    }

    private Object near(Req r) {
        String id = r.s("id"), city = str(r.ticket, "gpsCityID");
        if (city.isEmpty()) city = city(r);
        String start = currentPeriod();
        if (id.contains("_")) {
            city = id.substring(0, id.indexOf('_'));
            start = id.substring(id.indexOf('_') + 1);
        } else {
            id = city + "_" + start;
        }
        String time = r.s("timeID").isEmpty() ? start : r.s("timeID");
        int t = java.util.Arrays.asList(PERIODS).indexOf(time);
        if (t < 0) throw new Api(1, "时段不存在");
        String next = PERIODS[(t + 1) % PERIODS.length];
        if (next.equals(start)) next = "";
        List<JsonObject> inCity = where("fragments", "cityID", city), items = new ArrayList<>();
        for (JsonObject f : inCity) if (is(f, "periods", time)) items.add(f);
        final double lat = dbl(r.ticket, "lat"), lng = dbl(r.ticket, "lng");
        items.sort(Comparator.comparingDouble((JsonObject f) -> distance(lat, lng, dbl(f, "lat"), dbl(f, "lng"))));
        JsonArray list = new JsonArray();
        if (!inCity.isEmpty()) {
            JsonObject g = obj("items", frags(items, r), "timeID", time, "desc", PERIOD_NAMES[t], "nextTimeID", next);
            if (items.isEmpty()) g.add("empty", db.getAsJsonObject("config").get("MSG_HOME_THISTIME_NODATA"));
            list.add(g);
        }
        return obj("list", list, "poi", pois(items), "id", id, "nextTimeID", next, "page", 1, "pageTotal", 1);
    }

    private static String currentPeriod() {
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return h < 5 ? "night" : h < 11 ? "morning" : h < 14 ? "lunch" : h < 17 ? "afternoon" : h < 21 ? "supper" : "night";
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)), y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    private Object search(Req r) {
        String key = r.s("keyWord");
        if (key.isEmpty()) throw new Api(1, "请输入搜索内容");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject f : where("fragments", "cityID", city(r))) {
            JsonObject poi = find("pois", str(f, "poiID"));
            String text = str(f, "name") + str(f, "desc") + str(f, "typeName") + str(f, "areaName") + (poi == null ? "" : str(poi, "name"));
            if (text.toLowerCase().contains(key.toLowerCase())) hits.add(f);
        }
        JsonObject out = new JsonObject();
        List<JsonObject> page = slice(hits, r.i("page", 1), out);
        out.add("list", frags(page, r));
        out.add("poi", pois(page));
        return out;
    }

    private JsonArray frags(List<JsonObject> fs, Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject f : fs) a.add(frag(f, r));
        return a;
    }

    private JsonObject frag(JsonObject f, Req r) {
        JsonObject o = f.deepCopy();
        o.addProperty("like", has(r.me, "likeFragments", str(f, "id")) ? 1 : 0);
        return o;
    }

    private JsonObject pois(List<JsonObject> fs) {
        JsonObject m = new JsonObject();
        for (JsonObject f : fs) {
            JsonObject poi = find("pois", str(f, "poiID"));
            if (poi != null) m.add(str(poi, "id"), poi);
        }
        return m;
    }

    /** A pick by id; "GOODS" + masterID and "TENANT" + id give the pick of that goods or tenant. */
    private JsonObject fragment(String id) {
        JsonObject f = find("fragments", id);
        if (f == null && id.startsWith("GOODS")) {
            JsonObject g = goods(id.substring(5));
            for (JsonObject x : where("fragments", "goodsID", str(g, "id"))) return x;
            JsonObject t = find("tenants", str(g, "tenantID"));
            f = obj("id", id, "type", "E_P_COUPON", "typeName", "优惠", "name", g.get("title"), "imgURL", g.get("imgURL"),
                    "avg", g.get("nowPrice"), "oldAvg", g.get("orgPrice"), "desc", g.get("descrip"), "purchasable", "2",
                    "goodsID", g.get("id"), "consumerCount", g.get("consumerCount"), "consumerUnit", g.get("consumerUnit"),
                    "areaName", g.get("areaName"));
            copy(t != null ? t : g, f, "lat", "lng", "poiID", "tel"); // a goods without tenant has its own place
        } else if (f == null && id.startsWith("TENANT")) {
            JsonObject t = need("tenants", id.substring(6));
            for (JsonObject x : where("fragments", "tenantID", str(t, "id"))) return x;
            f = obj("id", id, "type", "P_PLACE", "typeName", "商家", "name", t.get("name"), "imgURL", t.get("logo"),
                    "avg", t.get("avgPrice"), "desc", t.get("brightPoints"), "tel", t.get("mobile"), "pics", t.get("imgs"),
                    "tenantID", t.get("id"));
            copy(t, f, "lat", "lng", "poiID", "areaName");
        }
        if (f == null) throw new Api(1, "内容不存在");
        return f;
    }

    private Object fragmentView(Req r) {
        JsonObject f = fragment(r.s("id"));
        return obj("suggestData", frag(f, r), "poi", find("pois", str(f, "poiID")));
    }

    private Object buy(Req r) {
        JsonObject f = fragment(r.s("id"));
        String type = str(f, "purchasable");
        if (type.equals("1")) return obj("type", "1", "url", abs(str(f, "buyURL")));
        if (type.equals("2")) {
            JsonObject g = goods(str(f, "goodsID"));
            return obj("type", "2", "goods", g, "counter", count(g));
        }
        return obj("type", "0");
    }

    private Object liked(Req r) {
        JsonObject u = r.s("userID").isEmpty() ? me(r) : need("users", r.s("userID"));
        List<JsonObject> fs = new ArrayList<>();
        for (JsonElement id : arr(u, "likeFragments")) fs.add(0, fragment(id.getAsString()));
        JsonObject out = new JsonObject();
        List<JsonObject> page = slice(fs, r.i("page", 1), out);
        out.add("list", frags(page, r));
        out.add("poi", pois(page));
        out.add("count", counter(u));
        return out;
    }

    private Object like(Req r, String set, JsonObject item, boolean on) {
        JsonObject u = me(r);
        String id = str(item, set.equals("likeGoods") ? "masterID" : "id");
        JsonArray a = arr(u, set);
        a.remove(new JsonPrimitive(id));
        if (on) {
            a.add(id);
            if (set.equals("likeArticles")) notify(str(item, "userID"), u, "like", "赞了你的文章《" + str(item, "title") + "》", id, null);
        }
        return null;
    }

    // ---------------------------------------------------------------- articles, replies

    private Object subjects(Req r) {
        List<JsonObject> as = where("articles", "cityID", city(r));
        as.sort(Comparator.comparingLong((JsonObject a) -> -num(a, "createTime")));
        JsonObject out = new JsonObject();
        List<JsonObject> page = slice(as, r.i("page", 1), out);
        Map<String, JsonArray> days = new LinkedHashMap<>();
        JsonObject articles = new JsonObject(), users = new JsonObject(), goods = new JsonObject(), areas = new JsonObject();
        for (JsonObject a : page) {
            days.computeIfAbsent(new SimpleDateFormat("yyyy-MM-dd").format(new Date(num(a, "createTime"))), d -> new JsonArray())
                    .add(str(a, "id"));
            articles.add(str(a, "id"), art(a));
            users.add(str(a, "userID"), pub(find("users", str(a, "userID"))));
            for (JsonElement g : arr(a, "goods")) {
                JsonObject x = goods(g.getAsString());
                goods.add(g.getAsString(), x);
                if (find("areas", str(x, "areaID")) != null) areas.add(str(x, "areaID"), find("areas", str(x, "areaID")));
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> d : days.entrySet()) list.add(obj("day", d.getKey(), "ids", d.getValue()));
        JsonObject subjects = new JsonObject(), counters = new JsonObject();
        for (JsonObject s : all("subjects")) {
            subjects.add(str(s, "id"), s);
            counters.add(str(s, "id"), subjectCounter(s));
        }
        out.add("list", list);
        out.add("articles", articles);
        out.add("users", users);
        out.add("goods", goods);
        out.add("areas", areas);
        out.add("subjects", subjects);
        out.add("subjectCounters", counters);
        out.add("followUsers", r.me == null ? new JsonArray() : arr(r.me, "follows"));
        return out;
    }

    private JsonObject subjectCounter(JsonObject s) {
        int like = 0, browser = 0;
        for (JsonObject a : where("articles", "subjectID", str(s, "id"))) {
            like += likes("likeArticles", str(a, "id"));
            browser += num(a, "browser");
        }
        return obj("id", s.get("id"), "like", like, "articleBrowser", browser, "subjectBrowser", browser);
    }

    private static JsonObject art(JsonObject a) {
        return pick(a, "id", "userID", "title", "descrip", "banner", "tags", "type", "video", "viewType", "displayTenantName");
    }

    private Object article(Req r) {
        JsonObject a = need("articles", r.s("id"));
        String id = str(a, "id");
        a.addProperty("browser", num(a, "browser") + 1);
        JsonObject goods = new JsonObject(), areas = new JsonObject(), tenants = new JsonObject();
        for (JsonElement g : arr(a, "goods")) {
            JsonObject x = goods(g.getAsString());
            goods.add(g.getAsString(), x);
            if (find("areas", str(x, "areaID")) != null) areas.add(str(x, "areaID"), find("areas", str(x, "areaID")));
        }
        for (JsonElement t : arr(a, "tenants")) tenants.add(t.getAsString(), need("tenants", t.getAsString()));
        JsonObject out = obj("article", art(a), "user", pub(find("users", str(a, "userID"))),
                "counter", obj("like", likes("likeArticles", id), "browser", num(a, "browser"), "reply", where("replies", "articleID", id).size()),
                "contents", a.get("contents"), "goods", goods, "areas", areas, "tenants", tenants,
                "like", has(r.me, "likeArticles", id) ? 1 : 0);
        if (a.has("coupons")) {
            JsonObject c = a.getAsJsonObject("coupons");
            out.add("articleCoupons", obj("title", c.get("title"), "text", c.get("text"), "memo", c.get("memo"),
                    "receive", has(r.me, "receivedArticles", id) ? 1 : 0));
        }
        return out;
    }

    private Object receiveCoupon(Req r) {
        JsonObject u = me(r), a = need("articles", r.s("articleID"));
        if (!a.has("coupons")) throw new Api(1, "这篇文章没有红包");
        if (has(u, "receivedArticles", str(a, "id"))) throw new Api(1, "已经领取过了");
        arr(u, "receivedArticles").add(str(a, "id"));
        for (JsonElement t : arr(a.getAsJsonObject("coupons"), "types")) newCoupon(u, t.getAsString());
        return null;
    }

    private Object replies(Req r) {
        List<JsonObject> rs = where("replies", "articleID", r.s("articleID"));
        rs.sort(Comparator.comparingLong((JsonObject x) -> -num(x, "createTime")));
        int from = Math.min(Math.max(r.i("idx", 0), 0), rs.size()), to = Math.min(from + SIZE * 2, rs.size());
        JsonArray list = new JsonArray();
        JsonObject users = new JsonObject(), refers = new JsonObject();
        for (JsonObject x : rs.subList(from, to)) {
            list.add(reply(x, r));
            users.add(str(x, "userID"), pub(find("users", str(x, "userID"))));
            JsonObject ref = find("replies", str(x, "replyID"));
            if (ref != null) {
                refers.add(str(ref, "id"), reply(ref, r));
                users.add(str(ref, "userID"), pub(find("users", str(ref, "userID"))));
            }
        }
        return obj("list", list, "users", users, "refers", refers, "idx", to, "more", to < rs.size());
    }

    private JsonObject reply(JsonObject x, Req r) {
        JsonObject o = x.deepCopy();
        o.addProperty("del", r.me != null && str(x, "userID").equals(str(r.me, "id")) ? 1 : 0);
        return o;
    }

    private Object sendReply(Req r) {
        JsonObject u = me(r), a = need("articles", r.s("articleID"));
        if (r.s("content").isEmpty()) throw new Api(1, "评论内容不能为空");
        JsonObject ref = r.s("replyID").isEmpty() ? null : need("replies", r.s("replyID"));
        JsonObject x = obj("id", nid("r"), "articleID", a.get("id"), "content", r.s("content"), "createTime", now(),
                "userID", u.get("id"), "replyID", ref == null ? null : ref.get("id"), "status", "normal");
        db.getAsJsonArray("replies").add(x);
        notify(str(a, "userID"), u, "reply", "评论了你的文章《" + str(a, "title") + "》", str(a, "id"), str(x, "id"));
        if (ref != null && !str(ref, "userID").equals(str(a, "userID"))) {
            notify(str(ref, "userID"), u, "reply", "回复了你的评论", str(a, "id"), str(x, "id"));
        }
        return obj("reply", reply(x, r));
    }

    private Object deleteReply(Req r) {
        JsonObject u = me(r), x = need("replies", r.s("replyID"));
        if (!str(x, "userID").equals(str(u, "id"))) throw new Api(1, "只能删除自己的评论");
        db.getAsJsonArray("replies").remove(x);
        return null;
    }

    // ---------------------------------------------------------------- travel guide

    private Object guideStart(Req r) {
        JsonObject g = db.getAsJsonObject("guide");
        String session = nid("s");
        JsonArray msgs = new JsonArray();
        msgs.add(msg(session, str(g, "hello"), null));
        return question(g, session, str(g, "first"), msgs);
    }

    private JsonObject question(JsonObject g, String session, String qid, JsonArray msgs) {
        JsonObject q = g.getAsJsonObject("questions").getAsJsonObject(qid);
        msgs.add(msg(session, str(q, "text"), null));
        return obj("sessionID", session, "msgs", msgs, "options", q.get("options"), "questionID", qid,
                "from", pub(find("users", str(g, "from"))));
    }

    private JsonObject msg(String session, String text, String fragments) {
        return obj("id", nid("m"), "sessionID", session, "type", "text", "time", now(), "content", text, "fragments", fragments);
    }

    private Object guideNext(Req r) {
        JsonObject g = db.getAsJsonObject("guide"), qs = g.getAsJsonObject("questions");
        String session = r.s("sessionID"), qid = r.s("questionID");
        if (session.isEmpty()) throw new Api(1, "会话已失效");
        if (qs.has(qid)) return question(g, session, qid, new JsonArray());
        JsonObject answers = r.s("params").isEmpty() ? new JsonObject() : JsonParser.parseString(r.s("params")).getAsJsonObject();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject f : where("fragments", "cityID", city(r))) {
            boolean ok = true;
            for (Map.Entry<String, JsonElement> a : answers.entrySet()) {
                JsonObject q = qs.getAsJsonObject(a.getKey());
                if (q == null) continue;
                boolean any = false;
                for (String w : a.getValue().getAsString().split(",")) any |= is(f, str(q, "match"), w);
                ok &= any;
            }
            if (ok) hits.add(f);
        }
        JsonArray msgs = new JsonArray();
        if (hits.isEmpty()) {
            msgs.add(msg(session, str(g, "none"), null));
        } else {
            msgs.add(msg(session, str(g, "found").replace("%d", String.valueOf(hits.size())), null));
            msgs.add(msg(session, "", obj("list", frags(hits, r), "poi", pois(hits), "page", 1, "pageTotal", 1).toString()));
        }
        return obj("sessionID", session, "msgs", msgs, "options", g.get("end"), "questionID", "0",
                "from", pub(find("users", str(g, "from"))));
    }

    // ---------------------------------------------------------------- users

    private JsonObject me(Req r) {
        if (r.uid.isEmpty()) throw new Api(450, "请先登录");
        if (r.me == null) throw new Api(403, "登录已失效，请重新登录");
        return r.me;
    }

    private static JsonObject pub(JsonObject u) {
        return u == null ? null : pick(u, "id", "nickName", "gender", "headImgURL", "signature", "vip", "tags");
    }

    private Object sendSms(Req r) throws Exception {
        String mobile = r.s("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Api(1, "手机号码格式不正确");
        if (!md5(mobile + SMS_SALT).equalsIgnoreCase(r.s("mac"))) throw new Api(1, "请求校验失败");
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(mobile, code);
        smsTimes.merge(mobile, 1, Integer::sum);
        // The code only goes to standard output and into the sms map, where smsCode() can read it,
        // and no text message is sent. It stays valid until user() consumes it, and a second
        // request overwrites the first code.
        System.out.println("[SMS to " + mobile + "] 【尝鲜】您的验证码是" + code + "，5分钟内有效。");
        return obj("mobile", mobile, "interval", 60, "times", smsTimes.get(mobile), "lastSendTimeMillis", now());
    }

    /** Checks the SMS code of the mobile and gives its user, registering a new one (with its inviter). */
    private JsonObject user(Req r, String mobile) {
        String code = sms.get(mobile);
        if (code == null || !code.equals(r.s("code"))) throw new Api(1, "验证码错误");
        sms.remove(mobile);
        for (JsonObject u : where("users", "mobile", mobile)) return u;
        String id = nid("u");
        JsonObject u = obj("id", id, "mobile", mobile, "nickName", "尝鲜用户" + mobile.substring(7), "gender", -1,
                "starSign", 0, "inviteCode", "T" + id.toUpperCase(), "createTime", now());
        for (JsonObject inviter : where("users", "inviteCode", r.s("inviterCode"))) invite(u, inviter);
        db.getAsJsonArray("users").add(u);
        return u;
    }

    /** Makes u the inviter's invitee: the invite's coupon goes to the inviter. */
    private void invite(JsonObject u, JsonObject inviter) {
        u.add("inviterID", inviter.get("id"));
        u.add("inviteCouponID", newCoupon(inviter, str(db, "inviteCouponType")).get("id"));
    }

    private JsonObject login(JsonObject u, JsonObject wx) {
        if (!u.has("token")) u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject out = obj("token", u.get("token"), "user", pub(u),
                "userDetail", pick(u, "id", "mobile", "city", "province", "banner", "starSign", "tagsInterest", "tagsTaste"),
                "connector", obj("weixin", where("wxUsers", "userID", str(u, "id")).isEmpty() ? 0 : 1, "weibo", 0, "qq", 0));
        if (wx != null) out.add("weixinUser", wx);
        return out;
    }

    /** The WeChat account behind an authorization code (the WeChat stand-in's code is "account.nonce"). */
    private JsonObject weixin(Req r) {
        // The code's text before the first dot is taken directly as the WeChat union id, and a
        // local wxUsers entry is created on first sight. A real WeChat authorization code has to
        // be exchanged with WeChat's OAuth service for a token and the union id; here nothing is
        // exchanged and any non-empty code is accepted.
        String code = r.s("code").split("\\.")[0];
        if (code.isEmpty()) throw new Api(1, "微信授权失败");
        for (JsonObject wx : where("wxUsers", "unionID", code)) return wx;
        String id = nid("wx");
        JsonObject wx = obj("id", id, "unionID", code, "appOpenID", "o" + id, "nickName", "微信用户" + id.substring(2),
                "headImgURL", "", "gender", "0", "createTime", now());
        db.getAsJsonArray("wxUsers").add(wx);
        return wx;
    }

    private Object loginWeixin(Req r) {
        JsonObject wx = weixin(r), u = find("users", str(wx, "userID"));
        return u == null ? obj("weixinUser", wx) : login(u, wx);
    }

    private Object bindWeixin(Req r) {
        JsonObject u = me(r), wx = weixin(r);
        if (wx.has("userID") && !str(wx, "userID").equals(str(u, "id"))) throw new Api(1, "该微信已绑定其他账号");
        wx.add("userID", u.get("id"));
        return login(u, wx);
    }

    private Object regAndBindWeixin(Req r) {
        JsonObject wx = need("wxUsers", r.s("weixinUserID"));
        if (wx.has("userID")) throw new Api(1, "该微信已绑定其他账号");
        JsonObject u = user(r, r.s("mobile"));
        wx.add("userID", u.get("id"));
        return login(u, wx);
    }

    private Object weixinConnects(Req r) {
        JsonObject out = new JsonObject();
        out.add("list", GSON.toJsonTree(slice(where("wxUsers", "userID", str(me(r), "id")), r.i("page", 1), out)));
        return out;
    }

    private Object editProfile(Req r) {
        JsonObject u = me(r);
        if (r.p.containsKey("nickName") && r.s("nickName").isEmpty()) throw new Api(1, "昵称不能为空");
        for (String k : new String[]{"nickName", "headImgURL", "signature", "tagsTaste", "tagsInterest"}) {
            if (r.p.containsKey(k)) u.addProperty(k, r.s(k));
        }
        for (String k : new String[]{"gender", "starSign"}) {
            if (r.p.containsKey(k)) u.addProperty(k, r.i(k, 0));
        }
        JsonObject l = login(u, null);
        return obj("user", l.get("user"), "userDetail", l.get("userDetail"));
    }

    /** Feedback and contributions (rest/user/feedBack, rest/user/contribute), kept in "feedbacks". */
    private Object feedback(Req r, String kind) {
        if (r.s("content").isEmpty()) throw new Api(1, "请填写内容");
        if (kind.equals("contribute") && r.s("contact").isEmpty()) throw new Api(1, "请填写联系方式");
        JsonObject f = obj("kind", kind, "userID", r.me == null ? null : r.me.get("id"), "contact", r.s("contact"),
                "content", r.s("content"), "createTime", now());
        db.getAsJsonArray("feedbacks").add(f);
        System.out.println("[" + kind + "] " + f);
        return null;
    }

    private Object logout(Req r) {
        if (r.me != null) r.me.remove("token");
        return null;
    }

    private Object myInvite(Req r) {
        JsonObject u = me(r);
        return obj("inviteCode", u.get("inviteCode"), "totalCount", where("users", "inviterID", str(u, "id")).size());
    }

    private Object invited(Req r) {
        JsonObject out = new JsonObject(), logs = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject u : slice(where("users", "inviterID", str(me(r), "id")), r.i("page", 1), out)) {
            list.add(pub(u));
            JsonObject c = find("coupons", str(u, "inviteCouponID"));
            if (c != null) logs.add(str(u, "id"), obj("status", couponStatus(c)));
        }
        out.add("list", list);
        out.add("couponLogs", logs);
        return out;
    }

    private JsonObject counter(JsonObject u) {
        String id = str(u, "id");
        int unpaid = 0, coupons = 0;
        for (JsonObject o : where("orders", "buyerID", id)) if (num(o, "status") == 1) unpaid++;
        for (JsonObject c : where("coupons", "userID", id)) if (couponStatus(c).equals("notUse")) coupons++;
        return obj("id", id, "likeFragmentCount", arr(u, "likeFragments").size(), "likeArticleCount", arr(u, "likeArticles").size(),
                "likeGoodsCount", arr(u, "likeGoods").size(), "orderCount", where("orders", "buyerID", id).size(),
                "likeTenantCount", arr(u, "likeTenants").size(),
                "orderUnPayCount", unpaid, "couponCount", coupons, "followCount", arr(u, "follows").size(),
                "fansCount", where("users", "follows", id).size(), "articleCount", where("articles", "userID", id).size());
    }

    /** A user's profile: the user, the articles they wrote, their counter, whether I follow them. */
    private Object profile(Req r) {
        JsonObject u = need("users", r.s("userID"));
        JsonArray list = new JsonArray();
        for (JsonObject a : where("articles", "userID", str(u, "id"))) list.add(art(a));
        return obj("list", list, "user", pub(u), "count", counter(u), "follow", has(r.me, "follows", str(u, "id")) ? 1 : 0,
                "page", 1, "pageTotal", 1);
    }

    /** A page of what a user liked (goods by masterID, tenants, articles with their authors), newest first. */
    private Object likedList(Req r, String set, String coll) {
        JsonObject u = r.s("userID").isEmpty() ? me(r) : need("users", r.s("userID")), out = new JsonObject(), users = new JsonObject();
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement id : arr(u, set)) items.add(0, coll.equals("goods") ? goods(id.getAsString()) : need(coll, id.getAsString()));
        JsonArray list = new JsonArray();
        for (JsonObject x : slice(items, r.i("page", 1), out)) {
            list.add(coll.equals("articles") ? art(x) : x);
            if (coll.equals("articles")) users.add(str(x, "userID"), pub(find("users", str(x, "userID"))));
        }
        out.add("list", list);
        out.add("users", users);
        out.add("counter", counter(u));
        return out;
    }

    // ---------------------------------------------------------------- notifications

    private void notify(String to, JsonObject from, String kind, String title, String articleID, String replyID) {
        if (to.isEmpty() || to.equals(str(from, "id"))) return;
        db.getAsJsonArray("notifies").add(obj("id", nid("n"), "userID", to, "kind", kind, "title", from.get("nickName").getAsString() + title,
                "followedID", from.get("id"), "articleID", articleID, "replyID", replyID, "createTime", now(), "read", false));
    }

    private Object readCount(Req r) {
        JsonObject out = obj("sys", 0, "fans", 0, "article", 0, "like", 0, "reply", 0);
        int total = 0;
        for (JsonObject n : where("notifies", "userID", str(me(r), "id"))) {
            if (!n.get("read").getAsBoolean()) {
                out.addProperty(str(n, "kind"), num(out, str(n, "kind")) + 1);
                total++;
            }
        }
        out.addProperty("redIcon", total > 0 ? 1 : 0);
        return out;
    }

    private Object notifies(Req r, String kind) {
        List<JsonObject> ns = new ArrayList<>();
        for (JsonObject n : where("notifies", "userID", str(me(r), "id"))) if (str(n, "kind").equals(kind)) ns.add(n);
        ns.sort(Comparator.comparingLong((JsonObject n) -> -num(n, "createTime")));
        JsonObject out = new JsonObject(), users = new JsonObject(), articles = new JsonObject(), replies = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject n : slice(ns, r.i("page", 1), out)) {
            n.addProperty("read", true);
            list.add(pick(n, "title", "url", "articleID", "replyID", "followedID", "createTime"));
            JsonObject u = find("users", str(n, "followedID")), a = find("articles", str(n, "articleID")), x = find("replies", str(n, "replyID"));
            if (u != null) users.add(str(u, "id"), pub(u));
            if (a != null) articles.add(str(a, "id"), art(a));
            for (JsonObject y = x; y != null; y = find("replies", str(y, "replyID"))) {
                replies.add(str(y, "id"), reply(y, r));
                users.add(str(y, "userID"), pub(find("users", str(y, "userID"))));
            }
        }
        out.add("list", list);
        out.add("users", users);
        out.add("articles", articles);
        out.add("replies", replies);
        out.add("refers", replies);
        return out;
    }

    // ---------------------------------------------------------------- goods, orders, payment

    private JsonObject goods(String id) {
        for (JsonObject g : all("goods")) if (str(g, "id").equals(id) || str(g, "masterID").equals(id)) return g;
        throw new Api(1, "商品不存在");
    }

    private int sold(JsonObject g) {
        int n = 0;
        for (JsonObject o : where("orders", "goodsID", str(g, "masterID"))) if (num(o, "status") != 2) n += num(o, "goodsCount");
        return n;
    }

    private JsonObject count(JsonObject g) {
        JsonObject c = obj("like", likes("likeGoods", str(g, "masterID")), "randomSurplusCount", 0);
        if (num(g, "count") > 0) c.addProperty("surplusCount", num(g, "count") - sold(g));
        return c;
    }

    private String canBuy(JsonObject g) {
        long now = now();
        return now < num(g, "startTime") ? "waitting" : num(g, "endTime") > 0 && now > num(g, "endTime") ? "timeout"
                : num(g, "count") > 0 && sold(g) >= num(g, "count") ? "soldOut" : "ok";
    }

    private Object goodsView(Req r) {
        JsonObject g = goods(r.s("id"));
        return obj("goods", g, "goodsDetail", obj("id", g.get("id"), "banners", g.get("banners")), "canBuy", canBuy(g),
                "area", find("areas", str(g, "areaID")), "count", count(g), "master", false,
                "like", has(r.me, "likeGoods", str(g, "masterID")) ? 1 : 0, "htmlContent", g.get("htmlContent"));
    }

    private Object preCreate(Req r) {
        JsonObject g = goods(r.s("goodsID"));
        JsonArray list = new JsonArray();
        if (r.me != null) for (JsonObject c : where("coupons", "userID", str(r.me, "id"))) if (couponStatus(c).equals("notUse")) list.add(coupon(c));
        return obj("goods", g, "couponList", list);
    }

    private Object createOrder(Req r) {
        JsonObject u = me(r), g = goods(r.s("goodsID"));
        if (!r.s("buyerPhone").matches("1\\d{10}")) throw new Api(1, "请正确填写手机号码");
        if (!canBuy(g).equals("ok")) throw new Api(1, "该商品暂时不能购买");
        int n = r.i("goodsCount", 0);
        if (n < 1) throw new Api(1, "购买数量不正确");
        if (num(g, "count") > 0 && sold(g) + n > num(g, "count")) throw new Api(1, "库存不足");
        float price = g.get("nowPrice").getAsFloat(), sales = price * n, couponPrice = 0, shareBreak = 0;
        JsonObject c = r.s("couponID").isEmpty() ? null : find("coupons", r.s("couponID"));
        if (c != null) {
            if (!str(c, "userID").equals(str(u, "id")) || !couponStatus(c).equals("notUse") || sales < c.get("canUsePrice").getAsFloat()) {
                throw new Api(1, "优惠券不可用");
            }
            couponPrice = c.get("couponPrice").getAsFloat();
        }
        if (r.s("isShare").equals("1")) {
            shareBreak = shareBreak(price);
            if (Math.abs(shareBreak - Float.parseFloat(r.s("breakPrice").isEmpty() ? "0" : r.s("breakPrice"))) > 0.005) {
                throw new Api(410, "优惠信息已更新，请重新确认");
            }
        }
        if (c != null) c.addProperty("status", "used");
        float total = Math.max(0.01f, Math.round((sales - couponPrice - shareBreak) * 100) / 100f);
        JsonObject o = obj("id", nid("o"), "status", 1, "payType", 0, "buyerID", u.get("id"), "buyerName", u.get("nickName"),
                "buyerMobile", r.s("buyerPhone"), "goodsID", g.get("masterID"), "goodsName", g.get("title"), "goodsCount", n,
                "salesPrice", sales, "couponPrice", couponPrice, "couponID", c == null ? null : c.get("id"),
                "shareBreakPrice", shareBreak, "totalPrice", total, "tenantID", g.get("tenantID"), "createTime", now(), "updateTime", now());
        db.getAsJsonArray("orders").add(o);
        return obj("order", o);
    }

    private float shareBreak(float price) {
        return tier("ORDER_SHARE_BREAK_PRICE", "breaks", "breakPercent", price);
    }

    /** A tiered config (ORDER_SHARE_BREAK_PRICE as OrderSharedBreak reads it, ORDER_CASH_BACK as
     *  OrderCashBack does): the percent of the smallest limit at or above the price. */
    private float tier(String key, String tiers, String percentKey, float price) {
        JsonObject cfg = db.getAsJsonObject("config").getAsJsonObject(key);
        if (num(cfg, "status") != 1) return 0;
        float best = Float.MAX_VALUE, percent = 0;
        for (JsonElement e : cfg.getAsJsonArray(tiers)) {
            float limit = e.getAsJsonObject().get("limit").getAsFloat();
            if (price <= limit && limit < best) {
                best = limit;
                percent = e.getAsJsonObject().get(percentKey).getAsFloat();
            }
        }
        return new java.math.BigDecimal(String.valueOf(price)).multiply(new java.math.BigDecimal(String.valueOf(percent / 100f)))
                .setScale(2, java.math.RoundingMode.HALF_UP).floatValue();
    }

    private JsonObject myOrder(Req r, String id) {
        JsonObject o = need("orders", id);
        if (!str(o, "buyerID").equals(str(me(r), "id"))) throw new Api(1, "订单不存在");
        return o;
    }

    private Object cancelOrder(Req r) {
        JsonObject o = myOrder(r, r.s("orderID"));
        if (num(o, "status") != 1) throw new Api(1, "订单当前状态不能取消");
        o.addProperty("status", 2);
        o.addProperty("updateTime", now());
        JsonObject c = find("coupons", str(o, "couponID"));
        if (c != null) c.addProperty("status", "notUse");
        return null;
    }

    private Object orders(Req r) {
        List<JsonObject> os = where("orders", "buyerID", str(me(r), "id"));
        os.sort(Comparator.comparingLong((JsonObject o) -> -num(o, "createTime")));
        JsonObject out = new JsonObject(), goods = new JsonObject();
        List<JsonObject> page = slice(os, r.i("page", 1), out);
        for (JsonObject o : page) {
            goods.add(str(o, "goodsID"), goods(str(o, "goodsID")));
            o.add("settledPrice", o.get("totalPrice"));
            o.add("settledCount", o.get("goodsCount"));
        }
        out.add("list", GSON.toJsonTree(page));
        out.add("goodsMap", goods);
        return out;
    }

    private Object orderView(Req r) {
        JsonObject o = myOrder(r, r.s("id")), g = goods(str(o, "goodsID"));
        JsonArray codes = arr(o, "consumptionCodes");
        if (num(o, "status") >= 3 && codes.size() == 0) {
            for (int i = 0; i < num(o, "goodsCount"); i++) {
                codes.add(obj("id", String.format("%010d", Math.abs(random.nextLong()) % 10000000000L), "status", 1, "statusDesc", "可使用",
                        "orderID", o.get("id"), "tenantID", g.get("tenantID"), "goodsPrice", g.get("nowPrice"), "payCodePrice", g.get("nowPrice"),
                        "startTime", g.get("startTime"), "endTime", g.get("endTime"), "createTime", now(), "expired", false,
                        "validityPeriod", g.get("validityPeriod")));
            }
        }
        return obj("order", pick(o, "id", "status", "payType", "buyerID", "buyerName", "buyerMobile", "goodsID", "totalPrice", "goodsCount",
                "goodsName", "createTime", "updateTime", "tenantID", "couponPrice", "salesPrice", "shareBreakPrice", "payTime"),
                "goods", g, "area", find("areas", str(g, "areaID")), "count", count(g), "htmlContent", g.get("htmlContent"),
                "canByg", canBuy(g), "master", false, "consumptionCodes", codes);
    }

    /** The cash back of a paid order (ORDER_CASH_BACK on its total), fixed when first asked for. */
    private Object receiveCashBack(Req r) {
        JsonObject o = myOrder(r, r.s("orderID"));
        if (num(o, "status") < 3 || num(o, "status") == 4) throw new Api(1, "订单未支付");
        if (!o.has("cashAmount")) o.addProperty("cashAmount", tier("ORDER_CASH_BACK", "cashBacks", "backPercent", o.get("totalPrice").getAsFloat()));
        return pick(o, "cashAmount");
    }

    private JsonObject unpaid(Req r, int payType) {
        JsonObject o = myOrder(r, r.s("orderID"));
        if (num(o, "status") != 1) throw new Api(1, "订单状态已变更");
        o.addProperty("payType", payType);
        return o;
    }

    private Object wxPrepay(Req r) throws Exception {
        JsonObject o = unpaid(r, 1);
        // The prepay id is made here from the current time and the order id, and WeChat Pay is
        // never contacted. With the real service, the prepay id comes back from its unified-order
        // call. Only the pay type is recorded on the order, which keeps status 1, so a test that
        // needs a paid order has to change it through data().
        String prepay = "wx" + now() + str(o, "id"), nonce = UUID.randomUUID().toString().replace("-", ""), ts = String.valueOf(now() / 1000);
        JsonObject pay = obj("appid", "wxtaste0000000001", "partnerid", "1900000109", "prepayid", prepay, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", ts);
        // This stub signs with the MD5 of the JSON text of the object above, keys in insertion
        // order. WeChat Pay instead signs the key=value pairs sorted by key and joined with &,
        // followed by the merchant key, and upper-cases the MD5 of that string.
        pay.addProperty("sign", md5(pay.toString()).toUpperCase());
        return pay;
    }

    private Object aliPrepay(Req r) throws Exception {
        JsonObject o = unpaid(r, 2);
        String info = "partner=\"2088000000000000\"&out_trade_no=\"" + str(o, "id") + "\"&subject=\"" + str(o, "goodsName")
                + "\"&total_fee=\"" + o.get("totalPrice") + "\"&notify_url=\"http://app2.server.example/rest/pay/aliNotify\"";
        // This stub's MD5 sign covers the order string alone. Alipay's MD5 signing appends the
        // partner's secret key to the string before hashing. No call reaches Alipay and no
        // notification ever comes back, so the order stays at status 1 with payType 2.
        return info + "&sign=\"" + md5(info) + "\"&sign_type=\"MD5\"";
    }

    // ---------------------------------------------------------------- coupons

    private JsonObject newCoupon(JsonObject u, String type) {
        JsonObject t = need("couponTypes", type);
        JsonObject c = obj("id", nid("c"), "userID", u.get("id"), "type", type, "name", t.get("name"), "status", "notUse",
                "couponPrice", t.get("couponPrice"), "canUsePrice", t.get("canUsePrice"), "startTime", now(),
                "endTime", now() + num(t, "days") * 86400000L, "isNew", true);
        db.getAsJsonArray("coupons").add(c);
        return c;
    }

    private String couponStatus(JsonObject c) {
        return str(c, "status").equals("notUse") && num(c, "endTime") < now() ? "expire" : str(c, "status");
    }

    private JsonObject coupon(JsonObject c) {
        JsonObject o = pick(c, "id", "name", "couponPrice", "canUsePrice", "startTime", "endTime", "isNew");
        o.addProperty("status", couponStatus(c));
        return o;
    }

    private Object coupons(Req r) {
        List<JsonObject> cs = where("coupons", "userID", str(me(r), "id"));
        cs.sort(Comparator.comparingLong((JsonObject c) -> -num(c, "startTime")));
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject c : slice(cs, r.i("page", 1), out)) {
            list.add(coupon(c));
            c.addProperty("isNew", false);
        }
        out.add("list", list);
        return out;
    }

    private Object validateCoupon(Req r) {
        JsonObject u = me(r);
        String code = r.s("code").toUpperCase();
        JsonArray types = db.getAsJsonObject("couponCodes").getAsJsonArray(code);
        if (types == null) return invitedBy(u, code);
        if (has(u, "usedCodes", code)) throw new Api(1, "该兑换码已使用过");
        arr(u, "usedCodes").add(code);
        JsonArray out = new JsonArray();
        for (JsonElement t : types) out.add(coupon(newCoupon(u, t.getAsString())));
        return out;
    }

    /** Another user's invite code at the exchange: the caller becomes that user's invitee (no coupon of its own). */
    private JsonArray invitedBy(JsonObject u, String code) {
        List<JsonObject> inviters = where("users", "inviteCode", code);
        if (inviters.isEmpty()) throw new Api(1, "兑换码无效");
        if (code.equals(str(u, "inviteCode"))) throw new Api(1, "不能填写自己的邀请码");
        if (u.has("inviterID")) throw new Api(1, "你已填写过邀请码");
        invite(u, inviters.get(0));
        return new JsonArray();
    }

    // ---------------------------------------------------------------- upload, pages

    private Object upload(Req r) {
        if (r.path.startsWith("pic/")) {
            byte[] b = pics.get(r.path);
            if (b == null) throw new Api(404, null);
            return new Raw("image/jpeg", b);
        }
        if (!r.path.startsWith("rest/upload/picture/")) throw new Api(404, null);
        byte[] b = r.files.containsKey("picFile") ? r.files.get("picFile") : r.files.get("file");
        if (b == null || b.length == 0) throw new Api(1, "没有收到图片");
        String ext = r.s("ext").isEmpty() ? "jpg" : r.s("ext").replace(".", "");
        String path = "pic/" + r.path.substring("rest/upload/picture/".length()) + "/" + UUID.randomUUID() + "." + ext;
        pics.put(path, b);
        return obj("imgURL", "http://upload.server.example/" + path);
    }

    /** The H5 pages (m.* hosts and /mob/ paths): a small page per path, made from the data. */
    private Object page(Req r) {
        String p = r.path, title, body = "";
        String id = p.replaceAll(".*[_/]", "");
        JsonObject x;
        if (p.startsWith("mob/ai2/")) {
            x = fragment(r.s("id"));
            JsonObject poi = find("pois", str(x, "poiID"));
            title = str(x, "name");
            body = "<p>" + esc(str(x, "desc")) + "</p>" + (poi == null ? "" : "<p>" + esc(str(poi, "name") + " " + str(poi, "addr")) + "</p>");
        } else if (p.startsWith("mob/article/") && (x = find("articles", id)) != null) {
            title = str(x, "title");
            StringBuilder sb = new StringBuilder("<p>" + esc(str(x, "descrip")) + "</p>");
            for (JsonElement c : arr(x, "contents")) {
                for (JsonElement s : arr(c.getAsJsonObject(), "content")) {
                    if (str(s.getAsJsonObject(), "type").equals("text")) sb.append("<p>").append(esc(str(s.getAsJsonObject(), "value"))).append("</p>");
                }
            }
            body = sb.toString();
        } else if (p.startsWith("mob/tenant/") && (x = find("tenants", id)) != null) {
            title = str(x, "name");
            body = "<p>" + esc(str(x, "addr") + " " + str(x, "mobile")) + "</p>";
        } else if (p.startsWith("mob/view_")) {
            x = goods(id);
            title = str(x, "title");
            body = "<p>￥" + x.get("nowPrice") + "</p>" + str(x, "htmlContent");
        } else if (p.startsWith("mob/profile/") && (x = find("users", id)) != null) {
            title = str(x, "nickName");
            body = "<p>" + esc(str(x, "signature")) + "</p>";
        } else if (p.startsWith("mob/coupon/invite_")) {
            title = "邀请码 " + id;
            body = "<p>用邀请码 " + esc(id) + " 注册，双方各得优惠券</p>";
        } else if (p.startsWith("mob/account/")) {
            title = "我的钱包";
            body = r.me == null ? "<p>请先登录</p>" : "<p>可用优惠券 " + num(counter(r.me), "couponCount") + " 张</p>";
        } else {
            title = p.isEmpty() ? "尝鲜" : p;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Raw("text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- data helpers

    private List<JsonObject> all(String coll) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(coll)) l.add(e.getAsJsonObject());
        return l;
    }

    /** Items whose field equals the value, or whose array field holds it. */
    private List<JsonObject> where(String coll, String field, String value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all(coll)) if (is(o, field, value)) l.add(o);
        return l;
    }

    private static boolean is(JsonObject o, String field, String value) {
        JsonElement v = o.get(field);
        return v != null && (v.isJsonArray() ? v.getAsJsonArray().contains(new JsonPrimitive(value)) : !v.isJsonNull() && v.getAsString().equals(value));
    }

    private JsonObject find(String coll, String id) {
        for (JsonObject o : where(coll, "id", id)) return o;
        return null;
    }

    private JsonObject need(String coll, String id) {
        JsonObject o = find(coll, id);
        if (o == null) throw new Api(1, "内容不存在");
        return o;
    }

    private int likes(String set, String id) {
        return where("users", set, id).size();
    }

    private static boolean has(JsonObject o, String set, String id) {
        return o != null && arr(o, set).contains(new JsonPrimitive(id));
    }

    private static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    private static long num(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsLong();
    }

    private static double dbl(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsDouble();
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        return copy(from, new JsonObject(), keys);
    }

    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (from.has(k)) to.add(k, from.get(k));
        return to;
    }

    /** One page of the list; sets page and pageTotal (HDBasePage) on the reply. */
    private static <T> List<T> slice(List<T> list, int page, JsonObject out) {
        int p = Math.max(page, 1);
        out.addProperty("page", p);
        out.addProperty("pageTotal", (list.size() + SIZE - 1) / SIZE);
        return list.subList(Math.min((p - 1) * SIZE, list.size()), Math.min(p * SIZE, list.size()));
    }

    private String nid(String prefix) {
        return prefix + (++seq);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String abs(String url) {
        return url.startsWith("/") ? "http://m.server.example" + url : url;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
