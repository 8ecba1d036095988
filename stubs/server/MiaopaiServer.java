/*
 * Stand-in for the app's own server (the two hosts the app reaches through Url.getFullLink and
 * Url.getMiaoBoLink), which can't be had: a small working replacement on the JDK's HTTP server,
 * bound to 127.0.0.1 only. It keeps users, videos, comments, likes, follows, ads, tabs and the
 * latest release in memory, seeded from seed.json beside this file, and serves the placeholder
 * image and video files the data names, the uploaded avatars and the gift pay page (a billing
 * stand-in: it always answers unpaid).
 *
 * Every answer of the app's paths is the envelope {"code":0,"msg":"","data":...}; a code other
 * than 0 is an error told in msg. The app's MyErrorHandler unwraps it. VideoInfo, Ad and Comment
 * strings go Base64-encoded, as their getters decode them.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Handles each HTTP request inside one lock on the server object, the same lock that the
 * synchronized getters the tests call use, so tests never see a half-applied change. For each
 * request, serve clears the multipart bytes from the previous request, then params merges the
 * query and body parameters. A /files/ path is answered by file; any other path is first recorded
 * in received and then routed by answer, which dispatches on the exact path. A thrown Failure
 * becomes an error envelope with its own code, sent with HTTP status 404 only when that code is
 * 404 and 200 otherwise. Any other runtime exception becomes code 500 over HTTP 200. Follows and
 * likes are kept as "a>b" strings, so checking one is a single set lookup.
 */
public class MiaopaiServer {

    /** A user; pic names a served file, wx and wb the WeChat code or Weibo uid the account came from. */
    public static class User {
        public int uidx, gender;
        public String name, sign = "", pic, token, wx, wb;
    }

    /** A video; pic names its cover file, ratio is width/height, size the MB shown; no desc, no descriptions field. */
    public static class Video {
        public int vid, uidx, vrtype, playNum, goodNum, sNum;
        public String desc, pic, ratio, size, time;
    }

    /** A comment (text as typed); identify 1 is a reply to buidx's comment replyCid. */
    public static class Comment {
        public int cid, vid, uidx, buidx, identify, replyCid;
        public String text, date;
    }

    private static class Seed {
        List<User> users;
        List<Video> videos;
        List<Comment> comments;
        List<int[]> follows, likes;
        List<Map<String, String>> ads, tabs;
        Map<String, Object> release;
    }

    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The app's Url reads its server from this system property. */
    public static final String URL_PROPERTY = "miaopai.server";
    private static final String SALT = "&KEY_SALT_PLACEHOLDER";
    private static final String PAY_PAGE = "<html><head><meta charset=\"utf-8\"><title>打赏</title></head>"
            + "<body><p>支付未完成</p><script>window.android && android.payResult(1);</script></body></html>";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Video> videos;
    private final List<Comment> comments;
    private final List<Map<String, String>> ads, tabs;
    private Map<String, Object> release;
    /** "fan>star" and "uidx>vid". */
    private final Set<String> follows = new HashSet<>(), likes = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>(), parts = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();

    /** Starts the server on 127.0.0.1 at port (0 for a free one). */
    public static MiaopaiServer start(int port) throws IOException {
        return new MiaopaiServer(port);
    }

    public static void main(String[] args) throws IOException {
        MiaopaiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("MiaopaiServer at " + server.getBaseUrl() + " (app: -D" + URL_PROPERTY + "=" + server.getBaseUrl() + ")");
    }

