/*
 * Checked text row used as one action in the issue bottom sheet. A row that has a check mark
 * drawable behaves as a toggle and reports its new state. Any other row reports a plain click.
 * Both listener calls carry the view id and the issue bound last.
 */
package com.calnovo.baseapplication.common.presentation.common.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.calnovo.baseapplication.common.presentation.mylibrary.model.MyLibraryIssueView;

public class CalnovoBottomSheetElement extends AppCompatCheckedTextView {
  public interface OnBottomSheetElementClickListener {
    void onBottomSheetElementClick(int id, MyLibraryIssueView issueView);
  }

  public interface OnBottomSheetElementEnabledListener {
    void onElementEnabled(int id, MyLibraryIssueView issueView, boolean active);
  }

  public CalnovoBottomSheetElement(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void bind(MyLibraryIssueView issueView, OnBottomSheetElementClickListener clickListener,
    OnBottomSheetElementEnabledListener enabledListener) {
    // Replaces any earlier listener, so after a repeated setup a tap refers only to the newest
    // issue.
    setOnClickListener(view -> {
      if (getCheckMarkDrawable() != null) {
        // The state is flipped first, so the listener receives the state after the toggle.
        setChecked(!isChecked());
        enabledListener.onElementEnabled(getId(), issueView, isChecked());
      } else {
        clickListener.onBottomSheetElementClick(getId(), issueView);
      }
    });
  }
}
