/*
 * Enumerates five audio routing states in declaration order, carrying no extra data.
 */
package app.media;

public enum AudioRouteState {
    TELECOM_PENDING,
    TELECOM,
    HUNG_UP,
    FALLBACK,
    ENDED
}
