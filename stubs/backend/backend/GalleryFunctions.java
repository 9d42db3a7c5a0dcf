// Stand-in for the app's backend server, which can't be had here: the functions of the photo jobs
// (media upload URL and the upload itself, avatar/hidden/delete of own images, private gallery
// requests, grants and their lists).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class GalleryFunctions {
    static final int MAX_UPLOAD = 10;

    private GalleryFunctions() {
    }

    static void register(Map<String, BackendServer.Fn> f) {
        f.put("dating_prepare_media_upload", GalleryFunctions::prepareUpload);
        f.put("dating_proxy_set_image_avatar", GalleryFunctions::setAvatar);
        f.put("dating_proxy_remove_image_avatar", c -> {
            State.Account me = c.me();
            for (State.Image i : me.images) i.avatar = false;
            return Reply.ok(c.state.profileJson(me, me));
        });
        f.put("dating_proxy_set_image_hidden", c -> hide(c, true));
        f.put("dating_proxy_remove_image_hidden", c -> hide(c, false));
        f.put("dating_proxy_delete_image", c -> {
            State.Account me = c.me();
            State.Image i = ownImage(c, me);
            me.images.remove(i);
            c.state.media.remove(i.media);
            return Reply.ok();
        });
        f.put("dating_proxy_create_gallery_request", GalleryFunctions::createRequest);
        f.put("dating_proxy_accept_gallery_request", c -> answerRequest(c, true));
        f.put("dating_proxy_reject_gallery_request", c -> answerRequest(c, false));
        f.put("dating_proxy_delete_image_access", c -> {
            State.Account me = c.me();
            State.Account p = c.state.accounts.get(c.need("slug"));
            if (p == null || !me.galleryAccess.remove(p.slug)) return Reply.error(404, "gallery access not found");
            return Reply.ok(c.state.profileJson(me, p));
        });
        f.put("dating_proxy_get_image_request", c -> {
            State.Account me = c.me();
            return Reply.ok(c.state.page(me, SocialFunctions.profiles(c.state, me, me.galleryRequests, null), c.limit(30), c.offset()));
        });
        f.put("dating_proxy_get_image_access", c -> {
            State.Account me = c.me();
            return Reply.ok(c.state.page(me, SocialFunctions.profiles(c.state, me, me.galleryAccess, null), c.limit(30), c.offset()));
        });
    }

    private static Reply prepareUpload(Call c) {
        State.Account me = c.me();
        String type = c.need("type");
        if (!type.equals("profile_image") && !type.equals("chat_media")) return Reply.error(400, "type must be profile_image or chat_media");
        int count = c.integer("count", 1);
        if (count < 1 || count > MAX_UPLOAD) return Reply.error(400, "count must be 1 to " + MAX_UPLOAD);
        State.Upload u = new State.Upload();
        u.slug = me.slug;
        u.type = type;
        u.count = count;
        String token = State.token();
        c.state.uploads.put(token, u);
        // the app takes only 307 (or 409) with the url as success: "upload over there"
        return new Reply(307, State.JSON.objectNode().put("url", c.state.baseUrl + "/upload/" + token));
    }

    /** POST of MediaUploadItem[] to an upload URL: stores each item; profile images join the gallery. */
    static Reply upload(State s, String token, JsonNode items) {
        ObjectNode body = State.JSON.objectNode();
        State.Upload u = s.uploads.remove(token);
        State.Account owner = u == null ? null : s.accounts.get(u.slug);
        if (owner == null || owner.deactivated) {
            body.put("status", 404);
            body.put("error", "upload url not found or used");
            return new Reply(404, body);
        }
        if (items == null || !items.isArray() || items.size() == 0 || items.size() > u.count) {
            body.put("status", 400);
            body.put("error", "expected 1 to " + u.count + " items");
            return new Reply(200, body);
        }
        body.put("status", 200);
        ArrayNode results = body.putArray("data");
        for (JsonNode item : items) {
            ObjectNode result = results.addObject();
            byte[] bytes;
            try {
                String src = item.path("src").asText("");
                if (src.startsWith("data:")) src = src.substring(src.indexOf(',') + 1);
                bytes = Base64.getMimeDecoder().decode(src);
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (bytes.length == 0) {
                result.put("status", 400);
                result.putObject("data").put("error", "src is not base64 data");
                continue;
            }
            String mime = item.path("type").asText("image/jpeg");
            State.Media m = new State.Media();
            m.mime = mime.contains("/") ? mime : "image/" + mime;
            m.bytes = bytes;
            String name = State.token() + (m.mime.endsWith("png") ? ".png" : ".jpg");
            s.media.put(name, m);
            int imageId = 0;
            if (u.type.equals("profile_image")) {
                State.Image i = new State.Image();
                i.id = imageId = s.nextId();
                i.media = name;
                i.hidden = item.path("hidden").asBoolean(false);
                owner.images.add(i);
                if (!i.hidden && (item.path("avatar").asBoolean(false) || s.avatar(owner) == null)) makeAvatar(owner, i);
            }
            result.put("status", 200);
            ObjectNode data = result.putObject("data");
            data.put("imageID", imageId);
            data.put("media_url", s.mediaUrl(name));
            data.put("name", name);
        }
        return new Reply(200, body);
    }

    static void makeAvatar(State.Account a, State.Image avatar) {
        for (State.Image i : a.images) i.avatar = i == avatar;
        avatar.hidden = false;
    }

    /** The caller's image of param id: 404 when none has it, 403 when another profile's. */
    private static State.Image ownImage(Call c, State.Account me) {
        int id = c.integer("id", 0);
        for (State.Image i : me.images) if (i.id == id) return i;
        for (State.Account a : c.state.accounts.values()) {
            for (State.Image i : a.images) if (i.id == id) throw Reply.fail(403, "image does not belong to calling profile (api-key)");
        }
        throw Reply.fail(404, "image not found");
    }

    private static Reply setAvatar(Call c) {
        State.Account me = c.me();
        makeAvatar(me, ownImage(c, me));
        return Reply.ok(c.state.profileJson(me, me));
    }

    private static Reply hide(Call c, boolean hidden) {
        State.Account me = c.me();
        State.Image i = ownImage(c, me);
        i.hidden = hidden;
        if (hidden) i.avatar = false;
        return Reply.ok(c.state.imageJson(i));
    }

    static int galleryPrice(State s, State.Account owner) {
        return s.profileJson(null, owner).get("hidden_gallery_price").asInt();
    }

    private static Reply createRequest(Call c) {
        State s = c.state;
        State.Account me = c.me();
        State.Account owner = c.other(me, "slug");
        if (owner.galleryAccess.contains(me.slug) || owner.galleryRequests.contains(me.slug)) {
            return Reply.error(409, "gallery access is already requested or granted");
        }
        s.spend(me, galleryPrice(s, owner), "gallery_request", "gallery request to " + owner.username, owner.slug);
        State.Message m = s.post(me, owner, ChatFunctions.GALLERY_REQUEST, null);
        if (owner.autoUnlockImages) {
            owner.galleryAccess.add(me.slug);
            m.confirmed = true;
        } else {
            owner.galleryRequests.add(me.slug);
        }
        return Reply.ok(ChatFunctions.messageJson(s, m, me));
    }

    /** The owner accepts or rejects an open request; a rejected request is refunded. */
    private static Reply answerRequest(Call c, boolean accept) {
        State s = c.state;
        State.Account me = c.me();
        State.Account asker = s.accounts.get(c.need("slug"));
        if (asker == null || asker.deactivated || !me.galleryRequests.remove(asker.slug)) {
            return Reply.error(404, "profile (slug) does not exist or is deactivated or no open gallery-request was found");
        }
        State.Conversation conv = s.conversation(me, asker, true);
        List<State.Message> requests = new ArrayList<>();
        for (State.Message m : conv.messages) if (m.type == ChatFunctions.GALLERY_REQUEST && m.from.equals(asker.slug) && m.confirmed == null) requests.add(m);
        for (State.Message m : requests) m.confirmed = accept;
        if (accept) me.galleryAccess.add(asker.slug);
        else {
            int price = galleryPrice(s, me);
            if (price > 0) s.book(asker, price, "gallery_request_refund", "gallery request rejected by " + me.username, me.slug);
        }
        State.Message answer = s.post(me, asker, ChatFunctions.GALLERY_REQUEST_RESPONSE, null);
        answer.confirmed = accept;
        return Reply.ok(ChatFunctions.messageJson(s, answer, me));
    }
}
