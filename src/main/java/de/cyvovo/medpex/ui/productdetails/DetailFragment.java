/*
 * Shows the details screen of one product passed in as a fragment argument, with price options,
 * shipping, badges, media pager, reviews, expandable HTML sections, cart and memo actions, and a
 * search bar. onCreate reads the product, and onCreateView then binds the views and fills them
 * from that product in a fixed order. Additional details, the successor product and search
 * suggestions arrive as EventBus events, which are only delivered between onResume and onPause.
 * onResume therefore repeats any request whose answer has not yet been handled. The price option
 * index produced by the spinner is shared by the price display, the free shipping label, and the
 * cart and memo actions.
 */
package de.cyvovo.medpex.ui.productdetails;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.manager.MemoManager;
import de.cyvovo.medpex.model.MediaGroup;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.ui.DeliveryCostsActivity;
import de.cyvovo.medpex.ui.MediaSlidePagerAdapter;
import de.cyvovo.medpex.ui.SearchResultActivity;
import de.cyvovo.medpex.util.AppUtils;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.StringFormatter;
import de.cyvovo.medpex.util.SuggestionTextWatcher;
import de.greenrobot.MyLog;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DetailFragment extends Fragment implements AdapterView.OnItemSelectedListener {


    /**
     * Keys for intent extras and for the fragment argument bundle. Inside this class the bare name
     * Product used as an expression means the string constant below, while Product used as a type
     * still means the model class.
     */
    public final static String Code = "code";
    public final static String ArticleName = "articleName";
    public final static String Product = "product";
    public final static String ReviewQuantity = "reviewQuantity";
    public final static String ImagePosition = "imagePosition";

    private ImageView imagePlaceHolder;
    private ImageView reimport;
    private ImageView prescriptionRequirement;
    private ImageView recommendedProduct;
    private ImageView coldChain;
    private Button showAdditionalInfo;

    private Button review;
    private Button addToCart;

    private RelativeLayout reviewContainer;
    private LinearLayout containerSale, containerSuccessor;

    private TextView productName;
    private TextView packageUnitAndSize;
    private TextView companyName;
    private TextView productCode;
    private TextView basePrice;
    private TextView deliveryTime;
    private TextView shippingCosts;
    private TextView suggestedRetailPrice;
    private TextView productPrice;
    private TextView successorName;
    private TextView textViewDetailsAvp;


    private RatingBar ratingBar;

    private Spinner spinner;

    /**
     * Each b* button toggles the w* web view of the same section, and stays hidden until that
     * section has text to show.
     */
    private Button bDescription, bAreasOfApplication,
            bAnwendungsHinweise, bDosierung, bGegenanzeigen, bNebenwirkungen,
            bVerwahrung, bWichtigeHinweise, bWirkungsweise, bZusammensetzung;

    private WebView wDescription, wAreasOfApplication,
            wAnwendungshinweise, wDosierung, wGegenanzeigen, wNebenwirkungen,
            wVerwahrung, wWichtigeHinweise, wWirkungsweise, wZusammensetzung;

    private ProgressBar progressBar, progressBar2;

    private MediaSlidePagerAdapter mediaSlidePagerAdapter;

    private ViewPager mediaViewPager;

    private CirclePageIndicator circlePageIndicator;

    private Vibrator vibrator;

    /**
     * successor is only set by the MemoProductEvent handler, and the successor row's click
     * listener opens it.
     */
    private Product product, successor;

    private AutoCompleteTextView searchInputField;
    private View searchView, containerStartSearchBarActive;
    private ImageButton startBarcodeScannerButton;
    private Button startSearchBarButton, searchButton;
    private ArrayAdapter<String> adapter;
    /**
     * Set in onAttach. setInformation needs its support fragment manager to build the media pager
     * adapter.
     */
    private FragmentActivity fragmentActivity;

    /**
     * downloadInProgress is true from the additional-info tap until the details event is handled.
     * successorLoaded stops onResume from asking for the successor again. searchClicked blocks a
     * second search launch until the next onResume. searchBarVisible tracks the toggle state of
     * the search menu item.
     */
    private boolean
            downloadInProgress = false,
            successorLoaded = false,
            searchClicked = false,
            searchBarVisible = false;

    /**
     * Only the product is stored under the Product key, even though the bundle is sized for two
     * entries. onCreate cannot find its product unless the fragment is created here or given an
     * equivalent argument bundle.
     */
    public static final DetailFragment newInstance(final Product product) {

        final DetailFragment f = new DetailFragment();

        final Bundle args = new Bundle(2);
        args.putSerializable(Product, product);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later step uses product, including setUpSpinner inside onCreateView, so it must be
        // read before the view is built.
        product = (Product) getArguments().getSerializable(Product);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is inflated with a null parent, so layout parameters from the container are not
        // applied to its root.
        View view = inflater.inflate(R.layout.fragment_details, null);

        searchView = view.findViewById(R.id.includeSearchResult);
        searchView.setVisibility(View.GONE);


        // setupSearchBar must run first because setupSearchAutoCompletion uses searchInputField
        // and searchButton, which are bound there.
        setupSearchBar(view);
        setupSearchAutoCompletion();


        this.setHasOptionsMenu(true);


        // setUpViews binds every field that the following four calls write to, so it must come
        // first. setInformation also depends on fragmentActivity, which onAttach has already set.
        setUpViews(view);
        setInformation();
        setProductInformation();
        setDetails();
        setClickListener();

        // The vibrator is only used inside click handlers, so getting it after the listeners are
        // attached still happens before any tap can need it.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Clears the guard set by onSearchButtonClick, so a search can be started again after
        // returning to this screen.
        searchClicked = false;
        EventBus.getDefault().register(this);

        // Events posted while paused are never delivered to this fragment. The successor is
        // requested again on every resume until the MemoProductEvent handler has set
        // successorLoaded.
        if(product.getSuccessor() != null && !successorLoaded) {
            App.get().getProductManager().productByCodeRequest(product.getSuccessor());
        }
        // Likewise the additional information, until its event has cleared downloadInProgress.
        if(downloadInProgress) {
            App.get().getProductManager().additionalProductDetailsRequest(product);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the register call in onResume. After this, answers to pending requests are
        // dropped, which is why onResume asks again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(final Activity activity) {
        // The host must be a FragmentActivity, or this cast throws.
        fragmentActivity = (FragmentActivity) activity;
        super.onAttach(activity);
    }


    public void setClickListener() {
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // With zero reviews the button does nothing, so no review screen is opened for an
                // empty list.
                if (product.getReviewQuantity() > 0) {
                    Intent intent = new Intent(getActivity(), ReviewActivity.class);
                    intent.putExtra(Code, product.getCode());
                    intent.putExtra(ArticleName, product.getProductName());
                    intent.putExtra(ReviewQuantity, product.getReviewQuantity());
                    startActivity(intent);
                }
            }
        });

        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!product.isSaleable()) {
                    Toast.makeText(getActivity(), getString(R.string.details_productTypeNotAvailable), Toast.LENGTH_SHORT).show();
                } else {

                    // The cart manager gets the option index from getSpinnerSelectedItemPosition,
                    // not the raw spinner position. A result of 0 means the item was added, and
                    // any other value is a string resource id describing why it was not.
                    int messageId = App.get().getCartManager().addItemToCart(product, getSpinnerSelectedItemPosition());
                    if (messageId == 0) {
                        vibrator.vibrate(100);
                        Toast.makeText(getActivity(), getString(R.string.details_addedToCart), Toast.LENGTH_SHORT).show();
                    } else if (messageId == R.string.details_productMaxQuantityInCart) {
                        // Only the maximum-quantity message takes an argument, which is filled
                        // with the product's cart limit.
                        Toast.makeText(getActivity(), getString(messageId, product.getMaximumQuantityInCart()), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(),getString(messageId), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        shippingCosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(new Intent(getActivity(), DeliveryCostsActivity.class));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Menu.findItem returns null for an id that is not in the menu, so the host's menu must
        // contain both items.
        final MenuItem search = menu.findItem(R.id.menu_search);
        search.setVisible(true);
        final MenuItem memo = menu.findItem(R.id.menu_tomemolist);
        // For other product types the memo item keeps whatever visibility the menu already gave
        // it.
        if(product.isTypeStandard())
            memo.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.menu_search:
                // Each tap flips the search bar between shown and hidden, and searchBarVisible
                // mirrors the view's state.
                if(!searchBarVisible) {
                    searchBarVisible = true;
                    searchView.setVisibility(View.VISIBLE);
                } else {
                    searchBarVisible = false;
                    searchView.setVisibility(View.GONE);
                }
                break;
            case R.id.menu_tomemolist:
                if (!product.isSaleable()) {
                    Toast.makeText(getActivity(), getString(R.string.details_productTypeNotAvailable), Toast.LENGTH_SHORT).show();
                } else {
                    final MemoManager manager = App.get().getMemoManager();
                    // The product and its option index together decide whether it is already in
                    // the memo list, so the same product with another price option counts as new.
                    if(manager.alreadyInList(product, getSpinnerSelectedItemPosition())) {
                        Toast.makeText(getActivity(), getString(R.string.details_alreadyInMemoList), Toast.LENGTH_SHORT).show();
                    } else {
                        vibrator.vibrate(100);
                        App.get().getMemoManager().addMemoListItem(product, getSpinnerSelectedItemPosition());
                        Toast.makeText(getActivity(), getString(R.string.details_addedToMemoList), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Converts the spinner's adapter position into the fixed option index 0 to 3 used by
     * setUpSpinner, by adding one for each option that comes earlier in the full list but was left
     * out. For example, with prescription requirement 2, no public prescription and a free public
     * prescription, the adapter holds options 1 and 3. Position 1 becomes 2 after the first step
     * and 3 after the second.
     */
    public int getSpinnerSelectedItemPosition(){
        int selectedPositon = spinner.getSelectedItemPosition();

        // Handle indices, when there are not all options available
        if(product.getPrescriptionRequirement() > 1){
            selectedPositon++;
        }
        // Checked only after the first shift, so this step sees the index already corrected for a
        // missing option 0.
        if(selectedPositon == 2 && !product.getPublicPrescription() && product.getFreePublicPrescription()){
            selectedPositon++;
        }

        return selectedPositon;
    }


    public void onEventMainThread(Events.ProductAdditionalDetailsEvent event) {

        MyLog.i("event additional");

        // An answer asked for by a details screen of another product, left before it came, is not
        // for this one.
        if (!event.product.getCode().equals(product.getCode()))
            return;

        // Sections whose text equals this placeholder string are treated as empty and their
        // buttons stay hidden.
        final String additionalProductInformationNull = App.get().getString(R.string.details_additionalProductInformationNull);

        // The drawables are loaded once per event and captured by every section listener created
        // below.
        final Drawable IC_EXPANDER_CLOSE = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_expander_close, null);
        final Drawable IC_EXPANDER_OPEN = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_expander_open, null);

        // Hiding the button and clearing the flag ends the download state, so onResume stops
        // requesting the details again.
        progressBar.setVisibility(View.GONE);
        showAdditionalInfo.setVisibility(View.GONE);
        downloadInProgress = false;

        // Each section reads its text from the product carried by the event rather than from the
        // field product. The HTML is loaded into the web view again every time the section is
        // opened.
        if (!event.product.getAnwendungshinweise().equals(additionalProductInformationNull)) {
            bAnwendungsHinweise.setVisibility(View.VISIBLE);
            bAnwendungsHinweise.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (wAnwendungshinweise.getVisibility() == View.GONE) {
                        wAnwendungshinweise
                                .getSettings()
                                .setDefaultFontSize(14);
                        // The asset folder is the base URL, so relative references in the
                        // generated HTML resolve against the app's bundled assets.
                        wAnwendungshinweise.loadDataWithBaseURL("file:///android_asset/",
                                AppUtils.getHtml(event.product
                                        .getAnwendungshinweise()), "text/html", "UTF-8", null);
                        wAnwendungshinweise.setVisibility(View.VISIBLE);
                        bAnwendungsHinweise
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_CLOSE, null, null, null);
                    } else {
                        bAnwendungsHinweise
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_OPEN, null, null, null);
                        wAnwendungshinweise.setVisibility(View.GONE);
                    }
                }

            });

        }

        if (!event.product.getAufbewahrung().equals(additionalProductInformationNull)) {
            bVerwahrung.setVisibility(View.VISIBLE);
            bVerwahrung.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (wVerwahrung.getVisibility() == View.GONE) {
                        wVerwahrung
                                .getSettings()
                                .setDefaultFontSize(14);
                        wVerwahrung.loadDataWithBaseURL("file:///android_asset/",
                                AppUtils.getHtml(event.product
                                        .getAufbewahrung()), "text/html", "UTF-8", null);
                        wVerwahrung.setVisibility(View.VISIBLE);
                        bVerwahrung
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_CLOSE, null, null, null);
                    } else {
                        bVerwahrung
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_OPEN, null, null, null);
                        wVerwahrung.setVisibility(View.GONE);
                    }
                }

            });

        }

        if (!event.product.getGegenanzeigen().equals(additionalProductInformationNull)) {
            bGegenanzeigen.setVisibility(View.VISIBLE);
            bGegenanzeigen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (wGegenanzeigen.getVisibility() == View.GONE) {
                        wGegenanzeigen
                                .getSettings()
                                .setDefaultFontSize(14);
                        wGegenanzeigen.loadDataWithBaseURL("file:///android_asset/",
                                AppUtils.getHtml(event.product
                                        .getGegenanzeigen()), "text/html", "UTF-8", null);
                        wGegenanzeigen.setVisibility(View.VISIBLE);
                        bGegenanzeigen
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_CLOSE, null, null, null);
                    } else {
                        bGegenanzeigen
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_OPEN, null, null, null);
                        wGegenanzeigen.setVisibility(View.GONE);
                    }
                }

            });
        }

        if (!event.product.getNebenwirkungen().equals(additionalProductInformationNull)) {
            bNebenwirkungen.setVisibility(View.VISIBLE);
            bNebenwirkungen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (wNebenwirkungen.getVisibility() == View.GONE) {
                        wNebenwirkungen
                                .getSettings()
                                .setDefaultFontSize(14);
                        wNebenwirkungen.loadDataWithBaseURL("file:///android_asset/",AppUtils.getHtml(event.product.getNebenwirkungen()),
                                "text/html", "UTF-8", null);
                        wNebenwirkungen.setVisibility(View.VISIBLE);
                        bNebenwirkungen
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_CLOSE, null, null, null);
                    } else {
                        bNebenwirkungen
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_OPEN, null, null, null);
                        wNebenwirkungen.setVisibility(View.GONE);
                    }
                }

            });
        }

        if (!event.product.getWichtigeHinweise().equals(additionalProductInformationNull)) {
            bWichtigeHinweise.setVisibility(View.VISIBLE);
            bWichtigeHinweise.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (wWichtigeHinweise.getVisibility() == View.GONE) {
                        wWichtigeHinweise
                                .getSettings()
                                .setDefaultFontSize(14);
                        wWichtigeHinweise.loadDataWithBaseURL("file:///android_asset/",AppUtils.getHtml(event.product.getWichtigeHinweise()),
                                "text/html", "UTF-8", null);
                        wWichtigeHinweise.setVisibility(View.VISIBLE);
                        bWichtigeHinweise
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_CLOSE, null, null, null);
                    } else {
                        bWichtigeHinweise
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_OPEN, null, null, null);
                        wWichtigeHinweise.setVisibility(View.GONE);
                    }
                }

            });
        }

        if (!event.product.getWirkungsweise().equals(additionalProductInformationNull)) {
            bWirkungsweise.setVisibility(View.VISIBLE);
            bWirkungsweise.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (wWirkungsweise.getVisibility() == View.GONE) {
                        wWirkungsweise
                                .getSettings()
                                .setDefaultFontSize(14);
                        wWirkungsweise.loadDataWithBaseURL("file:///android_asset/",AppUtils.getHtml(event.product.getWirkungsweise()), "text/html", "UTF-8", null);
                        wWirkungsweise.setVisibility(View.VISIBLE);
                        bWirkungsweise
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_CLOSE, null, null, null);
                    } else {
                        bWirkungsweise
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_OPEN, null, null, null);
                        wWirkungsweise.setVisibility(View.GONE);
                    }
                }

            });
        }

        if (!event.product.getZusammensetzung().equals(additionalProductInformationNull)) {
            bZusammensetzung.setVisibility(View.VISIBLE);
            bZusammensetzung.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (wZusammensetzung.getVisibility() == View.GONE) {
                        wZusammensetzung
                                .getSettings()
                                .setDefaultFontSize(14);
                        wZusammensetzung.loadDataWithBaseURL("file:///android_asset/",AppUtils.getHtml(event.product.getZusammensetzung()),
                                "text/html", "UTF-8", null);
                        wZusammensetzung.setVisibility(View.VISIBLE);
                        bZusammensetzung
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_CLOSE, null, null, null);
                    } else {
                        bZusammensetzung
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_OPEN, null, null, null);
                        wZusammensetzung.setVisibility(View.GONE);
                    }
                }

            });
        }

        if (!event.product.getDosierung().equals(additionalProductInformationNull)) {
            bDosierung.setVisibility(View.VISIBLE);
            bDosierung.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (wDosierung.getVisibility() == View.GONE) {
                        wDosierung
                                .getSettings()
                                .setDefaultFontSize(14);
                        wDosierung.loadDataWithBaseURL("file:///android_asset/",AppUtils.getHtml(event.product.getDosierung()),
                                "text/html", "UTF-8", null);
                        wDosierung.setVisibility(View.VISIBLE);
                        bDosierung.setCompoundDrawablesWithIntrinsicBounds(
                                IC_EXPANDER_CLOSE, null, null, null);
                    } else {
                        bDosierung
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        IC_EXPANDER_OPEN, null, null, null);
                        wDosierung.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    /**
     * Covers only the description and areas of application sections, which come with the base
     * product. The other sections are filled by the additional-details event.
     */
    public void setDetails(){
        final Drawable IC_EXPANDER_CLOSE = ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_expander_close, null);
        final Drawable IC_EXPANDER_OPEN = ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_expander_open, null);


        // Reviews are shown only for products with prescription requirement 0 or 1 that have at
        // least one review.
        if(product.getPrescriptionRequirement() < 2 && product.getReviewQuantity() > 0) {
            reviewContainer.setVisibility(View.VISIBLE);

        }


        // A null text keeps the section button hidden, so its web view can never be opened.
        if(product.getDescription() != null) {
            bDescription.setVisibility(View.VISIBLE);
            bDescription.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (wDescription.getVisibility() == View.GONE) {
                        wDescription.getSettings().setDefaultFontSize(14);
                        wDescription.loadDataWithBaseURL("file:///android_asset/", AppUtils
                                .getHtml(product.getDescription()), "text/html", "UTF-8", null);
                        wDescription.setVisibility(View.VISIBLE);
                        bDescription.setCompoundDrawablesWithIntrinsicBounds(
                                IC_EXPANDER_CLOSE, null, null, null);
                    } else {
                        bDescription.setCompoundDrawablesWithIntrinsicBounds(
                                IC_EXPANDER_OPEN, null, null, null);
                        wDescription.setVisibility(View.GONE);
                    }
                }
            });
        }

        if(product.getAreasOfApplication() != null) {
            bAreasOfApplication.setVisibility(View.VISIBLE);
            bAreasOfApplication.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (wAreasOfApplication.getVisibility() == View.GONE) {
                        wAreasOfApplication.getSettings()
                                .setDefaultFontSize(14);
                        wAreasOfApplication.loadDataWithBaseURL("file:///android_asset/",
                                AppUtils.getHtml(product.getAreasOfApplication()), "text/html",
                                "UTF-8", null);
                        wAreasOfApplication.setVisibility(View.VISIBLE);
                        bAreasOfApplication.setCompoundDrawablesWithIntrinsicBounds(
                                IC_EXPANDER_CLOSE, null, null, null);
                    } else {
                        bAreasOfApplication.setCompoundDrawablesWithIntrinsicBounds(
                                IC_EXPANDER_OPEN, null, null, null);
                        wAreasOfApplication.setVisibility(View.GONE);
                    }
                }
            });
        }


    }


    public void setUpViews(View view) {
        imagePlaceHolder = (ImageView) view.findViewById(R.id.imageViewDetailsPlaceholder);
        reimport = (ImageView) view.findViewById(R.id.imageViewDetailsReimport);
        prescriptionRequirement = (ImageView) view.findViewById(R.id.imageViewDetailsPrescription);
        recommendedProduct = (ImageView) view.findViewById(R.id.imageViewDetailsTipp);
        coldChain = (ImageView) view.findViewById(R.id.imageViewDetailsColdChain);

        review = (Button) view.findViewById(R.id.buttonDetailsAverage);
        reviewContainer = (RelativeLayout) view.findViewById(R.id.customerReviewDetails);

        containerSale = (LinearLayout) view.findViewById(R.id.containerSale);
        addToCart = (Button) view.findViewById(R.id.buttonDetailsAddToCart);


        productName = (TextView) view.findViewById(R.id.textViewDetailsProductName);
        packageUnitAndSize = (TextView) view.findViewById(R.id.textViewDetailsPackageUnitAndSize);
        companyName = (TextView) view.findViewById(R.id.textViewDetailsCompanyName);
        productCode = (TextView) view.findViewById(R.id.textViewDetailsProductCode);
        basePrice = (TextView) view.findViewById(R.id.textViewDetailsBasePrice);
        deliveryTime = (TextView) view.findViewById(R.id.textViewDetailsDeliveryTime);
        shippingCosts = (TextView) view.findViewById(R.id.textViewDetailsShippingCosts);
        suggestedRetailPrice = (TextView) view.findViewById(R.id.textViewDetailsSuggestedRetailPrice);
        textViewDetailsAvp = (TextView) view.findViewById(R.id.textViewDetailsAvp);
        productPrice = (TextView) view.findViewById(R.id.textViewDetailsProductPrice);

        containerSuccessor = (LinearLayout) view.findViewById(R.id.containerDetailsSuccessor);
        successorName = (TextView) view.findViewById(R.id.textViewDetailsSuccessorName);

        ratingBar = (RatingBar) view.findViewById(R.id.ratingBarDetails);

        spinner = (Spinner) view.findViewById(R.id.spinnerDetails);

        // Must come after the spinner is bound above. It also reads product, so onCreate must
        // already have run.
        setUpSpinner();

        bDescription = (Button) view.findViewById(R.id.buttonDetailsProductInformation1);
        bAreasOfApplication = (Button) view.findViewById(R.id.buttonDetailsProductInformation2);

        wDescription = (WebView) view.findViewById(R.id.textViewDetailsProductInformation1);
        wAreasOfApplication = (WebView) view.findViewById(R.id.textViewDetailsProductInformation2);

        showAdditionalInfo = (Button) view.findViewById(R.id.buttonDetailsShowAdditionalProductInformation);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarProductInformation);

        bAnwendungsHinweise = (Button) view.findViewById(R.id.buttonDetailsAdditionalProductInformation1);
        bDosierung = (Button) view.findViewById(R.id.buttonDetailsAdditionalProductInformation2);
        bGegenanzeigen = (Button) view.findViewById(R.id.buttonDetailsAdditionalProductInformation3);
        bNebenwirkungen = (Button) view.findViewById(R.id.buttonDetailsAdditionalProductInformation4);
        bVerwahrung = (Button) view.findViewById(R.id.buttonDetailsAdditionalProductInformation5);
        bWichtigeHinweise = (Button) view.findViewById(R.id.buttonDetailsAdditionalProductInformation6);
        bWirkungsweise = (Button) view.findViewById(R.id.buttonDetailsAdditionalProductInformation7);
        bZusammensetzung = (Button) view.findViewById(R.id.buttonDetailsAdditionalProductInformation8);

        wAnwendungshinweise = (WebView) view.findViewById(R.id.textViewDetailsAdditionalProductInformation1);
        wDosierung = (WebView) view.findViewById(R.id.textViewDetailsAdditionalProductInformation2);
        wGegenanzeigen = (WebView) view.findViewById(R.id.textViewDetailsAdditionalProductInformation3);
        wNebenwirkungen = (WebView) view.findViewById(R.id.textViewDetailsAdditionalProductInformation4);
        wVerwahrung = (WebView) view.findViewById(R.id.textViewDetailsAdditionalProductInformation5);
        wWichtigeHinweise = (WebView) view.findViewById(R.id.textViewDetailsAdditionalProductInformation6);
        wWirkungsweise = (WebView) view.findViewById(R.id.textViewDetailsAdditionalProductInformation7);
        wZusammensetzung = (WebView) view.findViewById(R.id.textViewDetailsAdditionalProductInformation8);

        mediaViewPager = (ViewPager) view.findViewById(R.id.viewPagerMedia);
        circlePageIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);

    }

    /**
     * Builds the option list from the four strings in details_spinner_options, leaving out options
     * that do not apply. An adapter position therefore only equals the option index when every
     * earlier option is present, which is why getSpinnerSelectedItemPosition and onItemSelected
     * remap positions.
     */
    private void setUpSpinner() {
        // This local adapter is separate from the search suggestion adapter stored in the field of
        // the same name.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final String[] spinnerItems = getActivity().getResources().getStringArray(R.array.details_spinner_options);

        if(product.getPrescriptionRequirement() < 2) // Full price is visible, if prescription requirement is 0 or 1
            adapter.add(spinnerItems[0]);

        // Option 1 is added for every product, so the spinner always has at least one entry.
        adapter.add(spinnerItems[1]);

        if(product.getPublicPrescription())
            adapter.add(spinnerItems[2]);

        if(product.getFreePublicPrescription())
            adapter.add(spinnerItems[3]);

        spinner.setAdapter(adapter);
    }

    public void setProductInformation() {


        // Without this flag the button stays in its layout state, and no additional details are
        // ever requested.
        if (product.getProductInformation()) {
            showAdditionalInfo.setVisibility(View.VISIBLE);
            showAdditionalInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // While set, later taps do nothing, and the button is hidden when the details
                    // event arrives.
                    if (!downloadInProgress) {
                        downloadInProgress = true;
                        progressBar.setVisibility(View.VISIBLE);
                        App.get().getProductManager().additionalProductDetailsRequest(product);
                    }
                }
            });
        }
    }

    private void setFreeShippingInformation(boolean prescriptionRequired) {
        // Free shipping for prescriptions, free-shipping products, or non-cold-chain products priced at least at the limit
        final int freeShippingLimit = App.get().getPreferences().getInt(AppUtils.FREE_SHIPPING_LIMIT, -1);
        if(prescriptionRequired || product.isOptionFreeShipping() ||
                (freeShippingLimit != -1 && AppUtils.convertFromAppPriceToShopPrice(product.getPrice()) >= freeShippingLimit &&
                product.getColdChain() == false)) {
            shippingCosts.setText(R.string.details_freeShipping);
        } else {
            shippingCosts.setText(R.string.details_shippingCosts);
        }
    }

    public void setInformation() {


        // Sets texts, badges, prices and media from the product. The spinner listener attached
        // here can later replace the price and shipping texts set below.
        productName.setText(product.getProductName());

        if(product.getPharmaceuticalForm() != null) {
            // The quantity is appended after a comma only when it is present. When there is no
            // pharmaceutical form, the whole line is hidden even if a quantity exists.
            packageUnitAndSize.setText(product.getPharmaceuticalForm() + (product.getQuantity() != null ? ", " + product.getQuantity() : ""));
        } else {
            packageUnitAndSize.setVisibility(View.GONE);
        }

        if(product.getCompanyName() != null && !"".equals(product.getCompanyName()))
            companyName.setText(product.getCompanyName());
        else
            companyName.setVisibility(View.GONE);

        productCode.setText(getString(R.string.details_pznPrefix) + product.getCode());

        if (product.getBasePrice() != null) {
            // When there is no base price, the text is set to a single space instead of the euro
            // suffix.
            basePrice.setText(product.getBasePrice() + " " + getString(R.string.text_additionalCharacterEuro));
        } else {
            basePrice.setText(" ");
        }

        // Unsaleable products hide the whole sale area, including the spinner and cart button, and
        // show a not-available text instead of a delivery time.
        if(!product.isOptionSaleable()) {
            deliveryTime.setText(getString(R.string.details_notAvailable));
            containerSale.setVisibility(View.GONE);

        } else if (product.getDeliveryTime() != 0) {
            if(product.getDeliveryTime() <= 2) {
                // One or two days are shown as hours: for example, 2 becomes 2 * 24 = 48 hours.
                deliveryTime.setText(getString(R.string.details_shippingPrefix) + (product.getDeliveryTime() * 24) + getString(R.string.details_shippingAffixHours));
            } else if (product.getDeliveryTime() == 3) {
                deliveryTime.setText(getString(R.string.details_shippingPrefix) + getString(R.string.details_shippingAffixTwoToThreeDays));
            } else if (product.getDeliveryTime() == 14) {
                // A stored value of 14 is shown as 7 days. Every other value above 3 is shown as
                // its own number of days.
                deliveryTime.setText(getString(R.string.details_shippingPrefix) + 7 + getString(R.string.details_shippingAffixDays));
            } else {
                deliveryTime.setText(getString(R.string.details_shippingPrefix) + product.getDeliveryTime() + getString(R.string.details_shippingAffixDays));
            }
        }

        // This first label treats requirement 2 or higher as a prescription order. onItemSelected
        // recomputes it for the chosen price option.
        setFreeShippingInformation(product.getPrescriptionRequirement() > 1);


        if(product.getReimport() == false) {
            reimport.setVisibility(View.GONE);
        } else {
            reimport.setVisibility(View.VISIBLE);
        }

        if (product.getPrescriptionRequirement() < 2) {
            prescriptionRequirement.setVisibility(View.GONE);
        } else {
            prescriptionRequirement.setVisibility(View.VISIBLE);
        }

        if(product.getColdChain() == false) {
            coldChain.setVisibility(View.GONE);
        } else {
            coldChain.setVisibility(View.VISIBLE);
        }

        if(product.getRecommendedProduct()) {
            recommendedProduct.setVisibility(View.VISIBLE);
        } else {
            recommendedProduct.setVisibility(View.GONE);
        }

        // The spinner usually reports its first selection once it is laid out, and onItemSelected
        // then replaces productPrice with the formatted text for that option.
        spinner.setOnItemSelectedListener(this);


        review.setText(product.getReviewQuantity() + getString(R.string.details_review));

        // The suggested retail price is shown struck through only when it is set and higher than
        // the price. Otherwise its views keep their layout state.
        if(product.getSuggestedRetailPrice() != 0 && product.getSuggestedRetailPrice() > product.getPrice()) {
            textViewDetailsAvp.setVisibility(View.VISIBLE);
            suggestedRetailPrice.setPaintFlags(suggestedRetailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            suggestedRetailPrice.setText(StringFormatter.formatCurrency(product.getSuggestedRetailPrice()) + " " + getString(R.string.text_additionalCharacterEuro));
        }

        productPrice.setText(StringFormatter.formatCurrency(product.getPrice()) + " " + getString(R.string.text_additionalCharacterEuro));

        // The bar shows 5 minus the average rating: for example, an average of 1.5 is shown as
        // 3.5.
        ratingBar.setRating(5.0F - product.getAverageRating());

        final List<MediaGroup> mediaGroups = product.getMediaGroups();
        if (!mediaGroups.isEmpty()) {
            // The media pager uses the host's support fragment manager, which is the reason
            // onAttach keeps the FragmentActivity.
            mediaSlidePagerAdapter = new MediaSlidePagerAdapter(fragmentActivity.getSupportFragmentManager(), product);
            mediaViewPager.setAdapter(mediaSlidePagerAdapter);

            // This is necessary to prevent the parent views from intercepting touch events (this would disable viewpager scrolling)
            mediaViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent event) {
                    // Returning false lets the pager still handle the touch itself.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

            if(mediaGroups.size() == 1) { // Remove the page indicator if there is only one image
                circlePageIndicator.setVisibility(View.GONE);
            } else {
                // With two or more groups the indicator is tied to the pager before the items are
                // added. With exactly one it is hidden.
                circlePageIndicator.setViewPager(mediaViewPager);
            }
            mediaSlidePagerAdapter.addItems(mediaGroups);
        }
        else {
            // With no media groups the pager is left without an adapter and the placeholder image
            // is shown.
            imagePlaceHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long l) {
        // Uses the same remapping as getSpinnerSelectedItemPosition, and both must match the order
        // used in setUpSpinner. For example, with requirement 0, no public prescription and a free
        // public prescription, the options are 0, 1 and 3, so position 2 becomes 3.
        int pos = position;

        if(product.getPrescriptionRequirement() > 1){
            pos++;
        }
        // Without a public prescription option, the next item is the free public prescription
        if(pos == 2 && !product.getPublicPrescription() && product.getFreePublicPrescription()){
            pos++;
        }

        switch (pos) {
            case 0:
                // Options 0 and 1 show the same regular price and differ only in the shipping
                // label. Options 2 and 3 show the two prescription prices.
                productPrice.setText(String.format(getString(R.string.details_price), StringFormatter.formatCurrency(product.getPrice())));
                setFreeShippingInformation(false); // Always prescription free here
                break;
            case 1:
                productPrice.setText(String.format(getString(R.string.details_price), StringFormatter.formatCurrency(product.getPrice())));
                setFreeShippingInformation(true); // Always with prescription here
                break;
            case 2:
                productPrice.setText(String.format(getString(R.string.details_price), StringFormatter.formatCurrency(product.getPrescriptionPrice1())));
                setFreeShippingInformation(true); // Always with prescription here
                break;
            case 3:
                productPrice.setText(String.format(getString(R.string.details_price), StringFormatter.formatCurrency(product.getPrescriptionPrice2())));
                setFreeShippingInformation(true); // Always with prescription here
                break;

            // Only reached if the remapped index goes above 3. The current texts are then left
            // unchanged.
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {
    }

    //***********************************************************************************************
    // search


    private void setupSearchAutoCompletion() {
        // The suggestion list starts empty and is filled by SuggestQueriesResultEvent.
        adapter = new ArrayAdapter<>(getActivity(), R.layout.row_dropdown, new ArrayList<String>());
        searchInputField.setAdapter(adapter);
        // Suggestions may show after a single typed character.
        searchInputField.setThreshold(1);
        searchInputField.addTextChangedListener(new SuggestionTextWatcher(searchInputField));

        searchInputField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Choosing a suggestion runs the search button's click handling, so a picked query
                // is searched right away.
                searchButton.performClick();
            }
        });
    }

    private void setupSearchBar(final View view) {
        startSearchBarButton = (Button) view.findViewById(R.id.buttonStartSearchBarDefault);
        containerStartSearchBarActive = view.findViewById(R.id.containerStartSearchBarActive);

        searchInputField = (AutoCompleteTextView) view.findViewById(R.id.editTextStart);

        searchInputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled. Returning false for other actions
                // leaves them to the default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        searchButton = (Button) view.findViewById(R.id.buttonStartSearchRequest);
        startBarcodeScannerButton = (ImageButton) view.findViewById(R.id.buttonStartBarcodeScanner);

        // The barcode button is kept only when the device has a camera other than a lone front
        // camera.
        final PackageManager packageManager = getActivity().getBaseContext().getPackageManager();

        // Hide the button if there is no camera or only a front camera
        if(!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && Camera.getNumberOfCameras() == 1)) {
            startBarcodeScannerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the default search button for the active search bar, then focuses the input and asks
     * for the soft keyboard.
     */
    public void onStartSearchBarButtonClick(final View view) {
        startSearchBarButton.setVisibility(View.GONE);
        containerStartSearchBarActive.setVisibility(View.VISIBLE);

        searchInputField.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInputField, InputMethodManager.SHOW_IMPLICIT);
    }

    public void onSearchButtonClick(final View view) {
        // searchClicked blocks a second launch, for example from a double tap, until onResume
        // clears it. A missing field or text also ends the call without a search.
        if(!searchClicked && searchInputField != null && searchInputField.getText() != null) {
            final String searchQuery = searchInputField.getText().toString().trim();
            // The query is trimmed first, so input made only of spaces starts no search.
            if (!searchQuery.isEmpty()) {

                searchClicked = true;
                final Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                // The result screen gets the trimmed query under the extra key "searchQuery".
                intent.putExtra("searchQuery", searchQuery);
                startActivity(intent);
            }
        }
    }

    public void onEventMainThread(Events.SuggestQueriesResultEvent event){
        // Replaces all earlier suggestions with the new list, then filters them against the
        // current input. The field itself is the filter listener, so its dropdown updates when
        // filtering ends.
        adapter.clear();
        for(String sug: event.suggestions){
            adapter.add(sug);
        }
        adapter.getFilter().filter(searchInputField.getText(), searchInputField);
    }

    public void onEventMainThread(Events.MemoProductEvent event) {
        // Whatever product this event carries is shown as the successor.
        successor = event.product;
        successorName.setText(successor.getProductName());
        containerSuccessor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a new details screen for the successor, passing it under the same Product
                // key that onCreate reads from its arguments.
                Intent intent = new Intent(DetailFragment.this.getActivity(), DetailActivity.class);
                intent.putExtra(Product, successor);
                startActivity(intent);
            }
        });
        containerSuccessor.setVisibility(View.VISIBLE);
        // Marks the successor as handled so later onResume calls do not request it again.
        successorLoaded = true;
    }
}
