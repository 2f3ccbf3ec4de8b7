// Part of the stand-in for the app's server: the measuring devices.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Devices {
    private Devices() {
    }

    /** A meter bound by a user: its number, deviceType (3 blood pressure, 2 glucose), brand and MAC as sent. */
    public static final class Meter {
        public final String deviceNumber;
        public final String deviceType;
        public final String brand;
        public final String macAddress;

        Meter(String deviceNumber, String deviceType, String brand, String macAddress) {
            this.deviceNumber = deviceNumber;
            this.deviceType = deviceType;
            this.brand = brand;
            this.macAddress = macAddress;
        }
    }

    /** Per uid, the meters by number (binding a number again replaces it). */
    private static final Map<String, Map<String, Meter>> METERS = new HashMap<>();

    static void register(StubServer s) {
        s.user("device/bind", call -> {
            String type = call.param("deviceType");
            if (!"2".equals(type) && !"3".equals(type)) throw new StubServer.Fail("不支持的设备类型");
            String number = call.require("deviceNumber", "请输入设备编号");
            synchronized (METERS) {
                Map<String, Meter> mine = METERS.computeIfAbsent(call.user().uid, k -> new LinkedHashMap<>());
                mine.put(number, new Meter(number, type, call.param("brand"), call.param("macAddress")));
            }
            return null;
        });
    }

    /** The meters a user has bound, in the order first bound. */
    public static List<Meter> meters(Store.User u) {
        synchronized (METERS) {
            Map<String, Meter> mine = METERS.get(u.uid);
            return mine == null ? new ArrayList<>() : new ArrayList<>(mine.values());
        }
    }
}
