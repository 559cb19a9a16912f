package net.bravavik.dialogs;

/**
 * The base of the dialogs that take their texts through setters and report through a listener.
 */
public abstract class SimpleDialogFragment extends BaseDialogFragment {
}
