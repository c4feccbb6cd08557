/*
 * RecyclerView adapter over a fixed list of categories. It inflates one item layout per row, binds
 * it through CategoryViewHolder and forwards row taps to the supplied callback.
 */
package com.calnovo.baseapplication.common.presentation.category.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.audiencemedia.app316.R
import com.calnovo.baseapplication.common.presentation.category.view.adapter.holder.CategoryViewHolder
import com.calnovo.sdk.Category

class CategoryAdapter(
  private val categories: List<Category>,
  private val onClick: (Category) -> Unit
) : RecyclerView.Adapter<CategoryViewHolder>() {
  override fun getItemCount() = categories.size

  /**
   * The layout is inflated with attachToRoot false because RecyclerView attaches the row itself.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
    CategoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))

  override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
    holder.bind(categories[position])
    // The position is captured when the row is bound. The list reference never changes, so it
    // still points at the same category when tapped.
    holder.itemView.setOnClickListener { onClick(categories[position]) }
  }
}
