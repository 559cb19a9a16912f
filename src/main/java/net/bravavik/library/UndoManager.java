package net.bravavik.library;

import java.util.ArrayDeque;
import java.util.Deque;

import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;

/**
 * Keeps bounded undo and redo deques of transitions, oldest at the front and newest at the back.
 * The bound is the shared MaximumUndoFrames value.
 */
public final class UndoManager {

    public final static Fickle<Integer> MaximumUndoFrames = new Fickle<Integer>(UndoManager.DEFAULT_MAXIMUM_UNDO);

    public UndoManager() {
        // Any later change to MaximumUndoFrames trims this manager's histories through the
        // listener.
        MaximumUndoFrames.addOnChangeListener(new HistoryLimitListener());
    }
    class HistoryLimitListener implements Fickle.OnChangeListener<Integer> {
        @Override
        public void onChangeEvent(Integer numberOfUndos) {
            log.d("Number of undo history frames: "+numberOfUndos);
            // Drops the oldest entries until both histories fit the new limit, keeping the newest.
            while (undoHistory.size() > numberOfUndos) {
                undoHistory.pollFirst();
            }
            while (redoHistory.size() > numberOfUndos) {
                redoHistory.pollFirst();
            }
        }
    }

    /**
     * A transition is the record of {@link #before} and {@link #after} states for {@link UndoManager}.
     *<p>To store a transition in the {@link UndoManager} do not assign directly to the Transition.
     * Instead, use {@link UndoManager#registerUndoFrame(net.bravavik.library.UndoManager.Frame)} followed
     * by {@link UndoManager#addNewTransition(net.bravavik.library.UndoManager.Frame)}</p>
     *<p>Users of the {@code UndoManager} need to implement {@code Frame}.</p>
     */
    public static class Transition {

        public Frame before;
        public Frame after;

        Transition(Frame before, Frame after) {
            this.before = before;
            this.after = after;
        }
    }

    /**
     * A frame represents a user-undoable state. Examples of frames include, but are not limited to:
     * <ul><li>A string-based frame can store a single editable string in a {@code EditText}.</li>
     * <li>A selection frame can store the positional information of one or more selected objects</li>
     * <li>A multi-frame consisting of multiple frames within the scope of an application (an undoable action that affects multiple higher-level states)</li></ul>
     *<p>On undoing, {@code UndoManager} will "play back" the most recent {@link Transition} in {@link UndoManager}'s history. This will involve a call to {@link Frame#enact()} during
     * the undo process.</p>
     *<p>Whether undo/redo means a (real-time) UI action, or an action correlating to some persisted state change is a unique implementation detail to each {@link Frame} implementation.</p>
     */
    public static abstract class Frame {
        public abstract void enact();
    }

    public boolean hasTransientUndoFrame() {
        return transientUndoFrame != null;
    }

    /**
     * This records the state before an edit. addNewTransition pairs it with the state after and
     * clears it.
     */
    public void registerUndoFrame(Frame newFrame) {
        this.transientUndoFrame = newFrame;
    }

    public final void addNewTransition(Frame afterFrame) {
        // registerUndoFrame must come first. Otherwise before is null and undoing this transition
        // fails on enact().
        Frame beforeFrame = transientUndoFrame;
        transientUndoFrame = null;
        log.d("Storing new undo/redo frames.");
        // A new edit discards the redo branch.
        redoHistory.clear();
        storeUndo(new Transition(beforeFrame, afterFrame));
    }

    private final void storeUndo(Transition action) {
        log.d("Put a transition onto the undo history.");
        // The oldest transition is evicted before adding. Example: with a limit of 10, the 11th
        // store drops the first.
        if (undoHistory.size() >= MaximumUndoFrames.getValue()) {
            undoHistory.pollFirst();
        }
        undoHistory.offerLast(action);
    }

    private final void storeRedo(Transition action) {
        log.d("Put a transition onto the redo history.");
        if (redoHistory.size() >= MaximumUndoFrames.getValue()) {
            redoHistory.pollFirst();
        }
        redoHistory.offerLast(action);
    }

    public final void clear() {
        transientUndoFrame = null;
        undoHistory.clear();
        redoHistory.clear();
    }

    public final void undo() {
        // Takes the newest transition and restores its before state, then moves it to redo so redo
        // can replay its after state.
        Transition action = undoHistory.pollLast();
        if (action == null) {
            log.d("Nothing to undo.");
        } else {
            log.d("Undo to the previous history frame.");
            action.before.enact();
            storeRedo(action);
        }
    }

    public final void redo() {
        Transition action = redoHistory.pollLast();
        if (action == null) {
            log.d("Nothing to redo.");
        } else {
            log.d("Redo to the next history frame.");
            action.after.enact();
            storeUndo(action);
        }
    }

    /**
     * The capacity is only an initial size; the limit is enforced in storeUndo and storeRedo.
     */
    final private Deque<Transition> undoHistory = new ArrayDeque<Transition>(DEFAULT_MAXIMUM_UNDO);
    final private Deque<Transition> redoHistory = new ArrayDeque<Transition>(DEFAULT_MAXIMUM_UNDO);
    private Frame transientUndoFrame;

    private static Logs log = new Logs(new UndoLogContext());
    private static final int DEFAULT_MAXIMUM_UNDO = 10;

    static class UndoLogContext extends LogsContext {

    }
}
