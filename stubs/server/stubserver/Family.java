// Part of the stand-in for the app's server: family members and emergency contacts.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Family {
    private Family() {
    }

    /** A family link: the member's own account, with the name and relation the user gave it. */
    public static final class Member {
        public final String memberId;
        public final Store.User user;
        public String name;
        public String relationType;

        public Member(String memberId, Store.User user, String name, String relationType) {
            this.memberId = memberId;
            this.user = user;
            this.name = name;
            this.relationType = relationType;
        }
    }

    /** Each user's family members (by the user's uid), in the order they were added. */
    public static final Map<String, List<Member>> members = new HashMap<>();

    static void register(StubServer s) {
        s.user("Contact/familyMemberList", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (members) {
                for (Member m : members.getOrDefault(call.user().uid, new ArrayList<>())) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("memberId", m.memberId);
                    row.put("familyUid", m.user.uid);
                    row.put("name", m.name);
                    row.put("memberPhone", m.user.phone);
                    row.put("relationType", m.relationType);
                    list.add(row);
                }
            }
            return list;
        });
    }
}
