// Part of the stand-in for the app's server: what it keeps in memory (accounts, tokens, codes, user data).
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    /** One reading a user posted or a device sent: its kind, its fields as posted, and when it was taken. */
    public static final class Reading {
        /** pressure, heart, sugar, weight, chest, waist, hip, sleep, ... */
        public final String kind;
        public final Map<String, String> values;
        /** yyyy-MM-dd HH:mm:ss */
        public final String time;

        public Reading(String kind, Map<String, String> values, String time) {
            this.kind = kind;
            this.values = values;
            this.time = time;
        }
    }

    /** An account, keyed by phone, with what the user posted. */
    public static final class User {
        public final String uid;
        public String phone;
        public String countryCode = "+86";
        public String password = "";
        public String token;
        public String openId;
        public String nickname = "";
        public String myInvitationCode;
        public String invitedBy = "";
        public int gender;
        public String birthday = "";
        public String height = "";
        public String weight = "";
        public String headImg = "";
        /** The city of the last location fix the app posted (the step ranking's city board). */
        public String city = "";
        /** The server's switch for offering real-name verification: offered to every user. */
        public int ocrOpen = 1;
        public int idOcr;
        public int faceOcr;
        public int points;
        /** Steps per date (yyyy-MM-dd), as posted. */
        public final Map<String, Integer> steps = new LinkedHashMap<>();
        /** Readings in the order they were posted. */
        public final List<Reading> readings = new ArrayList<>();

        User(String uid) {
            this.uid = uid;
        }

        /** The fields of the app's LoginBean.DataBean. */
        public Map<String, Object> loginData() {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("uid", uid);
            data.put("token", token);
            data.put("phone", phone);
            data.put("countryCode", countryCode);
            data.put("nickname", nickname);
            data.put("myInvitationCode", myInvitationCode);
            data.put("gender", gender);
            data.put("birthday", birthday);
            data.put("height", height);
            data.put("weight", weight);
            data.put("headImg", headImg);
            data.put("ocrOpen", ocrOpen);
            data.put("idOcr", idOcr);
            data.put("faceOcr", faceOcr);
            data.put("totalAmount", points);
            return data;
        }
    }

    final SecureRandom random = new SecureRandom();
    private final Map<String, User> byUid = new HashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final List<Long> smsSent = new ArrayList<>();
    private int nextUid = 10001;

    public synchronized User byPhone(String phone) {
        return byPhone.get(phone);
    }

    public synchronized User byUid(String uid) {
        return byUid.get(uid);
    }

    public synchronized User byOpenId(String openId) {
        for (User u : byUid.values()) if (openId.equals(u.openId)) return u;
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(byUid.values());
    }

    synchronized User byToken(String uid, String token) {
        User u = byUid.get(uid);
        return u != null && u.token != null && u.token.equals(token) ? u : null;
    }

    public synchronized User create(String phone) {
        User u = new User(String.valueOf(nextUid++));
        u.phone = phone;
        u.myInvitationCode = Long.toString(Long.parseLong(u.uid) * 7919L, 36).toUpperCase();
        byUid.put(u.uid, u);
        byPhone.put(phone, u);
        return u;
    }

    public synchronized void changePhone(User u, String phone) {
        byPhone.remove(u.phone);
        u.phone = phone;
        byPhone.put(phone, u);
    }

    public synchronized User byInvitationCode(String code) {
        for (User u : byUid.values()) if (u.myInvitationCode.equalsIgnoreCase(code)) return u;
        return null;
    }

    /** A new token for each login; earlier ones stop working. */
    public synchronized String login(User u) {
        u.token = digits(32);
        return u.token;
    }

    public synchronized void logout(User u) {
        u.token = null;
    }

    String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append((char) ('0' + random.nextInt(10)));
        return s.toString();
    }

    /** The SMS gateway's stand-in: a random code per phone and purpose, printed and kept for the check. */
    public synchronized String sendSms(String phone, String type) {
        String code = digits(6);
        smsCodes.put(phone + "#" + type, code);
        smsSent.add(System.currentTimeMillis());
        System.out.println("[sms] to " + phone + " (type " + type + "): " + code);
        return code;
    }

    /** The code last sent to this phone for this purpose (what the user reads off the phone). */
    public synchronized String sms(String phone, String type) {
        return smsCodes.get(phone + "#" + type);
    }

    /** Checks and uses up an SMS code; a code sent through the captcha path (type "*") serves any purpose. */
    public synchronized boolean checkSms(String phone, String type, String code) {
        for (String key : new String[] {phone + "#" + type, phone + "#*"}) {
            if (code != null && !code.isEmpty() && code.equals(smsCodes.get(key))) {
                smsCodes.remove(key);
                return true;
            }
        }
        return false;
    }

    /** SMS sent in the last hour beyond the free allowance: above zero the app asks for the captcha. */
    public synchronized int smsOverNum() {
        long hourAgo = System.currentTimeMillis() - 3600_000L;
        smsSent.removeIf(t -> t < hourAgo);
        return Math.max(0, smsSent.size() - 50);
    }

    /** The image code for a uuid, made when first asked for. */
    public synchronized String captcha(String uuid) {
        String code = captchas.get(uuid);
        if (code == null) {
            String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 4; i++) s.append(letters.charAt(random.nextInt(letters.length())));
            code = s.toString();
            captchas.put(uuid, code);
        }
        return code;
    }

    public synchronized boolean checkCaptcha(String uuid, String code) {
        String expected = captchas.get(uuid);
        return expected != null && expected.equalsIgnoreCase(code == null ? "" : code.trim());
    }
}
