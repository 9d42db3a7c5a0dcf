/*
 * Extends the AppCompat Toolbar with its own title and subtitle text views, which are created on
 * the first non-empty text and placed by hand in onLayout. They are either centered on the screen
 * width or placed after the bound anchor view, in left-to-right or right-to-left order. Icon views
 * come in through bindViews, and updateIconsAndTitle shows, hides or swaps them for the page
 * NavigationManager reports, using the page groups from isMainPage, hasBackNavigation and
 * isAuthPage. hideView fades a view before changing its visibility, and showView cancels that fade
 * and restores full opacity, so the two may be called in any order. Back and menu clicks first
 * turn off clicks on all toolbar controls for a short time.
 */
package com.example.myapp.Shared;

import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.NavigationManager;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ColorStringIds;
import com.example.myapp.ViewIds;
import com.example.myapp.DrawableIds;
import com.example.myapp.UserInterface.Shared.MyCircularFrameLayout;
import com.example.myapp.ResourceIds;
import com.example.myapp.ResourceIdTable;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A Toolbar that lays out its own title and subtitle views, either centered on the screen or after
 * the anchor view. Icon visibility depends on the page currently reported by NavigationManager.
 */
public class CenteredTitleToolbar extends Toolbar {

    public static String TAG = "CenteredTitleToolbar";

    /**
     * Variables
     */

    private AtomicBoolean pendingFlag = new AtomicBoolean(false);
    /**
     * Display width in pixels, read once at construction in initDimensions; onLayout centers the
     * titles against this value rather than against the toolbar's own width.
     */
    private float screenWidth;
    /**
     * Screen width less two side margins, e.g. 1080 - 2 * 48 = 984 px; updateTitleWidth restores
     * the title's maximum width to this value.
     */
    private float titleMaxWidth;
    private float subtitleMaxWidth;
    /**
     * Four density-independent pixels rounded to whole pixels, e.g. 4 * 2.625 = 10.5, which rounds
     * to 11 px; setLeftIconResource pads navIcon with it on every side.
     */
    private final int iconPadding =
            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
    /**
     * Index 0 serves left-to-right layout and index 1 right-to-left; onLayout zeroes both at its
     * start, then stores how far a negative title margin start reached.
     */
    private int[] layoutOffsets = new int[2];
    /**
     * Drawable stored by setAndCacheLeftIcon; showCachedLeftIcon shows it in navIcon, and when it
     * is null the navIconContainer is shown instead.
     */
    private Drawable cachedLeftIcon;
    /**
     * The subtitle and title fields hold the last text passed to setSubtitleText and setTitleText,
     * and the overridden getters return them instead of Toolbar's own values.
     */
    private CharSequence subtitle;
    private CharSequence title;
    /**
     * Last subtitle of two or more characters, which keeps the same text from fading in twice; a
     * subtitle of a single space clears it.
     */
    private CharSequence lastSubtitle;
    /**
     * The text colors are stored so that a text view created later gets them too.
     */
    private ColorStateList subtitleTextColor;
    private ColorStateList titleTextColor;
    /**
     * With this value vGrav in onLayout is CENTER_VERTICAL, so onLayout takes its centered branch
     * for vertical placement.
     */
    private static int titleGravity = Gravity.START|Gravity.CENTER_VERTICAL;
    private View anchorView;
    private ViewGroup menuContainer;
    private ImageView navIcon;
    private MyCircularFrameLayout navIconContainer;
    private MyCircularFrameLayout leftIconContainer;
    private ImageView innerIconView;
    private LottieAnimationView leftLottieIcon;
    private ImageView avatarView;
    private TextView txtvHeartsCount;
    private LottieAnimationView icon_hearts;
    /**
     * Set through setTitlesCentered; true centers title and subtitle on the screen width, and
     * false places them after anchorView.
     */
    private boolean shouldcenterTitles = true;
    private TextView txtvTitle;
    private TextView txtvSubtitle;
    /**
     * Stored so that title, subtitle and avatar views created or bound later get the listener; it
     * is set through setTitleAreaOnClickListener.
     */
    private OnClickListener onTitleClickListener;
    private OnClickListener onLeftIconClickListener;
    private OnClickListener onMenuClickListener;
    /**
     * A value of 0 means no appearance is applied; setTitleText replaces a nonzero title value
     * with the default or alternate appearance for the current page.
     */
    private int titleTextAppearance;
    private int subtitleTextAppearance;

    /**
     * True only when isMainPage holds and the page is none of the four listed here;
     * updateIconsAndTitle uses it to show or hide menuContainer.
     */
    public static boolean hasBackNavigation() {
        Identifiers.PageIdentifier currPage = NavigationManager.getInstance().getCurrentPage();

        return isMainPage() &&
                currPage != Identifiers.PageIdentifier.PAGE_RADAR_CIRCULAR &&
                currPage != Identifiers.PageIdentifier.Page_Settings &&
                currPage != Identifiers.PageIdentifier.Page_BonusCredits &&
                currPage != Identifiers.PageIdentifier.PAGE_PROMO_TILE_FULLSCREEN;
    }

