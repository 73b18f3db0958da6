/*
 * Interface with two no-argument hooks, onStart and onStop, neither returning a value.
 */
package app.registry;

public interface Callback {
    public void onStart();
    public void onStop();
}
