package indi.shinado.piping.console;

/**
 * Hears the user connect the input to a next pipe ("->").
 */
public interface OnConnectionListener {

    void onConnect();
}
