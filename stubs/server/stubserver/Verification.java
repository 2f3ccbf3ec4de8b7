// Part of the stand-in for the app's server: phone change and real-name verification.
package stubserver;

final class Verification {
    private Verification() {
    }

    static void register(StubServer s) {
    }
}
