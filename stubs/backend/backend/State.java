// Stand-in for the app's backend server, which can't be had here: everything the server keeps, in
// memory (installs, accounts with their api keys, profiles, settings, relations, conversations,
// images, credits, payments), and how a profile is shown to a viewer.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.time.Instant;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/** All server state. The server runs every function under this object's lock. */
public final class State {
    static final JsonNodeFactory JSON = JsonNodeFactory.instance;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The preference (tag) keys a profile rates as like, maybe or dislike. */
    static final List<String> PREFERENCE_KEYS = List.of("anal", "bdsm", "blowjob", "bondage", "cam", "corsets",
            "cuddle", "devote", "dirtytalk", "dominant", "hardcore", "latex", "licking", "lingerie", "normal", "old",
            "partnerswap", "phone", "roleplay", "stories", "striptease", "swinger", "tantric", "threesome", "toys",
            "voyeur", "young");

    public final String project;
    /** Base URL the server is reached at, for media URLs. */
    String baseUrl = "";
    /** Base URL of the web payment's provider page, served over HTTPS as the app asks. */
    String paymentUrl = "";
    /** The server's public key, handed out as service_key. */
    String publicKeyPem = "";
    /** Where the Socket.IO endpoint is reached, handed out as the config's service_url_chat. */
    String chatServerUrl = "";
    private int nextId = 1;

    // server status page (ServerStatusResponse)
    public volatile int statusOption = 0;
    public volatile String statusTitle = "";
    public volatile String statusDescription = "";
    /** The Facebook app of the config's facebook {appID, client_token}; none unless a test sets it. */
    public volatile String facebookAppId = "";
    public volatile String facebookClientToken = "";
    /** The config's update_info_force_from: an update is forced from this many stale days on; -1: never. */
    public volatile int updateForceFrom = -1;

    final Map<String, Install> installsByHash = new HashMap<>();
    final Map<Long, Install> installsById = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();   // by slug
    final Map<String, Account> apiKeys = new HashMap<>();
    final Map<String, Account> confirmTokens = new HashMap<>();
    final Map<String, Account> resetTokens = new HashMap<>();
    public final Map<String, String> ipCountries = new HashMap<>();
    final List<Product> products = new ArrayList<>();
    final List<StickerGroup> stickerGroups = new ArrayList<>();
    final Map<String, Coupon> coupons = new HashMap<>();
    final Map<Integer, Payment> payments = new HashMap<>();
    final Set<String> usedPurchaseTokens = new LinkedHashSet<>();
    final Map<String, Conversation> conversations = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, Media> media = new HashMap<>();
    final List<ObjectNode> marketingMessages = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final Map<Integer, BanditGame> banditGames = new HashMap<>();
    final Account helpBot;

    public State(String project) {
        this.project = project;
        helpBot = newAccount(project + "-help-bot", "Help-Bot", null, null);
        helpBot.system = true;
        // credit products of the config's product catalogue: id, store sku, price, credits
        addProduct("google", 1, "credits_100", "4.99", 100);
        addProduct("google", 2, "credits_250", "9.99", 250);
        addProduct("google", 3, "credits_600", "19.99", 600);
        addProduct("paypal", 4, "credits_100_web", "4.99", 100);
        addProduct("paypal", 5, "credits_250_web", "9.99", 250);
        addProduct("creditcard", 6, "credits_600_web", "19.99", 600);
        // the codes behind the doors of the app's promo calendar (its promo_tile_content asset), each
        // valid on its door's day only
        addCoupon("XMAS2022-1", 5, Instant.parse("2022-12-01T00:00:00Z").toEpochMilli(), Instant.parse("2022-12-02T00:00:00Z").toEpochMilli());
        addCoupon("XMAS2022-2", 5, Instant.parse("2022-12-02T00:00:00Z").toEpochMilli(), Instant.parse("2022-12-03T00:00:00Z").toEpochMilli());
        addStickerGroup("basic", 0, 6);
        addStickerGroup("hearts", 20, 6);
        addStickerGroup("party", 30, 6);
    }

    // ---------------------------------------------------------------- model

    static final class Install {
        long persistId;
        String hash;
        String device, countryCode, imsi, build, publisherSwitch, publisherReferer;
        String publisherRequest;
        long openedAt;
        final List<String> events = new ArrayList<>();
    }

