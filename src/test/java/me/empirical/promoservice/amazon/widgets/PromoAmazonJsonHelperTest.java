/*
 * Tests PromoAmazonJsonHelper both ways. prepareResponseJson turns a PromoContentData into JSON
 * text, and preparePostObject parses that text back; the round trip must keep every field of every
 * item in order. Failed conversions in either direction must give null rather than throw.
 */
package me.empirical.promoservice.amazon.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class PromoAmazonJsonHelperTest {

    /**
     * Every field is set, and each one differs by name, so a dropped or swapped field shows up.
     */
    private static PromoContentItem item(String name, float rating, int reviews) {
        PromoContentItem item = new PromoContentItem();
        item.setApplicationName(name);
        item.setApplicationDescription(name + " description");
        item.setApplicationIcon("https://icons.example/" + name);
        item.setPackageName("me.example." + name);
        item.setPrice("FREE");
        item.setRating(rating);
        item.setCountReviews(reviews);
        return item;
    }

    @Test
    public void contentGoesToJsonAndBack() {
        PromoContentData data = new PromoContentData();
        // Two items with different ratings and review counts, so both their order and each number
        // are checked.
        data.setData(Arrays.asList(item("first", 4.5F, 12), item("second", 3.0F, 1)));

        PromoContentData back = PromoAmazonJsonHelper.preparePostObject(PromoAmazonJsonHelper.prepareResponseJson(data));

        assertEquals(2, back.getData().size());
        for (int i = 0; i < 2; i++) {
            PromoContentItem expected = data.getData().get(i);
            PromoContentItem actual = back.getData().get(i);
            assertEquals(expected.getApplicationName(), actual.getApplicationName());
            assertEquals(expected.getApplicationDescription(), actual.getApplicationDescription());
            assertEquals(expected.getApplicationIcon(), actual.getApplicationIcon());
            assertEquals(expected.getPackageName(), actual.getPackageName());
            assertEquals(expected.getPrice(), actual.getPrice());
            // 4.5 and 3.0 are exact in binary floating point, so a delta of 0 is enough.
            assertEquals(expected.getRating(), actual.getRating(), 0);
            assertEquals(expected.getCountReviews(), actual.getCountReviews());
        }
    }

    @Test
    public void failuresGiveNull() {
        assertNull(PromoAmazonJsonHelper.preparePostObject("not json"));
        // Well-formed JSON whose "data" is a number rather than a list of items.
        assertNull(PromoAmazonJsonHelper.preparePostObject("{\"data\": 3}"));
        assertNull(PromoAmazonJsonHelper.prepareResponseJson(new Object()));
    }
}
