// Stand-in for androidx.slice:slice-core's SliceProvider (no registry here serves androidx.slice):
// only the members the app uses. A content provider whose slices are bound by URI; hosts call
// onBindSlice and are told of changes through the content resolver.
package androidx.slice

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri

abstract class SliceProvider : ContentProvider() {

    abstract fun onCreateSliceProvider(): Boolean

    abstract fun onBindSlice(sliceUri: Uri): Slice?

    /** By default an intent maps to its data URI. */
    open fun onMapIntentToUri(intent: Intent): Uri =
        intent.data ?: throw UnsupportedOperationException("No slice URI for $intent")

    final override fun onCreate(): Boolean = onCreateSliceProvider()

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String = "vnd.android.slice"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
