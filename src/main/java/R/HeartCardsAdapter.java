/*
 * Shows a horizontal list of product cards for one category in a RecyclerView. The product list is
 * never held here: every count, type and bind call reads it again from DataCachingManager's
 * filtered products, keyed by the current category. getItemViewType tells a plain card from a
 * bundle card and from the first and last slot. onCreateViewHolder inflates one card, or two
 * tilted cards for a bundle, and bindHolder fills in prices, discount text, colours, decoration
 * media and the loading placeholder. HeartCardViewHolder caches each card's views and their
 * default text styling so a recycled card can be put back to its starting state.
 */
package R;

import billing.PriceInfo;
import app.registration3.BasicRegistrationInformation;
import app.util.AppUtils;
import app.util.ImageHelper;
import app.util.Logger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.ColorStringIds;
import com.example.myapp.DataServices.AppConfigService;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.CatlopProduct;
import com.example.myapp.DataServices.DataModel.CatlopProductList;
import com.example.myapp.DataServices.DataModel.DynamicText;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DrawableIds;
import com.example.myapp.LayoutIds2;
import com.example.myapp.MainActivity;
import com.example.myapp.MyApplication;
import com.example.myapp.ResourceIds;
import com.example.myapp.ResourceIdTable;
import com.example.myapp.Shared.CustomBackgroundConstraintLayout;
import com.example.myapp.Shared.CustomBackgroundTextView;
import com.example.myapp.Shared.ImageOperations.ShapeableLottieAnimationView;
import com.example.myapp.StringIds;
import com.example.myapp.StringResourceIds;
import com.example.myapp.ViewIds;
import com.example.myapp.constants.Identifiers;
import com.lokalise.sdk.Lokalise;
import com.lokalise.sdk.ota.LokaliseOtaUpdateCallback;
import com.lokalise.sdk.ota.LokaliseOtaUpdateErrorType;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;

/**
 * A raw RecyclerView.Adapter with no holder type parameter, so onBindViewHolder receives a plain
 * ViewHolder and casts it. Every holder that onCreateViewHolder returns is a HeartCardViewHolder,
 * so the cast holds.
 */
public class HeartCardsAdapter extends RecyclerView.Adapter {

    /**
     * Receives the adapter position captured when the card was bound. It is called from the
     * cardFrame click listener that bindHolder sets, and only for cards whose root is a
     * CustomBackgroundConstraintLayout.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * -1 means nothing is selected. Only setCategory reads it: a value above 1 together with an
     * unchanged item count picks a range refresh instead of a full data reset.
     */
    private int selectedIndex = -1;
    /**
     * Key into the filtered product map. Null or empty makes getProducts and getProduct return
     * null, so the list shows zero items and every card is hidden.
     */
    private String category;
    private final ItemClickListener clickListener;
    /**
     * Recomputed on each onCreateViewHolder call from MainActivity.hasProductDetails for the
     * category, then passed to new holders. Holders created while it is true hide the loading
     * placeholder straight away.
     */
    private boolean iapEnabled;

    /**
     * Stores the category without sending any change notification. The first layout pass picks up
     * the items through getItemCount, which goes through getProducts.
     */
    public HeartCardsAdapter (String category, ItemClickListener clickListener) {
        this.category = category;
        this.clickListener = clickListener;
    }

    @Override
    public long getItemId (int position) {
        return super.getItemId(position);
    }

    /**
     * Codes are 0 for a plain card and 10 for a bundle, plus 1 for the first and 2 for the last
     * slot when there is more than one product. Bundles in those slots get 11 and 12. Because the
     * bundle codes are the plain codes plus 10, onCreateViewHolder and bindHolder can test
     * viewType >= 10. Example: with three products where only the last bundles another, positions
     * 0, 1 and 2 give 1, 0 and 12. A single bundle alone gives 10, because the first and last
     * branch needs a size above 1.
     */
    @Override
    public int getItemViewType (int position) {
        final ArrayList<CatlopProduct> products = getProducts();
        if (products != null) {
            CatlopProduct product = products.get(position);
            // A product counts as a bundle when bundlesProduct() names another product. The same
            // test decides whether bindHolder fills the second card.
            boolean isBundle = product.bundlesProduct() != null;
            if (isBundle) {
                Logger.log("HeartCardsAdapter", "getItemViewType found bundle.");
            }

            // The first and last checks run only for lists of two or more items, so a one-item
            // list never gets code 1 or 2.
            if (products.size() > 1) {
                if (position == 0) {
                    return isBundle ? 11 : 1;
                }
                if (position == products.size() - 1) {
                    return isBundle ? 12 : 2;
                }
            }

            if (isBundle) {
                return 10;
            }
        }
        return 0;
    }

    @NonNull
    @Override
    public HeartCardViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
        // Evaluated each time a holder is created, so holders made after the store details for
        // this category have loaded start without a visible placeholder.
        iapEnabled = MainActivity.getInstance().hasProductDetails(category);

        View itemView;
        Logger.log("HeartCardsAdapter", "onCreateViewHolder type " + viewType);
        // The buy page without the method selector shows the cards on its white card: dark words
        // there, light ones on the dark page of its other modes.
        Context context = AppUtils.isPremiumOrOnSale() && !BasicRegistrationInformation.getInstance().shouldUsePaymentMethodSelector()
                ? new ContextThemeWrapper(parent.getContext(), ResourceIdTable.lightSurface) : parent.getContext();

