package net.bravavik.dialogs;

import android.view.View;

/**
 * The base of the dialogs that take their texts through setters, each from a resource id or a
 * string, and report through a listener.
 */
public abstract class SimpleDialogFragment extends BaseDialogFragment {

  /** The string, or when it is null the resource's text (none for 0). */
  protected CharSequence text(int resource, String string) {
    return string != null ? string : resource == 0 ? null : getActivity().getString(resource);
  }

  /** Closes the dialog. */
  class DismissClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      dismiss();
    }
  }
}
