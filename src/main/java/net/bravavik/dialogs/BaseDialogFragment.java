/*
 * Builds a plain Dialog from optional parts. On each onCreateDialog, a subclass's build() receives
 * a fresh Builder, sets the parts it wants, and create() turns them into the dialog. The message,
 * custom view and list are stacked vertically in the order their setters are called. Buttons
 * gather in a separate row, which create() appends below them only if at least one was added. The
 * title is held apart and applied to the dialog itself.
 */
package net.bravavik.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A dialog fragment whose dialog is put together by build() from a title, a message, a custom
 * view, a list of items and two buttons, each part shown only when it is set.
 */
public abstract class BaseDialogFragment extends DialogFragment {

  public abstract Builder build(Builder builder);

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // getActivity() supplies the context, so the fragment must be attached; a new Builder is made
    // each time, so nothing carries over from an earlier dialog.
    return build(new Builder(getActivity())).create();
  }

  /**
   * Collects the parts of the dialog. A resource id of 0 leaves its part out.
   */
  public static class Builder {

    private final Context context;
    /**
     * Holds the stacked parts in call order and becomes the dialog's content view in create().
     */
    private final LinearLayout content;
    /**
     * Keeps LinearLayout's default horizontal orientation, so buttons sit side by side in the
     * order they are added.
     */
    private final LinearLayout buttons;
    private CharSequence title;

    public Builder(Context context) {
      this.context = context;
      content = new LinearLayout(context);
      content.setOrientation(LinearLayout.VERTICAL);
      buttons = new LinearLayout(context);
    }

    public Builder setTitle(int title) {
      // A resource id of 0 maps to null, which the CharSequence overload stores as no title.
      return setTitle(title == 0 ? null : context.getString(title));
    }

    public Builder setTitle(CharSequence title) {
      this.title = title;
      return this;
    }

    public Builder setMessage(int message) {
      return setMessage(message == 0 ? null : context.getString(message));
    }

    public Builder setMessage(CharSequence message) {
      if (message != null) {
        TextView text = new TextView(context);
        // These padding values are in pixels, not dp.
        text.setPadding(30, 20, 30, 20);
        text.setText(message);
        content.addView(text);
      }
      return this;
    }

    public Builder setView(View view) {
      content.addView(view);
      return this;
    }

    /** A list of the items, each shown in the row layout's text view. */
    public Builder setItems(CharSequence[] items, int rowLayout, int textViewId,
        AdapterView.OnItemClickListener listener) {
      ListView list = new ListView(context);
      list.setAdapter(new ArrayAdapter<CharSequence>(context, rowLayout, textViewId, items));
      list.setOnItemClickListener(listener);
      content.addView(list, new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      return this;
    }

    public Builder setPositiveButton(int text, View.OnClickListener listener) {
      return setPositiveButton(text == 0 ? null : context.getString(text), listener);
    }

    public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
      // Both button kinds go through addButton, so a positive button comes before a negative one
      // only when it is set first.
      return addButton(text, listener);
    }

    public Builder setNegativeButton(int text, View.OnClickListener listener) {
      return setNegativeButton(text == 0 ? null : context.getString(text), listener);
    }

    public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
      return addButton(text, listener);
    }

    private Builder addButton(CharSequence text, View.OnClickListener listener) {
      if (text != null) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        buttons.addView(button);
      }
      return this;
    }

    public Dialog create() {
      Dialog dialog = new Dialog(context);
      if (title != null) {
        dialog.setTitle(title);
      }
      // An empty row is left out, so a dialog without buttons gets no extra child under its
      // content.
      if (buttons.getChildCount() > 0) {
        content.addView(buttons);
      }
      dialog.setContentView(content);
      return dialog;
    }
  }
}
