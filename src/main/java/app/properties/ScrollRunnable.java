/*
 * Runnable that ButtonClickListener posts 150 ms after a type-25 skip off the consent page; holds
 * that listener.
 */
package app.properties;

class ScrollRunnable implements Runnable {

    final ButtonClickListener listener;

    ScrollRunnable(ButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
    }
}
