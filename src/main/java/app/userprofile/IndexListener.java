/*
 * Callback receiving the new current index and whether that item is visible.
 */
package app.userprofile;

public interface IndexListener
{
    void onIndexChanged(int currentIndex, boolean isCurrentItemVisible);
}
