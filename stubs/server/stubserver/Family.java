// Part of the stand-in for the app's server: family members and emergency contacts.
package stubserver;

final class Family {
    private Family() {
    }

    static void register(StubServer s) {
    }
}
