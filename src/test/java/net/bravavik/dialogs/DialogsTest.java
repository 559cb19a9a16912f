/*
 * Robolectric tests that show each dialog fragment on a real FragmentActivity. Each test finds the
 * dialog's views by walking its window's view tree, then clicks them to check what the listeners
 * receive and that the dialog closes. Each test also shows a second dialog, without a listener or
 * with a different button, to cover the path the first one didn't take.
 */
package net.bravavik.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private FragmentActivity activity;

    @Before
    public void startActivity() {
        // setup() drives the activity through create, start and resume, so its fragment manager
        // can commit the dialogs' show transactions.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        // The root itself is checked first, then its children depth-first, so the results follow
        // the view tree's order.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    private static <T extends View> List<T> find(Dialog dialog, Class<T> type) {
        // Starting at the decor view covers the title as well as the content.
        return find(dialog.getWindow().getDecorView(), type, new ArrayList<T>());
    }

    private static Button button(Dialog dialog, String text) {
        for (Button button : find(dialog, Button.class))
            if (text.contentEquals(button.getText())) return button;
        throw new AssertionError("no button " + text);
    }

    private Dialog shown() {
        // show() commits its fragment transaction on the main looper, so the looper has to run
        // before the dialog exists.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void textDialogHandsTheEditedTextOn() {
        // A one-element array lets the anonymous listener record a value that the test reads
        // afterwards.
        final String[] confirmed = {null};
        new TextEditDialogFragment().setTitleText("Rename").setInitialText("old").setConfirmText("OK").setCancelText("Cancel")
            .setOnConfirmListener(new TextEditDialogFragment.OnConfirmListener() {
                public void onConfirm(String input) {
                    confirmed[0] = input;
                }
            }).show(activity);
        Dialog dialog = shown();
        assertTrue(dialog.isShowing());
        EditText edit = find(dialog, EditText.class).get(0);
        assertEquals("old", edit.getText().toString());
        edit.setText("new");
        button(dialog, "OK").performClick();
        assertEquals("new", confirmed[0]);
        assertFalse(dialog.isShowing());

        // Without a listener, confirming only closes the dialog.
        new TextEditDialogFragment().setConfirmText("OK").show(activity);
        Dialog second = shown();
        button(second, "OK").performClick();
        assertFalse(second.isShowing());
    }

    @Test
    public void messageDialogConfirmsOnlyOnConfirm() {
        final int[] confirms = {0};
        MessageDialogFragment.OnConfirmListener listener = new MessageDialogFragment.OnConfirmListener() {
            public void onConfirm() {
                confirms[0]++;
            }
        };
        new MessageDialogFragment().setTitleText("Remove all").setMessageText("Sure?").setConfirmText("OK")
            .setCancelText("Cancel").setOnConfirmListener(listener).show(activity);
        Dialog dialog = shown();
        boolean hasMessage = false;
        // The title and buttons are TextViews too, so every one is scanned for the message.
        for (TextView text : find(dialog, TextView.class)) hasMessage |= "Sure?".contentEquals(text.getText());
        assertTrue(hasMessage);
        button(dialog, "Cancel").performClick();
        // Cancel must close the dialog without reaching the listener.
        assertEquals(0, confirms[0]);
        assertFalse(dialog.isShowing());

        new MessageDialogFragment().setConfirmText("OK").setCancelText("Cancel").setOnConfirmListener(listener).show(activity);
        button(shown(), "OK").performClick();
        // The counter is shared by both dialogs, so 1 means only the second dialog's OK called it.
        assertEquals(1, confirms[0]);
    }

    @Test
    public void listDialogShowsItemsInTheRowLayoutAndPassesTheIndex() {
        final int[] chosen = {-1};
        new ListDialogFragment2().setTitleText("Job").setItems(new String[] {"View", "Remove"})
            .setLayout(android.R.layout.simple_list_item_1, android.R.id.text1).setCancelText("Cancel")
            .setOnSelectListener(new ListDialogFragment2.OnSelectListener() {
                public void onSelect(int index) {
                    chosen[0] = index;
                }
            }).show(activity);
        Dialog dialog = shown();
        ListView list = find(dialog, ListView.class).get(0);
        // getView with no view to recycle builds row 1 from the row layout, which checks that
        // items land in the given text view id.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Remove", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Position 1 is the index the select listener must receive.
        list.performItemClick(row, 1, 1);
        assertEquals(1, chosen[0]);
        assertFalse(dialog.isShowing());

        new ListDialogFragment2().setItems(new String[] {"Only"}).show(activity);
        Dialog second = shown();
        ListView secondList = find(second, ListView.class).get(0);
        // A null view is enough here, since the item click handling reads only the position.
        secondList.performItemClick(null, 0, 0);
        assertFalse(second.isShowing());
    }
}
