// Part of the replacement of the app's backend (stubs/server): the in-memory data of one run
// (members, SMS codes, sessions, media, dates, applications, invitations, notices, orders), the data
// tables (coin costs, level limits, price packages, upgrade settings), and the operator/test hooks
// that stand for what the real backend's staff and payment providers would do.
// A run starts empty: members are made only through /register.
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {

    // ---------------------------------------------------------------- data tables

    /** Fixed coin cost per get_consume_coins action code (API.md 1.10). "04000" applies only within 24 h of applying. */
    static final Map<String, Integer> ACTION_COSTS = Map.of(
            "02000", 20,   // close one's own date
            "1000", 50,    // watch a member's certification video
            "1001", 30,    // see a member's phone number
            "1002", 300,   // become VIP
            "30000", 20,   // a woman sends an invitation
            "04000", 20);  // a man cancels his application within 24 h

    /** Cost of actions "03"/"05" (a man applies) and "30" (a man invites) by the other member's level. */
    static final Map<Integer, Integer> LEVEL_COSTS = Map.of(21, 99, 22, 119, 23, 139, 24, 169);

    /** female_level_and_limit: money_limit per level (coins). */
    static final Map<Integer, Integer> MONEY_LIMITS = Map.of(21, 500, 22, 1000, 23, 2000, 24, 5000);

    /** Lowest amount of a money date or money invitation (coins). */
    static final int MIN_MONEY = 200;

    /** list_money_to_coins: {coins, money in yuan}. */
    static final List<double[]> PACKAGES = List.of(
            new double[] {300, 30},
            new double[] {900, 88},
            new double[] {2100, 198});

    /** The date_type values the publish screens send. */
    static final Set<String> DATE_TYPES = Set.of("吃饭", "看电影", "喝一杯", "购物", "运动", "K歌", "旅行", "不限", "不限内容");

    static final long CODE_WINDOW_MS = 30 * 60_000L;        // an SMS code is valid for 30 min
    static final long CANCEL_FEE_WINDOW_MS = 24 * 3600_000L; // a man's cancellation costs within 24 h
    static final int ALBUM_LIMIT = 18;
    static final int MEMBERS_PAGE = 20;
    static final int MESSAGES_PAGE = 20;
    static final String UNIT = "简爱币";

    // android_upgrade settings ("0.0.0" = no update); see setUpgrade
    String latestVersion = "0.0.0", minVersion = "0.0.0", latestVersionUrl = "", upgradeDescription = "";
    String imageBase = "http://img.service.example:9091/";

    // ---------------------------------------------------------------- records

    public static final class Member {
        public final int uid;
        public final int gender; // 1 male, 2 female (the uid's first digit)
        public final String phone;
        public final long registeredAt;
        public String password, nickname, mood = "", education = "", datetype = "", address = "";
        public int coins, vip, age, height, weight, income, marriage, jobtype;
        public char memberCert = '3'; // certificate digit [0]: '2' after a photo upload (Media.upload), then set by an operator
        public int canBeWatch = 1, sms = 1, push = 1, photoOnlyVip = 0, phoneNotAllowed = 0;
        public String mac;            // device of the last login by hand
        public long activeAt;
        public String activeLocation = "";
        final Set<Integer> phonesPaid = new HashSet<>(), videosPaid = new HashSet<>();

        Member(int uid, int gender, String phone, String password, String nickname, long now) {
            this.uid = uid; this.gender = gender; this.phone = phone; this.password = password;
            this.nickname = nickname; this.registeredAt = now; this.activeAt = now;
        }
    }

    public static final class Medium {
        public final long id;
        public final int uid, type;
        public final String path, contentType;
        public int approved = -1; // -1 under review, 0 rejected, 1 approved
        final Path file;
        final long createdAt;

        Medium(long id, int uid, int type, String path, String contentType, Path file, long now) {
            this.id = id; this.uid = uid; this.type = type; this.path = path;
            this.contentType = contentType; this.file = file; this.createdAt = now;
        }
    }

    public static final class Dating {
        public final long id;
        public final int createdBy, type; // type 1 money, 2 gift
        public final String payment, dateType, location, text, createdAt;
        public boolean open = true;
        final long created;

        Dating(long id, int createdBy, int type, String payment, String dateType, String location, String text, long now) {
            this.id = id; this.createdBy = createdBy; this.type = type; this.payment = payment;
            this.dateType = dateType; this.location = location; this.text = text;
            this.created = now; this.createdAt = time(now);
        }
    }

    public enum Status { PENDING, ACCEPTED, CANCELLED }

    public static final class Application {
        public final long id, datingId;
        public final int applicant;
        public Status status = Status.PENDING;
        final long created;

        Application(long id, long datingId, int applicant, long now) {
            this.id = id; this.datingId = datingId; this.applicant = applicant; this.created = now;
        }
    }

    public static final class Invitation {
        public final long id;
        public final int from, to, type;
        public final String text, location;
        public Status status = Status.PENDING;

        Invitation(long id, int from, int to, int type, String text, String location) {
            this.id = id; this.from = from; this.to = to; this.type = type; this.text = text; this.location = location;
        }
    }

    record Notice(String createdAt, String event, String oppositeIcon, int oppositeId) {}

    record Code(String code, long at) {}

    public static final class Order {
        public final String tradeNo;
        public final int uid, coins;
        public final double money;
        public final int channel;
        public boolean paid;

        Order(String tradeNo, int uid, int channel, double money, int coins) {
            this.tradeNo = tradeNo; this.uid = uid; this.channel = channel; this.money = money; this.coins = coins;
        }
    }

    /** A file that the image host serves. */
    record Blob(Path file, String contentType) {}

    // ---------------------------------------------------------------- state

    final Path fileDir;
    final SecureRandom random = new SecureRandom();
    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final List<Medium> media = new ArrayList<>();
    final List<Dating> datings = new ArrayList<>();
    final List<Application> applications = new ArrayList<>();
    final List<Invitation> invitations = new ArrayList<>();
    final Set<Long> pairs = new HashSet<>();
    final Map<Integer, List<Notice>> notices = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Blob> files = new ConcurrentHashMap<>();
    private int nextMan = 10000001, nextWoman = 20000001;
    private long nextMedium = 1, nextDating = 1, nextApplication = 1, nextInvitation = 1, nextOrder = 1;

    Store() {
        try {
            fileDir = Files.createTempDirectory("stubserver-media");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                java.io.File[] all = fileDir.toFile().listFiles();
                if (all != null) for (java.io.File f : all) f.delete();
                fileDir.toFile().delete();
            }));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- operator / test hooks

    /** The member with this uid, or null. */
    public synchronized Member member(int uid) { return members.get(uid); }

    /** The member registered with this phone number, or null. */
    public synchronized Member memberByPhone(String phone) {
        for (Member m : members.values()) if (m.phone.equals(phone)) return m;
        return null;
    }

    /** The last SMS code sent to this phone by /validate (also printed as "SMS to <phone>: <code>"), or null. */
    public synchronized String lastSmsCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.code();
    }

    /** Credits coins to a member, as a completed payment would. */
    public synchronized void creditCoins(int uid, int coins) {
        Member m = members.get(uid);
        if (m == null) throw new IllegalArgumentException("no member " + uid);
        m.coins += coins;
    }

    /** The trade number of the member's last /charge order, or null. */
    public synchronized String lastOrder(int uid) {
        String last = null;
        for (Order o : orders.values()) if (o.uid == uid) last = o.tradeNo;
        return last;
    }

    /** Marks an order paid, as the payment provider's notification would, and credits its package once. */
    public synchronized boolean markOrderPaid(String tradeNo) {
        Order o = orders.get(tradeNo);
        if (o == null) return false;
        if (!o.paid) {
            o.paid = true;
            creditCoins(o.uid, o.coins);
        }
        return true;
    }

    /** Reviews one medium, named by its path or its 9-digit id: approved 1 (approved) or 0 (rejected). */
    public synchronized boolean setApproved(String pathOrId, int approved) {
        for (Medium m : media) {
            if (m.path.equals(pathOrId) || mediaId(m.id).equals(pathOrId)) {
                review(m, approved);
                return true;
            }
        }
        return false;
    }

    /** Reviews all current media of one type (1.5) of a member; returns how many. */
    public synchronized int setApproved(int uid, int type, int approved) {
        int n = 0;
        for (Medium m : media) if (m.uid == uid && m.type == type) { review(m, approved); n++; }
        return n;
    }

    /** Sets the member-certificate digit (certificate[0]): '0' rejected, '1' certified, '2' under review, '3' not started. */
    public synchronized void setMemberCertificate(int uid, char digit) {
        if ("0123".indexOf(digit) < 0) throw new IllegalArgumentException("digit " + digit);
        Member m = members.get(uid);
        if (m == null) throw new IllegalArgumentException("no member " + uid);
        m.memberCert = digit;
    }

    /** The member's 3-character certificate string (API.md 1.5). */
    public synchronized String certificate(int uid) {
        Member m = members.get(uid);
        return m == null ? null : certificateOf(m);
    }

    /**
     * Sets what android_upgrade answers. With apk bytes, the package is served by the image host and
     * named as latest_version_url; with null, the URL is "". setUpgrade("0.0.0", "0.0.0", "", null) = no update.
     */
    public synchronized void setUpgrade(String latest, String min, String description, byte[] apk) {
        latestVersion = latest;
        minVersion = min;
        upgradeDescription = description == null ? "" : description;
        latestVersionUrl = "";
        if (apk != null) {
            String path = "update/jianai-" + latest + ".apk";
            try {
                Path f = fileDir.resolve("jianai-" + latest + ".apk");
                Files.write(f, apk);
                files.put(path, new Blob(f, "application/vnd.android.package-archive"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            latestVersionUrl = imageBase + path;
        }
    }

    // ---------------------------------------------------------------- helpers for the handlers

    static String time(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis)); }

    static String mediaId(long id) { return String.format("%09d", id); }

    Member add(int gender, String phone, String password, String nickname) {
        int uid = gender == 1 ? nextMan++ : nextWoman++;
        Member m = new Member(uid, gender, phone, password, nickname, System.currentTimeMillis());
        members.put(uid, m);
        return m;
    }

    Member byNickname(String nickname) {
        for (Member m : members.values()) if (m.nickname.equals(nickname)) return m;
        return null;
    }

    Medium addMedium(int uid, int type, String ext, String contentType, byte[] bytes) throws IOException {
        long id = nextMedium++;
        String path = uid + "-" + mediaId(id) + "." + ext;
        Path f = fileDir.resolve(path);
        Files.write(f, bytes);
        Medium m = new Medium(id, uid, type, path, contentType, f, System.currentTimeMillis());
        media.add(m);
        files.put(path, new Blob(f, contentType));
        return m;
    }

    void removeMedium(Medium m) {
        media.remove(m);
        files.remove(m.path);
        try { Files.deleteIfExists(m.file); } catch (IOException ignored) { }
    }

    /** The member's media of one type, oldest first. */
    List<Medium> mediaOf(int uid, int type) {
        List<Medium> out = new ArrayList<>();
        for (Medium m : media) if (m.uid == uid && m.type == type) out.add(m);
        return out;
    }

    /** The member's current (newest) medium of a type, or null. */
    Medium current(int uid, int type) {
        Medium last = null;
        for (Medium m : media) if (m.uid == uid && m.type == type) last = m;
        return last;
    }

    private void review(Medium m, int approved) {
        if (approved != 0 && approved != 1 && approved != -1) throw new IllegalArgumentException("approved " + approved);
        m.approved = approved;
        if (approved == -1) return;
        String what = switch (m.type) {
            case 1 -> "头像";
            case 3, 4 -> "认证视频";
            case 5 -> "职业认证";
            default -> "照片";
        };
        notice(m.uid, "您上传的" + what + (approved == 1 ? "已通过审核" : "未通过审核"), "system.icon", 0);
    }

    static char digit(Medium m) {
        return m.approved == 1 ? '1' : m.approved == 0 ? '0' : '2';
    }

    String certificateOf(Member m) {
        Medium video = current(m.uid, 3), still = current(m.uid, 4), job = current(m.uid, 5);
        char v = video != null && still != null ? digit(still) : '3';
        char j = job != null ? digit(job) : '3';
        return "" + m.memberCert + v + j;
    }

    /** 24 job certified, 23 video certified, 22 member certified, else 21. */
    int level(Member m) {
        String c = certificateOf(m);
        return c.charAt(2) == '1' ? 24 : c.charAt(1) == '1' ? 23 : c.charAt(0) == '1' ? 22 : 21;
    }

    /** The member's poster path if approved, for others' eyes; else "". */
    String approvedPoster(Member m) {
        Medium p = current(m.uid, 1);
        return p != null && p.approved == 1 ? p.path : "";
    }

    String icon(Member m) {
        String p = approvedPoster(m);
        return p.isEmpty() ? "default.icon" : p;
    }

    void notice(int toUid, String event, String icon, int oppositeId) {
        notices.computeIfAbsent(toUid, k -> new ArrayList<>())
                .add(new Notice(time(System.currentTimeMillis()), event, icon, oppositeId));
    }

    /** A notice for `to` about something `from` did. */
    void notice(int to, Member from, String event) {
        notice(to, event, icon(from), from.uid);
    }

    static long pairKey(int a, int b) {
        return a < b ? ((long) a << 32) | b : ((long) b << 32) | a;
    }

    boolean paired(int a, int b) { return pairs.contains(pairKey(a, b)); }

    void pair(int a, int b) { pairs.add(pairKey(a, b)); }

    Dating dating(long id) {
        for (Dating d : datings) if (d.id == id) return d;
        return null;
    }

    Application application(long id) {
        for (Application a : applications) if (a.id == id) return a;
        return null;
    }

    /** The member's open dates, newest first. */
    List<Dating> openDatings(int uid) {
        List<Dating> out = new ArrayList<>();
        for (int i = datings.size() - 1; i >= 0; i--) {
            Dating d = datings.get(i);
            if (d.createdBy == uid && d.open) out.add(d);
        }
        return out;
    }

    /** The viewer's pending or accepted application to a date, or null. */
    Application applicationOf(int applicant, long datingId) {
        Application found = null;
        for (Application a : applications)
            if (a.applicant == applicant && a.datingId == datingId && a.status != Status.CANCELLED) found = a;
        return found;
    }

    Dating newDating(int uid, int type, String payment, String dateType, String location, String text) {
        Dating d = new Dating(nextDating++, uid, type, payment, dateType, location, text, System.currentTimeMillis());
        datings.add(d);
        return d;
    }

    Application newApplication(long datingId, int applicant) {
        Application a = new Application(nextApplication++, datingId, applicant, System.currentTimeMillis());
        applications.add(a);
        return a;
    }

    Invitation newInvitation(int from, int to, int type, String text, String location) {
        Invitation i = new Invitation(nextInvitation++, from, to, type, text, location);
        invitations.add(i);
        return i;
    }

    Order newOrder(int uid, int channel, double money, int coins) {
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%07d", nextOrder++);
        Order o = new Order(no, uid, channel, money, coins);
        orders.put(no, o);
        return o;
    }

    String newSession(int uid) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        sessions.put(sb.toString(), uid);
        return sb.toString();
    }

    /** The date text of API.md 1.11: 想要 (woman) or 愿赠 (man), payment, unit for money, 找人约会（type）. */
    static String datingText(Member creator, int type, String payment, String dateType) {
        return (creator.gender == 2 ? "想要" : "愿赠") + payment + (type == 1 ? UNIT : "") + "找人约会（" + dateType + "）";
    }
}
