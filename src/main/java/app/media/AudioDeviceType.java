/*
 * Lists four audio routes, each with a fixed string label that AudioRouteBridge.currentRoute
 * reports to the switch manager.
 */
package app.media;

public enum AudioDeviceType {
    EARPIECE("earpiece"),
    SPEAKER("speaker"),
    WIRED("wired-headset"),
    BLUETOOTH("bluetooth");

    public static final AudioDeviceLookup byLabel = new AudioDeviceLookup();
    public final String label;

    AudioDeviceType(String label) {
        this.label = label;
    }
}
