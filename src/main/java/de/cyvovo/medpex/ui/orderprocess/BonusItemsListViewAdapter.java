/*
 * Feeds bonus products to a list view, one row per product, showing its name, its image or a
 * placeholder, and a checkbox that is ticked when the row's code matches the preselected product.
 * For the AWARD case a row shows the points needed and any price on top; for other cases it shows
 * the product description. Tapping an unticked row makes it the selection, stores it in the
 * hosting activity's result intent and finishes that activity. Rows for products that are not
 * saleable, or awards that cost more than bonusPoints, are greyed out and disabled. The context
 * must be an Activity, since clicks cast it to one.
 */
package de.cyvovo.medpex.ui.orderprocess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.MediaGroup;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.ui.orderprocess.BonusItemsFragment.ItemCase;
import de.cyvovo.medpex.util.StringFormatter;
import de.greenrobot.utils.BitmapHelper2;
import de.greenrobot.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class BonusItemsListViewAdapter extends BaseAdapter {
	private final List<Product> productList = new ArrayList<Product>();
	private final LayoutInflater mInflater;
	private final BitmapHelper2 bitmapHelper;
	private final Bitmap placeholderImage;
	private final Context context;
	private final int checkBoxId;
	private final ItemCase itemCase;
	private int bonusPoints;
	private Product preselectedProduct;
	public static final String BONUS_ITEM_EXTRA = "bonusItem";
	
	public BonusItemsListViewAdapter(Context context, Product preselectedProduct, ItemCase itemCase, int bonusPoints){
		this.mInflater = ContextUtils.getAppScopeInflater(context);
		this.context = context;
		this.preselectedProduct = preselectedProduct;
		this.itemCase = itemCase;
		this.bonusPoints = bonusPoints;
		this.bitmapHelper = BitmapHelper2.createForAdapterNotifications(this);
		this.bitmapHelper.setMaxResultCapacity(20);
		this.bitmapHelper.setPersistentCache(App.get().getFileCache());
		
		placeholderImage = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.placeholder_productimage);
		// Looks up a framework drawable by name in the system resources and applies it to every
		// row's checkbox; getIdentifier yields 0 when the name is not found.
		checkBoxId = Resources.getSystem()
				.getIdentifier("btn_check_holo_light", "drawable", "android");
	}
	
	public void addItem(Product item){
		productList.add(item);
		notifyDataSetChanged();
	}
	
	public void clear(){
		productList.clear();
		notifyDataSetChanged();
	}
	
	public void addItems(List<Product> products){
		productList.addAll(products);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Product getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever items are cleared or inserted.
		return position;
	}
	
	/**
	 * Returns the live backing list; changes made through it do not call notifyDataSetChanged.
	 */
	public List<Product> getItems(){
		return productList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call and convertView is ignored, so the checkbox,
		// colours and enabled state always start from the layout defaults.
		final View view = mInflater.inflate(R.layout.row_bonus_items,null);
		
		final Product currentItem = getItem(position);
		
		final TextView productName = (TextView) view.findViewById(R.id.textViewBonusItemsRowProductName);
		final TextView points = (TextView) view.findViewById(R.id.textViewBonusItemsPoints);
		
		// Numbering is one-based: position 0 shows as "1. " plus the name.
		productName.setText(position + 1 + ". " + currentItem.getProductName());
		
		// Stays 0 outside the AWARD case, so the later points comparison only matters for awards.
		int productRequiredPoints = 0;
		if(itemCase == ItemCase.AWARD){
			productRequiredPoints= currentItem.getBonusPoints();
			final StringBuilder description = new StringBuilder(String.format(
					context.getString(R.string.awards_description),
					productRequiredPoints));
			// A zero or negative price adds nothing; for a positive price the text becomes the
			// points text, then " + ", the formatted amount, a space and the currency string.
			if (currentItem.getPrice() > 0) {
			description.append(" + ").append(
					StringFormatter.formatCurrency(currentItem.getPrice()))
					.append(" ")
					.append(context.getString(R.string.text_additionalCharacterEuro));
			}
			points.setText(description.toString());
			points.setVisibility(View.VISIBLE);
		}else {
			final TextView description = (TextView) view.findViewById(R.id.textViewBonusItemsProductDescription);
			description.setText(currentItem.getDescription());
		}

		
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxBonusItem);
		checkBox.setButtonDrawable(checkBoxId);
		
		// Matches by product code rather than by reference, so a product object passed in from
		// elsewhere still ticks its row.
		if(preselectedProduct != null && preselectedProduct.getCode().equals(currentItem.getCode()))
			checkBox.setChecked(true);
		
		ImageView productImage = (ImageView) view.findViewById(R.id.imageViewBonusItemsRow);
		
		final List<MediaGroup> mediaGroups = currentItem.getMediaGroups();
		String productPic = null;
		// Only the first media group's small image is used; with no groups the placeholder is
		// shown.
		if (!mediaGroups.isEmpty()) {
			productPic = mediaGroups.get(0).getSmallImage();
		}
		
		final Bitmap picture;
		if(productPic != null && bitmapHelper.getResult(productPic) != null)
			picture = bitmapHelper.getResult(productPic);
		else
			picture = placeholderImage;
		
		productImage.setImageBitmap(picture);
		
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Unticking clears the selection and sets a result whose extra is null, but leaves
				// the activity open.
				if(checkBox.isChecked()){
					checkBox.setChecked(false);
					preselectedProduct = null;
					final Intent intent = new Intent();
					intent.putExtra(BONUS_ITEM_EXTRA + itemCase.toString(), preselectedProduct);
					((Activity) context).setResult(Activity.RESULT_OK, intent);
				}else{
					// Ticking first stores the new selection, and notifyDataSetChanged redraws the
					// rows so any previously ticked row is cleared. The result is then set under
					// the key "bonusItem" plus itemCase's string form, and the activity is
					// finished.
					preselectedProduct = currentItem;
					checkBox.setChecked(true);
					
					notifyDataSetChanged();
					final Intent intent = new Intent();
					intent.putExtra(BONUS_ITEM_EXTRA + itemCase.toString(), preselectedProduct);
					((Activity) context).setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();
				}
			}

			
		});

		// Unsaleable products are disabled in every case; the points limit only disables rows in
		// the AWARD case.
		if((itemCase == ItemCase.AWARD && productRequiredPoints > bonusPoints) ||
				!currentItem.isOptionSaleable())
		{
			productName.setTextColor(Color.GRAY);
			points.setTextColor(Color.GRAY);
			view.setEnabled(false);
			if(!currentItem.isOptionSaleable()){
				points.setText(context.getString(R.string.bonus_notAvailable));
				points.setVisibility(View.VISIBLE);	
			}
		}

		
		
		return view;
	}

	/**
	 * Does not call notifyDataSetChanged; the new limit only shows once rows are redrawn.
	 */
	public void setBonusPoints(int bonusPoints) {
		this.bonusPoints = bonusPoints;
	}
}