    /**
     * Pages on which the left icon shows the cached icon or its container, and on which a back
     * click opens the own profile instead of going back.
     */
    private static boolean isMainPage() {
        Identifiers.PageIdentifier currPage = NavigationManager.getInstance().getCurrentPage();

        return currPage == Identifiers.PageIdentifier.PAGE_MAIN ||
                currPage == Identifiers.PageIdentifier.Page_MatchGame ||
                currPage == Identifiers.PageIdentifier.PAGE_SEARCH ||
                currPage == Identifiers.PageIdentifier.PAGE_RADAR_CIRCULAR ||
                currPage == Identifiers.PageIdentifier.PAGE_RADAR_LIST ||
                currPage == Identifiers.PageIdentifier.PAGE_CONTACTS_CONTAINER ||
                currPage == Identifiers.PageIdentifier.PAGE_LIKE_LIST ||
                currPage == Identifiers.PageIdentifier.PAGE_LIKE_ME_LIST ||
                currPage == Identifiers.PageIdentifier.PAGE_VISITORS_LIST ||
                currPage == Identifiers.PageIdentifier.PAGE_FAVORITES_LIST ||
                currPage == Identifiers.PageIdentifier.PAGE_MATCHES_LIST ||
                currPage == Identifiers.PageIdentifier.PAGE_CHATS_AND_MATCHES_CONTAINER ||
                currPage == Identifiers.PageIdentifier.PAGE_CONVERSATIONS_LIST;
    }

    /**
     * Pages on which updateIconsAndTitle hides every toolbar icon.
     */
    private boolean isAuthPage() {
        Identifiers.PageIdentifier currPage = NavigationManager.getInstance().getCurrentPage();

        return currPage == Identifiers.PageIdentifier.Page_PasswordReset ||
                currPage == Identifiers.PageIdentifier.PAGE_FORGOT_PASSWORD ||
                currPage == Identifiers.PageIdentifier.PAGE_INITIAL_APP_START ||
                currPage == Identifiers.PageIdentifier.PAGE_LOGIN ||
                currPage == Identifiers.PageIdentifier.PAGE_REGISTRATION_AGE ||
                currPage == Identifiers.PageIdentifier.PAGE_REGISTRATION_GENDER ||
                currPage == Identifiers.PageIdentifier.PAGE_REGISTRATION_LOCATION ||
                currPage == Identifiers.PageIdentifier.PAGE_REGISTRATION_USERNAME ||
                currPage == Identifiers.PageIdentifier.PAGE_REGISTRATION_LEGAL_CONSENT ||
                currPage == Identifiers.PageIdentifier.PAGE_REGISTRATION_EMAIL_VERIFICATION ||
                currPage == Identifiers.PageIdentifier.PAGE_REGISTRATION_FACEBOOK_OVERVIEW ||
                currPage == Identifiers.PageIdentifier.Page_BonusCredits ||
                currPage == Identifiers.PageIdentifier.PAGE_PROMO_TILE_FULLSCREEN ||
                currPage == Identifiers.PageIdentifier.Page_UserGallery;
    }

    /**
     * Constructor
     * and initialization
     */
    public CenteredTitleToolbar(final Context context, @Nullable final AttributeSet attrs) {
        super( context, attrs );
        // The sizes need the context's resources and display, so they are read only after the
        // super constructor has run.
        initDimensions();
    }

    public CenteredTitleToolbar(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        initDimensions();
    }

    /**
     * Both maximum widths are the screen width less twice the side margin, and both text
     * appearances start at their default ids.
     */
    private void initDimensions() {
        screenWidth = getScreenSize().x;
        titleMaxWidth = screenWidth
                - getResources().getDimensionPixelSize(ViewIds.sideMargin) * 2;
        subtitleMaxWidth = screenWidth
                - getResources().getDimensionPixelSize(ViewIds.sideMargin) * 2;
        titleTextAppearance = ResourceIdTable.titleAppearanceDefault;
        subtitleTextAppearance = ResourceIdTable.subtitleAppearanceDefault;
    }


    /**
     * Helpers
     */

    private Point getScreenSize() {
        // Display.getSize reports the app's usable area of the default display in pixels, which
        // may leave out system decorations.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        return screenSize;
    }

    /**
     * The lazily created text views are added as children when their text becomes non-empty and
     * removed when it becomes empty; this test tells which state a view is in.
     */
    private boolean isChildView( View v ) {
        return v.getParent() == this;
    }

    /**
     * Null-safe test used by onMeasure and onLayout: only a text view that is a child and not GONE
     * gets measured and placed, and an INVISIBLE view still takes its place.
     */
    private boolean shouldLayout( View v ) {
        return (v != null &&
                v.getParent() == this
                && v.getVisibility() != View.GONE);
    }

    /**
     * On the own profile with a cached username of 25 or more characters, the title gets a
     * narrower cap and shifts toward the start, e.g. screen 1080 and margin 48 give a maximum of
     * 1080 - 144 = 936 px and a shift of -(48 * 0.3) = -14 px.
     */
    private void updateTitleWidth() {
        if (NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.Page_Profile_Own
                && DataCachingManager.getInstance().getCurrentUser() != null
                && DataCachingManager.getInstance().getCurrentUser().getUsername() != null
                && DataCachingManager.getInstance().getCurrentUser().getUsername().length() >= 25) {

            txtvTitle.setMaxWidth((int) (screenWidth - (getResources().getDimension(ViewIds.sideMargin) * 3)));
            txtvTitle.setTranslationX((int) (-(getResources().getDimension(ViewIds.sideMargin) * 0.3F)));
        }
        else {
            // getMaxWidth returns an int that is compared with the float field, so the reset runs
            // only when the width differs, such as after the long-username case.
            if (txtvTitle.getMaxWidth() != titleMaxWidth) {
                txtvTitle.setMaxWidth((int) titleMaxWidth);
                txtvTitle.setTranslationX(0);
            }
        }
    }

