// Part of the replacement of the app's backend (stubs/server): accounts and profiles
// (validate, phone_exist, register, reset, login, logout, homepage, updateInfo, updateMood,
// settings, set_*, video_watch, android_upgrade), by the rules of API.md section 2.
package stubserver;

import stubserver.StubServer.Req;
import stubserver.Store.Member;

final class Accounts {
    private Accounts() {}

    static final String FAIL = Json.msg("fail"), SUCCESS = Json.msg("success");

    static void routes(StubServer s) {
        s.route("validate", null, Accounts::validate);
        s.route("phone_exist", null, Accounts::phoneExist);
        s.route("register", null, r -> register(s, r));
        s.route("reset", null, Accounts::reset);
        s.route("login", null, Accounts::login);
        s.route("logout", FAIL, Accounts::logout);
        s.route("homepage", FAIL, Accounts::homepage);
        s.route("updateInfo", FAIL, Accounts::updateInfo);
        s.route("updateMood", FAIL, Accounts::updateMood);
        s.route("settings", FAIL, Accounts::settings);
        s.route("set_phonenumber_not_allowed", FAIL, r -> setting(r, "not_allowed"));
        s.route("set_photo_only_vip", FAIL, r -> setting(r, "only_vip"));
        s.route("set_push", FAIL, r -> setting(r, "push"));
        s.route("set_sms", FAIL, r -> setting(r, "sms"));
        s.route("video_watch", FAIL, r -> setting(r, "can_watch"));
        s.route("android_upgrade", null, Accounts::upgrade);
    }

    static boolean digits(String s) { return !s.isEmpty() && s.chars().allMatch(Character::isDigit); }

    static String validate(Req r) {
        String phone = r.s("phoneNumber");
        if (phone.isEmpty()) return Json.msg("number_null");
        if (!digits(phone)) return FAIL;
        String code = String.format("%06d", r.store.random.nextInt(1_000_000));
        r.store.codes.put(phone, new Store.Code(code, System.currentTimeMillis()));
        System.out.println("SMS to " + phone + ": " + code);
        return Json.of("vcode", code);
    }

    static String phoneExist(Req r) {
        String phone = r.s("phoneNumber");
        if (!digits(phone)) return FAIL;
        return Json.msg(r.store.memberByPhone(phone) != null ? "phone_exist" : "phone_not_exist");
    }

    /** Steps 1-3 of register/reset; null when the code is right. */
    static String checkCode(Req r, String phone) {
        Store.Code c = r.store.codes.get(phone);
        if (c == null) return "vcode_not_sent";
        if (System.currentTimeMillis() - c.at() > Store.CODE_WINDOW_MS) return "vcode_timeout";
        if (!c.code().equals(r.s("validateCode"))) return "vcode_error";
        return null;
    }

    static String register(StubServer s, Req r) {
        String phone = r.s("phoneNumber");
        String bad = checkCode(r, phone);
        if (bad != null) return Json.msg(bad);
        if (r.store.memberByPhone(phone) != null) return FAIL;
        String nickname = r.s("nickname"), password = r.s("password"), gender = r.s("gender");
        if (!nickname.isEmpty() && r.store.byNickname(nickname) != null) return Json.msg("nickname_exist");
        if (!gender.equals("1") && !gender.equals("2")) return FAIL;
        if (nickname.isEmpty() || password.isEmpty()) return FAIL;
        Member m = r.store.add(Integer.parseInt(gender), phone, password, nickname);
        r.store.codes.remove(phone);
        r.after = () -> s.registerChatAccount(m.uid);
        return SUCCESS;
    }

    static String reset(Req r) {
        String phone = r.s("phoneNumber");
        String bad = checkCode(r, phone);
        if (bad != null) return Json.msg(bad);
        Member m = r.store.memberByPhone(phone);
        if (m == null || r.s("password").isEmpty()) return FAIL;
        m.password = r.s("password");
        r.store.codes.remove(phone);
        return SUCCESS;
    }

