// Stand-in for the app's backend (the real one can't be had here): the endpoints and their in-memory state.
package stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Upload;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import static stubserver.StubServer.JSON;
import static stubserver.StubServer.ok;

/** The endpoints under /api/newapis/ and the in-memory state they work on (loaded from the seed). */
final class Backend {

    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final String REGISTRATION_SMS = "Your 101 Campaigns App registration PIN Code is ";
    static final String PASSWORD_SMS = "Your 101 Campaigns App Change Password PIN ";
    static final String EXPIRED = "Your session has expired, please login again";

    /** A registered user and everything the server tracks about them. */
    static final class User {
        int id;
        String name, email, phone, password, country, dob, gender, nationality, status, image, deviceId;
        String pin, resetPin;                                         // pending SMS PINs
        BigDecimal bonus, credits;
        final Set<Integer> joined = new LinkedHashSet<>();            // campaign ids
        final Map<Integer, Integer> answered = new HashMap<>();       // campaign id -> questions answered
        final Map<Integer, String[]> lastResult = new HashMap<>();    // campaign id -> {previous_question, res_msg}
        final Set<String> sharesPaid = new HashSet<>();               // "ad:campaign"
        final Set<Integer> lastAdShown = new HashSet<>();             // campaign ids whose end ad was served
        final List<ObjectNode> payments = new ArrayList<>(), usage = new ArrayList<>();
        final Map<Integer, String[]> lastBid = new HashMap<>();       // bid id -> {amount, epoch millis}
    }

    private final String base, seedText;
    private final Random random = new SecureRandom();
    private final Map<String, String> sms = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private volatile JsonNode seed;
    private List<User> users;
    private Map<String, User> keys;
    private Map<Integer, JsonNode> campaigns;
    private Map<Integer, ObjectNode> bids;
    private Set<String> usedCodes, transactions;
    private int nextUserId, uploadCount;

    Backend(String base, String seedText) {
        this.base = base;
        this.seedText = seedText;
        load();
    }

    /** (Re)builds the whole state from the seed. */
    synchronized void load() {
        try {
            seed = JSON.readTree(seedText.replace("{base}", base));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Bad seed file: " + e.getMessage(), e);
        }
        sms.clear();
        uploads.clear();
        keys = new HashMap<>();
        usedCodes = new HashSet<>();
        transactions = new HashSet<>();
        users = new ArrayList<>();
        for (JsonNode n : seed.get("users")) {
            User u = new User();
            u.id = n.get("user_id").asInt();
            u.name = n.get("name").asText();
            u.email = n.path("email").asText();
            u.phone = digits(n.get("phone").asText());
            u.password = n.get("password").asText();
            u.country = n.path("country").asText();
            u.dob = n.path("dob").asText();
            u.gender = n.path("gender").asText();
            u.nationality = n.path("nationality").asText();
            u.status = n.path("status").asText("Active");
            u.bonus = dec(n.path("bonus").asText("0"));
            u.credits = dec(n.path("credits").asText("0"));
            n.path("payments").forEach(x -> u.payments.add(x.deepCopy()));
            n.path("usage").forEach(x -> u.usage.add(x.deepCopy()));
            users.add(u);
        }
        nextUserId = users.stream().mapToInt(u -> u.id).max().orElse(0) + 1;
        campaigns = new LinkedHashMap<>();
        seed.get("campaigns").forEach(c -> campaigns.put(c.get("id").asInt(), c));
        bids = new LinkedHashMap<>();
        for (JsonNode b : seed.get("bids")) {
            ObjectNode copy = b.deepCopy();
            copy.put("end_date", LocalDate.now().plusDays(b.path("ends_in_days").asInt()).toString());
            bids.put(b.get("id").asInt(), copy);
        }
    }

    // ---------------------------------------------------------------- small things the other class asks for

    String lastSms(String phone) { return phone == null ? null : sms.get(digits(phone)); }

    synchronized String deviceId(String phone) {
        User u = byPhone(phone);
        return u == null ? null : u.deviceId;
    }

    Upload upload(String file) { return uploads.get(file); }

    String defaultIso() { return country(seed.get("default_country").asText()).get("iso").asText(); }

    /** {title, html body} of a content page, or null. */
    String[] page(String slug) {
        JsonNode p = seed.get("pages").get(slug);
        return p == null ? null : new String[]{p.get("title").asText(), p.get("body").asText()};
    }

    // ---------------------------------------------------------------- dispatch

