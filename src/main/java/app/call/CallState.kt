package app.call

/** What a call's state stream carries: Telecom's call states and the microphone's mute state. */
enum class CallState { ACTIVE, INACTIVE, DISCONNECTED, GLOBAL_MUTED, GLOBAL_UNMUTE }
