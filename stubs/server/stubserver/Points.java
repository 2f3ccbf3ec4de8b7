// Part of the stand-in for the app's server: points, check-ins, leaderboards and invitations.
package stubserver;

final class Points {
    private Points() {
    }

    static void register(StubServer s) {
    }
}
