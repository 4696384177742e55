package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.IntBinaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the bike system's server (hosts 203.0.113.10/.82:16420 and the page hosts), which
 * is not available here. Listens on 127.0.0.1 only; the app reaches it through the JVM proxy
 * setting (http.proxyHost=127.0.0.1, http.proxyPort=18080), so requests carry absolute URLs.
 * Routes by the last path segment whatever the host or context path. State lives in memory,
 * loaded from stubs/server/data.json (system property standin.data overrides the path).
 *
 * Signing: every *.do except getkey.do and uploadhead.do must carry timestamp, randomNum, encrypt
 * with encrypt = md5hex(key + randomNum + timestamp) (low byte of each char), key = the current or
 * previous key issued by getkey.do; uploadhead.do uses the fixed key "KEY_PLACEHOLDER". Any other
 * signature is refused with 403.
 *
 * Choices made here (other parts follow them):
 * - sendmsg.do?uphone=P : makes a 6-digit SMS code for P, prints it on the console (stands in for
 *   the SMS service; lastSmsCode(P) for tests) -> {CMD:"SENDMSGSUCC", DESCRIPT:"验证码已发送"} or
 *   {CMD:"SENDMSGFAIL", DESCRIPT}. With a msg parameter it is the contact form instead (msg, tel,
 *   name) -> {CMD:"SENDMSGSUCC"} or {CMD:"SENDMSGFAIL", DESCRIPT}.
 * - registerverification.do?uphone&cardid&people_id&code : code = the last SMS code of uphone;
 *   phone not registered; card known with that ID-card number; card not registered.
 *   -> {CMD:"SUCC", DESCRIPT:"验证通过"} or {CMD:"FAIL", DESCRIPT: reason}. Success lets one
 *   register.do for that phone and card (RegisterActivity gets extras phone, cardid).
 * - getandroid_verup.do -> {version: versionName e.g. "2.1.0", url: APK download URL,
 *   description: text with \n}. The app is newer-or-equal when its versionName >= version.
 * - Rankings: mtime = total riding seconds, point = mtime / 600 (one per full 10 minutes); day
 *   boards use yesterday's rides, all boards every stored ride; only cards of registered users
 *   are ranked; a board holds at most 20 entries.
 * - sitesaturation.do?cmd=1: stations within 3 km of (latitude, longitude), nearest first; when
 *   none is that close, the 5 nearest. Big stations (flag big) are listed only by getsupstand.do.
 * - Paging (list.do, trade.do, getfeedbacksby_uphone.do): idx = page number from 0, 5 per page;
 *   reply idx = next page number, "-1" when nothing is left.
 */
public class BikeServer {
    public static class User { public String phone, password, cardid, people_id, nickname, region, photo; }
    static class Card { String cardid, people_id; }
    static class Station { String id, sid, name, addr; double latitude, longitude; int lock, in, empty, is_error, ago; boolean big; }
    static class Item { String cname, title, time, logo, url, text; int status; }
    static class Ride { String card, lend, back, lendtime, backtime; int day, fee; }
    public static class Rec { public String C_4, content, create_time; public int is_state; }
    public static class Question {
        public int id, status, is_read; public String uphone, C_1, C_2, C_3, C_4, title, create_time, evaluate;
        public List<Rec> records = new ArrayList<>();
    }
    public static class Message { public String name, tel, msg; }
    static class Data {
        String splash, splashInfo; List<String> regions; List<Card> cards; List<User> users; List<Station> stations;
        List<Object> outlets, hotareas; List<Item> news, help; List<Ride> rides; List<Question> questions;
        List<Message> messages; Map<String, String> version;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final SecureRandom RND = new SecureRandom();
    static final int PAGE = 5;
    static HttpServer server;
    static Data d;
    static String key, prevKey;
    static final Map<String, String> captchas = new HashMap<>(), sms = new HashMap<>(), verified = new HashMap<>();
    static final Map<String, byte[]> avatars = new HashMap<>();

    // ---------------------------------------------------------------- API for tests / start command

    public static synchronized void ensureStarted() {
        if (server != null) return;
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot bind 127.0.0.1:" + port(), e);
        }
        server.createContext("/", BikeServer::handle);
        server.start();
    }

