// Stands in for the Telecom system service (transactional self-managed calls), which Robolectric lacks.
package host;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.telecom.CallAttributes;
import android.telecom.CallEndpoint;
import android.telecom.CallException;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;

import com.android.internal.telecom.ICallControl;
import com.android.internal.telecom.ICallEventCallback;
import com.android.internal.telecom.ITelecomService;

import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TelecomManager.addCall runs the framework's own path against this service. Each added call gets a
 * control that grants every request, an earpiece (current) and a speaker; the host delivers
 * Telecom's callbacks to the last added call and reads what the app requested.
 */
public final class FakeTelecom {
    public static final CallEndpoint EARPIECE =
            new CallEndpoint("Earpiece", CallEndpoint.TYPE_EARPIECE, new ParcelUuid(new UUID(0, 1)));
    public static final CallEndpoint SPEAKER =
            new CallEndpoint("Speaker", CallEndpoint.TYPE_SPEAKER, new ParcelUuid(new UUID(0, 4)));

    /** 0 adds each call; another code refuses it with that CallException code; -1 never answers. */
    public static int addCode;
    /** The last added call: its attributes, id and the app's callback. */
    public static CallAttributes attributes;
    public static String callId;
    public static ICallEventCallback callback;
    /** The app's requests on its calls' controls, by method name ("sendEvent <event>" for events). */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    public static final List<DisconnectCause> disconnects = new CopyOnWriteArrayList<>();
    public static final List<CallEndpoint> endpointRequests = new CopyOnWriteArrayList<>();
    /** The app's answers to delivered callbacks, in order: 0 done, 1 not done. */
    public static final List<Integer> answers = new CopyOnWriteArrayList<>();

    /**
     * Serves every TelecomManager from now on and gives context's AudioManager a built-in earpiece
     * and speaker (the devices the app's starting endpoints come from).
     */
    public static void install(Context context) throws ReflectiveOperationException {
        addCode = 0;
        attributes = null;
        callId = null;
        callback = null;
        requests.clear();
        disconnects.clear();
        endpointRequests.clear();
        answers.clear();
        Field service = TelecomManager.class.getDeclaredField("sTelecomService");
        service.setAccessible(true);
        service.set(null, Proxy.newProxyInstance(ITelecomService.class.getClassLoader(),
                new Class<?>[] {ITelecomService.class}, FakeTelecom::serve));
        ShadowAudioManager audio = Shadow.extract(context.getSystemService(AudioManager.class));
        audio.addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build(), true);
        audio.addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(), true);
    }

    // ITelecomService: addCall is served; every other method answers plainly.
    private static Object serve(Object proxy, Method method, Object[] args) throws RemoteException {
        if (method.getName().equals("addCall")) {
            add((CallAttributes) args[0], (ICallEventCallback) args[1], (String) args[2]);
        }
        Class<?> type = method.getReturnType();
        // Every other service method answers false, 0 or null and does nothing, unlike the real
        // Telecom service.
        return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
    }

    private static void add(CallAttributes attrs, ICallEventCallback cb, String id) throws RemoteException {
        attributes = attrs;
        callId = id;
        callback = cb;
        if (addCode > 0) {
            cb.onAddCallControl(id, addCode, null, new CallException("refused", addCode));
        } else if (addCode == 0) {
            cb.onAddCallControl(id, 0, new Control(), null);
            // The endpoints are always this earpiece and speaker, whatever devices are present,
            // whereas Telecom reports the device's actual endpoints.
            cb.onAvailableCallEndpointsChanged(id, List.of(EARPIECE, SPEAKER));
            cb.onCallEndpointChanged(id, EARPIECE);
        }
    }

    public static void setActive() throws RemoteException {
        callback.onSetActive(callId, new Answer());
    }

    public static void setInactive() throws RemoteException {
        callback.onSetInactive(callId, new Answer());
    }

    public static void answer(int callType) throws RemoteException {
        callback.onAnswer(callId, callType, new Answer());
    }

    public static void disconnect(int code) throws RemoteException {
        callback.onDisconnect(callId, new DisconnectCause(code), new Answer());
    }

    public static void endpointChanged(CallEndpoint endpoint) throws RemoteException {
        callback.onCallEndpointChanged(callId, endpoint);
    }

    public static void endpointsChanged(List<CallEndpoint> endpoints) throws RemoteException {
        callback.onAvailableCallEndpointsChanged(callId, endpoints);
    }

    public static void muteChanged(boolean muted) throws RemoteException {
        callback.onMuteStateChanged(callId, muted);
    }

    private static final class Answer extends ResultReceiver {
        Answer() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            answers.add(resultCode);
        }
    }

    // A call's control: records each request and grants it.
    private static final class Control extends ICallControl.Stub {
        private static void grant(String request, ResultReceiver result) {
            requests.add(request);
            // Every request succeeds with code 0 here, whereas Telecom can answer a request with a
            // CallException.
            result.send(0, null);
        }

        @Override
        public void setActive(String id, ResultReceiver result) {
            grant("setActive", result);
        }

        @Override
        public void answer(int callType, String id, ResultReceiver result) {
            grant("answer", result);
        }

        @Override
        public void setInactive(String id, ResultReceiver result) {
            grant("setInactive", result);
        }

        @Override
        public void disconnect(String id, DisconnectCause cause, ResultReceiver result) {
            disconnects.add(cause);
            grant("disconnect", result);
        }

        @Override
        public void startCallStreaming(String id, ResultReceiver result) {
            grant("startCallStreaming", result);
        }

        @Override
        public void requestCallEndpointChange(CallEndpoint endpoint, ResultReceiver result) {
            endpointRequests.add(endpoint);
            // The current endpoint stays as it was here; Telecom reports a switch through
            // onCallEndpointChanged, which the host sends here with endpointChanged.
            grant("requestCallEndpointChange", result);
        }

        @Override
        public void setMuteState(boolean muted, ResultReceiver result) {
            grant("setMuteState", result);
        }

        @Override
        public void sendEvent(String id, String event, Bundle extras) {
            // The event is only recorded here; Telecom passes it on to the in-call services.
            requests.add("sendEvent " + event);
        }

        @Override
        public void requestVideoState(int videoState, String id, ResultReceiver result) {
            grant("requestVideoState", result);
        }
    }
}