    public static final class Account {
        public int id;
        public String slug, username, email, password;
        public boolean system, deactivated;
        public String emailConfirmedAt;
        public int gender = -1;
        public String dob;
        public String city, country, zipCode, googlePlaceId, regLatLon;
        public double latitude, longitude;
        public boolean hasLocation;
        public String slogan, description;
        public long createdAt, lastActionAt;
        public long persistId;
        public int credits, sales;
        // settings
        public int searchGender = -1, searchIntention = 0, ageFrom = 18, ageTo = 99;
        public boolean searchRadar = true, autoUnlockImages, notifyDaily = true, notifyMessage = true,
                notifyBookmark = true, notifyVisit = true;
        public final Map<String, Integer> properties = new TreeMap<>();
        public final List<Image> images = new ArrayList<>();
        public final List<ObjectNode> creditLog = new ArrayList<>();
        /** "type\u0000identifier" to auth, and their creation times. */
        public final Map<String, String> logins = new LinkedHashMap<>();
        final Map<String, Long> loginTimes = new HashMap<>();
        public final Map<String, Long> deviceTokens = new LinkedHashMap<>();
        public String adjustToken, advertisingId;
        /** Slugs this account liked (bookmarked), with the time. */
        public final Map<String, Long> likes = new LinkedHashMap<>();
        /** Likes from others not yet seen, and matches not yet seen. */
        public final Set<String> newLikers = new LinkedHashSet<>(), newMatches = new LinkedHashSet<>();
        public final Set<String> blocks = new LinkedHashSet<>();
        /** Visitor slug to last visit time; visitors not yet seen. */
        public final Map<String, Long> visitors = new LinkedHashMap<>();
        public final Set<String> newVisitors = new LinkedHashSet<>();
        public final Set<String> visited = new LinkedHashSet<>();
        public final Set<String> unlocked = new LinkedHashSet<>();
        /** Preference key to "like", "maybe" or "dislike". */
        public final Map<String, String> preferences = new LinkedHashMap<>();
        public final Map<String, Boolean> votes = new LinkedHashMap<>();
        /** Who may see this account's hidden images, and who asked to. */
        public final Set<String> galleryAccess = new LinkedHashSet<>(), galleryRequests = new LinkedHashSet<>();
        public final Set<String> stickerGroups = new LinkedHashSet<>();
        public String lastDailyCredit;
        public long eyecatcherUntil;
        public int freeGames = 1;
    }

    public static final class Image {
        public int id;
        public String media;
        public boolean hidden, avatar, checked = true;
    }

    static final class Product {
        String provider, sku, price;
        int id, credits;
        ArrayNode tag;
    }

    static final class StickerGroup {
        String name;
        int credits;
        final List<String> stickers = new ArrayList<>();
    }

    public static final class Coupon {
        public String code;
        public int amount;
        public long from, to;
        public final Set<String> redeemedBy = new LinkedHashSet<>();
    }

    static final class Payment {
        int id, productId;
        String slug, client, method, returnUrl;
        /** 102 open, 307 waiting on the provider page, 200 paid and booked, 401 aborted, 402 failed. */
        int status = 102;
        boolean submitted, sandbox;
        String receipt;
    }

    static final class Conversation {
        int id;
        String a, b;   // slugs, a < b
        final List<Message> messages = new ArrayList<>();
    }

    static final class Message {
        int id, type;
        String from, to, text, sticker, mediaUrl, mediaType;
        long date;
        boolean read;
        Boolean confirmed;
    }

    static final class Upload {
        String slug, type;
        int count;
    }

    static final class Media {
        String mime;
        byte[] bytes;
    }

    static final class Report {
        String from, about, message;
        int reason;
    }

    static final class BanditGame {
        int id, cost, profit;
        String slug;
        int[] coils;
        boolean confirmed;
    }

    // ---------------------------------------------------------------- ids, times

    int nextId() {
        return nextId++;
    }

    static String token() {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        return Envelope.hex(bytes);
    }

    static int random(int bound) {
        return RANDOM.nextInt(bound);
    }

    /** The date format the app's CustomDateParser reads first: "2017-06-24T15:29:21+0000". */
    static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static String day(long millis) {
        return date(millis).substring(0, 10);
    }

    // ---------------------------------------------------------------- accounts

    Account newAccount(String wantedSlug, String username, String email, String password) {
        Account a = new Account();
        a.id = nextId();
        String base = (wantedSlug != null ? wantedSlug : username).toLowerCase(Locale.US).replaceAll("[^a-z0-9-]", "");
        if (base.isEmpty()) base = "user";
        String slug = base;
        for (int n = 2; accounts.containsKey(slug); n++) slug = base + "-" + n;
        a.slug = slug;
        a.username = username;
        a.email = email;
        a.password = password;
        a.createdAt = a.lastActionAt = System.currentTimeMillis();
        accounts.put(slug, a);
        return a;
    }

