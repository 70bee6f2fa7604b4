/*
 * Keeps endpoints in insertion order without duplicates; capacity only sizes the set at first and
 * does not limit it.
 */
package holder

/** Holds the set of starting endpoints that callSessionSetup keeps up to date. */
class CallStateHolder(capacity: Int) {
    val value: MutableSet<Any?> = LinkedHashSet(capacity)
}
