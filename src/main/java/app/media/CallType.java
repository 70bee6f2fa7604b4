/*
 * HollowOsCall picks VIDEO when Dart's video argument is true.
 */
package app.media;

/**
 * Whether a call carries video.
 */
public enum CallType {
    AUDIO,
    VIDEO
}
