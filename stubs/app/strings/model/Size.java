/*
 * Stand-in for the rating-threshold enum of the rating-prompt library (not served here); written
 * from this app's one use, Size.FOUR.
 */
package app.strings.model;

/**
 * The lowest star rating that sends the user on to the store page.
 */
public enum Size {
    FOUR(4);

    private final int stars;

    Size(int stars) {
        this.stars = stars;
    }

    public int getStars() {
        return stars;
    }
}
