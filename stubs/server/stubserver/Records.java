// Part of the stand-in for the app's server: readings, records, evaluations, sleep and measurements.
package stubserver;

final class Records {
    private Records() {
    }

    static void register(StubServer s) {
    }
}
