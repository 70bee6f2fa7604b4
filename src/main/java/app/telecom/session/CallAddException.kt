package app.telecom.session

/** Telecom refused the call; code is the mapped CallException code (1 when unknown). */
class CallAddException(val code: Int) : Exception("Telecom refused the call (code $code)")