    synchronized ObjectNode call(String api, Map<String, String> p, List<Upload> files) {
        if (!str(p, "key").isEmpty()) user(p);          // any call carrying a key: 310 if it is unknown or ended
        return switch (api) {
            case "login" -> login(p);
            case "signup" -> signup(p, files);
            case "signupActive" -> signupActive(p);
            case "resendVerificationSms" -> resendVerificationSms(p);
            case "resendEmailVerify" -> ok("A verification e-mail has been sent to " + user(p).email, obj());
            case "forgotChangePasswordStep01" -> forgotStep1(p);
            case "forgotChangePasswordStep02" -> forgotStep2(p);
            case "changePassword" -> changePassword(p);
            case "logout" -> logout(p);
            case "update_device" -> updateDevice(p);
            case "getProfile" -> ok("", profile(user(p)));
            case "editProfile" -> editProfile(p, files);
            case "contactinformation" -> ok("", seed.get("contact").deepCopy());
            case "contactinformationweb" -> ok("", obj("page_contact", base + "/pages/contact-us"));
            case "contentPages" -> contentPage(p);
            case "getCountry" -> listing(p, map(seed.get("countries"), this::countryItem), false);
            case "mainbanner" -> banners();
            case "categoryListingapps" -> categories(p);
            case "campaignListingapps" -> campaignList(p, false);
            case "campaignListingRecentapp" -> campaignList(p, true);
            case "campaignDetailapps" -> ok("", campaignItem(campaign(str(p, "slugid"))));
            case "getbonuscampaign" -> bonusOfCampaign(p);
            case "favCampaignViewed" -> ok("Campaign viewed", obj("campaign_id", campaign(str(p, "campaignId")).get("id").asInt()));
            case "Campaignquestion" -> question(p);
            case "campaignAnswers" -> answer(p);
            case "getSocialPopUp" -> socialPopUp(p);
            case "saveBonusOnSocialMediaSuccess" -> shareBonus(p);
            case "reverse-bidding" -> listing(p, map(bids.values(), this::bidItem), false);
            case "reverse-bidding/detail" -> bidDetail(p);
            case "reverse-bidding/post-bid" -> postBid(p);
            case "packages" -> packages(p);
            case "payment_save" -> savePayment(p);
            case "payment_history" -> history(p, user(p).payments, "package_name", "payment_date");
            case "question_historyapps" -> history(p, user(p).usage, "campaign_name", "created_date");
            case "getVideoCategories" -> videoCategories(p);
            case "getVideos" -> videos(p);
            case "getPrograms" -> programs(p);
            default -> throw new Fail(404, "Unknown API: " + api);
        };
    }

    // ---------------------------------------------------------------- account

    private ObjectNode login(Map<String, String> p) {
        User u = byPhone(str(p, "phone"));
        if (u == null || !u.password.equals(str(p, "password"))) throw new Fail(400, "Wrong phone number or password");
        if (!str(p, "device_id").isEmpty()) u.deviceId = str(p, "device_id");
        ArrayNode joined = JSON.createArrayNode();
        u.joined.forEach(id -> joined.add(obj("parti_campaign_fk", id)));
        return ok("Login successful", obj("user_id", u.id, "name", u.name, "loginkey", newKey(u), "userstatus", u.status,
                "country_code", u.country.isEmpty() ? defaultIso() : country(u.country).path("iso").asText(""),
                "fav_campaigns", "", "price_show", "", "join_campaigns", joined));
    }

    private ObjectNode signup(Map<String, String> p, List<Upload> files) {
        String phone = digits(str(p, "phone")), email = str(p, "email").trim(), password = str(p, "npassword");
        if (str(p, "name").isBlank() || phone.isEmpty()) throw new Fail(400, "Name and phone number are required");
        checkNewPassword(password, str(p, "repassword"));
        if (byPhone(phone) != null) throw new Fail(400, "This phone number is already registered");
        if (!email.isEmpty() && byEmail(email) != null) throw new Fail(400, "This e-mail is already registered");
        User u = new User();
        u.id = nextUserId++;
        u.name = str(p, "name").trim();
        u.email = email;
        u.phone = phone;
        u.password = password;
        u.country = str(p, "country");
        u.dob = str(p, "dob");
        u.gender = str(p, "gender");
        u.nationality = str(p, "nationality");
        u.deviceId = str(p, "device_id");
        u.status = "Inactive";
        u.bonus = BigDecimal.ZERO;
        u.credits = BigDecimal.ZERO;
        u.image = storeImage(u, files);
        users.add(u);
        u.pin = newPin(x -> x.pin);
        sms.put(phone, REGISTRATION_SMS + u.pin);
        return ok("Registration successful. A PIN code has been sent by SMS to " + phone,
                obj("user_id", u.id, "name", u.name, "loginkey", newKey(u), "userstatus", u.status));
    }

