// Part of the stand-in for the app's server: medication reminders.
package stubserver;

final class Drugs {
    private Drugs() {
    }

    static void register(StubServer s) {
    }
}
