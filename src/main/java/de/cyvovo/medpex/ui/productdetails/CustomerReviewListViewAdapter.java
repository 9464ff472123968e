/*
 * Keeps an in-memory, append-only list of product reviews and turns each one into a row of the
 * review layout for a list view. Reviews come in through addItem or addItems, and each call
 * notifies observers so the attached list redraws. getCount and getItem read that same list.
 * getView fills a row from the review at the given position and reuses recycled rows through a
 * ViewHolder kept in the row's tag.
 */
package de.cyvovo.medpex.ui.productdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.util.ProductReview;

import java.util.ArrayList;
import java.util.List;

public class CustomerReviewListViewAdapter extends BaseAdapter {
	
	/**
	 * The inflater is fetched once from the given context. The context is also kept so getView can
	 * read the rating string resource.
	 */
	public CustomerReviewListViewAdapter(Context context) {
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

    private final List<ProductReview> reviews = new ArrayList<ProductReview>();
    private final LayoutInflater mInflater;
    private final Context context;


    public void addItem(final ProductReview review) {
    	reviews.add(review);
        notifyDataSetChanged();
    }
    
    /**
     * The new reviews go after the existing ones in the given order, so successive pages keep
     * their order. An empty list still triggers a redraw.
     */
    public void addItems(final List<ProductReview> reviews) {
    	this.reviews.addAll(reviews);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public Object getItem(int position) {
        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Holds a row's child views so they are looked up by id only when the row is first inflated.
     */
    public static class ViewHolder {
    	public RatingBar ratingBar;
    	public TextView date;
    	public TextView title;
    	public TextView text;
    	public TextView reviewRating;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	// Building the view from row_rating.xml or re-using a given view
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_rating, null);

            holder = new ViewHolder();
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBarRatingRow);
	        holder.date = (TextView) convertView.findViewById(R.id.textViewRatingRowDate);
			holder.title = (TextView) convertView.findViewById(R.id.textViewRatingRowTitle);
			holder.text = (TextView) convertView.findViewById(R.id.textViewRatingRowText);
			holder.reviewRating = (TextView) convertView.findViewById(R.id.textViewRatingRowReviewRating);
            
            // The holder rides on the row as its tag, so a recycled convertView hands it back in
            // the else branch instead of repeating the five lookups.
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

		final ProductReview review = reviews.get(position);
			
        holder.ratingBar.setRating(review.getRating());
        holder.date.setText(review.getDate());
        holder.title.setText(review.getTitle());
        holder.text.setText(review.getText());
        // The localized template gets the review's rating as its first argument and the rating
        // quantity as its second.
        holder.reviewRating.setText(String.format(this.context.getString(R.string.rating_reviewRatingText1), review.getReviewRating(), review.getReviewRatingQuantity()));
        
        return convertView;
    }
    
}
