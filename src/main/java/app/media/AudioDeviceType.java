package app.media;

public enum AudioDeviceType {
    EARPIECE("earpiece"),
    SPEAKER("speaker"),
    WIRED("wired-headset"),
    BLUETOOTH("bluetooth");

    public static final Z1.f_2 byLabel = new Z1.f_2(2);
    /**
     * The label is what currentRoute returns to AudioSwitchManager.
     */
    public final String label;

    AudioDeviceType(String label) {
        this.label = label;
    }
}