    private ObjectNode signupActive(Map<String, String> p) {
        String pin = str(p, "smscode").trim();
        User u = users.stream().filter(x -> "Inactive".equals(x.status) && pin.equals(x.pin)).findFirst()
                .orElseThrow(() -> new Fail(400, "Invalid verification code"));
        u.status = "Active";
        u.pin = null;
        return ok("Your account has been verified. Please log in.", obj("user_id", u.id, "name", u.name, "userstatus", u.status));
    }

    private ObjectNode resendVerificationSms(Map<String, String> p) {
        User u = byPhone(str(p, "msisdn"));
        if (u == null) throw new Fail(404, "No account found with this phone number");
        if (!"Inactive".equals(u.status)) throw new Fail(400, "This account is already verified");
        if (u.pin == null) u.pin = newPin(x -> x.pin);
        sms.put(u.phone, REGISTRATION_SMS + u.pin);
        return ok("The PIN code has been sent again to " + u.phone, obj());
    }

    private ObjectNode forgotStep1(Map<String, String> p) {
        User u = byPhone(str(p, "phone"));
        if (u == null) throw new Fail(404, "No account found with this phone number");
        u.resetPin = newPin(x -> x.resetPin);
        sms.put(u.phone, PASSWORD_SMS + u.resetPin);
        return ok("A PIN code has been sent by SMS to " + u.phone, obj());
    }

    private ObjectNode forgotStep2(Map<String, String> p) {
        String pin = str(p, "smscode").trim();
        User u = users.stream().filter(x -> pin.equals(x.resetPin)).findFirst()
                .orElseThrow(() -> new Fail(400, "Invalid PIN code"));
        checkNewPassword(str(p, "npassword"), str(p, "repassword"));
        u.password = str(p, "npassword");
        u.resetPin = null;
        endKeys(u);
        return ok("Your password has been changed. Please log in again.", obj());
    }

    private ObjectNode changePassword(Map<String, String> p) {
        User u = byEmail(str(p, "email").trim());
        if (u == null || !u.password.equals(str(p, "password"))) throw new Fail(400, "Wrong e-mail or password");
        checkNewPassword(str(p, "new_password"), str(p, "new_password"));
        u.password = str(p, "new_password");
        return ok("Your password has been changed", obj());
    }

    private ObjectNode logout(Map<String, String> p) {
        endKeys(user(p));
        return ok("You have been logged out", obj());
    }

    private ObjectNode updateDevice(Map<String, String> p) {
        user(p).deviceId = str(p, "device_id");
        return ok("Device updated", obj());
    }

    private ObjectNode profile(User u) {
        return obj("name", u.name, "email", u.email, "phone", u.phone, "country", u.country, "dob", u.dob,
                "parti_gender", u.gender, "parti_nationality", u.nationality,
                "image", u.image != null ? u.image : base + "/images/avatar-" + u.id + ".png",
                "bonus", money(u.bonus), "credits", money(u.credits));
    }

    private ObjectNode editProfile(Map<String, String> p, List<Upload> files) {
        User u = user(p);
        if (p.containsKey("name") && str(p, "name").isBlank()) throw new Fail(400, "Name is required");
        String email = str(p, "email").trim();
        User other = email.isEmpty() ? null : byEmail(email);
        if (other != null && other != u) throw new Fail(400, "This e-mail is already registered");
        if (!str(p, "name").isBlank()) u.name = str(p, "name").trim();
        if (!email.isEmpty()) u.email = email;
        if (!str(p, "country").isEmpty()) u.country = str(p, "country");
        if (!str(p, "dob").isEmpty()) u.dob = str(p, "dob");
        if (!str(p, "gender").isEmpty()) u.gender = str(p, "gender");
        if (!str(p, "nationality").isEmpty()) u.nationality = str(p, "nationality");
        String image = storeImage(u, files);
        if (image != null) u.image = image;
        return ok("Your profile has been updated", profile(u));
    }

    /** Keeps the first non-empty uploaded file and returns its URL (or null when none was sent). */
    private String storeImage(User u, List<Upload> files) {
        for (Upload f : files) {
            if (f.bytes().length == 0) continue;
            String type = f.contentType().toLowerCase();
            String file = "avatar-" + u.id + "-" + (++uploadCount) + (type.contains("png") ? ".png" : ".jpg");
            uploads.put(file, new Upload(f.name(), f.filename(), type.startsWith("image/") ? type : "image/jpeg", f.bytes()));
            return base + "/images/" + file;
        }
        return null;
    }

