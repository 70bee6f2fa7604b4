/*
 * Returns the call id unchanged, so an answered call keeps the id it came with.
 */
package common

/** The id an answered call goes by: the call type Telecom answered it with. */
object SessionIds {
    fun allocate(callId: Int): Int = callId
}
