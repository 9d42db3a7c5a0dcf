// Stand-in for the app's backend server, which can't be had here: the functions of the chat jobs
// (conversations, messages with text, sticker or media, read marks, proposals, stickers and
// sticker groups, help-bot/marketing messages).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ChatFunctions {
    /** Credits per started unit of BILLING_UNIT characters, as the app's chat page counts them. */
    static final int MESSAGE_PRICE = 30, BILLING_UNIT = 160;
    /** The characters a sticker counts as (its group's "characters", which the app adds to the text). */
    static final int STICKER_CHARACTERS = BILLING_UNIT;
    static final int MESSAGE_LENGTH = 1000;
    static final int TEXT = 0, GALLERY_REQUEST = 2, GALLERY_REQUEST_RESPONSE = 3, STICKER = 4, MEDIA = 5;

    private ChatFunctions() {
    }

    static void register(Map<String, BackendServer.Fn> f) {
        f.put("dating_proxy_get_conversation", ChatFunctions::conversations);
        f.put("dating_proxy_get_conversation_message", ChatFunctions::messages);
        f.put("dating_proxy_send_message", c -> send(c, TEXT));
        f.put("dating_proxy_send_message_sticker", c -> send(c, STICKER));
        f.put("dating_proxy_send_message_media", c -> send(c, MEDIA));
        f.put("dating_proxy_mark_as_read", ChatFunctions::markAsRead);
        f.put("dating_proxy_get_message_proposal", ChatFunctions::messageProposal);
        f.put("dating_proxy_get_conversation_proposal", ChatFunctions::conversationProposal);
        f.put("dating_get_marketing_message", ChatFunctions::marketingMessages);
        f.put("dating_proxy_get_sticker", c -> Reply.ok(stickerGroups(c.state, c.me())));
        f.put("dating_proxy_buy_sticker_group", ChatFunctions::buyStickerGroup);
    }

    static ObjectNode messageJson(State s, State.Message m, State.Account me) {
        ObjectNode n = State.JSON.objectNode();
        n.put("id", m.id);
        n.put("conversation_id", s.conversation(s.accounts.get(m.from), s.accounts.get(m.to), true).id);
        n.put("type", m.type);
        n.put("date", State.date(m.date));
        n.put("master", m.from.equals(me.slug));
        n.put("read", m.read);
        ObjectNode content = n.putObject("content");
        if (m.text != null) content.put("text", m.text);
        if (m.sticker != null) {
            content.put("sticker", m.sticker);
            for (int x = 1; x <= 4; x++) content.put("sticker_url_" + x + "x", stickerUrl(s, m.sticker, x));
        }
        if (m.mediaUrl != null) {
            content.put("media_url", m.mediaUrl);
            content.put("media_type", m.mediaType == null ? "image" : m.mediaType);
        }
        // the app reads a missing "confirmed" as true: an open gallery request is sent as false
        if (m.confirmed != null || m.type == GALLERY_REQUEST) content.put("confirmed", Boolean.TRUE.equals(m.confirmed));
        return n;
    }

    static String stickerUrl(State s, String sticker, int scale) {
        return s.baseUrl + "/media/sticker/" + sticker + "@" + scale + "x.png";
    }

    static ObjectNode shortProfile(State s, State.Account p) {
        ObjectNode n = State.JSON.objectNode();
        n.put("slug", p.slug);
        n.put("username", p.username);
        State.Image avatar = s.avatar(p);
        if (avatar != null) n.set("image", s.imageJson(avatar));
        return n;
    }

    private static State.Account partner(State s, State.Conversation conv, State.Account me) {
        return s.accounts.get(conv.a.equals(me.slug) ? conv.b : conv.a);
    }

    private static Reply conversations(Call c) {
        State s = c.state;
        State.Account me = c.me();
        List<State.Conversation> mine = new ArrayList<>();
        for (State.Conversation conv : s.conversations.values()) {
            if ((conv.a.equals(me.slug) || conv.b.equals(me.slug)) && !conv.messages.isEmpty()) {
                State.Account other = partner(s, conv, me);
                if (other.system || s.visible(me, other)) mine.add(conv);
            }
        }
        mine.sort(Comparator.comparingLong((State.Conversation conv) -> conv.messages.get(conv.messages.size() - 1).date).reversed());
        List<ObjectNode> all = new ArrayList<>();
        for (State.Conversation conv : mine) {
            State.Account other = partner(s, conv, me);
            State.Message last = conv.messages.get(conv.messages.size() - 1);
            int unread = 0;
            for (State.Message m : conv.messages) if (m.to.equals(me.slug) && !m.read) unread++;
            ObjectNode n = State.JSON.objectNode();
            n.put("id", conv.id);
            n.put("username", other.username);
            n.put("slug", other.slug);
            State.Image avatar = s.avatar(other);
            n.set("avatar", avatar != null ? s.imageJson(avatar) : s.placeholderAvatarJson());
            n.put("messages", conv.messages.size());
            n.put("unread", unread);
            n.put("writing", false);
            n.put("timestamp", last.date / 1000);
            n.set("last_message", messageJson(s, last, me));
            n.put("last_action_at", State.date(other.lastActionAt));
            all.add(n);
        }
        ObjectNode page = s.page(me, all, c.limit(30), c.offset());
        return Reply.ok(page);
    }

    /** The newest messages older than lastdate (seconds), oldest first. */
    private static Reply messages(Call c) {
        State s = c.state;
        State.Account me = c.me();
        State.Account other = partnerOf(c, me);
        State.Conversation conv = s.conversation(me, other, true);
        int limit = Math.max(1, Math.min(2000, c.integer("limit", 50)));
        long before = c.number("lastdate", 0) > 0 ? c.number("lastdate", 0) * 1000 : Long.MAX_VALUE;
        List<State.Message> older = new ArrayList<>();
        for (State.Message m : conv.messages) if (m.date < before) older.add(m);
        List<State.Message> shown = older.subList(Math.max(0, older.size() - limit), older.size());
        ObjectNode n = State.JSON.objectNode();
        n.put("id", conv.id);
        n.put("limit", limit);
        n.put("total", conv.messages.size());
        n.put("lastdate", shown.isEmpty() ? 0 : shown.get(0).date / 1000);
        n.put("message_price", MESSAGE_PRICE);
        n.put("message_length", MESSAGE_LENGTH);
        n.set("master", shortProfile(s, me));
        n.set("slave", shortProfile(s, other));
        ArrayNode list = n.putArray("messages");
        for (State.Message m : shown) list.add(messageJson(s, m, me));
        return Reply.ok(n);
    }

    /** The conversation partner: any active profile, the help-bot included. */
    private static State.Account partnerOf(Call c, State.Account me) {
        State.Account p = c.state.accounts.get(c.need("slug"));
        if (p == null || p.deactivated || p == me) throw Reply.fail(404, "profile (slug) does not exist or is deactivated");
        return p;
    }

    private static Reply send(Call c, int type) {
        State s = c.state;
        State.Account me = c.me();
        State.Account other = partnerOf(c, me);
        if (s.blockedBetween(me, other)) return Reply.error(403, "sending message not possible (maybe block)");
        String text = c.text("message");
        if (text != null && text.length() > MESSAGE_LENGTH) return Reply.error(400, "message is too long");
        String sticker = null, media = null;
        if (type == TEXT && (text == null || text.trim().isEmpty())) return Reply.error(400, "message is empty");
        if (type == STICKER) {
            sticker = c.need("sticker");
            State.StickerGroup group = s.groupOfSticker(sticker);
            if (group == null) return Reply.error(400, "sticker does not exist");
            if (group.credits > 0 && !me.stickerGroups.contains(group.name)) return Reply.error(402, "sticker group is not owned");
        }
        if (type == MEDIA) {
            media = c.need("media_url");
            if (!media.startsWith(s.baseUrl + "/media/") || !s.media.containsKey(media.substring((s.baseUrl + "/media/").length()))) {
                return Reply.error(400, "media_url is not an uploaded medium");
            }
        }
        // a medium counts as one unit, a sticker as its characters plus its text
        int chars = type == MEDIA ? BILLING_UNIT : (text == null ? 0 : text.trim().length()) + (type == STICKER ? STICKER_CHARACTERS : 0);
        s.spend(me, MESSAGE_PRICE * ((chars + BILLING_UNIT - 1) / BILLING_UNIT), "message", "message to " + other.username, other.slug);
        State.Message m = s.post(me, other, type, text);
        m.sticker = sticker;
        m.mediaUrl = media;
        return Reply.ok(messageJson(s, m, me));
    }

    private static Reply markAsRead(Call c) {
        State.Account me = c.me();
        State.Account other = partnerOf(c, me);
        if (c.state.blockedBetween(me, other)) return Reply.error(403, "marking messages as read not possible (maybe block)");
        State.Conversation conv = c.state.conversation(me, other, false);
        if (conv != null) for (State.Message m : conv.messages) if (m.to.equals(me.slug)) m.read = true;
        // the app takes only 204 with a (empty) body as done
        return new Reply(204, State.JSON.objectNode());
    }

    /** Openers drawn from the other profile: its name, city, slogan and what both share. */
    private static Reply messageProposal(Call c) {
        State.Account me = c.me();
        State.Account other = c.other(me, "slug");
        ObjectNode profile = c.state.profileJson(me, other);
        ObjectNode n = State.JSON.objectNode();
        n.put("headertext", "Say hello to " + other.username);
        ArrayNode proposals = n.putArray("proposals");
        proposals.add("Hi " + other.username + "!");
        if (other.city != null) proposals.add("How is life in " + other.city + "?");
        if (other.slogan != null) proposals.add("I like your slogan: \"" + other.slogan + "\"");
        n.set("similarities", profile.get("similarities"));
        return Reply.ok(n);
    }

    /** Matches first, then liked profiles, without any conversation yet. */
    private static Reply conversationProposal(Call c) {
        State s = c.state;
        State.Account me = c.me();
        List<String> slugs = new ArrayList<>(SocialFunctions.matchesOf(s, me));
        for (String slug : SocialFunctions.newestFirst(me.likes)) if (!slugs.contains(slug)) slugs.add(slug);
        slugs.removeIf(slug -> {
            State.Conversation conv = s.conversation(me, s.accounts.get(slug), false);
            return conv != null && !conv.messages.isEmpty();
        });
        return Reply.ok(s.page(me, SocialFunctions.profiles(s, me, slugs, null), c.limit(30), c.offset()));
    }

    /** The help-bot messages whose campaign window includes now (open ends count as open). */
    private static Reply marketingMessages(Call c) {
        c.me();
        long now = System.currentTimeMillis() / 1000;
        ArrayNode list = State.JSON.arrayNode();
        for (ObjectNode m : c.state.marketingMessages) {
            long from = campaignSeconds(m.path("campaign_active_from")), to = campaignSeconds(m.path("campaign_active_to"));
            if ((from <= 0 || from <= now) && (to <= 0 || now <= to)) list.add(m);
        }
        return Reply.ok(list);
    }

    /**
     * A campaign bound in epoch seconds, or as the date text the app reads
     * ("2017-06-24T15:29:21+00:00" / "+0000"); missing or unreadable counts as no bound (0).
     */
    static long campaignSeconds(JsonNode v) {
        if (v.isNumber()) return v.asLong();
        if (v.isTextual() && !v.asText().isEmpty()) {
            try {
                return OffsetDateTime.parse(v.asText(), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[XXX][XX]")).toEpochSecond();
            } catch (RuntimeException ignored) {
                return 0;
            }
        }
        return 0;
    }

    static ArrayNode stickerGroups(State s, State.Account me) {
        ArrayNode list = State.JSON.arrayNode();
        for (State.StickerGroup g : s.stickerGroups) {
            ObjectNode n = list.addObject();
            n.put("name", g.name);
            n.put("credits", g.credits);
            n.put("characters", STICKER_CHARACTERS);
            n.put("image_on", s.baseUrl + "/media/sticker/" + g.name + "_on.png");
            n.put("image_off", s.baseUrl + "/media/sticker/" + g.name + "_off.png");
            n.put("is_owned", g.credits == 0 || me.stickerGroups.contains(g.name));
            ArrayNode stickers = n.putArray("stickers");
            for (int i = 0; i < g.stickers.size(); i++) {
                ObjectNode st = stickers.addObject();
                st.put("id", i + 1);
                st.put("name", g.stickers.get(i));
                for (int x = 1; x <= 4; x++) st.put("image_" + x + "x", stickerUrl(s, g.stickers.get(i), x));
            }
        }
        return list;
    }

    private static Reply buyStickerGroup(Call c) {
        State.Account me = c.me();
        State.StickerGroup g = c.state.stickerGroup(c.need("name"));
        if (g == null) return Reply.error(404, "sticker group does not exist");
        if (me.stickerGroups.contains(g.name)) return Reply.error(409, "sticker group already bought");
        c.state.spend(me, g.credits, "sticker_group", "sticker group " + g.name, g.name);
        me.stickerGroups.add(g.name);
        ObjectNode n = State.JSON.objectNode();
        n.put("code", 200);
        n.put("group", g.name);
        n.put("message", "sticker group bought");
        return Reply.ok(n);
    }
}
