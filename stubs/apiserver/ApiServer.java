// Stands in for the app's API server (every route of net/ApiService.kt), with the data of seed.json kept in memory.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's HTTP API from one in-process HttpServer bound to 127.0.0.1. handle looks up a
 * route by method and path and runs it while holding the server's lock. It wraps the route's
 * result as isSuccess true with msg and data, and turns a Fail into isSuccess false with the
 * Fail's message. Users, tokens, SMS codes, study records, exam sittings and payment flags are
 * kept only in memory, starting from seed.json, so every start begins from the same seed. Uploads
 * go to a temporary directory, which stop empties and deletes.
 */
public class ApiServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Path uploads;
    private final Map<String, Object> seed;
    private final List<Map<String, Object>> users = new ArrayList<>(), sittings = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();
    private final Set<String> paid = new HashSet<>(), locked = new HashSet<>();
    private final Map<String, Map<String, Object>> records = new HashMap<>(); // "userId|lessonId" -> seen, over, quiz
    private final Map<String, Route> routes = new HashMap<>();
    private final Random random = new SecureRandom();
    private int nextId = 1000;

    interface Route { Object run(Call c) throws IOException; }

    static class Fail extends RuntimeException { Fail(String msg) { super(msg); } }

    class Call {
        final HttpExchange ex;
        final Map<String, String> q = new HashMap<>();
        final String host;
        String msg = "操作成功";

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "127.0.0.1:" + port() : h;
        }

        String q(String k) { return q.containsKey(k) ? q.get(k) : ""; }

        String header(String k) { String v = ex.getRequestHeaders().getFirst(k); return v == null ? "" : v; }

        Map<String, Object> user() {
            Map<String, Object> u = find(users, "id", tokens.get(header("Authorization")));
            if (u == null) throw new Fail("登录已失效，请重新登录");
            return u;
        }

        /** The token's user; a user id sent along must be that user. */
        Map<String, Object> self(String id) {
            Map<String, Object> u = user();
            if (!id.isEmpty() && !id.equals(u.get("id"))) throw new Fail("无权查看其他用户的信息");
            return u;
        }

        String abs(Object path) { String p = s(path); return p.startsWith("/") ? "http://" + host + p : p; }
    }

    private ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/seed.json")) {
            @SuppressWarnings("unchecked") Map<String, Object> m = GSON.fromJson(new String(read(in), StandardCharsets.UTF_8), Map.class);
            seed = m;
        }
        for (Map<String, Object> u : list(seed, "users")) {
            Map<String, Object> n = newUser();
            n.putAll(u);
            n.put("sex", num(u, "sex"));
            users.add(n);
        }
        uploads = Files.createTempDirectory("apiserver-uploads");
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new ApiServer(port);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        File[] files = uploads.toFile().listFiles();
        if (files != null) for (File f : files) f.delete();
        uploads.toFile().delete();
    }

    /**
     * No route sets or clears payment. Only this method does, so CheckPay answers false for every
     * user until a caller marks them paid here.
     */
    public synchronized void setPaid(String userId, boolean isPaid) {
        if (isPaid) paid.add(userId); else paid.remove(userId);
    }

    public synchronized String smsCode(String phone) { return codes.get(phone); }

    public static void main(String[] a) throws Exception {
        ApiServer server = start(a.length > 0 ? Integer.parseInt(a[0]) : 8001);
        System.out.println("API server on http://127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    // ---- routes ----

    private void route(String method, String path, Route r) { routes.put(method + " " + path, r); }

    private void routes() {
        route("POST", "/api/User/Login", c -> {
            String name = c.q("loginName"), pwd = c.q("pwd");
            for (Map<String, Object> u : users)
                if ((name.equals(u.get("loginName")) || name.equals(u.get("phoneNum"))) && !pwd.isEmpty() && pwd.equals(u.get("pwd")))
                    return login(u);
            throw new Fail("用户名或密码错误");
        });
        route("GET", "/api/User/CreateCode", c -> {
            String phone = checkPhone(c.q("phoneNum"));
            // No SMS is sent here. The six-digit code is only stored under the phone number and
            // printed to standard output, and smsCode reads it back, which is how Jobs.loginNew
            // completes a code login.
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("[短信] " + phone + " 验证码 " + code);
            c.msg = "验证码已发送";
            return null;
        });
        route("POST", "/api/User/LoginByCode", c -> {
            String phone = c.q("phoneNum");
            if (c.q("Code").isEmpty() || !c.q("Code").equals(codes.get(phone))) throw new Fail("验证码错误");
            codes.remove(phone);
            Map<String, Object> u = find(users, "phoneNum", phone);
            if (u == null) {
                u = newUser();
                u.put("loginName", phone);
                u.put("phoneNum", phone);
                users.add(u);
            }
            return login(u);
        });
        route("POST", "/api/User/Reg", c -> {
            if (c.q("LoginName").isEmpty() || c.q("Pwd").isEmpty()) throw new Fail("请填写用户名和密码");
            if (c.q("FullName").isEmpty()) throw new Fail("请填写姓名");
            checkPhone(c.q("PhoneNum"));
            checkId(c.q("IDcard"));
            Map<String, Object> school = find(list(seed, "schools"), "id", c.q("schoolid"));
            if (school == null) throw new Fail("请选择学校");
            if (image(c.q("Avatar")) == null) throw new Fail("请上传人脸照片");
            unique(null, "loginName", c.q("LoginName"), "该用户名已注册");
            unique(null, "phoneNum", c.q("PhoneNum"), "该手机号已注册");
            unique(null, "iDcard", c.q("IDcard"), "该身份证号已注册");
            Map<String, Object> u = newUser();
            u.put("schoolid", school.get("id"));
            u.put("schoolname", school.get("name"));
            u.put("loginName", c.q("LoginName"));
            u.put("fullName", c.q("FullName"));
            u.put("iDcard", c.q("IDcard"));
            u.put("avatar", c.q("Avatar"));
            u.put("avatarCheck", c.q("AvatarCheck"));
            u.put("pwd", c.q("Pwd"));
            u.put("sex", c.q("Sex").equals("2") ? 2 : 1);
            u.put("phoneNum", c.q("PhoneNum"));
            users.add(u);
            c.msg = "注册成功";
            return login(u);
        });
        route("GET", "/api/User/CheckUpdateUser", c -> locked.contains(s(c.user().get("id"))) ? "0" : "1");
        route("GET", "/api/SchoolStudent/querySchoolList", c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> s : list(seed, "schools"))
                if (s(s.get("name")).contains(c.q("schoolname"))) out.add(map("id", s.get("id"), "name", s.get("name")));
            return out;
        });
        route("GET", "/api/User/GetUser", c -> {
            Map<String, Object> u = new LinkedHashMap<>(c.self(c.q("Id")));
            u.put("pwd", "");
            u.put("avatar", c.abs(u.get("avatar")));
            u.put("avatarCheck", c.abs(u.get("avatarCheck")));
            return u;
        });
        route("POST", "/api/User/Save", c -> {
            Map<String, Object> u = c.self(c.q("ID"));
            if (!c.q("PhoneNum").isEmpty()) unique(u, "phoneNum", checkPhone(c.q("PhoneNum")), "该手机号已被使用");
            if (!c.q("IDcard").isEmpty()) unique(u, "iDcard", checkId(c.q("IDcard")), "该身份证号已被使用");
            if (!c.q("schoolid").isEmpty()) {
                Map<String, Object> school = find(list(seed, "schools"), "id", c.q("schoolid"));
                if (school == null) throw new Fail("学校不存在");
                u.put("schoolid", school.get("id"));
                u.put("schoolname", school.get("name"));
            }
            String[] fields = {"Avatar", "avatar", "FullName", "fullName", "Birthday", "birthday", "PhoneNum", "phoneNum", "IDcard", "iDcard",
                    "AvatarCheck", "avatarCheck", "province", "province", "city", "city", "area", "area", "address", "address",
                    "village", "village", "alladdress", "alladdress"};
            for (int i = 0; i < fields.length; i += 2) if (!c.q(fields[i]).isEmpty()) u.put(fields[i + 1], c.q(fields[i]));
            if (c.q("Sex").equals("1") || c.q("Sex").equals("2")) u.put("sex", Integer.parseInt(c.q("Sex")));
            u.put("updater", u.get("id"));
            u.put("updaterDate", now());
            if (!s(u.get("fullName")).isEmpty() && !s(u.get("iDcard")).isEmpty() && !s(u.get("avatar")).isEmpty() && !s(u.get("alladdress")).isEmpty())
                locked.add(s(u.get("id")));
            c.msg = "保存成功";
            return null;
        });
        route("POST", "/api/User/RestPwd", c -> {
            Map<String, Object> me = c.header("Authorization").isEmpty() ? null : c.user();
            Map<String, Object> u = find(users, "iDcard", c.q("idcard"));
            if (u == null) throw new Fail("该身份证号未注册");
            if (me != null && me != u) throw new Fail("身份证号与当前账号不符");
            // A password reset needs no face match here. Any stored JPEG or PNG upload named by
            // facePath passes, whoever's face it shows.
            if (image(c.q("facePath")) == null) throw new Fail("人脸照片无效，请重新拍照");
            if (c.q("pwd").isEmpty()) throw new Fail("请输入新密码");
            u.put("pwd", c.q("pwd"));
            tokens.values().removeIf(u.get("id")::equals);
            c.msg = "密码修改成功";
            return true;
        });
        route("GET", "/api/User/GetIndexImgArr", c -> {
            c.user();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> i : list(seed, "images")) out.add(map("img", c.abs(i.get("img")), "url", c.abs(i.get("url"))));
            return out;
        });
        route("GET", "/api/User/GetAboutUrl", c -> { c.user(); return c.abs("/page/about"); });
        route("GET", "/api/User/GetCertificateUrl", c -> { c.user(); return c.abs("/page/certificate?userId="); });
        route("GET", "/api/City/GetProvint", c -> areas(c, ""));
        route("GET", "/api/City/GetCity", c -> areas(c, c.q("ID")));
        route("GET", "/api/Notice/getList", c -> { c.user(); return notices(); });
        route("GET", "/api/Notice/LastNotice", c -> {
            c.user();
            if (notices().isEmpty()) throw new Fail("暂无公告");
            return notices().get(0);
        });
        route("GET", "/api/Notice/getNotice", c -> {
            c.user();
            Map<String, Object> n = find(list(seed, "notices"), "id", c.q("Id"));
            if (n == null) throw new Fail("公告不存在");
            return n;
        });
        route("GET", "/api/Live/GetList", c -> {
            c.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : list(seed, "lives")) {
                Map<String, Object> m = new LinkedHashMap<>(l);
                m.put("img", c.abs(l.get("img")));
                m.put("live_url", c.abs(l.get("live_url")));
                out.add(m);
            }
            return page(c, out);
        });
        route("GET", "/api/Course/GetTop", c -> courses(c, co -> Boolean.TRUE.equals(co.get("top"))));
        route("GET", "/api/Course/GetCourseList", c -> courses(c, co ->
                (c.q("types").isEmpty() || c.q("types").equals("0") || c.q("types").equals(s(co.get("course_type"))))
                        && s(co.get("title")).contains(c.q("name"))));
        route("GET", "/api/Course/GetMyCourse", c -> {
            String uid = s(c.user().get("id"));
            return courses(c, co -> { for (Map<String, Object> l : list(co, "lessons")) if (records.containsKey(uid + "|" + l.get("id"))) return true; return false; });
        });
        route("GET", "/api/Course/GetSubList", c -> {
            String uid = s(c.self(c.q("userId")).get("id"));
            Map<String, Object> course = find(list(seed, "courses"), "id", c.q("courseId"));
            if (course == null) throw new Fail("课程不存在");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> l : list(course, "lessons")) {
                Map<String, Object> r = records.get(uid + "|" + l.get("id"));
                int learners = 0;
                for (String k : records.keySet()) if (k.endsWith("|" + l.get("id"))) learners++;
                out.add(map("courese_id", course.get("id"), "sub_id", l.get("id"), "title", l.get("title"), "retitle", l.get("retitle"),
                        "std_count", String.valueOf(learners), "times", String.valueOf(num(l, "duration") / 60), "video_url", c.abs(l.get("video")),
                        "process", percent(done(r, l), num(l, "duration")), "remark", l.get("remark"), "checktimes", (long) num(seed, "checkSeconds"),
                        "over", r == null ? 0 : r.get("over"), "stduptimes", (long) num(seed, "reportSeconds"),
                        "seetimes", String.valueOf(r == null ? 0 : r.get("seen"))));
            }
            return out;
        });
        route("POST", "/api/StdRecord/Std", c -> {
            Map<String, Object> u = c.user(), l = lesson(c.q("courseid"), c.q("subcourseid"));
            int t;
            try { t = Integer.parseInt(c.q("stdtime")); } catch (NumberFormatException e) { t = -1; }
            if (t < 0) throw new Fail("学习时长无效");
            Map<String, Object> r = record(u, l);
            r.put("seen", (Integer) r.get("seen") + t);
            if (c.q("over").equals("true")) r.put("over", 1);
            return null;
        });
        route("POST", "/api/StdRecord/SetVedioOver", c -> {
            record(c.self(c.q("userId")), lesson(c.q("courseId"), c.q("subcourseId"))).put("over", 1);
            return null;
        });
        route("POST", "/api/Course/GetSubjectList", c -> {
            c.user();
            Map<String, Object> l = lesson(null, c.q("videoId"));
            List<Object> out = new ArrayList<>();
            int i = 0;
            for (Map<String, Object> q : list(l, "quiz"))
                out.add(content(q, s(q.get("id")), "", s(l.get("id")), ++i, 0, s(q.get("answer"))));
            return out;
        });
        route("POST", "/api/Course/SubmitSubjects", c -> {
            Map<String, Object> u = c.user(), l = lesson(c.q("courseId"), c.q("subCourseId"));
            List<Map<String, Object>> quiz = list(l, "quiz");
            if (quiz.isEmpty()) throw new Fail("本课时没有测试");
            String[] answers = c.q("answer").split(",", -1);
            if (answers.length != quiz.size()) throw new Fail("答案数量与题目数量不符");
            int right = 0;
            for (int i = 0; i < answers.length; i++) if (answers[i].equals(quiz.get(i).get("answer"))) right++;
            Map<String, Object> r = record(u, l);
            r.put("quiz", c.q("answer"));
            r.put("right", right);
            c.msg = "提交成功";
            return right + "/" + quiz.size();
        });
        route("GET", "/api/Exam/GetExamList", c -> {
            Map<String, Object> u = c.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> e : list(seed, "exams")) {
                Map<String, Object> best = best(u, e);
                out.add(map("name", e.get("name"), "score", best == null ? "0" : best.get("score"), "status", best == null ? "未参加" : best.get("status"),
                        "subject_count", String.valueOf(list(e, "questions").size()), "id", e.get("id"), "data", null, "createDate", e.get("createDate")));
            }
            return page(c, out);
        });
        route("POST", "/api/Exam/BeginExam", c -> {
            Map<String, Object> u = c.user(), e = exam(c.q("ExamId"));
            List<Map<String, Object>> subjects = new ArrayList<>();
            Map<String, Object> sit = map("id", id(), "examId", e.get("id"), "userId", u.get("id"), "createDate", now(),
                    "submitted", false, "score", "0", "status", "未提交", "subjects", subjects);
            sittings.add(sit);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> q : list(e, "questions")) {
                Map<String, Object> sub = map("id", id(), "qid", q.get("id"), "answer_user", null);
                subjects.add(sub);
                out.add(content(q, s(sub.get("id")), s(sit.get("id")), s(e.get("id")), subjects.size(), num(e, "countdown"), ""));
            }
            return out;
        });
        route("POST", "/api/Exam/SubmitSubject", c -> {
            Map<String, Object> u = c.user();
            for (Map<String, Object> sit : sittings)
                if (sit.get("userId").equals(u.get("id"))) for (Map<String, Object> sub : list(sit, "subjects"))
                    if (sub.get("id").equals(c.q("exam_user_subject_id"))) {
                        if (Boolean.TRUE.equals(sit.get("submitted"))) throw new Fail("试卷已提交，不能再作答");
                        Map<String, Object> q = find(list(exam(s(sit.get("examId"))), "questions"), "id", s(sub.get("qid")));
                        String a = c.q("answer");
                        boolean ok = s(q.get("types")).equals("1") ? a.length() == 1 && a.charAt(0) >= 'A' && a.charAt(0) < 'A' + num(q, "itemnum")
                                : a.equals("对") || a.equals("错");
                        if (!ok) throw new Fail("答案无效");
                        sub.put("answer_user", a);
                        return null;
                    }
            throw new Fail("题目不存在");
        });
        route("POST", "/api/Exam/SubmitExam", c -> {
            Map<String, Object> sit = sitting(c.user(), c.q("exam_user_id")), e = exam(s(sit.get("examId")));
            if (Boolean.TRUE.equals(sit.get("submitted"))) throw new Fail("试卷已提交");
            int score = 0;
            for (Map<String, Object> sub : list(sit, "subjects")) {
                Map<String, Object> q = find(list(e, "questions"), "id", s(sub.get("qid")));
                if (q.get("answer").equals(sub.get("answer_user"))) score += num(q, "score");
            }
            sit.put("submitted", true);
            sit.put("score", String.valueOf(score));
            sit.put("status", score >= num(e, "pass") ? "合格" : "不合格");
            c.msg = "提交成功";
            return String.valueOf(score);
        });
        route("GET", "/api/ExamUser/GetExamUser", c -> {
            Map<String, Object> sit = sitting(c.user(), c.q("id")), e = exam(s(sit.get("examId")));
            List<Object> detils = new ArrayList<>();
            for (Map<String, Object> sub : list(sit, "subjects")) {
                Map<String, Object> q = find(list(e, "questions"), "id", s(sub.get("qid")));
                detils.add(map("content", q.get("content"), "answer", q.get("answer"), "types", q.get("types"), "itemnum", num(q, "itemnum"),
                        "category", q.get("category"), "answer_score", String.valueOf(num(q, "score")),
                        "is_true", q.get("answer").equals(sub.get("answer_user")) ? "1" : "0", "answer_user", sub.get("answer_user"),
                        "index", String.valueOf(detils.size() + 1), "id", sub.get("id"), "enabled", "true", "createDate", sit.get("createDate")));
            }
            return map("examId", e.get("id"), "name", e.get("name"), "subject_score", String.valueOf(fullMarks(e)),
                    "subject_count", String.valueOf(detils.size()), "score", sit.get("score"), "status", sit.get("status"), "detils", detils);
        });
        route("GET", "/api/ExamUser/GetExamUserByLastAndBest", c -> {
            Map<String, Object> u = c.self(c.q("userid")), e = exam(c.q("examid")), last = null;
            for (Map<String, Object> sit : sittings)
                if (sit.get("userId").equals(u.get("id")) && sit.get("examId").equals(e.get("id")) && Boolean.TRUE.equals(sit.get("submitted"))) last = sit;
            return map("last", score(e, last), "best", score(e, best(u, e)));
        });
        route("GET", "/api/StdRecord/GetStudentCertificate", c -> {
            Map<String, Object> u = c.self(c.q("userId")), best = null, bestExam = null;
            for (Map<String, Object> e : list(seed, "exams")) {
                Map<String, Object> b = best(u, e);
                if (b != null && (best == null || Integer.parseInt(s(b.get("score"))) > Integer.parseInt(s(best.get("score"))))) { best = b; bestExam = e; }
            }
            List<Object> courses = new ArrayList<>();
            for (Map<String, Object> co : certificateCourses(u))
                courses.add(map("id", co.get("id"), "title", co.get("title"), "stdstatus", finished(u, co) ? "1" : "0"));
            return map("user", map("fullName", u.get("fullName"), "iDcard", u.get("iDcard"), "phoneNum", u.get("phoneNum"), "sex", s(u.get("sex"))),
                    "best", best == null ? null : score(bestExam, best), "course", courses);
        });
        route("POST", "/api/Upload/OnPost", c -> { c.user(); return save(c); });
        route("POST", "/api/Upload/OnPostAsyncPwd", this::save);
        route("POST", "/api/Upload/UploadForIDCard", c -> {
            Map<String, Object> u = c.user();
            return map("avatar", save(c), "iDcard", u.get("iDcard"), "fullName", u.get("fullName"));
        });
        // No face is compared here. The check passes whenever checkPic names a stored upload that
        // begins with a JPEG or PNG signature, and fails otherwise.
        route("POST", "/api/Course/CheckFace", c -> {
            c.user();
            boolean ok = image(c.q("checkPic")) != null;
            c.msg = ok ? "人脸验证通过" : "人脸验证失败";
            return ok;
        });
        route("GET", "/api/Receipt/CheckPay", c -> {
            boolean ok = paid.contains(s(c.user().get("id")));
            c.msg = ok ? "已付费" : "未付费";
            return ok;
        });
    }

    // ---- helpers of the routes ----

    private Map<String, Object> login(Map<String, Object> u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u.get("id")));
        u.put("lastLogin", now());
        return map("token", token, "userType", u.get("userType"), "userID", u.get("id"), "fullName", u.get("fullName"), "userName", u.get("loginName"));
    }

    private Map<String, Object> newUser() {
        Map<String, Object> u = new LinkedHashMap<>();
        for (String f : new String[]{"schoolid", "schoolname", "loginName", "pwd", "lastLogin", "personID", "phoneNum", "fullName", "avatar", "iDcard",
                "province", "city", "area", "address", "village", "alladdress", "avatarCheck", "birthday", "creater", "updater", "updaterDate", "remark"})
            u.put(f, "");
        u.put("userType", "1");
        u.put("sex", 1);
        u.put("enabled", true);
        u.put("createDate", now());
        u.put("id", id());
        return u;
    }

    private void unique(Map<String, Object> self, String field, String value, String msg) {
        for (Map<String, Object> u : users) if (u != self && value.equals(u.get(field))) throw new Fail(msg);
    }

    private static String checkPhone(String p) {
        if (!p.matches("1[3-9]\\d{9}")) throw new Fail("请输入正确的手机号");
        return p;
    }

    private static String checkId(String s) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        if (s.matches("\\d{17}[\\dXx]")) for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * w[i];
        if (!s.matches("\\d{17}[\\dXx]") || "10X98765432".charAt(sum % 11) != Character.toUpperCase(s.charAt(17))) throw new Fail("请输入正确的身份证号");
        return s;
    }

    private List<Object> areas(Call c, String parent) {
        c.user();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : list(seed, "areas"))
            if (parent.equals(a.get("parent"))) out.add(map("name", a.get("name"), "id", a.get("id"), "lat", a.get("lat"), "lng", a.get("lng"), "category", num(a, "category")));
        return out;
    }

    private List<Map<String, Object>> notices() {
        List<Map<String, Object>> out = new ArrayList<>(list(seed, "notices"));
        out.sort((a, b) -> s(b.get("createDate")).compareTo(s(a.get("createDate"))));
        return out;
    }

    interface Filter { boolean test(Map<String, Object> course); }

    private List<Map<String, Object>> courses(Call c, Filter f) {
        String uid = s(c.user().get("id"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> co : list(seed, "courses")) {
            if (!f.test(co)) continue;
            List<Map<String, Object>> lessons = list(co, "lessons");
            Set<String> learners = new HashSet<>();
            int seen = 0, doneSecs = 0, total = 0;
            for (Map<String, Object> l : lessons) {
                for (String k : records.keySet()) if (k.endsWith("|" + l.get("id"))) learners.add(k.substring(0, k.indexOf('|')));
                Map<String, Object> r = records.get(uid + "|" + l.get("id"));
                seen += r == null ? 0 : (Integer) r.get("seen");
                doneSecs += done(r, l);
                total += num(l, "duration");
            }
            out.add(map("title", co.get("title"), "retitle", co.get("retitle"), "star", co.get("star"), "price", co.get("price"),
                    "std_count", String.valueOf(num(co, "std_count") + learners.size()), "course_type", num(co, "course_type"),
                    "video_url", lessons.isEmpty() ? "" : c.abs(lessons.get(0).get("video")), "img", c.abs(co.get("img")),
                    "times", String.valueOf(lessons.size()), "stdtime", String.valueOf(seen), "process", percent(doneSecs, total),
                    "id", co.get("id"), "enabled", "true", "createDate", co.get("createDate"), "creater", "admin", "updater", "", "updaterDate", ""));
        }
        return page(c, out);
    }

    /** Seconds of the lesson counted as learnt: all of it once over, else what was seen (at most its length). */
    private static int done(Map<String, Object> r, Map<String, Object> l) {
        if (r == null) return 0;
        return Integer.valueOf(1).equals(r.get("over")) ? num(l, "duration") : Math.min((Integer) r.get("seen"), num(l, "duration"));
    }

    private static String percent(int part, int whole) { return (whole == 0 ? 0 : part * 100 / whole) + "%"; }

    /** The lesson by id, within the course when a course id is given. */
    private Map<String, Object> lesson(String courseId, String id) {
        for (Map<String, Object> co : list(seed, "courses"))
            if (courseId == null || courseId.equals(co.get("id"))) {
                Map<String, Object> l = find(list(co, "lessons"), "id", id);
                if (l != null) return l;
            }
        throw new Fail("课时不存在");
    }

    private Map<String, Object> record(Map<String, Object> u, Map<String, Object> l) {
        String key = u.get("id") + "|" + l.get("id");
        if (!records.containsKey(key)) records.put(key, map("seen", 0, "over", 0, "quiz", null, "right", 0));
        return records.get(key);
    }

    /** A course is finished when each lesson is over and each lesson quiz was submitted. */
    private boolean finished(Map<String, Object> u, Map<String, Object> co) {
        for (Map<String, Object> l : list(co, "lessons")) {
            Map<String, Object> r = records.get(u.get("id") + "|" + l.get("id"));
            if (r == null || !Integer.valueOf(1).equals(r.get("over")) || (!list(l, "quiz").isEmpty() && r.get("quiz") == null)) return false;
        }
        return true;
    }

    /** Required courses, and any other course the user has studied. */
    private List<Map<String, Object>> certificateCourses(Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> co : list(seed, "courses")) {
            boolean studied = false;
            for (Map<String, Object> l : list(co, "lessons")) studied |= records.containsKey(u.get("id") + "|" + l.get("id"));
            if (num(co, "course_type") == 1 || studied) out.add(co);
        }
        return out;
    }

    private static Map<String, Object> content(Map<String, Object> q, String subjectId, String sittingId, String examId, int index, int countdown, String answer) {
        return map("content", q.get("content"), "index", String.valueOf(index), "exam_user_subject_id", subjectId, "subjectId", q.get("id"),
                "examId", examId, "itemnum", num(q, "itemnum"), "checkId", "", "countdown", countdown, "exam_user_id", sittingId,
                "answer", answer, "types", q.get("types"));
    }

    private Map<String, Object> exam(String id) {
        Map<String, Object> e = find(list(seed, "exams"), "id", id);
        if (e == null) throw new Fail("考试不存在");
        return e;
    }

    private Map<String, Object> sitting(Map<String, Object> u, String id) {
        for (Map<String, Object> sit : sittings) if (sit.get("id").equals(id) && sit.get("userId").equals(u.get("id"))) return sit;
        throw new Fail("考试记录不存在");
    }

    /** The user's submitted sitting of the exam with the highest score (the earliest of equals), or null. */
    private Map<String, Object> best(Map<String, Object> u, Map<String, Object> e) {
        Map<String, Object> best = null;
        for (Map<String, Object> sit : sittings)
            if (sit.get("userId").equals(u.get("id")) && sit.get("examId").equals(e.get("id")) && Boolean.TRUE.equals(sit.get("submitted"))
                    && (best == null || Integer.parseInt(s(sit.get("score"))) > Integer.parseInt(s(best.get("score"))))) best = sit;
        return best;
    }

    private static int fullMarks(Map<String, Object> e) {
        int sum = 0;
        for (Map<String, Object> q : list(e, "questions")) sum += num(q, "score");
        return sum;
    }

    private static Map<String, Object> score(Map<String, Object> e, Map<String, Object> sit) {
        return map("id", sit == null ? null : sit.get("id"), "examId", e.get("id"), "name", e.get("name"),
                "subject_count", String.valueOf(list(e, "questions").size()), "subject_score", String.valueOf(fullMarks(e)),
                "score", sit == null ? "0" : sit.get("score"), "status", sit == null ? "暂无" : sit.get("status"),
                "createDate", sit == null ? "" : sit.get("createDate"));
    }

    // ---- uploads and served files ----

    /** Stores the multipart field "file" and answers its URL. */
    private String save(Call c) throws IOException {
        String type = c.header("Content-Type");
        int b = type.indexOf("boundary=");
        if (b < 0) throw new Fail("未收到文件");
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "");
        String body = new String(read(c.ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).contains("name=\"file\"") || !part.endsWith("\r\n")) continue;
            byte[] data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (data.length == 0) throw new Fail("上传的文件为空");
            Matcher m = Pattern.compile("filename=\"[^\"]*\\.([A-Za-z0-9]{1,5})\"").matcher(part.substring(0, h));
            String name = UUID.randomUUID() + "." + (m.find() ? m.group(1).toLowerCase() : "bin");
            Files.write(uploads.resolve(name), data);
            c.msg = "上传成功";
            return c.abs("/upload/" + name);
        }
        throw new Fail("未收到文件");
    }

    /** The type of the uploaded file that ref (a URL or a name) names, when it holds a JPEG or PNG image; else null. */
    private String image(String ref) throws IOException {
        String name = ref.substring(ref.lastIndexOf('/') + 1);
        File f = uploads.resolve(name.matches("[\\w.-]+") ? name : "-").toFile();
        if (!f.isFile()) return null;
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(f)) { if (in.read(head) < 4) return null; }
        boolean jpeg = (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF;
        boolean png = (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
        return jpeg ? "image/jpeg" : png ? "image/png" : null;
    }

    /**
     * Every /img/ URL gets a 320 by 180 PNG drawn here: a solid background and a circle, with
     * colours taken from the hash of the requested name. No stored image is read.
     */
    private byte[] png(String name) throws IOException {
        BufferedImage im = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        int h = name.hashCode();
        g.setColor(new Color(h & 0xffffff));
        g.fillRect(0, 0, 320, 180);
        g.setColor(new Color(~h & 0xffffff));
        g.fillOval(110, 40, 100, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    /** A small stand-in video payload: an MP4 file-type box followed by zero bytes. */
    private static byte[] video() {
        byte[] v = new byte[4096];
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, v, 0, ftyp.length);
        return v;
    }

    private String certificatePage(Call c) {
        Map<String, Object> u = find(users, "id", c.q("userId"));
        if (u == null) return "<html><meta charset='utf-8'><body><p>未找到该学员</p></body></html>";
        StringBuilder sb = new StringBuilder("<html><head><meta charset='utf-8'><title>学习证明</title></head><body><h3>学习证明</h3><p>姓名：")
                .append(esc(s(u.get("fullName")))).append("</p><p>学校：").append(esc(s(u.get("schoolname")))).append("</p><p>测试成绩：");
        String best = null;
        for (Map<String, Object> e : list(seed, "exams")) {
            Map<String, Object> b = best(u, e);
            if (b != null) best = (best == null ? "" : best + "，") + esc(s(e.get("name"))) + " " + b.get("score") + "分（" + b.get("status") + "）";
        }
        sb.append(best == null ? "暂无成绩" : best).append("</p><ul>");
        for (Map<String, Object> co : certificateCourses(u))
            sb.append("<li>").append(esc(s(co.get("title")))).append("：").append(finished(u, co) ? "已完成" : "未完成").append("</li>");
        return sb.append("</ul></body></html>").toString();
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call(ex);
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            // Under /img/ the name only selects colours for a generated PNG. Under /video/ the
            // same fixed 4096-byte MP4 header padded with zeros is returned for any name. Only
            // /upload/ serves bytes that were actually stored.
            if (method.equals("GET") && path.matches("/(upload|img|video)/[\\w.-]+|/page/(about|certificate)")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (path.startsWith("/upload/")) {
                    File f = uploads.resolve(name).toFile();
                    if (!f.isFile()) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
                    send(ex, 200, image(name) == null ? "application/octet-stream" : image(name), Files.readAllBytes(f.toPath()));
                } else if (path.startsWith("/img/")) send(ex, 200, "image/png", png(name));
                else if (path.startsWith("/video/")) send(ex, 200, "video/mp4", video());
                else send(ex, 200, "text/html; charset=utf-8", (name.equals("about") ? s(seed.get("about")) : certificatePage(c)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route r = routes.get(method + " " + path);
            if (r == null) { json(ex, 404, map("isSuccess", false, "msg", "接口不存在", "data", null)); return; }
            Object data;
            try {
                data = r.run(c);
            } catch (Fail f) {
                json(ex, 200, map("isSuccess", false, "msg", f.getMessage(), "data", null));
                return;
            }
            json(ex, 200, map("isSuccess", true, "msg", c.msg, "data", data));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            json(ex, 200, map("isSuccess", false, "msg", "服务器错误", "data", null));
        } finally {
            ex.close();
        }
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    // ---- plain data helpers ----

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Map<String, Object> m : items) if (value.equals(s(m.get(key)))) return m;
        return null;
    }

    /** Text of a value; whole numbers read from JSON lose their ".0". */
    private static String s(Object v) {
        if (v instanceof Double && (Double) v == Math.floor((Double) v)) return String.valueOf(((Double) v).longValue());
        return v == null ? "" : v.toString();
    }

    private static int num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(s(v));
    }

    private <T> List<T> page(Call c, List<T> all) {
        if (!c.q("isPage").equals("true")) return all;
        int size = c.q("PageSize").isEmpty() ? 10 : Math.max(1, Integer.parseInt(c.q("PageSize")));
        int from = Math.max(0, c.q("PageIndex").isEmpty() ? 0 : Integer.parseInt(c.q("PageIndex"))) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private String id() { return String.valueOf(++nextId); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()); }
}
