package de.cyvovo.medpex.webservice;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.Category;
import de.cyvovo.medpex.util.AdditionalProductInformation;
import de.cyvovo.medpex.util.ProductReview;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCategory;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCustomerReview;
import de.cyvovo.medpex.webservice.webshopmodel.CustomerReview;
import de.cyvovo.medpex.webservice.webshopmodel.ProductInformation;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns the shop service's product answers into the app's own types.
 */
public class ProductParser {

	/**
	 * The rating is a number of stars with a dot as decimal separator ("4" or "4.5"); text that
	 * is not a number throws ParseException. The date is passed on as sent.
	 */
	public List<ProductReview> parseReview(ArrayOfCustomerReview reviews) throws ParseException {
		NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
		List<ProductReview> list = new ArrayList<ProductReview>();
		for (CustomerReview review : reviews) {
			list.add(new ProductReview(review.title, review.date, review.text,
					format.parse(review.rating).floatValue(), review.reviewRating, review.reviewRatingQuantity));
		}
		return list;
	}

	/**
	 * A section the service did not send gets the placeholder text, which DetailFragment
	 * compares each section with to hide it.
	 */
	public AdditionalProductInformation parseProductAdditionalDetails(ProductInformation information) {
		String none = App.get().getString(R.string.details_additionalProductInformationNull);
		AdditionalProductInformation details = new AdditionalProductInformation();
		details.setAnwendungshinweise(orElse(information.anwendungshinweise, none));
		details.setAufbewahrung(orElse(information.aufbewahrung, none));
		details.setGegenanzeigen(orElse(information.gegenanzeigen, none));
		details.setNebenwirkungen(orElse(information.nebenwirkungen, none));
		details.setWichtigeHinweise(orElse(information.wichtige_Hinweise, none));
		details.setWirkungsweise(orElse(information.wirkungsweise, none));
		details.setZusammensetzung(orElse(information.zusammensetzung, none));
		details.setDosierung(orElse(information.dosierung, none));
		return details;
	}

	/**
	 * Each subcategory keeps the code of the category it was requested for as its parent, the key
	 * under which CategoryManager caches it.
	 */
	public List<Category> parseSubcategories(ArrayOfCategory categories, String parentCode) {
		List<Category> list = new ArrayList<Category>();
		for (de.cyvovo.medpex.webservice.webshopmodel.Category soapCategory : categories) {
			list.add(new Category(soapCategory.code, soapCategory.name, parentCode, false));
		}
		return list;
	}

	private static String orElse(String text, String placeholder) {
		return text != null ? text : placeholder;
	}
}
