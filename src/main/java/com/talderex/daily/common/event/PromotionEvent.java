/*
 * Carries one Promotion in a final field, returned by getPromotion.
 */
package com.talderex.daily.common.event;

import com.talderex.daily.api.model.Promotion;

public class PromotionEvent implements IEvent {

    private final Promotion mPromotion;

    public PromotionEvent(Promotion promotion) {
        mPromotion = promotion;
    }

    public Promotion getPromotion() {
        return mPromotion;
    }

    @Override
    public String toString() {
        // The body comes from Promotion's own toString.
        return "PromotionEvent{" +
                "mPromotion=" + mPromotion +
                '}';
    }
}