    private MiaopaiServer(int port) throws IOException {
        Seed seed = gson.fromJson(new InputStreamReader(open("seed.json"), UTF_8), Seed.class);
        for (User u : seed.users) users.put(u.uidx, u);
        videos = seed.videos;
        comments = seed.comments;
        ads = seed.ads;
        tabs = seed.tabs;
        release = seed.release;
        for (int[] f : seed.follows) follows.add(f[0] + ">" + f[1]);
        for (int[] l : seed.likes) likes.add(l[0] + ">" + l[1]);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ===================== what the tests read ==========================
    public synchronized User user(int uidx) {
        return users.get(uidx);
    }

    public synchronized Video video(int vid) {
        return videos.stream().filter(v -> v.vid == vid).findFirst().orElse(null);
    }

    public synchronized List<Comment> comments(int vid) {
        return comments.stream().filter(c -> c.vid == vid).collect(Collectors.toList());
    }

    public synchronized boolean follows(int fan, int star) {
        return follows.contains(fan + ">" + star);
    }

    public synchronized boolean likes(int uidx, int vid) {
        return likes.contains(uidx + ">" + vid);
    }

    /** The parameters of every request made to path, in order (feedback, reports, statistics...). */
    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    /** Adds a video, for lists longer than the seed's. */
    public synchronized void addVideo(Video v) {
        videos.add(v);
    }

    /** Makes a release pending, as /Home/updateCheck then answers. */
    public synchronized void setRelease(int isForceUpdate, String updateInfo) {
        release = obj("isForceUpdate", isForceUpdate, "updateURL", "miaopai.apk", "updateInfo", updateInfo);
    }

    // ===================== serving ==========================
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        byte[] out;
        int status = 200;
        synchronized (this) {
            try {
                parts.clear();
                Map<String, String> p = params(ex);
                if (path.startsWith("/files/")) {
                    out = file(path.substring(7));
                    type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
                } else {
                    received.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
                    if (path.equals("/pay/video")) {
                        out = PAY_PAGE.getBytes(UTF_8);
                        type = "text/html; charset=utf-8";
                    } else {
                        out = reply(0, "", answer(path, p));
                    }
                }
            } catch (Failure f) {
                status = f.code == 404 ? 404 : 200;
                out = reply(f.code, f.getMessage(), null);
            } catch (RuntimeException e) {
                out = reply(500, String.valueOf(e), null);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private byte[] reply(int code, String msg, Object data) {
        return gson.toJson(obj("code", code, "msg", msg, "data", data)).getBytes(UTF_8);
    }

    /** The uploads, the seed's image files and v{vid}.mp4 for each video. */
    private byte[] file(String name) throws IOException {
        Matcher clip = Pattern.compile("v(\\d+)\\.mp4").matcher(name);
        if (uploads.containsKey(name)) return uploads.get(name);
        if (clip.matches() && video(Integer.parseInt(clip.group(1))) != null) return read(open("clip.mp4"));
        if (!name.matches("\\w+\\.png")) throw new Failure(404, "no file " + name);
        try {
            return read(open(name));
        } catch (IOException e) {
            throw new Failure(404, "no file " + name);
        }
    }

    private Object answer(String path, Map<String, String> p) {
        int uidx = n(p, "uidx"), vid = n(p, "vid");
        switch (path) {
            // ---- main host ----
            case "/Home/updateCheck":
                if (release == null) return null;
                Map<String, Object> r = new LinkedHashMap<>(release);
                r.put("updateURL", fileUrl(String.valueOf(r.get("updateURL"))));
                return r;
            case "/Statistics/installApp":
            case "/Statistics/StatisticsNewUser":
            case "/User/setLoginInfo":
            case "/user/uploadUserCoordinates":
            case "/Works/getVideoInfoByVidFrom91":
            case "/user/addFeedback":
                return 1; // kept in received
            case "/User/getUserByTa": {
                User u = mustUser(n(p, "buidx"));
                return obj("followNum", stars(u.uidx).size(), "fansNum", fans(u.uidx).size(), "signature", u.sign,
                        "videoNum", videosOf(v -> v.uidx == u.uidx).size(), "gender", u.gender, "nickName", u.name,
                        "isFollow", follows(uidx, u.uidx) ? 1 : 0);
            }
            case "/works/getVRVedioType":
                return tabs;
            case "/works/getIndexRankVideo": {
                List<Video> list = videosOf(v -> n(p, "type") != 2 || vid == 0 || v.vid < vid);
                if (n(p, "type") == 1) list.sort(Comparator.comparingInt((Video v) -> -v.playNum));
                return videoRows(page(list, n(p, "type") == 2 && vid > 0 ? 1 : n(p, "begin"), n(p, "num")), uidx);
            }
            case "/works/getIndexRankGuanZhu":
                return videoRows(page(videosOf(v -> follows(uidx, v.uidx)), p), uidx);
            case "/works/getVRVideoInfo":
                return videoRows(page(videosOf(v -> v.vrtype == n(p, "vrtype")), p), uidx);
            case "/profit/loadAdvertisement":
                return ads.stream().filter(a -> a.get("stype").equals(p.get("stype")))
                        .map(a -> obj("advImg", b64(fileUrl(a.get("img"))), "linkUrl", fileUrl(a.get("link"))))
                        .collect(Collectors.toList());
            case "/works/getVideoInfoByVid":
                return videoRow(mustVideo(vid), uidx);
            case "/works/addWorksWatchNum":
                return ++mustVideo(vid).playNum;
            case "/works/getCommentInfoByVid": {
                int cid = n(p, "cid");
                List<Comment> list = comments.stream().filter(c -> c.vid == vid && (cid == 0 || c.cid < cid))
                        .sorted(Comparator.comparingInt((Comment c) -> -c.cid)).collect(Collectors.toList());
                return page(list, cid > 0 ? 1 : n(p, "begin"), n(p, "num")).stream().map(c -> obj("cid", c.cid,
                        "uidx", c.uidx, "nickName", b64(users.get(c.uidx).name), "bnickName",
                        b64(c.identify == 1 && users.containsKey(c.buidx) ? users.get(c.buidx).name : ""),
                        "cDate", b64(c.date), "comment", b64(enc(c.text)), "headphoto",
                        b64(fileUrl(users.get(c.uidx).pic)), "identify", c.identify)).collect(Collectors.toList());
            }
            case "/works/addCommentForDetails": {
                mustVideo(vid);
                mustUser(uidx);
                Comment c = new Comment();
                c.text = dec(p.getOrDefault("comment", "")).trim();
                if (c.text.isEmpty()) throw new Failure(1, "评论不能为空");
                c.cid = comments.stream().mapToInt(o -> o.cid).max().orElse(0) + 1;
                c.vid = vid;
                c.uidx = uidx;
                c.buidx = n(p, "buidx");
                c.identify = n(p, "identify");
                c.replyCid = n(p, "replyCid");
                c.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                comments.add(c);
                return c.cid;
            }
            case "/works/addPraise": {
                mustUser(uidx);
                Video v = mustVideo(vid);
                if (!likes.add(uidx + ">" + v.vid)) return 2;
                v.goodNum++;
                return 1;
            }
            case "/Works/addShare":
                return ++mustVideo(vid).sNum;
            case "/works/getSearchKeyTopFive":
                return userRows(page(usersOf(u -> has(u.name, p.get("skey"))), p), uidx);
            case "/works/getSearchKey":
                return videoRows(page(videosOf(v -> has(v.desc, p.get("skey"))
                        || has(users.get(v.uidx).name, p.get("skey"))), p), uidx);
            case "/user/getFollowUserByTa":
                return userRows(page(stars(n(p, "buidx")), p), uidx);
            case "/user/getFansListByTa":
                return userRows(page(fans(n(p, "buidx")), p), uidx);
            case "/works/getVideoInfo":
                return videoRows(page(videosOf(v -> v.uidx == uidx), p), n(p, "loginUidx"));
            // ---- second host ----
            case "/Account/WeixinLogin":
                return signIn(p.get("code"), p.get("key"), true);
            case "/Account/SinaWeiboLogin":
                return signIn(p.get("uid"), p.get("key"), false);
            case "/Account/Login": {
                User u = users.get(n(p, "account"));
                if (u == null || u.token == null || !u.token.equals(p.get("token"))) throw new Failure(401, "登录失效");
                return obj("token", u.token, "useridx", u.uidx, "followNum", stars(u.uidx).size(),
                        "fansNum", fans(u.uidx).size(), "signatures", u.sign, "myname", u.name,
                        "bigpic", fileUrl(u.pic), "mysex", u.gender);
            }
            case "/Fans/SetFollowing": {
                int fan = mustUser(n(p, "fuserIdx")).uidx, star = mustUser(n(p, "userIdx")).uidx;
                if (fan == star) throw new Failure(1, "不能关注自己");
                if (n(p, "type") == 1) follows.add(fan + ">" + star);
                else if (n(p, "type") == 2) follows.remove(fan + ">" + star);
                else throw new Failure(1, "type?");
                return fans(star).size();
            }
            case "/UserInfo/updateInfo": {
                User u = mustUser(n(p, "useridx"));
                String content = p.getOrDefault("content", "").trim();
                if (content.isEmpty() || n(p, "type") != 1 && n(p, "type") != 2) throw new Failure(1, "内容为空");
                if (n(p, "type") == 1) u.name = content;
                else u.sign = content;
                return 1;
            }
            case "/UserInfo/Upload": {
                User u = mustUser(n(p, "userIdx"));
                if (u.token == null || !u.token.equals(p.get("token"))) throw new Failure(401, "登录失效");
                byte[] picture = parts.get("picture");
                if (picture == null || picture.length == 0) throw new Failure(1, "没有图片");
                String name = p.get("picture"), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
                u.pic = "u" + (uploads.size() + 1) + ext;
                uploads.put(u.pic, picture);
                return obj("pic_140", fileUrl(u.pic), "pic_640", fileUrl(u.pic));
            }
            default:
                throw new Failure(404, "no path " + path);
        }
    }

    /** One account per WeChat code and per Weibo uid; ret 1 for a new one. A fresh token each time. */
    private Object signIn(String id, String key, boolean wx) {
        if (id == null || !md5(id + SALT).equals(key)) throw new Failure(401, "签名错误");
        User u = usersOf(o -> id.equals(wx ? o.wx : o.wb)).stream().findFirst().orElse(null);
        boolean isNew = u == null;
        if (isNew) {
            u = new User();
            u.uidx = users.keySet().stream().mapToInt(i -> i).max().orElse(1000) + 1;
            u.name = (wx ? "微信用户" : "微博用户") + u.uidx;
            u.gender = 1;
            u.pic = "head.png";
            if (wx) u.wx = id;
            else u.wb = id;
            users.put(u.uidx, u);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        return obj("ret", isNew ? 1 : 0, "uidx", u.uidx, "token", u.token);
    }

    // ===================== rows ==========================
    private List<Object> videoRows(List<Video> list, int viewer) {
        return list.stream().map(v -> videoRow(v, viewer)).collect(Collectors.toList());
    }

    private Object videoRow(Video v, int viewer) {
        Map<String, Object> m = userRow(users.get(v.uidx), viewer);
        m.putAll(obj("vid", v.vid, "videoUrl", b64(fileUrl("v" + v.vid + ".mp4")), "videoPicUrl", b64(fileUrl(v.pic)),
                "playNum", v.playNum, "goodNum", v.goodNum, "cNum", comments(v.vid).size(), "sNum", v.sNum,
                "praiseCount", likes(viewer, v.vid) ? 1 : 0, "descriptions", v.desc == null ? null : b64(enc(v.desc)),
                "createTime", b64(v.time), "videoSize", b64(v.size), "imgScale", b64(v.ratio)));
        return m;
    }

    private List<Object> userRows(List<User> list, int viewer) {
        return list.stream().map(u -> userRow(u, viewer)).collect(Collectors.toList());
    }

    private Map<String, Object> userRow(User u, int viewer) {
        return obj("uidx", u.uidx, "nickname", b64(u.name), "nickName", b64(u.name), "headphoto", b64(fileUrl(u.pic)),
                "signature", b64(u.sign), "isFollow", follows(viewer, u.uidx) ? 1 : 0);
    }

    // ===================== state helpers ==========================
    /** Newest first. */
    private List<Video> videosOf(Predicate<Video> test) {
        return videos.stream().filter(test).sorted(Comparator.comparingInt((Video v) -> -v.vid)).collect(Collectors.toList());
    }

    private List<User> usersOf(Predicate<User> test) {
        return users.values().stream().filter(test).collect(Collectors.toList());
    }

    private List<User> stars(int fan) {
        return usersOf(u -> follows(fan, u.uidx));
    }

    private List<User> fans(int star) {
        return usersOf(u -> follows(u.uidx, star));
    }

    private User mustUser(int uidx) {
        if (!users.containsKey(uidx)) throw new Failure(2, "用户不存在");
        return users.get(uidx);
    }

    private Video mustVideo(int vid) {
        Video v = video(vid);
        if (v == null) throw new Failure(3, "视频不存在");
        return v;
    }

    /** begin is 1-based: begin 1, num 20 gives rows 1 to 20. */
    private static <T> List<T> page(List<T> all, int begin, int num) {
        int from = Math.max(begin, 1) - 1;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + num)));
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        return page(all, n(p, "begin"), n(p, "num"));
    }

    private String fileUrl(String name) {
        return getBaseUrl() + "/files/" + name;
    }

    // ===================== request parsing ==========================
    /** Query, then form, JSON or multipart body; a file part's bytes go to parts, its file name to the map. */
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(read(ex.getRequestBody()), ISO_8859_1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/json")) {
            for (Map.Entry<String, JsonElement> e : gson.fromJson(utf8(body), JsonObject.class).entrySet()) {
                p.put(e.getKey(), e.getValue().getAsString());
            }
        } else if (type.startsWith("multipart/")) {
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
                if (head < 0 || !name.find()) continue;
                String value = part.substring(head + 4, part.length() - 2);
                if (file.find() && file.start() < head) {
                    parts.put(name.group(1), value.getBytes(ISO_8859_1));
                    p.put(name.group(1), file.group(1));
                } else {
                    p.put(name.group(1), utf8(value));
                }
            }
        } else {
            form(utf8(body), p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(dec(pair.substring(0, i)), dec(pair.substring(i + 1)));
        }
    }

    // ===================== small helpers ==========================
    private static int n(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    private static boolean has(String text, String key) {
        return key != null && text != null && text.toLowerCase().contains(key.trim().toLowerCase());
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String b64(String s) {
        return s == null ? "" : Base64.getEncoder().encodeToString(s.getBytes(UTF_8));
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(ISO_8859_1), UTF_8);
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As the app's MD5.encrypt: lower-case hex, two digits a byte. */
    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A file beside this class on the class path, else under stubs/server/ of the module folder. */
    private static InputStream open(String name) throws IOException {
        InputStream in = MiaopaiServer.class.getResourceAsStream(name);
        return in != null ? in : new FileInputStream(new File("stubs/server", name));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