    static String login(Req r) {
        if (r.p("phoneNumber") == null || r.p("password") == null) return FAIL;
        Member m = r.store.memberByPhone(r.s("phoneNumber"));
        if (m == null) return Json.msg("phone_not_exist");
        if (!m.password.equals(r.p("password"))) return Json.msg("not_match");
        String mac = r.s("mac");
        if (r.s("manual").equals("0") && m.mac != null && !m.mac.equals(mac)) return Json.msg("kill");
        if (r.s("manual").equals("1")) m.mac = mac;
        m.activeAt = System.currentTimeMillis();
        String token = r.store.newSession(m.uid);
        r.setCookies.add(StubServer.COOKIE + "=" + token + "; Path=/");
        return Json.obj().put("msg", "success").put("uid", String.valueOf(m.uid)).put("sk", token).toString();
    }

    static String logout(Req r) {
        r.store.sessions.remove(r.session);
        return SUCCESS;
    }

    static String homepage(Req r) {
        Member m = r.memberParam("memberId");
        if (m == null) return Json.of("profile", "empty");
        Member me = r.me;
        Json.Obj o = Json.obj()
                .put("nickname", m.nickname)
                .put("address", m.address)
                .put("mood", m.mood)
                .put("age", m.age).put("height", m.height).put("weight", m.weight)
                .put("vip", m.vip)
                .put("regdays", (System.currentTimeMillis() - m.registeredAt) / 86_400_000L)
                .put("trend", r.store.openDatings(m.uid).size() + r.store.mediaOf(m.uid, 2).size())
                .put("income", m.income).put("marriage", m.marriage)
                .put("education", m.education).put("datetype", m.datetype);
        if (m.jobtype > 0) o.put("jobtype", String.valueOf(m.jobtype));
        if (m != me) {
            o.put("photo_not_allowed", m.photoOnlyVip == 1 && me.vip != 1 ? 1 : 0)
                    .put("can_be_watch", String.valueOf(m.canBeWatch))
                    .put("watch_fee_show", String.valueOf(me.videosPaid.contains(m.uid)));
        }
        return o.toString();
    }

    /** Stores the numeric field if the value is a number, else keeps the old one. */
    private static int num(Req r, String name, int old) {
        Integer v = r.i(name);
        return v == null || v < 0 ? old : v;
    }

    private static String text(Req r, String name, String old) {
        return r.s(name).isEmpty() ? old : r.s(name);
    }

    static String updateInfo(Req r) {
        Member m = r.me;
        m.age = num(r, "age", m.age);
        m.height = num(r, "height", m.height);
        m.weight = num(r, "weight", m.weight);
        m.income = num(r, "income", m.income);
        Integer marriage = r.i("marriage");
        if (marriage != null && marriage >= 0 && marriage <= 2) m.marriage = marriage;
        m.education = text(r, "education", m.education);
        m.datetype = text(r, "datetype", m.datetype);
        m.address = text(r, "address", m.address);
        if (m.activeLocation.isEmpty()) m.activeLocation = m.address;
        return SUCCESS;
    }

    static String updateMood(Req r) {
        if (r.p("mood") == null) return FAIL;
        r.me.mood = r.s("mood");
        return SUCCESS;
    }

    static String settings(Req r) {
        Member m = r.me;
        return Json.obj().put("can_be_watch", m.canBeWatch).put("sms", m.sms).put("push", m.push)
                .put("photo_only_vip", m.photoOnlyVip).put("phonenumber_not_allowed", m.phoneNotAllowed).toString();
    }

    static String setting(Req r, String param) {
        String v = r.s(param);
        if (!v.equals("0") && !v.equals("1")) return FAIL;
        int x = Integer.parseInt(v);
        Member m = r.me;
        switch (param) {
            case "not_allowed" -> m.phoneNotAllowed = x;
            case "only_vip" -> m.photoOnlyVip = x;
            case "push" -> m.push = x;
            case "sms" -> m.sms = x;
            default -> m.canBeWatch = x;
        }
        return SUCCESS;
    }

    static String upgrade(Req r) {
        Store st = r.store;
        return Json.obj().put("latest_version", st.latestVersion).put("min_version", st.minVersion)
                .put("latest_version_url", st.latestVersionUrl).put("description", st.upgradeDescription).toString();
    }
}