        // View types 10, 11 and 12 get the two-card bundle layout. Every other type inflates the
        // plain card.
        if (viewType >= 10) {
            // Bundle rows reuse the plain card layout and make its bundleContainer visible to hold
            // the second card.
            itemView = LayoutInflater.from(context).inflate(LayoutIds2.heartCard, parent, false);
            View viewA = itemView.findViewById(ResourceIds.bundleContainer);
            viewA.setVisibility(View.VISIBLE);

            // Horizontal padding comes from the dimension bundleCardPadding, and the vertical
            // padding is kept. The item is then shifted up by its bottom padding. translationY
            // moves only the drawing, not the measured height, so the row keeps its size.
            int cardPadding = parent.getContext().getResources().getDimensionPixelSize(ViewIds.bundleCardPadding);
            itemView.setPadding(cardPadding, itemView.getPaddingTop(), cardPadding, itemView.getPaddingBottom());
            itemView.setTranslationY(-itemView.getPaddingBottom());

            // The outer holder is built with view type 0. Its constructor therefore takes the
            // non-bundle deco path unless HAS_BOTTOM_DECO_IN_SALE is set. Only bundleHolder below
            // receives the real bundle view type.
            HeartCardViewHolder holder = new HeartCardViewHolder(itemView, iapEnabled, 0);
            // The main card tilts 5 degrees one way and the bundled card 5 degrees the other, so
            // the two cards fan apart.
            holder.cardRoot.setRotation(-5);

            // The bundled product gets its own card, placed beside the main card
            FrameLayout decoBundle = itemView.findViewById(ResourceIds.bundleFrame);
            // Inflated with decoBundle only so layout parameters resolve (attachToRoot false). It
            // then gets explicit wrap-content params, with right gravity and vertical centring,
            // before it is added.
            View bundleView = LayoutInflater.from(context).inflate(LayoutIds2.heartCardBundle, decoBundle, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity =  Gravity.RIGHT | Gravity.CENTER_VERTICAL;

            bundleView.setLayoutParams(lp);
            decoBundle.addView(bundleView);
            bundleView.setRotation(5);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewA.getLayoutParams();
            // Sets the bundle container's width-to-height ratio by editing its existing
            // ConstraintLayout params object in place.
            params.dimensionRatio = "1.425:1";

            // Every layout change of the bundled card reapplies an upward shift equal to
            // decoBottomHeight. getDimension returns the pixel size as a float without rounding.
            bundleView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    bundleView.setTranslationY(-MyApplication.getInstance().getResources().getDimension(ViewIds.decoBottomHeight));
                    Logger.log("HeartCardsAdapter", "onLayoutChange. bottom: " + bottom + " top: " + top + " left: " + left + " right: " + right);
                }
            });

            // Links the second card to the outer holder. bindHolder fills it from the bundle
            // fields of the same product, and only when bundleHolder is not null.
            holder.bundleHolder = new HeartCardViewHolder(bundleView, iapEnabled, viewType);

            return holder;

        } else {
            // Plain cards: view types 0, 1 and 2 all use the same layout, so the first and last
            // codes only affect binding through getItemViewType.
            itemView = LayoutInflater.from(context).inflate(LayoutIds2.heartCard, parent, false);
            return new HeartCardViewHolder(itemView, iapEnabled, viewType);
        }
    }

    /**
     * Reads the old count before switching, because getItemCount reads through the category field
     * and would already report the new count afterwards.
     */
    public void setCategory (String category) {
        int oldCount = getItemCount();
        this.category = category;
        // Example: old and new categories both have 4 items and selectedIndex is 2, which gives
        // notifyItemRangeChanged(0, 4). With selectedIndex 1, or with a new count of 3, the whole
        // list is reset with notifyDataSetChanged.
        if (selectedIndex > 1 && oldCount == getItemCount()) {
            notifyItemRangeChanged(0, oldCount);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the index without notifying the list. It only affects which notification the next
     * setCategory call sends.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Returns the index of the first product whose isFeatured() is true. A missing list, an empty
     * list or no featured product all return 0, which is also the result when the first product is
     * the featured one.
     */
    public int findFeaturedIndex() {
        final ArrayList<CatlopProduct> products = getProducts();
        if (products == null || products.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < products.size(); i++) {
            CatlopProduct product = products.get(i);
            if (product.isFeatured()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list, from no category or no cached map, counts as zero items.
        final ArrayList<CatlopProduct> products = getProducts();
        return products == null ? 0 : products.size();
    }

    public String getCategory () {
        return category;
    }

    /**
     * Repeats getProducts' lookup but returns a single product. An index at or beyond the list
     * size returns null instead of throwing, and bindHolder then hides the card.
     */
    public CatlopProduct getProduct (int index) {
        if (category == null || category.isEmpty()) {
            return null;
        }
        if (DataCachingManager.getInstance().getFilteredProducts() == null) {
            return null;
        }
        // The map value is cast to ArrayList without a check. A different list type stored under
        // the key would throw ClassCastException here.
        ArrayList<CatlopProduct> products = (ArrayList<CatlopProduct>) DataCachingManager.getInstance().getFilteredProducts().get(category);
        if (products == null || products.isEmpty() || index >= products.size()) {
            return null;
        }
        return products.get(index);
    }

    public ArrayList<CatlopProduct> getProducts () {
        if (category == null || category.isEmpty()) {
            return null;
        }
        if (DataCachingManager.getInstance().getFilteredProducts() == null) {
            return null;
        }
        return (ArrayList<CatlopProduct>) DataCachingManager.getInstance().getFilteredProducts().get(category);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding is delegated to the public bindHolder, which callers outside the RecyclerView
        // can also call on a HeartCardViewHolder.
        bindHolder((HeartCardViewHolder)holder, position);
    }

    /**
     * Applies the same rule to each of the four decoration slots. A URL ending in .json or .lottie
     * loads a looping Lottie animation from that URL. Another string that AppUtils.isImageUrl
     * accepts goes to ImageHelper. Null, or anything else, leaves the slot INVISIBLE. The result
     * is true only when the bottom slot received content, and bindHolder treats that as a reason
     * to show the deco frames. A null holder returns false.
     */
    private boolean bindDecoImages (HeartCardViewHolder holder, String decoTopUrl, String decoBottomImageUrl, String decoMiddleUrl, String decoBackgroundUrl) {
        if (holder == null) return false;
        boolean bottomDecoVisible = false;
        Logger.log("HeartCardsAdapter", "DECO loadDecoImages. decoTopUrl: " + decoTopUrl + " decoBottomImageUrl: " + decoBottomImageUrl + " decoMiddleUrl: " + decoMiddleUrl + " decoBackgroundUrl: " + decoBackgroundUrl);
        if (decoTopUrl != null) {
            if (decoTopUrl.endsWith(".json") || decoTopUrl.endsWith(".lottie")) {
                // Listeners from earlier binds are removed before a new one is added, so a
                // recycled holder does not collect one composition listener per bind.
                holder.mediaTop.enableMergePathsForKitKatAndAbove(true);
                holder.mediaTop.setAnimationFromUrl(decoTopUrl);
                holder.mediaTop.setRepeatCount(LottieDrawable.INFINITE);
                holder.mediaTop.removeAllLottieOnCompositionLoadedListener();
                holder.mediaTop.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition composition) {
                        // A loaded composition can change the view's intrinsic size, so the whole
                        // card is laid out again.
                        holder.itemView.requestLayout();
                    }
                });
                holder.mediaTop.playAnimation();
                holder.mediaTop.setVisibility(View.VISIBLE);

            } else {
                if (AppUtils.isImageUrl(decoTopUrl)) {
                    // Top, middle and bottom images are requested at a quarter of the display
                    // width. The background asks for half the width.
                    int displayWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH);
                    ImageHelper.getInstance().displayImageWithoutPlaceholder(decoTopUrl, displayWidth, true, true, false, holder.mediaTop, 0);
                    holder.mediaTop.setVisibility(View.VISIBLE);
                } else {
                    holder.mediaTop.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.mediaTop.setVisibility(View.INVISIBLE);
        }

        if (decoBottomImageUrl != null) {
            if (decoBottomImageUrl.endsWith(".json") || decoBottomImageUrl.endsWith(".lottie")) {
                holder.mediaBottom.enableMergePathsForKitKatAndAbove(true);
                holder.mediaBottom.setAnimationFromUrl(decoBottomImageUrl);
                holder.mediaBottom.setRepeatCount(LottieDrawable.INFINITE);
                holder.mediaBottom.removeAllLottieOnCompositionLoadedListener();
                holder.mediaBottom.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition composition) {
                        holder.itemView.requestLayout();
                    }
                });
                holder.mediaBottom.playAnimation();
                holder.mediaBottom.setVisibility(View.VISIBLE);
                bottomDecoVisible = true;

            } else {
                if (AppUtils.isImageUrl(decoBottomImageUrl)) {
                    int displayWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH);
                    // Only the bottom slot shows a placeholder drawable and waits for a load
                    // callback. If the download fails, the same placeholder is set again so the
                    // slot is not left empty.
                    ImageHelper.getInstance().displayImageInImageView(decoBottomImageUrl, displayWidth, true, true, false, 0,
                    holder.mediaBottom, DrawableIds.decoPlaceholder, null, null, new ImageHelper.ImageLoadCallback() {
                        @Override
                        public void onImageShown() {
                            // Reflow layout after image download
                            if (holder.mediaBottom != null
                                    && holder.mediaBottom.getParent() != null
                                    && holder.mediaBottom.getParent().getParent() != null
                                    && holder.mediaBottom.getParent().getParent().getParent() != null) {
                                // Asks the view three levels above mediaBottom for a new layout.
                                // Each level is null-checked because a recycled or detached view
                                // may have lost its parents by the time the download ends.
                                holder.mediaBottom.getParent().getParent().getParent().requestLayout();
                            }
                        }
                        @Override
                        public void onImageFailed(Exception exception) {
                            if (holder.mediaBottom != null) {
                                holder.mediaBottom.setImageResource(DrawableIds.decoPlaceholder);
                                if (holder.mediaBottom.getParent() != null
                                        && holder.mediaBottom.getParent().getParent() != null
                                        && holder.mediaBottom.getParent().getParent().getParent() != null) {
                                    holder.mediaBottom.getParent().getParent().getParent().requestLayout();
                                }
                            }
                        }
                    }, null);
                    holder.mediaBottom.setVisibility(View.VISIBLE);
                    bottomDecoVisible = true;
                } else {
                    holder.mediaBottom.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.mediaBottom.setVisibility(View.INVISIBLE);
        }

        if (decoMiddleUrl != null) {
            if (decoMiddleUrl.endsWith(".json") || decoMiddleUrl.endsWith(".lottie")) {
                holder.mediaMiddle.enableMergePathsForKitKatAndAbove(true);
                holder.mediaMiddle.setAnimationFromUrl(decoMiddleUrl);
                holder.mediaMiddle.setRepeatCount(LottieDrawable.INFINITE);
                holder.mediaMiddle.removeAllLottieOnCompositionLoadedListener();
                holder.mediaMiddle.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition composition) {
                        holder.itemView.requestLayout();
                    }
                });
                holder.mediaMiddle.playAnimation();
                holder.mediaMiddle.setVisibility(View.VISIBLE);

            } else {
                if (AppUtils.isImageUrl(decoMiddleUrl)) {
                    int displayWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.QUARTER_DISPLAY_WIDTH);
                    ImageHelper.getInstance().displayImageWithoutPlaceholder(decoMiddleUrl, displayWidth, true, true, false, holder.mediaMiddle, 0);
                    holder.mediaMiddle.setVisibility(View.VISIBLE);
                } else {
                    holder.mediaMiddle.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.mediaMiddle.setVisibility(View.INVISIBLE);
        }

        if (decoBackgroundUrl != null) {
            if (decoBackgroundUrl.endsWith(".json") || decoBackgroundUrl.endsWith(".lottie")) {
                holder.mediaBackground.enableMergePathsForKitKatAndAbove(true);
                holder.mediaBackground.setAnimationFromUrl(decoBackgroundUrl);
                holder.mediaBackground.setRepeatCount(LottieDrawable.INFINITE);
                holder.mediaBackground.removeAllLottieOnCompositionLoadedListener();
                holder.mediaBackground.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition composition) {
                        holder.itemView.requestLayout();
                    }
                });
                holder.mediaBackground.playAnimation();
                holder.mediaBackground.setVisibility(View.VISIBLE);

            } else {
                if (AppUtils.isImageUrl(decoBackgroundUrl)) {
                    int displayWidth = ImageHelper.getInstance().getImageWidthForIdentifier(Identifiers.ImageWidthIdentifier.HALF_DISPLAY_WIDTH);
                    ImageHelper.getInstance().displayImageWithoutPlaceholder(decoBackgroundUrl, displayWidth, true, true, false, holder.mediaBackground, 0);
                    holder.mediaBackground.setVisibility(View.VISIBLE);
                } else {
                    holder.mediaBackground.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.mediaBackground.setVisibility(View.INVISIBLE);
        }

        return bottomDecoVisible;
    }

    /**
     * The steps run in this order: reset of recycled state, bundle layout scheduling, placeholder
     * fade-in while store details are missing, price and discount texts, card colours and click,
     * decoration media, deco frame visibility, and finally the placeholder fade-out once details
     * exist. The card root is hidden when the product is null, when its productId is -1 and there
     * are no account settings, when its contingent is 0 or less, or when its price text is empty.
     */
    public void bindHolder (HeartCardViewHolder holder, int position) {

        // A holder that was bound before is blanked: alpha 0 for 5 ms hides the stale values while
        // the new ones are set. The three price texts stay invisible until the runnables posted
        // further down show them again.
        if (holder.bound) {
            holder.itemView.setAlpha(0f);
            holder.itemView.postDelayed(() -> {
                holder.itemView.setAlpha(1);
            }, 5);
            holder.msrpText.setVisibility(View.INVISIBLE);
            holder.discountText.setVisibility(View.INVISIBLE);
            holder.priceText.setVisibility(View.INVISIBLE);
        } else {
            holder.bound = true;
        }

        boolean isBundle = false;
        // Bundle binding needs both a bundle view type (10 to 12) and a bundle holder. On rebind,
        // the bundle card is laid out again after 1000 ms. On first bind the wait is 900 ms when
        // memory is low and 700 ms otherwise.
        if (getItemViewType(position) >= 10 && holder.bundleHolder != null) {
            isBundle = true;
            if (holder.bundleHolder.bound) {
                holder.bundleHolder.itemView.setAlpha(0f);
                holder.bundleHolder.itemView.postDelayed(() -> {
                    holder.bundleHolder.itemView.setAlpha(1);
                }, 5);
                holder.bundleHolder.msrpText.setVisibility(View.INVISIBLE);
                holder.bundleHolder.discountText.setVisibility(View.INVISIBLE);
                holder.bundleHolder.priceText.setVisibility(View.INVISIBLE);
                // On a rebind only the bundle's cardRoot is laid out again. On the first bind,
                // further down, the whole bundle item is laid out.
                holder.bundleHolder.cardRoot.postDelayed(() -> {
                    holder.bundleHolder.cardRoot.requestLayout();
                }, 1000);

            } else {
                holder.bundleHolder.bound = true;
                long waitTime = MyApplication.getInstance().hasLowMemory() ? 900 : 700;
                holder.bundleHolder.itemView.postDelayed(() -> {
                    holder.bundleHolder.itemView.requestLayout();
                }, waitTime);
            }
        }

        CatlopProduct product = getProduct(position);

        // Store details are looked up per product provider here, while onCreateViewHolder checks
        // per category.
        boolean iapProductDetailsAvailable = product != null && MainActivity.getInstance().hasProductDetails(product.getProvider());
        boolean animateFadeIn = false;
        if (!iapProductDetailsAvailable) {
            // The placeholder fades in only when it is not already showing a loaded composition at
            // full opacity. One that is already fully visible just keeps playing, with no flash.
            animateFadeIn = holder.placeholderAnimation.getComposition() == null // not composed
                            || holder.placeholderAnimation.getAlpha() != 1 // has alpha
                            || holder.placeholderAnimation.getVisibility() != View.VISIBLE; // doesn't have visibility

            holder.placeholderAnimation.setAnimation(StringIds.loadingPlaceholder);

            if (animateFadeIn) {
                holder.placeholderAnimation.setAlpha(0);
                holder.placeholderAnimation.setVisibility(View.VISIBLE);
                holder.placeholderAnimation.playAnimation();
                // setListener(null) clears any fade-out listener left on this view's shared
                // ViewPropertyAnimator by an earlier bind, so the new fade-in carries no end
                // action.
                holder.placeholderAnimation.animate().alpha(1).setDuration(200).setListener(null).start();
            } else {
                holder.placeholderAnimation.setAlpha(1f);
                holder.placeholderAnimation.setVisibility(View.VISIBLE);
                holder.placeholderAnimation.playAnimation();
            }
        }

        if (product != null && (product.getProductId() != -1 || DataService.getInstance().getAccountSettings() != null)) {
            if (product.getContingent() > 0 && product.getPriceText() != null && !product.getPriceText().isEmpty()) {
                // Read before the pricing branches because the bundle card shows it further down,
                // in the sale-and-bundle path.
                int bundledContingent = product.getBundledContingent();
                holder.cardRoot.setVisibility(View.VISIBLE);
                holder.contingentText.setText(String.valueOf(product.getContingent()));

                boolean showProductDiscount = false, showDiscount = false, showBundleDiscount = false;

                if (product.getPriceText() != null && !product.getPriceText().isEmpty()) {
                    // Starts true and is cleared wherever a store price is used. A cleared value
                    // stops the approximate converted price line from appearing further down.
                    boolean showConvertedPrice = true;

                    // productPriceText is the main displayed price and defaults to the catalogue's
                    // formatted string. productPrice is the second price compared against it, and
                    // priceTextText is a store price that overrides both.
                    String discount = null, productPriceText = product.getPriceFormattedString();
                    String productMsrpPrice = null, productPrice = null, priceTextText = null;
                    String bundledMsrpPrice = null, bundledPrice = null;
                    PriceInfo mainProductDetails = null;

                    if (product.isSaleProduct()) {
                        // A sale product that replaces another shows the replaced product's price
                        // as its crossed-out MSRP. A sale product without replacesProduct skips
                        // straight to the bundle step.
                        if (product.replacesProduct() != null) {
                            double productMsrp = product.getMsrp();
                            // The MSRP starts as the catalogue msrp in EUR. It switches to the
                            // replaced product's store price and currency only for the three store
                            // providers named below, and only when store details for the replaced
                            // product exist.
                            String msrpCurrency = "EUR";
                            CatlopProduct replacedProduct = AppConfigService.getInstance().getProductList().getProduct(product.replacesProduct(), product.getProvider());
                            if (replacedProduct != null) {
                                replacedProduct.getContingent();
                            }
                            PriceInfo replacedProductDetails = null;
                            // For providers other than the three named stores, the replaced
                            // product's price comes from its catalogue entry wrapped in a
                            // PriceInfo. For those stores it comes from MainActivity's store
                            // details.
                            if (!"google".equals(product.getProvider()) && !"samsung".equals(product.getProvider()) && !"huawei".equals(product.getProvider())) {
                                if (replacedProduct != null) {
                                    replacedProductDetails = new PriceInfo(replacedProduct.getProvider(), replacedProduct.getProduct(), replacedProduct.getCurrency(), replacedProduct.getPrice());
                                }
                            } else
                                replacedProductDetails = MainActivity.getInstance().getProductDetails(product.getProvider(), product.replacesProduct());
                            if (replacedProductDetails != null) {
                                if ("google".equals(product.getProvider()) || "samsung".equals(product.getProvider()) || "huawei".equals(product.getProvider())) {
                                    mainProductDetails = MainActivity.getInstance().getProductDetails(product.getProvider(), product.getProduct());
                                    productMsrp = replacedProductDetails.getPrice();
                                    msrpCurrency = replacedProductDetails.getCurrency();
                                    showConvertedPrice = false;
                                } else {
                                    String catlopProductId = product.getProduct();

                                    // An empty product string falls back to the numeric productId
                                    // turned into text, unless that id is 0.
                                    if ((catlopProductId == null || catlopProductId.isEmpty()) && product.getProductId() != 0) {
                                        catlopProductId = String.valueOf(product.getProductId());
                                    }
                                    CatlopProduct catlopProduct = AppConfigService.getInstance().getProductList().getProduct(catlopProductId, product.getProvider());
                                    if (catlopProduct != null) {
                                        mainProductDetails = new PriceInfo(catlopProduct.getProvider(), catlopProduct.getProduct(), catlopProduct.getCurrency(), catlopProduct.getPrice());
                                    }
                                }
                            }

                            // The discount percentage is formatted into the discountDescription
                            // resource only when above 0. It is used later only if no discountKey
                            // is set.
                            if (product.getDiscount() > 0) {
                                discount = MyApplication.getInstance().getString(StringResourceIds.discountDescription, product.getDiscount());
                            }

                            Logger.log("HeartCardsAdapter", "NEWPRICETEST discount: " + discount);

                            // Formats with the default locale's currency layout but in
                            // msrpCurrency. For example, 9.99 in EUR under a US English default
                            // gives €9.99. Currency.getInstance throws IllegalArgumentException
                            // for an unknown code, so the currency must be a valid ISO 4217 code.
                            if (productMsrp > 0) {
                                NumberFormat format = NumberFormat.getCurrencyInstance();
                                format.setCurrency(Currency.getInstance(msrpCurrency));
                                productMsrpPrice = format.format(productMsrp);
                            }
                        }

                        if (isBundle) {
                            if (product.bundlesProduct() != null) {
                                // bundledMsrpPrice is always formatted in EUR. bundledPrice starts
                                // as AppUtils' formatting of the same amount. For the three store
                                // providers with a known user currency, it becomes the store price
                                // in the store's own currency when that currency is not EUR.
                                NumberFormat format = NumberFormat.getCurrencyInstance();
                                format.setCurrency(Currency.getInstance("EUR"));
                                bundledMsrpPrice = format.format(product.getBundledMsrp());
                                bundledPrice = AppUtils.getFormattedPrice(BigDecimal.valueOf(product.getBundledMsrp()));
                                if (DataService.getInstance().getCurrency() != null && !DataService.getInstance().getCurrency().isEmpty()
                                        && ("google".equals(product.getProvider()) || "samsung".equals(product.getProvider()) || "huawei".equals(product.getProvider()))) {
                                    PriceInfo bundledProductDetails = MainActivity.getInstance().getProductDetails(product.getProvider(), product.bundlesProduct());
                                    if (bundledProductDetails != null && !"EUR".equals(bundledProductDetails.getCurrency())) {
                                        // The NumberFormat is reused after bundledMsrpPrice was
                                        // already produced, so changing its currency here leaves
                                        // that EUR string as it was.
                                        format.setCurrency(Currency.getInstance(bundledProductDetails.getCurrency()));
                                        bundledPrice = format.format(bundledProductDetails.getPrice());
                                    }
                                    showConvertedPrice = false;
                                }
                            }

                            // The bundle card's count comes from the main product's
                            // bundledContingent, not from the bundled product itself.
                            holder.bundleHolder.contingentText.setText(String.valueOf(bundledContingent));
                            // A missing translation (null) registers a one-shot update callback,
                            // which removes itself whatever the outcome. showBundleDiscount is set even
                            // while the text is pending, but showProductDiscount only when the
                            // text was available at once.
                            if (product.getBundledDiscountKey() != null && !product.getBundledDiscountKey().isEmpty()) {
                                Logger.log("HeartCardsAdapter", "NEWPRICETEST bundledDiscountKey: " + product.getBundledDiscountKey());
                                String discountDescription = AppUtils.translateKey(product.getBundledDiscountKey());
                                if (discountDescription != null) {
                                    holder.bundleHolder.discountText.setText(discountDescription);
                                    Logger.log("HeartCardsAdapter", "NEWPRICETEST discountDescription: " + discountDescription);
                                    showProductDiscount = true;
                                } else {
                                    Lokalise.addCallback(new LokaliseOtaUpdateCallback() {
                                        @Override
                                        public void onUpdated(long oldVersion, long updatedVersion) {
                                            Lokalise.removeCallback(this);
                                            String discountDescription = AppUtils.translateKey(product.getBundledDiscountKey());
                                            if (discountDescription != null) {
                                                holder.bundleHolder.discountText.setText(discountDescription);
                                                holder.bundleHolder.discountText.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        @Override
                                        public void onUpdateNotNeeded() {
                                            Lokalise.removeCallback(this);
                                        }

                                        @Override
                                        public void onUpdateFailed(LokaliseOtaUpdateErrorType errorType) {
                                            Lokalise.removeCallback(this);
                                        }

                                        @Override
                                        public void onUpdateFailedNotEnoughSpace() {
                                            Lokalise.removeCallback(this);
                                        }
                                    });
                                    Lokalise.updateTranslations();
                                    // startTime is set to the moment the translation update is
                                    // requested.
                                    MyApplication.startTime = System.currentTimeMillis();
                                }
                                showBundleDiscount = true;
                            }
                        }
                    }

                    // When the sale path left no main details, the three store providers take
                    // their displayed price straight from store details. If a currency is present,
                    // priceTextText is set and wins over every other price string in the display
                    // step below. Either way showConvertedPrice is cleared.
                    if (mainProductDetails == null && ("google".equals(product.getProvider()) || "samsung".equals(product.getProvider()) || "huawei".equals(product.getProvider()))) {
                        PriceInfo productDetails = MainActivity.getInstance().getProductDetails(product.getProvider(), product.getProduct());
                        if (productDetails != null && productDetails.getCurrency() != null) {
                            NumberFormat format = NumberFormat.getCurrencyInstance();
                            format.setCurrency(Currency.getInstance(productDetails.getCurrency()));
                            priceTextText = format.format(productDetails.getPrice());
                            Logger.log("currencyDebug", "onBindViewHolder nonMPprice set: " + priceTextText);
                        } else {
                            Logger.log("currencyDebug", "onBindViewHolder productDetails null? " + (productDetails == null));
                        }
                        showConvertedPrice = false;
                    }

                    // A store-formatted price string plus a known user currency: when the currency
                    // is EUR it replaces the main price text, otherwise it becomes productPrice,
                    // the candidate for the approximate line. Without them, productPrice is
                    // formatted from msrp, or failing that from the raw price text.
                    if (product.getGooglePriceFormattedString() != null && !product.getGooglePriceFormattedString().isEmpty() && DataService.getInstance().getCurrency() != null && !DataService.getInstance().getCurrency().isEmpty()) {
                        if (DataService.getInstance().getCurrency().equals("EUR")) {
                            productPriceText = product.getGooglePriceFormattedString();
                            Logger.log("currencyDebug", "onBindViewHolder 1: " + productPriceText);
                        }  else {
                            productPrice = product.getGooglePriceFormattedString();
                            Logger.log("currencyDebug", "onBindViewHolder 2: " + productPrice);
                        }
                    } else {
                        if (product.getMsrp() > 0) {
                            productPrice = AppUtils.getFormattedPrice(BigDecimal.valueOf(product.getMsrp()));
                            Logger.log("currencyDebug", "onBindViewHolder 3: " + productPrice + " basePrice: " + product.getPriceText());
                        } else if (product.getPriceText() != null && !product.getPriceText().isEmpty()) {
                            // The comma becomes a decimal point before parsing, so "4,99" gives
                            // 4.99. Text that is still not numeric makes new BigDecimal throw
                            // NumberFormatException.
                            productPrice = AppUtils.getFormattedPrice(new BigDecimal(product.getPriceText().replace(",", ".")));
                            Logger.log("currencyDebug", "onBindViewHolder 4: " + productPrice + " basePrice: " + product.getPriceText());
                        }
                    }

                    // Reset before the branches because only some of them raise the price by 9 dp,
                    // and a recycled holder could otherwise keep an earlier offset.
                    holder.priceText.setTranslationY(0);

                    // The literal price text "0.00" shows the free-price label and clears the MSRP
                    // and approximate price.
                    if ("0.00".equals(product.getPriceText())) {
                        holder.msrpText.setText("");
                        holder.priceText.setText(holder.priceText.getContext().getString(StringResourceIds.freePrice));
                        holder.approxPriceText.setVisibility(View.GONE);
                        holder.approxPriceIcon.setVisibility(View.INVISIBLE);

                    } else if (priceTextText != null) {
                        if (productMsrpPrice != null && product.getMsrp() > 0) {
                            if (product.isSaleProduct()) {
                                holder.msrpText.setText(productMsrpPrice);
                                holder.priceText.setText(priceTextText);
                                holder.priceText.setTranslationY(AppUtils.dpToPixels(-9));
                            } else {
                                holder.msrpText.setText(priceTextText);
                                holder.priceText.setText(productMsrpPrice);
                            }
                        } else {
                            holder.msrpText.setText("");
                            holder.priceText.setText(priceTextText);
                        }
                        holder.approxPriceText.setVisibility(View.GONE);
                        holder.approxPriceIcon.setVisibility(View.INVISIBLE);

                    } else {
                        // True when productPrice exists and differs from the main text. For
                        // example, a main text of "4,99 €" with productPrice "$5.49" gives true,
                        // and two equal strings give false.
                        boolean productPriceDiffers = productPrice != null && !productPrice.isEmpty() && !productPrice.equals(productPriceText);
                        if (productMsrpPrice != null && product.getMsrp() > 0) {
                            if (product.isSaleProduct()) {
                                holder.msrpText.setText(productMsrpPrice);
                                holder.priceText.setText(productPriceText);
                                if (productPriceDiffers) {
                                    holder.priceText.setTranslationY(AppUtils.dpToPixels(-9));
                                    // With a differing second price, the approximate line is
                                    // raised by the same 9 dp as the price so the two stay
                                    // aligned. Otherwise it is reset to 0.
                                    holder.approxPriceText.setTranslationY(AppUtils.dpToPixels(-9));
                                } else {
                                    holder.priceText.setTranslationY(AppUtils.dpToPixels(-9));
                                    holder.approxPriceText.setTranslationY(0);
                                }
                            } else {
                                holder.msrpText.setText(productPriceText);
                                holder.priceText.setText(productMsrpPrice);
                            }
                        } else {
                            holder.msrpText.setText("");
                            holder.priceText.setText(productPriceText);
                        }

                        // The approximate line appears only for non-sale products whose second
                        // price differs, and only when no store price cleared showConvertedPrice.
                        // It shows "~ ", the price and two trailing spaces. In every other case
                        // the line is removed from layout and its icon hidden.
                        if (showConvertedPrice && productPriceDiffers && !product.isSaleProduct()) {
                            holder.approxPriceText.setText("~ " +  productPrice + "  ");
                            holder.approxPriceText.setVisibility(View.VISIBLE);
                            holder.approxPriceIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.approxPriceText.setVisibility(View.GONE);
                            holder.approxPriceIcon.setVisibility(View.INVISIBLE);
                        }
                    }

                    // discountKey takes precedence over the computed discount string. The discount
                    // value is passed as the format argument when it is 0 or more, and a negative
                    // value passes null arguments.
                    if (product.getDiscountKey() != null && !product.getDiscountKey().isEmpty()) {
                        String discountDescription;
                        Integer[] args = null;
                        if (product.getDiscount() >= 0) {
                            args = new Integer[]{product.getDiscount()};
                        }
                        discountDescription = AppUtils.translateKeyWithArgs(product.getDiscountKey(), true, args);

                        if (discountDescription != null) {
                            holder.discountText.setText(discountDescription);
                        } else {
                            final Integer[] discountArgs = args;
                            Lokalise.addCallback(new LokaliseOtaUpdateCallback() {
                                @Override
                                public void onUpdated(long oldVersion, long updatedVersion) {

                                    Lokalise.removeCallback(this);
                                    String discountDescription = AppUtils.translateKeyWithArgs(product.getDiscountKey(), true, discountArgs);
                                    // Before writing, the callback checks that the holder still
                                    // has a position and still shows the same product instance
                                    // that getProduct returns for it, because the holder may have
                                    // been recycled while the update ran.
                                    int boundPosition = holder.getAdapterPosition();
                                    if (discountDescription != null && boundPosition != RecyclerView.NO_POSITION && getProduct(boundPosition) == product) {
                                        holder.discountText.setText(discountDescription);
                                        holder.discountText.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onUpdateNotNeeded() {
                                    Lokalise.removeCallback(this);
                                }

                                @Override
                                public void onUpdateFailed(LokaliseOtaUpdateErrorType errorType) {
                                    Lokalise.removeCallback(this);
                                }

                                @Override
                                public void onUpdateFailedNotEnoughSpace() {
                                    Lokalise.removeCallback(this);
                                }
                            });
                            Lokalise.updateTranslations();
                            MyApplication.startTime = System.currentTimeMillis();
                        }
                        // Set even while the translation is still pending, so the MSRP and
                        // discount areas are shown and the late text fills in a visible view.
                        showDiscount = true;
                    } else if (discount != null) {
                        holder.discountText.setText(discount);
                        showDiscount = true;
                    } else {
                        holder.discountText.setText("");
                    }

                    // Showing is posted to the view's message queue, so it runs after this bind
                    // returns. Hiding is applied at once.
                    if (showDiscount) {
                        holder.msrpText.post(() -> {
                            holder.msrpText.setVisibility(View.VISIBLE);
                        });
                        holder.discountText.post(() -> {
                            holder.discountText.setVisibility(View.VISIBLE);
                        });
                    } else {
                        holder.msrpText.setVisibility(View.INVISIBLE);
                        holder.discountText.setVisibility(View.INVISIBLE);
                    }

                    holder.priceText.post(() -> {
                        holder.priceText.setVisibility(View.VISIBLE);
                    });

                    // Sale products take styling from the product's DynamicText objects when
                    // present. Otherwise the stored defaults are restored and the sale rotation is
                    // applied. Non-sale products always get all defaults back, which undoes sale
                    // styling left on a recycled holder.
                    if (product.isSaleProduct()) {

                        if (product.getDynamicTextPrice() != null) {
                            product.getDynamicTextPrice().apply(holder.priceText);
                        } else {
                            holder.resetDynamicText();
                            holder.priceText.setRotation(product.getSalePriceRotation());
                        }

                        if (product.getDynamicTextDiscount() != null) {
                            product.getDynamicTextDiscount().apply(holder.discountText);
                        } else {
                            // Only the discount text's defaults are restored here, so price
                            // styling applied just above is kept.
                            holder.discountDynamicText.restoreDefaults(holder.discountText);
                            holder.discountText.setRotation(product.getSalePriceRotation());
                        }

                        if (isBundle) {
                            Logger.log("HeartCardsAdapter", "NEWPRICETEST. bundledPriceInUserCurrencyText: " + bundledPrice + " bundledMsrPrice: " + bundledMsrpPrice + " discount: " + discount);
                            // The bundle card's price text shows the EUR MSRP string formatted
                            // above.
                            holder.bundleHolder.priceText.setText(bundledMsrpPrice);
                            if (bundledPrice == null) {
                                holder.bundleHolder.approxPriceText.setVisibility(View.GONE);
                                holder.bundleHolder.approxPriceIcon.setVisibility(View.INVISIBLE);
                            } else {
                                holder.bundleHolder.approxPriceText.setVisibility(View.GONE);
                                holder.bundleHolder.approxPriceIcon.setVisibility(View.INVISIBLE);
                            }

                            if (showProductDiscount) {
                                holder.bundleHolder.msrpText.post(() -> {
                                    holder.bundleHolder.msrpText.setVisibility(View.VISIBLE);
                                });
                                holder.bundleHolder.discountText.post(() -> {
                                    holder.bundleHolder.discountText.setVisibility(View.VISIBLE);
                                });
                            } else {
                                holder.bundleHolder.msrpText.setVisibility(View.INVISIBLE);
                                holder.bundleHolder.discountText.setVisibility(View.INVISIBLE);
                            }

                            holder.bundleHolder.priceText.post(() -> {
                                holder.bundleHolder.priceText.setVisibility(View.VISIBLE);
                            });

                            // As with the main card, a bundle without its own discount styling
                            // gets the bundle holder's defaults back and the shared sale rotation.
                            if (product.getBundledDynamicTextDiscount() != null) {
                                product.getBundledDynamicTextDiscount().apply(holder.bundleHolder.discountText);
                            } else {
                                holder.bundleHolder.resetDynamicText();
                                holder.bundleHolder.discountText.setRotation(product.getSalePriceRotation());
                            }
                        }
                    } else {
                        holder.resetDynamicText();
                    }
                } else {
                    holder.resetDynamicText();
                }

                // Featured cards use the featured colour for both stroke and background. Others
                // use the card colour for the stroke and 0, a fully transparent colour, for the
                // background. The ground colour is the stroke colour with alpha 15 of 255 from API
                // 28 on, and 45 below that.
                if (holder.cardRoot instanceof CustomBackgroundConstraintLayout) {
                    int cardStrokeColor, cardBgColor;
                    if (product.isFeatured()) {
                        cardStrokeColor = holder.cardRoot.getResources().getColor(ColorStringIds.featuredCardColor, null);
                        holder.cardFrame.setForeground(AppCompatResources.getDrawable(MyApplication.getInstance(), DrawableIds.featuredCardFrame));
                        cardBgColor = cardStrokeColor;
                    } else {
                        cardStrokeColor = holder.cardRoot.getResources().getColor(ColorStringIds.cardColor, null);
                        holder.cardFrame.setForeground(AppCompatResources.getDrawable(MyApplication.getInstance(), DrawableIds.cardFrame));
                        cardBgColor = 0;
                    }
                    int transparency = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 15 : 45;
                    int cardBgGroundColor = Color.argb(transparency, Color.red(cardStrokeColor), Color.green(cardStrokeColor), Color.blue(cardStrokeColor));
                    // An exception while styling or wiring the click is sent to CrashReporter
                    // instead of ending the bind, so the media and deco steps below still run.
                    try {
                        ((CustomBackgroundConstraintLayout) holder.cardRoot).updateBorderShadowRipple(cardStrokeColor, cardBgColor, cardBgGroundColor);
                        holder.tintedView.setBackgroundTintList(ColorStateList.valueOf(cardStrokeColor));

                        // The listener is replaced on every bind and passes the position given to
                        // this call.
                        holder.cardFrame.setOnClickListener(v -> {
                            Logger.log("HeartCardsAdapter", "recyclerDebug: onPackageItemClicked 3");
                            clickListener.onItemClick(position);
                        });
                    } catch (Exception ex) {
                        CrashReporter.report(ex);
                    }
                }

                // Only URLs that AppUtils.isHttpUrl accepts are passed on. Anything else becomes
                // null, which bindDecoImages treats as an empty slot.
                String productMediaTopUrl = null;
                if (AppUtils.isHttpUrl(product.getMediaTopUrl())) {
                    productMediaTopUrl = product.getMediaTopUrl();
                }
                String productMediaBottomUrl = null;
                if (AppUtils.isHttpUrl(product.getMediaBottomUrl())) {
                    productMediaBottomUrl = product.getMediaBottomUrl();
                }
                String productMediaMiddleUrl = null;
                if (AppUtils.isHttpUrl(product.getMediaMiddleUrl())) {
                    productMediaMiddleUrl = product.getMediaMiddleUrl();
                }
                String productMediaBackgroundUrl = null;
                if (AppUtils.isHttpUrl(product.getMediaBackgroundUrl())) {
                    productMediaBackgroundUrl = product.getMediaBackgroundUrl();
                }

                boolean hasBottomDecoImage = bindDecoImages(holder, productMediaTopUrl, productMediaBottomUrl, productMediaMiddleUrl, productMediaBackgroundUrl);

                // A bottom decoration counts as a reason to show the deco frames even when there
                // is no discount text. showDiscount is not read for text visibility after this
                // point.
                if (!showDiscount && hasBottomDecoImage) {
                    showDiscount = true;
                }

                boolean hasBottomBundledDecoImage = false;
                if (isBundle) {
                    String bundledProductMediaTopUrl = null;
                    if (AppUtils.isHttpUrl(product.getBundledMediaTopUrl())) {
                        bundledProductMediaTopUrl = product.getBundledMediaTopUrl();
                    }
                    String bundledProductMediaBottomUrl = null;
                    if (AppUtils.isHttpUrl(product.getBundledMediaBottomUrl())) {
                        bundledProductMediaBottomUrl = product.getBundledMediaBottomUrl();
                    }
                    String bundledMediaMiddleUrl = null;
                    if (AppUtils.isHttpUrl(product.getBundledMediaMiddleUrl())) {
                        bundledMediaMiddleUrl = product.getBundledMediaMiddleUrl();
                    }
                    String bundledMediaBackgroundUrl = null;
                    if (AppUtils.isHttpUrl(product.getBundledMediaBackgroundUrl())) {
                        bundledMediaBackgroundUrl = product.getBundledMediaBackgroundUrl();
                    }
                    hasBottomBundledDecoImage = bindDecoImages(holder.bundleHolder, bundledProductMediaTopUrl, bundledProductMediaBottomUrl, bundledMediaMiddleUrl, bundledMediaBackgroundUrl);

                    if (!showBundleDiscount && hasBottomBundledDecoImage) {
                        showBundleDiscount = true;
                    }
                }

                // Deco frames show only for sale products that have discount text or bottom media,
                // and are VISIBLE only once store details exist. Otherwise HAS_BOTTOM_DECO_IN_SALE
                // picks INVISIBLE, which keeps the space, or GONE, which collapses it. decoBottom
                // is null-checked because a layout may omit it.
                if (product.isSaleProduct() && (showDiscount || showProductDiscount || showBundleDiscount)) {
                    if (iapProductDetailsAvailable) {
                        holder.decoTop.setVisibility(View.VISIBLE);
                        if (holder.decoBottom != null) {
                            holder.decoBottom.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (CatlopProductList.HAS_BOTTOM_DECO_IN_SALE) {
                            holder.decoTop.setVisibility(View.INVISIBLE);
                            if (holder.decoBottom != null) {
                                holder.decoBottom.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            holder.decoTop.setVisibility(View.GONE);
                            if (holder.decoBottom != null) {
                                holder.decoBottom.setVisibility(View.GONE);
                            }
                        }
                    }

                    // The bundle card follows the same rule using showBundleDiscount. Without it,
                    // the bundle card's frames are always hidden, even when the main card shows
                    // its own.
                    if (isBundle) {
                        if (showBundleDiscount) {
                            if (iapProductDetailsAvailable) {
                                holder.bundleHolder.decoTop.setVisibility(View.VISIBLE);
                                if (holder.bundleHolder.decoBottom != null) {
                                    holder.bundleHolder.decoBottom.setVisibility(View.VISIBLE);
                                }
                            } else if (CatlopProductList.HAS_BOTTOM_DECO_IN_SALE) {
                                holder.bundleHolder.decoTop.setVisibility(View.INVISIBLE);
                                if (holder.bundleHolder.decoBottom != null) {
                                    holder.bundleHolder.decoBottom.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                holder.bundleHolder.decoTop.setVisibility(View.GONE);
                                if (holder.bundleHolder.decoBottom != null) {
                                    holder.bundleHolder.decoBottom.setVisibility(View.GONE);
                                }
                            }
                        } else { // hide all

                            if (CatlopProductList.HAS_BOTTOM_DECO_IN_SALE) {
                                holder.bundleHolder.decoTop.setVisibility(View.INVISIBLE);
                                if (holder.bundleHolder.decoBottom != null) {
                                    holder.bundleHolder.decoBottom.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                holder.bundleHolder.decoTop.setVisibility(View.GONE);
                                if (holder.bundleHolder.decoBottom != null) {
                                    holder.bundleHolder.decoBottom.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                } else {
                    if (CatlopProductList.HAS_BOTTOM_DECO_IN_SALE) {
                        holder.decoTop.setVisibility(View.INVISIBLE);
                        if (holder.decoBottom != null) {
                            holder.decoBottom.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.decoTop.setVisibility(View.GONE);
                        if (holder.decoBottom != null) {
                            holder.decoBottom.setVisibility(View.GONE);
                        }
                    }
                }
                // The badge is hidden on every bind and never shown by this adapter.
                if (holder.badge != null) {
                    holder.badge.setVisibility(View.GONE);
                }
            } else {
                holder.cardRoot.setVisibility(View.GONE);
            }
        } else {
            holder.cardRoot.setVisibility(View.GONE);
        }

        // Once details exist, a placeholder that is faded or never composed is removed at once. A
        // fully visible one fades out over 200 ms after a 200 ms delay and is then cleared.
        if (iapProductDetailsAvailable) {
            if (holder.placeholderAnimation.getAlpha() != 1 || holder.placeholderAnimation.getComposition() == null) {
                holder.placeholderAnimation.setImageDrawable(null);
                holder.placeholderAnimation.setVisibility(View.GONE);

            } else {
                holder.placeholderAnimation.animate().alpha(0).setStartDelay(200).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Hide the placeholder after the fade-out, only while the activity is active
                        if (MainActivity.getInstance().isActivityActive()) {
                            holder.placeholderAnimation.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.placeholderAnimation != null) {
                                        holder.placeholderAnimation.setImageDrawable(null);
                                        holder.placeholderAnimation.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Looks up a card's views once and sets their starting state from the global sale flags and
     * the view type. bound records whether bindHolder has run for this holder, and bundleHolder
     * links the second card of a bundle row.
     */
    public static class HeartCardViewHolder extends RecyclerView.ViewHolder {
        private final TextView contingentText;
        private final TextView priceText;
        private final View approxPriceIcon;
        private final TextView approxPriceText;
        private final TextView msrpText;
        private final TextView discountText;
        private final View cardRoot;
        private final View tintedView;
        private final View cardFrame;
        /**
         * Each DynamicText captures its TextView's styling in the constructor, so resetDynamicText
         * can restore it after a product's own styling was applied.
         */
        private DynamicText msrpDynamicText, discountDynamicText, priceDynamicText;
        private final CustomBackgroundTextView badge;

        private final LottieAnimationView placeholderAnimation;
        private final View decoTop, decoBottom, decoMiddle;
        private final LottieAnimationView mediaTop, mediaBottom, mediaMiddle;
        private final ShapeableLottieAnimationView mediaBackground;
        /**
         * False for a new holder. bindHolder sets it on the first bind and, from then on, treats
         * each bind as a rebind that blanks the card first.
         */
        private boolean bound;

        private HeartCardViewHolder bundleHolder = null;

        public HeartCardViewHolder(@NonNull View view, boolean hasProductDetails, int viewType) {
            super(view);

            cardFrame = view.findViewById(ResourceIds.cardFrame);
            contingentText = view.findViewById(ResourceIds.contingentText);
            contingentText.setVisibility(View.VISIBLE);
            contingentText.setText("");
            priceText = view.findViewById(ResourceIds.priceText);
            priceText.setText("");
            approxPriceText = view.findViewById(ResourceIds.approxPriceText);
            msrpText = view.findViewById(ResourceIds.msrpText);
            discountText = view.findViewById(ResourceIds.discountText);
            approxPriceIcon = view.findViewById(ResourceIds.approxPriceIcon);
            placeholderAnimation = view.findViewById(ResourceIds.placeholderAnimation);
            placeholderAnimation.setAlpha(1);

            // When store details are already known, the placeholder starts removed from layout,
            // and bindHolder's fade-out path has nothing left to hide.
            if (hasProductDetails) {
                placeholderAnimation.setImageDrawable(null);
                placeholderAnimation.setVisibility(View.GONE);
            }

            decoTop = view.findViewById(ResourceIds.decoTop);
            decoBottom = view.findViewById(ResourceIds.decoBottom);
            decoMiddle = view.findViewById(ResourceIds.decoMiddle);
            mediaTop = view.findViewById(ResourceIds.mediaTop);
            mediaTop.setImageDrawable(null);
            mediaBottom = view.findViewById(ResourceIds.mediaBottom);
            mediaBottom.setImageDrawable(null);
            mediaMiddle = view.findViewById(ResourceIds.mediaMiddle);
            mediaBackground = view.findViewById(ResourceIds.mediaBackground);

            // One listener sends composition load errors from all four media views to
            // CrashReporter, in place of Lottie's default failure handling.
            LottieListener<Throwable> compositionFailure = throwable -> CrashReporter.report(throwable);
            mediaTop.setFailureListener(compositionFailure);
            mediaBottom.setFailureListener(compositionFailure);
            mediaMiddle.setFailureListener(compositionFailure);
            mediaBackground.setFailureListener(compositionFailure);

            boolean isPremiumOrOnSale = AppUtils.isPremiumOrOnSale();
            int extraTopPadding;
            // Sale padding applies when a product is on sale and the user is premium or on sale,
            // or when a store product is on sale and the user is not. Middle and background media
            // are then INVISIBLE, which keeps their space for bindDecoImages, instead of GONE.
            if ((CatlopProductList.HAS_PRODUCT_IN_SALE && isPremiumOrOnSale) || (CatlopProductList.HAS_GOOGLE_PRODUCT_IN_SALE && !isPremiumOrOnSale)) {
                extraTopPadding = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.saleCardTopPadding);
                view.setPadding(view.getPaddingLeft(), extraTopPadding, view.getPaddingRight(), view.getPaddingBottom());
                mediaMiddle.setVisibility(View.INVISIBLE);
                mediaBackground.setVisibility(View.INVISIBLE);
            } else {
                extraTopPadding = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.cardTopPadding);
                view.setPadding(view.getPaddingLeft(), extraTopPadding, view.getPaddingRight(), view.getPaddingBottom());
                mediaMiddle.setVisibility(View.GONE);
                mediaBackground.setVisibility(View.GONE);
            }

            // Bundle view types and the bottom-deco sale mode keep the deco frames INVISIBLE so
            // their space is reserved, with decoBottom sized to decoBottomHeight. Otherwise the
            // frames and mediaTop's parent container are removed from layout.
            if (CatlopProductList.HAS_BOTTOM_DECO_IN_SALE || viewType >= 10) {
                decoTop.setVisibility(View.INVISIBLE);
                if (decoBottom != null) {
                    decoBottom.getLayoutParams().height = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.decoBottomHeight);
                    decoBottom.setVisibility(View.INVISIBLE);
                }
                mediaTop.setVisibility(View.INVISIBLE);
            } else {

                decoTop.setVisibility(View.GONE);
                if (decoBottom != null) {
                    decoBottom.setVisibility(View.GONE);
                }
                View decoContainer = (View) mediaTop.getParent();
                decoContainer.setVisibility(View.GONE);
                mediaTop.setVisibility(View.GONE);

            }

            decoMiddle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The shift is half the view's height. For example, top 100 and bottom 300
                    // give a translationY of -100.
                    decoMiddle.setTranslationY(-((bottom - top) / 2f));
                }
            });

            cardRoot = view.findViewById(ResourceIds.cardRoot);
            // setFocusedByDefault exists only from API 26, so older devices keep the default focus
            // behaviour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cardRoot.setFocusedByDefault(false);
            }

            // For premium or on-sale users with no product on sale, the card root is pushed down
            // by the bottom deco height through its top margin.
            if (AppUtils.isPremiumOrOnSale() && !CatlopProductList.HAS_PRODUCT_IN_SALE) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cardRoot.getLayoutParams();
                params.topMargin = MyApplication.getInstance().getResources().getDimensionPixelSize(ViewIds.decoBottomHeight);
            }

            tintedView = view.findViewById(ResourceIds.tintedView);

            badge = view.findViewById(ResourceIds.badge);
            if (badge != null) {
                badge.setVisibility(View.GONE);
            }

            msrpText.setText("");
            discountText.setText("");

            // Defaults are captured right after the texts are cleared and before any bind, so they
            // hold the layout's own styling.
            if (msrpDynamicText == null) {
                msrpDynamicText = new DynamicText();
                msrpDynamicText.storeDefaults(msrpText);
            }
            if (discountDynamicText == null) {
                discountDynamicText = new DynamicText();
                discountDynamicText.storeDefaults(discountText);
            }
            if (priceDynamicText == null) {
                priceDynamicText = new DynamicText();
                priceDynamicText.storeDefaults(priceText);
            }

        }

        /**
         * Restores the stored styling of all three texts. bindHolder calls it whenever a product
         * brings no DynamicText of its own, and for every non-sale product.
         */
        public void resetDynamicText () {
            if (msrpDynamicText != null) {
                msrpDynamicText.restoreDefaults(msrpText);
            }
            if (discountDynamicText != null) {
                discountDynamicText.restoreDefaults(discountText);
            }
            if (priceDynamicText != null) {
                priceDynamicText.restoreDefaults(priceText);
            }
        }
    }
}
