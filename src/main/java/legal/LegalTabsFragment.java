/*
 * Shows legal pages in a ViewPager2 under tab headers, with an optional consent footer (consent
 * check box, option check box, accept and decline buttons) laid over the views beneath.
 * setArguments sets hasFaq, selectedIndex and anchorId before the view exists; onCreateView
 * inflates the layout and setupViews wires the pager, tabs and footer. In accept mode, while
 * heightAnimated is false the pager starts at a 1px maximum height and expandContainer opens it on
 * the first tab tap or link tap. While resumed, a local broadcast switches the page, and
 * reselecting a tab broadcasts a reselect notice that the web pages use to scroll to top.
 */
package legal;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;
import androidx.viewpager2.widget.ViewPager2;

import com.example.myapp.AttributeIds;
import com.example.myapp.DimenIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ResourceIds;
import com.example.myapp.StringResources;
import com.example.myapp.UserInterface.Shared.BaseFragment;
import com.example.myapp.NavigationManager;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.SharedPreferencesManager;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.notifications.NotificationManager2;
import app.registration3.BasicRegistrationInformation;
import net.dorredex.lib.DeviceInfo;
import net.dorredex.lib.StyledText;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class LegalTabsFragment extends BaseFragment {
  private ViewPager2 viewPager;
  private TabLayout tabLayout;
  private CheckBox consentCheckBox;
  /**
   * Original background of the accept button, captured once so it can be put back when consent is
   * checked and cleared when it is unchecked.
   */
  private Drawable defaultBackground;
  /**
   * Taken from the "ANCHOR" argument and handed only to the terms page at position 0.
   */
  private String anchorId;

  /**
   * Page order follows hasFaq each time the pager asks: 0 is terms with anchorId, 1 is the second
   * tab, and 2 or any other position is the FAQ.
   */
  private class TabPagerAdapter extends FragmentStateAdapter {
    public TabPagerAdapter(Fragment fragment) { super(fragment); }

    @Override
    public void onBindViewHolder(@NonNull FragmentViewHolder holder, int position, @NonNull List<Object> payloads) {
      // A failure while binding a page is reported to CrashReporter and swallowed, so one bad page
      // does not bring down the pager.
      try { super.onBindViewHolder(holder, position, payloads); }
      catch ( Throwable t ) { CrashReporter.report(t); }
    }

    @NonNull @Override
    public Fragment createFragment(int position) {
      if ( hasFaq ) {
        switch ( position ) {
          case 0: return NavigationManager.getInstance().createTermsFragment(null, anchorId);
          case 1: return NavigationManager.getInstance().createSecondTabFragment(null);
          case 2: return NavigationManager.getInstance().createFaqFragment(null);
          default: return NavigationManager.getInstance().createFaqFragment(null);
        }
      }
      else {
        switch ( position ) {
          case 0: return NavigationManager.getInstance().createTermsFragment(null, anchorId);
          case 1: return NavigationManager.getInstance().createSecondTabFragment(null);
          default: return NavigationManager.getInstance().createFaqFragment(null);
        }
      }
    }

    @Override
    public int getItemCount() { return hasFaq ? 3 : 2; }
  }

  /**
   * Page to show; set from arguments and from selection broadcasts, and reapplied when the view is
   * rebuilt.
   */
  private int selectedIndex = 0;
  private boolean hasFaq = false;

  /**
   * Runs its body only once per fragment instance because heightAnimated is set first. It animates
   * the pager's matchConstraintMaxHeight from its current value (1 in accept mode) up to the
   * fragment's height, e.g. from 1 to 1800 on an 1800px view.
   */
  private void expandContainer() {
    if ( !heightAnimated ) {
      heightAnimated = true;
      final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();

      // Falls back to the screen height when the root view is missing or not yet measured (height
      // 0).
      final int endValue = getView() != null && getView().getHeight() > 0 ? getView().getHeight() : viewPager.getResources().getDisplayMetrics().heightPixels;
      final ValueAnimator animator = ValueAnimator.ofInt(layoutParams.matchConstraintMaxHeight, endValue);
      // A resource flag picks a 400ms overshoot or a 200ms ease-in-out.
      if ( viewPager.getContext().getResources().getBoolean(DimenIds.useOvershootAnimation) ) {
        animator.setDuration(400);
        animator.setInterpolator(new OvershootInterpolator());
      }
      else {
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
      }
      animator.addUpdateListener(valueAnimator -> {
        final Object animatedValue = valueAnimator.getAnimatedValue();
        if(animatedValue instanceof Integer) {
          final int value = (Integer) animatedValue;
          // The same LayoutParams object is changed in place; calling setLayoutParams on each
          // frame is what makes the pager lay out again.
          layoutParams.matchConstraintMaxHeight = value;
          viewPager.setLayoutParams(layoutParams);
        }
      });
      animator.start();

      viewPager.setVisibility(View.VISIBLE);
      // Setting the text from its plain string drops the spans, so the link stops being clickable
      // once the pager is open.
      consentCheckBox.setText(consentCheckBox.getText().toString());
    }
  }

  /**
   * Up to two view ids in MainActivity; after accept, the first one found is clicked, and 0 means
   * no id. Set only by the four-argument constructor.
   */
  private int[] fallbackViewIds;
  private boolean showAcceptControls;
  private Runnable onAcceptAction;

  /**
   * When true, the enter animation starts 400ms late.
   */
  boolean delayEnterAnimation;

  /**
   * True once expandContainer has run; a later setupViews then shows the consent text plainly and
   * does not collapse the pager again.
   */
  private boolean heightAnimated;
  private void setupViews(View view) {
    // If the activity is going away or the fragment is leaving, nothing is wired and onCreateView
    // returns the bare inflated view.
    if ( this.getActivity() == null || this.getActivity().isFinishing() || this.getActivity().isDestroyed() ) return;
    if ( this.isDetached() || this.isRemoving() ) return;

    this.tabLayout = view.findViewById(ResourceIds.legalTabLayout);
    this.viewPager = view.findViewById(ResourceIds.legalViewPager);

    final TextView consent1Text = view.findViewById(ResourceIds.legalConsentText1);
    final TextView consent2Text = view.findViewById(ResourceIds.legalConsentText2);

    final ConstraintLayout footerLayout = view.findViewById(ResourceIds.legalFooter);
    final Button btnAccept = view.findViewById(ResourceIds.legalAcceptButton);
    final Button btnDecline = view.findViewById(ResourceIds.legalDeclineButton);
    this.consentCheckBox = view.findViewById(ResourceIds.legalConsentCheckBox);
    final CheckBox optionCheckBox = view.findViewById(ResourceIds.legalOptionCheckBox);

    // The adapter is attached only when the main UI is ready; otherwise the mediator below is
    // skipped too and no tabs are filled in.
    if ( MainActivity.getInstance().isUiReady() ) {
      // thisRef.get() is read at once, so the adapter is built with this fragment itself.
      final WeakReference<Fragment> thisRef = new WeakReference<>(this);
      final TabPagerAdapter adapter = new TabPagerAdapter(thisRef.get());
      this.viewPager.setAdapter(adapter);
    }

    // Keeps one neighbouring page on each side alive.
    this.viewPager.setOffscreenPageLimit(1);
    this.viewPager.setCurrentItem(selectedIndex, false);

    this.tabLayout.setEnabled(false);
    this.tabLayout.setSelected(false);

    // Positions without a case get an empty title.
    if ( this.viewPager.getAdapter() != null ) new TabLayoutMediator(this.tabLayout, this.viewPager, (tab, position) -> {
      String title = "";
      if ( !hasFaq ) {
        switch ( position ) {
          case 0: title = getString(StringResources.termsTabTitle); break;
          case 1: title = getString(StringResources.secondTabTitle); break;
        }
      }
      else {
        switch ( position ) {
          case 0: title = getString(StringResources.termsTabTitle); break;
          case 1: title = getString(StringResources.secondTabTitle); break;
          case 2: title = getString(StringResources.faqTabTitle); break;
        }
      }
      tab.setText(title);
    }).attach();

    final TabLayout.OnTabSelectedListener selectListener = new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {}
      @Override
      public void onTabUnselected(TabLayout.Tab tab) {}
      // Reselecting the current tab sends "NOTIF_FRAGMENT_RESELECTED", which LegalWebFragment
      // listens for to scroll its page to the top.
      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        final Intent intent = new Intent("NOTIF_FRAGMENT_RESELECTED");
        final Context context = MyApplication.getInstance();
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      }
    };
    this.tabLayout.addOnTabSelectedListener(selectListener);

    // False with the no-argument constructor, which hides the whole footer.
    if ( this.showAcceptControls ) {
      // The accept button shows its background only while consent is checked.
      final CompoundButton.OnCheckedChangeListener checkedListener = (buttonView, isChecked) -> {
        if (isChecked) {
          btnAccept.setBackground(defaultBackground);
        } else {
          btnAccept.setBackground(null);
        }
      };

      String consentText = view.getContext().getString(StringResources.consentText);
      String linkText = view.getContext().getString(StringResources.consentLinkText);
      StringBuilder sb = new StringBuilder(consentText);
      if (!consentText.endsWith(" ")) {
        sb.append(" ");
      }
      sb.append(linkText);
      sb.append(" ");

      if (heightAnimated) {
        consentCheckBox.setText(sb.toString());
      } else {
        final Typeface typeface = consentCheckBox.getTypeface();
        final StyledText formattedText = new StyledText(sb.toString(), typeface);
        formattedText.emphasize(linkText);
        // First occurrence of the link text; if the consent text already contains those words, the
        // span lands on them.
        int pos = sb.toString().indexOf(linkText);
        // Tapping the link text toggles the check box without its animation and expands the tabs
        formattedText.setSpan(new ClickableSpan() {
          @Override
          public void onClick(@NonNull View widget) {
            if (consentCheckBox.getButtonDrawable() != null) {
              // The listener is detached around toggle, so this tap does not change the accept
              // button background.
              consentCheckBox.setOnCheckedChangeListener(null);
              // Forcing the drawable to unchecked before and after toggle, then jumping to the
              // current state, skips the animated check transition.
              consentCheckBox.getButtonDrawable().setState(new int[]{-android.R.attr.state_checked});
              consentCheckBox.toggle();
              consentCheckBox.getButtonDrawable().setState(new int[]{-android.R.attr.state_checked});
              consentCheckBox.jumpDrawablesToCurrentState();
              consentCheckBox.setOnCheckedChangeListener(checkedListener);
            }
            expandContainer();
          }
        }, pos, pos + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        consentCheckBox.setText(formattedText);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
        // highlight hides the tap flash.
        consentCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        consentCheckBox.setHighlightColor(Color.TRANSPARENT);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
        // Collapses the pager to 1px until expandContainer opens it.
        layoutParams.matchConstraintMaxHeight = 1;
        // One-shot listener: the first select or reselect removes it and opens the pager.
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
          @Override
          public void onTabSelected(TabLayout.Tab tab) {
            tabLayout.removeOnTabSelectedListener(this);
            LegalTabsFragment.this.expandContainer();
          }
          @Override
          public void onTabUnselected(TabLayout.Tab tab) {}
          @Override
          public void onTabReselected(TabLayout.Tab tab) {
            tabLayout.removeOnTabSelectedListener(this);
            LegalTabsFragment.this.expandContainer();
          }
        });
      }

      consent1Text.setVisibility( View.VISIBLE );
      consent2Text.setVisibility( View.VISIBLE );
      footerLayout.setVisibility( View.VISIBLE );

      final View acceptView = view.findViewById( ResourceIds.legalAcceptArea );
      acceptView.setVisibility( View.VISIBLE );

      // Captured only the first time, so a later setup does not store the null background set
      // while consent was unchecked.
      if (defaultBackground == null) defaultBackground = btnAccept.getBackground();

      if(consentCheckBox.isChecked()) {
        btnAccept.setBackground(defaultBackground);
      } else {
        btnAccept.setBackground(null);
      }

      consentCheckBox.setOnCheckedChangeListener(checkedListener);

      // The option check box stores 1 when checked and 0 when unchecked in emailDailyOptIn.
      optionCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> BasicRegistrationInformation.getInstance().emailDailyOptIn = isChecked ? 1 : 0);

      // Does nothing unless consent is checked, the network is connected and the legal load has
      // not failed (a flag LegalWebFragment sets on a main-page error). Then it stores acceptance,
      // removes this fragment, clears the flag, posts onAcceptAction to the main looper so it runs
      // after this click handler, and clicks a fallback view.
      btnAccept.setOnClickListener(v -> {
        if ( !consentCheckBox.isChecked() ) return;

        final ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if( !DeviceInfo.isNetworkConnected(connectivityManager) ) {
          return;
        }

        if ( MyApplication.getInstance().isLegalLoadFailed() ) return;

        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        SharedPreferencesManager.getInstance().acceptTerms(true);

        final FragmentManager fragmentManager = MainActivity.getInstance().getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this).commit();

        MyApplication.getInstance().setLegalLoadFailed(false);

        if ( onAcceptAction != null ) {
          new Handler(Looper.getMainLooper()).post(onAcceptAction);
        }

        // The second id is tried only when the first view is not found and the UI is ready.
        if ( fallbackViewIds.length > 0 && fallbackViewIds[0] != 0 ) {
          View fallbackView = MainActivity.getInstance().findViewById(fallbackViewIds[0]);
          if ( MainActivity.getInstance().isUiReady() ) {
            if ( fallbackView == null && fallbackViewIds.length >= 2 && fallbackViewIds[1] != 0) {
              fallbackView = MainActivity.getInstance().findViewById(fallbackViewIds[1]);
            }
            if ( fallbackView != null ) fallbackView.performClick();
          }
        }
      });

      // Removes this fragment without storing acceptance, clears the failure flag and shows the
      // unspecified notification.
      btnDecline.setOnClickListener(v -> {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        final FragmentManager fragmentManager = MainActivity.getInstance().getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this).commit();

        MyApplication.getInstance().setLegalLoadFailed(false);

        final HashMap<String, Object> notificationStatus = NotificationManager2.getInstance().getStore().unspecifiedPayload();
        NotificationManager2.getInstance().showNotification(Identifiers.NotificationIdentifier.Unspecified, notificationStatus);
      });

      // Consume all touches so they don't reach the views underneath
      view.setOnTouchListener(new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          return true;
        }
      });

    }
    else {
      // Without accept controls the footer is hidden and no listeners or touch blocking are set.
      consent1Text.setVisibility( View.GONE );
      consent2Text.setVisibility( View.GONE );
      footerLayout.setVisibility( View.GONE );

      final View acceptView = view.findViewById( ResourceIds.legalAcceptArea );
      acceptView.setVisibility( View.GONE );
    }

  }

  private View inflateView(LayoutInflater inflater, ViewGroup container) {
    final View view = inflater.inflate(LayoutIds2.legalTabsLayout, container, false);

    setupViews(view);

    return view;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflateView(inflater, container);
  }

  @Override
  public void onToolbarInitialization() {
    super.onToolbarInitialization();

    if ( this.toolbar != null ) {
      final String title = this.getString(StringResources.legalTitle);
      this.toolbar.setTitle(title);
    }
  }

  @Nullable
  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // Custom enter and exit animations are used only in accept mode; otherwise the base class
    // decides.
    if ( this.showAcceptControls ) {
      if ( enter ) {
        final Animation animation = AnimationUtils.loadAnimation(MyApplication.getInstance(), AttributeIds.legalEnter);
        if(this.delayEnterAnimation ) {
          animation.setStartOffset(400);
        }
        return animation;
      } else {
        return AnimationUtils.loadAnimation(MyApplication.getInstance(), AttributeIds.legalExit);
      }
    } else {
      return super.onCreateAnimation(transit, enter, nextAnim);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    final Context context = MyApplication.getInstance();
    // Registered only while resumed; LegalWebFragment sends this with SELECTION_IDENTIFIER to
    // switch pages.
    LocalBroadcastManager.getInstance(context).registerReceiver(selectionReceiver, new IntentFilter("NOTIF_LEGALS_CONTAINER_FRAGMENT_SUBFRAGMENT_CHANGE_DESIRED"));
  }

  @Override
  public void onPause() {
    super.onPause();

    final Context context = MyApplication.getInstance();
    LocalBroadcastManager.getInstance(context).unregisterReceiver(selectionReceiver);
  }

  /**
   * Also stores the index so a rebuilt view opens the same page; an intent without the extra is
   * ignored.
   */
  private final BroadcastReceiver selectionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ( intent.hasExtra("SELECTION_IDENTIFIER") ) {
        selectedIndex = intent.getIntExtra("SELECTION_IDENTIFIER", selectedIndex);
        viewPager.setCurrentItem(selectedIndex, false);
      }
    }
  };

  /**
   * Each key is read only when present. setHasOptionsMenu(true) is called whenever the FAQ key
   * exists, whatever its value.
   */
  @Override
  public void setArguments(@Nullable Bundle bundle) {
    super.setArguments(bundle);
    if ( bundle == null ) return;

    if ( bundle.containsKey("HAS_FAQ_IDENTIFIER") ) {
      hasFaq = bundle.getBoolean("HAS_FAQ_IDENTIFIER");
      setHasOptionsMenu(true);
    }

    if ( bundle.containsKey("SELECTION_IDENTIFIER") ) {
      selectedIndex = bundle.getInt("SELECTION_IDENTIFIER");
    }

    if ( bundle.containsKey("ANCHOR") ) {
      anchorId = bundle.getString("ANCHOR");
    }
  }

  /**
   * Leaves showAcceptControls false, onAcceptAction and fallbackViewIds null; only this
   * constructor calls markDetachPending.
   */
  public LegalTabsFragment() {
    this.markDetachPending();
  }

  /**
   * fallbackViewIds takes zero, one or more ids; only the first two are ever used.
   */
  public LegalTabsFragment(boolean showAcceptControls, Runnable onAcceptAction, boolean delayEnterAnimation, int... fallbackViewIds) {
    this.showAcceptControls = showAcceptControls;
    this.onAcceptAction = onAcceptAction;
    this.fallbackViewIds = fallbackViewIds;
    this.delayEnterAnimation = delayEnterAnimation;
  }

}
