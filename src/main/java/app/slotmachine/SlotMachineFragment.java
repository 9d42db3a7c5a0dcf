/*
 * Runs a slot-machine screen driven by local broadcasts. The status reply builds the three symbol
 * reels, eight counter wheels and the spin button; a click checks the balance and asks DataService
 * to start a spin. The start reply stores the drawn coils and spins the reels; when the last reel
 * stops, stopReel requests confirmation, and the confirm reply plays the result sound and
 * re-enables the button. Package-private static fields carry game values between the receivers and
 * this fragment and are reset in onPause. Background executors poll reel and wheel flags and hop
 * back to the UI thread through MainActivity.
 */
package app.slotmachine;

import app.util.AppUtils;

import app.notifications.NotificationManager2;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.Logger;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.HandlerManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.DrawableIds;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.R;
import com.example.myapp.ResourceIds;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Slot-machine screen: the three reels, the balance and max-win counter wheels, the spin button and the sound.
 */
public class SlotMachineFragment extends BaseFragment {

    public static boolean isDemoMode() {
        return false;
    }

    public static final String[] freeGameKeys = {
            "ID_Casino_free_game_from_start",
            "ID_Casino_pay_game_from_start",
            "ID_Casino_free_game_from_menu",
            "ID_Casino_pay_game_from_menu",
            "ID_Casino_not_show_on_start"
    };

    public static final String[] startShowKeys = {
            "ID_Casino_show_from_menu",
            "ID_Casino_show_from_start",
    };

    public static boolean gameActive = false;

    /** Reel positions the intro animation snaps to. */
    private static int leftReelPosition = 0, midReelPosition = 0, rightReelPosition = 0;

    /**
     * Symbol index the left reel spins to, set by the start reply. It is -1 until a reply arrives
     * and again after onPause.
     */
    static int coilOne = -1;

    /**
     * Symbol index for the middle reel, set together with coilOne.
     */
    static int coilTwo = -1;

    /**
     * Symbol index for the right reel; onSpinResult picks its sound from all three coils.
     */
    static int coilThree = -1;

    /**
     * Price of one spin, set by the status, start and confirm replies. The click handler compares
     * the balance with it, and a value of 0 shows the plain button label.
     */
    static int spinCost = -1;

    /**
     * Balance shown on the five balance wheels. It is read from DataService on the first try and
     * clamped to 0..99999 before drawing.
     */
    private static int balanceHearts = -1;

    /**
     * Max win from the status reply, shown on three wheels; values above 999 are cut to their last
     * three digits.
     */
    static int maxWinHearts = -1;

    /**
     * Set by updateSpinButton; while it is true, a click starts a spin whatever the balance.
     */
    private static boolean freeGame = false;

    /**
     * Symbol labels from the status reply, handed to each ReelView by initReels.
     */
    static int[] winLabels = null;

    private static boolean fragmentAlive = false;

    /**
     * Reel width in pixels (slotHeight below holds the height), both computed by computeSlotSizes
     * from the screen size.
     */
    public static int slotWidth;

    public static int slotHeight;

    /**
     * The receivers post delayed tasks on this button without a null check, so setupSpinButton is
     * expected to have set it during the status reply first.
     */
    CustomBackgroundButton spinButton;

    /**
     * Inflated layout; the package's receivers also look views up through it.
     */
    View rootView;

    private View panelView;

    private TextView hintView;

    /**
     * Stays false until the status receiver's one-millisecond task runs; updateCounterCells does
     * nothing before then.
     */
    boolean layoutReady = false;

    /**
     * Symbol reels created by initReels; each one reports its stop through stopReel with index 1,
     * 2 or 3.
     */
    private ReelView leftReel, midReel, rightReel;

    /**
     * Counter wheels: 0 to 2 show the max-win digits and 3 to 7 the balance digits. Each wheel's
     * callback sets the matching reelReady slot.
     */
    private SlotMachineWheel reelCell0, reelCell1, reelCell2, reelCell3,
            reelCell4, reelCell5, reelCell6, reelCell7;

    /**
     * Sound button images, decoded on a worker thread in setupButtons; they are null until that
     * finishes.
     */
    private Bitmap soundOnBitmap, soundOffBitmap;

    /**
     * Created on a worker thread by the constructor, so it can be null for a short time; every use
     * checks for null first.
     */
    private SoundEffectPlayer soundPlayer;

    /**
     * Main-looper handler for counter-wheel rolls. Its queue is cleared before each new batch, so
     * an older update cannot land after a newer one.
     */
    private Handler uiHandler;

    /**
     * Executors for startPositionPolling and startUpdateTimer, kept in fields so the stop methods
     * can shut them down.
     */
    private ScheduledExecutorService spinExecutor, updateExecutor;

    /**
     * Source of the jittered start delays for the reels and the balance wheels.
     */
    private Random random;

    /**
     * True while an update timer runs; startUpdateTimer starts no second timer until
     * stopUpdateTimer clears this flag.
     */
    private boolean updating;
    // false between the start reply and the confirm reply
    boolean spinPending = true;
    // set once a start reply has arrived
    boolean freePlayActive = false;

    private int reelCount = 4;

    /**
     * One flag per counter wheel, indexed like reelCell0 to reelCell7. All start true, and each
     * wheel's callback sets its own slot back to true.
     */
    private boolean[] reelReady = {true, true, true, true, true, true, true, true};

    /**
     * True only when createReelCells ended with no wheel left unbuilt; updateCounterCells draws
     * nothing while it is false.
     */
    private boolean reelCellsCreated = false;

