/*
 * Builds a dialog holding one text field plus confirm and cancel buttons, set up through chained
 * setters before it is shown. The title, the initial text and each button label can come from a
 * string resource id or from a literal String. When the dialog is created, build uses whichever of
 * the two the last setter left in place. Confirming passes the field's current text to the
 * registered listener, and both buttons dismiss the dialog.
 */
package net.bravavik.dialogs;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextEditDialogFragment extends SimpleDialogFragment {

  /**
   * Receives the edited text when the confirm button is pressed; it is not called on cancel.
   */
  public static interface OnConfirmListener {
    public void onConfirm(String input);
  }

  /**
   * When true, build selects the whole initial text so that typing replaces it.
   */
  private boolean mBeginsHighlighted = false;
  private OnConfirmListener mListener = null;
  /**
   * Each label is held as a resource id and String pair. The int setter nulls the String and the
   * String setter zeroes the id. Build prefers the String whenever it is non-null, so with no
   * setter called the String branch is taken.
   */
  private int mTitleTextResource = 0;
  private String mTitleText = "";
  private int mInitialTextResource = 0;
  private String mInitialText = "";
  private int mConfirmTextResource = 0;
  private String mConfirmText = "";
  private int mCancelTextResource = 0;
  private String mCancelText = "";

  /**
   * Nulling the String here is what makes build fall back to the resource id.
   */
  public TextEditDialogFragment setTitleText(int titleText) {
    mTitleTextResource = titleText;
    mTitleText = null;
    return this;
  }

  public TextEditDialogFragment setTitleText(String titleText) {
    mTitleTextResource = 0;
    mTitleText = titleText;
    return this;
  }

  public TextEditDialogFragment setInitialText(int initialText) {
    mInitialTextResource = initialText;
    mInitialText = null;
    return this;
  }

  public TextEditDialogFragment setInitialText(String initialText) {
    mInitialTextResource = 0;
    mInitialText = initialText;
    return this;
  }

  public TextEditDialogFragment setBeginsHighlighted(boolean highlighted) {
    mBeginsHighlighted = highlighted;
    return this;
  }

  public TextEditDialogFragment setConfirmText(int confirmText) {
    mConfirmTextResource = confirmText;
    mConfirmText = null;
    return this;
  }

  public TextEditDialogFragment setConfirmText(String confirmText) {
    mConfirmTextResource = 0;
    mConfirmText = confirmText;
    return this;
  }

  public TextEditDialogFragment setCancelText(int cancelText) {
    mCancelTextResource = cancelText;
    mCancelText = null;
    return this;
  }

  public TextEditDialogFragment setCancelText(String cancelText) {
    mCancelTextResource = 0;
    mCancelText = cancelText;
    return this;
  }

  public TextEditDialogFragment setOnConfirmListener(OnConfirmListener listener) {
    mListener = listener;
    return this;
  }

  /**
   * Uses the class name as the fragment tag, so every instance shown this way shares one tag.
   */
  public void show(FragmentActivity activity) {
    FragmentManager fm = activity.getSupportFragmentManager();
    show(fm, TextEditDialogFragment.class.getName());
  }

  @Override
  public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
    // Build reads the fields when the dialog is created, so the setters must run before show for
    // their values to appear.
    final FragmentActivity context = getActivity();
    if(mTitleText == null) {
      builder.setTitle(mTitleTextResource);
    }
    else {
      builder.setTitle(mTitleText);
    }
    final EditText editText = new EditText(context);
    editText.setPadding(5, 10, 5, 10);
    if(mInitialText == null) {
      editText.setText(mInitialTextResource);
    }
    else {
      editText.setText(mInitialText);
    }
    if(mBeginsHighlighted) {
      // The selection runs from index 0 to the text length; for an initial text of 5 characters
      // that is 0 to 5, the whole text.
      editText.setSelection(0, editText.length());
    }
    // The LinearLayout's padding insets the field from the dialog edges while the field still
    // fills the width.
    LinearLayout container = new LinearLayout(context);
    container.addView(editText, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    container.setPadding(15, 30, 15, 30);
    builder.setView(container);
    // The listener holds the EditText itself, so at click time it reads what the user typed rather
    // than the initial text.
    View.OnClickListener confirmClickListener = new ConfirmClickListener(editText);
    if(mConfirmText == null) {
      builder.setPositiveButton(mConfirmTextResource, confirmClickListener);
    }
    else {
      builder.setPositiveButton(mConfirmText, confirmClickListener);
    }
    View.OnClickListener cancelClickListener = new CancelClickListener();
    if(mCancelText == null) {
      builder.setNegativeButton(mCancelTextResource, cancelClickListener);
    }
    else {
      builder.setNegativeButton(mCancelText, cancelClickListener);
    }
    return builder;
  }

  class ConfirmClickListener implements View.OnClickListener {

    private final EditText editText;

    ConfirmClickListener(EditText editText) {
      this.editText = editText;
    }

    @Override
    public void onClick(View view) {
      // Without a listener the text is dropped, but the dialog is still dismissed.
      if(mListener != null) {
        final String text = editText.getText().toString();
        mListener.onConfirm(text);
      }
      dismiss();
    }

  }

  class CancelClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      dismiss();
    }

  }

}
