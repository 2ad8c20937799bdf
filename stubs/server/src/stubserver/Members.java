// Part of the replacement of the app's backend (stubs/server): the member list and what members do
// to one another (members, access, is_paired, look_phonenumber, is_user_phonenumber_not_allowed,
// get_consume_coins, list_user_messages, center, buy_vip), by the rules of API.md.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Req;
import stubserver.Store.Application;
import stubserver.Store.Dating;
import stubserver.Store.Medium;
import stubserver.Store.Member;
import stubserver.Store.Notice;

final class Members {
    private Members() {}

    static final String FAIL = Accounts.FAIL, SUCCESS = Accounts.SUCCESS;
    static final String NOT_ENOUGH = Json.msg("Not enough coins");

    static void routes(StubServer s) {
        s.route("members", null, Members::members);
        s.route("access", FAIL, Members::access);
        s.route("is_paired", FAIL, Members::isPaired);
        s.route("look_phonenumber", FAIL, Members::lookPhone);
        s.route("is_user_phonenumber_not_allowed", FAIL, Members::phoneNotAllowed);
        s.route("get_consume_coins", FAIL, Members::cost);
        s.route("list_user_messages", FAIL, Members::messages);
        s.route("center", FAIL, Members::center);
        s.route("buy_vip", FAIL, Members::buyVip);
    }

    // ---------------------------------------------------------------- members

    /** An inclusive range filter; true when the parameters are absent. */
    private static boolean inRange(Req r, String min, String max, int value) {
        Integer lo = r.i(min), hi = r.i(max);
        return (lo == null || value >= lo) && (hi == null || value <= hi);
    }

    private static boolean given(Req r, String name) { return !r.s(name).isEmpty(); }

    static boolean matches(Req r, Member m) {
        Store st = r.store;
        if (!inRange(r, "ageMin", "ageMax", m.age) || !inRange(r, "heightMin", "heightMax", m.height)
                || !inRange(r, "weightMin", "weightMax", m.weight) || !inRange(r, "incomeMin", "incomeMax", m.income))
            return false;
        if (r.s("photo").equals("1") && visiblePhotos(st, m).isEmpty()) return false;
        if (r.s("video").equals("1") && st.certificateOf(m).charAt(1) != '1') return false;
        if (given(r, "address") && !m.address.startsWith(r.s("address"))) return false;
        if (given(r, "education") && !m.education.equals(r.s("education"))) return false;
        if (given(r, "job") && !String.valueOf(m.jobtype).equals(r.s("job"))) return false;
        if (given(r, "dateType") && !m.datetype.equals(r.s("dateType"))) return false;
        if (given(r, "marriage") && !String.valueOf(m.marriage).equals(r.s("marriage"))) return false;
        return true;
    }

    /** Album photos that others may see (approved), oldest first. */
    static List<Medium> visiblePhotos(Store st, Member m) {
        List<Medium> out = new ArrayList<>();
        for (Medium x : st.mediaOf(m.uid, 2)) if (x.approved == 1) out.add(x);
        return out;
    }

    static String members(Req r) {
        Store st = r.store;
        Member me = r.me;
        List<Member> list = new ArrayList<>();
        for (Member m : st.members.values()) {
            if (me != null && (m == me || m.gender == me.gender)) continue;
            if (matches(r, m)) list.add(m);
        }
        list.sort(Comparator.comparingLong((Member m) -> m.activeAt).reversed().thenComparingInt(m -> m.uid));
        Integer index = r.i("index");
        int from = Math.max(0, index == null ? 0 : index) * Store.MEMBERS_PAGE;
        Json.Arr a = Json.arr();
        for (int i = from; i < Math.min(list.size(), from + Store.MEMBERS_PAGE); i++) a.add(row(st, me, list.get(i)));
        return a.toString();
    }

    private static Json.Obj row(Store st, Member me, Member m) {
        List<Medium> photos = visiblePhotos(st, m);
        boolean viewerVip = me != null && me.vip == 1;
        Json.Obj o = Json.obj()
                .put("uid", m.uid)
                .put("nickname", m.nickname)
                .put("mood", m.mood)
                .put("profile", st.approvedPoster(m))
                .put("photo", photos.isEmpty() ? "" : photos.get(photos.size() - 1).path)
                .put("photo_number", photos.size())
                .put("photo_not_allowed", m.photoOnlyVip == 1 && !viewerVip ? 1 : 0)
                .put("phone_looked", String.valueOf(me != null && me.phonesPaid.contains(m.uid)))
                .put("vip", m.vip)
                .put("level", st.certificateOf(m));
        if (m.jobtype > 0) o.put("jobtype", m.jobtype);
        o.put("age", m.age).put("height", m.height).put("weight", m.weight);
        if (m.income > 0) o.put("income", m.income);
        o.put("education", m.education).put("datetype", m.datetype).put("address", m.address)
                .put("active_location", m.activeLocation.isEmpty() ? m.address : m.activeLocation)
                .put("active_time", Store.time(m.activeAt));
        List<Dating> open = st.openDatings(m.uid);
        if (me != null && !open.isEmpty()) {
            Dating d = open.get(0);
            o.put("dating", d.text).put("datingId", d.id).put("datingType", d.type)
                    .put("createAt", d.createdAt).put("createBy", (long) d.createdBy);
            applyState(st, me, d, o);
        }
        return o;
    }

