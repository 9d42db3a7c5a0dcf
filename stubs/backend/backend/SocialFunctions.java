// Stand-in for the app's backend server, which can't be had here: the functions of the social jobs
// (visitors, likes, like-me, matches and their counters, nearby and filtered search, match game,
// preferences, unlocking profiles, blocks and reports).
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class SocialFunctions {
    static final int UNLOCK_PRICE = 5;

    private SocialFunctions() {
    }

    static void register(Map<String, BackendServer.Fn> f) {
        f.put("dating_proxy_get_visit_me", SocialFunctions::visitMe);
        f.put("dating_proxy_get_like", SocialFunctions::likes);
        f.put("dating_proxy_get_bookmark", SocialFunctions::likes);
        f.put("dating_proxy_get_like_me", SocialFunctions::likeMe);
        f.put("dating_proxy_get_bookmark_me", SocialFunctions::likeMe);
        f.put("dating_proxy_get_match", SocialFunctions::matches);
        f.put("dating_proxy_get_like_new", c -> Reply.ok(counterNew(c.state, c.me())));
        f.put("dating_proxy_get_favorite_new", c -> Reply.ok(counterNew(c.state, c.me())));
        f.put("dating_proxy_get_like_all", c -> Reply.ok(counterAll(c.state, c.me())));
        f.put("dating_proxy_get_favorite_all", c -> Reply.ok(counterAll(c.state, c.me())));
        f.put("dating_proxy_create_bookmark", SocialFunctions::like);
        f.put("dating_proxy_delete_bookmark", SocialFunctions::unlike);
        f.put("dating_proxy_get_search_distance", SocialFunctions::searchDistance);
        f.put("dating_proxy_get_search_preferences", SocialFunctions::searchPreferences);
        f.put("dating_proxy_get_search_match", SocialFunctions::searchMatch);
        f.put("dating_proxy_match_hot", c -> vote(c, true));
        f.put("dating_proxy_match_not", c -> vote(c, false));
        f.put("dating_proxy_like_preference", c -> preference(c, "like"));
        f.put("dating_proxy_maybe_preference", c -> preference(c, "maybe"));
        f.put("dating_proxy_dislike_preference", c -> preference(c, "dislike"));
        f.put("dating_proxy_remove_preference", c -> preference(c, null));
        f.put("dating_proxy_remove_all_preference", c -> {
            State.Account me = c.me();
            me.preferences.clear();
            return Reply.ok(c.state.profileJson(me, me).get("preferences"));
        });
        f.put("dating_proxy_unlock_profile", SocialFunctions::unlock);
        f.put("dating_proxy_block_profile", SocialFunctions::block);
        f.put("dating_proxy_delete_block_profile", SocialFunctions::unblock);
        f.put("dating_proxy_get_block_profile", SocialFunctions::blocked);
        f.put("dating_proxy_report_profile", SocialFunctions::report);
    }

    /** Profiles of the given slugs the viewer may see, in the given order, with "new" marks. */
    static List<ObjectNode> profiles(State s, State.Account me, Collection<String> slugs, Set<String> fresh) {
        List<ObjectNode> out = new ArrayList<>();
        for (String slug : slugs) {
            State.Account p = s.accounts.get(slug);
            if (!s.visible(me, p)) continue;
            ObjectNode n = s.profileJson(me, p);
            n.put("new", fresh != null && fresh.contains(slug));
            out.add(n);
        }
        return out;
    }

    static List<String> newestFirst(Map<String, Long> times) {
        List<String> slugs = new ArrayList<>(times.keySet());
        slugs.sort(Comparator.comparing((String k) -> times.get(k)).reversed());
        return slugs;
    }

    static List<String> matchesOf(State s, State.Account me) {
        List<String> out = new ArrayList<>();
        for (String slug : newestFirst(me.likes)) {
            State.Account p = s.accounts.get(slug);
            if (p != null && p.likes.containsKey(me.slug)) out.add(slug);
        }
        return out;
    }

    static List<String> likersOf(State s, State.Account me) {
        List<String> out = new ArrayList<>();
        for (State.Account p : s.accounts.values()) if (p.likes.containsKey(me.slug)) out.add(p.slug);
        out.sort(Comparator.comparing((String k) -> s.accounts.get(k).likes.get(me.slug)).reversed());
        return out;
    }

    private static Reply visitMe(Call c) {
        State.Account me = c.me();
        List<ObjectNode> all = profiles(c.state, me, newestFirst(me.visitors), me.newVisitors);
        for (ObjectNode n : all) n.put("last_visit", State.date(me.visitors.get(n.get("slug").asText())));
        ObjectNode page = c.state.page(me, all, c.limit(30), c.offset());
        if (c.flag("remove_new", false)) me.newVisitors.clear();
        return Reply.ok(page);
    }

    private static Reply likes(Call c) {
        State.Account me = c.me();
        return Reply.ok(c.state.page(me, profiles(c.state, me, newestFirst(me.likes), null), c.limit(30), c.offset()));
    }

    private static Reply likeMe(Call c) {
        State.Account me = c.me();
        ObjectNode page = c.state.page(me, profiles(c.state, me, likersOf(c.state, me), me.newLikers), c.limit(30), c.offset());
        if (c.flag("read", false)) me.newLikers.clear();
        return Reply.ok(page);
    }

    private static Reply matches(Call c) {
        State.Account me = c.me();
        ObjectNode page = c.state.page(me, profiles(c.state, me, matchesOf(c.state, me), me.newMatches), c.limit(30), c.offset());
        if (c.flag("read", false)) me.newMatches.clear();
        return Reply.ok(page);
    }

    private static int countVisible(State s, State.Account me, Collection<String> slugs) {
        int n = 0;
        for (String slug : slugs) if (s.visible(me, s.accounts.get(slug))) n++;
        return n;
    }

    static int unreadMessages(State s, State.Account me) {
        int n = 0;
        for (State.Conversation conv : s.conversations.values()) {
            for (State.Message m : conv.messages) if (m.to.equals(me.slug) && !m.read) n++;
        }
        return n;
    }

    private static ObjectNode counterNew(State s, State.Account me) {
        ObjectNode n = State.JSON.objectNode();
        n.put("new_relations_in", countVisible(s, me, me.newLikers));
        n.put("new_relations_both", countVisible(s, me, me.newMatches));
        n.put("new_messages", unreadMessages(s, me));
        n.put("new_visitors", countVisible(s, me, me.newVisitors));
        return n;
    }

    private static ObjectNode counterAll(State s, State.Account me) {
        int messages = 0;
        for (State.Conversation conv : s.conversations.values()) {
            for (State.Message m : conv.messages) if (m.to.equals(me.slug)) messages++;
        }
        ObjectNode n = State.JSON.objectNode();
        n.put("all_relations_out", countVisible(s, me, me.likes.keySet()));
        n.put("all_relations_in", countVisible(s, me, likersOf(s, me)));
        n.put("all_relations_both", countVisible(s, me, matchesOf(s, me)));
        n.put("all_messages", messages);
        n.put("all_visits", countVisible(s, me, me.visited));
        n.put("all_visitors", countVisible(s, me, me.visitors.keySet()));
        return n;
    }

    /** Likes (bookmarks) a profile; a like both ways is a match. */
    static void addLike(State.Account me, State.Account p) {
        me.likes.put(p.slug, System.currentTimeMillis());
        p.newLikers.add(me.slug);
        if (p.likes.containsKey(me.slug)) {
            p.newMatches.add(me.slug);
            me.newMatches.add(p.slug);
        }
    }

    private static Reply like(Call c) {
        State.Account me = c.me();
        State.Account p = c.other(me, "slug");
        if (me.likes.containsKey(p.slug)) return Reply.error(409, "profile is already bookmarked");
        addLike(me, p);
        return Reply.ok(c.state.profileJson(me, p));
    }

    private static Reply unlike(Call c) {
        State.Account me = c.me();
        State.Account p = c.other(me, "slug");
        if (me.likes.remove(p.slug) == null) return Reply.error(404, "bookmark was not found");
        p.newLikers.remove(me.slug);
        p.newMatches.remove(me.slug);
        me.newMatches.remove(p.slug);
        return Reply.ok(c.state.profileJson(me, p));
    }

    /**
     * searchGender is the app's SearchGenderIdentifier: 1 women (gender 0), 2 men (gender 1),
     * anything else both.
     */
    static boolean wanted(State.Account me, State.Account p, int searchGender, int ageFrom, int ageTo) {
        if ((searchGender == 1 || searchGender == 2) && p.gender != searchGender - 1) return false;
        int age = State.age(p);
        return (ageFrom <= 0 || age >= ageFrom) && (ageTo <= 0 || age <= ageTo);
    }

    /** Visible profiles passing the filter, nearest first (by distance to the given point). */
    private static List<ObjectNode> nearest(State s, State.Account me, Predicate<State.Account> filter, double lat, double lon) {
        State.Account from = new State.Account();
        from.latitude = lat;
        from.longitude = lon;
        from.hasLocation = true;
        List<State.Account> found = new ArrayList<>();
        for (State.Account p : s.accounts.values()) if (s.visible(me, p) && p.hasLocation && filter.test(p)) found.add(p);
        found.sort(Comparator.comparingDouble((State.Account p) -> State.distanceKm(from, p)).thenComparing(p -> p.slug));
        List<ObjectNode> out = new ArrayList<>();
        for (State.Account p : found) {
            ObjectNode n = s.profileJson(me, p);
            n.put("distance", State.distanceKm(from, p));
            out.add(n);
        }
        return out;
    }

    private static Reply searchDistance(Call c) {
        State.Account me = c.me();
        if (!me.hasLocation) return Reply.error(400, "own location is not known");
        List<ObjectNode> all = nearest(c.state, me, p -> p.searchRadar && wanted(me, p, me.searchGender, me.ageFrom, me.ageTo), me.latitude, me.longitude);
        return Reply.ok(c.state.page(me, all, c.limit(30), c.offset()));
    }

    private static Reply searchPreferences(Call c) {
        State.Account me = c.me();
        int gender = c.integer("sg", -1), intention = c.integer("si", -1), from = c.integer("saf", -1), to = c.integer("sat", -1);
        // -1 is the app's "not set in the filter": the saved search settings apply
        final int sg = gender == -1 ? me.searchGender : gender, saf = from == -1 ? me.ageFrom : from, sat = to == -1 ? me.ageTo : to;
        boolean onlineToday = c.integer("olt", 0) == 1;
        long dayAgo = System.currentTimeMillis() - 24L * 3600 * 1000;
        double lat = c.decimal("latitude", 0), lon = c.decimal("longitude", 0);
        if (lat == 0 && lon == 0) { // the app sends 0, 0 while no city is picked: search around the own location
            lat = me.latitude;
            lon = me.longitude;
        }
        List<ObjectNode> all = nearest(c.state, me, p -> wanted(me, p, sg, saf, sat)
                && (intention < 0 || p.searchIntention == intention)
                && (!onlineToday || p.lastActionAt >= dayAgo), lat, lon);
        return Reply.ok(c.state.page(me, all, c.limit(30), c.offset()));
    }

    /** Match game candidates: wanted profiles not voted on yet. */
    private static Reply searchMatch(Call c) {
        State.Account me = c.me();
        ArrayNode list = State.JSON.arrayNode();
        int skip = c.offset(), limit = c.limit(20);
        for (State.Account p : c.state.accounts.values()) {
            if (list.size() >= limit) break;
            if (!c.state.visible(me, p) || me.votes.containsKey(p.slug) || !wanted(me, p, me.searchGender, me.ageFrom, me.ageTo)) continue;
            if (skip-- > 0) continue;
            list.add(c.state.profileJson(me, p));
        }
        return Reply.ok(list);
    }

    /** A hot vote likes the profile too, so hot both ways is a match. */
    private static Reply vote(Call c, boolean hot) {
        State.Account me = c.me();
        State.Account p = c.other(me, "slug");
        me.votes.put(p.slug, hot);
        if (hot && !me.likes.containsKey(p.slug)) addLike(me, p);
        return Reply.ok(c.state.profileJson(me, p));
    }

    private static Reply preference(Call c, String kind) {
        State.Account me = c.me();
        String key = c.need("key");
        if (!State.PREFERENCE_KEYS.contains(key)) return Reply.error(404, "key does not exist");
        if (kind == null) me.preferences.remove(key);
        else me.preferences.put(key, kind);
        return Reply.ok(c.state.profileJson(me, me).get("preferences"));
    }

    private static Reply unlock(Call c) {
        State.Account me = c.me();
        State.Account p = c.other(me, "slug");
        if (me.unlocked.contains(p.slug)) return Reply.error(409, "profile (slug) is already unlocked");
        c.state.spend(me, UNLOCK_PRICE, "unlock_profile", "unlocked " + p.username, p.slug);
        me.unlocked.add(p.slug);
        return Reply.ok(c.state.profileJson(me, p));
    }

    private static Reply block(Call c) {
        State.Account me = c.me();
        State.Account p = c.state.accounts.get(c.need("slug"));
        if (p == null || p == me || p.deactivated || p.system) return Reply.error(404, "profile (slug) does not exist or is deactivated");
        if (!me.blocks.add(p.slug)) return Reply.error(409, "profile to block is already blocked");
        return Reply.ok(c.state.profileJson(me, p));
    }

    private static Reply unblock(Call c) {
        State.Account me = c.me();
        State.Account p = c.state.accounts.get(c.need("slug"));
        if (p == null || !me.blocks.remove(p.slug)) return Reply.error(404, "profile (slug) does not exist, is deactivated or is already unblocked");
        return Reply.ok(c.state.profileJson(me, p));
    }

    private static Reply blocked(Call c) {
        State.Account me = c.me();
        List<ObjectNode> all = new ArrayList<>();
        for (String slug : me.blocks) {
            State.Account p = c.state.accounts.get(slug);
            if (p != null && !p.deactivated) all.add(c.state.profileJson(me, p));
        }
        return Reply.ok(c.state.page(me, all, c.limit(30), c.offset()));
    }

    private static Reply report(Call c) {
        State.Account me = c.me();
        State.Account p = c.state.accounts.get(c.need("slug"));
        if (p == null || p == me || p.deactivated) return Reply.error(404, "profile (slug) does not exist or is deactivated");
        State.Report r = new State.Report();
        r.from = me.slug;
        r.about = p.slug;
        r.reason = c.integer("reason", 0);
        r.message = c.text("message");
        c.state.reports.add(r);
        return Reply.ok(c.state.profileJson(me, p));
    }
}
