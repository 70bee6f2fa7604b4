package common

object Constants {
    const val TAG = "TelecomCall"
}
