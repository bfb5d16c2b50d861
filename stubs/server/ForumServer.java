package server;

import cn.galmevex.bbs.net.model.Account;
import cn.galmevex.bbs.net.model.Adv;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.Attachment;
import cn.galmevex.bbs.net.model.Banner;
import cn.galmevex.bbs.net.model.Board;
import cn.galmevex.bbs.net.model.Collection;
import cn.galmevex.bbs.net.model.CollectionArticle;
import cn.galmevex.bbs.net.model.FansInfo;
import cn.galmevex.bbs.net.model.Favorite;
import cn.galmevex.bbs.net.model.File;
import cn.galmevex.bbs.net.model.FollowInfo;
import cn.galmevex.bbs.net.model.Mail;
import cn.galmevex.bbs.net.model.Mailbox;
import cn.galmevex.bbs.net.model.Pagination;
import cn.galmevex.bbs.net.model.Refer;
import cn.galmevex.bbs.net.model.Search;
import cn.galmevex.bbs.net.model.Section;
import cn.galmevex.bbs.net.model.Setting;
import cn.galmevex.bbs.net.model.Threads;
import cn.galmevex.bbs.net.model.Timeline;
import cn.galmevex.bbs.net.model.User;
import cn.galmevex.bbs.net.model.Vote;
import cn.galmevex.bbs.net.model.VoteOption;
import cn.galmevex.bbs.net.model.Widget;
import cn.galmevex.bbs.net.response.ApiException;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Stands in for the forum's API server (http://bbs.forum.example/api/), which can't be had. It keeps
 * users, boards, threads, votes, mails, mentions and replies in memory, loaded at start from
 * seed.json beside it, and answers the app's requests in the net/model shapes: errors as a non-2xx
 * status with {"code", "msg"}, lists paged with Pagination. Attachments, avatars and adverts are
 * served as one-colour placeholder PNGs, and /mobile is the registration page. Run alone with a port as the argument, or in-process with
 * start(0), and point the app at it with the system property bbs.api.
 */
public class ForumServer implements HttpHandler {
    private static final Gson gson = new Gson();
    private static final int PAGE = 10;
    private static final int TOKEN_LIFE = 30 * 86400;
    private static final Pattern MENTION = Pattern.compile("@([A-Za-z][A-Za-z0-9_]{1,11})");

    static class Fail extends RuntimeException {
        final int status;
        final int code;