    /**
     * Lets onResume re-register the five receivers that onPause dropped, without registering them
     * twice after onCreateView.
     */
    private boolean receiversRegistered = false;

    public SlotMachineFragment() {
        // Creates the sound player off the main thread.
        ScheduledExecutorService loader = Executors.newSingleThreadScheduledExecutor();
        loader.schedule(() -> {
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
                if (soundPlayer == null) {
                    soundPlayer = new SoundEffectPlayer();
                    SharedPreferences casinoPrefs = SharedPreferencesManager.casinoPrefs();
                    // Restores the saved volume setting; when nothing is stored, sound starts on.
                    soundPlayer.setVolumeEnabled(casinoPrefs.getBoolean("sound_on", true));
                }
            } catch (Throwable ex) {
                CrashReporter.report(ex);
            }
        }, 0, TimeUnit.MILLISECONDS);
        // shutdown still lets the already scheduled task run, after which the thread ends.
        loader.shutdown();
    }

    /**
     * Stores the sound preference together with the session's API key.
     */
    public static void saveSoundSetting(Context context, boolean soundEnabled) {
        // Without a session nothing is saved. Otherwise this writes the flag the constructor reads
        // back, plus the session's API key.
        if (DataService.getInstance().getSession() == null) {
            return;
        }
        String apiKey = DataService.getInstance().getSession().getApiKey();

        SharedPreferences casinoPrefs = SharedPreferencesManager.casinoPrefs();
        SharedPreferences.Editor editor = casinoPrefs.edit();
        editor.putBoolean("sound_on", soundEnabled);
        editor.putString("api_key", apiKey);
        editor.apply();
    }

    /**
     * Stores the session's API key, optionally today's date, and optionally the auto-show setting.
     */
    public static void saveGameState(Context context, boolean updateDate, boolean setAutoShow, boolean autoShowEnabled) {
        if (DataService.getInstance().getSession() == null) {
            return;
        }
        String apiKey = DataService.getInstance().getSession().getApiKey();

        Date date = new Date();
        // Today's date as yyyy-MM-dd, stored only when updateDate is set.
        String today = AppUtils.formatDateInBerlin(date, "yyyy-MM-dd");

        SharedPreferences casinoPrefs = SharedPreferencesManager.casinoPrefs();
        SharedPreferences.Editor editor = casinoPrefs.edit();
        if (updateDate) {
            editor.putString("last_date", today);
        }
        editor.putString("api_key", apiKey);
        editor.apply();
        // Auto-show is written through SharedPreferencesManager after the editor's apply, and only
        // when setAutoShow is true.
        if (setAutoShow) {
            SharedPreferencesManager.getInstance().setAutoShowCasino(casinoPrefs, autoShowEnabled);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.slot_machine_fragment, container, false);
        panelView = rootView.findViewById(R.id.loading_panel);
        hintView = rootView.findViewById(ResourceIds.hintText);
        random = new Random();
        // Set here and cleared in onDestroy.
        fragmentAlive = true;

        // The status reply builds the reels and wheels; start, confirm and error replies drive a
        // play. All five are dropped again in onPause.
        registerReceivers();
        return rootView;
    }

    private void registerReceivers() {
        // Registered on the application's LocalBroadcastManager, so only broadcasts sent through
        // that same manager reach these receivers.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MyApplication.getInstance());
        // Balance-update broadcasts only redraw the counter wheels.
        broadcastManager.registerReceiver(countersReceiver, new IntentFilter("API_API_COUNTER_CREDIT_BALANCE_REQUEST_FINISHED"));
        broadcastManager.registerReceiver(statusReceiver, new IntentFilter("NOTIF_API_GET_CASINO_STATUS_REQUEST_FINISHED"));
        broadcastManager.registerReceiver(startReceiver, new IntentFilter("NOTIF_API_POST_CASINO_START_PLAY_REQUEST_FINISHED"));
        broadcastManager.registerReceiver(confirmReceiver, new IntentFilter("NOTIF_API_POST_CASINO_PLAY_CONFIRMATION_REQUEST_FINISHED"));
        broadcastManager.registerReceiver(errorReceiver, new IntentFilter("NOTIF_API_REQUEST_ERROR"));
        receiversRegistered = true;
    }

    @Override
    public void onDestroy() {
        fragmentAlive = false;
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        // Shuts down both background executors; a tick that is already running still finishes.
        stopPollingTask();
        stopUpdateTimer();
        HandlerManager.getInstance().cancelAll();

        // A play was started but not confirmed yet: confirm it now.
        if (!spinPending && freePlayActive) {
            DataService dataService = DataService.getInstance();
            // Skipped when there is no casino state or its status is 404. The confirm reply may
            // arrive after the receivers are dropped below.
            if (dataService.getCasinoState() != null && dataService.getCasinoState().getStatus() != 404) {
                dataService.confirmCasinoPlay(dataService.getCasinoState().getId());
            }
        }

        super.onPause();

        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(countersReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(statusReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(startReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(confirmReceiver);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(errorReceiver);
        receiversRegistered = false;

        // Reset static fields
        gameActive = false;
        // With the statics cleared, the next status reply rebuilds everything from scratch, and
        // the intro then snaps every reel to symbol 0.
        leftReelPosition = 0;
        midReelPosition = 0;
        rightReelPosition = 0;
        coilOne = -1;
        coilTwo = -1;
        coilThree = -1;
        spinCost = -1;
        balanceHearts = -1;
        maxWinHearts = -1;
        freeGame = false;
        winLabels = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause the receivers are missing, so they are registered again here.
        if (!receiversRegistered) {
            registerReceivers();
        }
        // spinButton exists only after a status reply, so a resume before that starts no timer.
        if (spinButton != null) {
            startUpdateTimer();
        }
        if (soundPlayer != null) {
            // Re-applies the volume only when it is on; a muted player stays muted.
            if (soundPlayer.isVolumeEnabled()) {
                soundPlayer.setVolumeEnabled(true);
            }
        }
    }

    @Override
    public void onStop() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = rootView.findViewById(ResourceIds.title);
        title.setText(AppUtils.formatSpannableText(getResources().getString(StyleResourceIds.casinoTitle), title.getTextSize()));
        hideCounter(true);
    }

    final void setupSpinButton() {
        Context ctx = getActivity().getApplicationContext();
        spinButton = rootView.findViewById(ResourceIds.spinButton);
        // Stays disabled until the status receiver's final task enables it, about a second later.
        if (ctx != null) {
            spinButton.setEnabled(false);
        }
        spinButton.setOnClickListener(view -> {
            // If we have disabled button.
            if ((spinButton != null) && (!spinButton.isEnabled()))
                return;

            // Ignores taps while a symbol reel spins or any counter wheel is still rolling.
            if (!(allReelsReady() && allReelsStopped())) {
                return;
            }

            DataService dataService = DataService.getInstance();
            // A free game skips the price check. For example, a balance of 40 with spinCost 50
            // opens the buy-credits offer instead.
            if ((dataService.getBalance() >= spinCost) || freeGame) {
                if (soundPlayer != null) {
                    soundPlayer.playSpinStart();
                }
                // Stays disabled until the confirm or error receiver re-enables it; the start
                // reply arrives through CasinoStartReceiver.
                setSpinEnabled(false);
                dataService.startSpin();
            } else {
                showBuyCreditsPage();
                // Also resets the DataService counter and hides the hint.
                hideCounter(false);
            }
        });
    }

    // Not enough balance: offers the page to buy credits.
    private void showBuyCreditsPage() {
        // Navigation happens only when the notification's action runs, not here.
        HashMap params = NotificationManager2.getInstance().getStore().buildWithAction(() ->
                NavigationManager.getInstance().goToPage(Identifiers.PageIdentifier.Page_BuyCredits, null)
        );
        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, params);
    }

    private void showWinNotification(int winAmount) {
        // Called from onSpinResult, so this also fires when the profit is 0.
        HashMap params = NotificationManager2.getInstance().getStore().buildCounterParams(winAmount);
        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, params);
    }

    // Enables or disables the spin button while a spin is in flight.
    final void setSpinEnabled(boolean enabled) {
        // Delayed tasks can fire after the fragment has left its activity; in that case the call
        // is ignored.
        if ((spinButton != null) && (getActivity() != null))
            spinButton.setEnabled(enabled);
    }

    /**
     * Redraws the counter wheels on each balance broadcast, re-reading the balance from
     * DataService.
     */
    private final BroadcastReceiver countersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCounters();
        }
    };

    /**
     * Handles the reply to a casino status request.
     */
    private final BroadcastReceiver statusReceiver = new CasinoStatusReceiver(this);

    /**
     * Handles the reply to a start-play request.
     */
    private final BroadcastReceiver startReceiver = new CasinoStartReceiver(this);

    /**
     * Handles the reply to a confirm-play request.
     */
    private final BroadcastReceiver confirmReceiver = new CasinoConfirmReceiver(this);

    /**
     * Re-enables spinning after a failed start or confirm request.
     */
    private final BroadcastReceiver errorReceiver = new CasinoErrorReceiver(this);

    /**
     * Needs initReels and createReelCells to have run, because it reads the three reels and
     * reelCell3 directly.
     */
    final void computeSlotSizes() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        MainActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Margin is 5 dp rounded to pixels. For example, 1080 x 1920 at density 3 gives margin 15,
        // container 972, slotHeight 480 and slotWidth (972 - 30) / 3 = 314.
        int margin = (int) (5.0f * getResources().getDisplayMetrics().density + 0.5f);
        int containerWidth = 90 * width / 100;
        slotHeight = 25 * height / 100;
        slotWidth = ((containerWidth - margin) - margin) / 3;
        RelativeLayout.LayoutParams leftReelParams = (RelativeLayout.LayoutParams) leftReel.getView().getLayoutParams();
        leftReelParams.width = slotWidth;
        leftReelParams.height = slotHeight;
        RelativeLayout.LayoutParams midReelParams = (RelativeLayout.LayoutParams) midReel.getView().getLayoutParams();
        midReelParams.width = slotWidth;
        midReelParams.height = slotHeight;
        // Only the middle and right reels get a left margin, which gives two gaps across the three
        // reels.
        midReelParams.leftMargin = margin;
        RelativeLayout.LayoutParams rightReelParams = (RelativeLayout.LayoutParams) rightReel.getView().getLayoutParams();
        rightReelParams.width = slotWidth;
        rightReelParams.height = slotHeight;
        rightReelParams.leftMargin = margin;

        // Posted so the balance wheel has been laid out and reports its real width.
        reelCell3.getRecyclerView().post(() -> {
            // Skips the work when the fragment or its activity is going away.
            if ((getActivity() == null) || (getActivity().isFinishing()) || (isDetached()) || isRemoving()) {
                return;
            }
            // Keeps the hint clear of the balance wheel, then sets its text.
            LinearLayout.LayoutParams hintLayoutParams = (LinearLayout.LayoutParams) ((LinearLayout) rootView.findViewById(ResourceIds.hintContainer)).getLayoutParams();
            hintLayoutParams.rightMargin = reelCell3.getRecyclerView().getWidth();

            String hintTxt = MyApplication.getInstance().getResources().getString(StyleResourceIds.casinoWinHint);
            TextView txtHint = rootView.findViewById(ResourceIds.hintText);
            txtHint.setText(AppUtils.formatSpannableText(hintTxt, txtHint.getTextSize()));
        });
    }

    /**
     * Runs once the start reply has set the three coils.
     */
    final void startReelSpins() {
        // Spins only when every counter wheel has finished. Otherwise the reels are not started
        // here and only the position polling begins.
        if (allReelsStopped()) {
            // The update timer stops itself once the reels and wheels come to rest after this
            // spin.
            startUpdateTimer();

            // The left reel starts after 30 to 99 ms, before either of the other reels.
            final int leftDelay = random.nextInt(70) + 30;
            (HandlerManager.getInstance().leftReelHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().leftReelHandler)).postDelayed(() -> {
                if (leftReel != null && !MainActivity.getInstance().isFinishing()) {
                    if (soundPlayer != null) {
                        soundPlayer.playLeftReelSpin();
                    }
                    // Spins from the reel's current index to the drawn symbol.
                    leftReel.spinTo(coilOne, leftReel.getCurrentIndex(), true);
                }
            }, leftDelay);

            // The middle reel starts after 300 to 699 ms.
            final int midDelay = random.nextInt(400) + 300;
            (HandlerManager.getInstance().midReelHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().midReelHandler)).postDelayed(() -> {
                if (midReel != null && !MainActivity.getInstance().isFinishing()) {
                    if (soundPlayer != null) {
                        soundPlayer.playMidReelSpin();
                    }
                    midReel.spinTo(coilTwo, midReel.getCurrentIndex(), true);
                }
            }, midDelay);

            // The right reel starts after 500 to 1299 ms, so it can start before the middle reel
            // when both draws fall between 500 and 699.
            final int rightDelay = random.nextInt(800) + 500;
            (HandlerManager.getInstance().rightReelHandler = HandlerManager.getInstance().resetHandler(HandlerManager.getInstance().rightReelHandler)).postDelayed(() -> {
                if (rightReel != null && !MainActivity.getInstance().isFinishing()) {
                    if (soundPlayer != null) {
                        soundPlayer.playRightReelSpin();
                    }
                    rightReel.spinTo(coilThree, rightReel.getCurrentIndex(), true);
                }
            }, rightDelay);
        } else {
            startPositionPolling();
        }
    }

    /** Shows the panel at full opacity, or fades it out. */
    final void setPanelVisible(boolean visible) {
        if (visible) {
            panelView.setAlpha(1.0f);
        } else {
            fadeView(panelView, false);
        }
    }

    /**
     * Ticks every second, starting now. On the first tick where the reels are idle and all wheels
     * are done, it stops itself and the position polling on the UI thread; if they are already
     * idle, the very first tick stops it.
     */
    private void startUpdateTimer() {
        if (!updating) {
            updating = true;
            // Kept in the field so stopUpdateTimer can shut it down from elsewhere.
            ScheduledExecutorService timer = updateExecutor = Executors.newSingleThreadScheduledExecutor();
            timer.scheduleAtFixedRate(() -> {
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

                    if (allReelsStopped() && allReelsReady()) {
                        MainActivity.getInstance().runOnUiThread(() -> {
                            stopUpdateTimer();
                            stopPollingTask();
                            try {
                                // Also shuts down the captured executor, in case the field already
                                // points at a newer one.
                                if (!timer.isShutdown()) {
                                    timer.shutdown();
                                }
                            } catch (Throwable ex) {
                                CrashReporter.report(ex);
                            }
                        });
                    }

                } catch (Throwable ex) {
                    CrashReporter.report(ex);
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Checks every 200ms and stops the polling once the counter wheels are busy.
     */
    private void startPositionPolling() {
        // Each call creates a new executor and keeps it in the field; stopPollingTask shuts down
        // the one held there.
        spinExecutor = Executors.newSingleThreadScheduledExecutor();
        spinExecutor.scheduleAtFixedRate(() -> {
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
                // Stops as soon as any counter-wheel flag is false.
                if (!allReelsStopped()) {
                    MainActivity.getInstance().runOnUiThread(this::stopPollingTask);
                }
            } catch (Throwable ex) {
                CrashReporter.report(ex);
            }
        }, 200, 200, TimeUnit.MILLISECONDS);
    }

    private void stopPollingTask() {
        // The field is null until the first poll. shutdown cancels later periodic ticks but lets a
        // running one finish.
        if (spinExecutor != null) {
            try {
                if (!spinExecutor.isShutdown()) {
                    spinExecutor.shutdown();
                }
            } catch (Throwable ex) {
                CrashReporter.report(ex);
            }
        }
    }

    private void stopUpdateTimer() {
        // Cleared first so that startUpdateTimer can start a fresh timer afterwards.
        updating = false;
        if (updateExecutor != null) {
            try {
                if (!updateExecutor.isShutdown()) {
                    updateExecutor.shutdown();
                }
            } catch (Throwable ex) {
                CrashReporter.report(ex);
            }
        }
    }

    /**
     * Entry point for the receivers; it is a first try, so the balance is re-read.
     */
    final void updateCounters() {
        updateCounterCells(true);
    }

    private void updateCounterCells(boolean isFirstTry) {
        // Nothing happens until the status receiver sets layoutReady.
        if (layoutReady) {
            DataService dataService = DataService.getInstance();
            // Only the first try reads DataService, so a clamped balance survives the retry below.
            if (isFirstTry)
            {
                balanceHearts = dataService.getBalance();
            }
            // Any out-of-range value, a busy wheel or unbuilt wheels lead into this branch. When
            // only the wheels are unbuilt, none of the cases below matches and nothing is drawn.
            if (((balanceHearts > 99999) || (maxWinHearts > 999)) || (balanceHearts < 0) || (maxWinHearts <= 0) || (!allReelsStopped()) || !reelCellsCreated) {
                // A negative balance is set to 0, but nothing is drawn on this call.
                if (balanceHearts < 0) {
                    balanceHearts = 0;
                    Logger.log("SlotMachineFragment", "ApiDebug:    _update_counter_cells(_balance_hearts_count < 0) - requestCounterAllForUserProfile");
                    return;
                }
                // A max win of 0 or less also stops drawing, so a status reply with max_win 0
                // leaves both counters undrawn.
                if (maxWinHearts <= 0) {
                    maxWinHearts = 0;
                    Logger.log("SlotMachineFragment", "ApiDebug:    _update_counter_cells(_max_hearts_to_win <= 0) - requestCounterAllForUserProfile");
                    return;
                }
                // For example, 123456 is drawn as 99999.
                if (balanceHearts > 99999) {
                    balanceHearts = 99999;
                    updateCounterCells(false);
                    return;
                }
                // For example, 1250 becomes 250 before the retry.
                if (maxWinHearts > 999) {
                    maxWinHearts = maxWinHearts % 1000;
                    updateCounterCells(false);
                    return;
                }
                if (!allReelsStopped()) {
                    // Retries every 50ms until the counter wheels are ready.
                    ScheduledExecutorService retryExecutor = Executors.newSingleThreadScheduledExecutor();
                    // Each tick that finds the wheels done runs a full first-try update, then
                    // shuts down this executor from the UI thread.
                    retryExecutor.scheduleAtFixedRate(() -> {
                        try {
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
                            if (allReelsStopped()) {
                                MainActivity.getInstance().runOnUiThread(() -> {
                                    updateCounters();
                                    if (!retryExecutor.isShutdown()) {
                                        retryExecutor.shutdown();
                                    }
                                });
                            }
                        } catch (Throwable ex) {
                            CrashReporter.report(ex);
                        }
                    }, 50, 50, TimeUnit.MILLISECONDS);
                }
            } else {
                // For example, balance 42 gives [0,0,0,4,2] and max win 7 gives [0,0,7].
                int[] newPosition = toDigitArray(balanceHearts, 5);
                int[] digits = toDigitArray(maxWinHearts, 3);
                Logger.log("SlotMachineFragment", "newPosition value: " + newPosition[0] + newPosition[1] + newPosition[2] + newPosition[3] + newPosition[4]);

                // Rebuilds any missing wheels before they are used below.
                if (!(reelCell0 != null && reelCellsCreated)) {
                    createReelCells();
                }
                if (uiHandler == null) {
                    Looper looper = Looper.getMainLooper();
                    uiHandler = new Handler(looper);
                } else {
                    // Drops rolls still queued from an earlier update.
                    uiHandler.removeCallbacksAndMessages(null);
                }

                // Max-win wheels start at a fixed 400, 550 and 700 ms, plus each wheel's own
                // scroll delay.
                uiHandler.postDelayed(() -> {
                    if (reelCell0 != null) {
                        reelCell0.rollToItem(digits[0], reelCell0.getVisibleCount(), true);
                    }
                }, 400 + reelCell0.getScrollDelay());
                uiHandler.postDelayed(() -> {
                    if (reelCell1 != null) {
                        reelCell1.rollToItem(digits[1], reelCell1.getVisibleCount(), true);
                    }
                }, 550 + reelCell1.getScrollDelay());
                uiHandler.postDelayed(() -> {
                    if (reelCell2 != null) {
                        reelCell2.rollToItem(digits[2], reelCell2.getVisibleCount(), true);
                    }
                }, 700 + reelCell2.getScrollDelay());

                // Each balance wheel waits a random 30 to 399 ms plus its scroll delay, so these
                // five start in no fixed order.
                final int delay3 = random.nextInt(370) + 30;
                uiHandler.postDelayed(() -> {
                    if (reelCell3 != null) {
                        reelCell3.rollToItem(newPosition[0], reelCell3.getVisibleCount(), true);
                    }
                }, delay3 + reelCell3.getScrollDelay());

                final int delay4 = random.nextInt(370) + 30;
                uiHandler.postDelayed(() -> {
                    if (reelCell4 != null) {
                        reelCell4.rollToItem(newPosition[1], reelCell4.getVisibleCount(), true);
                    }
                }, delay4 + reelCell4.getScrollDelay());

                final int delay5 = random.nextInt(370) + 30;
                uiHandler.postDelayed(() -> {
                    if (reelCell5 != null) {
                        reelCell5.rollToItem(newPosition[2], reelCell5.getVisibleCount(), true);
                    }
                }, delay5 + reelCell5.getScrollDelay());

                final int delay6 = random.nextInt(370) + 30;
                uiHandler.postDelayed(() -> {
                    if (reelCell6 != null) {
                        reelCell6.rollToItem(newPosition[3], reelCell6.getVisibleCount(), true);
                    }
                }, delay6 + reelCell6.getScrollDelay());

                final int delay7 = random.nextInt(370) + 30;
                uiHandler.postDelayed(() -> {
                    if (reelCell7 != null) {
                        reelCell7.rollToItem(newPosition[4], reelCell7.getVisibleCount(), true);
                    }
                }, delay7 + reelCell7.getScrollDelay());
            }
        }
    }

    /**
     * True when all eight counter-wheel flags are set; the three symbol reels are not checked
     * here.
     */
    boolean allReelsStopped() {
        return reelReady[0] && reelReady[1] && reelReady[2] && reelReady[3] && reelReady[4] && reelReady[5] && reelReady[6] && reelReady[7];
    }

    /**
     * True only when all three symbol reels exist and none is spinning, so it is false before
     * initReels.
     */
    boolean allReelsReady() {
        return leftReel != null && !leftReel.isSpinning() && midReel != null && !midReel.isSpinning() && rightReel != null && !rightReel.isSpinning();
    }

    void setupViews() {
        // Start the update timer only if the spin button is available
        if (spinButton != null) {
            startUpdateTimer();
        }
        // Sets up the auto-show toggle first, then the sound and back buttons.
        setupSoundToggle();
        setupButtons();
    }

    void createReelCells() {
        // A wheel is only built while the fragment is attached; otherwise the cells count as not created.
        boolean notCreated = false;
        if (reelCell0 == null) {
            if (!isDetached() && !isRemoving()) {
                // Each wheel's callback marks its reelReady slot done and redraws the wheel;
                // wheels 1 to 7 follow the same pattern.
                reelCell0 = new SlotMachineWheel(rootView, () -> {
                    reelReady[0] = true;
                    if (reelCell0 != null && reelCell0.getRecyclerView() != null) {
                        reelCell0.getRecyclerView().invalidate();
                    }
                }, ResourceIds.maxWinDigit1, 0);
            } else {
                notCreated = true;
            }
        }
        if (reelCell1 == null) {
            if (!isDetached() && !isRemoving()) {
                reelCell1 = new SlotMachineWheel(rootView, () -> {
                    reelReady[1] = true;
                    if (reelCell1 != null && reelCell1.getRecyclerView() != null) {
                        reelCell1.getRecyclerView().invalidate();
                    }
                }, ResourceIds.maxWinDigit2, 20);
            } else {
                notCreated = true;
            }
        }
        if (reelCell2 == null) {
            if (!isDetached() && !isRemoving()) {
                reelCell2 = new SlotMachineWheel(rootView, () -> {
                    reelReady[2] = true;
                    if (reelCell2 != null && reelCell2.getRecyclerView() != null) {
                        reelCell2.getRecyclerView().invalidate();
                    }
                }, ResourceIds.maxWinDigit3, 40);
            } else {
                notCreated = true;
            }
        }
        if (reelCell3 == null) {
            if (!isDetached() && !isRemoving()) {
                reelCell3 = new SlotMachineWheel(rootView, () -> {
                    reelReady[3] = true;
                    if (reelCell3 != null && reelCell3.getRecyclerView() != null) {
                        reelCell3.getRecyclerView().invalidate();
                    }
                }, ResourceIds.balanceDigit1, 60);
            } else {
                notCreated = true;
            }
        }
        if (reelCell4 == null) {
            if (!isDetached() && !isRemoving()) {
                reelCell4 = new SlotMachineWheel(rootView, () -> {
                    reelReady[4] = true;
                    if (reelCell4 != null && reelCell4.getRecyclerView() != null) {
                        reelCell4.getRecyclerView().invalidate();
                    }
                }, ResourceIds.balanceDigit2, 80);
            } else {
                notCreated = true;
            }
        }
        if (reelCell5 == null) {
            if (!isDetached() && !isRemoving()) {
                reelCell5 = new SlotMachineWheel(rootView, () -> {
                    reelReady[5] = true;
                    if (reelCell5 != null && reelCell5.getRecyclerView() != null) {
                        reelCell5.getRecyclerView().invalidate();
                    }
                }, ResourceIds.balanceDigit3, 100);
            } else {
                notCreated = true;
            }
        }
        if (reelCell6 == null) {
            if (!isDetached() && !isRemoving()) {
                reelCell6 = new SlotMachineWheel(rootView, () -> {
                    reelReady[6] = true;
                    if (reelCell6 != null && reelCell6.getRecyclerView() != null) {
                        reelCell6.getRecyclerView().invalidate();
                    }
                }, ResourceIds.balanceDigit4, 120);
            } else {
                notCreated = true;
            }
        }
        if (reelCell7 == null) {
            if (!isDetached() && !isRemoving()) {
                reelCell7 = new SlotMachineWheel(rootView, () -> {
                    reelReady[7] = true;
                    if (reelCell7 != null && reelCell7.getRecyclerView() != null) {
                        reelCell7.getRecyclerView().invalidate();
                    }
                }, ResourceIds.balanceDigit5, 140);
            } else {
                notCreated = true;
            }
        }
        // Wheels built on an earlier call count as created. For example, if the fragment is
        // detached while reelCell5 is still null, this stays false.
        reelCellsCreated = !notCreated;
    }

    void initReels(int[] coils) {

        // Posted to the view queue, so this stop sound and the all-reels check run after the three
        // reels below exist.
        stopReel(0);
        //  ReelView 1 with callback
        leftReel = new ReelView(rootView, () -> stopReel(1), ResourceIds.leftReel, coils);
        //  ReelView 2 with callback
        midReel = new ReelView(rootView, () -> stopReel(2), ResourceIds.midReel, coils);
        //  ReelView 3 with callback
        rightReel = new ReelView(rootView, () -> stopReel(3), ResourceIds.rightReel, coils);
    }

    final void showReelsIntro() {
        if (soundPlayer != null) {
            // Turns the sound flag off. The next stopReel that finds all reels idle turns it back
            // on, and no confirm is sent while it is off.
            soundPlayer.setSoundEnabled(false);
        }
        ReelView.resetAll();

        // Snaps the reels at 550, 600 and 650 ms to the stored positions, which are the last drawn
        // coils, or 0 after onPause.
        leftReel.getView().postDelayed(() -> {
            leftReel.snapTo(leftReelPosition, 1);
        }, 550);
        midReel.getView().postDelayed(() -> {
            midReel.snapTo(midReelPosition, 1);
        }, 600);
        rightReel.getView().postDelayed(() -> {
            rightReel.snapTo(rightReelPosition, 1);
        }, 650);
    }

    /**
     * Called when a spin result arrives from the API. Plays the sound for the
     * three coils, resets the spin button, shows the win notification and hides the counter.
     *
     * @param profit This is part of the API response.
     */
    final void onSpinResult(int profit) {
        // Zero counts are checked first, then triples of 1 to 4. For example, coils 0,2,0 play two
        // zeros, 3,3,3 plays the triple three, and 5,5,5 or 1,2,3 play the no-match sound.
        if ((coilOne == 0 && coilTwo == 0) && (coilThree == 0)) {
            if (soundPlayer != null) {
                soundPlayer.playThreeZeros();
            }
        } else {
            if (coilOne == 0 && coilTwo == 0 || coilOne == 0 && coilThree == 0 || coilTwo == 0 && coilThree == 0) {
                if (soundPlayer != null) {
                    soundPlayer.playTwoZeros();
                }
            } else if (coilOne == 0 || coilThree == 0 || coilTwo == 0) {
                if (soundPlayer != null) {
                    soundPlayer.playOneZero();
                }
            } else if (coilOne == 1 && coilThree == 1 && coilTwo == 1) {
                if (soundPlayer != null) {
                    soundPlayer.playTripleOne();
                }
            } else if (coilOne == 2 && coilThree == 2 && coilTwo == 2) {
                if (soundPlayer != null) {
                    soundPlayer.playTripleTwo();
                }
            } else if (coilOne == 3 && coilThree == 3 && coilTwo == 3) {
                if (soundPlayer != null) {
                    soundPlayer.playTripleThree();
                }
            } else if (coilOne == 4 && coilThree == 4 && coilTwo == 4) {
                if (soundPlayer != null) {
                    soundPlayer.playTripleFour();
                }
            } else {
                if (soundPlayer != null) {
                    soundPlayer.playNoMatch();
                }
            }
        }

        // The reels are set up again from the status that hideCounter reloads; they stay on the
        // drawn coils.
        leftReelPosition = coilOne;
        midReelPosition = coilTwo;
        rightReelPosition = coilThree;
        // Clears the free-game flag and redraws the price with the current spinCost.
        updateSpinButton(false);
        showWinNotification(profit);
        hideCounter(false);
    }

    private void setupSoundToggle() {
        // This toggle shows and saves the auto-show setting.
        CompoundButton soundToggle = rootView.findViewById(ResourceIds.autoShowToggle);
        SharedPreferences casinoPrefs = SharedPreferencesManager.casinoPrefs();
        if (casinoPrefs != null) {
            boolean autoShow = SharedPreferencesManager.getInstance().shouldAutoShowCasino(casinoPrefs);
            // Each setup stores today's date and the API key but leaves auto-show as read.
            saveGameState(MainActivity.getInstance(), true, false, autoShow);
            if (autoShow) {
                soundToggle.setChecked(true);
            } else {
                soundToggle.setChecked(false);
            }
        }
        // Each change saves auto-show and the API key, but not the date.
        soundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            saveGameState(MainActivity.getInstance(), false, true, isChecked);

            // Provide haptic feedback
            buttonView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        });
    }

    private void setupButtons() {
        ImageButton soundBtn = rootView.findViewById(ResourceIds.soundButton);
        soundBtn.setOnClickListener(view -> {
            if (soundPlayer != null) {
                // Flips the image, the saved flag and the player's volume together. Before the
                // player exists, a tap only gives haptic feedback.
                if (soundPlayer.isVolumeEnabled()) {
                    ((ImageButton) view).setImageBitmap(soundOffBitmap);
                    saveSoundSetting(MainActivity.getInstance(), false);
                    soundPlayer.setVolumeEnabled(false);
                } else {
                    ((ImageButton) view).setImageBitmap(soundOnBitmap);
                    saveSoundSetting(MainActivity.getInstance(), true);
                    soundPlayer.setVolumeEnabled(true);
                }
            }

            // Provide haptic feedback
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        });
        ImageButton exitBtn = rootView.findViewById(ResourceIds.backButton);
        exitBtn.setOnClickListener(view -> {
            // Back is forwarded only while the main activity is active.
            if (MainActivity.getInstance().isActive()) {
                MainActivity.getInstance().onBackPressed();
            }

            // Provide haptic feedback
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        });
        // Decodes the sound button images off the main thread.
        ScheduledExecutorService bitmapLoader = Executors.newSingleThreadScheduledExecutor();
        bitmapLoader.schedule(() -> {
            try {
                int priority = android.os.Process.THREAD_PRIORITY_LOWEST;
                android.os.Process.setThreadPriority(priority);
                // Decoded once; later setups reuse the same images.
                if (soundOnBitmap == null) {
                    soundOnBitmap = AppUtils.decodeBitmap(getResources(), DrawableIds.soundOn);
                }
                if (soundOffBitmap == null) {
                    soundOffBitmap = AppUtils.decodeBitmap(getResources(), DrawableIds.soundOff);
                }
                if (soundPlayer != null) {
                    // The flag is read on the worker thread, and the image is set on the button's
                    // UI thread.
                    boolean soundEnabled = soundPlayer.isVolumeEnabled();
                    soundBtn.post(() -> {
                        if (soundEnabled) {
                            soundBtn.setImageBitmap(soundOnBitmap);
                        } else {
                            soundBtn.setImageBitmap(soundOffBitmap);
                        }
                    });
                }
            } catch (Throwable ex) {
                CrashReporter.report(ex);
            }
        }, 0, TimeUnit.MILLISECONDS);
        bitmapLoader.shutdown();
    }

    void stopReel(final int reelIndex) {
        rootView.post(() -> {
            if (soundPlayer == null) {
                return;
            }
            // Index 0 comes from initReels and only plays the stop sound; indexes 1 to 3 also end
            // that reel's spin loop.
            if (reelIndex == 0) {
                soundPlayer.playReelStop();
            } else if (reelIndex == 1) {
                soundPlayer.stopLeftReelSpin();
                soundPlayer.playReelStop();
            } else if (reelIndex == 2) {
                soundPlayer.stopMidReelSpin();
                soundPlayer.playReelStop();
            } else if (reelIndex == 3) {
                soundPlayer.stopRightReelSpin();
                soundPlayer.playReelStop();
            }
            // Once all reels have stopped, the play is confirmed.
            if (allReelsReady()) {
                if (soundPlayer.isSoundEnabled()) {
                    DataService dataService = DataService.getInstance();
                    int casinoId = -1;
                    if (dataService.getCasinoState() != null) {
                        casinoId = dataService.getCasinoState().getId();
                    }
                    // Confirms only for a positive casino id whose status is not 404.
                    if ((casinoId > 0) && (dataService.getCasinoState().getStatus() != 404)) {
                        dataService.confirmCasinoPlay(casinoId);
                        Logger.log("SlotMachineFragment", "bandit/conf " + casinoId);
                    }
                }
                soundPlayer.setSoundEnabled(true);
            }
        });
    }

    /**
     * Sets the spin button text: the plain label for a free game or a zero price,
     * otherwise the formatted price.
     * <p>
     * Note: must be called on the UI thread since it does not use runOnUiThread.
     */
    void updateSpinButton(boolean isFree) {
        // Read by the click handler to skip the price check.
        freeGame = isFree;
        // Looked up again so the label can be set before setupSpinButton runs.
        spinButton = rootView.findViewById(ResourceIds.spinButton);
        String btnText;
        if (isFree || 0 == spinCost) {
            final String buttonText = getString(StyleResourceIds.spinButtonLabel);
            btnText = buttonText;
            spinButton.setText(btnText);
        } else {
            String spinButtonFormat = MainActivity.getInstance().getString(StyleResourceIds.spinCostFormat);
            // spinCost is the only argument to the format string from resources.
            btnText = String.format(spinButtonFormat, spinCost);
            spinButton.setText(AppUtils.formatSpannableText(btnText, spinButton.getTextSize()));
        }
        spinButton.requestLayout();
    }

    void fadeView(final View v, boolean isVisible) {
        if (isVisible) {
            // A fade-in always restarts from full transparency, whatever the current alpha.
            v.setAlpha(0.0f);
            v.setVisibility(View.VISIBLE);
            v.animate()
                    .alpha(1.0f)
                    .setDuration(700)
                    .setStartDelay(30);
        } else {

            ViewPropertyAnimator fadeOutAnimator = v.animate()
                    .alpha(0.0f)
                    .setDuration(170)
                    .setStartDelay(0)
                    .setInterpolator(new AccelerateInterpolator());

            fadeOutAnimator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    // The view is removed from layout only while the activity is active and the
                    // fragment is attached; otherwise it stays present at alpha 0.
                    if (MainActivity.getInstance().isActive() && (getContext() != null)) {
                        v.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {
                    // A cancelled fade-out is finished the same way as a completed one.
                    onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {
                }

            });
        }
    }

    /**
     * Splits num into decimal digits and pads with leading zeros up to minDigits. For example, 305
     * with minDigits 5 gives [0,0,3,0,5].
     */
    int[] toDigitArray(int num, int minDigits) {
        String numStr = Integer.toString(num);
        char[] chars = numStr.toCharArray();
        int[] digitsArray = new int[chars.length];
        for (int i = 0; i < chars.length; i++) {
            digitsArray[i] = Character.digit(chars[i], 10);
        }
        ArrayList<Integer> digits = new ArrayList<>();
        for (int i = 0; i < digitsArray.length; i++) {
            digits.add(digitsArray[i]);
        }
        int diff = minDigits - digits.size();
        for (int i = 0; i < Math.abs(diff); i++) { // prepend zeros
            digits.add(i, 0);
        }
        int[] result = new int[digits.size()];
        for (int i = 0; i < digits.size(); i++) {
            result[i] = digits.get(i);
        }
        return result;
    }

    /**
     * Resets DataService's counter and hides the hint. It is called on view creation, on a spin
     * result and when the balance is too low.
     */
    private void hideCounter(boolean fromStart) {
        DataService dataService = DataService.getInstance();
        dataService.resetCounter();
        hintView.setVisibility(View.GONE);
    }

    interface Listener {}

    interface Callback {}
}
