/*
 * Lets CallSession take mic-mute changes from outside Telecom's callbacks.
 */
package app.call

interface MuteStateCallback {
    fun onMuteStateChanged(isMuted: Boolean)
}
