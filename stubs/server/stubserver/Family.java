// Part of the stand-in for the app's server: family members and emergency contacts.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Family {
    private Family() {
    }

    /** Emergency contacts per uid (urgentId, name, phone, relationType), in the order added. */
    public static final Map<String, List<Map<String, String>>> contacts = new HashMap<>();

    static void register(StubServer s) {
        s.user("Contact/urgentPeopleList", call -> {
            synchronized (contacts) {
                return new ArrayList<>(contacts.getOrDefault(call.user().uid, new ArrayList<>()));
            }
        });
    }
}
