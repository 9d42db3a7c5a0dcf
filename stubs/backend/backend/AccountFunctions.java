// Stand-in for the app's backend server, which can't be had here: the functions of the start and
// account jobs (config, session, project, server time, country, registration, logins, own profile,
// settings, password, e-mail, device tokens, properties, linked logins, deactivation).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class AccountFunctions {
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z][A-Za-z0-9_.-]{4,29}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /** A position as the app writes it: "52.5,13.4", or wrapped as its LatLng prints it, "LatLng(52.5,13.4)". */
    private static final Pattern LATLON = Pattern.compile("(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)");
    /** Countries whose users get the "gdpr" privacy policy: the EEA, the UK and Switzerland. */
    private static final Set<String> GDPR = new HashSet<>(Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO", "GB", "UK", "CH"));
    private static final Set<String> COUNTRIES = new HashSet<>(Arrays.asList(Locale.getISOCountries()));

    private AccountFunctions() {
    }

    static void register(Map<String, BackendServer.Fn> f) {
        f.put("app_get_config", AccountFunctions::getConfig);
        f.put("app_get_project", AccountFunctions::getProject);
        f.put("app_get_servertime", c -> Reply.ok(State.JSON.objectNode().put("servertime", System.currentTimeMillis() / 1000)));
        f.put("app_get_ip_info", AccountFunctions::ipInfo);
        f.put("app_get_country", c -> country(c.need("code")));
        f.put("dating_open_session", AccountFunctions::openSession);
        f.put("dating_trigger_event", AccountFunctions::triggerEvent);
        f.put("dating_proxy_register_validate", c -> Reply.ok(validate(c)));
        f.put("dating_proxy_register_profile", AccountFunctions::register);
        f.put("dating_proxy_facebook_register", AccountFunctions::register);
        f.put("dating_proxy_register_confirm", AccountFunctions::confirm);
        f.put("dating_proxy_authenticate", AccountFunctions::authenticateProxy);
        f.put("dating_authenticate", c -> authenticate(c, c.need("type"), c.need("identifier"), c.need("auth")));
        f.put("dating_proxy_facebook_authenticate", c -> authenticate(c, "facebook", c.need("id"), c.need("token")));
        f.put("dating_proxy_get_profile", AccountFunctions::getProfile);
        f.put("dating_proxy_get_settings_profile", c -> Reply.ok(c.state.settingsJson(c.me())));
        f.put("dating_proxy_update_settings_profile", AccountFunctions::updateSettings);
        f.put("dating_proxy_update_profile", AccountFunctions::updateProfile);
        f.put("dating_proxy_update_profile_location", AccountFunctions::updateLocation);
        f.put("dating_proxy_set_property", AccountFunctions::setProperty);
        f.put("dating_proxy_request_reset_password", AccountFunctions::requestResetPassword);
        f.put("dating_proxy_update_password_profile", AccountFunctions::updatePassword);
        f.put("dating_proxy_register_profile_email", AccountFunctions::registerEmail);
        f.put("dating_proxy_deactivate_profile", AccountFunctions::deactivate);
        f.put("dating_proxy_create_device_notification", AccountFunctions::createDeviceNotification);
        f.put("dating_proxy_delete_device_notification", AccountFunctions::deleteDeviceNotification);
        f.put("dating_proxy_set_adjust_token", c -> {
            c.me().adjustToken = c.need("token");
            return Reply.ok(generic(true));
        });
        f.put("dating_proxy_create_device_advertise", c -> {
            c.me().advertisingId = c.need("device_id");
            return Reply.ok(generic(true));
        });
        f.put("dating_create_profile_login", AccountFunctions::createProfileLogin);
        f.put("dating_get_profile_login", AccountFunctions::getProfileLogin);
        f.put("dating_delete_profile_login", AccountFunctions::deleteProfileLogin);
        f.put("dating_create_profile_debug", c -> {
            c.me();
            return Reply.noContent();
        });
    }

    static ObjectNode generic(boolean success) {
        ObjectNode n = State.JSON.objectNode();
        n.put("success", success);
        n.put("http_code", 200);
        n.putObject("payload");
        return n;
    }

    // ---------------------------------------------------------------- start

    private static Reply getConfig(Call c) {
        State s = c.state;
        ObjectNode n = State.JSON.objectNode();
        ObjectNode project = n.putObject("project");
        project.put("project", s.project);
        project.put("status", "active");
        project.put("name", s.project);
        project.put("size", String.valueOf(s.accounts.size()));
        n.put("pageID", c.number("pageID", 0) > 0 ? c.number("pageID", 0) : System.currentTimeMillis() / 1000);
        ObjectNode server = n.putObject("server");
        server.put("service_url_android", s.baseUrl);
        server.put("service_url", s.baseUrl);
        server.put("service_url_emergency", s.baseUrl);
        server.put("service_key", s.publicKeyPem);
        server.put("service_url_chat", s.chatServerUrl);
        ObjectNode setting = n.putObject("setting");
        setting.put("hide_facebook_login", false);
        setting.put("hide_instagram_login", false);
        setting.put("hide_google_login", false);
        setting.put("hide_apple_login", false);
        setting.put("adjust_inapp_reporting", "");
        setting.put("update_info_gracefull_untill", -1);
        setting.put("update_info_force_from", s.updateForceFrom);
        ObjectNode android = setting.putObject("behaviour").putObject("android");
        android.put("show_mp_at_min_sales", 1);
        android.put("bonus_welcome_coupon_code", "");
        android.put("checkout_onboarding_coupon_code", "");
        android.put("checkout_scroll_behavior", 0);
        android.put("hide_smallest_product_until_first_sale", false);
        android.put("use_payment_method_selector", true);
        android.put("minutes_reg_cooldown", 480);
        android.put("minutes_dob_change_cooldown", 10080);
        android.put("minutes_bonus_credit_game_introduction", 60);
        android.put("legal_consent_optin", true);
        android.put("show_fyber_button", false);
        android.put("enable_image_messages", true);
        n.putObject("adjust_whitelist").putArray("android");
        ObjectNode payment = n.putObject("payment");
        payment.put("gp_client_send_firebase_event_on_consume", false);
        payment.put("sg_client_consume", false);
        payment.put("sg_client_send_firebase_event", false);
        payment.put("sg_client_send_adjust_event", false);
        n.putObject("facebook").put("appID", s.facebookAppId).put("client_token", s.facebookClientToken);
        n.putObject("instagram").put("appID", "").put("redirect_uri", "");
        ObjectNode apple = n.putObject("apple");
        // the Apple sign-in redirects here; the app's login WebView reads the id_token from it
        apple.putObject("clientID_list").put("android", "com.example.myapp.signin");
        apple.put("redirect_uri", s.baseUrl + "/auth/apple/redirect.json");
        n.putObject("helpbot").put("slug", s.helpBot.slug);
        ObjectNode product = n.putObject("product");
        for (State.Product p : s.products) {
            ArrayNode list = product.has(p.provider) ? (ArrayNode) product.get(p.provider) : product.putArray(p.provider);
            ObjectNode item = list.addObject();
            item.put("productID", p.id);
            item.put("product", p.sku);
            item.put("price", p.price);
            item.put("currency", "EUR");
            item.put("contingent", p.credits);
            item.put("provider", p.provider);
            item.put("country", "DE");
            item.put("description", p.credits + " credits");
            if (p.tag != null) item.set("tag", p.tag);
        }
        return Reply.ok(n);
    }

    private static Reply getProject(Call c) {
        ObjectNode n = State.JSON.objectNode();
        n.put("project", c.state.project);
        n.put("status", "active");
        n.put("name", c.state.project);
        n.put("size", String.valueOf(c.state.accounts.size()));
        n.put("config_updateable", true);
        return Reply.ok(n);
    }

    private static Reply openSession(Call c) {
        State s = c.state;
        String hash = c.need("unique_hash");
        State.Install install = s.installsById.get(c.number("persistID", 0));
        if (install == null) install = s.installsByHash.get(hash);
        if (install == null) {
            install = new State.Install();
            install.persistId = s.nextId();
            install.hash = hash;
            s.installsById.put(install.persistId, install);
            s.installsByHash.put(hash, install);
        }
        if (c.has("new_unique_hash")) {
            s.installsByHash.remove(install.hash);
            install.hash = c.text("new_unique_hash");
            s.installsByHash.put(install.hash, install);
        }
        if (c.has("device")) install.device = c.text("device");
        if (c.has("country_code")) install.countryCode = c.text("country_code");
        if (c.has("imsi")) install.imsi = c.text("imsi");
        if (c.has("build")) install.build = c.text("build");
        if (c.has("publisher_switch")) install.publisherSwitch = c.text("publisher_switch");
        if (c.has("publisher_referer")) install.publisherReferer = c.text("publisher_referer");
        if (c.param.has("publisher_request")) install.publisherRequest = c.param.get("publisher_request").toString();
        install.openedAt = System.currentTimeMillis();
        ObjectNode n = State.JSON.objectNode();
        n.put("persistID", install.persistId);
        n.put("pageID", c.number("pageID", 0) > 0 ? c.number("pageID", 0) : install.openedAt / 1000);
        return Reply.ok(n);
    }

    private static Reply triggerEvent(Call c) {
        State.Install install = c.state.installsById.get(c.number("persistID", 0));
        if (install == null) return Reply.error(404, "session not found");
        install.events.add(c.need("type"));
        return Reply.noContent();
    }

    /** The country of an address the server knows, else that of the calling install's session. */
    private static Reply ipInfo(Call c) {
        String code = c.has("ip") ? c.state.ipCountries.get(c.text("ip")) : null;
        State.Install install = c.state.installsById.get(c.number("persistID", 0));
        if (code == null && install != null) code = install.countryCode;
        if (code == null) return Reply.ok(State.JSON.objectNode());
        return country(code);
    }

    private static Reply country(String code) {
        String upper = code.toUpperCase(Locale.US);
        String iso = upper.equals("UK") ? "GB" : upper;
        if (!COUNTRIES.contains(iso)) return Reply.error(404, "country not found");
        ObjectNode n = State.JSON.objectNode();
        n.put("code", upper);
        n.put("privacy_policy", GDPR.contains(upper) ? "gdpr" : "default");
        return Reply.ok(n);
    }

    // ---------------------------------------------------------------- registration

    /** ValidateResponse: every given field lands in valid, invalid or conflict; errors per field. */
    static ObjectNode validate(Call c) {
        State s = c.state;
        ObjectNode n = State.JSON.objectNode();
        ArrayNode valid = n.putArray("valid"), invalid = n.putArray("invalid"), conflict = n.putArray("conflict");
        ObjectNode children = n.putObject("errors").putObject("children");
        for (String field : new String[]{"username", "email", "password", "dob", "gender", "search_gender", "city", "country", "zip_code", "google_place_id", "reg_latlon", "last_latlon"}) {
            String v = c.text(field);
            if (v == null) continue;
            String problem = null;
            boolean taken = false;
            switch (field) {
                case "username":
                    if (!USERNAME.matcher(v).matches()) problem = "username must be 5 to 30 letters, digits, _ . - and start with a letter";
                    else taken = s.accountByName(v) != null;
                    break;
                case "email":
                    if (!EMAIL.matcher(v).matches()) problem = "email is not valid";
                    else taken = s.accountByName(v) != null;
                    break;
                case "password":
                    if (v.length() < 6 || v.length() > 1000) problem = "password must have 6 to 1000 characters";
                    break;
                case "dob":
                    problem = dobProblem(v);
                    break;
                case "gender":
                    if (!v.equals("0") && !v.equals("1")) problem = "gender must be 0 or 1";
                    break;
                case "search_gender":
                    if (!v.matches("[0-2]")) problem = "search_gender must be 0, 1 or 2";
                    break;
                case "city":
                    if (v.trim().isEmpty()) problem = "city is empty";
                    break;
                case "country":
                    if (!COUNTRIES.contains(v.toUpperCase(Locale.US).replace("UK", "GB"))) problem = "country is not known";
                    break;
                case "reg_latlon":
                case "last_latlon":
                    if (!LATLON.matcher(v).find()) problem = field + " must be latitude,longitude";
                    break;
                default:
                    break;
            }
            if (problem != null) {
                invalid.add(field);
                children.putObject(field).putArray("errors").add(problem);
            } else if (taken) {
                conflict.add(field);
                children.putObject(field).putArray("errors").add(field + " is already in use");
            } else {
                valid.add(field);
            }
        }
        return n;
    }

    private static String dobProblem(String dob) {
        try {
            LocalDate born = LocalDate.parse(dob.length() >= 10 ? dob.substring(0, 10) : dob);
            int years = Period.between(born, LocalDate.now(ZoneOffset.UTC)).getYears();
            return years < 18 ? "too young" : years > 120 ? "dob is not plausible" : null;
        } catch (RuntimeException e) {
            return "dob must be yyyy-MM-dd";
        }
    }

    /** dating_proxy_register_profile / dating_proxy_facebook_register: creates the account; a provider registration is logged in at once, an e-mail one after its confirmation. */
    private static Reply register(Call c) {
        State s = c.state;
        String type = c.text(c.fn.equals("dating_proxy_facebook_register") ? "type" : "login_type");
        String identifier = c.text(c.fn.equals("dating_proxy_facebook_register") ? "identifier" : "login_identifier");
        String auth = c.text(c.fn.equals("dating_proxy_facebook_register") ? "auth" : "login_auth");
        if (c.fn.equals("dating_proxy_facebook_register") && identifier == null) {
            type = "facebook";
            identifier = c.text("facebook_id");
            auth = c.text("facebook_token");
        }
        for (String field : new String[]{"username", "email", "dob", "gender", "country", "city"}) c.need(field);
        if (type == null) c.need("password");
        ObjectNode check = validate(c);
        if (check.get("invalid").size() > 0) return new Reply(400, check);
        if (type != null && identifier != null && s.byLogin(type, identifier) != null) return Reply.error(409, "identifier is already in use");
        if (contains(check.get("conflict"), "email")) return Reply.error(412, "email is already registered");
        if (contains(check.get("conflict"), "username")) return Reply.error(412, "username is already taken");
        State.Account a = s.newAccount(null, c.text("username"), c.text("email"), c.text("password"));
        a.gender = c.integer("gender", 0);
        a.searchGender = c.integer("search_gender", a.gender == 0 ? 2 : 1);
        a.dob = c.text("dob");
        a.city = c.text("city");
        a.country = c.text("country").toUpperCase(Locale.US);
        a.zipCode = c.text("zip_code");
        a.googlePlaceId = c.text("google_place_id");
        a.regLatLon = c.text("reg_latlon");
        String latlon = c.has("last_latlon") ? c.text("last_latlon") : a.regLatLon;
        if (latlon != null) setLocation(a, latlon);
        a.persistId = c.number("persistID", 0);
        if (type != null && identifier != null) {
            a.logins.put(State.loginKey(type, identifier), auth == null ? "" : auth);
            a.loginTimes.put(State.loginKey(type, identifier), System.currentTimeMillis());
        }
        s.newConfirmToken(a);
        if (type == null) {
            // an e-mail registration logs in only once the mail's token is confirmed
            ObjectNode n = State.JSON.objectNode();
            n.put("persistID", c.number("persistID", a.persistId));
            n.put("slug", a.slug);
            n.put("username", a.username);
            n.put("enabled", !a.deactivated);
            return Reply.ok(n);
        }
        return Reply.ok(authentication(c, a));
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode n : array) if (value.equals(n.asText())) return true;
        return false;
    }

    private static void setLocation(State.Account a, String latlon) {
        java.util.regex.Matcher m = LATLON.matcher(latlon);
        if (!m.find()) return;
        try {
            a.latitude = Double.parseDouble(m.group(1));
            a.longitude = Double.parseDouble(m.group(2));
            a.hasLocation = true;
        } catch (NumberFormatException ignored) {
            // an unreadable position keeps the last one
        }
    }

    /** AuthenticationResponse with a new api key. */
    static ObjectNode authentication(Call c, State.Account a) {
        ObjectNode n = State.JSON.objectNode();
        n.put("api_key", c.state.newApiKey(a));
        n.put("persistID", c.number("persistID", a.persistId));
        n.put("slug", a.slug);
        n.put("username", a.username);
        n.put("enabled", !a.deactivated);
        return n;
    }

    private static Reply confirm(Call c) {
        State.Account a = c.state.confirmTokens.remove(c.need("token"));
        if (a == null || a.deactivated) return Reply.error(404, "token not found");
        a.emailConfirmedAt = State.date(System.currentTimeMillis());
        return Reply.ok(authentication(c, a));
    }

    // ---------------------------------------------------------------- login

    private static Reply authenticateProxy(Call c) {
        State.Account a = c.state.accountByName(c.need("username"));
        if (a == null || a.deactivated || a.password == null || !a.password.equals(c.need("password"))) {
            return Reply.error(403, "profile does not exist, is deactivated or username and password mismatch");
        }
        return Reply.ok(authentication(c, a));
    }

    /** A login with username or e-mail and password, or of another provider; an unknown instagram login answers 417 with what registration needs. */
    private static Reply authenticate(Call c, String type, String identifier, String auth) {
        if ("username".equals(type) || "email".equals(type)) {
            // the password login every account has: identifier is its username or e-mail
            State.Account p = c.state.accountByName(identifier);
            if (p == null || p.password == null || !p.password.equals(auth)) {
                return Reply.error(404, "login method not found or auth does not match or profile not found");
            }
            if (p.deactivated) return Reply.error(410, "profile is deactivated");
            return Reply.ok(authentication(c, p));
        }
        State.Account a = c.state.byLogin(type, identifier);
        if (a == null) {
            if (!"instagram".equals(type)) return Reply.error(404, "login method not found or auth does not match or profile not found");
            ObjectNode n = State.JSON.objectNode();
            n.put("access_token", auth);
            n.put("instagram_userID", identifier);
            n.put("enabled", false);
            return new Reply(417, n);
        }
        if (!auth.equals(a.logins.get(State.loginKey(type, identifier))) && !idTokenOf(type, identifier, auth)) {
            return Reply.error(404, "login method not found or auth does not match or profile not found");
        }
        if (a.deactivated) return Reply.error(410, "profile is deactivated");
        ObjectNode n = authentication(c, a);
        if ("instagram".equals(type)) {
            n.put("access_token", auth);
            n.put("instagram_userID", identifier);
        }
        return Reply.ok(n);
    }

    /**
     * Apple and Google hand out a new id token (a JWT) on every sign-in: it is taken when its
     * subject is the login's identifier (the provider's signature is not checked here).
     */
    private static boolean idTokenOf(String type, String identifier, String auth) {
        if (!"apple".equals(type) && !"google".equals(type)) return false;
        String[] parts = auth.split("\\.");
        if (parts.length < 2) return false;
        try {
            JsonNode claims = new com.fasterxml.jackson.databind.ObjectMapper().readTree(java.util.Base64.getUrlDecoder().decode(parts[1]));
            return identifier.equals(claims.path("sub").asText(null));
        } catch (java.io.IOException | IllegalArgumentException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- profile

    private static Reply getProfile(Call c) {
        State.Account me = c.me();
        if (!c.has("slug") || c.text("slug").equals(me.slug)) return Reply.ok(c.state.profileJson(me, me));
        State.Account p = c.other(me, "slug");
        if (c.flag("create_visit", false)) {
            p.visitors.remove(me.slug);
            p.visitors.put(me.slug, System.currentTimeMillis());
            p.newVisitors.add(me.slug);
            me.visited.add(p.slug);
        }
        return Reply.ok(c.state.profileJson(me, p));
    }

    private static Reply updateSettings(Call c) {
        State.Account a = c.me();
        a.autoUnlockImages = c.flag("auto_unlock_images", a.autoUnlockImages);
        a.searchRadar = c.flag("search_radar", a.searchRadar);
        a.searchGender = c.integer("search_gender", a.searchGender);
        a.searchIntention = c.integer("search_intention", a.searchIntention);
        int from = c.integer("search_age_from", a.ageFrom), to = c.integer("search_age_to", a.ageTo);
        if (from > to) return Reply.error(400, "search_age_from is above search_age_to");
        a.ageFrom = from;
        a.ageTo = to;
        a.notifyDaily = c.flag("notification_email_daily", a.notifyDaily);
        a.notifyMessage = c.flag("notification_email_message", a.notifyMessage);
        a.notifyBookmark = c.flag("notification_email_bookmark", a.notifyBookmark);
        a.notifyVisit = c.flag("notification_email_visit", a.notifyVisit);
        return Reply.ok(c.state.settingsJson(a));
    }

    private static Reply updateProfile(Call c) {
        State.Account a = c.me();
        if (c.has("dob") && dobProblem(c.text("dob")) != null) return Reply.error(400, dobProblem(c.text("dob")));
        if (c.has("gender")) a.gender = c.integer("gender", a.gender);
        if (c.has("dob")) a.dob = c.text("dob");
        if (c.has("slogan")) a.slogan = c.text("slogan");
        if (c.has("description")) a.description = c.text("description");
        if (c.has("city")) {
            a.city = c.text("city");
            a.country = c.need("country").toUpperCase(Locale.US);
            a.zipCode = c.text("zip_code");
            a.googlePlaceId = c.text("google_place_id");
            a.regLatLon = c.text("reg_latlon");
            if (a.regLatLon != null) setLocation(a, a.regLatLon);
        }
        return Reply.ok(c.state.profileJson(a, a));
    }

    private static Reply updateLocation(Call c) {
        State.Account a = c.me();
        double lat = c.decimal("latitude", Double.NaN), lon = c.decimal("longitude", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180) return Reply.error(400, "latitude/longitude out of range");
        a.latitude = lat;
        a.longitude = lon;
        a.hasLocation = true;
        return Reply.ok(c.state.profileJson(a, a));
    }

    private static Reply setProperty(Call c) {
        State.Account a = c.me();
        String key = c.need("key");
        JsonNode value = c.param.get("value");
        if (value == null || !value.canConvertToInt() && !value.asText().matches("-?\\d+")) return Reply.error(400, "value must be a number");
        a.properties.put(key, value.asInt());
        if (key.equals("google_eea")) a.properties.put("google_eea_settime", (int) (System.currentTimeMillis() / 1000));
        return Reply.ok(c.state.profileJson(a, a));
    }

    private static Reply requestResetPassword(Call c) {
        State.Account a = c.state.accountByName(c.need("username"));
        if (a == null || a.deactivated) return Reply.error(404, "profile not found");
        c.state.resetTokens.values().removeIf(x -> x == a);
        c.state.resetTokens.put(State.token(), a);
        return Reply.ok();
    }

    private static Reply updatePassword(Call c) {
        State.Account a = c.me();
        String password = c.need("password");
        if (password.length() < 6) return Reply.error(400, "password must have 6 to 1000 characters");
        a.password = password;
        return Reply.ok(c.state.profileJson(a, a));
    }

    private static Reply registerEmail(Call c) {
        State.Account a = c.me();
        String email = c.need("email"), password = c.need("password");
        if (!EMAIL.matcher(email).matches() || password.length() < 6) return Reply.error(400, "email or password not valid");
        State.Account holder = c.state.accountByName(email);
        if (holder != null && holder != a) return Reply.error(409, "email is already in use");
        if (!email.equalsIgnoreCase(a.email)) a.emailConfirmedAt = null;
        a.email = email;
        a.password = password;
        c.state.newConfirmToken(a);
        return Reply.ok(c.state.profileJson(a, a));
    }

    private static Reply deactivate(Call c) {
        State.Account a = c.me();
        a.deactivated = true;
        c.state.revokeApiKeys(a);
        a.deviceTokens.clear();
        return Reply.ok();
    }

    private static Reply createDeviceNotification(Call c) {
        State.Account a = c.me();
        String token = c.need("token");
        for (State.Account other : c.state.accounts.values()) other.deviceTokens.remove(token);
        long now = System.currentTimeMillis();
        a.deviceTokens.put(token, now);
        ObjectNode n = State.JSON.objectNode();
        n.put("created_at", State.date(now));
        n.put("token", token);
        n.put("type", c.integer("type", 2));
        return Reply.ok(n);
    }

    private static Reply deleteDeviceNotification(Call c) {
        if (c.me().deviceTokens.remove(c.need("token")) == null) return Reply.error(404, "token not found");
        return Reply.ok();
    }

    // ---------------------------------------------------------------- linked logins

    private static Reply createProfileLogin(Call c) {
        State.Account a = c.me();
        String type = c.need("type"), identifier = c.need("identifier"), auth = c.need("auth");
        State.Account holder = c.state.byLogin(type, identifier);
        if (holder != null && holder != a) return Reply.error(409, "login is linked to another profile");
        a.logins.put(State.loginKey(type, identifier), auth);
        a.loginTimes.put(State.loginKey(type, identifier), System.currentTimeMillis());
        // a new link is created: 201 (CreateProfileLoginAsyncRequest takes only that as success)
        return new Reply(201, State.JSON.objectNode());
    }

    private static Reply getProfileLogin(Call c) {
        State.Account a = c.me();
        String type = c.text("type");
        ArrayNode list = State.JSON.arrayNode();
        for (String key : a.logins.keySet()) {
            String[] parts = key.split("\u0000", 2);
            if (type != null && !type.isEmpty() && !type.equals(parts[0])) continue;
            ObjectNode n = list.addObject();
            n.put("type", parts[0]);
            n.put("identifier", parts[1]);
            n.put("createTime", State.date(a.loginTimes.getOrDefault(key, a.createdAt)));
        }
        return Reply.ok(list);
    }

    private static Reply deleteProfileLogin(Call c) {
        State.Account a = c.me();
        String key = State.loginKey(c.need("type"), c.need("identifier"));
        if (a.logins.remove(key) == null) return Reply.error(404, "login not found");
        a.loginTimes.remove(key);
        return Reply.ok();
    }
}
