// Part of the replacement of the app's backend (stubs/server): photos, videos and certificates
// (uploadMedia, downloadMedia, mediainfo, deleteMediaByUser, certificate, watch_fee_show),
// by the rules of API.md sections 1.5, 1.7 and 2. Paths read <uid>-<9-digit id>.<ext>.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer.Part;
import stubserver.StubServer.Req;
import stubserver.Store.Medium;
import stubserver.Store.Member;

final class Media {
    private Media() {}

    static final String FAIL = Accounts.FAIL, SUCCESS = Accounts.SUCCESS;

    static void routes(StubServer s) {
        s.route("uploadMedia", FAIL, Media::upload);
        s.route("downloadMedia", FAIL, Media::download);
        s.route("mediainfo", FAIL, Media::info);
        s.route("deleteMediaByUser", FAIL, Media::delete);
        s.route("certificate", FAIL, Media::certificate);
        s.route("watch_fee_show", FAIL, Media::watchFee);
    }

    /** File extension and content type of an upload, from its file name, else its part type, else its kind. */
    static String[] kindOf(Part f, String kind) {
        String name = f.filename().toLowerCase(Locale.ROOT);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        String ct = f.contentType() == null ? "" : f.contentType().toLowerCase(Locale.ROOT);
        if (ext.equals("jpeg")) ext = "jpg";
        if (!List.of("jpg", "png", "gif", "webp", "mp4").contains(ext)) {
            if (ct.equals("image/png")) ext = "png";
            else if (ct.equals("image/gif")) ext = "gif";
            else if (ct.equals("image/webp")) ext = "webp";
            else if (ct.startsWith("video/") || kind.equals("2")) ext = "mp4";
            else ext = "jpg";
        }
        String type = switch (ext) {
            case "png" -> "image/png";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "mp4" -> "video/mp4";
            default -> "image/jpeg";
        };
        return new String[] {ext, type};
    }

    static String upload(Req r) throws IOException {
        Member me = r.me;
        Store st = r.store;
        Part f = r.files.get("file");
        Integer type = r.i("type");
        if (f == null || f.data().length == 0 || type == null || type < 1 || type > 6) return FAIL;
        switch (type) {
            case 2 -> { if (st.mediaOf(me.uid, 2).size() >= Store.ALBUM_LIMIT) return FAIL; }
            case 3 -> {
                if (st.current(me.uid, 3) != null && st.current(me.uid, 4) != null) return Json.msg("full");
            }
            case 5 -> {
                for (Medium m : st.mediaOf(me.uid, 5)) if (m.approved != 0) return Json.msg("full");
            }
            default -> { }
        }
        if (type != 2) for (Medium old : st.mediaOf(me.uid, type)) st.removeMedium(old);
        String[] k = kindOf(f, r.s("kind"));
        st.addMedium(me.uid, type, k[0], k[1], f.data());
        // A photo of oneself (type 2, as the member verification sends it) puts a member not yet verified, or
        // rejected, under the operator's review (certificate[0] '2'); the operator then sets '1' or '0'.
        if (type == 2 && (me.memberCert == '3' || me.memberCert == '0')) me.memberCert = '2';
        if (type == 5) {
            String sub = r.s("subtype");
            if (sub.equals("1") || sub.equals("2") || sub.equals("3")) me.jobtype = Integer.parseInt(sub);
            else if (sub.isEmpty() && !r.s("nickname").isEmpty()) me.jobtype = 2;
        }
        return SUCCESS;
    }

    private static String stat(int approved) {
        return approved == 1 ? "审核通过" : approved == 0 ? "审核未通过" : "审核中";
    }

    static String download(Req r) {
        Member m = r.memberParam("memberId");
        Integer type = r.p("type") == null ? Integer.valueOf(2) : r.i("type");
        Json.Arr a = Json.arr();
        if (m != null && type != null) {
            for (Medium x : r.store.mediaOf(m.uid, type)) {
                if (m != r.me && x.approved != 1) continue;
                a.add(Json.obj().put("approved", String.valueOf(x.approved)).put("path", x.path).put("stat", stat(x.approved)));
            }
        }
        if (a.size() == 0) a.add(Json.obj().put("media", "empty"));
        return a.toString();
    }

    static String info(Req r) {
        Member m = r.memberParam("memberId");
        Json.Arr a = Json.arr();
        if (m != null) {
            for (int type : new int[] {1, 3, 4, 5, 6}) {
                Medium x = r.store.current(m.uid, type);
                if (x != null) a.add(Json.obj().put("type", type).put("path", x.path).put("approved", x.approved));
            }
        }
        return a.size() == 0 ? "{\"media\":\"empty\"}" : a.toString();
    }

    static String delete(Req r) {
        List<Medium> doomed = new ArrayList<>();
        for (String id : r.s("ids").split(",")) {
            id = id.trim();
            if (id.isEmpty()) continue;
            Medium found = null;
            for (Medium x : r.store.media) if (Store.mediaId(x.id).equals(id)) found = x;
            if (found == null || found.uid != r.me.uid) return FAIL;
            if (!doomed.contains(found)) doomed.add(found);
        }
        if (doomed.isEmpty()) return FAIL;
        for (Medium x : doomed) {
            r.store.removeMedium(x);
            if (x.type == 5 && r.store.current(r.me.uid, 5) == null) r.me.jobtype = 0;
        }
        return SUCCESS;
    }

    static String certificate(Req r) {
        Member m = r.memberParam("memberId");
        if (m == null) return FAIL;
        return Json.of("certificate", r.store.certificateOf(m));
    }

    static String watchFee(Req r) {
        Integer id = r.i("oppositeId");
        Member owner = id == null ? null : r.store.members.get(id);
        Member me = r.me;
        if (owner == null || owner.canBeWatch != 1) return FAIL;
        if (owner != me && !me.videosPaid.contains(owner.uid)) {
            int cost = Store.ACTION_COSTS.get("1000");
            if (me.coins < cost) return Json.msg("Not enough coins");
            me.coins -= cost;
            me.videosPaid.add(owner.uid);
        }
        return SUCCESS;
    }
}
