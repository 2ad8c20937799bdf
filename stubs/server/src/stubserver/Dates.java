// Part of the replacement of the app's backend (stubs/server): dates, applications and invitations
// (publish_*_dating, send_*_invitation, datings, opposite_datings, datings_count, close_*_dating,
// apply_*_dating, cancel_*_applying, accept_*_applying, female_level_and_limit), by the rules of API.md.
// "money" paths are for datingType 1, "gift" paths for datingType 2.
package stubserver;

import stubserver.StubServer.Req;
import stubserver.Store.Application;
import stubserver.Store.Dating;
import stubserver.Store.Invitation;
import stubserver.Store.Member;
import stubserver.Store.Status;

final class Dates {
    private Dates() {}

    static final String FAIL = Accounts.FAIL, SUCCESS = Accounts.SUCCESS, NOT_ENOUGH = Members.NOT_ENOUGH;
    static final String INCORRECT_UID = Json.msg("Incorrect uid");
    static final String PARAMETER_ERROR = Json.msg("Parameter error");
    static final String NONEXIST = Json.msg("Dating nonexist");
    static final String ALREADY_CANCEL = Json.msg("Already cancel");

    static void routes(StubServer s) {
        for (int type = 1; type <= 2; type++) {
            final int t = type;
            String kind = type == 1 ? "money" : "gift";
            s.route("publish_" + kind + "_dating", INCORRECT_UID, r -> publish(r, t, null));
            s.route("send_" + kind + "_invitation", INCORRECT_UID, r -> publish(r, t, r.s("invitee")));
            s.route("close_" + kind + "_dating", FAIL, r -> close(r, t));
            s.route("apply_" + kind + "_dating", INCORRECT_UID, r -> apply(r, t));
            s.route("cancel_" + kind + "_applying", FAIL, r -> cancel(r, t));
            s.route("accept_" + kind + "_applying", FAIL, r -> accept(r, t));
        }
        s.route("datings", FAIL, Dates::datings);
        s.route("opposite_datings", FAIL, Dates::oppositeDatings);
        s.route("datings_count", FAIL, r -> Json.of("datings_count", r.store.openDatings(r.me.uid).size()));
        s.route("female_level_and_limit", FAIL, Dates::levelAndLimit);
    }

    /** publish_*_dating (invitee == null) and send_*_invitation. */
    static String publish(Req r, int type, String invitee) {
        Store st = r.store;
        Member me = r.me;
        String payment = r.s("payment"), dateType = r.s("date_type"), location = r.s("location");
        if (payment.isEmpty() || !Store.DATE_TYPES.contains(dateType)) return Json.msg("parameter_error");
        Member to = null;
        if (invitee != null) {
            Integer id = r.i("invitee");
            to = id == null ? null : st.members.get(id);
            if (to == null || to.gender == me.gender) return Json.msg("parameter_error");
        }
        if (type == 1) {
            if (!Accounts.digits(payment) || payment.length() > 9) return Json.msg("parameter_error");
            int amount = Integer.parseInt(payment);
            payment = String.valueOf(amount);
            if (amount < Store.MIN_MONEY) return Json.msg("Less than minimum");
            if (me.gender == 2 && amount > Store.MONEY_LIMITS.get(st.level(me))) return Json.msg("Exceed money limit");
        }
        String text = Store.datingText(me, type, payment, dateType);
        if (!location.isEmpty()) me.activeLocation = location;
        if (to == null) {
            st.newDating(me.uid, type, payment, dateType, location, text);
            return SUCCESS;
        }
        int cost = me.gender == 1 ? Members.levelCost(st, to) : Store.ACTION_COSTS.get("30000");
        if (me.coins < cost) return NOT_ENOUGH;
        me.coins -= cost;
        Invitation inv = st.newInvitation(me.uid, to.uid, type, text, location);
        st.notice(to.uid, me, me.nickname + "邀请你约会：" + text + (location.isEmpty() ? "" : "，地点：" + location));
        return Json.of("invitationId", inv.id);
    }

