// Stand-in for the customised fork of SwipeFlingAdapterView (com.lorentzos.flingswipe) the app was
// built with; the served swipecards 1.0.9 lacks the fork's members (the item behind the selected
// card, spam delay, card transition time, first-run animation, onSelected). An AdapterView that
// stacks the adapter's first items as cards, item 0 on top; the top card is dragged and flung out
// to the left or right (or sent there by selectLeft / selectRight), and the listener hears of it.
package com.lorentzos.flingswipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads no attributes of its own from XML: the AttributeSet goes only to the superclass, whereas
 * the swipecards view reads its rotation, visible-card count and minimum adapter stack from its
 * styled attributes. Here the stack size and minimum come only from the setters, and the rotation
 * is fixed.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

    /** Hears what happens to the cards. */
    public interface onFlingListener {
        /** The top card left; the adapter should drop its first item now. */
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        /** The adapter holds no more than the minimum stack. */
        void onAdapterAboutToEmpty(int itemsInAdapter);

        /** The top card starts leaving to the left or right, by a swipe or a button. */
        void onSelected(boolean selectedLeft, boolean fromButton);

        /** The top card turned to this rotation in degrees (negative: towards the left). */
        void onRotate(float rotationDegrees);
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    /**
     * The swipecards view takes its rotation limit from an XML attribute; here it cannot be
     * changed.
     */
    private static final float MAX_ROTATION_DEGREES = 15f;

    private int maxVisible = 4;
    private int minAdapterStack = 6;
    private long cardTransitionTime = 200;
    private boolean alwaysUseMaxSpamDelay;

    private Adapter adapter;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    private onFlingListener flingListener;
    private OnItemClickListener onItemClickListener;

    private View activeCard;
    private FlingCardListener flingCardListener;
    private boolean dataChanged;
    private long lastExitTime;
    private ValueAnimator firstRunAnimator;

    public SwipeFlingAdapterView(Context context) {
        super(context);
    }

    /**
     * Attributes such as a visible-card count set in the layout XML take no effect here;
     * setMaxVisible and setMinStackInAdapter must be called instead.
     */
    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFlingListener(onFlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setMinStackInAdapter(int minAdapterStack) {
        this.minAdapterStack = minAdapterStack;
    }

    public void setMaxVisible(int maxVisible) {
        this.maxVisible = Math.max(1, maxVisible);
    }

    /** How long a card takes to leave (and the card behind to come forward), in ms. */
    public void setCardTransitionTime(long cardTransitionTime) {
        this.cardTransitionTime = Math.max(0, cardTransitionTime);
    }

    /**
     * After a card left, the next one takes a selection only after a spam delay: half the card
     * transition time, or the whole of it when this is set.
     */
    public void setAlwaysUseMaxSpamDelay(boolean alwaysUseMaxSpamDelay) {
        this.alwaysUseMaxSpamDelay = alwaysUseMaxSpamDelay;
    }

    /** The listener of the top card, or null when there is no card. */
    public FlingCardListener getTopCardListener() {
        return flingCardListener;
    }

    @Override
    public View getSelectedView() {
        return activeCard;
    }

    /** The card right behind the top card, or null. */
    public View getItemBehindSelectedView() {
        int index = indexOfChild(activeCard);
        if (index > 0) {
            return getChildAt(index - 1);
        }
        return null;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        removeAllViewsInLayout();
        activeCard = null;
        flingCardListener = null;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Shows once how the top card moves (a nudge to the right, then to the left, then back) and
     * runs onFinished at the end, or at once when there is no card.
     */
    public void playFirstRunAnimation(Runnable onFinished) {
        final View card = activeCard;
        if (card == null || (flingCardListener != null && flingCardListener.isExiting())) {
            if (onFinished != null) {
                post(onFinished);
            }
            return;
        }
        if (firstRunAnimator != null) {
            firstRunAnimator.cancel();
        }
        final float reach = Math.max(getWidth(), card.getWidth()) / 6f;
        firstRunAnimator = ValueAnimator.ofFloat(0f, 1f, 0f, -1f, 0f);
        firstRunAnimator.setDuration(Math.max(800, cardTransitionTime * 4));
        firstRunAnimator.addUpdateListener(animation -> {
            if (card != activeCard || (flingCardListener != null && flingCardListener.isTouching())) {
                return;
            }
            float value = (Float) animation.getAnimatedValue();
            float rotation = value * MAX_ROTATION_DEGREES / 2;
            card.setTranslationX(value * reach);
            card.setRotation(rotation);
            if (flingListener != null) {
                flingListener.onRotate(rotation);
            }
        });
        firstRunAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean done;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (done) {
                    return;
                }
                done = true;
                firstRunAnimator = null;
                if (card == activeCard && (flingCardListener == null || !flingCardListener.isTouching())) {
                    card.setTranslationX(0);
                    card.setRotation(0);
                }
                if (onFinished != null) {
                    onFinished.run();
                }
            }
        });
        firstRunAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        boolean busy = flingCardListener != null && (flingCardListener.isTouching() || flingCardListener.isExiting());
        if (dataChanged && !busy) {
            dataChanged = false;
            refillStack();
        }
        layoutCards();
    }

    /** Puts the adapter's first items on the stack, reusing the cards already there. */
    private void refillStack() {
        int count = adapter.getCount();
        int needed = Math.min(count, maxVisible);

        List<View> stack = new ArrayList<>();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            stack.add(getChildAt(i));
        }
        removeAllViewsInLayout();

        for (int position = needed - 1; position >= 0; position--) {
            View convertView = position < stack.size() ? stack.get(position) : null;
            View card = adapter.getView(position, convertView, this);
            if (card == null) {
                continue;
            }
            card.setTranslationX(0);
            card.setTranslationY(0);
            card.setRotation(0);
            ViewGroup.LayoutParams params = card.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            } else if (!checkLayoutParams(params)) {
                params = generateLayoutParams(params);
            }
            addViewInLayout(card, -1, params, true);
        }
        setTopView();

        if (flingListener != null && count <= minAdapterStack) {
            flingListener.onAdapterAboutToEmpty(count);
        }
    }

    private void setTopView() {
        if (activeCard != null) {
            activeCard.setOnTouchListener(null);
        }
        if (getChildCount() == 0 || adapter == null || adapter.getCount() == 0) {
            activeCard = null;
            flingCardListener = null;
            return;
        }
        activeCard = getChildAt(getChildCount() - 1);
        long spamDelay = alwaysUseMaxSpamDelay ? cardTransitionTime : cardTransitionTime / 2;
        long acceptAt = lastExitTime == 0 ? 0 : lastExitTime + spamDelay;
        flingCardListener = new FlingCardListener(activeCard, adapter.getItem(0), MAX_ROTATION_DEGREES,
                cardTransitionTime, acceptAt, new FlingCardListener.FlingListener() {
                    @Override
                    public void onSelected(boolean left, boolean fromButton) {
                        if (flingListener != null) {
                            flingListener.onSelected(left, fromButton);
                        }
                    }

                    @Override
                    public void onCardExited(View card, Object dataObject, boolean left) {
                        cardExited(card, dataObject, left);
                    }

                    @Override
                    public void onClick(Object dataObject) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClicked(0, dataObject);
                        }
                    }

                    @Override
                    public void onRotate(float rotationDegrees) {
                        if (flingListener != null) {
                            flingListener.onRotate(rotationDegrees);
                        }
                    }
                });
        activeCard.setOnTouchListener(flingCardListener);
    }

    private void cardExited(View card, Object dataObject, boolean left) {
        lastExitTime = SystemClock.uptimeMillis();
        card.setOnTouchListener(null);
        removeViewInLayout(card);
        activeCard = null;
        flingCardListener = null;
        dataChanged = true;
        if (flingListener != null) {
            flingListener.removeFirstObjectInAdapter();
            if (left) {
                flingListener.onLeftCardExit(dataObject);
            } else {
                flingListener.onRightCardExit(dataObject);
            }
        }
        requestLayout();
    }

    /** Measures and places every card inside the padding, by its layout gravity. */
    private void layoutCards() {
        int width = getWidth();
        int height = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int innerWidth = width - paddingLeft - getPaddingRight();
        int innerHeight = height - paddingTop - getPaddingBottom();
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);

        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) card.getLayoutParams();
            card.measure(
                    getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin, params.width),
                    getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom() + params.topMargin + params.bottomMargin, params.height));
            int cardWidth = card.getMeasuredWidth();
            int cardHeight = card.getMeasuredHeight();

            int gravity = params.gravity == -1 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : params.gravity;
            int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
            int childLeft;
            switch (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    childLeft = paddingLeft + (innerWidth - cardWidth) / 2 + params.leftMargin - params.rightMargin;
                    break;
                case Gravity.RIGHT:
                    childLeft = width - getPaddingRight() - cardWidth - params.rightMargin;
                    break;
                default:
                    childLeft = paddingLeft + params.leftMargin;
                    break;
            }
            int childTop;
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    childTop = paddingTop + (innerHeight - cardHeight) / 2 + params.topMargin - params.bottomMargin;
                    break;
                case Gravity.BOTTOM:
                    childTop = height - getPaddingBottom() - cardHeight - params.bottomMargin;
                    break;
                default:
                    childTop = paddingTop + params.topMargin;
                    break;
            }
            card.layout(childLeft, childTop, childLeft + cardWidth, childTop + cardHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof FrameLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        if (params instanceof MarginLayoutParams) {
            return new FrameLayout.LayoutParams((MarginLayoutParams) params);
        }
        return new FrameLayout.LayoutParams(params);
    }
}
