// Part of the stand-in for the app's server: family members and emergency contacts.
package stubserver;

import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Family {
    private Family() {
    }

    /** A family link: the member's own account, with the name and relation the user gave it. */
    public static final class Member {
        public final String memberId;
        public Store.User user;
        public String name;
        public String relationType;

        public Member(String memberId, Store.User user, String name, String relationType) {
            this.memberId = memberId;
            this.user = user;
            this.name = name;
            this.relationType = relationType;
        }
    }

    /** A relation type of relations.json (the server's own list). */
    private static final class Relation {
        int type;
        String dec;
    }

    /** Each user's family members (by the user's uid), in the order they were added (guarded by the store). */
    public static final Map<String, List<Member>> members = new HashMap<>();
    /** Emergency contacts per uid (urgentId, name, phone, relationType), in the order added (guarded by the store). */
    public static final Map<String, List<Map<String, String>>> contacts = new HashMap<>();
    private static int nextId = 1;

    static void register(StubServer s) {
        Store store = s.store;
        s.user("Contact/relationTypeList", call -> relations());
        s.user("Contact/familyMemberList", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Member m : members.getOrDefault(call.user().uid, Collections.emptyList())) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("memberId", m.memberId);
                    row.put("familyUid", m.user.uid);
                    row.put("name", m.name);
                    row.put("memberPhone", m.user.phone);
                    row.put("relationType", m.relationType);
                    boolean urgent = false;
                    for (Map<String, String> c : contacts.getOrDefault(call.user().uid, Collections.emptyList())) {
                        urgent |= m.user.phone.equals(c.get("phone"));
                    }
                    row.put("urgentPeople", urgent ? "1" : "0");
                    row.put("heart", latest(store, m.user, "heart"));
                    row.put("bloodSugar", latest(store, m.user, "sugar"));
                    row.put("bloodPressure", latest(store, m.user, "pressure"));
                    TreeMap<String, int[]> nights = Records.nights(store, m.user);
                    row.put("totalTime", nights.isEmpty() ? null : nights.lastEntry().getValue()[0]);
                    TreeMap<String, Integer> steps = new TreeMap<>(m.user.steps);
                    row.put("step", steps.isEmpty() ? null : String.valueOf(steps.lastEntry().getValue()));
                    list.add(row);
                }
            }
            return list;
        });
        s.user("Contact/addFamilyMember", call -> {
            Store.User u = account(store, call, null);
            synchronized (store) {
                members.computeIfAbsent(call.user().uid, k -> new ArrayList<>())
                        .add(new Member(String.valueOf(nextId++), u, call.param("name").trim(), call.param("relationType")));
            }
            return null;
        });
        s.user("Contact/updateFamilyMember", call -> {
            Member m = null;
            synchronized (store) {
                for (Member each : members.getOrDefault(call.user().uid, Collections.emptyList())) {
                    if (each.memberId.equals(call.param("memberId"))) m = each;
                }
                if (m == null) throw new StubServer.Fail("家庭成员不存在");
                // The list's delete sends the memberId alone; the edit form sends the member's fields with it.
                if (call.params.size() == 1) {
                    members.get(call.user().uid).remove(m);
                    return null;
                }
            }
            Store.User u = account(store, call, m);
            synchronized (store) {
                m.user = u;
                m.name = call.param("name").trim();
                m.relationType = call.param("relationType");
            }
            return null;
        });
        s.user("Contact/urgentPeopleList", call -> {
            synchronized (store) {
                return new ArrayList<>(contacts.getOrDefault(call.user().uid, Collections.emptyList()));
            }
        });
        s.user("Contact/addUrgentPeople", call -> {
            contact(call);
            synchronized (store) {
                Map<String, String> c = new LinkedHashMap<>();
                c.put("urgentId", String.valueOf(nextId++));
                contacts.computeIfAbsent(call.user().uid, k -> new ArrayList<>()).add(c);
                fill(c, call);
            }
            return null;
        });
        s.user("Contact/updateUrgentPeople", call -> {
            contact(call);
            synchronized (store) {
                fill(urgent(call), call);
            }
            return null;
        });
        s.user("Contact/delUrgentPeople", call -> {
            synchronized (store) {
                contacts.get(call.user().uid).remove(urgent(call));
            }
            return null;
        });
    }

    /** Whether uid is one of the caller's family members, whose records the caller may open. */
    static boolean linked(Store store, Store.User caller, String uid) {
        synchronized (store) {
            for (Member m : members.getOrDefault(caller.uid, Collections.emptyList())) if (m.user.uid.equals(uid)) return true;
        }
        return false;
    }

    /** A member's latest reading of a kind as its card (value and unit as the records show them), or none. */
    private static List<Map<String, Object>> latest(Store store, Store.User u, String kind) {
        List<Store.Reading> readings = Records.readings(store, u, kind);
        List<Map<String, Object>> cards = new ArrayList<>();
        if (readings.isEmpty()) return cards;
        Map<String, Object> e = Records.evaluate(u, readings.get(0)), card = new LinkedHashMap<>();
        card.put("value", e.get("value"));
        card.put("unit", e.get("unit"));
        cards.add(card);
        return cards;
    }

    /** The account an add or edit names: its phone got the SMS code (type 8) after the image code was read. */
    private static Store.User account(Store store, StubServer.Call call, Member edited) throws Exception {
        relation(call, "请选择成员类型");
        call.require("name", "请输入成员姓名");
        String phone = call.require("memberPhone", "请输入成员手机号");
        if (!store.checkCaptcha(call.param("uuid"), call.param("imageCode"))) throw new StubServer.Fail("图形验证码错误");
        if (!store.checkSms(phone, "8", call.param("smsCode").trim())) throw new StubServer.Fail("短信验证码错误");
        Store.User u = store.byPhone(phone);
        if (u == null) throw new StubServer.Fail("该手机号未注册");
        if (u == call.user()) throw new StubServer.Fail("不能添加自己");
        synchronized (store) {
            for (Member m : members.getOrDefault(call.user().uid, Collections.emptyList())) {
                if (m.user == u && m != edited) throw new StubServer.Fail("该成员已添加");
            }
        }
        return u;
    }

    private static void contact(StubServer.Call call) throws Exception {
        call.require("name", "请输入名字");
        call.require("phone", "请输入手机号");
        relation(call, "请选择关系");
    }

    private static void fill(Map<String, String> contact, StubServer.Call call) {
        contact.put("name", call.param("name").trim());
        contact.put("phone", call.param("phone").trim());
        contact.put("relationType", call.param("relationType"));
    }

    /** The caller's contact that urgentId names. */
    private static Map<String, String> urgent(StubServer.Call call) throws StubServer.Fail {
        for (Map<String, String> c : contacts.getOrDefault(call.user().uid, Collections.emptyList())) {
            if (c.get("urgentId").equals(call.param("urgentId"))) return c;
        }
        throw new StubServer.Fail("联系人不存在");
    }

    private static void relation(StubServer.Call call, String message) throws Exception {
        for (Relation r : relations()) if (String.valueOf(r.type).equals(call.param("relationType"))) return;
        throw new StubServer.Fail(message);
    }

    private static List<Relation> relations() throws Exception {
        return StubServer.data("relations.json", new TypeToken<List<Relation>>() {}.getType());
    }
}
