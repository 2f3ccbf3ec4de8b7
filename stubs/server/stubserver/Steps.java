// Part of the stand-in for the app's server: steps, the step ranking and the health tab's latest readings.
package stubserver;

final class Steps {
    private Steps() {
    }

    static void register(StubServer s) {
    }
}
