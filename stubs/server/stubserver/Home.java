// Part of the stand-in for the app's server: the home screen, its tabs and badges, discovery and news.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Modules, news and events are the server's content (stubs/server/home.json); the rest is per user. */
public final class Home {
    private Home() {
    }

    /** What the home screen posted for one user, and which news and events the user has been shown. */
    public static final class State {
        public String pushToken;
        /** Each location the app synchronised, as posted. */
        public final List<Map<String, String>> locations = new ArrayList<>();
        final Set<String> seen = new HashSet<>();
    }

    private static final Map<String, State> states = new HashMap<>();
    private static final int PAGE = 5;

    public static synchronized State of(Store.User u) {
        return states.computeIfAbsent(u.uid, k -> new State());
    }

    static void register(StubServer s) throws Exception {
        s.images(content().getAsJsonObject("images"));
        s.user("user/checkUserMsg", call -> {
            Store.User u = call.user();
            Map<String, Integer> filled = new LinkedHashMap<>();
            filled.put("nickname", u.nickname.isEmpty() ? 0 : 1);
            filled.put("gender", u.gender == 0 ? 0 : 1);
            filled.put("birthday", u.birthday.isEmpty() ? 0 : 1);
            filled.put("height", u.height.isEmpty() ? 0 : 1);
            filled.put("weight", u.weight.isEmpty() ? 0 : 1);
            return filled;
        });
        s.user("user/updatePushToken", call -> {
            String token = call.require("pushToken", "pushToken为空");
            synchronized (Home.class) {
                of(call.user()).pushToken = token;
            }
            return null;
        });
        s.user("usermsg/synclocation", call -> {
            synchronized (Home.class) {
                of(call.user()).locations.add(new LinkedHashMap<>(call.params));
            }
            synchronized (s.store) {
                call.user().city = call.param("city");
            }
            return null;
        });
        s.user("config/tip", call -> tips(s.store, call.user()));
        s.user("common/site", call -> {
            synchronized (s.store) {
                return site(s.store, call.user());
            }
        });
        s.user("find/list", call -> events(s.store, call.user(), true));
        s.user("news/list", call -> {
            int page = Math.max(1, Integer.parseInt(call.param("page").isEmpty() ? "1" : call.param("page")));
            JsonArray news = content().getAsJsonArray("news");
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * PAGE; i < Math.min(news.size(), page * PAGE); i++) list.add(news.get(i));
            seen(call.user(), list);
            return list;
        });
    }

    private static JsonObject content() throws Exception {
        return StubServer.data("home.json", JsonObject.class);
    }

    /** Marks the listed items as shown to the user. */
    private static synchronized void seen(Store.User u, JsonArray items) {
        for (JsonElement e : items) of(u).seen.add(e.getAsJsonObject().get("title").getAsString());
    }

    /** Badges: unread news on the home tab, unseen events on discovery, pending real-name check on "me". */
    private static List<Map<String, Object>> tips(Store store, Store.User u) throws Exception {
        JsonArray news = content().getAsJsonArray("news");
        JsonArray events = events(store, u, false);
        int unread = 0;
        int unseen = 0;
        synchronized (Home.class) {
            for (JsonElement n : news) if (!of(u).seen.contains(n.getAsJsonObject().get("title").getAsString())) unread++;
            for (JsonElement e : events) {
                JsonObject event = e.getAsJsonObject();
                if (!"已结束".equals(event.get("eventText").getAsString())
                        && !of(u).seen.contains(event.get("title").getAsString())) unseen++;
            }
        }
        List<Map<String, Object>> tips = new ArrayList<>();
        tips.add(tip(1, unread, String.valueOf(unread)));
        tips.add(tip(3, unseen, String.valueOf(unseen)));
        tips.add(tip(4, u.ocrOpen == 1 && (u.idOcr == 0 || u.faceOcr == 0) ? 1 : 0, "!"));
        return tips;
    }

    private static Map<String, Object> tip(int type, int show, String text) {
        Map<String, Object> tip = new LinkedHashMap<>();
        tip.put("type", type);
        tip.put("show", show);
        tip.put("text", text);
        return tip;
    }

    /** The events with their dates, state and participants (users with steps in the event's days). */
    private static JsonArray events(Store store, Store.User u, boolean show) throws Exception {
        LocalDate today = LocalDate.now();
        JsonArray events = content().getAsJsonArray("events");
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            LocalDate begin = today.plusDays(event.remove("from").getAsInt());
            LocalDate end = begin.plusDays(event.remove("days").getAsInt() - 1);
            event.addProperty("begin", begin.toString());
            event.addProperty("end", end.toString());
            boolean running = !today.isBefore(begin);
            boolean over = today.isAfter(end);
            event.addProperty("eventText", over ? "已结束" : running ? "进行中" : "未开始");
            event.addProperty("eventColor", over ? "#999999" : running ? "#1AAD19" : "#FF9800");
            int join = 0;
            for (Store.User other : store.users()) {
                for (String day : new ArrayList<>(other.steps.keySet())) {
                    if (day.compareTo(begin.toString()) >= 0 && day.compareTo(end.toString()) <= 0) {
                        join++;
                        break;
                    }
                }
            }
            event.addProperty("join", join);
        }
        if (show) seen(u, events);
        return events;
    }

    /** The modules; today's health cards from the user's steps, profile and points, and the newest news. */
    private static JsonArray site(Store store, Store.User u) throws Exception {
        JsonObject content = content();
        JsonArray modules = content.getAsJsonArray("modules");
        for (JsonElement m : modules) {
            JsonObject module = m.getAsJsonObject();
            if (module.get("child").isJsonPrimitive()) {
                JsonArray news = new JsonArray();
                for (int i = 0; i < Math.min(4, content.getAsJsonArray("news").size()); i++) {
                    news.add(content.getAsJsonArray("news").get(i));
                }
                module.add("child", news);
            } else if (module.get("moduleType").getAsInt() == 3) {
                for (JsonElement c : module.getAsJsonArray("child")) health(store, u, c.getAsJsonObject());
            }
        }
        return modules;
    }

    private static void health(Store store, Store.User u, JsonObject card) {
        String kind = card.get("value").getAsString();
        String value;
        String tip;
        if ("steps".equals(kind)) {
            Integer steps = u.steps.get(LocalDate.now().toString());
            value = String.valueOf(steps == null ? 0 : steps);
            tip = "目标完成" + (steps == null ? 0 : Math.min(100, steps * 100 / 8000)) + "%";
        } else if ("weight".equals(kind)) {
            value = u.weight.isEmpty() ? "--" : u.weight + "kg";
            double m = u.height.isEmpty() ? 0 : Double.parseDouble(u.height) / 100;
            tip = m == 0 || u.weight.isEmpty() ? "" : String.format("BMI %.1f", Double.parseDouble(u.weight) / m / m);
        } else {
            value = String.valueOf(Points.total(store, u));
            tip = "";
        }
        card.addProperty("value", value);
        JsonArray child = new JsonArray();
        JsonObject name = new JsonObject();
        name.addProperty("name", tip);
        child.add(name);
        card.add("child", child);
    }
}