    // ---------------------------------------------------------------- pages, countries, banners, categories

    private ObjectNode contentPage(Map<String, String> p) {
        String slug = str(p, "slugid");
        String[] page = page(slug);
        if (page == null) throw new Fail(404, "Page not found");
        return ok("", obj("page_title", page[0], "page_contents_andorid", base + "/pages/" + slug));
    }

    private ObjectNode countryItem(JsonNode c) {
        return obj("country_id", c.get("country_id").asInt(), "country_name", c.get("country_name").asText(),
                "country_code", c.get("country_code").asText(), "iso", c.get("iso").asText());
    }

    private ObjectNode banners() {
        ArrayNode list = JSON.createArrayNode();
        seed.get("banners").forEach(b -> list.add(obj("link", image(b.get("image").asText()), "type", b.get("type").asText())));
        return ok("", list);
    }

    /** The app never pages categories: all of them on page 0, none after. */
    private ObjectNode categories(Map<String, String> p) {
        List<ObjectNode> all = map(seed.get("categories"), c -> obj("id", c.get("id").asInt(),
                "category_name", c.get("category_name").asText(), "category_image", image(c.get("category_image").asText()),
                "description", c.get("description").asText()));
        return listing(p, all, true);
    }

    // ---------------------------------------------------------------- campaigns

