/*
 * RecyclerView adapter that reads rows and the selected ids directly from its owning
 * MyLibraryIssuesFragment. It keeps no data of its own, so the fragment must notify it after each
 * change. Each row shows a title and a state line, and sends click, long-click and overflow taps
 * back to the fragment by adapter position.
 */
package com.calnovo.baseapplication.common.presentation.mylibrary.view.fragment

import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryItem
import java.util.Date

class MyLibraryIssuesAdapter(
  private val fragment: MyLibraryIssuesFragment
) : RecyclerView.Adapter<MyLibraryIssuesAdapter.Holder>() {

  /**
   * Payload sent with notifyItemChanged. This adapter binds only through the two-argument
   * onBindViewHolder, so any change rebinds the whole row.
   */
  enum class ItemChange { State }

  class Holder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.my_library_item_title)
    val state: TextView = view.findViewById(R.id.my_library_item_state)
    val overflow: View = view.findViewById(R.id.my_library_item_overflow)
  }

  override fun getItemCount() = fragment.items.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
    Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_library_issue, parent, false))

  override fun onBindViewHolder(holder: Holder, position: Int) {
    val item: MyLibraryItem = fragment.items[position]
    val issue = item.issueView
    val context = holder.itemView.context
    // A grouped row shows the publication with its issue count; a single row shows the publication
    // and issue names.
    holder.title.text = if (item.groupSize > 1) context.getString(R.string.my_library_item_group, issue.publicationName, item.groupSize)
    else context.getString(R.string.my_library_item_title, issue.publicationName, issue.name)
    // Null parts drop out, and the rest are joined with a middle dot. A checked-out, downloaded
    // issue shows the checkout or expired text, then the downloaded text. An issue with none of
    // these states gets an empty line.
    holder.state.text = listOfNotNull(
      issue.checkoutExpires?.let {
        if (issue.isCheckoutExpired) context.getString(R.string.my_library_state_expired)
        else context.getString(R.string.my_library_state_checkout, DateFormat.getDateFormat(context).format(Date(it)))
      },
      context.getString(R.string.my_library_state_archived).takeIf { issue.isArchived },
      when {
        // Downloading takes precedence over downloaded, so a download in progress shows its
        // percent.
        issue.isDownloading -> context.getString(R.string.my_library_state_downloading, issue.downloadPercent)
        issue.isDownloaded -> context.getString(R.string.my_library_state_downloaded, Formatter.formatShortFileSize(context, issue.size))
        else -> null
      }
    ).joinToString(" · ")
    holder.itemView.isActivated = item.issueId in fragment.selected
    // The position is read at click time so the row's current position is sent. It can be
    // NO_POSITION, which the fragment's getOrNull lookups ignore.
    holder.itemView.setOnClickListener { fragment.onItemClicked(holder.adapterPosition) }
    holder.itemView.setOnLongClickListener { fragment.onItemLongClicked(holder.adapterPosition) }
    holder.overflow.setOnClickListener { fragment.onOverflowClicked(holder.adapterPosition) }
  }
}
