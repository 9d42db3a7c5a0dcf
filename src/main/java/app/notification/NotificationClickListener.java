/*
 * Click handler for the detail button of a marketing banner. It gives haptic feedback at once,
 * then dismisses the banner and afterwards runs the request's first action, both delayed on the
 * shared first-button handler.
 */
package app.notification;

import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.example.myapp.HandlerManager;
import com.example.myapp.MyApplication;

class NotificationClickListener implements View.OnClickListener {
    final InternalNotificationManager manager;
    final NotificationRequest notificationRequest;

    NotificationClickListener(InternalNotificationManager manager, NotificationRequest notificationRequest) {
        this.manager = manager;
        this.notificationRequest = notificationRequest;
    }

    @Override
    public void onClick(View clickedView) {
        clickedView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // The handler is stored back into firstButtonHandler, the same slot that the regular first
        // button's click uses.
        Handler h = (HandlerManager.getInstance().firstButtonHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().firstButtonHandler));
        h.postDelayed(() -> {
            try {
                manager.dismissNotification(clickedView);
            } catch (Exception e) {
            }
        }, 180);
        // The delay is 300 ms plus or minus 50: 250 on low memory and 350 otherwise. Either way
        // the action runs after the dismissal posted at 180 ms.
        h.postDelayed(() -> {
            try {
                if (notificationRequest.firstAction != null) {
                    notificationRequest.firstAction.run();
                }
            } catch (Exception e) {
            }
        }, (MyApplication.getInstance().hasLowMemory() ? -50 : 50) + 300L);
    }
}
