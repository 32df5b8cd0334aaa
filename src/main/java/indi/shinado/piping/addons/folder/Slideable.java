package indi.shinado.piping.addons.folder;

/**
 * A menu that slides open and closed.
 */
public interface Slideable {

    interface OnSlideStatusChangeListener {
        void onSlideStatusChanged(int oldState, int newState);
    }
}