    /** Puts applyStatus (0 none, 1 pending, 2 paired) and applyingId of the viewer on a date. */
    static void applyState(Store st, Member me, Dating d, Json.Obj o) {
        Application a = st.applicationOf(me.uid, d.id);
        int status = st.paired(me.uid, d.createdBy) ? 2 : a != null ? 1 : 0;
        o.put("applyStatus", status).put("applyingId", a == null ? 0L : a.id);
    }

    // ---------------------------------------------------------------- visits, pairing, phone

    static Member other(Req r, String param) {
        Integer id = r.i(param);
        return id == null ? null : r.store.members.get(id);
    }

    static String access(Req r) {
        Member m = other(r, "srcId");
        if (m == null) return FAIL;
        if (m != r.me) r.store.notice(m.uid, r.me, r.me.nickname + "看过你");
        return SUCCESS;
    }

    static String isPaired(Req r) {
        if (r.i("uid") == null) return FAIL;
        return Json.of("isPaired", r.store.paired(r.me.uid, r.i("uid")) ? 1 : 0);
    }

    static String phoneNotAllowed(Req r) {
        Member m = other(r, "oppositeUid");
        return m == null ? FAIL : Json.of("not_allowed", m.phoneNotAllowed);
    }

    static String lookPhone(Req r) {
        Member m = other(r, "oppositeId");
        Member me = r.me;
        if (m == null) return FAIL;
        if (m.phoneNotAllowed == 1 && m != me) return Json.msg("Phonenumber not allowed");
        if (m != me && !me.phonesPaid.contains(m.uid)) {
            int cost = Store.ACTION_COSTS.get("1001");
            if (me.coins < cost) return NOT_ENOUGH;
            me.coins -= cost;
            me.phonesPaid.add(m.uid);
        }
        return Json.of("phonenumber", Long.parseLong(m.phone));
    }

    // ---------------------------------------------------------------- prices

    /** What a man pays to apply to, or invite, this member. */
    static int levelCost(Store st, Member other) { return Store.LEVEL_COSTS.get(st.level(other)); }

    /** What cancelling this application costs its applicant now. */
    static int cancelCost(Member me, Application a) {
        return me.gender == 1 && System.currentTimeMillis() - a.created < Store.CANCEL_FEE_WINDOW_MS
                ? Store.ACTION_COSTS.get("04000") : 0;
    }

    static String cost(Req r) {
        Store st = r.store;
        Member me = r.me;
        String action = r.s("action");
        int coins;
        switch (action) {
            case "03", "05" -> {
                Member owner = other(r, "xid");
                if (owner == null) return FAIL;
                coins = me.gender == 1 ? levelCost(st, owner) : 0;
            }
            case "30" -> {
                Member invitee = other(r, "xid");
                if (invitee == null) return FAIL;
                coins = me.gender == 1 ? levelCost(st, invitee) : Store.ACTION_COSTS.get("30000");
            }
            case "04000" -> {
                Long id = r.l("xid");
                Application a = id == null ? null : st.application(id);
                if (a == null || a.applicant != me.uid) return FAIL;
                coins = cancelCost(me, a);
            }
            case "1001" -> {
                Member m = other(r, "xid");
                coins = m != null && me.phonesPaid.contains(m.uid) ? 0 : Store.ACTION_COSTS.get("1001");
            }
            case "1000" -> {
                Member m = other(r, "xid");
                coins = m != null && me.videosPaid.contains(m.uid) ? 0 : Store.ACTION_COSTS.get("1000");
            }
            case "1002" -> coins = me.vip == 1 ? 0 : Store.ACTION_COSTS.get("1002");
            default -> {
                Integer c = Store.ACTION_COSTS.get(action);
                if (c == null) return FAIL;
                coins = c;
            }
        }
        return Json.of("coins", coins);
    }

    // ---------------------------------------------------------------- own page

    static String messages(Req r) {
        List<Notice> all = r.store.notices.getOrDefault(r.me.uid, List.of());
        Integer page = r.i("page");
        int from = (page == null || page < 1 ? 0 : page - 1) * Store.MESSAGES_PAGE;
        Json.Arr a = Json.arr();
        for (int i = from; i < Math.min(all.size(), from + Store.MESSAGES_PAGE); i++) {
            Notice n = all.get(all.size() - 1 - i); // newest first
            a.add(Json.obj().put("createdAt", n.createdAt()).put("event", n.event())
                    .put("oppositeIcon", n.oppositeIcon()).put("oppositeId", n.oppositeId()));
        }
        return Json.of("messages", a);
    }

    static String center(Req r) {
        Member me = r.me;
        Medium poster = r.store.current(me.uid, 1);
        Json.Obj o = Json.obj();
        if (poster == null) o.put("profile", "empty");
        else o.put("approved", poster.approved).put("path", poster.path);
        o.put("vip", me.vip).put("coins", me.coins).put("nickname", me.nickname);
        if (me.jobtype > 0) o.put("jobtype", String.valueOf(me.jobtype));
        return o.toString();
    }

    static String buyVip(Req r) {
        Member me = r.me;
        if (me.vip == 1) return Json.msg("No need buy vip");
        int cost = Store.ACTION_COSTS.get("1002");
        if (me.coins < cost) return NOT_ENOUGH;
        me.coins -= cost;
        me.vip = 1;
        return SUCCESS;
    }
}
