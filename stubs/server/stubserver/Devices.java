// Part of the stand-in for the app's server: the measuring devices.
package stubserver;

final class Devices {
    private Devices() {
    }

    static void register(StubServer s) {
    }
}
