// Part of the stand-in for the app's server: points, check-ins, leaderboards and invitations.
// Points are computed from what the user did: daily check-ins (kept here), days whose synced steps reach the
// goal, friends who registered with the user's invitation code and the invitation milestones reached.
// Tiles, missions and labels are the server's own content (stubs/server/points.json).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Points {
    private Points() {
    }

    private static JsonObject data;
    /** Check-ins per uid: date (yyyy-MM-dd) -> time of the check-in. */
    private static final Map<String, TreeMap<String, String>> checkIns = new HashMap<>();
    /** The check-in reminder switch per uid (1 on). */
    private static final Map<String, Integer> reminders = new HashMap<>();
    /** When a registration with an invitation code was first counted (the store keeps no registration time). */
    private static final Map<String, String> joined = new HashMap<>();

    /** One reward the user earned (a row of the points detail). */
    static final class Reward {
        final String title;
        final String time;
        final String amount;
        final transient int points;

        Reward(String title, String time, int points) {
            this.title = title;
            this.time = time;
            this.amount = "+" + points;
            this.points = points;
        }
    }

    /** One row of a leaderboard. */
    static final class Rank {
        final String name;
        int top;
        final String total;
        final String icon;
        final transient int value;
        final transient boolean mine;

        Rank(String name, String icon, int value, boolean mine) {
            this.name = name;
            this.icon = icon;
            this.total = String.valueOf(value);
            this.value = value;
            this.mine = mine;
        }
    }

    static void register(StubServer s) throws Exception {
        Store store = s.store;
        data = StubServer.data("points.json", JsonObject.class);
        s.images(data.getAsJsonObject("images"));
        s.user("activity/home", call -> {
            synchronized (store) {
                return home(store, call.user());
            }
        });
        s.user("activity/checkIn", call -> {
            synchronized (store) {
                Store.User u = call.user();
                String now = now();
                TreeMap<String, String> days = checkIns(u);
                if (days.containsKey(now.substring(0, 10))) throw new StubServer.Fail(text("checkedIn"));
                days.put(now.substring(0, 10), now);
                total(store, u);
                return null;
            }
        });
        s.user("activity/switchCheck", call -> {
            synchronized (store) {
                reminders.put(call.user().uid, "1".equals(call.param("status")) ? 1 : 0);
                return null;
            }
        });
        s.user("integral/getRewardDetail", call -> {
            synchronized (store) {
                List<Reward> rows = rewards(store, call.user());
                int size = Integer.parseInt(call.param("pageNum"));
                int from = Math.min(rows.size(), (Integer.parseInt(call.param("page")) - 1) * size);
                return rows.subList(from, Math.min(rows.size(), from + size));
            }
        });
        s.user("event/top", call -> {
            synchronized (store) {
                return top(store, call.user(), "2".equals(call.param("type")));
            }
        });
        s.user("invite/index", call -> {
            synchronized (store) {
                return invitation(store, call.user());
            }
        });
        s.user("invite/detailTitle", call -> data.getAsJsonObject("invite").get("titles"));
        s.user("invite/detailList", call -> {
            synchronized (store) {
                List<Object> rows = detail(store, call.user(), "2".equals(call.param("type")));
                return rows.subList(0, Math.min(rows.size(), Integer.parseInt(call.param("pageNum"))));
            }
        });
    }

    private static Object home(Store store, Store.User u) {
        TreeMap<String, String> days = checkIns(u);
        String today = LocalDate.now().toString();
        boolean checked = days.containsKey(today);
        int streak = 0;
        for (LocalDate d = checked ? LocalDate.now() : LocalDate.now().minusDays(1); days.containsKey(d.toString()); d = d.minusDays(1)) {
            streak++;
        }
        JsonArray amounts = data.getAsJsonArray("checkIn");
        int done = checked && streak % 7 == 0 ? 7 : streak % 7;
        int next = amounts.get(streak % 7).getAsInt();
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            tags.add(map("amount", "+" + amounts.get(i).getAsInt(), "day", text("checkDay", i + 1), "status", i < done ? 1 : 0));
        }
        int total = total(store, u);
        Object check = map("todayCheck", checked ? 1 : 0, "totalAmount", total, "title", text("checkTitle", streak),
                "subTitle", text(checked ? "checkTipTomorrow" : "checkTipToday", next),
                "checkSwitch", reminders.getOrDefault(u.uid, 0), "checkDetail", tags);
        int invited = invited(store, u).size();
        Integer stepsToday = u.steps.get(today);
        int goal = data.get("stepGoal").getAsInt();
        List<Object> groups = new ArrayList<>();
        for (JsonElement g : data.getAsJsonArray("missions")) {
            List<Object> tasks = new ArrayList<>();
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("list")) {
                JsonObject task = t.getAsJsonObject().deepCopy();
                String kind = task.remove("kind").getAsString();
                int complete = 0;
                int of = 1;
                int reward = 0;
                if (kind.equals("checkIn")) {
                    complete = checked ? 1 : 0;
                    reward = next;
                } else if (kind.equals("steps")) {
                    of = goal;
                    complete = Math.min(goal, stepsToday == null ? 0 : stepsToday);
                    reward = data.get("stepReward").getAsInt();
                } else if (kind.equals("invite")) {
                    of = task.get("totalNum").getAsInt();
                    complete = Math.min(of, invited);
                    reward = data.get("inviteReward").getAsInt();
                }
                task.addProperty("amountDesc", String.format(task.get("amountDesc").getAsString(), reward));
                task.addProperty("completeNum", complete);
                task.addProperty("totalNum", of);
                task.addProperty("taskStatus", kind.equals("share") || complete < of ? 0 : 1);
                tasks.add(task);
            }
            groups.add(map("taskName", g.getAsJsonObject().get("taskName"), "list", tasks));
        }
        // The app leaves out the first module (the summary above its list).
        return Arrays.asList(module(20, text("summary"), map("totalAmount", total)),
                module(21, text("checkName"), check),
                map("moduleType", 22, "moduleName", data.get("boonName"), "child", data.get("boons")),
                map("moduleType", 23, "moduleName", data.get("missionName"), "child", groups));
    }

    private static Object invitation(Store store, Store.User u) {
        JsonObject inv = data.getAsJsonObject("invite");
        int invited = invited(store, u).size();
        int earned = 0;
        boolean reached = false;
        List<Object> steps = new ArrayList<>();
        for (JsonElement m : data.getAsJsonArray("milestones")) {
            int num = m.getAsJsonObject().get("num").getAsInt();
            int amount = m.getAsJsonObject().get("amount").getAsInt();
            reached |= invited >= num;
            earned += invited >= num ? amount : 0;
            steps.add(map("inviteNum", text("milestone", num), "status", invited >= num ? 1 : 0,
                    "amount", text("amount", amount)));
        }
        earned += invited * data.get("inviteReward").getAsInt();
        JsonObject button = inv.getAsJsonObject("button").deepCopy();
        for (String key : new String[] {"shareSubTitle", "shareUrl"}) {
            button.addProperty(key, String.format(button.get(key).getAsString(), u.myInvitationCode));
        }
        Map<String, Object> card = map("invitedPeople", invited, "invitedPeopleDesc", inv.get("invitedPeopleDesc"),
                "tip", String.format(inv.get("tip").getAsString(), data.get("inviteReward").getAsInt(), earned),
                "tipColor", inv.get("tipColor"), "button", Collections.singletonList(button));
        // An advert once a friend has joined: the rules until a milestone is reached, then the points detail.
        if (invited > 0) card.put("reachButton", inv.get(reached ? "advertReward" : "advertRule"));
        return Arrays.asList(module(10, "", inv.get("header")), module(11, inv.get("cardName").getAsString(), card),
                map("moduleType", 12, "moduleName", inv.get("rewardName"), "child", steps));
    }

    /** Invitation details: the friends who joined (type 1) or the progress of each milestone (type 2). */
    private static List<Object> detail(Store store, Store.User u, boolean milestones) {
        JsonObject inv = data.getAsJsonObject("invite");
        List<Store.User> friends = invited(store, u);
        List<Object> rows = new ArrayList<>();
        if (!milestones) {
            for (int i = friends.size() - 1; i >= 0; i--) {
                Store.User f = friends.get(i);
                rows.add(map("col1", name(f), "col2", joined(f).substring(0, 10), "desc",
                        map("text", text("amount", data.get("inviteReward").getAsInt()), "textColor", inv.get("doneColor"))));
            }
            return rows;
        }
        for (JsonElement m : data.getAsJsonArray("milestones")) {
            int num = m.getAsJsonObject().get("num").getAsInt();
            Object desc = friends.size() >= num
                    ? map("text", text("amount", m.getAsJsonObject().get("amount").getAsInt()), "textColor", inv.get("doneColor"))
                    : map("button", inv.get("ruleButton"), "jumpType", 1, "jumpUrl", inv.getAsJsonObject("header").get("jumpUrl"));
            rows.add(map("col1", text("milestone", num), "col2", Math.min(num, friends.size()) + "/" + num, "desc", desc));
        }
        return rows;
    }

    /** Users ranked by points, or invitation teams (an inviter with the friends who joined) by points per member. */
    private static Object top(Store store, Store.User me, boolean teams) {
        Map<Store.User, List<Store.User>> groups = new LinkedHashMap<>();
        for (Store.User u : store.users()) {
            Store.User leader = teams && store.byUid(u.invitedBy) != null ? store.byUid(u.invitedBy) : u;
            groups.computeIfAbsent(leader, k -> new ArrayList<>()).add(u);
        }
        List<Rank> ranks = new ArrayList<>();
        for (Map.Entry<Store.User, List<Store.User>> g : groups.entrySet()) {
            int sum = 0;
            for (Store.User u : g.getValue()) sum += total(store, u);
            ranks.add(new Rank(teams ? text("teamName", name(g.getKey())) : name(g.getKey()), g.getKey().headImg,
                    Math.round((float) sum / g.getValue().size()), g.getValue().contains(me)));
        }
        ranks.sort(Comparator.comparingInt((Rank r) -> -r.value));
        Map<String, Object> self = null;
        for (int i = 0; i < ranks.size(); i++) {
            ranks.get(i).top = i + 1;
            if (ranks.get(i).mine) self = map("top", i + 1, "total", ranks.get(i).total);
        }
        return map("ranking", ranks.subList(0, Math.min(50, ranks.size())), "self", self);
    }

    /** Every reward the user earned, newest first; their sum is kept as the user's points. */
    static List<Reward> rewards(Store store, Store.User u) {
        List<Reward> rows = new ArrayList<>();
        JsonArray amounts = data.getAsJsonArray("checkIn");
        int day = 0;
        String previous = "";
        for (Map.Entry<String, String> c : checkIns(u).entrySet()) {
            day = LocalDate.parse(c.getKey()).minusDays(1).toString().equals(previous) ? day + 1 : 1;
            previous = c.getKey();
            rows.add(new Reward(text("rewardCheckIn"), c.getValue(), amounts.get((day - 1) % 7).getAsInt()));
        }
        for (Map.Entry<String, Integer> d : u.steps.entrySet()) {
            if (d.getValue() >= data.get("stepGoal").getAsInt()) {
                rows.add(new Reward(text("rewardSteps", d.getValue()), d.getKey(), data.get("stepReward").getAsInt()));
            }
        }
        List<Store.User> friends = invited(store, u);
        for (int i = 0; i < friends.size(); i++) {
            String time = joined(friends.get(i));
            rows.add(new Reward(text("rewardInvite", name(friends.get(i))), time, data.get("inviteReward").getAsInt()));
            for (JsonElement m : data.getAsJsonArray("milestones")) {
                if (m.getAsJsonObject().get("num").getAsInt() == i + 1) {
                    rows.add(new Reward(text("rewardMilestone", i + 1), time, m.getAsJsonObject().get("amount").getAsInt()));
                }
            }
        }
        rows.sort(Comparator.comparing((Reward r) -> r.time).reversed());
        u.points = 0;
        for (Reward r : rows) u.points += r.points;
        return rows;
    }

    /** The user's points, computed from what they did; kept in the account (which the login replies carry). */
    static int total(Store store, Store.User u) {
        rewards(store, u);
        return u.points;
    }

    /** The friends who registered with the user's invitation code, in the order they joined. */
    private static List<Store.User> invited(Store store, Store.User u) {
        List<Store.User> friends = new ArrayList<>();
        for (Store.User f : store.users()) if (u.uid.equals(f.invitedBy)) friends.add(f);
        friends.sort(Comparator.comparingLong((Store.User f) -> Long.parseLong(f.uid)));
        return friends;
    }

    private static String joined(Store.User f) {
        return joined.computeIfAbsent(f.uid, k -> now());
    }

    private static TreeMap<String, String> checkIns(Store.User u) {
        return checkIns.computeIfAbsent(u.uid, k -> new TreeMap<>());
    }

    private static String name(Store.User u) {
        if (!u.nickname.isEmpty()) return u.nickname;
        return u.phone.length() < 11 ? u.phone : u.phone.substring(0, 3) + "****" + u.phone.substring(7);
    }

    private static Map<String, Object> module(int type, String name, Object child) {
        return map("moduleType", type, "moduleName", name, "child", Collections.singletonList(child));
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    private static String text(String key, Object... args) {
        return String.format(data.getAsJsonObject("text").get(key).getAsString(), args);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
