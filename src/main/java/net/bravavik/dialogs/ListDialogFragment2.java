package net.bravavik.dialogs;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

/**
 * Dialog that lists items, each in the given row layout, and reports the index of the one chosen;
 * its title and cancel text can each come from a resource id or a string.
 */
public class ListDialogFragment2 extends SimpleDialogFragment {

  public static interface OnSelectListener {
    public void onSelect(int index);
  }

  private OnSelectListener mListener = null;
  private int mTitleTextResource = 0;
  private String mTitleText = "";
  private String[] mItems = new String[0];
  private int mRowLayout = android.R.layout.simple_list_item_1;
  private int mRowTextView = android.R.id.text1;
  private int mCancelTextResource = 0;
  private String mCancelText = "";

  public ListDialogFragment2 setTitleText(int titleText) {
    mTitleTextResource = titleText;
    mTitleText = null;
    return this;
  }

  public ListDialogFragment2 setTitleText(String titleText) {
    mTitleTextResource = 0;
    mTitleText = titleText;
    return this;
  }

  public ListDialogFragment2 setItems(String[] items) {
    mItems = items;
    return this;
  }

  /** The row layout, and the id of the text view in it that shows an item. */
  public ListDialogFragment2 setLayout(int rowLayout, int textViewId) {
    mRowLayout = rowLayout;
    mRowTextView = textViewId;
    return this;
  }

  public ListDialogFragment2 setCancelText(int cancelText) {
    mCancelTextResource = cancelText;
    mCancelText = null;
    return this;
  }

  public ListDialogFragment2 setCancelText(String cancelText) {
    mCancelTextResource = 0;
    mCancelText = cancelText;
    return this;
  }

  public ListDialogFragment2 setOnSelectListener(OnSelectListener listener) {
    mListener = listener;
    return this;
  }

  public void show(FragmentActivity activity) {
    show(activity.getSupportFragmentManager(), ListDialogFragment2.class.getName());
  }

  @Override
  public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
    builder.setTitle(text(mTitleTextResource, mTitleText));
    builder.setItems(mItems, mRowLayout, mRowTextView, new ItemClickListener());
    builder.setNegativeButton(text(mCancelTextResource, mCancelText), new DismissClickListener());
    return builder;
  }

  /** Hands the chosen index to the listener, if one is set, then dismisses. */
  class ItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (mListener != null) {
        mListener.onSelect(position);
      }
      dismiss();
    }
  }
}
