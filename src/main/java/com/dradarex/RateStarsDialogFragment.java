/*
 * A five-star rating dialog whose state is selectedStars, from 0 to 5, starting at 0.
 * onActivityCreated wires the rate, cancel and star buttons once the view exists. Star taps go to
 * onClick, which redraws the stars and enables the rate button only while at least one star is
 * selected. Every view lookup goes through findCachedView, whose cache onDestroyView clears.
 */
package com.dradarex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.garlabex.genera_base.base.AdConfig;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

/*
 * 评分对话框：用户点选星级，五星时跳转应用商店，否则打开反馈对话框。
 */
public final class RateStarsDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * onClick keeps this invariant: stars 1 to selectedStars show the filled image and the rest
     * show the border image.
     */
    private int selectedStars;
    /**
     * Maps view ids to the views found for them; findCachedView creates it lazily and it is
     * emptied when the view is destroyed.
     */
    private HashMap viewCache;

    /**
     * A static accessor that lets the anonymous rate listener read the current rating.
     */
    public static final int getSelectedStars(RateStarsDialogFragment fragment) {
        return fragment.selectedStars;
    }

    @Override
    public int getTheme() {
        return Styles.rateDialogTheme;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Relabels the rate button only when the AdConfig flag is on.
        if (AdConfig.INSTANCE.isRateTextChangeEnabled()) {
            Button rateButton = (Button)this.findCachedView(Ids.button_rate);
            Intrinsics.checkNotNullExpressionValue(rateButton, "button_rate");
            rateButton.setText(this.getString(Strings.rate_us));
        }

        // Counts the dialog as shown each time this setup runs, before any user choice.
        RateManager.instance.recordRateShown();
        Button button = (Button)this.findCachedView(Ids.button_rate);
        Intrinsics.checkNotNullExpressionValue(button, "button_rate");
        // Starts disabled and gray because no star is selected yet; onClick enables it later.
        button.setEnabled(false);
        ((Button)this.findCachedView(Ids.button_rate)).setTextColor(this.getResources().getColor(Colors.tip_text_gray));
        ((Button)this.findCachedView(Ids.button_rate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Dismissing with state loss allowed keeps the click from throwing if the fragment
                // state has already been saved.
                RateStarsDialogFragment.this.dismissAllowingStateLoss();
                RateManager.instance.markRateClicked();
                // Only a full five-star rating leads to the store; ratings 1 to 4 fall through to
                // the feedback dialog.
                if (getSelectedStars(RateStarsDialogFragment.this) > 4) {
                    AdTracker tracker = AdTracker.instance;
                    tracker.trackEvent("rate_dialog_five_stars");
                    String packageName = RateStarsDialogFragment.this.getContext().getPackageName();

                    try {
                        // The market scheme needs an installed store app; if none handles it, the
                        // ActivityNotFoundException branch retries with the web address.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
                        // The store opens in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Context context = RateStarsDialogFragment.this.getContext();
                        if (context != null) {
                            context.startActivity(intent);
                            return;
                        }
                        // A null context throws NullPointerException here, and the catch below
                        // does not handle it.
                        Intrinsics.throwNpe();
                        throw null;
                    } catch (ActivityNotFoundException e) {
                        Intent fallbackIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                        fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Context context = RateStarsDialogFragment.this.getContext();
                        if (context == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        context.startActivity(fallbackIntent);
                        return;
                    }
                }

                // Shown through the parent fragment manager, so the feedback dialog is added next
                // to this dialog rather than as its child.
                RateFeedbackDialogFragment feedbackDialog = new RateFeedbackDialogFragment();
                feedbackDialog.show(RateStarsDialogFragment.this.getParentFragmentManager(), "RateFeedbackDialogFragment");
            }
        });
        ((Button)this.findCachedView(Ids.button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RateStarsDialogFragment.this.dismissAllowingStateLoss();
                // Cancel only dismisses the dialog and records the cancel; the selected rating is
                // discarded.
                RateManager.instance.recordCancel();
            }
        });
        ((ImageButton)this.findCachedView(Ids.rate_star_1)).setOnClickListener(this);
        ((ImageButton)this.findCachedView(Ids.rate_star_2)).setOnClickListener(this);
        ((ImageButton)this.findCachedView(Ids.rate_star_3)).setOnClickListener(this);
        ((ImageButton)this.findCachedView(Ids.rate_star_4)).setOnClickListener(this);
        ((ImageButton)this.findCachedView(Ids.rate_star_5)).setOnClickListener(this);
        ImageButton lastStar = (ImageButton)this.findCachedView(Ids.rate_star_5);
        Intrinsics.checkNotNullExpressionValue(lastStar, "rate_star_5");
        // 布局完成后让五星图片与第五颗星按钮同宽
        lastStar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ImageButton starButton = (ImageButton)RateStarsDialogFragment.this.findCachedView(Ids.rate_star_5);
                Intrinsics.checkNotNullExpressionValue(starButton, "rate_star_5");
                // Removing the listener first makes the resize run once, on the first layout pass,
                // rather than on every later layout.
                starButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ImageView fiveStar = (ImageView)RateStarsDialogFragment.this.findCachedView(Ids.five_star);
                Intrinsics.checkNotNullExpressionValue(fiveStar, "five_star");
                ViewGroup.LayoutParams layoutParams = fiveStar.getLayoutParams();
                ImageButton widthSource = (ImageButton)RateStarsDialogFragment.this.findCachedView(Ids.rate_star_5);
                Intrinsics.checkNotNullExpressionValue(widthSource, "rate_star_5");
                // getWidth stays 0 until the button has been laid out, which is why this runs in
                // the global layout callback.
                layoutParams.width = widthSource.getWidth();
                ((ImageView)RateStarsDialogFragment.this.findCachedView(Ids.five_star)).requestLayout();
            }
        });
    }

    /**
     * Handles taps on the five stars. Tapping star n when the rating is already n lowers it to n-1
     * and empties only star n, since higher stars are already empty; any other tap sets the rating
     * to n and redraws all five. For example, rating 3 then tap 3 gives 2; rating 2 then tap 5
     * gives 5 with all stars filled; rating 5 then tap 4 gives 4 with star 5 emptied.
     */
    @Override
    public void onClick(View it) {
        Integer viewId = it != null ? it.getId() : null;
        int starId = Ids.rate_star_1;
        // A null view, or an id that matches no star, passes every test and changes nothing, but
        // the rate button is still refreshed below.
        if (viewId == null || viewId != starId) {
            starId = Ids.rate_star_2;
            if (viewId == null || viewId != starId) {
                starId = Ids.rate_star_3;
                if (viewId == null || viewId != starId) {
                    starId = Ids.rate_star_4;
                    if (viewId == null || viewId != starId) {
                        starId = Ids.rate_star_5;
                        if (viewId != null && viewId == starId) {
                            if (this.selectedStars == 5) {
                                this.selectedStars = 4;
                                ImageButton starButton = (ImageButton)this.findCachedView(Ids.rate_star_5);
                                starButton.setImageResource(Drawables.rate_star_border);
                            } else {
                                this.selectedStars = 5;
                                ((ImageButton)this.findCachedView(Ids.rate_star_1)).setImageResource(Drawables.rate_star);
                                ((ImageButton)this.findCachedView(Ids.rate_star_2)).setImageResource(Drawables.rate_star);
                                ((ImageButton)this.findCachedView(Ids.rate_star_3)).setImageResource(Drawables.rate_star);
                                ((ImageButton)this.findCachedView(Ids.rate_star_4)).setImageResource(Drawables.rate_star);
                                ((ImageButton)this.findCachedView(Ids.rate_star_5)).setImageResource(Drawables.rate_star);
                            }
                        }
                    } else if (this.selectedStars == 4) {
                        this.selectedStars = 3;
                        ImageButton starButton = (ImageButton)this.findCachedView(Ids.rate_star_4);
                        starButton.setImageResource(Drawables.rate_star_border);
                    } else {
                        this.selectedStars = 4;
                        ((ImageButton)this.findCachedView(Ids.rate_star_1)).setImageResource(Drawables.rate_star);
                        ((ImageButton)this.findCachedView(Ids.rate_star_2)).setImageResource(Drawables.rate_star);
                        ((ImageButton)this.findCachedView(Ids.rate_star_3)).setImageResource(Drawables.rate_star);
                        ((ImageButton)this.findCachedView(Ids.rate_star_4)).setImageResource(Drawables.rate_star);
                        ((ImageButton)this.findCachedView(Ids.rate_star_5)).setImageResource(Drawables.rate_star_border);
                    }
                } else if (this.selectedStars == 3) {
                    this.selectedStars = 2;
                    ImageButton starButton = (ImageButton)this.findCachedView(Ids.rate_star_3);
                    starButton.setImageResource(Drawables.rate_star_border);
                } else {
                    this.selectedStars = 3;
                    ((ImageButton)this.findCachedView(Ids.rate_star_1)).setImageResource(Drawables.rate_star);
                    ((ImageButton)this.findCachedView(Ids.rate_star_2)).setImageResource(Drawables.rate_star);
                    ((ImageButton)this.findCachedView(Ids.rate_star_3)).setImageResource(Drawables.rate_star);
                    ((ImageButton)this.findCachedView(Ids.rate_star_4)).setImageResource(Drawables.rate_star_border);
                    ((ImageButton)this.findCachedView(Ids.rate_star_5)).setImageResource(Drawables.rate_star_border);
                }
            } else if (this.selectedStars == 2) {
                this.selectedStars = 1;
                ImageButton starButton = (ImageButton)this.findCachedView(Ids.rate_star_2);
                starButton.setImageResource(Drawables.rate_star_border);
            } else {
                this.selectedStars = 2;
                ((ImageButton)this.findCachedView(Ids.rate_star_1)).setImageResource(Drawables.rate_star);
                ((ImageButton)this.findCachedView(Ids.rate_star_2)).setImageResource(Drawables.rate_star);
                ((ImageButton)this.findCachedView(Ids.rate_star_3)).setImageResource(Drawables.rate_star_border);
                ((ImageButton)this.findCachedView(Ids.rate_star_4)).setImageResource(Drawables.rate_star_border);
                ((ImageButton)this.findCachedView(Ids.rate_star_5)).setImageResource(Drawables.rate_star_border);
            }
        } else if (this.selectedStars == 1) {
            this.selectedStars = 0;
            ImageButton starButton = (ImageButton)this.findCachedView(Ids.rate_star_1);
            starButton.setImageResource(Drawables.rate_star_border);
        } else {
            this.selectedStars = 1;
            ((ImageButton)this.findCachedView(Ids.rate_star_1)).setImageResource(Drawables.rate_star);
            ((ImageButton)this.findCachedView(Ids.rate_star_2)).setImageResource(Drawables.rate_star_border);
            ((ImageButton)this.findCachedView(Ids.rate_star_3)).setImageResource(Drawables.rate_star_border);
            ((ImageButton)this.findCachedView(Ids.rate_star_4)).setImageResource(Drawables.rate_star_border);
            ((ImageButton)this.findCachedView(Ids.rate_star_5)).setImageResource(Drawables.rate_star_border);
        }

        // Rate stays usable only while at least one star is filled; tapping star 1 at rating 1
        // drops the rating to 0 and disables the button again.
        Button rateButton = (Button)this.findCachedView(Ids.button_rate);
        Intrinsics.checkNotNullExpressionValue(rateButton, "button_rate");
        rateButton.setEnabled(this.selectedStars > 0);
        Button colorTarget = (Button)this.findCachedView(Ids.button_rate);
        int textColor;
        if (this.selectedStars > 0) {
            textColor = this.getResources().getColor(Colors.rate_button_color);
        } else {
            textColor = this.getResources().getColor(Colors.tip_text_gray);
        }

        colorTarget.setTextColor(textColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(Layouts.rate_dialog_rate, container, false);
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Returns the view with this id from the fragment's view and caches it. Returns null while
     * getView is null, which is before onCreateView or after the view is destroyed.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            // A null result is stored too, but get then returns null, so the search is repeated on
            // the next call.
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears cached views so a recreated view hierarchy is not given views from the old one.
        this.clearViewCache();
    }
}
