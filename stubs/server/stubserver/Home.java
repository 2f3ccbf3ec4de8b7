// Part of the stand-in for the app's server: the home screen, its tabs and badges, discovery and news.
package stubserver;

final class Home {
    private Home() {
    }

    static void register(StubServer s) {
    }
}