    /**
     * Hides the view as GONE; the two-argument form with false leaves it INVISIBLE and keeps its
     * layout space.
     */
    public void hideView(View v) {
        hideView(v, true);
    }

    public void hideView(final View v, boolean hideNotInvisible) {
        // The fade starts only from a fully opaque view that is shown; a view already fading
        // (alpha below 1) or already hidden is left alone, so repeated calls don't restart the
        // fade.
        if (!MainActivity.getInstance().isActivityAlive()
                || v == null
                || v.getAlpha() != 1
                || v.getVisibility() == View.GONE
                || v.getVisibility() == View.INVISIBLE)
            return;
        Identifiers.PageIdentifier pageIdentifier = NavigationManager.getInstance().getCurrentPage();
        // On these two pages, and for the view whose id is instantHideViewId, the view is hidden
        // at once without any animation.
        if (pageIdentifier != Identifiers.PageIdentifier.Page_BonusCredits
                && pageIdentifier != Identifiers.PageIdentifier.PAGE_PROMO_TILE_FULLSCREEN
                && ResourceIds.instantHideViewId != v.getId()) {
            // Fades the view out over 50 ms; its visibility changes only after the fade has ended.
            v.animate()
                    .alpha(0)
                    .setDuration(50)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!MainActivity.getInstance().isActivityAlive())
                                return;
                            // The visibility change is posted 50 ms after the fade ends rather
                            // than made at once.
                            v.postDelayed(() -> {
                                // A view that showView made opaque again in the meantime stays shown.
                                if (!MainActivity.getInstance().isActivityAlive()
                                        || v.getAlpha() == 1)
                                    return;
                                if (hideNotInvisible) {
                                    v.setVisibility(GONE);
                                } else {
                                    v.setVisibility(INVISIBLE);
                                }
                                Logger.debug(TAG, "toolbarIconsDebug:      - hideIcon() - setting icon GONE");
                            }, 50);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // A cancel, such as the one showView makes, runs the same end path;
                            // the alpha check there then decides whether the view still gets
                            // hidden.
                            onAnimationEnd(animation);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
        } else {
            // Alpha 0 matches the faded state, so a later hideView returns early until showView
            // sets the alpha back to 1.
            v.setAlpha(0);
            if (hideNotInvisible) {
                v.setVisibility(GONE);
            } else {
                v.setVisibility(INVISIBLE);
            }
        }
    }

    public TextView getHeartsCount() {
        return txtvHeartsCount;
    }

    /**
     * Returns the text last given to setSubtitleText, not a value that Toolbar keeps itself.
     */
    @Override
    public CharSequence getSubtitle() {
        return subtitle;
    }

    /**
     * Returns the text last given to setTitleText.
     */
    @Override
    public CharSequence getTitle() {
        return title;
    }

    /**
     * Before any title view exists, falls back to the title text size dimension taken from the
     * application's resources.
     */
    public float getTitleTextSize() {
        if (txtvTitle != null)
            return txtvTitle.getTextSize();

        return MyApplication.getInstance().getResources().getDimension(ViewIds.titleTextSize);
    }


    /**
     * Stores the externally created icon views and wires the click handlers for the back icon and
     * the menu. updateIconsAndTitle uses menuContainer, and the non-centered layout uses
     * anchorView, both without a null check, so this must run before either.
     */
    public void bindViews(View anchorView,
                          MyCircularFrameLayout navIconContainer,
                          ImageView navIcon,
                          MyCircularFrameLayout leftIconContainer,
                          LottieAnimationView leftLottieIcon,
                          ImageView avatarView,
                          ImageView innerIconView,
                          ViewGroup menuContainer,
                          TextView heartsCount) {

        this.anchorView = anchorView;
        this.navIconContainer = navIconContainer;
        this.navIcon = navIcon;
        this.leftIconContainer = leftIconContainer;
        this.leftLottieIcon = leftLottieIcon;
        this.avatarView = avatarView;
        // The avatar gets the title-area listener as it is at bind time;
        // setTitleAreaOnClickListener updates it later.
        avatarView.setOnClickListener(onTitleClickListener);
        this.innerIconView = innerIconView;
        this.menuContainer = menuContainer;
        this.txtvHeartsCount = heartsCount;

        // setClickableState(true) makes every toolbar control unclickable for 250 ms before
        // anything else runs, so their clicks are off while this one is handled.
        onLeftIconClickListener = view -> {
            setClickableState(true);
            if (!MainActivity.getInstance().isActivityAlive())
                return;
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // The haptic tick comes at once, while handleBackClick acts only after its own delay.
            handleBackClick();
        };
        this.navIcon.setOnClickListener(onLeftIconClickListener);
        onMenuClickListener = view -> {
            setClickableState(true);
            if (!MainActivity.getInstance().isActivityAlive())
                return;
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // Opens the credits purchase page; updateIconsAndTitle disables this button on
            // Page_BuyCredits.
            AppUtils.showBuyCreditsPage(false);
        };
        this.menuContainer.setOnClickListener(onMenuClickListener);
    }

    /**
     * Hides the keyboard, then decides 100 ms later what back means on the current page: on main
     * pages it opens the own profile, and elsewhere it goes back unless the activity is gone or
     * NavigationManager reports a special page.
     */
    public void handleBackClick() {
       NavigationManager.getInstance().hideKeyboard();
        (this).postDelayed(() -> {
            // The page is read when the delayed action runs, 100 ms after the click, not at the
            // moment of the click.
            if (isMainPage()) {
                UserProfile currUser = DataCachingManager.getInstance().getCurrentUser();
                if (currUser == null)
                    return;
                // On main pages the left icon leads to the signed-in user's own profile; when no
                // current user is cached, nothing happens.
                AppUtils.showUserProfileOrGate(currUser.getSlug(), currUser.getUsername(), true);
            } else {
                if (!MainActivity.getInstance().isActivityAlive()
                        || NavigationManager.getInstance().isOnSpecialPage() || !MainActivity.getInstance().isActivityAlive())
                    return;
                // The chat page goes back through NavigationManager instead of the activity's back
                // handling.
                if (NavigationManager.getInstance().getCurrentPage() == Identifiers.PageIdentifier.Page_Chat) {
                    NavigationManager.getInstance().goBackOnce();
                    return;
                }
                MainActivity.getInstance().onBackPressed();
            }
        }, 100);
    }


    /**
     * INVISIBLE rather than GONE keeps the left container's space in the layout, and dropping the
     * drawables stops a stale avatar or badge from showing on the next page.
     */
    public void clearIcons() {
        if (leftIconContainer != null)
            leftIconContainer.setVisibility(INVISIBLE);
        if (avatarView != null) {
            avatarView.setImageDrawable(null);
        }
        if (innerIconView != null) {
            innerIconView.setImageDrawable(null);
            innerIconView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Creates the subtitle view on the first non-empty text, adds or removes it as a child as the
     * text turns non-empty or empty, and sets the new text only when it differs, with an optional
     * fade-in.
     */
    public void setSubtitleText(CharSequence subTitle, final boolean animated) {
        Logger.debug(TAG,"toolbarSubtitlesDebug:      - setSubtitle() - subTitle = " + subTitle);
        if (!TextUtils.isEmpty(subTitle)) {
            Logger.debug(TAG,"toolbarSubtitlesDebug:      - setSubtitle() - !subTitle.isEmpty()");
            // Created once and reused; removing it on empty text keeps the instance along with its
            // listener, color and appearance.
            if (txtvSubtitle == null) {
                Logger.debug(TAG,"toolbarSubtitlesDebug:      - setSubtitle() - txtvSubtitle == null");
                final Context svContext = getContext();
                txtvSubtitle = new AppCompatTextView(svContext);
                txtvSubtitle.setOnClickListener(onTitleClickListener);
                txtvSubtitle.setSingleLine();
                txtvSubtitle.setEllipsize(TextUtils.TruncateAt.END);
                if (subtitleTextAppearance != 0) {
                    txtvSubtitle.setTextAppearance(subtitleTextAppearance);
                }
                if (subtitleTextColor != null) {
                    txtvSubtitle.setTextColor(subtitleTextColor);
                }
            }

            if (!isChildView(txtvSubtitle)) {
                Logger.debug(TAG,"toolbarSubtitlesDebug:     setSubtitle() - !isChild(txtvSubtitle)");
                addView(txtvSubtitle);
            }
        } else if (txtvSubtitle != null && isChildView(txtvSubtitle)) {
            Logger.debug(TAG,"toolbarSubtitlesDebug:     setSubtitle() - subTitle.isEmpty()");
            removeView(txtvSubtitle);
        }

        // Also runs for empty text, which clears the removed view so stale text doesn't return
        // when it is added again.
        if (txtvSubtitle != null && !TextUtils.equals(txtvSubtitle.getText(), subTitle)) {
            Logger.debug(TAG,"toolbarSubtitlesDebug:     setSubtitle() - txtvSubtitle != null --> setting text to: " + subTitle);
            if (subTitle != null && subTitle.length() >= 2) {
                // The fade runs only when the view was empty or held one character, e.g. "" to
                // "Online" with animated true sets alpha to 0 and fades it to 1 over 250 ms, while
                // "Online" to "Away" changes the text at once.
                if (animated
                        && !TextUtils.equals(lastSubtitle, subTitle)
                        && (txtvSubtitle.getText() == null || txtvSubtitle.getText().length() <= 1)) {
                    txtvSubtitle.setAlpha(0);
                    txtvSubtitle.animate().alpha(1).setDuration(250);
                }
                lastSubtitle = subTitle;
            }
            txtvSubtitle.setText(subTitle);

            // After a single space, "Online" to " " to "Online" fades in again, because
            // lastSubtitle is null and the shown text has one character.
            if (" ".equals(subTitle))
                lastSubtitle = null;
        }

        this.subtitle = subTitle;
    }

    /**
     * Sets the title text and chooses the layout mode and appearance from the current page;
     * animated chooses whether an end-side drawable is shown, and clickable chooses which one.
     */
    public void setTitleText(CharSequence title, boolean animated, int clickable) {
        boolean shouldCenterTitle = false;

        Identifiers.PageIdentifier currPage = NavigationManager.getInstance().getCurrentPage();
        // On Page_Profile and Page_Chat the titles sit after the anchor view and use the alternate
        // appearance; every other page centers them with the default one, and each call requests a
        // new layout.
        if (currPage == Identifiers.PageIdentifier.Page_Profile
                || currPage == Identifiers.PageIdentifier.Page_Chat) {
            shouldCenterTitle = true;
            setTitlesCentered(false);
        } else {
            setTitlesCentered(true);
        }

        if (!TextUtils.isEmpty(title)) {
            if (txtvTitle == null) {
                final Context context = getContext();
                txtvTitle = new AppCompatTextView( context );
                txtvTitle.setOnClickListener( onTitleClickListener );
                txtvTitle.setSingleLine();
                txtvTitle.setEllipsize(TextUtils.TruncateAt.END);
                if (titleTextColor != null) {
                    txtvTitle.setTextColor(titleTextColor);
                }
            }
            // A title appearance of 0 disables this step; otherwise the stored id is overwritten
            // for the current page before it is applied.
            if (titleTextAppearance != 0) {
                if (shouldCenterTitle)
                    titleTextAppearance = ResourceIdTable.titleAppearanceAlt;
                else
                    titleTextAppearance = ResourceIdTable.titleAppearanceDefault;

                txtvTitle.setTextAppearance(titleTextAppearance);
            }

            if ( !isChildView(txtvTitle) ) {
                addView( txtvTitle );
            }
        } else if ( txtvTitle != null && isChildView(txtvTitle) ) {
            removeView( txtvTitle );
        }

        if ( txtvTitle != null ) {
            // Text is set only when it changed, and a null title is always set, which clears the
            // view's text.
            if (title == null || !title.equals(txtvTitle.getText()))
                txtvTitle.setText( title );

            // clickable 0 and 1 each pick their own end drawable and any other value picks the
            // third; setTitle passes 2 with animated false, so it clears all drawables instead.
            if (animated) {
                int drawableRes;
                switch (clickable) {
                    case 0:
                        drawableRes = DrawableIds.drawableIconZero;
                        break;
                    case 1:
                        drawableRes = DrawableIds.drawableIconOne;
                        break;
                    default:
                        drawableRes = DrawableIds.drawableIconOther;
                        break;
                }
                txtvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
            } else {
                txtvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        this.title = title;
    }




    /**
     * The icons' full-width view leaves the title and subtitle no width in Toolbar's measure, and
     * onLayout places them over it, so they are measured again to their own text (their maximum
     * width holds).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after Toolbar has measured its children and replaces those measures; AT_MOST with
        // the toolbar's measured size lets each view wrap its text within its own maximum width.
        for (TextView v : new TextView[] {txtvTitle, txtvSubtitle}) {
            if (shouldLayout(v)) {
                v.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
            }
        }
    }

    /**
     * Lets Toolbar lay out its children, then works out vertical bounds for title and subtitle
     * from titleGravity and horizontal bounds from the centering mode and layout direction, and
     * places both views again.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Toolbar positions all its children first; only the title and subtitle are moved
        // afterwards.
        super.onLayout(changed, l, t, r, b);

        int width = getWidth();
        int height = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int titleTop = 0;
        int titleBottom = 0;
        int subtitleTop = 0;
        int subtitleBottom = 0;
        int titleLeft = 0;
        int titleRight = 0;
        int subtitleLeft = 0;
        int subtitleRight = 0;

        boolean isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
        int end;
        int titleHeight=0;
        int subtitleHeight=0;

        // The content area reaches from paddingLeft to (width - paddingRight).
        end = width - paddingRight;


        // Zeroed on every pass, so each layout starts from no carried-over offset.
        layoutOffsets[1] = 0;
        layoutOffsets[0] = 0;

        boolean titleHasWidth = shouldLayout( txtvTitle );
        boolean subtitleHasWidth = shouldLayout( txtvSubtitle );
        Toolbar.LayoutParams tlp =
                (titleHasWidth) ? (Toolbar.LayoutParams) txtvTitle.getLayoutParams() : null;
        Toolbar.LayoutParams sublp =
                (subtitleHasWidth) ? (Toolbar.LayoutParams) txtvSubtitle.getLayoutParams() : null;

        // Each height includes the top and bottom margins from the view's layout params.
        if (titleHasWidth && tlp != null) {
            titleHeight = tlp.topMargin + txtvTitle.getMeasuredHeight() + tlp.bottomMargin;
        }
        if (subtitleHasWidth && sublp != null) {
            subtitleHeight = sublp.topMargin + txtvSubtitle.getMeasuredHeight() + sublp.bottomMargin;
        }
        int titleAndSubtitleHeight = titleHeight + subtitleHeight;

        // With neither view shown, Toolbar's own layout is left unchanged.
        if ( !titleHasWidth && !subtitleHasWidth )
            return;

        // Calculate the vertical position of the title
        // and / or sub-title on the content area.

        int vGrav = titleGravity & Gravity.VERTICAL_GRAVITY_MASK;

        // A view counts here only if it has measured width; when none does, the title margin start
        // is left out of the horizontal position below.
        boolean titleOrSubtitleExist = (titleHasWidth && txtvTitle.getMeasuredWidth() > 0)
                || (subtitleHasWidth && txtvSubtitle.getMeasuredWidth() > 0);

        // TOP stacks the subtitle under the title from the top margin, and BOTTOM stacks the title
        // above the subtitle from the bottom margin.
        if (vGrav == Gravity.TOP) {
            if (titleHasWidth && tlp != null) {
                titleTop = getTitleMarginTop() + paddingTop + tlp.topMargin;
                titleBottom = titleTop + titleHeight;
            }
            if (subtitleHasWidth && sublp != null) {
                if (titleHasWidth)
                    subtitleTop = sublp.topMargin + titleBottom;
                else
                    subtitleTop = getTitleMarginTop() + paddingTop + sublp.topMargin;
                subtitleBottom = subtitleTop + subtitleHeight;
            }
        } else if (vGrav == Gravity.BOTTOM) {
            if (subtitleHasWidth && sublp != null) {
                subtitleBottom = height - getTitleMarginBottom() - paddingBottom - sublp.bottomMargin;
                subtitleTop = subtitleBottom - subtitleHeight;
            }
            if (titleHasWidth && tlp != null) {
                if (subtitleHasWidth)
                    titleBottom = subtitleTop - tlp.bottomMargin;
                else
                    titleBottom = height - getTitleMarginBottom() - paddingBottom - tlp.bottomMargin;

                titleTop = titleBottom - titleHeight;
            }
        } else { // centered title or subtitle
            // Content height inside the top and bottom padding.
            int spaceAbove = height - paddingTop - paddingBottom;

            if (spaceAbove >= titleAndSubtitleHeight) {
                // We can fit both the views in the content area vertically without overlapping each other. So, we can afford to centre the views vertically
                int spaceBelow = spaceAbove - titleAndSubtitleHeight;
                // The leftover height is split evenly, e.g. 168 px of content with a title of 60
                // and a subtitle of 45 leaves 63, and integer division gives an offset of 31.
                int offsetAbove = spaceBelow / 2;
                int offsetBelow = offsetAbove;
                // With both views shown, the subtitle's bottom offset uses its font's
                // ascent-to-descent height instead of its measured height, e.g. (168 - 60 - 40) /
                // 2 = 34.
                if (titleHasWidth && subtitleHasWidth) {
                    offsetBelow = (spaceAbove - titleHeight - (txtvSubtitle.getPaint().getFontMetricsInt().descent - txtvSubtitle.getPaint().getFontMetricsInt().ascent)) / 2;
                }

                if (titleHasWidth && tlp != null) {
                    titleTop = paddingTop + offsetAbove + tlp.topMargin;
                    titleBottom = titleTop + titleHeight;
                }
                if (subtitleHasWidth && sublp != null) {
                    subtitleBottom = height - paddingBottom - offsetBelow - sublp.bottomMargin;
                    subtitleTop = subtitleBottom - subtitleHeight;
                }
            } else if (!subtitleHasWidth && tlp != null) {
                titleTop = ( getTitleMarginTop() ) + paddingTop + tlp.topMargin;
                titleBottom = titleTop + titleHeight;
            } else if (titleHasWidth || sublp == null) {
                if (tlp != null) {
                    titleTop = ( getTitleMarginTop() ) + paddingTop + tlp.topMargin;
                    titleBottom = titleTop + titleHeight;
                }
                if (sublp != null) {
                    subtitleBottom = height - getTitleMarginBottom() - paddingBottom - sublp.bottomMargin;
                    subtitleTop = subtitleBottom - subtitleHeight;
                }
            } else {
                // Only a subtitle is left here, and it starts from the top margin.
                subtitleTop = ( getTitleMarginTop() ) + paddingTop + sublp.topMargin;
                subtitleBottom = subtitleTop + subtitleHeight;
            }
        }

        // Centers each view on the screen width, e.g. screen 1080 with a title measured at 400
        // gives left 340 and right 740.
        if (shouldcenterTitles) {


            if (titleHasWidth) {
                tlp = (LayoutParams) txtvTitle.getLayoutParams();
                titleLeft = (int) ((screenWidth - txtvTitle.getMeasuredWidth()) / 2);
                titleRight = titleLeft + txtvTitle.getMeasuredWidth();
            }
            if (subtitleHasWidth) {
                sublp = (LayoutParams) txtvSubtitle.getLayoutParams();
                subtitleLeft = (int) ((screenWidth - txtvSubtitle.getMeasuredWidth()) / 2);
                subtitleRight = subtitleLeft + txtvSubtitle.getMeasuredWidth();
            }

        }
        else if (isRtl) {
            // Both offsets were zeroed above, so this equals the title margin start, or 0 when no
            // view has width; end becomes width - paddingRight - margin - anchor width, e.g. 1080
            // - 0 - 16 - 144 = 920, and each view is right-aligned to it.
            int adjustedMarginStart = (titleOrSubtitleExist ? getTitleMarginStart() : 0) - layoutOffsets[1];

            end -= Math.max(0, adjustedMarginStart);
            // Uses the anchor's width from its last layout.
            if (anchorView.getWidth() >= 0)
                end -= Math.max(0, anchorView.getWidth());

            // Only a negative margin start is kept, stored as a positive offset; otherwise the
            // offset is 0.
            layoutOffsets[1] = Math.max(0, -adjustedMarginStart);

            if (titleHasWidth) {
                tlp = (LayoutParams) txtvTitle.getLayoutParams();
                titleLeft = end - txtvTitle.getMeasuredWidth();
            }

            if (subtitleHasWidth) {
                sublp = (LayoutParams) txtvSubtitle.getLayoutParams();
                subtitleLeft = end - txtvSubtitle.getMeasuredWidth();
            }
            titleRight = end;
            subtitleRight = end;
        }
        else {
            // start = paddingLeft + margin start + anchor width, e.g. 0 + 16 + 144 = 160, and each
            // view extends its measured width from there.
            int adjustedMarginStart = (titleOrSubtitleExist ? getTitleMarginStart() : 0) - layoutOffsets[0];
            int start = paddingLeft + Math.max(0, adjustedMarginStart);

            if (anchorView.getWidth() >= 0)
                start += Math.max(0, anchorView.getWidth());

            layoutOffsets[0] = Math.max(0, -adjustedMarginStart);


            if (titleHasWidth) {
                tlp = (LayoutParams) txtvTitle.getLayoutParams();

                titleRight = start + txtvTitle.getMeasuredWidth();
            }

            if (subtitleHasWidth) {
                sublp = (LayoutParams) txtvSubtitle.getLayoutParams();
                subtitleRight = start + txtvSubtitle.getMeasuredWidth();
            }
            titleLeft = start;
            subtitleLeft = start;
        }




        // These calls override the positions Toolbar gave the two views in super.onLayout.
        if (titleHasWidth) {
            txtvTitle.layout(titleLeft, titleTop, titleRight, titleBottom);
        }
        if (subtitleHasWidth) {
            txtvSubtitle.layout(subtitleLeft, subtitleTop, subtitleRight, subtitleBottom);
        }


    }



    /**
     * Shows the main-page left icon: the cached drawable in navIcon with its container hidden, or
     * the container when nothing is cached, with the own-profile description.
     */
    public void showCachedLeftIcon() {
        if (!MainActivity.getInstance().isActivityAlive()
                || leftIconContainer == null
                || navIcon == null)
            return;

        if (cachedLeftIcon != null) {
            // The cached drawable fills the icon without the padding that setLeftIconResource
            // adds.
            navIcon.setPadding(0, 0, 0, 0);
            navIcon.setImageDrawable(cachedLeftIcon);
            hideView(navIconContainer);
        } else {
            showView(navIconContainer, null);
        }

        // Clears the tint that setLeftIconResource applies, so the cached drawable keeps its own
        // colors.
        navIcon.setImageTintList(null);
        // The button opens the own profile.
        navIcon.setContentDescription(getResources().getString(StyleResourceIds.profileTitleHeading));
        showView(navIcon, null);
    }

    /**
     * Shows v at once, without a fade, and does nothing once the activity is gone.
     */
    public void showView(View v, Menu menu) {
        Logger.debug(TAG, "toolbarIconsDebug:      - showIcon()");
        if (!MainActivity.getInstance().isActivityAlive()
            || v == null)
            return;

        Logger.debug(TAG, "toolbarIconsDebug:      - showIcon() - should be visible now");
        // Any running fade is stopped, and the alpha is reset because hideView leaves it at 0.
        v.animate().cancel();
        v.setAlpha(1);
        v.setVisibility(VISIBLE);
    }

    /**
     * Loads the profile's avatar into the left container and, when innerIcon is true, shows a
     * badge chosen by clickable; it returns early without an avatar URL or without the bound
     * views.
     */
    public void showProfileAvatar(UserProfile profile, boolean innerIcon, int clickable) {
        Logger.debug(TAG, "toolbarIconsDebug:      - showInnerLeftIcon()");
        if (!MainActivity.getInstance().isActivityAlive()
                || leftIconContainer == null
                || avatarView == null
                || profile == null
                || profile.getAvatarImageUrl() == null)
            return;

        int sizePx = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.EIGHTH_DISPLAY_WIDTH);
        if (leftLottieIcon != null)
            showView(leftLottieIcon, null);
        // Loads the avatar at one eighth of the display width, passing leftLottieIcon and the
        // profile's gender identifier on to the image helper.
        ImageHelper.getInstance().displayImageInImageView(profile.getAvatarImageUrl(), sizePx, true, false, false, 0, avatarView, 0, null, leftLottieIcon, null, profile.getGenderIdentifier());
        // Uses the same mapping as setTitleText: 0 and 1 each pick their own drawable, and any
        // other value picks the third.
        if (innerIcon) {
            int drawableRes;
            switch (clickable) {
                case 0:
                    drawableRes = DrawableIds.drawableIconZero;
                    break;
                case 1:
                    drawableRes = DrawableIds.drawableIconOne;
                    break;
                default:
                    drawableRes = DrawableIds.drawableIconOther;
                    break;
            }
            innerIconView.setImageResource(drawableRes);
            showView(innerIconView, null);
        }
    }

    /**
     * The icon is shown at once only on main pages; on other pages it appears when
     * updateIconsAndTitle next reaches a main page.
     */
    public void setAndCacheLeftIcon(Drawable icon) {
        this.cachedLeftIcon = icon;

        if (isMainPage())
            showCachedLeftIcon();
    }


    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    /**
     * Goes through setSubtitleText without animation, so the subtitle is drawn by this class's own
     * text view.
     */
    @Override
    public void setSubtitle(@StringRes int resId) {
        Logger.debug(TAG,"toolbarSubtitlesDebug:      - setSubtitle(resId)");
        setSubtitleText(getContext().getText(resId), false);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        setSubtitleText(subtitle, false);
    }



    /**
     * Stored so that a subtitle view created later gets it, and applied now if one already exists.
     */
    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {
        subtitleTextAppearance = resId;
        if (txtvSubtitle != null) {
            txtvSubtitle.setTextAppearance(resId);
        }
    }

    /**
     * Wraps a single color in a state list, so both color setters share one path.
     */
    @Override
    public void setSubtitleTextColor(@ColorInt int color) {
        setSubtitleTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void setSubtitleTextColor(@NonNull ColorStateList color) {
        subtitleTextColor = color;
        if (txtvSubtitle != null) {
            txtvSubtitle.setTextColor(color);
        }
    }


    /**
     * Both setTitle forms call setTitleText with animated false and clickable 2, so no end
     * drawable is shown and the centering follows the current page.
     */
    @Override
    public void setTitle(@StringRes int resId) {
        setTitle(getContext().getText(resId));
    }

    @Override
    public void setTitle(final CharSequence title) {
        setTitleText(title, false, 2);
    }

    /**
     * Applied to the views that exist now and stored for the ones created or bound later.
     */
    public void setTitleAreaOnClickListener(final OnClickListener listener) {
        onTitleClickListener = listener;
        if (txtvTitle != null)
            txtvTitle.setOnClickListener(listener);
        if (txtvSubtitle != null)
            txtvSubtitle.setOnClickListener(onTitleClickListener);
        if (avatarView != null)
            avatarView.setOnClickListener(onTitleClickListener);
    }

    /**
     * Passing 0 stops setTitleText from applying any appearance; a nonzero value is replaced by
     * the page's default or alternate appearance on the next non-empty title.
     */
    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        titleTextAppearance = resId;
        if (txtvTitle != null) {
            txtvTitle.setTextAppearance(resId);
        }
    }

    @Override
    public void setTitleTextColor(@NonNull ColorStateList color) {
        titleTextColor = color;
        if (txtvTitle != null)
            txtvTitle.setTextColor(color);
    }

    /**
     * requestLayout makes onLayout run again in the new mode; setTitleText calls this on every
     * title change.
     */
    public void setTitlesCentered(boolean color) {
        shouldcenterTitles = color;
        this.requestLayout();
    }


    /**
     * Shows a fixed drawable as the left icon, with padding and the shared tint, and sets the
     * icon's spoken description.
     */
    public void setLeftIconResource(int drawableId) {
        if (!MainActivity.getInstance().isActivityAlive()
                || leftIconContainer == null
                || navIcon == null)
            return;

        // The container is hidden at once, without the fade that hideView uses.
        navIconContainer.setVisibility(GONE);
        navIcon.setImageResource(drawableId);
        // The icon's words: the sign-in page's cross closes it, the chevron goes back.
        navIcon.setContentDescription(getResources().getString(drawableId == DrawableIds.drawableWebLoginIcon ? StyleResourceIds.dismissAction : StyleResourceIds.backAction));
        navIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        // Tints the icon with the shared icon color; showCachedLeftIcon removes this tint again.
        navIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(ColorStringIds.iconTintColorRes, null)));
        showView(navIcon, null);
    }


    /**
     * Sets every icon for the current page: auth pages hide them all, and other pages show the
     * menu by hasBackNavigation, the left icon by page, and the inner left icons only on chat and
     * profile. The title width is refreshed at the end.
     */
    public void updateIconsAndTitle(Menu menu) {
        if (isAuthPage()) {
            hideView(menuContainer);
            hideView(navIcon);
            hideView(navIconContainer);
            // The left container becomes INVISIBLE rather than GONE, so it keeps its space.
            hideView(leftIconContainer, false);
            hideView(leftLottieIcon);
            hideView(innerIconView);
        } else {
            Identifiers.PageIdentifier currPage = NavigationManager.getInstance().getCurrentPage();
            if (hasBackNavigation()) {
                showView(menuContainer, menu);
            } else {
                hideView(menuContainer);
            }

            if (isMainPage()) {
                showCachedLeftIcon();
            } else {
                if (currPage == Identifiers.PageIdentifier.PAGE_WEB_LOGIN)
                    setLeftIconResource(DrawableIds.drawableWebLoginIcon);
                else
                    setLeftIconResource(DrawableIds.drawableDefaultNavIcon);

            }

            // The inner left icons (container, Lottie view and badge) appear only on Page_Chat and
            // Page_Profile.
            if (currPage != Identifiers.PageIdentifier.Page_Chat
                    && currPage != Identifiers.PageIdentifier.Page_Profile) {
                Logger.debug(TAG, "toolbarIconsDebug:      - toogleIconsAndTitleText() - hiding inner left icon");
                hideView(leftIconContainer, false);
                hideView(leftLottieIcon);
                hideView(innerIconView);
            } else {
                showView(leftIconContainer, null);
                showView(leftLottieIcon, null);
                showView(innerIconView, null);
            }
            // The menu stays visible but is disabled on Page_BuyCredits.
            menuContainer.setEnabled(currPage != Identifiers.PageIdentifier.Page_BuyCredits);
        }

        // Runs after every icon update so that the long-username rule in updateTitleWidth follows
        // page changes.
        updateTitleWidth();
    }

    /**
     * true makes every bound control unclickable and posts a call with false 250 ms later, which
     * makes them clickable again; each true call posts its own re-enable.
     */
    public void setClickableState(boolean enabled) {
        if (enabled) {
            if (navIcon != null)
                navIcon.setClickable(false);
            if (menuContainer != null)
                menuContainer.setClickable(false);
            if (txtvTitle != null)
                txtvTitle.setClickable(false);
            if (txtvSubtitle != null)
                txtvSubtitle.setClickable(false);
            if (avatarView != null)
                avatarView.setClickable(false);

            postDelayed(() -> setClickableState(false), 250);
        } else {
            if (navIcon != null)
                navIcon.setClickable(true);
            if (menuContainer != null)
                menuContainer.setClickable(true);
            if (txtvTitle != null)
                txtvTitle.setClickable(true);
            if (txtvSubtitle != null)
                txtvSubtitle.setClickable(true);
            if (avatarView != null)
                avatarView.setClickable(true);
        }
    }

    /**
     * Shows the balance only when it is zero or more, the activity is alive and the count view is
     * bound.
     */
    public void updateHeartsCount(boolean animate) {
        String heartsCount = String.valueOf(DataService.getInstance().getHeartsBalance());

        if (DataService.getInstance().getHeartsBalance() >= 0
                && MainActivity.getInstance().isActivityAlive()
                && txtvHeartsCount != null) {

            // Comparing the shown text with the new string skips the update and the icon animation
            // when the balance has not changed.
            if (!txtvHeartsCount.getText().equals(heartsCount)) {
                txtvHeartsCount.setText(heartsCount);
                if (animate && icon_hearts != null)
                    icon_hearts.playAnimation();
            }
        }
    }

}
