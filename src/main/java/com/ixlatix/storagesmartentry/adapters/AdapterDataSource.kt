/*
 * Defines the contract a sectioned list source fulfils: section and row counts, per-row view
 * types, optional section headers, and creating and binding row holders. Every row defaults to
 * view type 0, and by default there are no headers, titles or header binding.
 */
package com.ixlatix.storagesmartentry.adapters

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixlatix.storagesmartentry.models.IndexPath

interface AdapterDataSource {
    fun numberOfSections(): Int
    fun numberOfRows(inSection: Int): Int
    fun viewType(indexPath: IndexPath): Int                                                                 { return 0 }
    fun viewForHeader(inSection: Int): RecyclerView.ViewHolder?                                             { return null }
    fun bindHeaderData(holder: RecyclerView.ViewHolder, section: Int)                                       { }
    fun titleForHeader(inSection: Int): String?                                                             { return null }
    fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder
    fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath)
}
