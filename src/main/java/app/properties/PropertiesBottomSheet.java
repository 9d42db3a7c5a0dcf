/*
 * Builds one BottomSheetDialog from a single layout and reuses it for many sheet types: property
 * pickers, a search age range, unread conversations, profile deletion, slogans, payment methods,
 * notification permission and consent panels. Each show method stores its listener or flag and
 * calls showBottomSheet. That method inflates the views on first use, resets them to a common
 * default, then lets each type's block turn on its own views, texts, adapters and heights. Choices
 * land in fields (pending property key and value, settings, registration data, age range, payment
 * key) that list callbacks and ButtonClickListener read to save, report or dismiss.
 * dismissRequested is set when a dismissal is scheduled and cleared when the dialog is shown, so
 * taps during a pending dismissal save nothing. releaseViews drops all view references, and the
 * next show then rebuilds the dialog.
 */
package app.properties;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;
import app.text.StringUtils;

import R.CharacteristicsAdapter;
import R.OptionsAdapter;
import R.SloganAdapter;

import crypto.prefs.CharacteristicsRepository;

import registration.RegistrationConstants;

import app.credits.CreditsOperationsFragment;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bekawestberg.loopinglayout.library.LoopingLayoutManager;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Responses.SettingsResponse;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.Chat.ConversationResponse;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.BodyIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.HousingIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.KidsIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ProfessionIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.PropertyKeyIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.RelationshipIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ReportUserReasonIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SearchGenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.SportIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.UserCharacteristicsIdentifier;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataTransferObjects.RegistrationRequestDto;
import com.example.myapp.DataServices.DataTransferObjects.SettingsUpdateRequestDto;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ArrayIds;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.DrawableIds;
import com.example.myapp.ResourceIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.ResourceIdTable;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.Shared.ImageOperations.MyImageView;
import com.example.myapp.UserInterface.Shared.FullRegistrationCard;
import com.example.myapp.UserInterface.Shared.MyLinearLayoutManager;
import com.example.myapp.UserInterface.Shared.MyRecyclerView;
import com.example.myapp.UserInterface.Shared.MyScrollView;
import com.example.myapp.constants.Identifiers;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.RangeSlider;

import java.util.ArrayList;

import net.dorredex.lib.DeviceInfo;

/** Modal bottom sheet for property editors, settings and consent flows. */
public class PropertiesBottomSheet {
    /**
     * Type of the sheet last configured, -1 before the first show. ButtonClickListener branches on
     * it, and dismissIfType compares against it.
     */
    int currentType = -1;
    /**
     * The dialog every type reuses. It is null before the first show and again after releaseViews,
     * and a null here makes the next show rebuild everything.
     */
    private BottomSheetDialog sheetDialog;
    private BottomSheetDialog secondSheetDialog;
    /**
     * Holds the sheet's content; its colour, max height and constrained height are set per type on
     * every show.
     */
    private MaterialCardView card;

    /**
     * Set when the dialog is first built; once it is set, a call with showType -2 does nothing.
     */
    private boolean initialized;
    private View bottomPanel;

    // text views
    private TextView titleText;
    private TextView subtitleText;
    private TextView headerText;
    private TextView bodyText;
    private TextView ageRangeText;
    private TextView footerText;

    // custom buttons
    private CustomBackgroundButton primaryButton;
    private CustomBackgroundButton confirmButton;
    private CustomBackgroundButton actionButton;
    private CustomBackgroundButton skipButton;

    private MyRecyclerView conversationList;
    private MyRecyclerView optionsList;
    private View optionsContainer;
    private RangeSlider ageSlider;
    private StyledPlayerView playerView;
    private ImageView leftImage;
    private ImageView emptyImage;

    /**
     * Registration card, shown only on type 21; it is created once and taken out of the card for
     * every other type.
     */
    private FullRegistrationCard customView;
    private WebView webView;
    /**
     * One characteristics adapter serves all property lists, the report list and the debug list,
     * and each type reloads it with its own items and listener.
     */
    private CharacteristicsAdapter characteristicsAdapter;
    private SloganAdapter stringAdapter;
    private OptionsAdapter paymentAdapter;
    /** Pending property selection: key and value sent to the server. */
    private PropertyKeyIdentifier pendingKey;
    /**
     * -1 means no pending value; saveSelectedProperty sends nothing while this is -1 or pendingKey
     * is null.
     */
    private int pendingValueIndex = -1;
    /**
     * Created anew on each type-20 show; the looping one is also the target of the scroll
     * listener's restarts.
     */
    private LoopingLayoutManager loopingLayoutManager;
    private MyLinearLayoutManager linearLayoutManager;

    /**
     * Working settings built from DataService's profile settings when first needed. Types 5, 6 and
     * 7 edit it, and saveProfileSettings sends it.
     */
    SettingsResponse settings;
    /**
     * Holds the gender or search gender picked on a type-4 or type-5 sheet; every such tap
     * replaces it with a new object.
     */
    private RegistrationRequestDto registrationDto;
    /**
     * Set per show: true sends a selection straight to the server, false hands it to the caller's
     * callback instead.
     */
    private boolean autoSave;

    /**
     * Age range the slider last accepted with a span of at least 5; the type-6 action button reads
     * it.
     */
    float searchedAgeFrom;
    float searchedAgeTo;

    /**
     * Set by showWithOptionListener. The payment list stores a tapped key only while this is set,
     * and the action button hands the key to it.
     */
    OptionsAdapter.OnLabelChosenListener optionClickListener;
    private ReportListener reportListener;
    /**
     * Set by showWithSelectionListener; the slogan list and the type-23 confirm button call it.
     */
    OptionListener selectionListener;

    /**
     * Set by markAwaitingAnimation and cleared by the type-24 and type-25 button handlers, which
     * post a delayed runnable on skip.
     */
    boolean awaitingAnimation;

    // T&Cs & notifications sheet
    private View notificationPanel;
    private View marketingPanel;
    private MyScrollView notificationScroll;
    private MyScrollView marketingScroll;
    private TextView firstLinkText;
    private TextView secondLinkText;
    private TextView notesText;
    private ImageButton firstCloseButton;
    private ImageButton thirdButton;
    /**
     * Package-private so ButtonClickListener can toggle the type-26 details by rotating this arrow
     * and changing the container's height.
     */
    ImageButton expandButton;
    ConstraintLayout expandableContainer;
    /**
     * The switch states are read only when the type-27 skip button saves consent.
     */
    SwitchCompat notificationSwitch;
    SwitchCompat marketingSwitch;

    /**
     * True from the moment a dismissal is scheduled until the dialog is shown again. Save paths
     * check it, so a second tap during the 150 ms dismissal delay neither saves nor runs the
     * callback again.
     */
    private boolean dismissRequested;
    /**
     * Passed to deleteProfile by the confirm button; every showBottomSheet call overwrites it.
     */
    boolean playerReleased;

    /**
     * Set by showConsentPanel; when true, the consent buttons store the shown-count without adding
     * one.
     */
    boolean deferCount;
    /**
     * Key of the payment row last tapped. It is not reset between shows; only a new tap replaces
     * it.
     */
    String selectedPaymentKey;

    /**
     * Flags that a follow-up is awaited. ButtonClickListener clears the flag on the next type-24
     * or type-25 tap, and on skip posts a delayed runnable.
     */
    public void markAwaitingAnimation() {
        awaitingAnimation = true;
    }

    public void setTermsState(boolean notifications, boolean marketing) {
    }

    /**
     * Receives the reason picked on the type-22 sheet just before the sheet dismisses.
     */
    public interface ReportListener {
        void onReportReason(ReportUserReasonIdentifier reasonId);
    }

    /**
     * onSelected fires when a slogan is tapped on the type-23 sheet, and onConfirm when its
     * confirm button is tapped.
     */
    public interface OptionListener {
        void onSelected(String value);

        void onConfirm();
    }

    /**
     * A single listener for every clickable view. It is created with the sheet, before any view
     * exists, and attached when the dialog is built.
     */
    private final View.OnClickListener buttonListener = new ButtonClickListener(this);

    /**
     * Standard dismissal with the 150 ms delay that every button and list callback uses.
     */
    final void dismissSheet() {
        dismissBottomSheet(150);
    }

