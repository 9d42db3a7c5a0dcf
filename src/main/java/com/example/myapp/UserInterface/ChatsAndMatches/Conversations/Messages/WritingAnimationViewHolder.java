/*
 * Drives a recycler row that plays a typing indicator built from three Lottie clips: intro, loop
 * and outro. Each clip and its starting progress are chosen from how long ago the profile's cached
 * last-seen date lies, measured against AppConfigService's synced time. checkLottieAnimationState
 * is called by the owner, by a delayed runnable and by the animator listener whenever a clip ends
 * or repeats. Each call re-reads the timestamp and moves the sequence on, with
 * currentAnimationResId and nextAnimationResId carrying the phase between calls. When the date is
 * missing or too old, fallbackCallback lets the owner restore its default row.
 */
package com.example.myapp.UserInterface.ChatsAndMatches.Conversations.Messages;

import app.util.Logger;

import R.DoneCallback;

import android.animation.Animator;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.RenderMode;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.MainActivity;
import com.example.myapp.ResourceIds;
import com.example.myapp.StringIds;

import java.util.Date;

public class WritingAnimationViewHolder extends RecyclerView.ViewHolder {
    /**
     * This handler is created on the looper of the constructing thread. It only ever holds
     * checkStateRunnable, and every check removes that runnable before deciding again.
     */
    private final Handler animationHandler = new Handler();
    /**
     * Key into DataCachingManager's last-seen dates. A null or empty value turns every check into
     * a no-op, including the fallback.
     */
    private final String         profileId;
    private final DoneCallback fallbackCallback;
    final         LottieAnimationView       writingAnimationView;
    public        View              indicatorView;
    public final  View              rowView;
    /**
     * Raw resource id of the phase in play. 0 means no clip has started, and only that state lets
     * the start-delay and intro branches run.
     */
    private       int               currentAnimationResId  = 0;
    /**
     * onAnimationStart copies this value into currentAnimationResId. Holding the outro id here
     * forces the outro branch even after 6250 ms.
     */
    private       int               nextAnimationResId     = 0;

    private final Runnable checkStateRunnable    = () -> {
        Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationLoopDebug:      - checkLottieAnimationStateDelayedRunnable");
        checkLottieAnimationState();
    };

