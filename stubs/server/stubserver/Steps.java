// Part of the stand-in for the app's server: steps, the step ranking and the health tab's latest readings;
// the weather is a plain stand-in (an icon of its own).
package stubserver;

import com.google.gson.reflect.TypeToken;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Steps {
    private Steps() {
    }

    private static final Type LIST = new TypeToken<List<Map<String, Object>>>() {}.getType();
    /** The health tab's cards: type, reading kind, unit. */
    private static final String[][] CARDS = {{"1", "sugar", "mmol/L"}, {"2", "pressure", "mmHg"},
            {"3", "heart", "次/分"}, {"4", "sleep", ""}, {"6", "weight", "kg"}, {"7", "chest", "cm"},
            {"8", "waist", "cm"}, {"9", "hip", "cm"}};
    /** Each day's periods (steps by beginTime) per source (the phone, or a band by its mac), keyed by uid and date. */
    private static final Map<String, Map<String, Map<String, Integer>>> sources = new HashMap<>();

    static void register(StubServer s) throws Exception {
        Store store = s.store;
        String icon = s.file("weather/today.png", weatherIcon());
        s.open("webservice/weather", call -> Collections.singletonList(icon));
        s.user("data/syncStep", call -> {
            Store.User u = call.user();
            String source = call.param("macAddress");
            List<Map<String, Object>> records = StubServer.gson.fromJson(call.require("data", "data为空"), LIST);
            synchronized (store) {
                for (Map<String, Object> r : records) {
                    String date = (String) r.get("date");
                    int n = ((Number) r.get("stepNum")).intValue();
                    Map<String, Map<String, Integer>> day = sources.computeIfAbsent(u.uid + " " + date, k -> new HashMap<>());
                    // A period is its source's and beginTime's: a repeat replaces it; the source's day is their sum.
                    day.computeIfAbsent(source, k -> new HashMap<>()).put((String) r.get("beginTime"), n);
                    // Phone and band count the same walk: the day has the most any source counted.
                    int most = 0;
                    for (Map<String, Integer> periods : day.values()) {
                        most = Math.max(most, periods.values().stream().mapToInt(Integer::intValue).sum());
                    }
                    u.steps.put(date, most);
                }
            }
            return null;
        });
        s.user("data/syncHealth", call -> {
            Store.User u = call.user();
            List<Map<String, Object>> records = StubServer.gson.fromJson(call.require("data", "data为空"), LIST);
            SimpleDateFormat in = new SimpleDateFormat("y-M-d H:m");
            SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            synchronized (store) {
                for (Map<String, Object> r : records) {
                    String time = out.format(in.parse(r.get("testDate") + " " + r.get("testTime")));
                    // The band hands over its whole day on each pull: a reading already kept is not kept twice.
                    if (u.readings.stream().anyMatch(k -> k.kind.equals("heart") && k.time.equals(time))) continue;
                    Map<String, String> values = new LinkedHashMap<>();
                    r.forEach((k, v) -> values.put(k, String.valueOf(v)));
                    u.readings.add(new Store.Reading("heart", values, time));
                }
            }
            return null;
        });
        s.user("data/getTodayStep", call -> {
            Store.User u = call.user();
            int steps = total(store, u, LocalDate.now(), LocalDate.now());
            double meters = steps * 0.6;
            double kg = u.weight.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(u.weight) : 60;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("stepNum", String.valueOf(steps));
            data.put("meter", meters < 1000 ? String.format("%.0f", meters) : String.format("%.2f", meters / 1000));
            data.put("meterUnit", meters < 1000 ? "米" : "公里");
            data.put("calories", String.format("%.1f", meters * kg * 1.036 / 1000));
            data.put("caloriesUnit", "千卡");
            return data;
        });
        s.user("health/recent", call -> {
            Store.User u = call.user();
            List<Map<String, Object>> cards = new ArrayList<>();
            synchronized (store) {
                for (String[] card : CARDS) {
                    Store.Reading latest = null;
                    for (Store.Reading r : u.readings) {
                        if (r.kind.equals(card[1]) && (latest == null || r.time.compareTo(latest.time) >= 0)) latest = r;
                    }
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("type", Integer.parseInt(card[0]));
                    d.put("value", latest == null ? "" : value(latest));
                    d.put("unit", card[2]);
                    d.put("testTime", latest == null ? "" : latest.time.substring(0, 16));
                    if (card[1].equals("sleep")) {
                        // The night of the latest segment (the date it ends on), minutes asleep (type 3) summed.
                        int minutes = 0;
                        for (Store.Reading r : u.readings) {
                            if (r.kind.equals("sleep") && night(r).equals(night(latest)) && "3".equals(r.values.get("type"))) {
                                minutes += Integer.parseInt(r.values.get("continueTime"));
                            }
                        }
                        d.put("totalTime", String.valueOf(minutes));
                        d.put("totalTimeFormat", minutes / 60 + "小时" + minutes % 60 + "分");
                    }
                    cards.add(d);
                }
            }
            return cards;
        });
        s.user("data/getStep", call -> {
            Store.User u = call.user();
            LocalDate date = LocalDate.parse(call.require("date", "date为空"));
            boolean week = "1".equals(call.param("type"));
            LocalDate from = week ? date.with(DayOfWeek.MONDAY) : date.withDayOfMonth(1);
            List<Map<String, Object>> weekList = new ArrayList<>();
            Map<String, Object> monthList = new LinkedHashMap<>();
            // Newest day first.
            for (LocalDate d = date; !d.isBefore(from); d = d.minusDays(1)) {
                Map<String, Object> day = new LinkedHashMap<>();
                day.put("stepNum", total(store, u, d, d));
                day.put("date", d.toString());
                weekList.add(day);
                monthList.put(d.toString(), day);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("top", rank(store, u, from, date, call.param("rankType")));
            data.put("stepList", week ? weekList : monthList);
            return data;
        });
        s.user("data/getStepTop", call -> {
            Store.User u = call.user();
            LocalDate today = LocalDate.now();
            LocalDate from = "1".equals(call.param("isWeek")) ? today.with(DayOfWeek.MONDAY) : today;
            String scope = call.param("rankType");
            List<Map<String, Object>> ranking = new ArrayList<>();
            for (Store.User other : scope(store, u, scope)) {
                int total = total(store, other, from, today);
                if (total == 0) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("nickName", other.nickname);
                row.put("top", rank(store, other, from, today, scope));
                row.put("total", String.valueOf(total));
                row.put("icon", other.headImg);
                ranking.add(row);
            }
            ranking.sort((a, b) -> Integer.compare((Integer) a.get("top"), (Integer) b.get("top")));
            Map<String, Object> self = new LinkedHashMap<>();
            self.put("top", rank(store, u, from, today, scope));
            self.put("total", String.valueOf(total(store, u, from, today)));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("ranking", ranking.subList(0, Math.min(100, ranking.size())));
            data.put("self", self);
            return data;
        });
    }

    /** The user's steps from one day to another, both included. */
    private static int total(Store store, Store.User u, LocalDate from, LocalDate to) {
        int total = 0;
        synchronized (store) {
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) total += u.steps.getOrDefault(d.toString(), 0);
        }
        return total;
    }

    /** Everyone (rankType 1) or those in the user's city (rankType 2). */
    private static List<Store.User> scope(Store store, Store.User u, String rankType) {
        List<Store.User> users = store.users();
        if ("2".equals(rankType)) users.removeIf(o -> u.city.isEmpty() || !u.city.equals(o.city));
        return users;
    }

    /** 1 + the number of users in scope who walked more in the period. */
    private static int rank(Store store, Store.User u, LocalDate from, LocalDate to, String rankType) {
        int mine = total(store, u, from, to);
        int rank = 1;
        for (Store.User o : scope(store, u, rankType)) if (total(store, o, from, to) > mine) rank++;
        return rank;
    }

    private static String value(Store.Reading r) {
        Map<String, String> v = r.values;
        if (r.kind.equals("pressure")) return v.get("systolicValue") + "/" + v.get("diastolicValue");
        return r.kind.equals("heart") ? v.get("heartbeat") : v.getOrDefault("value", "");
    }

    private static LocalDate night(Store.Reading r) {
        return r == null ? null : LocalDateTime.parse(r.time.replace(' ', 'T')).plusHours(12).toLocalDate();
    }

    private static byte[] weatherIcon() throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFC107));
        g.fillOval(8, 8, 32, 32);
        g.dispose();
        return StubServer.png(image);
    }
}