    /** campaignListingapps (by category; 7 = hot) or campaignListingRecentapp (newest first); both by country. */
    private ObjectNode campaignList(Map<String, String> p, boolean recent) {
        Integer country = countryFilter(str(p, "country"));
        int category = recent ? 0 : num(p, "category", 0);
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode c : campaigns.values()) {
            boolean inCategory = category == 0 || c.get("category").asInt() == category
                    || (category == 7 && c.path("hot").asBoolean());
            boolean inCountry = country == null || contains(c.get("countries"), country);
            if (inCategory && inCountry) found.add(c);
        }
        if (recent) found.sort(Comparator.comparing((JsonNode c) -> c.get("created").asText()).reversed());
        return listing(p, map(found, this::campaignItem), true);
    }

    private ObjectNode campaignItem(JsonNode c) {
        int id = c.get("id").asInt();
        String category = "";
        for (JsonNode k : seed.get("categories")) if (k.get("id").asInt() == c.get("category").asInt()) category = k.get("category_name").asText();
        int participants = c.path("participants").asInt() + (int) users.stream().filter(u -> u.joined.contains(id)).count();
        return obj("id", id, "campaigntitle", c.get("campaigntitle").asText(), "shortDescapp", c.get("shortDescapp").asText(),
                "descriptiondetail", c.get("descriptiondetail").asText(), "price", c.get("price").asText(),
                "price_show", c.get("price_show").asText(), "campaignImage", image(c.get("campaignImage").asText()),
                "campaignpatricpantshow", c.path("campaignpatricpantshow").asText("yes"),
                "campaigndescriptionshow", c.path("campaigndescriptionshow").asText("yes"),
                "campaign_participant", participants, "campaign_bonus", money(dec(c.get("campaign_bonus").asText())),
                "categoryname", category);
    }

    private ObjectNode bonusOfCampaign(Map<String, String> p) {
        User u = user(p);
        JsonNode c = campaign(str(p, "campaignid"));
        return ok("", obj("campaign_bonus", money(dec(c.get("campaign_bonus").asText())), "bonus", money(u.bonus),
                "credits", money(u.credits)));
    }

    /** The first Campaignquestion of a campaign joins it and pays its campaign_bonus once. */
    private void join(User u, JsonNode c) {
        if (u.joined.add(c.get("id").asInt())) u.bonus = u.bonus.add(dec(c.get("campaign_bonus").asText()));
    }

    /** The user's next unanswered question, with the judgement of their last answer; server "1" when none is left. */
    private ObjectNode question(Map<String, String> p) {
        User u = user(p);
        JsonNode c = campaign(str(p, "campaignid"));
        int id = c.get("id").asInt();
        join(u, c);
        JsonNode questions = c.get("questions");
        int n = u.answered.getOrDefault(id, 0);
        String[] last = u.lastResult.getOrDefault(id, new String[]{"", "Na"});
        ObjectNode result = obj("campaign_id", String.valueOf(id), "campaign_type", c.path("campaign_type").asText("0"),
                "previous_question", last[0], "res_msg", last[1]);
        if (n < questions.size()) {
            JsonNode q = questions.get(n);
            result.put("question_id", q.get("question_id").asInt());
            result.put("question_content", q.get("question_content").asText());
            if (q.has("options")) {
                ArrayNode options = result.putArray("option");
                q.get("options").forEach(o -> options.add(obj("id", o.get("id").asInt(), "question_option", o.get("question_option").asText())));
            }
        }
        ObjectNode reply = ok("", result);
        reply.put("server", n < questions.size() ? "0" : "1");
        reply.put("campaign-bonus", money(dec(c.get("campaign_bonus").asText())));
        balances(reply, u);
        reply.set("socialpops", obj("ad_on_next", c.path("ad_on_next").asText("0"),
                "ad_on_last", u.lastAdShown.contains(id) ? "0" : c.path("ad_on_last").asText("0")));
        return reply;
    }

    /**
     * Judges the answer to the user's open question and charges the campaign price (bonus first, then credits).
     * Messages of errors other than low credit contain "Error": the app offers "purchase credit" for all others.
     */
    private ObjectNode answer(Map<String, String> p) {
        User u = user(p);
        JsonNode c = campaign(str(p, "campaignid"));
        int id = c.get("id").asInt();
        JsonNode questions = c.get("questions");
        int n = u.answered.getOrDefault(id, 0);
        String qid = str(p, "questionid").trim();
        if (n > 0 && questions.get(n - 1).get("question_id").asText().equals(qid)) {   // a retried POST: no second charge
            String[] last = u.lastResult.get(id);
            return balances(ok(last[1], obj("previous_question", last[0], "res_msg", last[1], "question_id", qid)), u);
        }
        if (n >= questions.size()) throw new Fail(400, "Error: this campaign has no open question");
        JsonNode q = questions.get(n);
        if (!q.get("question_id").asText().equals(qid)) throw new Fail(400, "Error: this question is not open");
        String answer = str(p, "question_answer").trim();
        if (answer.isEmpty()) throw new Fail(400, "Error: please give an answer");
        BigDecimal price = dec(c.get("price").asText());
        if (u.bonus.add(u.credits).compareTo(price) < 0)
            throw new Fail(801, "You do not have enough credits to answer. Please purchase credits to continue.");
        join(u, c);
        String source;
        if (u.bonus.compareTo(price) >= 0) {
            u.bonus = u.bonus.subtract(price);
            source = "Bonus";
        } else if (u.bonus.signum() == 0) {
            u.credits = u.credits.subtract(price);
            source = "Credits";
        } else {
            u.credits = u.credits.subtract(price.subtract(u.bonus));
            u.bonus = BigDecimal.ZERO;
            source = "Partial";
        }
        String[] judged = judge(c, q, answer);
        u.answered.put(id, n + 1);
        u.lastResult.put(id, judged);
        u.usage.add(obj("created_date", LocalDateTime.now().format(SHOWN), "question_number", String.valueOf(n + 1),
                "creditminus", money(price) + " " + source, "campaign_name", c.get("campaigntitle").asText()));
        return balances(ok(judged[1], obj("previous_question", judged[0], "res_msg", judged[1], "question_id", qid)), u);
    }

    /** {previous_question, res_msg}: options by the seed's correct id; scratch codes valid once for everyone. */
    private String[] judge(JsonNode c, JsonNode q, String answer) {
        if (c.path("campaign_type").asText("0").equals("0")) {
            if (q.get("correct").asText().equals(answer)) return new String[]{"true", "Correct answer!"};
            String right = "";
            for (JsonNode o : q.get("options")) if (o.get("id").asText().equals(q.get("correct").asText())) right = o.get("question_option").asText();
            return new String[]{"false", "Wrong answer. The right answer was: " + right};
        }
        String code = answer.toUpperCase();
        if (usedCodes.contains(code)) return new String[]{"duplicate", "This code has already been used."};
        for (JsonNode valid : c.path("codes")) {
            if (valid.asText().equalsIgnoreCase(code)) {
                usedCodes.add(code);
                return new String[]{"true", "Your code is valid. Good luck in the draw!"};
            }
        }
        return new String[]{"false", "This code is not valid."};
    }

    /** The end ad ("last") is served once per user and campaign: after it the campaign's end is the thank-you screen. */
    private ObjectNode socialPopUp(Map<String, String> p) {
        User u = user(p);
        JsonNode c = campaign(str(p, "campaignid"));
        String showOn = str(p, "showStat").trim();
        if (showOn.equals("last")) u.lastAdShown.add(c.get("id").asInt());
        JsonNode ad = seed.get("social_ads").get(0);                  // the ad for that moment ("next"/"last"), else the first
        for (JsonNode a : seed.get("social_ads")) if (a.get("showon").asText().equals(showOn)) { ad = a; break; }
        if (ad == null) throw new Fail(404, "No social ad");
        return ok("", obj("id", ad.get("id").asInt(), "title", ad.get("title").asText(), "smad_descr", ad.get("smad_descr").asText(),
                "share_descr", ad.get("share_descr").asText(), "bonus", ad.get("bonus").asText(), "showon", ad.get("showon").asText(),
                "campaignImage", image(c.get("campaignImage").asText())));
    }

    /** skip "0" pays the ad's bonus once per user + ad + campaign; skip "1" pays nothing. */
    private ObjectNode shareBonus(Map<String, String> p) {
        User u = user(p);
        JsonNode c = campaign(str(p, "campaign_id"));
        JsonNode ad = null;
        for (JsonNode a : seed.get("social_ads")) if (a.get("id").asText().equals(str(p, "social_id").trim())) ad = a;
        if (ad == null) throw new Fail(404, "Unknown social ad");
        String message;
        if (str(p, "skip").trim().equals("1")) {
            message = "Skipped";
        } else if (u.sharesPaid.add(ad.get("id").asText() + ":" + c.get("id").asText())) {
            u.bonus = u.bonus.add(dec(ad.get("bonus").asText()));
            message = "Thank you for sharing. " + money(dec(ad.get("bonus").asText())) + " bonus credits added.";
        } else {
            message = "The bonus for this share has already been added.";
        }
        return balances(ok(message, obj("bonus", money(u.bonus), "credits", money(u.credits))), u);
    }

    // ---------------------------------------------------------------- reverse bidding

    /** Only the keys the app's BiddingObj knows. */
    private ObjectNode bidItem(ObjectNode b) {
        return obj("id", b.get("id").asInt(), "title", b.get("title").asText(), "banner", image(b.get("banner").asText()),
                "is_bid_closed", bidClosed(b), "end_date", b.get("end_date").asText(), "end_time", b.get("end_time").asText(),
                "price", b.get("price").asText(), "price2", b.get("price2").asText(), "bonus", b.get("bonus").asText(),
                "short_desc", b.get("short_desc").asText(), "shortdesc_app", b.get("shortdesc_app").asText(),
                "description", b.get("description").asText(), "participants", b.get("participants").asText(),
                "closing_bid_amount", b.get("closing_bid_amount").asText());
    }

    private boolean bidClosed(JsonNode b) {
        return b.path("closed").asBoolean()
                || LocalDateTime.parse(b.get("end_date").asText() + "T" + b.get("end_time").asText()).isBefore(LocalDateTime.now());
    }

    private ObjectNode bid(Map<String, String> p) {
        ObjectNode b = bids.get(num(p, "reverse_bid_id", -1));
        if (b == null) throw new Fail(404, "Bid not found");
        return b;
    }

    private ObjectNode bidDetail(Map<String, String> p) {
        user(p);
        ObjectNode b = bid(p);
        ArrayNode result = JSON.createArrayNode();
        result.add(obj("id", b.get("id").asInt(), "bonus", b.get("bonus").asText()));
        return ok("", result);
    }

    /** A positive whole amount on an open bid; costs the bid's price in credits (802 when too few). */
    private ObjectNode postBid(Map<String, String> p) {
        User u = user(p);
        ObjectNode b = bid(p);
        String amount = str(p, "amount").trim();
        if (!amount.matches("\\d{1,9}") || Long.parseLong(amount) <= 0) throw new Fail(400, "The amount must be a positive whole number");
        amount = String.valueOf(Long.parseLong(amount));
        if (bidClosed(b)) throw new Fail(400, "This bid is closed");
        String[] last = u.lastBid.get(b.get("id").asInt());
        long now = System.currentTimeMillis();
        if (last == null || !last[0].equals(amount) || now - Long.parseLong(last[1]) > 60_000) {   // else: a retried POST
            BigDecimal price = dec(b.get("price").asText());
            if (u.credits.compareTo(price) < 0) throw new Fail(802, "You do not have enough credits to place this bid");
            u.credits = u.credits.subtract(price);
            u.lastBid.put(b.get("id").asInt(), new String[]{amount, String.valueOf(now)});
        }
        return ok("Your bid of " + amount + " has been placed", obj("reverse_bid_id", b.get("id").asInt(), "amount", amount,
                "credits", money(u.credits)));
    }

    // ---------------------------------------------------------------- packages, payments, histories

    private ObjectNode packages(Map<String, String> p) {
        Integer country = countryFilter(str(p, "country"));
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode k : seed.get("packages")) {
            if (country != null && !contains(k.get("countries"), country)) continue;
            ObjectNode item = k.deepCopy();
            item.remove("countries");
            found.add(item);
        }
        return listing(p, found, false);
    }

    private ObjectNode savePayment(Map<String, String> p) {
        User u = user(p);
        JsonNode pack = null;
        for (JsonNode k : seed.get("packages")) if (k.get("package_id").asText().equals(str(p, "payment_package_id").trim())) pack = k;
        if (pack == null) throw new Fail(404, "Unknown package");
        String tx = str(p, "transactionId").trim();
        if (!tx.isEmpty() && !transactions.add(tx))
            return balances(ok("This payment has already been recorded", obj("credits", money(u.credits))), u);
        BigDecimal credits = dec(pack.get("credits_google_checkout").asText());
        u.credits = u.credits.add(credits);
        String type = str(p, "payment_type").trim();
        u.payments.add(obj("package_name", pack.get("package_title").asText(), "payment_date", LocalDateTime.now().format(SHOWN),
                "payment_price", money(dec(pack.get("package_price").asText())), "payment_credit", money(credits),
                "payment_type", type.isEmpty() ? "google" : type));
        return balances(ok("Payment successful. " + money(credits) + " credits have been added.", obj("credits", money(u.credits))), u);
    }

    /** Newest first; search = name contains (any case); startdate/enddate dd-MM-yyyy, inclusive, either may be empty. */
    private ObjectNode history(Map<String, String> p, List<ObjectNode> records, String nameField, String dateField) {
        String search = str(p, "search").trim().toLowerCase();
        LocalDate from = day(str(p, "startdate")), to = day(str(p, "enddate"));
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode r : records) {
            LocalDate d = LocalDateTime.parse(r.get(dateField).asText(), SHOWN).toLocalDate();
            if (r.get(nameField).asText().toLowerCase().contains(search)
                    && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) found.add(r);
        }
        Collections.reverse(found);
        found.sort(Comparator.comparing((ObjectNode r) -> LocalDateTime.parse(r.get(dateField).asText(), SHOWN)).reversed());
        return listing(p, found, true);
    }

    private static LocalDate day(String s) {
        if (s.isBlank()) return null;
        try {
            return LocalDate.parse(s.trim(), DAY);
        } catch (DateTimeParseException e) {
            throw new Fail(400, "Error: dates must look like dd-MM-yyyy");
        }
    }

    // ---------------------------------------------------------------- video and TV

    private ObjectNode videoCategories(Map<String, String> p) {
        needLogin(p);
        String type = str(p, "category_type").trim();
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode c : seed.get("video_categories")) {
            if (type.isEmpty() || c.get("type").asText().equals(type))
                found.add(obj("id", c.get("id").asInt(), "category_name", c.get("category_name").asText(),
                        "category_image", image(c.get("category_image").asText()), "description", c.get("description").asText()));
        }
        return listing(p, found, true);
    }

    private ObjectNode videos(Map<String, String> p) {
        needLogin(p);
        int category = num(p, "video_category", 0);
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode v : seed.get("videos")) {
            if (category == 0 || v.get("category").asInt() == category)
                found.add(obj("id", v.get("id").asInt(), "video_name", v.get("video_name").asText(),
                        "video_image", image(v.get("video_image").asText()), "video_duration", v.get("video_duration").asText(),
                        "description", v.get("description").asText(), "video_link", v.get("video_link").asText()));
        }
        return listing(p, found, true);
    }

    private ObjectNode programs(Map<String, String> p) {
        needLogin(p);
        String type = str(p, "program_type").trim();
        String day = str(p, "program_day").trim().isEmpty() ? "today" : str(p, "program_day").trim();
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode g : seed.get("programs")) {
            if (g.get("day").asText().equals(day) && (type.isEmpty() || g.get("type").asText().equals(type)))
                found.add(obj("id", g.get("id").asInt(), "program_name", g.get("program_name").asText(),
                        "program_image", image(g.get("program_image").asText()),
                        "program_start_time", g.get("program_start_time").asText(), "description", g.get("description").asText()));
        }
        return listing(p, found, true);
    }

    // ---------------------------------------------------------------- helpers

    /** A list reply: result.listing, total (exact), nextpage ("" on the last page), pageLinks. perpage 10 by default. */
    private ObjectNode listing(Map<String, String> p, List<ObjectNode> items, boolean paged) {
        int page = paged ? Math.max(num(p, "page", 0), 0) : 0;
        int per = paged ? num(p, "perpage", 10) : Math.max(items.size(), 1);
        if (per <= 0) per = 10;
        int from = (int) Math.min((long) page * per, items.size()), to = Math.min(from + per, items.size());
        ArrayNode list = JSON.createArrayNode();
        items.subList(from, to).forEach(list::add);
        int pages = Math.max(1, (items.size() + per - 1) / per);
        ObjectNode reply = ok("", obj("listing", list));
        reply.put("total", items.size());
        reply.put("nextpage", to < items.size() ? String.valueOf(page + 1) : "");
        reply.set("pageLinks", obj("current", page, "last", pages - 1, "perpage", per));
        return reply;
    }

    private ObjectNode balances(ObjectNode reply, User u) {
        reply.put("overall-bonus", money(u.bonus));
        reply.put("overall-credits", money(u.credits));
        return reply;
    }

    /** Videos and programs are for logged-in users: without a key, the app's own "please log in" text. */
    private static void needLogin(Map<String, String> p) {
        if (str(p, "key").trim().isEmpty()) {
            throw new Fail(400, str(p, "language").equals("arabic") ? "يرجى تسجيل الدخول للمتابعة." : "Please log in to continue.");
        }
    }

    /** The user of the request's key, or 310. */
    private User user(Map<String, String> p) {
        User u = keys.get(str(p, "key").trim());
        if (u == null) throw new Fail(310, EXPIRED);
        return u;
    }

    private String newKey(User u) {
        String key = UUID.randomUUID().toString().replace("-", "");
        keys.put(key, u);
        return key;
    }

    private void endKeys(User u) { keys.values().removeIf(x -> x == u); }

    /** A random 4-digit PIN not pending for anyone else in that slot. */
    private String newPin(Function<User, String> slot) {
        while (true) {
            String pin = String.format("%04d", random.nextInt(10000));
            if (users.stream().noneMatch(u -> pin.equals(slot.apply(u)))) return pin;
        }
    }

    private static void checkNewPassword(String password, String repeat) {
        if (password.length() < 8) throw new Fail(400, "The password must be at least 8 characters");
        if (!password.equals(repeat)) throw new Fail(400, "The passwords do not match");
    }

    private User byPhone(String phone) {
        String d = digits(phone);
        return d.isEmpty() ? null : users.stream().filter(u -> u.phone.equals(d)).findFirst().orElse(null);
    }

    private User byEmail(String email) {
        return users.stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private JsonNode campaign(String id) {
        JsonNode c = id.trim().matches("\\d+") ? campaigns.get(Integer.parseInt(id.trim())) : null;
        if (c == null) throw new Fail(404, "Campaign not found");
        return c;
    }

    private JsonNode country(String idOrIso) {
        for (JsonNode c : seed.get("countries"))
            if (c.get("country_id").asText().equals(idOrIso.trim()) || c.get("iso").asText().equalsIgnoreCase(idOrIso.trim())) return c;
        return JSON.createObjectNode();
    }

    /** null = no filter (no country sent); a numeric id or an ISO-2 code; -1 for an unknown country. */
    private Integer countryFilter(String v) {
        if (v.isBlank()) return null;
        return country(v).path("country_id").asInt(-1);
    }

    private static boolean contains(JsonNode array, int value) {
        for (JsonNode x : array) if (x.asInt() == value) return true;
        return false;
    }

    private String image(String name) {
        return name.startsWith("http") ? name : base + "/images/" + name + ".png";
    }

    private static <T> List<ObjectNode> map(Iterable<T> items, Function<T, ObjectNode> f) {
        List<ObjectNode> out = new ArrayList<>();
        items.forEach(x -> out.add(f.apply(x)));
        return out;
    }

    /** A form value; missing and the text "null" (the app's ""+null) both count as "". */
    static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.equals("null") ? "" : v;
    }

    static int num(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(str(p, key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        return d.startsWith("00") ? d.substring(2) : d;
    }

    static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    /** An object from key, value pairs (String, Integer, Boolean or JsonNode values). */
    static ObjectNode obj(Object... kv) {
        ObjectNode o = JSON.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonNode n) o.set(k, n);
            else if (v instanceof Integer n) o.put(k, n);
            else if (v instanceof Boolean b) o.put(k, b);
            else o.put(k, v == null ? null : v.toString());
        }
        return o;
    }
}
