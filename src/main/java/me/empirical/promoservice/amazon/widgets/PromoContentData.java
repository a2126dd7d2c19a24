package me.empirical.promoservice.amazon.widgets;

import java.util.List;

/**
 * The promoted apps, in the order the widget shows them.
 */
public class PromoContentData {

    private List<PromoContentItem> data;

    public List<PromoContentItem> getData() {
        return data;
    }

    public void setData(List<PromoContentItem> data) {
        this.data = data;
    }
}
