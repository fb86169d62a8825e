// Stand-in for androidx.slice's Slice (see SliceProvider.kt): the built content, kept as its header
// and rows so a host (or a test) can read titles and fire their actions.
package androidx.slice

import android.net.Uri
import androidx.slice.builders.SliceAction

class Slice(val uri: Uri, val header: Item?, val rows: List<Item>) {
    class Item(val title: CharSequence?, val subtitle: CharSequence?, val primaryAction: SliceAction?,
               val contentDescription: CharSequence?)
}
