// Part of the stand-in for the app's server: steps, the step ranking and the health tab's latest readings.
package stubserver;

import com.google.gson.reflect.TypeToken;
import java.util.List;
import java.util.Map;

final class Steps {
    private Steps() {
    }

    static void register(StubServer s) {
        s.user("data/syncStep", call -> {
            Store.User u = call.user();
            List<Map<String, Object>> records = s.gson.fromJson(call.require("data", "data为空"),
                    new TypeToken<List<Map<String, Object>>>() {}.getType());
            synchronized (s.store) {
                for (Map<String, Object> r : records) {
                    String date = String.valueOf(r.get("date"));
                    int steps = ((Number) r.get("stepNum")).intValue();
                    // A record from midnight carries the day's count so far; a later span adds to it.
                    Integer before = u.steps.get(date);
                    u.steps.put(date, before == null || "00:00:00".equals(r.get("beginTime")) ? steps : before + steps);
                }
            }
            return null;
        });
    }
}
