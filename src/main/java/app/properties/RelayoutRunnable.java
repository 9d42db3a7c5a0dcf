/*
 * Runnable that ButtonClickListener posts 150 ms after a type-24 skip tap; holds that listener.
 */
package app.properties;

class RelayoutRunnable implements Runnable {

    final ButtonClickListener listener;

    RelayoutRunnable(ButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
    }
}