        Fail(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    static class Member {
        String id, password, name, gender = "n", level = "用户", score = "0", astro = "";
        int life = 365, logins, lastLogin, lastActive;
        List<String> follows = new ArrayList<>(), favorites = new ArrayList<>();
        List<Collect> collects = new ArrayList<>();
    }

    static class Collect {
        long gid;
        int time;
    }

    static class BoardSeed {
        String name, description, section;
        @com.google.gson.annotations.SerializedName("short") String shortName;
        boolean anonymous;
    }

    static class SectionSeed {
        String name, description;
        List<BoardSeed> boards;
    }

    static class Post {
        long id, gid, reid;
        String board, user, title, content;
        int time, floor, ago, re;
        boolean anonymous;
        List<String> files = new ArrayList<>();
        Set<String> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>();
        List<Post> replies = new ArrayList<>();
    }

    static class Poll {
        int vid, type, limit, ago, days, start, end;
        String title, user;
        List<String> options;
        Map<String, List<Integer>> voters = new LinkedHashMap<>();
        Map<String, Integer> times = new HashMap<>();
    }

    static class Letter {
        String from, to, title, content;
        int ago, time, index;
        boolean read;
    }

    static class Note {
        String type, owner;
        long post;
        int time, index;
        boolean read;
    }

    static class Seed {
        Setting setting;
        Adv adv;
        List<Member> users;
        List<SectionSeed> sections;
        List<Post> threads;
        List<Poll> votes;
        List<Letter> mails;
    }

    private final Seed seed;
    private final Map<String, Member> users = new LinkedHashMap<>();
    private final Map<String, BoardSeed> boards = new LinkedHashMap<>();
    private final Map<Long, Post> posts = new LinkedHashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<String, String[]> tokens = new HashMap<>();

    /* The request being answered; the server answers one at a time. */
    private Map<String, List<String>> params;
    private Member me;
    private String host;

    /**
     * Starts a server with fresh seed state on 127.0.0.1 (port 0: a free one) and returns its API
     * root, e.g. "http://127.0.0.1:40123/api/", the value for bbs.api.
     */
    public static String start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new ForumServer());
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0])));
    }

    ForumServer() {
        seed = gson.fromJson(new InputStreamReader(ForumServer.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8), Seed.class);
        int now = now();
        for (Member m : seed.users) users.put(m.id, m);
        for (SectionSeed s : seed.sections) {
            for (BoardSeed b : s.boards) {
                b.section = s.name;
                boards.put(b.name, b);
            }
        }
        // Subjects first, so thread i of the seed has id i; then the replies, as if posted.
        for (Post s : seed.threads) add(s, null, now - s.ago);
        for (Post s : seed.threads) {
            for (Post r : s.replies) {
                r.board = s.board;
                if (r.title == null) r.title = "Re: " + s.title;
                add(r, thread(s.id).get(r.re), now - r.ago);
            }
        }
        for (Poll p : seed.votes) {
            p.start = now - p.ago;
            p.end = p.start + p.days * 86400;
            for (String voter : p.voters.keySet()) p.times.put(voter, p.start);
        }
        for (int i = 0; i < seed.mails.size(); i++) {
            seed.mails.get(i).time = now - seed.mails.get(i).ago;
            seed.mails.get(i).index = i + 1;
        }
        for (Member m : users.values()) for (Collect c : m.collects) c.time = now;
    }

    private static int now() {
        return (int) Instant.now().getEpochSecond();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery());
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        me = null;
        try {
            if (path.matches("/(api|open)/attachment/.*|/uploadFace/.*|/adv/.*")) {
                send(exchange, 200, "image/png", image(path));
            } else if (path.equals("/mobile")) {
                register(exchange);
            } else if (path.startsWith("/api/")) {
                String body = gson.toJson(route(path.substring(5).split("/")));
                send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else {
                throw new Fail(404, 1100, "接口不存在");
            }
        } catch (Fail f) {
            error(exchange, f);
        } catch (RuntimeException e) {
            e.printStackTrace();
            error(exchange, new Fail(400, 1105, "请求参数错误"));
        }
    }

    private void error(HttpExchange exchange, Fail f) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", f.code);
        body.put("msg", f.getMessage());
        send(exchange, f.status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void parse(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private String param(String name) {
        List<String> values = params.get(name);
        return values == null ? null : values.get(0);
    }

    private int page() {
        return param("page") == null ? 1 : Math.max(1, Integer.parseInt(param("page")));
    }

    private Object route(String[] p) {
        switch (p[0]) {
            case "oauth2":
                return token();
            case "setting":
                return seed.setting;
            case "adv":
                return adv();
            case "user":
                if (p[1].equals("login")) return signIn();
        }
        me = viewer();
        switch (p[0]) {
            case "user":
                return user(member(p[2]));
            case "friends":
                return friends(p[1]);
            case "section":
                return p.length == 1 ? sections() : section(p[1]);
            case "board":
                return board(board(p[1]));
            case "favorite":
                return p.length == 2 ? favorite() : favor(p[1].equals("add"));
            case "widget":
                return widget(p[1]);
            case "timeline":
                return timeline();
            case "collection":
                return p.length == 1 ? collections() : collect(p[1].equals("add"));
            case "refer":
                return p.length == 2 ? refers(p[1]) : p[2].equals("info") ? newCount(p[1]) : markRead(p[1], Integer.parseInt(p[3]));
            case "mail":
                return p[1].equals("info") ? mailbox() : p[1].equals("send") ? sendMail() : mails(p[1]);
            case "vote":
                return p[1].equals("category") ? votes(p[2]) : p[1].equals("vote") ? submit(poll(p[2])) : vote(poll(p[2]));
            case "search":
                return search();
            case "threads":
                return threads(post(p[1], Long.parseLong(p[2])));
            case "article":
                return p[2].equals("post") ? reply(p[1]) : rate(post(p[1], Long.parseLong(p[3])), p[2].equals("like"));
            default:
                throw new Fail(404, 1100, "接口不存在");
        }
    }

    /* ---- state ---- */

    private Member member(String id) {
        Member m = users.get(id);
        if (m == null) throw new Fail(404, 1100, "用户不存在");
        return m;
    }

    /**
     * Board names are taken in any case, as links give them; the answers carry the board's own name.
     */
    private BoardSeed board(String name) {
        for (BoardSeed b : boards.values()) if (b.name.equalsIgnoreCase(name)) return b;
        throw new Fail(404, 1100, "版面不存在");
    }

    private Post post(String board, long id) {
        Post p = posts.get(id);
        if (p == null || !p.board.equalsIgnoreCase(board)) throw new Fail(404, 1100, "文章不存在");
        return p;
    }

    private Poll poll(String vid) {
        for (Poll p : seed.votes) if (String.valueOf(p.vid).equals(vid)) return p;
        throw new Fail(404, 1100, "投票不存在");
    }

    private List<Post> thread(long gid) {
        return posts.values().stream().filter(p -> p.gid == gid).collect(Collectors.toList());
    }

    private Stream<Post> subjects() {
        return posts.values().stream().filter(p -> p.floor == 0);
    }

    /**
     * Stores a post, as a new thread or as a reply to another post, and makes the notes: a "reply"
     * for the replied post's author and an "at" for each user named with @id.
     */
    private void add(Post p, Post replied, int time) {
        p.id = posts.size() + 1;
        p.time = time;
        p.gid = replied == null ? p.id : replied.gid;
        p.reid = replied == null ? 0 : replied.id;
        p.floor = replied == null ? 0 : thread(p.gid).size();
        posts.put(p.id, p);
        if (replied != null && !replied.user.equals(p.user)) note("reply", replied.user, p);
        Set<String> named = new LinkedHashSet<>();
        Matcher m = MENTION.matcher(p.content);
        while (m.find()) named.add(m.group(1));
        for (String id : named) if (users.containsKey(id) && !id.equals(p.user)) note("at", id, p);
    }

    private void note(String type, String owner, Post p) {
        Note n = new Note();
        n.type = type;
        n.owner = owner;
        n.post = p.id;
        n.time = p.time;
        n.index = (int) notes.stream().filter(x -> x.owner.equals(owner) && x.type.equals(type)).count() + 1;
        notes.add(n);
    }

    private static Pagination pagination(int total, int page, int size) {
        Pagination p = new Pagination();
        p.itemAll = total;
        p.itemPerPage = size;
        p.pageCurrent = page;
        p.pageAll = Math.max(1, (total + size - 1) / size);
        return p;
    }

    private static <T> List<T> slice(List<T> all, Pagination p) {
        int from = Math.min(all.size(), (p.pageCurrent - 1) * p.itemPerPage);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + p.itemPerPage)));
    }

    /* ---- answers ---- */

    private Account token() {
        Member m = users.get(param("username"));
        if (m == null || !m.password.equals(param("password"))) throw new Fail(403, 65, "用户名或密码错误");
        Account a = new Account();
        a.token = issue(m);
        a.expireTime = TOKEN_LIFE;
        return a;
    }

    private String issue(Member m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new String[] {m.id, String.valueOf(now() + TOKEN_LIFE)});
        return token;
    }

    /**
     * The registration page (http://register.forum.example/mobile): GET gives the form; POST makes
     * the member, signs him in as login does and redirects to the callback on the register host,
     * which the app's web page turns into a stored account. A taken or malformed name gets the form
     * again with a message.
     */
    private void register(HttpExchange exchange) throws IOException {
        String id = param("username"), password = param("password"), error = null;
        if (exchange.getRequestMethod().equals("POST")) {
            if (id == null || !id.matches("[A-Za-z][A-Za-z0-9]{1,11}")) {
                error = "用户名须以字母开头，由 2 到 12 位字母或数字组成";
            } else if (users.keySet().stream().anyMatch(id::equalsIgnoreCase)) {
                error = "用户名已被注册";
            } else if (password == null || password.length() < 4) {
                error = "密码至少 4 位";
            } else {
                Member m = new Member();
                m.id = m.name = id;
                m.password = password;
                users.put(id, m);
                exchange.getResponseHeaders().set("Location", "http://register.forum.example/mobile/callback?username="
                        + id + "&access_token=" + issue(m));
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>注册账号</title></head><body>"
                + (error == null ? "" : "<p>" + error + "</p>") + "<form method=\"post\" action=\"/mobile\">"
                + "<p>用户名 <input name=\"username\"></p><p>密码 <input name=\"password\" type=\"password\"></p>"
                + "<p><button type=\"submit\">注册</button></p></form></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private Member viewer() {
        String[] session = tokens.get(String.valueOf(param("oauth_token")));
        if (session == null) throw new Fail(401, ApiException.NOT_LOGGED_IN, "您未登录，请登录后再试");
        if (Integer.parseInt(session[1]) < now()) throw new Fail(401, 1703, "授权已过期，请重新登陆");
        Member m = users.get(session[0]);
        m.lastActive = now();
        return m;
    }

    /**
     * The daily sign-in: the password or a live token of that user.
     */
    private User signIn() {
        Member m = users.get(param("username"));
        String[] session = tokens.get(String.valueOf(param("password")));
        boolean byToken = session != null && m != null && session[0].equals(m.id) && Integer.parseInt(session[1]) >= now();
        if (m == null || !(byToken || m.password.equals(param("password")))) throw new Fail(403, 65, "用户名或密码错误");
        m.logins++;
        m.lastLogin = now();
        return user(m);
    }

    private User user(Member m) {
        User u = new User();
        u.id = m.id;
        u.username = m.name;
        u.gender = m.gender;
        u.level = m.level;
        u.score = m.score;
        u.life = m.life;
        u.astro = m.astro;
        u.register = true;
        u.faceUrl = face(m.id);
        u.faceWidth = u.faceHeight = 64;
        u.loginCount = m.logins;
        u.lastLoginTime = m.lastLogin;
        u.isOnline = now() - m.lastActive < 900;
        u.postCount = (int) posts.values().stream().filter(p -> p.user.equals(m.id) && !p.anonymous).count();
        u.followNum = m.follows.size();
        u.fansNum = (int) users.values().stream().filter(x -> x.follows.contains(m.id)).count();
        u.isFollow = me != null && me.follows.contains(m.id);
        u.isFan = me != null && m.follows.contains(me.id);
        return u;
    }

    private String face(String id) {
        return host + "/uploadFace/" + Character.toUpperCase(id.charAt(0)) + "/" + id + ".png";
    }

    private User author(Post p) {
        if (!p.anonymous) return user(users.get(p.user));
        User u = new User();
        u.id = "Anonymous";
        u.username = "匿名用户";
        u.gender = "n";
        u.faceUrl = face(u.id);
        return u;
    }

    private Article article(Post p) {
        return fill(new Article(), p);
    }

    private <A extends Article> A fill(A a, Post p) {
        BoardSeed b = boards.get(p.board);
        a.id = p.id;
        a.groupId = p.gid;
        a.replyId = p.reid;
        a.position = p.floor;
        a.isSubject = p.floor == 0;
        a.title = p.title;
        a.content = p.content;
        a.postTime = p.time;
        a.boardName = b.name;
        a.boardDescription = b.description;
        a.boardNameShort = b.shortName;
        a.user = author(p);
        a.likeSum = p.likes.size();
        a.dislikeSum = p.dislikes.size();
        a.isLiked = p.likes.contains(me.id);
        a.isDisliked = p.dislikes.contains(me.id);
        a.hasAttachment = !p.files.isEmpty();
        // Every post carries its attachment node, with an empty file list when it has none.
        a.attachment = new Attachment();
        a.attachment.file = new ArrayList<>();
        if (a.hasAttachment) {
            for (int i = 0; i < p.files.size(); i++) {
                File f = new File();
                f.url = host + "/api/attachment/" + p.board + "/" + p.id + "/" + (i + 1);
                f.name = p.files.get(i);
                f.size = "1KB";
                f.thumbnailSmall = f.url + "/small";
                f.thumbnailMiddle = f.url + "/middle";
                a.attachment.file.add(f);
            }
        }
        if (a.isSubject) {
            List<Post> thread = thread(p.gid);
            Post last = thread.get(thread.size() - 1);
            a.replyCount = thread.size() - 1;
            a.lastReplyTime = last.time;
            a.lastReplyUser = author(last).id;
            a.idCount = String.valueOf(thread.stream().map(x -> author(x).id).distinct().count());
        }
        return a;
    }

    private Adv adv() {
        Adv a = new Adv();
        a.url = host + "/adv/" + seed.adv.url + ".png";
        a.banners = new ArrayList<>();
        for (Banner s : seed.adv.banners) {
            Banner b = new Banner();
            b.description = s.description;
            b.imageUrl = host + "/adv/" + s.imageUrl + ".png";
            b.url = s.url;
            a.banners.add(b);
        }
        a.count = a.banners.size();
        return a;
    }

    private Object friends(String action) {
        switch (action) {
            case "add":
                Member m = member(param("id"));
                if (!m.id.equals(me.id) && !me.follows.contains(m.id)) me.follows.add(m.id);
                return user(m);
            case "delete":
                me.follows.remove(member(param("id")).id);
                return user(users.get(param("id")));
            case "follow":
                FollowInfo following = new FollowInfo();
                following.users = me.follows.stream().map(id -> user(users.get(id))).collect(Collectors.toList());
                return following;
            default:
                FansInfo fans = new FansInfo();
                fans.users = users.values().stream().filter(x -> x.follows.contains(me.id)).map(this::user).collect(Collectors.toList());
                return fans;
        }
    }

    private Section sections() {
        Section root = new Section();
        root.root = true;
        root.sections = new ArrayList<>();
        for (SectionSeed s : seed.sections) {
            Section x = new Section();
            x.name = s.name;
            x.description = s.description;
            root.sections.add(x);
        }
        root.sectionCount = root.sections.size();
        return root;
    }

    private Section section(String name) {
        for (SectionSeed s : seed.sections) {
            if (s.name.equals(name)) {
                Section x = new Section();
                x.name = s.name;
                x.description = s.description;
                x.subSections = new String[0];
                x.boards = s.boards.stream().map(this::boardInfo).collect(Collectors.toList());
                return x;
            }
        }
        throw new Fail(404, 1100, "分区不存在");
    }

    private Board boardInfo(BoardSeed s) {
        Board b = new Board();
        b.name = s.name;
        b.description = s.description;
        b.boardNameShort = s.shortName;
        b.section = s.section;
        b.isAllowPost = true;
        b.isAllowAnonymous = s.anonymous;
        b.isFavorite = me.favorites.contains(s.name);
        int today = now() - 86400;
        b.postCount = (int) posts.values().stream().filter(p -> p.board.equals(s.name)).count();
        b.postToday = (int) posts.values().stream().filter(p -> p.board.equals(s.name) && p.time > today).count();
        b.threadsCount = (int) subjects().filter(p -> p.board.equals(s.name)).count();
        b.threadsToday = (int) subjects().filter(p -> p.board.equals(s.name) && p.time > today).count();
        return b;
    }

    /**
     * A board's threads, the latest reply first.
     */
    private Board board(BoardSeed s) {
        Board b = boardInfo(s);
        List<Article> all = subjects().filter(p -> p.board.equals(s.name)).map(this::article)
                .sorted(Comparator.comparingInt((Article a) -> a.lastReplyTime).reversed()).collect(Collectors.toList());
        b.pagination = pagination(all.size(), page(), PAGE);
        b.articles = slice(all, b.pagination);
        return b;
    }

    private Favorite favorite() {
        Favorite f = new Favorite();
        f.boards = me.favorites.stream().map(name -> boardInfo(boards.get(name))).collect(Collectors.toList());
        f.sections = new ArrayList<>();
        f.subFavorites = new ArrayList<>();
        return f;
    }

    private Favorite favor(boolean add) {
        String name = board(param("name")).name;
        me.favorites.remove(name);
        if (add) me.favorites.add(name);
        return favorite();
    }

    /**
     * The ten threads with the most replies, of all boards or of one section's; or, recommended,
     * the ten with the most likes.
     */
    private Widget widget(String name) {
        Widget w = new Widget();
        w.name = name;
        w.lastUpdateTime = now();
        Predicate<Post> in = p -> true;
        Comparator<Article> order = Comparator.comparingInt(a -> a.replyCount);
        if (name.equals("topten")) {
            w.title = "本日十大热门话题";
        } else if (name.equals("recommend")) {
            w.title = "推荐文章";
            order = Comparator.comparingInt(a -> thread(a.groupId).stream().mapToInt(p -> p.likes.size()).sum());
        } else {
            String section = name.substring("section-".length());
            SectionSeed s = seed.sections.stream().filter(x -> x.name.equals(section)).findFirst()
                    .orElseThrow(() -> new Fail(404, 1100, "分区不存在"));
            w.title = s.description;
            in = p -> boards.get(p.board).section.equals(section);
        }
        w.articles = subjects().filter(in).map(this::article)
                .sorted(order.thenComparingInt(a -> a.postTime).reversed()).limit(10).collect(Collectors.toList());
        if (name.equals("topten")) for (Article a : w.articles) a.title += "(" + a.idCount + ")";
        return w;
    }

    /**
     * The threads of the users one follows, newest first.
     */
    private Timeline timeline() {
        Timeline t = new Timeline();
        List<Article> all = subjects().filter(p -> !p.anonymous && me.follows.contains(p.user))
                .sorted(Comparator.comparingInt((Post p) -> p.time).reversed()).map(this::article).collect(Collectors.toList());
        t.pagination = pagination(all.size(), page(), PAGE);
        t.articles = slice(all, t.pagination);
        return t;
    }

    private Collection collections() {
        Collection c = new Collection();
        List<CollectionArticle> all = new ArrayList<>();
        for (int i = me.collects.size() - 1; i >= 0; i--) {
            Collect k = me.collects.get(i);
            Post p = posts.get(k.gid);
            CollectionArticle a = new CollectionArticle();
            a.num = i + 1;
            a.createdTime = k.time;
            a.postTime = p.time;
            a.boardName = p.board;
            a.groupId = p.gid;
            a.title = p.title;
            a.user = author(p);
            all.add(a);
        }
        // Five a page, so that the seed's six threads, collected, take two pages.
        c.pagination = pagination(all.size(), page(), 5);
        c.articles = slice(all, c.pagination);
        return c;
    }

    private Collection collect(boolean add) {
        long gid = add ? post(param("board"), Long.parseLong(param("gid"))).gid : Long.parseLong(param("gid"));
        boolean removed = me.collects.removeIf(k -> k.gid == gid);
        if (add) {
            Collect k = new Collect();
            k.gid = gid;
            k.time = now();
            me.collects.add(k);
        } else if (!removed) {
            throw new Fail(400, 319, "收藏删除失败");
        }
        return collections();
    }

    private List<Note> notes(String type) {
        if (!type.equals("at") && !type.equals("reply")) throw new Fail(404, 1100, "提醒类型不存在");
        List<Note> mine = notes.stream().filter(n -> n.owner.equals(me.id) && n.type.equals(type)).collect(Collectors.toList());
        java.util.Collections.reverse(mine);
        return mine;
    }

    private Refer refer(Note n) {
        Post p = posts.get(n.post);
        Refer r = new Refer();
        r.id = n.index;
        r.index = n.index;
        r.time = n.time;
        r.isRead = n.read;
        r.title = p.title;
        r.user = author(p);
        r.boardName = p.board;
        r.groupId = (int) p.gid;
        r.replyId = (int) p.id;
        r.position = p.floor;
        return r;
    }

    private Refer refers(String type) {
        List<Note> mine = notes(type);
        Refer r = new Refer();
        r.description = type;
        r.pagination = pagination(mine.size(), page(), PAGE);
        r.articles = slice(mine, r.pagination).stream().map(this::refer).collect(Collectors.toList());
        return r;
    }

    private Refer newCount(String type) {
        Refer r = new Refer();
        r.description = type;
        r.newCount = (int) notes(type).stream().filter(n -> !n.read).count();
        return r;
    }

    private Refer markRead(String type, int index) {
        Note n = notes(type).stream().filter(x -> x.index == index).findFirst()
                .orElseThrow(() -> new Fail(404, 1100, "提醒不存在"));
        n.read = true;
        return refer(n);
    }

    private Mailbox mailbox() {
        Mailbox box = new Mailbox();
        box.canSend = true;
        box.hasNewMail = seed.mails.stream().anyMatch(l -> l.to.equals(me.id) && !l.read);
        box.spaceUsed = seed.mails.stream().filter(l -> l.to.equals(me.id) || l.from.equals(me.id)).count() + "KB";
        return box;
    }

    private Mail mail(Letter l, String box) {
        Mail m = new Mail();
        m.index = l.index;
        m.title = l.title;
        m.content = l.content;
        m.postTime = l.time;
        m.isRead = l.read;
        m.boxName = box;
        m.user = user(users.get(box.equals("inbox") ? l.from : l.to));
        return m;
    }

    /**
     * The inbox (mails to one) or the outbox (mails from one), newest first.
     */
    private Mailbox mails(String box) {
        if (!box.equals("inbox") && !box.equals("outbox")) throw new Fail(404, 1100, "信箱不存在");
        List<Letter> all = new ArrayList<>();
        for (Letter l : seed.mails) if ((box.equals("inbox") ? l.to : l.from).equals(me.id)) all.add(0, l);
        Mailbox m = mailbox();
        m.description = box;
        m.pagination = pagination(all.size(), page(), param("count") == null ? PAGE : Integer.parseInt(param("count")));
        m.mails = slice(all, m.pagination).stream().map(l -> mail(l, box)).collect(Collectors.toList());
        return m;
    }

    private Mail sendMail() {
        Letter l = new Letter();
        l.to = member(param("id")).id;
        l.from = me.id;
        l.title = param("title");
        l.content = param("content") == null ? "" : param("content");
        if (l.title == null || l.title.trim().isEmpty()) throw new Fail(400, 1105, "标题不能为空");
        l.time = now();
        l.index = seed.mails.size() + 1;
        seed.mails.add(l);
        return mail(l, "outbox");
    }

    private Vote vote(Poll p) {
        Vote v = new Vote();
        v.vid = p.vid;
        v.title = p.title;
        v.type = p.type;
        v.limitNum = p.limit;
        v.startTime = p.start;
        v.endTime = p.end;
        v.end = now() > p.end;
        v.resultVisible = true;
        v.user = user(users.get(p.user));
        v.userCount = p.voters.size();
        v.voteCount = p.voters.values().stream().mapToInt(List::size).sum();
        v.options = new ArrayList<>();
        for (int i = 0; i < p.options.size(); i++) {
            VoteOption o = new VoteOption();
            o.viid = i + 1;
            o.label = p.options.get(i);
            o.num = (int) p.voters.values().stream().filter(chosen -> chosen.contains(o.viid)).count();
            v.options.add(o);
        }
        if (p.voters.containsKey(me.id)) {
            v.voted = v.new Voted();
            v.voted.viid = p.voters.get(me.id);
            v.voted.time = p.times.get(me.id);
        }
        return v;
    }

    private Vote submit(Poll p) {
        List<Integer> chosen = params.getOrDefault("vote", new ArrayList<>()).stream().map(Integer::valueOf)
                .distinct().collect(Collectors.toList());
        if (now() > p.end) throw new Fail(400, 1105, "投票已结束");
        if (p.voters.containsKey(me.id)) throw new Fail(400, 1105, "您已经投过票了");
        if (chosen.isEmpty() || chosen.stream().anyMatch(i -> i < 1 || i > p.options.size())
                || p.type == Vote.TYPE_SINGLE_CHOICE && chosen.size() > 1) {
            throw new Fail(400, 1105, "投票选项无效");
        }
        if (p.limit > 0 && chosen.size() > p.limit) throw new Fail(400, 1105, "最多可选 " + p.limit + " 项");
        p.voters.put(me.id, chosen);
        p.times.put(me.id, now());
        return vote(p);
    }

    private Vote votes(String category) {
        Stream<Poll> all = seed.votes.stream();
        switch (category) {
            case "hot":
                all = all.sorted(Comparator.comparingInt((Poll p) -> p.voters.size()).reversed());
                break;
            case "new":
                all = all.sorted(Comparator.comparingInt((Poll p) -> p.start).reversed());
                break;
            case "me":
                all = all.filter(p -> p.user.equals(me.id));
                break;
            case "join":
                all = all.filter(p -> p.voters.containsKey(me.id));
                break;
            default:
                all = all.sorted(Comparator.comparingInt((Poll p) -> p.vid).reversed());
        }
        List<Vote> list = all.map(this::vote).collect(Collectors.toList());
        Vote v = new Vote();
        v.pagination = pagination(list.size(), page(), PAGE);
        v.votes = slice(list, v.pagination);
        return v;
    }

    /**
     * Sections and boards whose name or description contains the query.
     */
    private Search search() {
        String q = String.valueOf(param("q")).trim().toLowerCase();
        Search s = new Search();
        for (SectionSeed x : seed.sections) {
            if (x.name.toLowerCase().contains(q) || x.description.contains(q)) s.sections.add(x.name);
        }
        for (BoardSeed b : boards.values()) {
            if (b.name.toLowerCase().contains(q) || b.description.toLowerCase().contains(q)) s.boards.add(boardInfo(b));
        }
        return s;
    }

    /**
     * One page of ten floors of the thread that post belongs to; page 1 also carries the replies
     * with the most likes.
     */
    private Threads threads(Post post) {
        Threads t = fill(new Threads(), posts.get(post.gid));
        List<Post> thread = thread(post.gid);
        t.isCollect = me.collects.stream().anyMatch(k -> k.gid == post.gid);
        t.pagination = pagination(thread.size(), page(), PAGE);
        t.articles = slice(thread, t.pagination).stream().map(this::article).collect(Collectors.toList());
        if (t.pagination.pageCurrent == 1) {
            t.likedArticles = thread.stream().filter(p -> p.floor > 0 && !p.likes.isEmpty())
                    .sorted(Comparator.comparingInt((Post p) -> p.likes.size()).reversed()).limit(3)
                    .map(this::article).collect(Collectors.toList());
        }
        return t;
    }

    private Article reply(String board) {
        Post p = new Post();
        Post replied = post(board, Long.parseLong(param("reid")));
        p.board = replied.board;
        p.user = me.id;
        p.title = param("title") == null || param("title").trim().isEmpty() ? "Re: " + posts.get(replied.gid).title : param("title");
        p.content = param("content");
        if (p.content == null || p.content.trim().isEmpty()) throw new Fail(400, 1105, "内容不能为空");
        p.anonymous = "true".equals(param("anonymous")) && boards.get(p.board).anonymous;
        add(p, replied, now());
        return article(p);
    }

    /**
     * Like or dislike a post; a second time takes it back. Liking clears one's dislike and back.
     */
    private Article rate(Post p, boolean like) {
        Set<String> mine = like ? p.likes : p.dislikes;
        if (!mine.remove(me.id)) {
            mine.add(me.id);
            (like ? p.dislikes : p.likes).remove(me.id);
        }
        return article(p);
    }

    /**
     * A one-colour placeholder PNG, its colour taken from the file it stands for.
     */
    private byte[] image(String path) throws IOException {
        String name = path.replaceFirst("^/(api|open)/", "/").replaceFirst("/(small|middle)$", "");
        String[] p = name.split("/");
        if (p[1].equals("attachment")) {
            Post post = post(p[2], Long.parseLong(p[3]));
            if (Integer.parseInt(p[4]) > post.files.size()) throw new Fail(404, 1100, "附件不存在");
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
