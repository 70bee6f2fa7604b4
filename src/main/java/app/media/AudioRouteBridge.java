/*
 * Connects the WebRTC audio switch manager to the active call's telecom endpoint. currentRoute
 * reports the active call's endpoint as a device label, or null when there is no call or endpoint.
 * requestRoute parks the requested route on the session and applies it at once only when the route
 * request is unlocked and a device is available.
 */
package app.media;

import androidx.core.telecom.CallEndpointCompat;
import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;

public final class AudioRouteBridge implements AudioSwitchManager.TelecomAudio {
    @Override // com.cloudwebrtc.webrtc.audio.AudioSwitchManager.TelecomAudio
    public String currentRoute() {
        CallEndpointCompat endpoint;
        CallSession callSession = HollowOsCall.activeCall;
        if (callSession == null || (endpoint = callSession.endpoint) == null) {
            return null;
        }
        AudioDeviceType fromDevice = HollowOsCall.INSTANCE.fromDevice(endpoint);
        if (fromDevice != null) {
            return fromDevice.label;
        }
        return null;
    }

    @Override // com.cloudwebrtc.webrtc.audio.AudioSwitchManager.TelecomAudio
    public void requestRoute(String request) {
        CallSession callSession = HollowOsCall.activeCall;
        if (callSession != null) {
            RouteRequest routeRequest = callSession.routeRequest;
            routeRequest.pendingRoute = request;
            String route = null;
            // Otherwise the request stays in pendingRoute, and AudioRouteHandler applies it once
            // the endpoint list becomes non-empty.
            if (!routeRequest.locked && routeRequest.deviceAvailable) {
                route = routeRequest.pendingRoute;
                routeRequest.pendingRoute = null;
            }
            if (route != null) {
                HollowOsCall.INSTANCE.setAudioRoute(callSession, route);
            }
        }
    }
}
