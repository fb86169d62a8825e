/*
 * Shows the details of one access code, taken from the launching intent, as a read-only list with
 * a resend button at the end. The screen is a single-section SectionedAdapter list, and this
 * activity is its data source. Each row is keyed by its localized label text. viewType, bindData
 * and stringForRow all compare against those same labels to pick the cell kind and the value.
 * Tapping resend shows a blocking spinner while ApiClient resends the code, then dismisses it and
 * shows an error dialog if the call fails.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.entities.SEAccessCode
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getColorHelper
import com.ixlatix.storagesmartentry.extensions.toDateTimeString
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.viewmodels.SEAccessCodeViewModel
import com.ixlatix.storagesmartentry.views.DetailCell
import com.ixlatix.storagesmartentry.views.UnlockCell

class AccessCodeDetailActivity : AppCompatActivity(), AdapterDataSource {

    companion object {
        val TAG: String = AccessCodeDetailActivity::class.java.simpleName
        /**
         * viewType returns these values and viewHolder reads them. Any value other than
         * BUTTON_CELL produces a DetailCell.
         */
        val BUTTON_CELL = 1
        val DETAIL_CELL = 2
    }

    /**
     * This is null when the intent has no accessCode extra. Detail rows then get null values, and
     * resend does nothing.
     */
    private var accessCode: SEAccessCode? = null
    private var dialog: KProgressHUD? = null

    /**
     * The order here is the display order. Rows are matched by their text, so two labels that
     * resolve to the same string would get the same cell and value.
     */
    var rows = emptyList<String>()
    private lateinit var adapter: SectionedAdapter
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_access_code_detail)

        setViews()
        // Rows and accessCode are both set before setAdapter, so the first layout pass already has
        // the data.
        setRows()

        intent?.also {
            accessCode = intent.getParcelableExtra("accessCode")
        }

        setAdapter()
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
    }

    private fun setRows() {
        rows = listOf(
            getString(R.string.access_code),
            getString(R.string.state),
            getString(R.string.unit),
            getString(R.string.user),
            getString(R.string.created),
            getString(R.string.updated),
            getString(R.string.resend)
        )
    }

    private fun setAdapter() {
        adapter = SectionedAdapter(this, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun numberOfSections(): Int = 1

    /**
     * The count follows rows: the seven labels give seven rows, and the seventh is the resend
     * button.
     */
    override fun numberOfRows(inSection: Int): Int = rows.size

    override fun viewType(indexPath: IndexPath): Int {
        return if (rows[indexPath.row] == getString(R.string.resend)) {
            BUTTON_CELL
        } else {
            DETAIL_CELL
        }
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        return if (viewType == BUTTON_CELL) {
            UnlockCell(layoutInflater.inflate(R.layout.unlock_cell, parent, false))
        } else {
            DetailCell(layoutInflater.inflate(R.layout.detail_cell, parent, false))
        }
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        val row = rows[indexPath.row]
        // The as? casts skip binding silently if the holder is not the kind viewHolder made for
        // this row.
        if (row == getString(R.string.resend)) {
            (holder as? UnlockCell)?.also {
                // SRC_ATOP tints only the non-transparent pixels of the button's background
                // drawable.
                it.button.background.setColorFilter(this.getColorHelper(R.color.nokeBlue), PorterDuff.Mode.SRC_ATOP)
                it.button.setTextColor(this.getColorHelper(R.color.whiteColor))
                it.button.text = row
                // The listener is set on every bind, so a recycled button always triggers a resend
                // for this screen.
                it.button.setOnClickListener { resendTapped() }
            }
        } else {
            (holder as? DetailCell)?.also {
                it.textView.text = row
                // Detail cells are display-only here. The value sits in the edit text but is not
                // editable.
                it.editable = false
                it.editText.setText(stringForRow(row))
            }
        }
    }

    /**
     * The when branches are compared in order by string equality. The resend label matches none of
     * them and falls through to the empty string.
     */
    private fun stringForRow(row: String): String? {
        return when (row) {
            getString(R.string.access_code) -> {
                accessCode?.code
            }
            getString(R.string.state) -> {
                // The state text comes from the view model rather than from a single field on the
                // code.
                accessCode?.let {  SEAccessCodeViewModel(it, this).getState()  }
            }
            getString(R.string.unit) -> {
                accessCode?.unitName
            }
            getString(R.string.user) -> {
                accessCode?.userName
            }
            getString(R.string.created) -> {
                accessCode?.createdDate()?.toDateTimeString()
            }
            getString(R.string.updated) -> {
                accessCode?.updatedDate()?.toDateTimeString()
            }
            else -> {
                ""
            }
        }
    }

    private fun resendTapped() {
        accessCode?.also {
            resendCode(it)
        }
    }

    private fun resendCode(code: SEAccessCode) {
        showLoading()
        // The callback gets null on success. The spinner is hidden before any error is shown.
        ApiClient(this).resendCode(code) { error ->
            hideLoading()
            error?.also {
                errorDialog(it)
            }
        }
    }

    private fun showLoading() {
        // Kept in dialog so hideLoading can dismiss it. It is not cancellable, so the user cannot
        // close it while the request is running.
        dialog = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            .show()
    }

    private fun hideLoading() {
        // The dismiss runs on the UI thread, whichever thread calls this.
        runOnUiThread {
            dialog?.dismiss()
        }
    }
}