    private final Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) {
            // Starting a clip advances the phase immediately. Playing the intro sets
            // currentAnimationResId to the loop id, and playing the outro sets it back to 0.
            currentAnimationResId = nextAnimationResId;
        }
        @Override public void onAnimationEnd(Animator animation) {
            Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationDebug:      - writingIndicatorLottieAnimatorListener() - onAnimationEnd() ");
            // The listener is removed around the state check and added back after it. The check
            // also adds the listener itself just before it plays.
            writingAnimationView.removeAnimatorListener(animationListener);
            Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationLoopDebug:      - writingIndicatorLottieAnimatorListener - onAnimationEnd");
            checkLottieAnimationState();
            writingAnimationView.addAnimatorListener(animationListener);
        }
        @Override public void onAnimationCancel(Animator animation) { }
        @Override public void onAnimationRepeat(Animator animation) {
            Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationDebug:      - writingIndicatorLottieAnimatorListener() - onAnimationRepeat()");
            writingAnimationView.removeAnimatorListener(animationListener);
            // The repeating clip is cancelled first so that isAnimating() is false; otherwise the
            // check would return at its isAnimating guard and the clip would keep looping.
            writingAnimationView.cancelAnimation();
            Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationLoopDebug:      - writingIndicatorLottieAnimatorListener - onAnimationRepeat");
            checkLottieAnimationState();
            writingAnimationView.addAnimatorListener(animationListener);
        }
    };


    /**
     *
     * @param itemView This view should contain an empty lottie animation view and whichever other
     *                 indications of a writing profile we need in the chat room.
     *                 Dots "..." for showing the profile currently is writing a message, for example.
     * @param profileId It is used to get the latest details about the profile who is typing.
     * @param fallbackCallback An interface to know when the animation has finished to show again
     *                         the default view in the chat room.
     */
    public WritingAnimationViewHolder(View itemView, String profileId, DoneCallback fallbackCallback) {
        super(itemView);
        Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationDebug:      - ChatviewRedesignedWritingAnimationViewHolder()");
        this.rowView = itemView;
        this.profileId = profileId;
        this.fallbackCallback = fallbackCallback;
        // writingAnimationView is used later without a null check, so the row layout must contain
        // a view with that id.
        this.indicatorView = rowView.findViewById(ResourceIds.writingIndicatorView);
        this.writingAnimationView = rowView.findViewById(ResourceIds.writingAnimationView);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            this.writingAnimationView.setRenderMode(RenderMode.SOFTWARE);
        }
    }

    // ------

    public void checkLottieAnimationState(){
        // Any pending delayed check is dropped first, so at most one check stays scheduled.
        animationHandler.removeCallbacks(checkStateRunnable);

        if (profileId == null || profileId.isEmpty())
            return;

        // The cached last-seen date for profileId is the reference point for every phase below.
        Date       lastSeenDate = DataCachingManager.getInstance().getLastSeenDate(profileId);

        // A missing date calls fallbackCallback. When a date exists but isAnimating() is true, the method
        // returns without changing any state.
        if (lastSeenDate == null || this.writingAnimationView.isAnimating()) {
            if (lastSeenDate == null){
                Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationLoopDebug:      - checkLottieAnimationState() - date is null -> should NOT show anything");

                fallbackCallback.onDone();
            }
            return;
        }

        AppConfigService configService      = AppConfigService.getInstance();
        long       currentTime  = configService.getSyncedTimeMillis(true);

        // Phases by elapsed ms: below 250 wait, 250 to 750 intro, 750 to 5750 loop, 5750 to 6250
        // outro, and later cleared. The first two phases apply only while currentAnimationResId is
        // 0.
        long millisSinceLastProfileWritingSocketEvent = currentTime - lastSeenDate.getTime();
        Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationLoopDebug:      - checkLottieAnimationState() - millisSinceLastProfileWritingSocketEvent = " + millisSinceLastProfileWritingSocketEvent);

        int     introPhaseLocalDurationThreshold = 500;
        int     animationStartDelay = 250;
        float   currentLottieResProgress;

        // Need to start animation
        if (millisSinceLastProfileWritingSocketEvent < animationStartDelay && this.currentAnimationResId == 0) {
            Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationLoopDebug:      - checkLottieAnimationState() - has to wait startDelay - currentLottieResProgress = " + 0f);
            // Waits out the rest of the 250 ms start delay. For example, 100 ms after the event
            // the check runs again in 150 ms.
            animationHandler.postDelayed(checkStateRunnable, animationStartDelay - millisSinceLastProfileWritingSocketEvent);
            return;

        }
        else if (millisSinceLastProfileWritingSocketEvent < (animationStartDelay + introPhaseLocalDurationThreshold) && this.currentAnimationResId == 0) {
            // Intro progress is the share of the 500 ms intro window already passed. At 500 ms
            // elapsed it is (500 - 250) / 500 = 0.5.
            currentLottieResProgress = (millisSinceLastProfileWritingSocketEvent - animationStartDelay) / (float) introPhaseLocalDurationThreshold;

            Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationLoopDebug:      - checkLottieAnimationState() - should show intro - currentLottieResProgress = " + currentLottieResProgress);

            this.currentAnimationResId = StringIds.introResId;
            this.nextAnimationResId = StringIds.loopResId;
        }
        else if (millisSinceLastProfileWritingSocketEvent < 5750){
            long     animationDuration = 1000;
            long     millisSinceLastProfileWritingSocketEvent_ = millisSinceLastProfileWritingSocketEvent - 750;
            // Loop progress is the position within a 1000 ms cycle counted from 750 ms, which
            // keeps repeated checks in step with the event time. At 2900 ms elapsed it is (2150 %
            // 1000) / 1000 = 0.15.
            currentLottieResProgress = (millisSinceLastProfileWritingSocketEvent_ % (float) animationDuration) / (float) animationDuration;

            Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationLoopDebug:      - checkLottieAnimationState() - should show loop - currentLottieResProgress = " + currentLottieResProgress);

            this.currentAnimationResId = StringIds.loopResId;
            this.nextAnimationResId = StringIds.outroResId;
        }
        else if (millisSinceLastProfileWritingSocketEvent < 6250 || nextAnimationResId == StringIds.outroResId){
            int     outroLocalDurationThreshold = 500;
            long    outroOffset = 5750;
            // Outro progress counts over 500 ms from 5750 ms. At 6000 ms elapsed it is (6000 -
            // 5750) / 500 = 0.5.
            currentLottieResProgress = (millisSinceLastProfileWritingSocketEvent - outroOffset) / (float) outroLocalDurationThreshold;

            Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationLoopDebug:      - checkLottieAnimationState() - should show outro - currentLottieResProgress = " + currentLottieResProgress);

            this.currentAnimationResId = StringIds.outroResId;
            this.nextAnimationResId = 0;
        }
        else {
            Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationLoopDebug:      - checkLottieAnimationState() - date is too long ago -> should NOT show anything. millisSinceLastProfileWritingSocketEvent: " + millisSinceLastProfileWritingSocketEvent);

            this.currentAnimationResId = 0;
            this.nextAnimationResId = 0;
            // The composition is cleared only when the view holds a LottieDrawable that still has
            // one, so no leftover frame stays visible before fallbackCallback runs.
            if (writingAnimationView.getDrawable() instanceof LottieDrawable && ((LottieDrawable) writingAnimationView.getDrawable()).getComposition() != null) {
                ((LottieDrawable) writingAnimationView.getDrawable()).clearComposition();
            }
            fallbackCallback.onDone();
            return;
        }

        Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationLoopDebug:      - checkLottieAnimationState() - should start animation");
        // The clip is loaded synchronously from raw resources on the calling thread. If no
        // composition results, the previous one stays and the progress and playback below apply to
        // it.
        LottieResult result = LottieCompositionFactory.fromRawResSync(MainActivity.getInstance(), this.currentAnimationResId);
        if (result.getValue() != null){
            this.writingAnimationView.setComposition((LottieComposition) result.getValue());
            Logger.log("ChatviewRedesignedWritingAnimationViewHolder", "writingAnimationLoopDebug:      - checkLottieAnimationState() - duration: " + ((LottieComposition) result.getValue()).getDuration());
        }

        // Progress is set before playing, so the clip starts at the point that matches the elapsed
        // time instead of at its first frame.
        this.writingAnimationView.setProgress(currentLottieResProgress);
        this.writingAnimationView.addAnimatorListener(animationListener);
        this.writingAnimationView.playAnimation();
    }
}