    /** Reloads the data file and forgets captchas, SMS codes, verifications and uploads (keys stay). */
    public static synchronized void reset() {
        try {
            String path = System.getProperty("standin.data", "stubs/server/data.json");
            d = GSON.fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        captchas.clear(); sms.clear(); verified.clear(); avatars.clear();
    }

    public static int port() { return Integer.getInteger("http.proxyPort", 18080); }
    public static synchronized String lastSmsCode(String phone) { return sms.get(phone); }
    public static synchronized String captchaCode(String ssid) { return captchas.get(ssid); }
    public static synchronized User user(String phone) { return findUser(phone); }
    public static synchronized List<Question> questions(String phone) {
        List<Question> l = new ArrayList<>();
        for (Question q : d.questions) if (q.uphone.equals(phone)) l.add(q);
        return l;
    }
    public static synchronized List<Message> messages() { return new ArrayList<>(d.messages); }
    public static synchronized byte[] avatar(String file) { return avatars.get(file); }

    public static void main(String[] args) {
        ensureStarted();
        System.out.println("stand-in bike server listening on 127.0.0.1:" + port());
    }

    // ---------------------------------------------------------------- HTTP

    static class Reply {
        int code; String type; byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    static Reply json(int code, Object o) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static void handle(HttpExchange ex) {
        Reply r;
        try {
            synchronized (BikeServer.class) { r = route(ex); }
        } catch (Exception e) {
            e.printStackTrace();
            r = json(500, m("info", "服务器错误"));
        }
        try (OutputStream o = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            o.write(r.body);
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
    }

    static Reply route(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getRawPath(), query = uri.getRawQuery();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            p.put(dec(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : dec(pair.substring(e + 1)));
        }
        if (name.endsWith(".do")) {
            if (name.equals("uploadhead.do")) return upload(ex);
            if (!name.equals("getkey.do") && !signed(p, key) && !signed(p, prevKey)) return json(403, m("info", "签名校验失败"));
            Object o = api(name, p);
            return o instanceof Reply ? (Reply) o : json(200, o);
        }
        return file(path, name);
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    static boolean signed(Map<String, String> p, String k) {
        String enc = p.get("encrypt");
        return k != null && enc != null && enc.equals(md5(k + p.get("randomNum") + p.get("timestamp")));
    }

    static String md5(String s) {
        char[] c = s.toCharArray();
        byte[] b = new byte[c.length];
        for (int i = 0; i < c.length; i++) b[i] = (byte) c[i];
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- endpoints

    static Object api(String name, Map<String, String> p) {
        String phone = p.get("uphone");
        User me = findUser(phone);
        switch (name) {
            case "getkey.do": {
                prevKey = key;
                key = hex(8);
                return m("key", key);
            }
            case "count.do": {
                LocalDate y = LocalDate.now().minusDays(1);
                int n = 0;
                for (Ride r : d.rides) if (lendAt(r).toLocalDate().equals(y)) n++;
                String newest = "";
                for (Item i : d.news) if (i.time.compareTo(newest) > 0) newest = i.time;
                return m("CMD", "GETCOUNTSUCC", "COUNT", n, "info", d.splashInfo, "iname", d.splash,
                        "NEWSTM", newest, "STSTUS", 1);
            }
            case "getphoto.do": return m("data", me == null ? null : me.photo);
            case "login.do": {
                if (me == null) return m("info", "该手机号未注册,");
                if (!me.password.equals(p.get("password"))) return m("info", "密码错误,");
                return m("info", "登陆成功", "data", List.of(m("region", me.region, "cardid", me.cardid, "nickname", me.nickname, "photo", me.photo)));
            }
            case "sendmsg.do": {
                if (p.containsKey("msg")) {
                    if (blank(p.get("msg")) || blank(p.get("tel")) || blank(p.get("name")))
                        return m("CMD", "SENDMSGFAIL", "DESCRIPT", "输入内容不能为空");
                    Message msg = new Message();
                    msg.name = p.get("name"); msg.tel = p.get("tel"); msg.msg = p.get("msg");
                    d.messages.add(msg);
                    return m("CMD", "SENDMSGSUCC");
                }
                if (phone == null || !phone.matches("1\\d{10}")) return m("CMD", "SENDMSGFAIL", "DESCRIPT", "手机号格式不正确");
                String code = String.format("%06d", RND.nextInt(1000000));
                sms.put(phone, code);
                System.out.println("[stand-in SMS] code for " + phone + ": " + code);
                return m("CMD", "SENDMSGSUCC", "DESCRIPT", "验证码已发送");
            }
            case "registerverification.do": {
                String code = p.get("code"), cardid = p.get("cardid");
                if (code == null || !code.equals(sms.get(phone))) return m("CMD", "FAIL", "DESCRIPT", "短信验证码错误");
                String why = me != null ? "手机号已被占用，请确认后重试" : cardCheck(cardid, p.get("people_id"), null);
                if (why != null) return m("CMD", "FAIL", "DESCRIPT", why);
                sms.remove(phone);
                verified.put(phone, cardid);
                return m("CMD", "SUCC", "DESCRIPT", "验证通过");
            }
            case "register.do": {
                String cardid = p.get("cardid");
                if (me != null || phone == null) return m("info", "手机号已被占用，请确认后重试");
                Card c = findCard(cardid);
                if (c == null || !cardid.equals(verified.get(phone))) return m("info", "未找到该一卡通，或者一卡通与身份证不匹配，请确认后重试");
                if (userByCard(cardid) != null) return m("info", "一卡通已被注册，请确认后重试");
                if (blank(p.get("password")) || blank(p.get("nickname"))) return m("info", "密码和昵称不能为空");
                User n = new User();
                n.phone = phone; n.password = p.get("password"); n.cardid = cardid; n.people_id = c.people_id;
                n.nickname = p.get("nickname"); n.region = p.get("region");
                d.users.add(n);
                verified.remove(phone);
                return m("info", "注册成功");
            }
            case "forgerPassword.do": {
                if (me == null) return m("info", "该手机号未注册");
                if (!me.people_id.equals(p.get("people_id")) || !me.cardid.equals(p.get("cardid")))
                    return m("info", "身份证号或一卡通号与该手机号不符");
                if (blank(p.get("npassword"))) return m("info", "密码不能为空");
                me.password = p.get("npassword");
                return m("info", "");
            }
            case "changePassword.do": {
                if (me == null || !me.password.equals(p.get("password"))) return m("info", "用户名或密码错误");
                if (blank(p.get("npassword"))) return m("info", "新密码不能为空");
                me.password = p.get("npassword");
                return m("info", "修改成功");
            }
            case "changeMeminfo.do": {
                if (me == null || !me.password.equals(p.get("password"))) return m("info", "用户名或密码错误");
                if (!blank(p.get("nickname"))) me.nickname = p.get("nickname");
                else if (!blank(p.get("region"))) me.region = p.get("region");
                else return m("info", "修改内容不能为空");
                return m("info", "修改成功");
            }
            case "updateCardid.do": {
                if (me == null || !me.password.equals(p.get("password"))) return m("info", "用户名或密码错误");
                String why = cardCheck(p.get("cardid"), p.get("people_id"), me);
                if (why != null) return m("info", why);
                me.cardid = p.get("cardid"); me.people_id = p.get("people_id");
                return m("info", "修改成功");
            }
            case "getregions.do": return m("data", d.regions);
            case "sitesaturation.do": {
                String cmd = p.get("cmd");
                List<Map<String, Object>> l = new ArrayList<>();
                if ("2".equals(cmd)) {
                    for (Station s : d.stations) if (!s.big && s.sid.equals(p.get("id"))) return m("CMD", "SITESUCC", "data", siteInfo(s));
                    return m("CMD", "SITESUCC", "data", null);
                }
                if ("0".equals(cmd)) {
                    for (Station s : d.stations) if (!s.big) l.add(siteInfo(s));
                    return m("CMD", "SITESUCC", "data", l);
                }
                if (!"1".equals(cmd)) return m("CMD", "SITEFAIL", "DESCRIPT", "参数错误");
                double lat = num(p.get("latitude")), lng = num(p.get("longitude"));
                List<Station> all = new ArrayList<>();
                for (Station s : d.stations) if (!s.big) all.add(s);
                all.sort(Comparator.comparingDouble(s -> km(lat, lng, s.latitude, s.longitude)));
                for (Station s : all) if (km(lat, lng, s.latitude, s.longitude) <= 3) l.add(siteInfo(s));
                if (l.isEmpty()) for (Station s : all.subList(0, Math.min(5, all.size()))) l.add(siteInfo(s));
                return m("CMD", "SITESUCC", "data", l);
            }
            case "site.do": {
                for (Station s : d.stations) if (s.id.equals(p.get("id")))
                    return m("CMD", "SITESUCC", "data", m("id", s.id, "name", s.name, "addr", s.addr, "lock", "" + s.lock,
                            "in", "" + s.in, "empty", "" + s.empty, "createtime", LocalDateTime.now().minusMinutes(s.ago).format(FMT),
                            "percent", percent(s), "is_error", s.is_error, "latitude", s.latitude, "longitude", s.longitude));
                return m("CMD", "SITEFAIL", "DESCRIPT", "站点不存在");
            }
            case "cardsite.do": return m("CMD", "SITESUCC", "data", d.outlets);
            case "getsupstand.do": {
                List<Object> l = new ArrayList<>();
                for (Station s : d.stations) if (s.big)
                    l.add(m("tid", s.id, "name", s.name, "location", s.addr, "latitude", s.latitude, "longitude", s.longitude));
                return m("datas", l);
            }
            case "hotarea.do": return m("datas", d.hotareas);
            case "list.do": {
                List<Object> l = new ArrayList<>();
                boolean news = "0".equals(p.get("cmd"));
                if (!news && !"1".equals(p.get("cmd"))) return m("CMD", "LISTFAIL", "DESCRIPT", "参数错误");
                List<Item> src = new ArrayList<>(news ? d.news : d.help);
                if (news) src.sort((x, y) -> y.time.compareTo(x.time));
                else src.removeIf(i -> !i.cname.equals(p.get("cname")));
                for (Item i : src) l.add(m("title", i.title, "tm", i.time, "logo", i.logo, "url", i.url, "status", i.status));
                return page("LISTSUCC", l, p.get("idx"));
            }
            case "ranking.do": {
                String region = blank(p.get("region")) ? null : p.get("region");
                return m("mdayrank", strip(board(true, null)), "dayregionrank", region == null ? List.of() : strip(board(true, region)),
                        "allrank", strip(board(false, null)));
            }
            case "dayranking.do": return m("data", strip(board(true, null)));
            case "dayregionranking.do": return m("data", blank(p.get("region")) ? List.of() : strip(board(true, p.get("region"))));
            case "allranking.do": return m("data", strip(board(false, null)));
            case "dayrankingbycardid.do": case "dayregionrankingbycardid.do": case "allrankingbycardid.do": {
                User u = userByCard(p.get("cardid"));
                Map<String, Object> mine = m("rank", 0, "mtime", 0, "point", 0, "nickname", u == null ? null : u.nickname, "photo", u == null ? null : u.photo);
                boolean region = name.startsWith("dayregion");
                if (u != null && (!region || u.region != null))
                    for (Map<String, Object> e : board(!name.startsWith("all"), region ? u.region : null))
                        if (e.get("cardid").equals(u.cardid)) mine = e;
                mine.remove("cardid");
                return m("data", mine);
            }
            case "vcode.do": {
                String ssid = hex(8), code = String.format("%04d", RND.nextInt(10000));
                captchas.put(ssid, code);
                return m("CMD", "GETVCODESUCC", "SSID", ssid);
            }
            case "trade.do": {
                String want = captchas.get(p.get("ssid"));
                if (want == null) return m("CMD", "GETTRADEFAIL", "DESCRIPT", "验证码已失效,请刷新验证码");
                if (!want.equals(p.get("code"))) return m("CMD", "GETTRADEFAIL", "DESCRIPT", "验证码错误");
                List<Ride> rs = new ArrayList<>();
                for (Ride r : d.rides) if (r.card.equals(p.get("cid"))) rs.add(r);
                if (rs.isEmpty()) return m("CMD", "GETTRADEFAIL", "DESCRIPT", "没有查询到该一卡通的租车记录");
                rs.sort((x, y) -> lendAt(y).compareTo(lendAt(x)));
                List<Object> l = new ArrayList<>();
                for (Ride r : rs) l.add(m("idx", "" + (l.size() + 1), "cardid", r.card, "fee", "" + r.fee, "lendsite", stationName(r.lend),
                        "lendtime", lendAt(r).format(FMT), "backsite", stationName(r.back), "backtime", backAt(r).format(FMT)));
                return page("GETTRADESUCC", l, p.get("idx"));
            }
            case "senddefect.do": return sendDefect(p);
            case "getfeedbacksby_uphone.do": {
                List<Object> l = new ArrayList<>();
                for (int i = d.questions.size() - 1; i >= 0; i--) {
                    Question q = d.questions.get(i);
                    if (q.uphone.equals(phone) && String.valueOf(q.status).equals(p.get("id")))
                        l.add(m("id", q.id, "title", q.title, "is_read", q.is_read));
                }
                return page("GETTRADESUCC", l, p.get("idx"));
            }
            case "getfeedbackby_id.do": {
                Question q = question(p.get("id"));
                if (q == null) return json(404, m("info", "问题不存在"));
                q.is_read = 1;
                List<Object> l = new ArrayList<>();
                l.add(m("C_1", q.C_1, "C_2", q.C_2, "C_3", q.C_3, "C_4", q.C_4, "content", null, "create_time", q.create_time, "evaluate", q.evaluate, "is_state", 1));
                for (Rec r : q.records)
                    l.add(m("C_1", null, "C_2", null, "C_3", null, "C_4", r.C_4, "content", r.content, "create_time", r.create_time, "evaluate", null, "is_state", r.is_state));
                return m("data", l);
            }
            case "sendfeedback_records.do": {
                Question q = question(p.get("id"));
                if (q == null) return m("info", "问题不存在");
                if (q.evaluate != null) return m("info", "该问题已结束");
                if (blank(p.get("content"))) return m("info", "追问内容不能为空");
                Rec r = new Rec();
                r.C_4 = p.get("content"); r.is_state = 1; r.create_time = now();
                q.records.add(r);
                return m("info", "追问成功");
            }
            case "sendevaluate.do": {
                Question q = question(p.get("id"));
                if (q == null) return m("info", "问题不存在");
                if (q.evaluate != null) return m("info", "该问题已评价");
                if (blank(p.get("evaluate"))) return m("info", "评价不能为空");
                q.evaluate = p.get("evaluate");
                return m("info", "评价成功");
            }
            case "getandroid_verup.do": return d.version;
            default: return json(404, m("info", "未知接口"));
        }
    }

    static Object sendDefect(Map<String, String> p) {
        int st;
        try { st = Integer.parseInt(p.get("status")); } catch (Exception e) { st = 0; }
        // C_1..C_4 per category, as the thread screen labels them
        String[][] keys = {null, {"sitenum", "place", null, "cause"}, {"sitenum", "place", null, "cause"},
                {"sitenum", "locknum", null, "cause"}, {"sitenum", "misplacedirection", "misplacedistance", "suggest"},
                {"landmark", "place", null, "cause"}, {null, "problemtype", "cause", "suggest"}, {"sitenum", "sitename", "cause", "suggest"}};
        if (st < 1 || st > 7 || blank(p.get("tel")) || blank(p.get("name"))) return m("CMD", "SENDMSGFAIL", "DESCRIPT", "参数错误");
        String[] c = new String[4];
        for (int i = 0; i < 4; i++) {
            if (keys[st][i] == null) continue;
            c[i] = p.get(keys[st][i]);
            if (blank(c[i])) return m("CMD", "SENDMSGFAIL", "DESCRIPT", "输入内容不能为空");
        }
        Question q = new Question();
        for (Question o : d.questions) q.id = Math.max(q.id, o.id);
        q.id++;
        q.status = st; q.uphone = p.get("tel");
        q.C_1 = c[0]; q.C_2 = c[1]; q.C_3 = c[2]; q.C_4 = c[3];
        q.title = c[3].length() > 20 ? c[3].substring(0, 20) : c[3];
        q.create_time = now(); q.is_read = 1;
        d.questions.add(q);
        return m("CMD", "SENDMSGSUCC", "info", "提交成功，感谢您的反馈");
    }

    static Reply upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct == null ? "" : ct);
        if (!bm.find()) return json(400, m("info", "需要multipart请求"));
        Map<String, String> f = new HashMap<>();
        byte[] file = null;
        Pattern np = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
            int he = part.indexOf("\r\n\r\n");
            if (he < 0) continue;
            String head = part.substring(0, he), val = part.substring(he + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            Matcher nm = np.matcher(head);
            if (!nm.find()) continue;
            byte[] raw = val.getBytes(StandardCharsets.ISO_8859_1);
            if (nm.group(1).equals("file")) file = raw;
            else f.put(nm.group(1), new String(raw, StandardCharsets.UTF_8));
        }
        if (!signed(f, "KEY_PLACEHOLDER")) return json(403, m("info", "签名校验失败"));
        User me = findUser(f.get("uphone"));
        if (me == null) return json(404, m("info", "该手机号未注册"));
        if (file == null || file.length == 0) return json(400, m("info", "没有图片"));
        String fn = me.phone + "_" + System.currentTimeMillis() + ".png";
        avatars.put(fn, file);
        me.photo = fn;
        return json(200, m("info", "上传成功", "data", fn));
    }

    // ---------------------------------------------------------------- files and pages

    static Reply file(String path, String name) throws IOException {
        String html = null;
        if (path.contains("/imgs/") && name.endsWith(".png")) {
            String code = captchas.get(name.substring(0, name.length() - 4));
            if (code != null) return new Reply(200, "image/png", captcha(code));
        } else if (path.contains("/upload/")) {
            byte[] b = avatars.get(name);
            if (b == null) for (User u : d.users) if (name.equals(u.photo)) b = image(name);
            if (b != null) return new Reply(200, "image/png", b);
        } else if (name.endsWith(".apk")) {
            String url = d.version.get("url");
            if (url != null && url.endsWith("/" + name)) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(bo)) {
                    z.putNextEntry(new ZipEntry("version.txt"));
                    z.write(("stand-in package " + d.version.get("version")).getBytes(StandardCharsets.UTF_8));
                }
                return new Reply(200, "application/vnd.android.package-archive", bo.toByteArray());
            }
        } else if (name.endsWith(".png")) {
            return new Reply(200, "image/png", image(path));
        } else if (path.contains("/news/") || path.contains("/user/")) {
            for (Item i : path.contains("/news/") ? d.news : d.help)
                if (name.equals(i.url)) html = "<h1>" + i.title + "</h1><p>" + i.time + "</p><p>" + i.text + "</p>";
        } else if (path.endsWith("/html5")) {
            StringBuilder sb = new StringBuilder("<h1>西安公共自行车软件常见问题</h1>");
            for (Item i : d.help) if (i.cname.equals("常见问题")) sb.append("<h3>").append(i.title).append("</h3><p>").append(i.text).append("</p>");
            html = sb.toString();
        }
        if (html != null)
            return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                    + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static final String[] FONT = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** The code's digits drawn as 3x5 blocks. */
    static byte[] captcha(String code) {
        int s = 6;
        return png((code.length() * 4 + 1) * s, 7 * s, (x, y) -> {
            int cx = x / s - 1, cy = y / s - 1, i = cx / 4;
            boolean on = cx >= 0 && cy >= 0 && cy < 5 && cx % 4 < 3 && i < code.length()
                    && FONT[code.charAt(i) - '0'].charAt(cy * 3 + cx % 4) == '1';
            return on ? 0x1a3c8c : 0xeef2f6;
        });
    }

    /** A plain picture (coloured square with a lighter centre) for splash, avatars and logos. */
    static byte[] image(String seed) {
        int c = (seed.hashCode() & 0x7f7f7f) + 0x202020;
        return png(64, 64, (x, y) -> (x - 32) * (x - 32) + (y - 32) * (y - 32) < 400 ? 0xf0f0f0 : c);
    }

    static byte[] png(int w, int h, IntBinaryOperator px) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = px.applyAsInt(x, y);
                raw.write(c >> 16); raw.write(c >> 8); raw.write(c);
            }
        }
        try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) { raw.writeTo(dz); } catch (IOException e) { throw new IllegalStateException(e); }
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t); out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> page(String cmd, List<?> all, String idx) {
        int n;
        try { n = Math.max(0, Integer.parseInt(idx)); } catch (Exception e) { n = 0; }
        int from = Math.min(all.size(), n * PAGE), to = Math.min(all.size(), from + PAGE);
        return m("CMD", cmd, "idx", to < all.size() ? "" + (n + 1) : "-1", "data", new ArrayList<>(all.subList(from, to)));
    }

    /** Ranked riders (with their cardid): yesterday's rides when day, else all; only users of the region when given. */
    static List<Map<String, Object>> board(boolean day, String region) {
        Map<String, Integer> secs = new HashMap<>();
        LocalDate y = LocalDate.now().minusDays(1);
        for (Ride r : d.rides) {
            User u = userByCard(r.card);
            if (u == null || day && !lendAt(r).toLocalDate().equals(y) || region != null && !region.equals(u.region)) continue;
            secs.merge(r.card, (int) java.time.Duration.between(lendAt(r), backAt(r)).getSeconds(), Integer::sum);
        }
        List<String> cards = new ArrayList<>(secs.keySet());
        cards.sort((a, b) -> secs.get(a).equals(secs.get(b)) ? a.compareTo(b) : secs.get(b) - secs.get(a));
        List<Map<String, Object>> l = new ArrayList<>();
        for (String c : cards.subList(0, Math.min(20, cards.size()))) {
            User u = userByCard(c);
            l.add(m("rank", l.size() + 1, "nickname", u.nickname, "photo", u.photo, "mtime", secs.get(c), "point", secs.get(c) / 600, "cardid", c));
        }
        return l;
    }

    static List<Map<String, Object>> strip(List<Map<String, Object>> board) {
        for (Map<String, Object> e : board) e.remove("cardid");
        return board;
    }

    static String cardCheck(String cardid, String peopleId, User self) {
        Card c = findCard(cardid);
        if (c == null || !c.people_id.equals(peopleId)) return "未找到该一卡通，或者一卡通与身份证不匹配，请确认后重试";
        User owner = userByCard(cardid);
        if (owner != null && owner != self) return "一卡通已被注册，请确认后重试";
        return null;
    }

    static Map<String, Object> siteInfo(Station s) {
        return m("id", s.id, "sitename", s.name, "address", s.addr, "latitude", s.latitude, "longitude", s.longitude,
                "percent", percent(s), "is_error", s.is_error);
    }

    static int percent(Station s) { return s.lock == 0 ? 0 : s.in * 100 / s.lock; }

    static double km(double la1, double lo1, double la2, double lo2) {
        double dla = Math.toRadians(la2 - la1), dlo = Math.toRadians(lo2 - lo1);
        double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static LocalDateTime lendAt(Ride r) { return LocalDate.now().plusDays(r.day).atTime(LocalTime.parse(r.lendtime)); }

    static LocalDateTime backAt(Ride r) {
        LocalDateTime b = LocalDate.now().plusDays(r.day).atTime(LocalTime.parse(r.backtime));
        return b.isBefore(lendAt(r)) ? b.plusDays(1) : b;
    }

    static String stationName(String id) {
        for (Station s : d.stations) if (s.id.equals(id)) return s.name;
        return id;
    }

    static User findUser(String phone) {
        for (User u : d.users) if (u.phone.equals(phone)) return u;
        return null;
    }

    static User userByCard(String cardid) {
        for (User u : d.users) if (u.cardid.equals(cardid)) return u;
        return null;
    }

    static Card findCard(String cardid) {
        for (Card c : d.cards) if (c.cardid.equals(cardid)) return c;
        return null;
    }

    static Question question(String id) {
        for (Question q : d.questions) if (String.valueOf(q.id).equals(id)) return q;
        return null;
    }

    static double num(String s) {
        try { return Double.parseDouble(s); } catch (Exception e) { return 0; }
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static String now() { return LocalDateTime.now().format(FMT); }

    static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RND.nextInt(256)));
        return sb.toString();
    }
}
