package de.cyvovo.medpex.util;

/**
 * A customer review as the review list shows it. The rating is in stars (0 to 5); reviewRating of
 * reviewRatingQuantity readers found the review helpful.
 */
public class ProductReview {

	private final String title;
	private final String date;
	private final String text;
	private final float rating;
	private final int reviewRating;
	private final int reviewRatingQuantity;

	public ProductReview(String title, String date, String text, float rating, int reviewRating, int reviewRatingQuantity) {
		this.title = title;
		this.date = date;
		this.text = text;
		this.rating = rating;
		this.reviewRating = reviewRating;
		this.reviewRatingQuantity = reviewRatingQuantity;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getText() {
		return text;
	}

	public float getRating() {
		return rating;
	}

	public int getReviewRating() {
		return reviewRating;
	}

	public int getReviewRatingQuantity() {
		return reviewRatingQuantity;
	}
}
