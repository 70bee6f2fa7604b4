package app.call

/** Telecom's refusal of a call, with its CallException code. */
class CallAddError(val code: Int)
