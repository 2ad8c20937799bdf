// Part of the replacement of the app's backend (stubs/server): coin packages and orders
// (list_money_to_coins, charge), by the rules of API.md. An order credits its coins only when it is
// paid, which only an operator/test hook (Store.markOrderPaid) reports: the payment SDKs are stand-ins.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import stubserver.StubServer.Req;
import stubserver.Store.Order;

final class Pay {
    private Pay() {}

    static final String FAIL = Accounts.FAIL;

    static void routes(StubServer s) {
        s.route("list_money_to_coins", FAIL, Pay::packages);
        s.route("charge", FAIL, Pay::charge);
    }

    /** 30.0 → 30, 2.5 → 2.5 */
    static Number number(double d) {
        return d == Math.rint(d) ? (Number) (long) d : (Number) d;
    }

    static String packages(Req r) {
        Json.Arr a = Json.arr();
        for (double[] p : Store.PACKAGES) a.add(Json.obj().put("coins", (int) p[0]).put("money", number(p[1])));
        return Json.of("money_to_coins", a);
    }

    static String charge(Req r) {
        double money;
        try {
            money = Double.parseDouble(r.s("money"));
        } catch (NumberFormatException e) {
            return FAIL;
        }
        double[] pack = null;
        for (double[] p : Store.PACKAGES) if (Math.abs(p[1] - money) < 0.001) pack = p;
        String channel = r.s("channel");
        if (pack == null || !(channel.equals("1") || channel.equals("2"))) return FAIL;
        Order o = r.store.newOrder(r.me.uid, Integer.parseInt(channel), pack[1], (int) pack[0]);
        if (channel.equals("1")) return Json.of("tn", o.tradeNo);
        String order = "out_trade_no=\"" + o.tradeNo + "\"&subject=\"" + o.coins + Store.UNIT
                + "\"&body=\"" + o.coins + Store.UNIT + "\"&total_fee=\"" + number(o.money) + "\"";
        return Json.of("args", order + "&sign=\"" + sign(order) + "\"&sign_type=\"SHA-256\"");
    }

    private static String sign(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
