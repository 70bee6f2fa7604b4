// Stand-in for flutter_webrtc's AudioSwitchManager (not served): WebRTC's audio-route switch, deferring to the call's Telecom audio.
package com.cloudwebrtc.webrtc.audio;

public class AudioSwitchManager {
    /** The call's audio route, by label ("earpiece", "speaker", "wired-headset", "bluetooth"). */
    public interface TelecomAudio {
        String currentRoute();

        void requestRoute(String route);
    }

    /** The manager WebRTC's plugin uses. */
    public static AudioSwitchManager instance = new AudioSwitchManager();
    /** Set by the app: where routes are read and requested while a call runs. */
    public static TelecomAudio telecomAudio;

    /** The route last read from telecomAudio: what WebRTC's listeners see. */
    public String selectedRoute;

    public void notifyRouteChanged() {
        TelecomAudio audio = telecomAudio;
        selectedRoute = audio != null ? audio.currentRoute() : null;
    }

    /** A route selected through WebRTC goes to the call's Telecom audio. */
    public void selectAudioOutput(String route) {
        TelecomAudio audio = telecomAudio;
        // With no telecomAudio set the request is dropped, whereas flutter_webrtc's manager
        // switches the device through AudioSwitch.
        if (audio != null) {
            audio.requestRoute(route);
        }
    }
}
