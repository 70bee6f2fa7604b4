/*
 * A single-method interface, so a lambda can serve as the reader.
 */
package app.media

import android.database.Cursor

/** Reads a value out of a cursor; TaskDispatcher kind 4 runs it. */
fun interface CursorReader {
  fun read(cursor: Cursor): Any
}
