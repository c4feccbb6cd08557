/*
 * ViewHolder for a category row. ButterKnife fills the two view fields in the constructor, and
 * bind writes the category name into the title and into the image's content description.
 */
package com.calnovo.baseapplication.common.presentation.category.view.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.audiencemedia.app316.R;
import com.calnovo.sdk.Category;

public class CategoryViewHolder extends RecyclerView.ViewHolder {
  @BindView(R.id.iv_category_image) ImageView ivCategoryImage;
  @BindView(R.id.tv_category_title) TextView tvCategoryTitle;

  public CategoryViewHolder(View itemView) {
    super(itemView);
    // Must run before bind, otherwise both @BindView fields are still null.
    ButterKnife.bind(this, itemView);
  }

  public void bind(Category category) {
    tvCategoryTitle.setText(category.getName());
    // Gives the image the category name as its accessibility label.
    ivCategoryImage.setContentDescription(category.getName());
  }
}
