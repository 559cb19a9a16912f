/*
 * Shows a confirmation dialog. Setters choose the title, message, confirm and cancel texts, each
 * from a resource id or a string. build() then resolves each text through text() and hands it to
 * the builder. Confirm calls the listener, if one is set, and dismisses; cancel only dismisses.
 */
package net.bravavik.dialogs;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Dialog with a message and confirm and cancel buttons, whose texts can each come from a
 * resource id or a string.
 */
public class MessageDialogFragment extends SimpleDialogFragment {

  public static interface OnConfirmListener {
    public void onConfirm();
  }

  private OnConfirmListener mListener = null;
  /**
   * Each text is a resource/string pair, and each setter of a pair clears the other, so the last
   * call wins. For example, setConfirmText(someId) followed by setConfirmText("Yes") leaves
   * resource 0 and string "Yes", so text() returns "Yes".
   */
  private int mTitleTextResource = 0;
  private String mTitleText = "";
  private int mMessageTextResource = 0;
  private String mMessageText = "";
  private int mConfirmTextResource = 0;
  private String mConfirmText = "";
  private int mCancelTextResource = 0;
  private String mCancelText = "";

  public MessageDialogFragment setTitleText(int titleText) {
    mTitleTextResource = titleText;
    mTitleText = null;
    return this;
  }

  public MessageDialogFragment setTitleText(String titleText) {
    mTitleTextResource = 0;
    mTitleText = titleText;
    return this;
  }

  public MessageDialogFragment setMessageText(int messageText) {
    mMessageTextResource = messageText;
    mMessageText = null;
    return this;
  }

  public MessageDialogFragment setMessageText(String messageText) {
    mMessageTextResource = 0;
    mMessageText = messageText;
    return this;
  }

  public MessageDialogFragment setConfirmText(int confirmText) {
    mConfirmTextResource = confirmText;
    mConfirmText = null;
    return this;
  }

  public MessageDialogFragment setConfirmText(String confirmText) {
    mConfirmTextResource = 0;
    mConfirmText = confirmText;
    return this;
  }

  public MessageDialogFragment setCancelText(int cancelText) {
    mCancelTextResource = cancelText;
    mCancelText = null;
    return this;
  }

  public MessageDialogFragment setCancelText(String cancelText) {
    mCancelTextResource = 0;
    // Passing null here leaves both halves empty, so text() returns null and the builder adds no
    // cancel button.
    mCancelText = cancelText;
    return this;
  }

  public MessageDialogFragment setOnConfirmListener(OnConfirmListener listener) {
    mListener = listener;
    return this;
  }

  public void show(FragmentActivity activity) {
    // The class name is used as the fragment tag, so every instance shares one tag.
    show(activity.getSupportFragmentManager(), MessageDialogFragment.class.getName());
  }

  @Override
  public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
    builder.setTitle(text(mTitleTextResource, mTitleText));
    builder.setMessage(text(mMessageTextResource, mMessageText));
    // Confirm is added before cancel, which puts it first in the button row.
    builder.setPositiveButton(text(mConfirmTextResource, mConfirmText), new ConfirmClickListener());
    builder.setNegativeButton(text(mCancelTextResource, mCancelText), new DismissClickListener());
    return builder;
  }

  /** Tells the listener, if one is set, then dismisses. */
  class ConfirmClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      // The listener is optional; without one, confirming only closes the dialog.
      if (mListener != null) {
        mListener.onConfirm();
      }
      dismiss();
    }
  }
}
