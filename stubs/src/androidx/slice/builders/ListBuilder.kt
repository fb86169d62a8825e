// Stand-in for androidx.slice:slice-builders' ListBuilder (see androidx/slice/SliceProvider.kt):
// only the members the app calls.
package androidx.slice.builders

import android.content.Context
import android.net.Uri
import androidx.slice.Slice

/**
 * The ttl is only stored in this stub and never reaches the built Slice, unlike androidx.slice,
 * where it sets how long the content stays valid.
 */
class ListBuilder(val context: Context, val uri: Uri, val ttl: Long) {

    private var header: Slice.Item? = null
    private val rows = mutableListOf<Slice.Item>()

    fun addRow(row: RowBuilder): ListBuilder { rows.add(row.item()); return this }
    fun setHeader(header: HeaderBuilder): ListBuilder { this.header = header.item(); return this }
    fun build(): Slice = Slice(uri, header, rows.toList())

    class RowBuilder {
        private var title: CharSequence? = null
        private var subtitle: CharSequence? = null
        private var primaryAction: SliceAction? = null
        private var contentDescription: CharSequence? = null

        fun setTitle(title: CharSequence): RowBuilder { this.title = title; return this }
        fun setSubtitle(subtitle: CharSequence): RowBuilder { this.subtitle = subtitle; return this }
        fun setPrimaryAction(action: SliceAction): RowBuilder { primaryAction = action; return this }
        fun setContentDescription(description: CharSequence): RowBuilder { contentDescription = description; return this }
        internal fun item() = Slice.Item(title, subtitle, primaryAction, contentDescription)
    }

    class HeaderBuilder {
        private val row = RowBuilder()
        fun setTitle(title: CharSequence): HeaderBuilder { row.setTitle(title); return this }
        fun setSubtitle(subtitle: CharSequence): HeaderBuilder { row.setSubtitle(subtitle); return this }
        fun setPrimaryAction(action: SliceAction): HeaderBuilder { row.setPrimaryAction(action); return this }
        fun setContentDescription(description: CharSequence): HeaderBuilder { row.setContentDescription(description); return this }
        internal fun item() = row.item()
    }

    companion object {
        const val INFINITY = -1L
        const val SMALL_IMAGE = 1
    }
}
