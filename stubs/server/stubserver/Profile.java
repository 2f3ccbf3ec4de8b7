// Part of the stand-in for the app's server: the "me" tab, settings, messages, feedback, visits and the profile.
package stubserver;

final class Profile {
    private Profile() {
    }

    static void register(StubServer s) {
    }
}
