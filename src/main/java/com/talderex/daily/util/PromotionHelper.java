/*
 * Drives a promotion banner inside a given root view. setPromotion sets the ad flag and close
 * button, wires up click handlers and starts the image load; the root becomes visible only when
 * the load completes. A click opens the target through a chain of fallbacks and, unless keepShow
 * is set, stores the promotion id and hides the banner two seconds later. Closing stores the id
 * and hides at once; a null promotion just hides the root. Show, click and close events are each
 * reported to StatUtils.
 */
package com.talderex.daily.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.api.model.Promotion;
import com.talderex.daily.controller.DataController;
import com.talderex.daily.controller.PreferenceController;
import com.mcxiaoke.next.utils.ViewUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PromotionHelper {
    private static final String TAG = PromotionHelper.class.getSimpleName();
    private static final boolean DEBUG = false;

    private Activity mContext;
    private View mRootView;
    private ImageView mImage;
    private TextView mFlag;
    private ImageView mClose;

    /**
     * The root view's layout must contain the promotion_image, promotion_flag and promotion_close
     * ids; the lookups happen once, here.
     */
    public PromotionHelper(Activity context, View rootView) {
        mContext = context;
        mRootView = rootView;
        mImage = (ImageView) ViewUtils.findById(rootView, R.id.promotion_image);
        mFlag = (TextView) ViewUtils.findById(rootView, R.id.promotion_flag);
        mClose = (ImageView) ViewUtils.findById(rootView, R.id.promotion_close);
    }

    public void show() {
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }

    /**
     * Can be called again with a new promotion; the click listeners are replaced and the image
     * load restarts.
     */
    public void setPromotion(Promotion promotion) {
        showPromotion(promotion);
    }

    private void showPromotion(final Promotion promotion) {
        if (promotion != null) {
            mFlag.setVisibility(promotion.showADFlag ? View.VISIBLE : View.GONE);
            mClose.setVisibility(promotion.canClose ? View.VISIBLE : View.GONE);
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPromotionClicked(promotion);
                }
            });
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPromotionClosed(promotion);
                    hide();
                }
            });
            // the view becomes visible only once the image has loaded
            SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    show();
                }
            };
            ImageUtils.displayImage(promotion.image, mImage, ImageUtils.getPromotionOptions(), listener);
            // The show event is logged as soon as the load starts, not when the image actually
            // appears.
            StatUtils.onPromotionShowEvent(mContext, promotion.id);
        } else {
            hide();
        }
    }

    private void onPromotionClosed(Promotion promotion) {
        eatPromotion(promotion);
        StatUtils.onPromotionCloseEvent(mContext, promotion.id);
    }

    /**
     * The target opens first. Then, for a promotion without keepShow, the id is saved and hiding
     * is posted 2000 ms later on the root view's queue, so the banner stays up briefly after the
     * click. The click is logged in every case.
     */
    private void onPromotionClicked(Promotion promotion) {
        openPromotion(promotion);
        if (!promotion.keepShow) {
            eatPromotion(promotion);
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, 2000);
        }
        StatUtils.onPromotionClickEvent(mContext, promotion.id);
    }

    /**
     * A URL with the custom scheme checked first goes only through UIUtils.openUrl. An http or
     * https URL tries, in order, a matched daily page id, then openUrl, then an in-app promotion
     * screen loaded from the URL rebuilt by DataController.buildApiUrl. Any other scheme, or a
     * chain where nothing was shown, ends in DoubanUtils.smartOpen with false.
     */
    private void openPromotion(Promotion promotion) {
        String url = promotion.url;
        Activity activity = mContext;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        boolean shown = false;

        if ("doubandaily".equals(scheme)) {
            shown = UIUtils.openUrl(activity, url);
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            final String id = DoubanUtils.matchDaily(url);
            if (id != null) {
                shown = UIUtils.showPageNavFromOutSide(activity, id);
            }
            if (!shown) {
                shown = UIUtils.openUrl(activity, url);
            }
            if (!shown) {
                DataController dc = MainApp.get().getDataController();
                String promotionUrl = dc.buildApiUrl(url);
                shown = UIUtils.showPromotion(activity, promotionUrl, promotion.title);
            }
        }
        if (!shown) {
            DoubanUtils.smartOpen(activity, url, false);
        }
    }

    /**
     * Stores only the id, as the last promotion; a null promotion is ignored.
     */
    private void eatPromotion(Promotion promotion) {
        if (promotion != null) {
            PreferenceController pc = MainApp.get().getPreferenceController();
            pc.saveLastPromotionId(promotion.id);
        }
    }

    /**
     * GONE takes the root out of the layout entirely instead of just making it transparent.
     */
    private void setVisible(boolean visible) {
        mRootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