    /** Adds a ready account, as registration would; for tests and the start command. */
    public synchronized Account createAccount(String username, String email, String password, int gender, String dob, String city, String country) {
        if (accountByName(username) != null || accountByName(email) != null) throw new IllegalArgumentException("username or email in use");
        Account a = newAccount(null, username, email, password);
        a.gender = gender;
        a.dob = dob;
        a.city = city;
        a.country = country;
        a.searchGender = gender == 0 ? 2 : 1;
        newConfirmToken(a);
        return a;
    }

    public synchronized Account account(String slug) {
        return accounts.get(slug);
    }

    public synchronized Account accountByName(String usernameOrEmail) {
        if (usernameOrEmail == null) return null;
        for (Account a : accounts.values()) {
            if (a.system) continue;
            if (usernameOrEmail.equalsIgnoreCase(a.username) || usernameOrEmail.equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    Account byApiKey(String apiKey) {
        Account a = apiKey == null ? null : apiKeys.get(apiKey);
        return a == null || a.deactivated ? null : a;
    }

    /** A new api key for a login; earlier keys of the account stay valid. */
    String newApiKey(Account a) {
        String key = token();
        apiKeys.put(key, a);
        a.lastActionAt = System.currentTimeMillis();
        return key;
    }

    void revokeApiKeys(Account a) {
        apiKeys.values().removeIf(x -> x == a);
    }

    /** The e-mail confirmation token last sent to this account, as the confirmation mail would carry it. */
    public synchronized String confirmTokenOf(Account a) {
        for (Map.Entry<String, Account> e : confirmTokens.entrySet()) if (e.getValue() == a) return e.getKey();
        return null;
    }

    public synchronized String resetTokenOf(Account a) {
        for (Map.Entry<String, Account> e : resetTokens.entrySet()) if (e.getValue() == a) return e.getKey();
        return null;
    }

    String newConfirmToken(Account a) {
        confirmTokens.values().removeIf(x -> x == a);
        String t = token();
        confirmTokens.put(t, a);
        return t;
    }

    static String loginKey(String type, String identifier) {
        return type + "\u0000" + identifier;
    }

    Account byLogin(String type, String identifier) {
        String key = loginKey(type, identifier);
        for (Account a : accounts.values()) if (a.logins.containsKey(key)) return a;
        return null;
    }

    static boolean isAnonymousEmail(String email) {
        return email != null && email.endsWith("@anonymous.example");
    }

    boolean blockedBetween(Account a, Account b) {
        return a.blocks.contains(b.slug) || b.blocks.contains(a.slug);
    }

    /** Profiles a viewer may see in lists: active, not system, not self, no block either way. */
    boolean visible(Account viewer, Account other) {
        return other != null && other != viewer && !other.system && !other.deactivated && !blockedBetween(viewer, other);
    }

    // ---------------------------------------------------------------- catalogue

    private void addProduct(String provider, int id, String sku, String price, int credits) {
        Product p = new Product();
        p.provider = provider;
        p.id = id;
        p.sku = sku;
        p.price = price;
        p.credits = credits;
        products.add(p);
    }

    /** Sells a product of the catalogue with another bundled to it, as the config's sale tag names it. */
    public void bundle(String sku, String bundledSku, int bundledCredits) {
        for (Product p : products) {
            if (p.sku.equals(sku)) {
                p.tag = JSON.arrayNode();
                p.tag.addObject().putArray("sale").addObject().putObject("bundle").put("replaces", bundledSku).put("contingent", bundledCredits);
            }
        }
    }

    private void addStickerGroup(String name, int credits, int count) {
        StickerGroup g = new StickerGroup();
        g.name = name;
        g.credits = credits;
        for (int i = 1; i <= count; i++) g.stickers.add(name + "_" + i);
        stickerGroups.add(g);
    }

    Product product(int id) {
        for (Product p : products) if (p.id == id) return p;
        return null;
    }

    StickerGroup stickerGroup(String name) {
        for (StickerGroup g : stickerGroups) if (g.name.equals(name)) return g;
        return null;
    }

    StickerGroup groupOfSticker(String sticker) {
        for (StickerGroup g : stickerGroups) if (g.stickers.contains(sticker)) return g;
        return null;
    }

    public synchronized Coupon addCoupon(String code, int amount, long fromMillis, long toMillis) {
        Coupon c = new Coupon();
        c.code = code;
        c.amount = amount;
        c.from = fromMillis;
        c.to = toMillis;
        coupons.put(code, c);
        return c;
    }

    /** Adds a help-bot (marketing) message for every user; fields as MarketingMessageContent reads them. */
    public synchronized void addMarketingMessage(ObjectNode message) {
        if (!message.has("messageID")) message.put("messageID", nextId());
        marketingMessages.add(message);
    }

    // ---------------------------------------------------------------- credits

    /** Books credits (negative to spend) and logs them as a BalanceReportCreditEntry. */
    void book(Account a, int amount, String key, String info, String reference) {
        a.credits += amount;
        ObjectNode e = JSON.objectNode();
        e.put("amount", amount);
        e.put("client", "android");
        e.put("created_at", date(System.currentTimeMillis()));
        e.put("info", info);
        e.put("key", key);
        e.put("reference", reference);
        a.creditLog.add(0, e);
    }

    /** Spends credits or fails with 402. */
    void spend(Account a, int amount, String key, String info, String reference) {
        if (a.credits < amount) throw Reply.fail(402, "not enough credits");
        if (amount > 0) book(a, -amount, key, info, reference);
    }

    // ---------------------------------------------------------------- conversations

    Conversation conversation(Account x, Account y, boolean create) {
        String a = x.slug.compareTo(y.slug) < 0 ? x.slug : y.slug;
        String b = a.equals(x.slug) ? y.slug : x.slug;
        Conversation c = conversations.get(a + "\u0000" + b);
        if (c == null && create) {
            c = new Conversation();
            c.id = nextId();
            c.a = a;
            c.b = b;
            conversations.put(a + "\u0000" + b, c);
        }
        return c;
    }

    Message post(Account from, Account to, int type, String text) {
        Message m = new Message();
        m.id = nextId();
        m.type = type;
        m.from = from.slug;
        m.to = to.slug;
        m.text = text;
        m.date = System.currentTimeMillis();
        conversation(from, to, true).messages.add(m);
        from.lastActionAt = m.date;
        return m;
    }

    // ---------------------------------------------------------------- JSON of the model

    /** The image server's address of a picture blurred, darkened and greyed, as a hidden image's stands for it. */
    static final String BLURRED = "https://thumbor.example/unsafe/180x180/filters:blur(54,13):brightness(-5):contrast(-5):saturation(0.8):quality(65):format(jpeg):no_upscale()/";

    String mediaUrl(String name) {
        return baseUrl + "/media/" + name;
    }

    ObjectNode imageJson(Image i) {
        ObjectNode n = JSON.objectNode();
        n.put("id", i.id);
        n.put("url", mediaUrl(i.media));
        n.put("avatar", i.avatar);
        n.put("hidden", i.hidden);
        n.put("checked", i.checked);
        return n;
    }

    Image avatar(Account a) {
        for (Image i : a.images) if (i.avatar) return i;
        return null;
    }

    /** The avatar of a profile without one: id 0 and a placeholder url (ImageHelper.isPlaceholderUrl). */
    ObjectNode placeholderAvatarJson() {
        ObjectNode n = JSON.objectNode();
        n.put("id", 0);
        n.put("url", mediaUrl("placeholder/avatar.png"));
        n.put("avatar", false);
        n.put("hidden", false);
        n.put("checked", true);
        return n;
    }

    static String birthday(String dob) {
        if (dob == null || dob.length() < 10) return dob;
        return dob.substring(0, 10) + "T00:00:00+0000";
    }

    static double distanceKm(Account a, Account b) {
        if (!a.hasLocation || !b.hasLocation) return 0;
        double dLat = Math.toRadians(b.latitude - a.latitude), dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return Math.round(12742.0 * Math.asin(Math.sqrt(h)) * 10) / 10.0;
    }

    static int age(Account a) {
        if (a.dob == null || a.dob.length() < 10) return 0;
        try {
            java.time.LocalDate born = java.time.LocalDate.parse(a.dob.substring(0, 10));
            return java.time.Period.between(born, java.time.LocalDate.now(java.time.ZoneOffset.UTC)).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    ObjectNode settingsJson(Account a) {
        ObjectNode n = JSON.objectNode();
        n.put("search_gender", a.searchGender);
        n.put("search_intention", a.searchIntention);
        n.put("search_age_from", a.ageFrom);
        n.put("search_age_to", a.ageTo);
        n.put("search_radar", a.searchRadar);
        n.put("auto_unlock_images", a.autoUnlockImages);
        n.put("notification_email_daily", a.notifyDaily);
        n.put("notification_email_message", a.notifyMessage);
        n.put("notification_email_bookmark", a.notifyBookmark);
        n.put("notification_email_visit", a.notifyVisit);
        return n;
    }

    /** A profile as the viewer sees it (UserProfile); the own profile carries the private parts. */
    ObjectNode profileJson(Account viewer, Account p) {
        boolean own = viewer == p;
        ObjectNode n = JSON.objectNode();
        n.put("slug", p.slug);
        n.put("username", p.username);
        n.put("gender", p.gender);
        if (p.dob != null) n.put("birthday", birthday(p.dob));
        if (p.city != null) n.put("city", p.city);
        if (p.country != null) n.put("country", p.country);
        if (p.zipCode != null) n.put("zip_code", p.zipCode);
        if (p.slogan != null) n.put("slogan", p.slogan);
        if (p.description != null) n.put("description", p.description);
        n.put("registration_at", date(p.createdAt));
        n.put("created_at", date(p.createdAt));
        n.put("last_action_at", date(p.lastActionAt));
        n.put("premium", p.sales > 0);
        n.put("distance", viewer == null ? 0 : distanceKm(viewer, p));
        boolean galleryVisible = own || (viewer != null && p.galleryAccess.contains(viewer.slug));
        int hidden = 0;
        ArrayNode gallery = n.putArray("gallery");
        for (Image i : p.images) {
            if (i.hidden) hidden++;
            ObjectNode image = imageJson(i);
            // a viewer without access gets a hidden image marked hidden, its picture blurred by the image server
            if (i.hidden && !galleryVisible) image.put("url", BLURRED + mediaUrl(i.media));
            gallery.add(image);
        }
        Image avatar = avatar(p);
        if (avatar != null) n.set("avatar", imageJson(avatar));
        else n.set("avatar", placeholderAvatarJson()); // the app reads an avatar on every profile
        n.put("hidden_gallery_status", galleryVisible ? "visible" : viewer != null && p.galleryRequests.contains(viewer.slug) ? "request" : "hidden");
        n.put("hidden_gallery_price", hidden > 0 ? 10 : 0);
        ObjectNode settings = n.putObject("settings");
        settings.put("gender", p.searchGender);
        settings.put("intention", p.searchIntention);
        settings.put("age_from", p.ageFrom);
        settings.put("age_to", p.ageTo);
        ObjectNode properties = n.putObject("properties");
        p.properties.forEach(properties::put);
        // every profile shows its like, maybe and dislike lists; only the own one has the keys left to rate
        ObjectNode prefs = n.putObject("preferences");
        for (String kind : new String[]{"like", "maybe", "dislike"}) {
            ArrayNode list = prefs.putArray(kind);
            p.preferences.forEach((key, k) -> { if (k.equals(kind)) list.add(key); });
        }
        if (own) {
            n.put("is_unlocked", true);
            if (p.email != null) n.put("email", p.email);
            n.put("email_anonymous", isAnonymousEmail(p.email));
            n.put("fb_connected", p.logins.keySet().stream().anyMatch(k -> k.startsWith("facebook\u0000")));
            if (p.emailConfirmedAt != null) properties.put("emailconfirmed", p.emailConfirmedAt);
            ArrayNode unassigned = prefs.putArray("unassigned");
            for (String key : PREFERENCE_KEYS) {
                if (!p.preferences.containsKey(key)) unassigned.add(key);
            }
        } else {
            n.put("is_unlocked", viewer != null && viewer.unlocked.contains(p.slug));
            // the like relation seen from the viewer: out (viewer likes), in (liked by), both, none
            boolean out = viewer != null && viewer.likes.containsKey(p.slug), in = viewer != null && p.likes.containsKey(viewer.slug);
            n.put("relationship", out && in ? "both" : out ? "out" : in ? "in" : "none");
            ArrayNode similarities = n.putArray("similarities");
            if (viewer != null) {
                p.properties.forEach((k, v) -> { if (v.equals(viewer.properties.get(k)) && v > 0) similarities.add(k); });
            }
        }
        return n;
    }

    /** A UserProfileListResponse page. */
    ObjectNode page(Account viewer, List<ObjectNode> all, int limit, int offset) {
        ObjectNode n = JSON.objectNode();
        n.put("limit", limit);
        n.put("offset", offset);
        n.put("total", all.size());
        ArrayNode list = n.putArray("list");
        for (int i = Math.max(0, offset); i < all.size() && i < offset + limit; i++) list.add(all.get(i));
        return n;
    }
}
