/*
 * A plain bean holding one promoted app's listing. Setters store values without checks, so fields
 * stay null or zero until set. The widget uses the icon URL to load the image, the package name to
 * build the store link, and the other fields for the row's text. The JSON helper converts all
 * seven fields both ways, as its test checks.
 */
package me.empirical.promoservice.amazon.widgets;

/**
 * One promoted app: its store listing as the widget shows it.
 */
public class PromoContentItem {

    private String applicationName;
    private String applicationDescription;
    private String applicationIcon;
    private String packageName;
    private String price;
    /**
     * A float, so a whole rating such as 5 is shown as "5.0".
     */
    private float rating;
    private int countReviews;

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getApplicationDescription() {
        return applicationDescription;
    }

    public void setApplicationDescription(String applicationDescription) {
        this.applicationDescription = applicationDescription;
    }

    /** The URL of the icon. */
    public String getApplicationIcon() {
        return applicationIcon;
    }

    public void setApplicationIcon(String applicationIcon) {
        this.applicationIcon = applicationIcon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getCountReviews() {
        return countReviews;
    }

    public void setCountReviews(int countReviews) {
        this.countReviews = countReviews;
    }
}
