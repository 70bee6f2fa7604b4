package app.call

/** One change to the set of starting endpoints. */
sealed class CallSetChange

class CallSetAdd(val items: List<E.e_2>) : CallSetChange()

class CallSetRemove(val items: List<E.e_2>) : CallSetChange()
