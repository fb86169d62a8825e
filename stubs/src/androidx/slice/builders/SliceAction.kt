// Stand-in for androidx.slice:slice-builders' SliceAction (see androidx/slice/SliceProvider.kt):
// a row's tap target.
package androidx.slice.builders

import android.app.PendingIntent
import androidx.core.graphics.drawable.IconCompat

class SliceAction(val action: PendingIntent, val icon: IconCompat, val imageMode: Int, val title: CharSequence) {
    companion object {
        @JvmStatic
        fun create(action: PendingIntent, icon: IconCompat, imageMode: Int, title: CharSequence): SliceAction =
            SliceAction(action, icon, imageMode, title)
    }
}
