/*
 * Supplies the rows of a product list from an in-memory list of products that callers append to or
 * clear, and each change calls notifyDataSetChanged so the attached list view redraws. getView
 * inflates the row layout only when no recycled view is handed in, keeps the row's child views in
 * a ViewHolder stored as the view's tag, and fills them from the product at that position. Product
 * images come from a BitmapHelper2 holding up to 20 results on top of the app's file cache; when
 * it has no bitmap for the first media group's tiny image, the row shows a placeholder decoded
 * once in the constructor.
 */
package de.cyvovo.medpex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.MediaGroup;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.util.StringFormatter;
import de.greenrobot.utils.BitmapHelper2;
import de.greenrobot.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductListViewAdapter extends BaseAdapter {

    /**
     * Insertion order is display order; positions given to getItem and getView index straight into
     * this list.
     */
    private final List<Product> offerList = new ArrayList<>();
    private final Context context;
    private final LayoutInflater mInflater;
    private final BitmapHelper2 bitmapHelper;
    private final Bitmap placeholderImage;
    private final String currencySign;

    public ProductListViewAdapter(Context context) {
        this.mInflater = ContextUtils.getAppScopeInflater(context);
        this.bitmapHelper = BitmapHelper2.createForAdapterNotifications(this);
        // The helper was created with this adapter, and at most 20 results are kept in it.
        this.bitmapHelper.setMaxResultCapacity(20);
        this.bitmapHelper.setPersistentCache(App.get().getFileCache());
        // Only the application context is stored in this field; the placeholder and currency sign
        // below are read through it.
        this.context = context.getApplicationContext();
        // Decoded a single time and shared by every row that has no cached image.
        this.placeholderImage = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.placeholder_productimage);
        this.currencySign = this.context.getString(R.string.text_additionalCharacterEuro);
    }


    public void addItem(final Product product) {
        offerList.add(product);
        notifyDataSetChanged();
    }

    /**
     * Appends a whole page in one step, so the list redraws once rather than once per product.
     */
    public void addItems(final List<Product> offerList) {
        this.offerList.addAll(offerList);
        this.notifyDataSetChanged();
    }

    public void clear() {
        offerList.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return offerList.size();
    }

    public Product getItem(int position) {
        return offerList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Reached only when the list has no recycled row to hand over; otherwise the holder
            // saved in the tag is reused and the findViewById lookups are skipped.
            convertView = mInflater.inflate(R.layout.row_offer, null);

            holder = new ViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewOfferRow);
            holder.reimport = (ImageView) convertView.findViewById(R.id.imageViewOfferRowReimport);
            holder.prescriptionRequirement = (ImageView) convertView.findViewById(R.id.imageViewOfferRowPrescription);
            holder.recommendedProduct = (ImageView) convertView.findViewById(R.id.imageViewOfferRowTipp);
            holder.coldChain = (ImageView) convertView.findViewById(R.id.imageViewOfferRowColdChain);
            holder.productPrice = (TextView) convertView.findViewById(R.id.textViewOfferRowProductPrice);
            holder.productName = (TextView) convertView.findViewById(R.id.textViewOfferRowProductName);
            holder.basePrice = (TextView) convertView.findViewById(R.id.textViewOfferRowBasePrice);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBarOfferRow);
            holder.reviewQuantity = (TextView) convertView.findViewById(R.id.textViewOfferRowReviewQuantity);
            holder.companyName = (TextView) convertView.findViewById(R.id.textViewOfferRowCompanyName);
            holder.packageUnit = (TextView) convertView.findViewById(R.id.textViewOfferRowPackageUnitAndSize);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Product product = offerList.get(position);

        holder.productName.setText(product.getProductName());
        holder.productPrice.setText(StringFormatter.formatCurrency(product.getPrice()) + " " + currencySign);
        // A missing base price still sets a single space, so a recycled row does not keep the
        // previous product's value.
        if (product.getBasePrice() != null) {
            holder.basePrice.setText(product.getBasePrice() + " " + currencySign);
        } else holder.basePrice.setText(" ");
        holder.reviewQuantity.setText("("+product.getReviewQuantity()+")");
        holder.companyName.setText(product.getCompanyName());
        // Example: form "Tablets" with quantity "20" shows "Tablets, 20"; with no form the whole
        // line is hidden, even when a quantity exists.
        if (product.getPharmaceuticalForm() != null) {
            StringBuilder unitAndSize = new StringBuilder(product.getPharmaceuticalForm());
            if(product.getQuantity() != null) {
                unitAndSize.append(", ").append(product.getQuantity());
            }
            holder.packageUnit.setText(unitAndSize.toString());
            holder.packageUnit.setVisibility(View.VISIBLE);
        } else {
            holder.packageUnit.setVisibility(View.GONE);
        }
        // Example: an API average of 1.5 shows 3.5 stars.
        holder.ratingBar.setRating(5.0f - product.getAverageRating());  // Rating from API is inverted

        // Each badge is set to VISIBLE or GONE on every bind, because a recycled row may still
        // carry the previous product's state.
        setVisibility(holder.reimport, product.getReimport());
        setVisibility(holder.prescriptionRequirement, product.getPrescriptionRequirement() > 1);
        setVisibility(holder.recommendedProduct, product.getRecommendedProduct());
        setVisibility(holder.coldChain, product.getColdChain());
        // Rating bar and review count are hidden together when the prescription requirement is 2
        // or more or the product has no reviews.
        if(product.getPrescriptionRequirement() >= 2 || product.getReviewQuantity() == 0) {
            holder.ratingBar.setVisibility(View.GONE);
            holder.reviewQuantity.setVisibility(View.GONE);
        } else {
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.reviewQuantity.setVisibility(View.VISIBLE);
        }

        String productPic = null;
        List<MediaGroup> mediaGroups = product.getMediaGroups();
        // Only the first media group supplies the thumbnail; with no media groups the placeholder
        // is used.
        if(!mediaGroups.isEmpty()) {
            productPic = mediaGroups.get(0).getTinyImage();
        }

        Bitmap picture;
        // A null result from the helper also falls back to the placeholder.
        if (productPic != null && bitmapHelper.getResult(productPic) != null) {
            picture = bitmapHelper.getResult(productPic);
        } else {
            picture = placeholderImage;
        }
        holder.imageView.setImageBitmap(picture);

        return convertView;
    }

    /**
     * GONE rather than INVISIBLE, so hidden badges take no space in the row.
     */
    private void setVisibility(ImageView imageView, boolean toShow) {
        if(toShow) imageView.setVisibility(View.VISIBLE);
        else imageView.setVisibility(View.GONE);
    }

    /**
     * Holds a row's child views so they are looked up once per inflated row instead of on every
     * bind.
     */
    public static class ViewHolder {
        public ImageView imageView;
        private ImageView reimport;
        private ImageView prescriptionRequirement;
        private ImageView recommendedProduct;
        private ImageView coldChain;
        public TextView productPrice;
        public TextView productName;
        public TextView basePrice;
        public TextView reviewQuantity;
        public TextView companyName;
        public RatingBar ratingBar;
        public TextView packageUnit;
    }

}