    /**
     * Dismisses the visible sheet after the given delay.
     *
     * @param delay delay in milliseconds, 0 or less dismisses immediately
     */
    final void dismissBottomSheet(final long delay) {
        Logger.debug("PropertiesBottomSheet", "dismissBottomSheet");
        // Acts only while the activity is active and a dialog is showing, so a call after the
        // dialog has closed changes nothing, not even dismissRequested.
        if (MainActivity.getInstance().isActive() && ((sheetDialog != null && sheetDialog.isShowing()) || (secondSheetDialog != null && secondSheetDialog.isShowing()))) {
            // Set before the delay starts, so saves triggered during those milliseconds already
            // see it.
            dismissRequested = true;
            Logger.debug("PropertiesBottomSheet", "dismissBottomSheet..");
            if (delay <= 0) {
                dismissBottomSheetNow(true);
            } else {
                // The delayed dismissal runs on the main thread. dismissBottomSheetNow checks
                // isShowing again, so a second scheduled dismissal finds nothing to close.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    dismissBottomSheetNow(true);
                }, delay);
            }
        }
    }

    /**
     * Save profile settings, run callback if auto save is false.
     *
     * @param callback runs on the main thread when settings are not saved directly
     */
    final void saveProfileSettings(final Runnable callback) {

        // Offline or without settings, the method returns before dismissing, so the sheet stays
        // open and the tap can be repeated.
        if (settings == null || !AppUtils.isNetworkConnected()) {
            Logger.debug("PropertiesBottomSheet", "skip saveProfileSettings");
            return;
        }

        Logger.debug("PropertiesBottomSheet", "saveProfileSettings");

        // A scheduled dismissal means the sheet is already closing, so this tap saves nothing and
        // only requests the dismissal again.
        if (!dismissRequested) {
            if (autoSave) {
                // The settings are converted to an update request and sent; in this mode the
                // callback never runs.
                SettingsUpdateRequestDto settingsUpdate = AppUtils.toSettingsUpdateRequest(settings);
                DataService.getInstance().updateSettings(settingsUpdate);
            } else if (callback != null) {
                // Posting runs the caller's code on the main thread after this click handler has
                // returned.
                new Handler(Looper.getMainLooper()).post(callback);
            }
        }

        // Dismissal is requested whichever branch ran; dismissBottomSheet ignores it when nothing
        // is showing.
        dismissSheet();
    }

    /**
     * Persist pending property selection to server, or run the callback if auto save is false.
     *
     * @param callback runs on the main thread when the selection is not saved directly
     */
    private void saveSelectedProperty(final Runnable callback) {

        // Each show clears both fields, so only a tap made during the current showing can be sent.
        if (pendingKey == null || pendingValueIndex == -1) {
            return;
        }

        // Offline, the selection stays pending and the sheet stays open, because this return skips
        // the dismissal.
        if (!AppUtils.isNetworkConnected()) {
            return;
        }

        // Without autoSave nothing is sent but the callback runs, and the sheet still closes; the
        // pending values stay until the next show.
        if (autoSave && !dismissRequested) {
            // Sends the property enum's constant name as the key and the index as the value; for
            // type 2 the value is position + 138.
            DataService.getInstance().updateProperty(pendingKey.name(), pendingValueIndex);
        } else if (!dismissRequested && callback != null) {
            new Handler(Looper.getMainLooper()).post(callback);
        }
        dismissSheet();
    }

    /**
     * Clamps the lower end up to 18 and the upper end down to 99. The pair is applied only when
     * both ends lie within the slider's bounds, which are set to 18–99 when the dialog is built.
     * Example: (15, 40) becomes (18, 40), and (20, 120) becomes (20, 99).
     */
    private void setAgeRangeValues(float from, float to) {
        if (from < 18.0f) {
            from = 18.0f;
        }
        if (to > 99.0f) {
            to = 99.0f;
        }
        if (from >= ageSlider.getValueFrom() && to <= ageSlider.getValueTo()) {
            ageSlider.setValues(from, to);
        }
    }

    /**
     * Plain show; autoSave chooses between sending a picked value to the server and posting
     * callback on the main thread.
     */
    public void showWithCallback(int showType, boolean autoSave, Runnable callback) {
        showBottomSheet(showType, autoSave, callback, false);
    }

    /**
     * For the type-23 slogan sheet; the listener stays set until releaseViews clears it.
     */
    public void showWithSelectionListener(int showType, OptionListener selectionListener) {
        this.selectionListener = selectionListener;
        showBottomSheet(showType, false, null, false);
    }

    /**
     * For the type-22 report sheet; it runs with no autoSave and no callback.
     */
    public void showWithReportListener(int showType, ReportListener reportListener) {
        this.reportListener = reportListener;
        showBottomSheet(showType, false, null, false);
    }

    /**
     * Used for the type-29 payment sheet; the listener gets the chosen key when the action button
     * is tapped.
     */
    public void showWithOptionListener(int showType, OptionsAdapter.OnLabelChosenListener optionClickListener) {
        this.optionClickListener = optionClickListener;
        showBottomSheet(showType, false, null, false);
    }

    /**
     * The flag is stored for the confirm button, which later passes it to deleteProfile.
     */
    public void showWithPlayerRelease(int showType, boolean playerReleased) {
        showBottomSheet(showType, false, null, playerReleased);
    }

    /**
     * Shows a properties bottom sheet or opens next dialog depending on given useCase.
     *
     * @param showType 1 = Relationship
     *                 2 = Size
     *                 3 = Body
     *                 4 = Gender
     *                 5 = Search gender
     *                 6 = Search age range
     *                 7 = Intention
     *                 8 = Profession
     *                 9 = Sports
     *                 10 = Housing
     *                 11 = Kids
     */
    public void showBottomSheet(int showType, final boolean autoSave, final Runnable callback, boolean playerReleased) {
        // Stored before anything else, so even an early return on an inactive activity has already
        // changed it.
        this.playerReleased = playerReleased;
        try {
            // With -2 after the first build nothing happens. With -2 before it, the dialog is
            // built and, at the end, shown and dismissed at once, so its views exist before a real
            // show.
            if (showType == -2 && initialized) {

            } else {
                // Nothing is built or shown while the activity is inactive; the type, pending
                // values and autoSave keep their previous values.
                if (!MainActivity.getInstance().isActive()) {
                    return;
                }
                if (settings == null && DataService.getInstance().getProfileSettings() != null) {
                    settings = new SettingsResponse(DataService.getInstance().getProfileSettings());
                }
                // The type must be set before the blocks below read it. The pending property is
                // cleared so a value picked in an earlier showing is never sent.
                currentType = showType;
                pendingKey = null;
                pendingValueIndex = -1;
                this.autoSave = autoSave;
                // First show, or first after releaseViews: inflate the layout, look up every view
                // and attach the shared listeners once. Later shows only reconfigure these views.
                if (sheetDialog == null) {
                    initialized = true;

                    // Inflated with no parent; setContentView then places it inside the bottom
                    // sheet.
                    final ViewGroup dialogView = (ViewGroup) LayoutInflater.from(MainActivity.getInstance()).inflate(LayoutIds2.properties_bottom_sheet, null);
                    card = dialogView.findViewById(ResourceIds.properties_card);
                    // Built on MainActivity, so the dialog belongs to that activity's window and
                    // theme.
                    sheetDialog = new BottomSheetDialog(MainActivity.getInstance());

                    sheetDialog.setContentView(dialogView);

                    // Clears the background of Material's bottom sheet container so only the
                    // inflated card draws.
                    View bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet);
                    if (bottomSheet != null) {
                        bottomSheet.setBackground(null);
                    }

                    // All four buttons share buttonListener, which tells them apart by view id.
                    actionButton = dialogView.findViewById(ResourceIds.action_button);
                    actionButton.setOnClickListener(buttonListener);
                    confirmButton = dialogView.findViewById(ResourceIds.confirm_button);
                    confirmButton.setOnClickListener(buttonListener);
                    primaryButton = dialogView.findViewById(ResourceIds.primary_button);
                    primaryButton.setOnClickListener(buttonListener);
                    skipButton = dialogView.findViewById(ResourceIds.skip_button);
                    skipButton.setOnClickListener(buttonListener);

                    // Touches on the blocker are consumed, so they reach no view beneath it.
                    dialogView.findViewById(ResourceIds.touch_blocker).setOnTouchListener((v, event) -> {
                        // consume touches on this view
                        return true;
                    });

                    // Panels for consent types 26 and 27; every show hides them, and only those
                    // two types turn them on.
                    notificationPanel = dialogView.findViewById(ResourceIds.notification_panel);

                    marketingPanel = dialogView.findViewById(ResourceIds.marketing_panel);

                    notificationScroll = dialogView.findViewById(ResourceIds.notification_scroll);
                    // Each scroll view registers its own listeners here; their edge indicators are
                    // bound per type in the 26 and 27 blocks.
                    notificationScroll.registerListeners();

                    ConstraintLayout animatedView = dialogView.findViewById(ResourceIds.notification_content);
                    // A CHANGING transition animates size changes of the content's children; the
                    // expandable container below gets its own.
                    LayoutTransition layoutTransition = new LayoutTransition();
                    layoutTransition.enableTransitionType(LayoutTransition.CHANGING);

                    animatedView.setLayoutTransition(layoutTransition);

                    marketingScroll = dialogView.findViewById(ResourceIds.marketing_scroll);
                    marketingScroll.registerListeners();

                    expandButton = dialogView.findViewById(ResourceIds.expand_button);
                    expandButton.setOnClickListener(buttonListener);

                    firstLinkText = dialogView.findViewById(ResourceIds.expand_label);
                    firstLinkText.setOnClickListener(buttonListener);

                    firstCloseButton = dialogView.findViewById(ResourceIds.marketing_button);
                    firstCloseButton.setOnClickListener(buttonListener);

                    secondLinkText = dialogView.findViewById(ResourceIds.marketing_label);
                    secondLinkText.setOnClickListener(buttonListener);

                    thirdButton = dialogView.findViewById(ResourceIds.notification_button);
                    thirdButton.setOnClickListener(buttonListener);

                    // Details container that ButtonClickListener opens and collapses on the
                    // type-26 panel.
                    expandableContainer = dialogView.findViewById(ResourceIds.expandable_container);

                    notificationSwitch = dialogView.findViewById(ResourceIds.notification_switch);
                    marketingSwitch = dialogView.findViewById(ResourceIds.marketing_switch);

                    final LayoutTransition expandTransition = new LayoutTransition();
                    expandTransition.enableTransitionType(LayoutTransition.CHANGING);
                    expandableContainer.setLayoutTransition(expandTransition);

                    notesText = dialogView.findViewById(ResourceIds.notes_text);

                    conversationList = dialogView.findViewById(ResourceIds.conversation_list);
                    // The conversation list starts fully transparent; the type-20 sizing code
                    // fades it in after its first scroll.
                    conversationList.setAlpha(0);
                    leftImage = dialogView.findViewById(ResourceIds.left_image);
                    emptyImage = dialogView.findViewById(ResourceIds.empty_image);
                    titleText = dialogView.findViewById(ResourceIds.title_text);
                    subtitleText = dialogView.findViewById(ResourceIds.subtitle_text);
                    headerText = dialogView.findViewById(ResourceIds.header_text);
                    bodyText = dialogView.findViewById(ResourceIds.body_text);
                    optionsList = dialogView.findViewById(ResourceIds.options_list);

                    optionsContainer = dialogView.findViewById(ResourceIds.options_container);

                    ageRangeText = dialogView.findViewById(ResourceIds.age_range_text);
                    footerText = dialogView.findViewById(ResourceIds.footer_text);
                    ageSlider = dialogView.findViewById(ResourceIds.age_slider);
                    playerView = dialogView.findViewById(ResourceIds.player_view);

                    bottomPanel = dialogView.findViewById(ResourceIds.bottom_panel);

                    // One adapter for every list built on characteristics; each type reloads it.
                    characteristicsAdapter = new CharacteristicsAdapter();

                    // Slider bounds of 18–99; setAgeRangeValues applies only values inside them.
                    ageSlider.setValueFrom(18.0f);
                    ageSlider.setValueTo(99.0f);
                    ageRangeText.setText("18 - 99");

                    // Skips the collapsed state and cannot be dragged, so the sheet is either
                    // expanded or closed by code or a cancel tap.
                    sheetDialog.getBehavior().setSkipCollapsed(true);
                    sheetDialog.getBehavior().setDraggable(false);
                    // If the sheet still opens half-expanded or collapsed, it is forced to
                    // expanded, but only while the activity is active.
                    sheetDialog.setOnShowListener(dialogInterface -> {
                        if (sheetDialog.getBehavior().getState() == BottomSheetBehavior.STATE_HALF_EXPANDED ||
                                sheetDialog.getBehavior().getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                            if (MainActivity.getInstance().isActive()) {
                                sheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }
                    });

                    // Vertical layout manager with auto-measure, so the options list can wrap its
                    // content when its height is WRAP_CONTENT; item animations are turned off.
                    final MyLinearLayoutManager propertiesLayoutManager = new MyLinearLayoutManager(MyApplication.getInstance());
                    propertiesLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    propertiesLayoutManager.setAutoMeasureEnabled(true);
                    optionsList.setLayoutManager(propertiesLayoutManager);
                    optionsList.setItemAnimator(null);
                }
                // Cancelable by default; types 24, 25, 26 and 27 turn both settings off further
                // down.
                sheetDialog.setCanceledOnTouchOutside(true);
                sheetDialog.setCancelable(true);

                // reset views to their default state
                ((ConstraintLayout.LayoutParams) card.getLayoutParams()).matchConstraintMaxHeight = 0;
                ((ConstraintLayout.LayoutParams) optionsList.getLayoutParams()).matchConstraintMaxHeight = 0;
                // Common default: each type starts from this state and turns on only what it
                // needs, so views from the previous type do not stay visible.
                confirmButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                primaryButton.setVisibility(View.GONE);
                skipButton.setVisibility(View.VISIBLE);
                optionsContainer.setVisibility(View.GONE);
                optionsList.setVisibility(View.GONE);
                bodyText.setVisibility(View.GONE);
                playerView.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                subtitleText.setVisibility(View.GONE);
                notificationPanel.setVisibility(View.GONE);
                marketingPanel.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);

                // Type 28 shows an emptied options list titled Debug Logs with no skip button; its
                // height is set to 77% of the screen further down.
                if (currentType == 28) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    optionsList.setVisibility(View.VISIBLE);
                    titleText.setText("Debug Logs");
                    skipButton.setVisibility(View.GONE);
                    characteristicsAdapter.clearItems();
                    // With true, swapAdapter recycles the old item views even when the adapter
                    // instance is the same, forcing a rebind. setAdapter is used when an adapter
                    // of another class is attached.
                    if (optionsList.getAdapter() instanceof CharacteristicsAdapter) {
                        optionsList.swapAdapter(characteristicsAdapter, true);
                    } else {
                        optionsList.setAdapter(characteristicsAdapter);
                    }
                }

                // Type 21 shows the registration card in place of the usual texts. It is built
                // once; later shows reset its opt-in, clear focus and add it back if another type
                // removed it.
                if (currentType == 21) {
                    if (customView == null) {
                        // Inflated without attaching; it is added to the card by hand, and the
                        // card's parent is asked to lay out again.
                        final View customLayout = LayoutInflater.from(MainActivity.getInstance()).inflate(LayoutIds2.registration_card, null, false);
                        customView = new FullRegistrationCard(customLayout, false, false, false, true);
                        card.addView(customLayout);
                        card.getParent().requestLayout();
                    } else {
                        if (customView.getCardView() != null) {
                            customView.resetEmailOptIn(false);
                            final View focusedChild = customView.getCardView().findFocus();
                            if (focusedChild != null) {
                                focusedChild.clearFocus();
                            }
                            // Added only when missing, because adding a view that already has a
                            // parent throws.
                            if (card.indexOfChild(customView.getCardView()) == -1) {
                                card.addView(customView.getCardView());
                            }
                        }
                    }
                    // Applied on every type-21 show, whichever branch above ran.
                    customView.toggleCard(null, false);
                    customView.setMessage(StyleResourceIds.registration_card_message);
                    confirmButton.applyStyle(ResourceIdTable.button_background_light, android.R.color.white);
                    confirmButton.setEnabled(true);
                    confirmButton.setText(StyleResourceIds.deleteProfileTitle);
                    confirmButton.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    headerText.setVisibility(View.GONE);
                    ageSlider.setVisibility(View.GONE);
                    ageRangeText.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                    conversationList.setVisibility(View.GONE);
                    card.setCardBackgroundColor(ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.card_background_registration));

                } else {
                    // All other types use the plain card colour and take the registration card
                    // out, keeping the object for a later type-21 show.
                    card.setCardBackgroundColor(ContextCompat.getColor(MyApplication.getInstance(), ColorStringIds.card_background));
                    if (customView != null && customView.getCardView() != null) {
                        card.removeView(customView.getCardView());
                    }
                }

                // unread conversations list
                float smoothScrollMillisecondsPerInch = 0;
                // Stays null for every type but 20; the conversation sizing block below runs only
                // when it is set.
                ArrayList<String[]> items = null;
                // Type 20 collects unread conversations, and only when the first cached entry
                // exists and has a slug. It keeps each conversation whose last message is not
                // master, is unread and has text, and whose slug is non-empty and not the excluded
                // one.
                if (currentType == 20) {
                    items = new ArrayList<>();
                    if (DataCachingManager.getInstance().getConversationResponses().size() > 0
                            && DataCachingManager.getInstance().getConversationResponses().get(0) != null
                            && StringUtils.isNotEmpty(((ConversationResponse) DataCachingManager.getInstance().getConversationResponses().get(0)).getSlug())) {
                        // Unchecked cast: the cached list is treated as holding
                        // ConversationResponse items.
                        for (ConversationResponse conversation : (ArrayList<ConversationResponse>) DataCachingManager.getInstance().getConversationResponses()) {
                            if (!conversation.getLast_message().isMaster() && !conversation.getLast_message().isRead()
                                    && conversation.getLast_message().getMessageContent() != null
                                    && StringUtils.isNotEmpty(conversation.getLast_message().getMessageContent().getText())
                                    && StringUtils.isNotEmpty(conversation.getSlug())
                                    && !StringUtils.equals(conversation.getSlug(), "leaffair-help-bot")) {
                                // Entry layout: index 0 is the thumbnail URL, or null when the
                                // conversation has no image, and index 1 is the message text.
                                items.add(new String[]{conversation.getImage() == null ? null : conversation.getImage().getUrl(), conversation.getLast_message().getMessageContent().getText()});
                                // Stops at the maximum count, so extra unread conversations are
                                // left out.
                                if (items.size() >= RegistrationConstants.MAX_UNREAD_CONVERSATION_THUMBNAIL_COUNT) {
                                    break;
                                }
                            }
                        }
                    }
                    headerText.setText(StyleResourceIds.unread_messages_header);
                    // Formats the cached unread count into the body string.
                    bodyText.setText(MyApplication.getInstance().getString(StyleResourceIds.unread_messages_body, DataCachingManager.getInstance().getUnreadCount()));
                    primaryButton.setText(StyleResourceIds.unread_messages_open);
                    // One row's height in pixels, item height plus spacing. It goes into
                    // smoothScrollMillisecondsPerInch and serves both as the row height for sizing
                    // and as the scroller speed, which comes out at one row per second.
                    final float singleItemHeight = MyApplication.getInstance().getResources().getDimension(ViewIds.conversation_item_height) + MyApplication.getInstance().getResources().getDimension(ViewIds.sheet_spacing);
                    smoothScrollMillisecondsPerInch = singleItemHeight;
                    // Fewer than three entries use a plain vertical list; three or more use a
                    // looping layout that keeps scrolling.
                    if (items.size() < 3) {
                        linearLayoutManager = new MyLinearLayoutManager(MyApplication.getInstance(), RecyclerView.VERTICAL, false);
                        conversationList.setLayoutManager(linearLayoutManager);
                    } else {
                        loopingLayoutManager = new LoopingLayoutManager(MyApplication.getInstance(), RecyclerView.VERTICAL, false);
                        // Direction decider: returns the current scroll position, capped at the
                        // display size.
                        loopingLayoutManager.setSmoothScrollDirectionDecider((currentScrollPosition, fakePosition, displaySize) -> (currentScrollPosition >= displaySize ? displaySize : currentScrollPosition));
                        conversationList.setLayoutManager(loopingLayoutManager);
                        final float effectiveScrollSpeedMillisecondsPerInch = singleItemHeight;
                        // Earlier listeners are removed first, so repeated shows do not stack
                        // scroll loops.
                        conversationList.clearOnScrollListeners();
                        conversationList.addOnScrollListener(new RecyclerView.OnScrollListener() {

                            @Override
                            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                                try {
                                    super.onScrollStateChanged(recyclerView, newState);
                                    // Each time scrolling stops, a new scroll toward position
                                    // itemCount starts at the row speed, keeping the looping list
                                    // moving; any error inside is swallowed.
                                    if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getAdapter() != null) {
                                        final int itemCount = recyclerView.getAdapter().getItemCount();
                                        if (itemCount > 0) {
                                            smoothScroller = new SpeedScroller(MyApplication.getInstance(), effectiveScrollSpeedMillisecondsPerInch);
                                            smoothScroller.setTargetPosition(itemCount);
                                            loopingLayoutManager.startSmoothScroll(smoothScroller);
                                        }
                                    }
                                } catch (final Throwable exception) {
                                }
                            }
                        });
                    }
                    // The view cache matches the maximum entry count, so every entry's view can
                    // stay bound.
                    this.conversationList.setItemViewCacheSize(RegistrationConstants.MAX_UNREAD_CONVERSATION_THUMBNAIL_COUNT);
                    this.conversationList.setHasFixedSize(true);

                    // A new adapter for each show, holding the list built above.
                    conversationList.setAdapter(new ConversationAdapter(items));
                    conversationList.setVisibility(View.VISIBLE);
                    headerText.setVisibility(View.VISIBLE);
                    leftImage.setImageResource(DrawableIds.unread_messages_image);
                    leftImage.setVisibility(View.VISIBLE);
                    bodyText.setVisibility(View.VISIBLE);
                    primaryButton.setVisibility(View.VISIBLE);
                    confirmButton.applyStyle(ResourceIdTable.button_background_light, android.R.color.white);
                    confirmButton.setEnabled(true);
                    confirmButton.setText(StyleResourceIds.unread_messages_confirm);
                    confirmButton.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    ageSlider.setVisibility(View.GONE);
                    ageRangeText.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                } else {
                    headerText.setVisibility(View.GONE);
                    leftImage.setImageDrawable(null);
                    leftImage.setVisibility(View.GONE);
                    conversationList.setVisibility(View.GONE);
                }

                // Bottom padding shared by the list types: 23 and 29 put it inside the list as
                // padding, all others as a margin below it.
                final int paddingBottom = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.options_list_padding);
                // Type 23 lists slogans; tapping one reports it to selectionListener and closes
                // the sheet.
                if (currentType == 23) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    ((ConstraintLayout.LayoutParams) optionsList.getLayoutParams()).bottomMargin = 0;
                    optionsList.setPadding(optionsList.getPaddingLeft(), optionsList.getPaddingTop(), optionsList.getPaddingRight(), paddingBottom);
                    optionsList.setVisibility(View.VISIBLE);
                    titleText.setText(StyleResourceIds.slogan_title);
                    if (stringAdapter == null) {
                        // Slogans come from a string array resource; the adapter and its listener
                        // are built once and kept until releaseViews.
                        stringAdapter = new SloganAdapter(MainActivity.getInstance().getResources().getStringArray(ArrayIds.slogans));
                        stringAdapter.setListener(new SloganAdapter.SloganSelectListener() {
                            @Override
                            public void onSloganSelected(final String slogan) {
                                if (selectionListener != null) {
                                    selectionListener.onSelected(slogan);
                                }
                                dismissSheet();
                            }
                        });
                    }
                    final UserProfile currentUser = DataCachingManager.getInstance().getCurrentUser();
                    // Confirm is enabled when there is no current user or the user already has a
                    // non-empty slogan; otherwise it is disabled and drawn with white text.
                    if (currentUser == null || (currentUser.getSlogan() != null && !StringUtils.isEmpty(currentUser.getSlogan()))) {
                        confirmButton.applyStyle(ResourceIdTable.button_background_light, ColorStringIds.button_text_active);
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.applyStyle(ResourceIdTable.button_background_light, android.R.color.white);
                        confirmButton.setEnabled(false);
                    }
                    confirmButton.setText(StyleResourceIds.slogan_confirm);
                    confirmButton.setVisibility(View.VISIBLE);
                    if (optionsList.getAdapter() instanceof SloganAdapter) {
                        optionsList.swapAdapter(stringAdapter, true);
                    } else {
                        optionsList.setAdapter(stringAdapter);
                    }
                } else {
                    ((ConstraintLayout.LayoutParams) optionsList.getLayoutParams()).bottomMargin = paddingBottom;
                    optionsList.setPadding(optionsList.getPaddingLeft(), optionsList.getPaddingTop(), optionsList.getPaddingRight(), 0);
                }

                // Type 29 lists the payment methods that have products in the cached filtered
                // products.
                if (currentType == 29) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    ((ConstraintLayout.LayoutParams) optionsList.getLayoutParams()).bottomMargin = 0;
                    optionsList.setPadding(optionsList.getPaddingLeft(), paddingBottom / 2, optionsList.getPaddingRight(), paddingBottom);
                    optionsList.setVisibility(View.VISIBLE);
                    titleText.setText(StyleResourceIds.payment_method_title);
                    subtitleText.setText(StyleResourceIds.payment_method_subtitle);
                    subtitleText.setVisibility(View.VISIBLE);
                    actionButton.setText(StyleResourceIds.payment_method_confirm);
                    actionButton.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.GONE);
                    // keys, options and icons are parallel lists: index i of each one describes
                    // one row.
                    final ArrayList<String> keys = new ArrayList<>();
                    final ArrayList<String> options = new ArrayList<>();
                    final ArrayList<Integer> icons = new ArrayList<>();
                    int selected = -1;
                    // Each method is added only when its product list exists and is not empty, in
                    // a fixed order. selected records the row whose key matches the method stored
                    // in CreditsOperationsFragment.
                    if (DataCachingManager.getInstance().getFilteredProducts() != null) {

                        ArrayList payments;
                        // add prepay
                        payments = (ArrayList) DataCachingManager.getInstance().getFilteredProducts().get("prepay");
                        // Keys are the map keys of the filtered products; the action button later
                        // reports the same string.
                        if (payments != null && !payments.isEmpty()) {
                            keys.add("prepay");
                            options.add(MyApplication.getInstance().getString(StyleResourceIds.payment_prepay));
                            icons.add(DrawableIds.ic_prepay);
                            if (CreditsOperationsFragment.selectedPaymentMethod != null && keys.get(keys.size() - 1).equals(CreditsOperationsFragment.selectedPaymentMethod)) {
                                selected = keys.size() - 1;
                            }
                        }

                        // add paysafecard
                        payments = (ArrayList) DataCachingManager.getInstance().getFilteredProducts().get("paysafecard");
                        if (payments != null && !payments.isEmpty()) {
                            keys.add("paysafecard");
                            options.add(MyApplication.getInstance().getString(StyleResourceIds.payment_paysafecard));
                            icons.add(DrawableIds.ic_paysafecard);
                            if (CreditsOperationsFragment.selectedPaymentMethod != null && keys.get(keys.size() - 1).equals(CreditsOperationsFragment.selectedPaymentMethod)) {
                                selected = keys.size() - 1;
                            }
                        }

                        // add call2pay
                        payments = (ArrayList) DataCachingManager.getInstance().getFilteredProducts().get("call2pay");
                        if (payments != null && !payments.isEmpty()) {
                            keys.add("call2pay");
                            options.add(MyApplication.getInstance().getString(StyleResourceIds.payment_call2pay));
                            icons.add(DrawableIds.ic_call2pay);
                            if (CreditsOperationsFragment.selectedPaymentMethod != null && keys.get(keys.size() - 1).equals(CreditsOperationsFragment.selectedPaymentMethod)) {
                                selected = keys.size() - 1;
                            }
                        }

                        // add handypay
                        payments = (ArrayList) DataCachingManager.getInstance().getFilteredProducts().get("handypay");
                        if (payments != null && !payments.isEmpty()) {
                            keys.add("handypay");
                            options.add(MyApplication.getInstance().getString(StyleResourceIds.payment_handypay));
                            icons.add(DrawableIds.ic_handypay);
                            if (CreditsOperationsFragment.selectedPaymentMethod != null && keys.get(keys.size() - 1).equals(CreditsOperationsFragment.selectedPaymentMethod)) {
                                selected = keys.size() - 1;
                            }
                        }

                        // add sofort
                        payments = (ArrayList) DataCachingManager.getInstance().getFilteredProducts().get("sofort");
                        if (payments != null && !payments.isEmpty()) {
                            keys.add("sofort");
                            options.add(MyApplication.getInstance().getString(StyleResourceIds.payment_sofort));
                            icons.add(DrawableIds.ic_sofort);
                            if (CreditsOperationsFragment.selectedPaymentMethod != null && keys.get(keys.size() - 1).equals(CreditsOperationsFragment.selectedPaymentMethod)) {
                                selected = keys.size() - 1;
                            }
                        }

                        // add credit card
                        payments = (ArrayList) DataCachingManager.getInstance().getFilteredProducts().get("creditcard");
                        if (payments != null && !payments.isEmpty()) {
                            keys.add("creditcard");
                            options.add(MyApplication.getInstance().getString(StyleResourceIds.payment_creditcard));
                            icons.add(DrawableIds.ic_creditcard);
                            if (CreditsOperationsFragment.selectedPaymentMethod != null && keys.get(keys.size() - 1).equals(CreditsOperationsFragment.selectedPaymentMethod)) {
                                selected = keys.size() - 1;
                            }
                        }

                        // huawei and samsung lists are read but not offered
                        final ArrayList huaweiPayments = (ArrayList) DataCachingManager.getInstance().getFilteredProducts().get("huawei");
                        final ArrayList samsungPayments = (ArrayList) DataCachingManager.getInstance().getFilteredProducts().get("samsung");
                        // empty entry
                        keys.add("");
                        options.add("");
                        icons.add(0);

                        // add paypal
                        payments = (ArrayList) DataCachingManager.getInstance().getFilteredProducts().get("paypal");
                        if (payments != null && !payments.isEmpty()) {
                            keys.add("paypal");
                            options.add(MyApplication.getInstance().getString(StyleResourceIds.payment_paypal));
                            icons.add(DrawableIds.ic_paypal);
                            if (CreditsOperationsFragment.selectedPaymentMethod != null && keys.get(keys.size() - 1).equals(CreditsOperationsFragment.selectedPaymentMethod)) {
                                selected = keys.size() - 1;
                            }
                        }

                        // add google play
                        final ArrayList googlePayments = (ArrayList) DataCachingManager.getInstance().getFilteredProducts().get("google");
                        // The last method also needs product details loaded in MainActivity, not
                        // only a non-empty product list.
                        if (MainActivity.getInstance().hasProductDetails("google") && googlePayments != null && !googlePayments.isEmpty()) {
                            keys.add("google");
                            options.add(MyApplication.getInstance().getString(StyleResourceIds.payment_google));
                            icons.add(DrawableIds.ic_google);
                            if (CreditsOperationsFragment.selectedPaymentMethod != null && keys.get(keys.size() - 1).equals(CreditsOperationsFragment.selectedPaymentMethod)) {
                                selected = keys.size() - 1;
                            }
                        }

                    }
                    // With no stored match, the last row is preselected. Example: products for
                    // prepay and for one method after the blank row give keys [prepay, "", that
                    // method] and selected 2; with prepay alone, the last row is the blank one.
                    // options is empty only when there are no filtered products, which gives 0.
                    if (selected == -1) {
                        if (!options.isEmpty()) {
                            selected = options.size() - 1;
                        } else {
                            selected = 0;
                        }
                    }
                    if (paymentAdapter == null) {
                        paymentAdapter = new OptionsAdapter();
                    }
                    // The preselected row is drawn as selected but does not set
                    // selectedPaymentKey; only a tap does.
                    paymentAdapter.setItems(options, icons, selected);

                    // Stores the tapped row's key only when an option listener was given and the
                    // position lies within keys, then rebinds every row.
                    paymentAdapter.setOnOptionSelectedListener(position -> {
                        if (optionClickListener != null) {
                            if (keys.size() > position) {
                                selectedPaymentKey = keys.get(position);
                            }
                        }
                        paymentAdapter.notifyItemRangeChanged(0, paymentAdapter.getItemCount());
                    });

                    if (optionsList.getAdapter() instanceof OptionsAdapter) {
                        optionsList.swapAdapter(paymentAdapter, true);
                    } else {
                        optionsList.setAdapter(paymentAdapter);
                    }
                } else {
                    optionsList.setPadding(optionsList.getPaddingLeft(), 0, optionsList.getPaddingRight(), 0);
                }

                // Type 24 cannot be cancelled by an outside tap or Back, so one of its buttons has
                // to close it. The card is capped at 70% of the screen height.
                if (currentType == 24) {
                    sheetDialog.setCanceledOnTouchOutside(false);
                    sheetDialog.setCancelable(false);
                    titleText.setText(StyleResourceIds.notification_permission_title);
                    ((ConstraintLayout.LayoutParams) titleText.getLayoutParams()).horizontalBias = 0.0f;
                    bodyText.setText(StyleResourceIds.notification_permission_body);
                    actionButton.setText(StyleResourceIds.notification_permission_action);
                    setTermsState(true, true);
                    bodyText.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    playerView.setVisibility(View.GONE);
                    emptyImage.setImageResource(DrawableIds.consent_image);
                    emptyImage.setVisibility(View.VISIBLE);
                    this.conversationList.setVisibility(View.VISIBLE);
                    // Example: a screen 2400 px tall gives a cap of 1680 px.
                    final int maxHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.7);
                    ((ConstraintLayout.LayoutParams) card.getLayoutParams()).matchConstraintMaxHeight = maxHeight;
                } else {
                    if (webView != null) {
                        ((ConstraintLayout.LayoutParams) titleText.getLayoutParams()).horizontalBias = MyApplication.getInstance()
                                .getResources().getDimension(ViewIds.title_horizontal_bias);
                        leftImage.setImageDrawable(null);
                        leftImage.setVisibility(View.GONE);
                        card.removeView(webView);
                    }
                }

                // Types 1, 2, 3, 8, 9, 10 and 11 share one pattern: a tap stores key and value as
                // pending, and saveSelectedProperty sends them when autoSave is on, or else runs
                // the callback.
                if (currentType == 1) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    optionsList.setVisibility(View.VISIBLE);
                    titleText.setText(StyleResourceIds.relationship_title);
                    final CharacteristicsAdapter.ItemClickListener relationshipItemClickListener = (view, position) -> {
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // fromInt turns the list position into the identifier, and that
                        // identifier's ordinal is the value sent.
                        RelationshipIdentifier relationshipIdentifier = RelationshipIdentifier.fromInt(position);
                        pendingKey = PropertyKeyIdentifier.relationship;
                        pendingValueIndex = relationshipIdentifier.ordinal();
                        saveSelectedProperty(callback);
                    };
                    // Reloads the shared adapter with this type's items and click listener,
                    // replacing those of the previous type.
                    characteristicsAdapter.loadByIdentifier(UserCharacteristicsIdentifier.Relationship, relationshipItemClickListener, true);
                    if (optionsList.getAdapter() instanceof CharacteristicsAdapter) {
                        optionsList.swapAdapter(characteristicsAdapter, true);
                    } else {
                        optionsList.setAdapter(characteristicsAdapter);
                    }
                }

                if (currentType == 2) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    optionsList.setVisibility(View.VISIBLE);
                    titleText.setText(StyleResourceIds.size_title);
                    final CharacteristicsAdapter.ItemClickListener sizeItemClickListener = (view, position) -> {
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        pendingKey = PropertyKeyIdentifier.size;
                        // Size sends the position plus 138 rather than an identifier ordinal:
                        // position 0 sends 138, and position 42 sends 180.
                        pendingValueIndex = position + 138;
                        saveSelectedProperty(callback);
                    };
                    characteristicsAdapter.loadByIdentifier(UserCharacteristicsIdentifier.Size, sizeItemClickListener, true);
                    if (optionsList.getAdapter() instanceof CharacteristicsAdapter) {
                        optionsList.swapAdapter(characteristicsAdapter, true);
                    } else {
                        optionsList.setAdapter(characteristicsAdapter);
                    }
                }
                if (currentType == 3) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    optionsList.setVisibility(View.VISIBLE);
                    titleText.setText(StyleResourceIds.figure_title);
                    final CharacteristicsAdapter.ItemClickListener bodyItemClickListener = (view, position) -> {
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        BodyIdentifier bodyIdentifier = BodyIdentifier.fromInt(position);
                        pendingKey = PropertyKeyIdentifier.body;
                        pendingValueIndex = bodyIdentifier.ordinal();
                        saveSelectedProperty(callback);
                    };
                    characteristicsAdapter.loadByIdentifier(UserCharacteristicsIdentifier.Figure, bodyItemClickListener, true);
                    if (optionsList.getAdapter() instanceof CharacteristicsAdapter) {
                        optionsList.swapAdapter(characteristicsAdapter, true);
                    } else {
                        optionsList.setAdapter(characteristicsAdapter);
                    }
                }
                // Type 4 only records the gender for getGender and runs the callback; nothing is
                // sent from here.
                if (currentType == 4) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    optionsList.setVisibility(View.VISIBLE);
                    titleText.setText(StyleResourceIds.gender_title);
                    final CharacteristicsAdapter.ItemClickListener genderItemClickListener = (view, position) -> {
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // A new object on each tap, so a later type-5 tap discards a gender picked
                        // on type 4.
                        registrationDto = new RegistrationRequestDto();
                        registrationDto.setGender(GenderIdentifier.fromInt(position));
                        if (!dismissRequested && callback != null) {
                            new Handler(Looper.getMainLooper()).post(callback);
                        }
                        dismissSheet();
                    };
                    characteristicsAdapter.loadByIdentifier(UserCharacteristicsIdentifier.Gender, genderItemClickListener, true);
                    if (optionsList.getAdapter() instanceof CharacteristicsAdapter) {
                        optionsList.swapAdapter(characteristicsAdapter, true);
                    } else {
                        optionsList.setAdapter(characteristicsAdapter);
                    }
                }
                if (currentType == 5) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    optionsList.setVisibility(View.VISIBLE);
                    titleText.setText(StyleResourceIds.search_gender_title);
                    final CharacteristicsAdapter.ItemClickListener searchGenderItemClickListener = (view, position) -> {
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        registrationDto = new RegistrationRequestDto();
                        registrationDto.setSearchGender(SearchGenderIdentifier.fromInt(position));
                        // Without a logged-in user, the choice is kept for getSearchGender like
                        // type 4. With one, it is written into settings and saved.
                        if (DataCachingManager.getInstance().getCurrentUser() == null) {
                            if (!dismissRequested && callback != null) {
                                new Handler(Looper.getMainLooper()).post(callback);
                            }
                            dismissSheet();
                        } else {

                            if (settings == null && DataService.getInstance().getProfileSettings() != null) {
                                settings = new SettingsResponse(DataService.getInstance().getProfileSettings());
                            }
                            // With no profile settings at all, the tap does nothing and the sheet
                            // stays open.
                            if (settings != null) {
                                settings.setSearch_gender(position);
                                saveProfileSettings(callback);
                            }
                        }
                    };
                    characteristicsAdapter.loadByIdentifier(UserCharacteristicsIdentifier.SearchGender, searchGenderItemClickListener, true);
                    if (optionsList.getAdapter() instanceof CharacteristicsAdapter) {
                        optionsList.swapAdapter(characteristicsAdapter, true);
                    } else {
                        optionsList.setAdapter(characteristicsAdapter);
                    }
                }
                // Type 6 edits the search age range with a two-thumb slider, and the action button
                // saves it.
                if (currentType == 6) {
                    titleText.setText(StyleResourceIds.search_age_title);

                    // Earlier listeners are removed so they do not fire as well.
                    ageSlider.clearOnChangeListeners();
                    ageSlider.addOnChangeListener((slider, value, fromUser) -> {
                        // Ignores changes while the activity is inactive or after releaseViews has
                        // dropped the dialog.
                        if (!MainActivity.getInstance().isActive() || sheetDialog == null) {
                            return;
                        }

                        // Both thumbs are read from the slider, because either one may have moved.
                        final float newSearchedAgeFrom = slider.getValues().get(0);
                        final float newSearchedAgeTo = slider.getValues().get(1);
                        final boolean fromChanged = searchedAgeFrom != newSearchedAgeFrom;
                        final boolean toChanged = searchedAgeTo != newSearchedAgeTo;
                        if (fromChanged || toChanged) {
                            // A move is accepted only if the span stays at least 5 years;
                            // otherwise the moved thumb is set back to exactly 5 years from the
                            // other. Example: with 30–40 stored, the lower thumb dragged to 37
                            // leaves a span of 3, so the slider is reset to 35–40; the upper thumb
                            // dragged to 33 resets it to 30–35.
                            if (Math.abs(newSearchedAgeTo - newSearchedAgeFrom) >= 5.0f) {
                                Logger.debug("PropertiesBottomSheet", "newSearchedAgeFrom: " + newSearchedAgeFrom + " newSearchedAgeTo: " + newSearchedAgeTo
                                        + " searchedAgeFrom: " + searchedAgeFrom + " searchedAgeTo: " + searchedAgeTo);
                                searchedAgeFrom = newSearchedAgeFrom;
                                searchedAgeTo = newSearchedAgeTo;
                                // The label shows whole years by truncating the floats; 30.0 and
                                // 45.0 give "30 - 45".
                                final String ageRange = ((int) searchedAgeFrom) + " - " + ((int) searchedAgeTo);
                                ageRangeText.setText(ageRange);
                            } else {
                                if (fromChanged) {
                                    setAgeRangeValues(searchedAgeTo - 5.0f, searchedAgeTo);
                                } else {
                                    setAgeRangeValues(searchedAgeFrom, searchedAgeFrom + 5.0f);
                                }
                            }
                        }
                    });
                    // Saved range from the profile, clamped to 18–99. These locals shadow the
                    // fields of the same name, which only the listener above updates.
                    int searchedAgeFrom = DataService.getInstance().getProfileSettings().getSearch_age_from();
                    int searchedAgeTo = DataService.getInstance().getProfileSettings().getSearch_age_to();

                    if (searchedAgeFrom < 18) {
                        searchedAgeFrom = 18;
                    }

                    if (searchedAgeTo > 99) {
                        searchedAgeTo = 99;
                    }

                    setAgeRangeValues(searchedAgeFrom, searchedAgeTo);
                    final String ageRange = searchedAgeFrom + " - " + searchedAgeTo;
                    ageRangeText.setText(ageRange);
                    ageSlider.setVisibility(View.VISIBLE);
                    ageRangeText.setVisibility(View.VISIBLE);
                    footerText.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    ageSlider.setVisibility(View.GONE);
                    ageRangeText.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                }
                // Type 7 writes the tapped position into settings as the search intention and
                // saves it through saveProfileSettings.
                if (currentType == 7) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    optionsList.setVisibility(View.VISIBLE);
                    titleText.setText(StyleResourceIds.intention_title);
                    final CharacteristicsAdapter.ItemClickListener intentionItemClickListener = (view, position) -> {
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        if (settings == null && DataService.getInstance().getProfileSettings() != null) {
                            settings = new SettingsResponse(DataService.getInstance().getProfileSettings());
                        }
                        if (settings != null) {
                            settings.setSearch_intention(position);
                            saveProfileSettings(callback);
                        } else {
                            Logger.debug("PropertiesBottomSheet", "newProfileSettings null!");
                        }
                    };
                    characteristicsAdapter.loadByIdentifier(UserCharacteristicsIdentifier.Intention, intentionItemClickListener, true);
                    if (optionsList.getAdapter() instanceof CharacteristicsAdapter) {
                        optionsList.swapAdapter(characteristicsAdapter, true);
                    } else {
                        optionsList.setAdapter(characteristicsAdapter);
                    }
                }
                if (currentType == 8) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    optionsList.setVisibility(View.VISIBLE);
                    titleText.setText(StyleResourceIds.profession_title);
                    final CharacteristicsAdapter.ItemClickListener professionItemClickListener = (view, position) -> {
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        ProfessionIdentifier professionIdentifier = ProfessionIdentifier.fromInt(position);
                        pendingKey = PropertyKeyIdentifier.profession;
                        pendingValueIndex = professionIdentifier.ordinal();
                        saveSelectedProperty(callback);
                    };
                    characteristicsAdapter.loadByIdentifier(UserCharacteristicsIdentifier.Profession, professionItemClickListener, true);
                    if (optionsList.getAdapter() instanceof CharacteristicsAdapter) {
                        optionsList.swapAdapter(characteristicsAdapter, true);
                    } else {
                        optionsList.setAdapter(characteristicsAdapter);
                    }
                }
                if (currentType == 9) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    optionsList.setVisibility(View.VISIBLE);
                    titleText.setText(StyleResourceIds.sport_title);
                    final CharacteristicsAdapter.ItemClickListener sportItemClickListener = (view, position) -> {
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        SportIdentifier sportsIdentifier = SportIdentifier.fromInt(position);
                        pendingKey = PropertyKeyIdentifier.sport;
                        pendingValueIndex = sportsIdentifier.ordinal();
                        saveSelectedProperty(callback);
                    };
                    characteristicsAdapter.loadByIdentifier(UserCharacteristicsIdentifier.SportActivity, sportItemClickListener, true);
                    if (optionsList.getAdapter() instanceof CharacteristicsAdapter) {
                        optionsList.swapAdapter(characteristicsAdapter, true);
                    } else {
                        optionsList.setAdapter(characteristicsAdapter);
                    }
                }
                if (currentType == 10) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    optionsList.setVisibility(View.VISIBLE);
                    titleText.setText(StyleResourceIds.housing_title);
                    final CharacteristicsAdapter.ItemClickListener housingItemClickListener = (view, position) -> {
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        HousingIdentifier housingIdentifier = HousingIdentifier.fromInt(position);
                        pendingKey = PropertyKeyIdentifier.housing;
                        pendingValueIndex = housingIdentifier.ordinal();
                        saveSelectedProperty(callback);
                    };
                    characteristicsAdapter.loadByIdentifier(UserCharacteristicsIdentifier.LivingSituation, housingItemClickListener, true);
                    if (optionsList.getAdapter() instanceof CharacteristicsAdapter) {
                        optionsList.swapAdapter(characteristicsAdapter, true);
                    } else {
                        optionsList.setAdapter(characteristicsAdapter);
                    }
                }
                if (currentType == 11) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    optionsList.setVisibility(View.VISIBLE);
                    titleText.setText(StyleResourceIds.kids_title);
                    final CharacteristicsAdapter.ItemClickListener kidsItemClickListener = (view, position) -> {
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        KidsIdentifier kidsIdentifier = KidsIdentifier.fromInt(position);
                        pendingKey = PropertyKeyIdentifier.kids;
                        pendingValueIndex = kidsIdentifier.ordinal();
                        saveSelectedProperty(callback);
                    };
                    characteristicsAdapter.loadByIdentifier(UserCharacteristicsIdentifier.ChildCount, kidsItemClickListener, true);
                    if (optionsList.getAdapter() instanceof CharacteristicsAdapter) {
                        optionsList.swapAdapter(characteristicsAdapter, true);
                    } else {
                        optionsList.setAdapter(characteristicsAdapter);
                    }
                }
                // Type 22 lists report reasons; the position becomes a reason through
                // CharacteristicsRepository, which goes to reportListener before the sheet closes.
                if (currentType == 22) {
                    optionsContainer.setVisibility(View.VISIBLE);
                    optionsList.setVisibility(View.VISIBLE);
                    titleText.setText(StyleResourceIds.report_reason_title);
                    final CharacteristicsAdapter.ItemClickListener reportUserReasonItemClickListener = (view, position) -> {
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        final ReportUserReasonIdentifier reportUserReasonIdentifier = CharacteristicsRepository.getInstance().getReportReason(position);
                        if (reportListener != null) {
                            reportListener.onReportReason(reportUserReasonIdentifier);
                        }
                        dismissSheet();
                    };
                    // Unlike the property lists, the items here are loaded by the sheet's type
                    // number.
                    characteristicsAdapter.loadByType(currentType, reportUserReasonItemClickListener, true);
                    if (optionsList.getAdapter() instanceof CharacteristicsAdapter) {
                        optionsList.swapAdapter(characteristicsAdapter, true);
                    } else {
                        optionsList.setAdapter(characteristicsAdapter);
                    }
                }

                // True only for the consent types 25, 26 and 27; it decides below whether the
                // card's height is held to its constraints.
                boolean selfRatio = false;

                // Type 25 replaces the title with the header text. The title is made invisible
                // rather than gone so its padding still takes space; the card is capped at 75% of
                // the screen and cannot be cancelled.
                if (currentType == 25) {
                    headerText.setText(StyleResourceIds.consent_header);
                    headerText.setPadding(headerText.getPaddingLeft(), headerText.getPaddingTop(), headerText.getPaddingRight(),
                            MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.title_padding_top));
                    titleText.setPadding(titleText.getPaddingLeft(), MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.sheet_spacing),
                            titleText.getPaddingRight(), MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.title_padding_bottom));
                    titleText.setVisibility(View.INVISIBLE);
                    headerText.setVisibility(View.VISIBLE);
                    actionButton.setText(StyleResourceIds.consent_accept);
                    skipButton.setText(StyleResourceIds.consent_skip);
                    bodyText.setText(StyleResourceIds.consent_body);
                    titleText.setIncludeFontPadding(false);
                    bodyText.setIncludeFontPadding(false);
                    optionsContainer.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    bodyText.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(DrawableIds.consent_image);
                    emptyImage.setVisibility(View.VISIBLE);
                    this.conversationList.setVisibility(View.VISIBLE);
                    final int maxHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.75);
                    ((ConstraintLayout.LayoutParams) card.getLayoutParams()).matchConstraintMaxHeight = maxHeight;
                    sheetDialog.setCanceledOnTouchOutside(false);
                    sheetDialog.setCancelable(false);
                    selfRatio = true;
                } else {
                    // Every other type restores the paddings and font padding that type 25 changes
                    // and resets the skip text. The conversation list height is set to 0 here and
                    // set again below for type 20.
                    headerText.setPadding(headerText.getPaddingLeft(), headerText.getPaddingTop(), headerText.getPaddingRight(),
                            MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.header_padding_bottom));
                    titleText.setPadding(titleText.getPaddingLeft(), MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.title_padding_top),
                            titleText.getPaddingRight(), MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.title_padding_bottom));
                    titleText.setIncludeFontPadding(true);
                    bodyText.setIncludeFontPadding(true);
                    skipButton.setText(StyleResourceIds.cancel);
                    this.conversationList.getLayoutParams().height = 0;
                }

                // Consent panels 26 and 27 share one non-cancelable layout with a consent-styled
                // action button. 26 shows the notification panel with its details collapsed; 27
                // shows the marketing panel with a save text on the skip button.
                if (currentType == 26 || currentType == 27) {
                    sheetDialog.setCanceledOnTouchOutside(false);
                    sheetDialog.setCancelable(false);
                    titleText.setVisibility(View.GONE);
                    headerText.setVisibility(View.GONE);
                    ageSlider.setVisibility(View.GONE);
                    ageRangeText.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                    conversationList.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(StyleResourceIds.consent_accept);
                    actionButton.applyStyle(ResourceIdTable.button_background_consent, android.R.color.white);
                    if (currentType == 26) {
                        // The details collapse on every type-26 show; the arrow keeps the rotation
                        // the last toggle gave it.
                        expandableContainer.getLayoutParams().height = 0;
                        skipButton.setText(StyleResourceIds.consent_skip);
                        notificationPanel.setVisibility(View.VISIBLE);
                        // Binds the scroll view to this panel's start and end indicator views.
                        notificationScroll.bindIndicators(ResourceIds.notification_scroll_start, ResourceIds.notification_scroll_end);
                    }
                    if (currentType == 27) {
                        skipButton.setText(StyleResourceIds.consent_save);
                        marketingPanel.setVisibility(View.VISIBLE);
                        marketingScroll.bindIndicators(ResourceIds.marketing_scroll_start, ResourceIds.marketing_scroll_end);
                    }
                    selfRatio = true;
                } else {
                    // All other types get the default action button style back.
                    actionButton.applyStyle(ResourceIdTable.button_background_default, android.R.color.white);
                }

                ((ConstraintLayout.LayoutParams) card.getLayoutParams()).constrainedHeight = selfRatio;

                int maxHeight;

                // Sizing the options list: a visible list with an adapter gets at most 60% of the
                // screen, or 77% for type 28.
                if (optionsList.getVisibility() == View.VISIBLE && optionsList.getAdapter() != null) {
                    maxHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * (currentType == 28 ? 0.77 : 0.6));
                    if ((optionsList.getAdapter() instanceof CharacteristicsAdapter) && optionsList.getAdapter().getItemCount() > 0) {
                        if (currentType == 28) {
                            // The debug list always takes the full 77%, whatever its item count.
                            optionsList.getLayoutParams().height = maxHeight;
                        } else {
                            // Estimated row height: text size times 1.35 plus padding above and
                            // below. Example: 48 px text and 24 px padding give 112.8, truncated
                            // to 112 per row; 8 rows need 896 px, under the 1200 px cap of a 2000
                            // px screen, so the list wraps its content.
                            final float singleItemHeight = MyApplication.getInstance().getResources().getDimension(ViewIds.option_text_size) * 1.35f
                                    + MyApplication.getInstance().getResources().getDimension(ViewIds.option_padding) * 2;
                            final int assumedHeight = optionsList.getAdapter().getItemCount() * (int) singleItemHeight;
                            Logger.debug("PropertiesBottomSheet", "viewLifecycleDebug:    showPropertiesBottomSheet - singleItemHeight = " + singleItemHeight + " - maxHeight = " + maxHeight
                                    + " - newHeight = " + Math.min(assumedHeight, maxHeight));
                            if (maxHeight > assumedHeight) {
                                optionsList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            } else {
                                optionsList.getLayoutParams().height = maxHeight;
                            }
                        }
                        optionsList.requestLayout();
                    } else {
                        // Slogan and payment lists get a max height from the font scale: below 3
                        // it is 80% of the screen, below 3.5 it is 70%, below 4 it is 60%, below
                        // 5.5 it is 55%, otherwise 45%.
                        if (currentType == 23 || currentType == 29) {
                            float availableHeight = 0.6f;
                            if (MyApplication.getInstance().getResources().getDisplayMetrics().scaledDensity < 3.0f) {
                                availableHeight = 0.8f;
                            } else if (MyApplication.getInstance().getResources().getDisplayMetrics().scaledDensity < 3.5f) {
                                availableHeight = 0.7f;
                            } else if (MyApplication.getInstance().getResources().getDisplayMetrics().scaledDensity < 4.0f) {
                                availableHeight = 0.6f;
                            } else if (MyApplication.getInstance().getResources().getDisplayMetrics().scaledDensity < 5.5f) {
                                availableHeight = 0.55f;
                            } else {
                                availableHeight = 0.45f;
                            }

                            // Slogans get 0.1 more but never more than 0.6. Example: 2.75 gives
                            // 0.8 + 0.1, capped to 0.6; 5.0 gives 0.55 + 0.1, also capped; above
                            // 5.5 it gives 0.45 + 0.1 = 0.55.
                            if (currentType == 23) {
                                availableHeight += 0.1f;
                                availableHeight = availableHeight > 0.6f ? 0.6f : availableHeight;
                            }

                            // Example: a 2000 px screen at 0.7 gives a 1400 px maximum.
                            maxHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * availableHeight);
                            ((ConstraintLayout.LayoutParams) optionsList.getLayoutParams()).matchConstraintMaxHeight = maxHeight;
                            optionsList.requestLayout();
                        } else {
                            // Other lists keep their layout height; only their item count is
                            // logged.
                            Logger.debug("PropertiesBottomSheet", "viewLifecycleDebug:    showPropertiesBottomSheet adapter size: " + optionsList.getAdapter().getItemCount());
                        }
                    }
                }

                // Only type 20 reaches this block, since items stays null for every other type.
                if (this.conversationList.getVisibility() == View.VISIBLE && this.conversationList.getAdapter() != null && items != null) {
                    final int itemCount = items.size();
                    // Height estimate: rows times row height plus one spacing, capped at 40% of
                    // the screen.
                    int assumedHeight = (int) (itemCount * smoothScrollMillisecondsPerInch);
                    assumedHeight += MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.sheet_spacing);
                    maxHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.4);
                    Logger.debug("PropertiesBottomSheet", "viewLifecycleDebug:    showPropertiesBottomSheet - itemCount = " + itemCount + " - singleItemHeight = "
                            + smoothScrollMillisecondsPerInch + " - maxHeight = " + maxHeight + " - assumedHeight = " + assumedHeight);

                    // with fewer than three items, reserve the height of three
                    if (itemCount < 3) {
                        assumedHeight = (int) (3 * smoothScrollMillisecondsPerInch) + MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.sheet_spacing);
                    }
                    // Example: 150 px rows and two entries reserve 3 × 150 + 30 = 480 px; a 2000
                    // px screen caps at 800, so the list gets 480.
                    if (maxHeight > assumedHeight) {
                        this.conversationList.getLayoutParams().height = assumedHeight;
                        ((ConstraintLayout.LayoutParams) this.conversationList.getLayoutParams()).matchConstraintMaxHeight = assumedHeight;
                    } else {
                        this.conversationList.getLayoutParams().height = maxHeight;
                        ((ConstraintLayout.LayoutParams) this.conversationList.getLayoutParams()).matchConstraintMaxHeight = maxHeight;
                    }
                    this.conversationList.requestLayout();
                    // On a screen too short for the sheet, the list gives up the room the sheet
                    // lacks, so that its buttons show whole.
                    card.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            final int[] at = new int[2];
                            v.getLocationInWindow(at);
                            // overflow is how far the card's bottom edge plus its bottom margin
                            // reaches past the root view. Example: top at 900, height 1200, margin
                            // 40 and a root of 2000 give 140, so the list shrinks by 140 px.
                            final int overflow = at[1] + v.getHeight() + ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).bottomMargin - v.getRootView().getHeight();
                            // The listener removes itself once the card fits or the list has no
                            // height left; until then each layout pass may shrink the list again.
                            if (overflow <= 0 || conversationList.getLayoutParams().height <= 0) {
                                v.removeOnLayoutChangeListener(this);
                            } else {
                                // Posted so the layout params change after the current layout pass
                                // rather than during it.
                                v.post(() -> {
                                    conversationList.getLayoutParams().height = Math.max(0, conversationList.getLayoutParams().height - overflow);
                                    ((ConstraintLayout.LayoutParams) conversationList.getLayoutParams()).matchConstraintMaxHeight = conversationList.getLayoutParams().height;
                                    conversationList.requestLayout();
                                });
                            }
                        }
                    });

                    // While the list is still transparent, a fast scroll moves the loop on before
                    // it is seen; at 0.01 ms per pixel it is almost instant.
                    if (this.conversationList.getAlpha() < 1) {
                        if (this.conversationList.getLayoutManager() instanceof LoopingLayoutManager) {
                            smoothScroller = new SpeedScroller(MyApplication.getInstance(), smoothScrollMillisecondsPerInch);
                            smoothScroller.setFastScroll(true);
                            smoothScroller.setTargetPosition(itemCount);
                            this.conversationList.getLayoutManager().startSmoothScroll(smoothScroller);
                        }
                    }
                    final float singleItemHeight = smoothScrollMillisecondsPerInch;
                    // After 400 ms, or 600 ms on low memory, the regular scroll of one row per
                    // second starts and the list fades in over 400 ms.
                    this.conversationList.postDelayed(() -> {
                        if (MainActivity.getInstance().isActive()) {
                            if (this.conversationList.getLayoutManager() instanceof LoopingLayoutManager) {
                                smoothScroller = new SpeedScroller(MyApplication.getInstance(), singleItemHeight);
                                smoothScroller.setTargetPosition(itemCount);
                                this.conversationList.getLayoutManager().startSmoothScroll(smoothScroller);
                            }

                            if (this.conversationList.getAlpha() < 1) {
                                this.conversationList.animate().alpha(1f).setDuration(400).setInterpolator(new DecelerateInterpolator());
                            }
                        }
                    }, MyApplication.getInstance().hasLowMemory() ? 600 : 400);
                }

                // Shows only when not already showing; a visible sheet is reconfigured in place,
                // as when switching between panels 26 and 27, and keeps its dismissRequested
                // value.
                if (!sheetDialog.isShowing() && MainActivity.getInstance().isActive()) {
                    dismissRequested = false;
                    sheetDialog.show();
                    // For -2 the dialog is built and shown, then closed at once.
                    if (showType == -2) {
                        sheetDialog.dismiss();
                    }
                }
            }
        } catch (final Exception exception) {
            // Any exception during setup is reported, not rethrown; the sheet may then be partly
            // configured or not shown.
            CrashReporter.report(exception);
        }
    }

    /**
     * Row view for an unread conversation, with a thumbnail and a text label; from API 28 the
     * label's outline shadows are set to black.
     */
    private static class ConversationViewHolder extends RecyclerView.ViewHolder {
        private final MyImageView thumbnail;
        private final AppCompatTextView titleLabel;

        public ConversationViewHolder(final ViewGroup parent) {
            // Inflated with the parent for its layout params but not attached, since RecyclerView
            // adds item views itself.
            super(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.conversation_item, parent, false));
            this.thumbnail = itemView.findViewById(ResourceIds.conversation_thumbnail);
            titleLabel = itemView.findViewById(ResourceIds.conversation_text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                titleLabel.setOutlineAmbientShadowColor(Color.BLACK);
                titleLabel.setOutlineSpotShadowColor(Color.BLACK);
            }
        }
    }

    private static class ConversationAdapter extends RecyclerView.Adapter {
        private final ArrayList<String[]> items;
        private final int imageWidth;

        /**
         * Thumbnail width comes from ImageHelper for EIGHTH_DISPLAY_WIDTH and is computed once per
         * adapter.
         */
        public ConversationAdapter(final ArrayList<String[]> items) {
            this.items = items;
            this.imageWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.EIGHTH_DISPLAY_WIDTH);
            // Positions serve as stable ids; this adapter only reads the list it was given.
            setHasStableIds(true);
        }

        @Override
        public ConversationViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new ConversationViewHolder(parent);
        }

        /**
         * Clears the old thumbnail first so a recycled row never shows the previous image; the new
         * one loads only while the activity is active. Index 0 holds the URL, possibly null, and
         * index 1 the text.
         */
        public void bindItem(final ConversationViewHolder holder, final int itemIndex) {
            holder.thumbnail.setImageDrawable(null);
            if (MainActivity.getInstance().isActive()) {
                ImageHelper.getInstance().loadIntoView(items.get(itemIndex)[0], imageWidth, 0, true, holder.thumbnail, 0);
            }
            holder.titleLabel.setText(items.get(itemIndex)[1]);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindItem((ConversationViewHolder) holder, position);
        }
    }

    /**
     * Smooth scroller whose constant speed comes from the value passed in as milliseconds per
     * inch; the conversation list passes its row height in pixels.
     */
    public static class SpeedScroller extends LinearSmoothScroller {
        private final float baseSpeed;
        private boolean fastScroll;

        public SpeedScroller(final Context context, final float milliSecondsPerInch) {
            super(context);
            // Milliseconds per pixel, computed as 1000 divided by the given value. Example: 150
            // gives about 6.67 ms per pixel, so a 150 px row takes 1000 ms.
            this.baseSpeed = 1000f / milliSecondsPerInch;
        }

        public void setFastScroll(final boolean value) {
            fastScroll = value;
        }

        @Override
        protected int calculateTimeForDeceleration(final int dx) {
            // No deceleration phase: the scroll runs at constant speed right up to the target.
            return 0;
        }

        @Override
        protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
            // Fast mode uses 0.01 ms per pixel, so 1500 px take 15 ms.
            if (fastScroll) {
                return 0.01f;
            }
            return baseSpeed;
        }

        @Override
        protected int calculateTimeForScrolling(final int dx) {
            // null is passed because the speed does not depend on display metrics; rounding up
            // makes any nonzero distance take at least 1 ms.
            return (int) Math.ceil(calculateSpeedPerPixel(null) * Math.abs(dx));
        }
    }

    /**
     * Last scroller started on the conversation list; each scroll start replaces it.
     */
    private SpeedScroller smoothScroller;

    /**
     * Drops every view, adapter, listener and cached value the sheet holds so they can be freed.
     * sheetDialog becomes null, which makes the next showBottomSheet rebuild the dialog.
     */
    public void releaseViews() {
        leftImage = null;
        sheetDialog = null;
        secondSheetDialog = null;
        // Detaching the adapters first makes the lists drop their item views before the references
        // are cleared.
        if (optionsList != null) {
            optionsList.setAdapter(null);
            optionsList = null;
        }
        if (conversationList != null) {
            conversationList.setAdapter(null);
            conversationList = null;
        }
        optionsContainer = null;
        bottomPanel = null;
        webView = null;
        primaryButton = null;
        confirmButton = null;
        actionButton = null;
        ageSlider = null;
        releasePlayer(false);
        playerView = null;
        titleText = null;
        headerText = null;
        bodyText = null;
        ageRangeText = null;
        footerText = null;
        card = null;

        // The item listeners are lambdas that capture callbacks and this sheet, so they are
        // cleared before the adapter is dropped.
        if (characteristicsAdapter != null) {
            characteristicsAdapter.clearListener();
            characteristicsAdapter = null;
        }
        if (stringAdapter != null) {
            stringAdapter.setListener(null);
            stringAdapter = null;
        }

        loopingLayoutManager = null;
        linearLayoutManager = null;
        smoothScroller = null;

        if (customView != null) {
            customView.clearViews();
            customView = null;
        }
        // Pending and cached state goes too; settings is built again from DataService on the next
        // show.
        pendingKey = null;
        settings = null;
        registrationDto = null;
        reportListener = null;
        selectionListener = null;
    }

    /**
     * @param showType The sheet type to dismiss if currently displayed, or -1 to force close.
     */
    public void dismissIfType(final int showType) {
        // Returns unless the current type matches or -1 forces it; the dismissal then happens
        // without delay.
        if (currentType != showType && showType != -1) {
            return;
        }
        dismissBottomSheet(0);
    }

    public void dismissBottomSheetNow(final boolean fromFinishing) {
        Logger.debug("PropertiesBottomSheet", "dismissBottomSheetNow");
        // With fromFinishing true the dialog closes only while the activity is active; false
        // closes it regardless. One call dismisses at most one dialog, the main one first.
        if (!fromFinishing || MainActivity.getInstance().isActive()) {
            if (sheetDialog != null && sheetDialog.isShowing()) {
                sheetDialog.dismiss();
            } else if (secondSheetDialog != null && secondSheetDialog.isShowing()) {
                secondSheetDialog.dismiss();
            }
            releasePlayer(false);
        }
    }

    /**
     * Null until a type-4 or type-5 tap creates the registration object; after a type-5 tap it
     * reads the gender of the object that tap created.
     */
    public GenderIdentifier getGender() {
        if (registrationDto != null) {
            return GenderIdentifier.fromInt(registrationDto.getGender());
        }
        return null;
    }

    public int getCurrentType() {
        return currentType;
    }

    /**
     * Working settings, which may hold edits that were not sent because autoSave was off.
     */
    public SettingsResponse getSettings() {
        return settings;
    }

    /**
     * Search gender from the last type-5 tap, or null before any type-4 or type-5 tap.
     */
    public SearchGenderIdentifier getSearchGender() {
        if (registrationDto != null) {
            return SearchGenderIdentifier.fromInt(registrationDto.getSearchGender());
        }
        return null;
    }

    /**
     * Reconfigures the dialog as the type-27 marketing panel.
     */
    final void showMarketingPanel() {
        showBottomSheet(27, false, null, false);
    }

    public boolean isShowing() {
        return sheetDialog != null && sheetDialog.isShowing();
    }

    public void releasePlayer(final boolean hide) {
        if (playerView != null) {
            playerView.getPlayer();
        }
    }

    /**
     * Views must be changed on the main thread, so calls from other threads are posted to the main
     * looper.
     */
    public void showNotificationPanel() {
        if (DeviceInfo.isMainThread()) {
            showBottomSheet(26, false, null, false);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showBottomSheet(26, false, null, false);
                }
            });
        }
    }

    /**
     * deferCount stays as given until the next call and decides whether the consent buttons add
     * one to the shown-count.
     */
    public void showConsentPanel(final boolean deferCount) {
        this.deferCount = deferCount;
        showBottomSheet(25, false, null, false);
    }

    /**
     * Shows the dialog again in its last configuration without rebuilding it, and clears
     * dismissRequested so saves work again.
     */
    public void reshow() {
        if (sheetDialog != null && !sheetDialog.isShowing() && MainActivity.getInstance().isActive()) {
            dismissRequested = false;
            sheetDialog.show();
        }
    }
}
