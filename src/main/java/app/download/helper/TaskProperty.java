package app.download.helper;

import app.watch.util.Triple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A task's type/mode tag, and the filter a listener registers with. Types are bit flags: a
 * task of type 2 carries the bit that a filter of type 3 (1|2) holds, so the filter matches it.
 * Rules widen a filter to other types: a rule (mode, type, state) follows tasks of that type in
 * that mode (0 for any mode) through their states up to and including the given state.
 */
public class TaskProperty {
    public int[] types;
    public int mode;
    public boolean enabled = true;
    public transient List<Triple<Integer, Integer, DownloadStates.DownloadState>> rules = new ArrayList<>();

    public TaskProperty(int type, int mode) {
        this.types = new int[]{type};
        this.mode = mode;
    }

    public TaskProperty(int[] types) {
        this.types = types;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @SafeVarargs
    public final void setRules(Triple<Integer, Integer, DownloadStates.DownloadState>... rules) {
        this.rules = new ArrayList<>(Arrays.asList(rules));
    }

    public int[] getTypes() {
        return types;
    }

    public int getMode() {
        return mode;
    }

    /**
     * True when one of the types carries a bit of the given type.
     */
    public boolean hasType(int type) {
        for (int t : types) {
            if ((t & type) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the two properties share a type bit.
     */
    public boolean matches(TaskProperty other) {
        if (other == null) {
            return false;
        }
        for (int t : other.types) {
            if (hasType(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a rule follows a task of this type and mode in this state: the state is the rule's
     * own state, or one the task passes through before it (any state that is not terminal).
     */
    public boolean accepts(int type, int mode, DownloadStates.DownloadState state) {
        if (rules == null) {
            return false;
        }
        for (Triple<Integer, Integer, DownloadStates.DownloadState> rule : rules) {
            if ((rule.second & type) != 0 && (rule.first == 0 || (rule.first & mode) != 0)
                    && (state == rule.third || !DownloadStates.isTerminal(state))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only enabled tasks are kept in the database.
     */
    public boolean isNeedSaveToDB() {
        return enabled;
    }
}
