/*
 * A single-method interface, so a lambda can serve as the listener.
 */
package app.media

/** Told when the default network changes in a way worth a relay check. */
fun interface TriggerListener {
  fun onTrigger()
}
