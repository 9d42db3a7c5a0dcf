/*
 * Keeps one process-wide set of named Handler references, grouped so that work posted through them
 * can be cancelled one group at a time or all at once. resetHandler gives callers a handler to
 * post on: it empties an existing one or creates a new one on the main looper. Because Java passes
 * references by value, a caller must assign the returned handler back to the field for a new
 * handler to be kept. Each cancel method drops all pending callbacks and messages from its group
 * and skips fields that are still null. cancelAll runs every group cancel, but the handlers listed
 * as in no group are left for their owners to clear.
 */
package com.example.myapp;

import android.os.Handler;
import android.os.Looper;

public class HandlerManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile HandlerManager instance;

    /**
     * The first check avoids locking once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from each creating an instance.
     */
    public static HandlerManager getInstance() {
        if (instance == null) {
            synchronized (HandlerManager.class) {
                if (instance == null) {
                    instance = new HandlerManager();
                }
            }
        }
        return instance;
    }

    /* cleared by cancelHandlersAtoM() */
    public Handler firstGroupHandler1, firstGroupHandler2, firstGroupHandler3, firstGroupHandler4, firstGroupHandler5,
            firstGroupHandler6, firstGroupHandler7, firstGroupHandler8, firstGroupHandler9, firstGroupHandler10,
            firstGroupHandler11, firstGroupHandler12, firstGroupHandler13;
    /* cleared by cancelHandlersNtoZLower() */
    public Handler secondGroupHandler1, secondGroupHandler2, secondGroupHandler3, secondGroupHandler4, secondGroupHandler5,
            secondGroupHandler6, secondGroupHandler7, secondGroupHandler8, secondGroupHandler9, secondGroupHandler10,
            secondGroupHandler11, secondGroupHandler12, secondGroupHandler13, secondGroupHandler14;

    /* cleared by cancelHandlersBtoE() */
    public Handler thirdGroupHandler1, thirdGroupHandler2, thirdGroupHandler3, thirdGroupHandler4;
    /* cleared by cancelHandlerF() */
    public Handler fourthGroupHandler;
    /* cleared by cancelHandlersGandH() */
    public Handler fifthGroupHandler1, fifthGroupHandler2;
    /* cleared by cancelHandlerI() */
    public Handler sixthGroupHandler;
    /* cleared by cancelHandlersJtoN() */
    public Handler seventhGroupHandler1, seventhGroupHandler2, seventhGroupHandler3, seventhGroupHandler4, seventhGroupHandler5;
    /* cleared by cancelHandlerO() */
    public Handler settingsReloadHandler;
    /* cleared by cancelHandlersPtoS() */
    public Handler ninthGroupHandler1, ninthGroupHandler2, ninthGroupHandler3, ninthGroupHandler4;
    /* cleared by cancelHandlersTandU() */
    public Handler tenthGroupHandler1, tenthGroupHandler2;
    /* cleared by cancelHandlerV() */
    public Handler eleventhGroupHandler;
    /* cleared by cancelHandlerW() */
    public Handler twelfthGroupHandler;
    /* cleared by cancelHandlerX() */
    public Handler thirteenthGroupHandler;
    /* cleared by cancelHandlerY() */
    public Handler fourteenthGroupHandler;

    /* cleared by cancelHandlersZandA0() */
    public Handler fifteenthGroupHandler1, fifteenthGroupHandler2;
    /* cleared by cancelHandlerB0() */
    public Handler sixteenthGroupHandler;
    /* cleared by cancelHandlersC0toE0() */
    public Handler seventeenthGroupHandler1, seventeenthGroupHandler2, seventeenthGroupHandler3;
    /* cleared by cancelHandlerF0() */
    public Handler eighteenthGroupHandler;
    /* MainFragment's first-resume start and its follow-up step; in no group */
    public Handler delayedStartHandler, delayedStartFollowUpHandler;
    /* InternalNotificationManager's banner queue and its three button actions; in no group */
    public Handler queueHandler, firstButtonHandler, secondButtonHandler, thirdButtonHandler;
    /* SlotMachineFragment's spin start and its three reels; in no group */
    public Handler spinStartHandler, leftReelHandler, midReelHandler, rightReelHandler;
    /* CouponNotificationReceiver's step back from the redeem page; in no group */
    public Handler pageHandler;
    /* AppUtils' height animation overshoot correction; in no group */
    public Handler animationHandler;
    /* the chat page: sticker group restore, sticker page scroll, message
     * list and sticker panel steps; in no group */
    public Handler stickerGroupRestoreHandler, stickerPageScrollHandler, messagesHandler, stickersHandler;

    /**
     * The groups are independent, so this order has no effect. The Handler objects stay in their
     * fields after cancelling and can be posted to again. Ungrouped handlers such as queueHandler
     * or the reel handlers keep their pending work.
     */
    public void cancelAll() {
        cancelHandlersAtoM();
        cancelHandlersNtoZLower();

        cancelHandlersBtoE();
        cancelHandlerF();
        cancelHandlersGandH();
        cancelHandlerI();
        cancelHandlersJtoN();
        cancelHandlerO();
        cancelHandlersPtoS();
        cancelHandlersTandU();
        cancelHandlerV();
        cancelHandlerW();
        cancelHandlerX();
        cancelHandlerY();
        cancelHandlersZandA0();
        cancelHandlerB0();
        cancelHandlersC0toE0();
        cancelHandlerF0();
    }

    /**
     * Example: passing null returns a new main-looper Handler, while passing an existing handler
     * empties its queue and returns that same object.
     */
    public Handler resetHandler(Handler handler) {
        if(handler != null) {
            // A null token tells Android to remove every callback and message on this handler, not
            // only those with a given token.
            handler.removeCallbacksAndMessages(null);
        }
        else {
            // The handler is bound to the main looper whatever thread calls this, so anything
            // posted to it runs on the UI thread.
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    /**
     * Pending runnables on fourthGroupHandler are dropped, not run; the handler remains usable
     * afterwards.
     */
    public void cancelHandlerF() {
        if (fourthGroupHandler != null) {
            fourthGroupHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears settingsReloadHandler only; null is skipped.
     */
    public void cancelHandlerO() {
        if (settingsReloadHandler != null) {
            settingsReloadHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A field stays null until a caller assigns it, so each check skips handlers that were never
     * set up instead of throwing a NullPointerException.
     */
    public void cancelHandlersAtoM() {
        if (firstGroupHandler1 != null) {
            firstGroupHandler1.removeCallbacksAndMessages(null);
        }

        if (firstGroupHandler2 != null) {
            firstGroupHandler2.removeCallbacksAndMessages(null);
        }

        if (firstGroupHandler3 != null) {
            firstGroupHandler3.removeCallbacksAndMessages(null);
        }

        if (firstGroupHandler4 != null) {
            firstGroupHandler4.removeCallbacksAndMessages(null);
        }

        if (firstGroupHandler5 != null) {
            firstGroupHandler5.removeCallbacksAndMessages(null);
        }

        if (firstGroupHandler6 != null) {
            firstGroupHandler6.removeCallbacksAndMessages(null);
        }

        if (firstGroupHandler7 != null) {
            firstGroupHandler7.removeCallbacksAndMessages(null);
        }

        if (firstGroupHandler8 != null) {
            firstGroupHandler8.removeCallbacksAndMessages(null);
        }

        if (firstGroupHandler9 != null) {
            firstGroupHandler9.removeCallbacksAndMessages(null);
        }

        if (firstGroupHandler10 != null) {
            firstGroupHandler10.removeCallbacksAndMessages(null);
        }

        if (firstGroupHandler11 != null) {
            firstGroupHandler11.removeCallbacksAndMessages(null);
        }

        if (firstGroupHandler12 != null) {
            firstGroupHandler12.removeCallbacksAndMessages(null);
        }

        if (firstGroupHandler13 != null) {
            firstGroupHandler13.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only thirteenthGroupHandler is touched here; cancelAll calls this after cancelHandlerW.
     */
    public void cancelHandlerX() {
        if (thirteenthGroupHandler != null) {
            thirteenthGroupHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Dropping sixthGroupHandler's queue leaves any runnable that is already running to finish.
     */
    public void cancelHandlerI() {
        if (sixthGroupHandler != null) {
            sixthGroupHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears three handlers; an unassigned one among them does not stop the others from being
     * cleared.
     */
    public void cancelHandlersC0toE0() {
        if (seventeenthGroupHandler1 != null) {
            seventeenthGroupHandler1.removeCallbacksAndMessages(null);
        }

        if (seventeenthGroupHandler2 != null) {
            seventeenthGroupHandler2.removeCallbacksAndMessages(null);
        }

        if (seventeenthGroupHandler3 != null) {
            seventeenthGroupHandler3.removeCallbacksAndMessages(null);
        }
    }

    /**
     * cancelAll calls this last among the group cancels.
     */
    public void cancelHandlerF0() {
        if (eighteenthGroupHandler != null) {
            eighteenthGroupHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears the two fifteenth-group handlers independently of each other.
     */
    public void cancelHandlersZandA0() {
        if (fifteenthGroupHandler1 != null) {
            fifteenthGroupHandler1.removeCallbacksAndMessages(null);
        }

        if (fifteenthGroupHandler2 != null) {
            fifteenthGroupHandler2.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The four third-group handlers are checked and cleared one by one, in field order.
     */
    public void cancelHandlersBtoE() {
        if (thirdGroupHandler1 != null) {
            thirdGroupHandler1.removeCallbacksAndMessages(null);
        }

        if (thirdGroupHandler2 != null) {
            thirdGroupHandler2.removeCallbacksAndMessages(null);
        }

        if (thirdGroupHandler3 != null) {
            thirdGroupHandler3.removeCallbacksAndMessages(null);
        }

        if (thirdGroupHandler4 != null) {
            thirdGroupHandler4.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Work posted to twelfthGroupHandler before this call will not run; work posted after it will.
     */
    public void cancelHandlerW() {
        if(twelfthGroupHandler != null) {
            twelfthGroupHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Applies the same null-skip rule to both tenth-group handlers.
     */
    public void cancelHandlersTandU() {
        if(tenthGroupHandler1 != null) {
            tenthGroupHandler1.removeCallbacksAndMessages(null);
        }

        if(tenthGroupHandler2 != null) {
            tenthGroupHandler2.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears all four ninth-group handlers, leaving the Handler objects themselves in place.
     */
    public void cancelHandlersPtoS() {
        if(ninthGroupHandler1 != null) {
            ninthGroupHandler1.removeCallbacksAndMessages(null);
        }

        if(ninthGroupHandler2 != null) {
            ninthGroupHandler2.removeCallbacksAndMessages(null);
        }

        if(ninthGroupHandler3 != null) {
            ninthGroupHandler3.removeCallbacksAndMessages(null);
        }

        if(ninthGroupHandler4 != null) {
            ninthGroupHandler4.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Covers the five seventh-group handlers, each guarded on its own.
     */
    public void cancelHandlersJtoN() {
        if(seventhGroupHandler1 != null) {
            seventhGroupHandler1.removeCallbacksAndMessages(null);
        }

        if(seventhGroupHandler2 != null) {
            seventhGroupHandler2.removeCallbacksAndMessages(null);
        }

        if(seventhGroupHandler3 != null) {
            seventhGroupHandler3.removeCallbacksAndMessages(null);
        }

        if(seventhGroupHandler4 != null) {
            seventhGroupHandler4.removeCallbacksAndMessages(null);
        }

        if(seventhGroupHandler5 != null) {
            seventhGroupHandler5.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Pending messages on fourteenthGroupHandler are discarded without being delivered.
     */
    public void cancelHandlerY() {
        if(fourteenthGroupHandler != null) {
            fourteenthGroupHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A handler that was never assigned is skipped, so calling this early is allowed.
     */
    public void cancelHandlerB0() {
        if(sixteenthGroupHandler != null) {
            sixteenthGroupHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears fourteen handlers; with cancelHandlersAtoM this covers the two largest groups.
     */
    public void cancelHandlersNtoZLower() {
        if (secondGroupHandler1 != null) {
            secondGroupHandler1.removeCallbacksAndMessages(null);
        }

        if (secondGroupHandler2 != null) {
            secondGroupHandler2.removeCallbacksAndMessages(null);
        }

        if (secondGroupHandler3 != null) {
            secondGroupHandler3.removeCallbacksAndMessages(null);
        }

        if (secondGroupHandler4 != null) {
            secondGroupHandler4.removeCallbacksAndMessages(null);
        }

        if (secondGroupHandler5 != null) {
            secondGroupHandler5.removeCallbacksAndMessages(null);
        }

        if (secondGroupHandler6 != null) {
            secondGroupHandler6.removeCallbacksAndMessages(null);
        }

        if (secondGroupHandler7 != null) {
            secondGroupHandler7.removeCallbacksAndMessages(null);
        }

        if (secondGroupHandler8 != null) {
            secondGroupHandler8.removeCallbacksAndMessages(null);
        }

        if (secondGroupHandler9 != null) {
            secondGroupHandler9.removeCallbacksAndMessages(null);
        }

        if (secondGroupHandler10 != null) {
            secondGroupHandler10.removeCallbacksAndMessages(null);
        }

        if (secondGroupHandler11 != null) {
            secondGroupHandler11.removeCallbacksAndMessages(null);
        }

        if (secondGroupHandler12 != null) {
            secondGroupHandler12.removeCallbacksAndMessages(null);
        }

        if (secondGroupHandler13 != null) {
            secondGroupHandler13.removeCallbacksAndMessages(null);
        }

        if (secondGroupHandler14 != null) {
            secondGroupHandler14.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Removes only eleventhGroupHandler's queue; no other field is read.
     */
    public void cancelHandlerV() {
        if(eleventhGroupHandler != null) {
            eleventhGroupHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears both fifth-group handlers; as with every cancel here, the fields keep their objects
     * for later posts.
     */
    public void cancelHandlersGandH() {
        if(fifthGroupHandler1 != null) {
            fifthGroupHandler1.removeCallbacksAndMessages(null);
        }

        if(fifthGroupHandler2 != null) {
            fifthGroupHandler2.removeCallbacksAndMessages(null);
        }
    }
}
