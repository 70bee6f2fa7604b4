/*
 * cancel only clears callback, so whatever confirms the switch then finds null.
 */
package app.media

/** A pending route switch: confirming runs its callback, cancel() drops it. */
class RouteSwitch(var callback: (() -> Unit)?) {
  fun cancel() {
    callback = null
  }
}