    private static Json.Obj element(Dating d) {
        return Json.obj().put("createdAt", d.createdAt).put("createdBy", (long) d.createdBy).put("dating", d.text)
                .put("datingId", d.id).put("datingType", d.type).put("location", d.location);
    }

    static String datings(Req r) {
        Json.Arr a = Json.arr();
        for (Dating d : r.store.openDatings(r.me.uid)) a.add(element(d));
        return Json.of("datings", a);
    }

    static String oppositeDatings(Req r) {
        Member m = Members.other(r, "oppositeUid");
        if (r.i("oppositeUid") == null) return FAIL;
        Json.Arr a = Json.arr();
        if (m != null) {
            for (Dating d : r.store.openDatings(m.uid)) {
                Json.Obj o = element(d);
                Members.applyState(r.store, r.me, d, o);
                a.add(o);
            }
        }
        return Json.of("datings", a);
    }

    static String close(Req r, int type) {
        Long id = r.l("dating_id");
        Dating d = id == null ? null : r.store.dating(id);
        Member me = r.me;
        if (d == null || d.createdBy != me.uid || !d.open || d.type != type) return PARAMETER_ERROR;
        int cost = Store.ACTION_COSTS.get("02000");
        if (me.coins < cost) return NOT_ENOUGH;
        me.coins -= cost;
        d.open = false;
        return SUCCESS;
    }

    static String apply(Req r, int type) {
        Store st = r.store;
        Member me = r.me;
        Long id = r.l("dating_id");
        if (id == null) return PARAMETER_ERROR;
        Dating d = st.dating(id);
        if (d == null || !d.open) return NONEXIST;
        if (d.type != type) return PARAMETER_ERROR;
        Member owner = st.members.get(d.createdBy);
        if (owner == null || owner.gender == me.gender) return FAIL;
        Application a = st.applicationOf(me.uid, d.id);
        if (a != null) return Json.of("applyingId", a.id);
        if (me.gender == 1) {
            int cost = Members.levelCost(st, owner);
            if (me.coins < cost) return NOT_ENOUGH;
            me.coins -= cost;
        }
        a = st.newApplication(d.id, me.uid);
        st.notice(owner.uid, me, me.nickname + "报名了你的约会：" + d.text);
        return Json.of("applyingId", a.id);
    }

    static String cancel(Req r, int type) {
        Store st = r.store;
        Member me = r.me;
        Long id = r.l("applying_id");
        Application a = id == null ? null : st.application(id);
        if (a == null || a.applicant != me.uid) return FAIL;
        if (a.status == Status.CANCELLED) return ALREADY_CANCEL;
        Dating d = st.dating(a.datingId);
        if (d == null || !d.open) return NONEXIST;
        if (a.status != Status.PENDING || d.type != type) return FAIL;
        int cost = Members.cancelCost(me, a);
        if (me.coins < cost) return NOT_ENOUGH;
        me.coins -= cost;
        a.status = Status.CANCELLED;
        st.notice(d.createdBy, me, me.nickname + "取消了约会报名：" + d.text);
        return SUCCESS;
    }

    /** The date's owner accepts an application (sent from the owner's own phone): the two are paired. */
    static String accept(Req r, int type) {
        Store st = r.store;
        Member me = r.me;
        Long id = r.l("applying_id");
        Application a = id == null ? null : st.application(id);
        Dating d = a == null ? null : st.dating(a.datingId);
        if (d == null || d.createdBy != me.uid || d.type != type) return FAIL;
        if (a.status == Status.CANCELLED) return ALREADY_CANCEL;
        if (!d.open) return NONEXIST;
        if (a.status == Status.PENDING) {
            a.status = Status.ACCEPTED;
            st.pair(me.uid, a.applicant);
            st.notice(a.applicant, me, me.nickname + "接受了你的约会报名：" + d.text);
        }
        return SUCCESS;
    }

    static String levelAndLimit(Req r) {
        int level = r.store.level(r.me);
        return Json.obj().put("level", level).put("money_limit", Store.MONEY_LIMITS.get(level)).toString();
    }
}
