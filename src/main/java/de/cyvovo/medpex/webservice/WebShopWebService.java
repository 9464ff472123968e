/*
 * Wraps the shop's SOAP client in plain app-level calls: each public method builds the webshop
 * model objects the remote call expects, passes them to ShopAPIService together with one shared
 * authorization header, and either returns the raw response or hands it to ProductParser for
 * conversion into app types. Most customer calls rebuild a User from the given mail and password
 * on every request, so no login session is kept between calls. Cart-based calls share buildCart,
 * which turns app cart items into the remote Cart layout. Methods declaring MedpexSoapException
 * pass remote failures on to the caller.
 */
package de.cyvovo.medpex.webservice;

import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.model.Category;
import de.cyvovo.medpex.util.AdditionalProductInformation;
import de.cyvovo.medpex.util.AppUtils;
import de.cyvovo.medpex.util.MedpexSoapException;
import de.cyvovo.medpex.util.ProductReview;
import de.cyvovo.medpex.webservice.webshopmodel.Address;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfAddress;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfAffiliateId;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfApplicationSetting;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCart;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCartCheckResult;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCartEntry;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCategory;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCustomerReview;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfMailingType;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfOrder;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfPaymentSetting;
import de.cyvovo.medpex.webservice.webshopmodel.Cart;
import de.cyvovo.medpex.webservice.webshopmodel.CartEntry;
import de.cyvovo.medpex.webservice.webshopmodel.CreateOrUpdateAddressStatus;
import de.cyvovo.medpex.webservice.webshopmodel.CustomerMemopadResult;
import de.cyvovo.medpex.webservice.webshopmodel.CustomerRegistration;
import de.cyvovo.medpex.webservice.webshopmodel.MailingType;
import de.cyvovo.medpex.webservice.webshopmodel.MobileDevice;
import de.cyvovo.medpex.webservice.webshopmodel.OrderItemsResult;
import de.cyvovo.medpex.webservice.webshopmodel.PaymentSetting;
import de.cyvovo.medpex.webservice.webshopmodel.Product;
import de.cyvovo.medpex.webservice.webshopmodel.ProductInformation;
import de.cyvovo.medpex.webservice.webshopmodel.Status;
import de.cyvovo.medpex.webservice.webshopmodel.User;
import de.cyvovo.medpex.webservice.webshopmodel.Voucher;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapPrimitive;

public class WebShopWebService {

	/**
	 * Indexed by CartListItem.getPrescription() in buildCart, so the order of these four entries
	 * defines the meaning of the numeric prescription state stored on each cart item.
	 */
	public static final String[] PRESCRIPTION_STATES = 
			new String[] { "payself", "private", "public", "freepublic" };
	
    /**
     * Built once in the constructor and wrapped unmodifiable, so every remote call made through
     * this instance sends the same Basic authorization header and no caller can alter it.
     */
    private final List<HeaderProperty> header;
    private final ProductParser parser;
    private final ShopAPIService service;
    
	public WebShopWebService() {

        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
        // Basic authentication sends "user:password" Base64-encoded; getBytes() with no argument
        // uses the platform default charset for that encoding.
        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode("YOUR_USERNAME:YOUR_PASSWORD".getBytes())));
        header = Collections.unmodifiableList(headerList);
        
        parser = new ProductParser();
        service = new ShopAPIService();
	}
	
	/**
	 * Asks for a fixed page size of 10 reviews; page selects which block of ten, and the Product
	 * sent carries only code and name.
	 */
	public List<ProductReview> getCustomerReview(String code, String name, int page) throws MedpexSoapException, ParseException {

        de.cyvovo.medpex.webservice.webshopmodel.Product product = new de.cyvovo.medpex.webservice.webshopmodel.Product();
        product.code = code;
        product.name = name;
        
        ArrayOfCustomerReview result = service.getCustomerReviews(product, page, 10, header);
        return parser.parseReview(result);
	}

    /**
     * Returns the remote primitive's text form unchanged; the same holds for the three terms
     * methods below, so callers receive whatever text the service sends.
     */
    public String getDeliveryCosts() throws MedpexSoapException {
        
        SoapPrimitive result = service.getDeliveryCosts(header);
        return result.toString();
    }

    public String getTermsAndConditions() throws MedpexSoapException{
        
        SoapPrimitive result = service.getTermsAndConditions(header);
        return result.toString();
    }

    public String getPrivacyTerms() throws MedpexSoapException{
        
        SoapPrimitive result = service.getPrivacyTerms(header);
        return result.toString();
    }
    
    public String getCancellationTerms() throws MedpexSoapException {

        SoapPrimitive result = service.getCancellationTerms(header);
        return result.toString();
    }
	
	public AdditionalProductInformation getProductInformation(de.cyvovo.medpex.model.Product product) throws MedpexSoapException {

        // Only the product code is sent; the service's ProductInformation is then converted into
        // the app's AdditionalProductInformation by the parser.
        ProductInformation result = service.getProductInformation(product.getCode(), header);
        return parser.parseProductAdditionalDetails(result);
	}

    /**
     * Success is decided purely by text: the second property of the returned Status must equal the
     * exact login message, compared case-sensitively, and any other text, including a differently
     * worded success, returns false.
     */
    public boolean auth(String userMail, String password) throws MedpexSoapException {

        User user = new User();
        user.username = userMail; 
        user.password = password;
        Status status = service.auth(user, header);

        return status.getProperty(1).toString().equals("Login erfolgreich.");
    }
    
    /**
     * Fetches the full remote User record for these credentials and returns only its bonusPoints
     * field.
     */
    public int getBonusPoints(String userMail, String password) throws MedpexSoapException {

        User user = new User();
        user.username = userMail; 
        user.password = password;
        User result = service.getUser(user, header);

        return result.bonusPoints;
    }

    /**
     * Payment options depend on both addresses and on the cart contents, so the cart is rebuilt
     * from the app items for this call.
     */
    public ArrayOfPaymentSetting getPaymentSettings(String username, String password, Address deliveryAddress, 
            Address paymentAddress, List<CartListItem> cartItems, boolean isCollectiveOrderCart) throws MedpexSoapException {

        User user = new User();
        user.username = username; 
        user.password = password;
        
        Cart cart = buildCart(cartItems, isCollectiveOrderCart);

        return service.getPaymentSettings(user, deliveryAddress, paymentAddress, cart, header);
    }

    public ArrayOfAddress getDeliveryAddresses(String username, String password) throws MedpexSoapException {
        
        User user = new User();
        user.username = username;
        user.password = password;
        
        return service.getDeliveryAddresses(user, header);
    }
    
    public ArrayOfAddress getPaymentAddresses(String username, String password) throws MedpexSoapException {
        
        User user = new User();
        user.username = username;
        user.password = password;
        
        return service.getPaymentAddresses(user, header);
    }

    /**
     * Sends the current cart to the service for validation; the result lists per-entry check
     * outcomes and is returned unparsed.
     */
    public ArrayOfCartCheckResult checkCart(List<CartListItem> cartItems, boolean isCollectiveOrderCart, 
    		String username, String password) throws MedpexSoapException {
        
        User user = new User();
        user.username = username;
        user.password = password;
        
        Cart cart = buildCart(cartItems, isCollectiveOrderCart);

        return service.checkCart(cart, user, header);
    }
    
    /**
     * buildCart leaves totalPrice unset, so the caller's total is copied onto the cart before it
     * is sent to the PayPal checkout call.
     */
    public String paypalCheckout(List<CartListItem> cartItems, boolean isCollectiveOrderCart, double totalPrice,
    		Address deliveryAddress, Address paymentAddress, String username, String password)  throws MedpexSoapException {

        User user = new User();
        user.username = username;
        user.password = password;

        Cart cart = buildCart(cartItems, isCollectiveOrderCart);
        cart.totalPrice = totalPrice;

        return service.paypalCheckout(cart, user, deliveryAddress, paymentAddress, header);
    }

    /**
     * The voucher is checked against the cart contents and the chosen payment setting, since both
     * are passed along with the code.
     */
    public Voucher checkVoucher(String voucherCode, String username, String password,
            List<CartListItem> cartItems, boolean isCollectiveOrderCart, PaymentSetting paymentSetting)  throws MedpexSoapException {
        
        User user = new User();
        user.username = username;
        user.password = password;
        
        Cart cart = buildCart(cartItems, isCollectiveOrderCart);
        
        return service.checkVoucher(voucherCode, user, cart, paymentSetting, header);
    }

    /**
     * Places the order: the cart gets the caller's total, an optional voucher and a fixed
     * affiliate id, and a MobileDevice record links the order to this device and customer.
     */
    public OrderItemsResult orderItems(String username, String password,
            List<CartListItem> cartItems, boolean isCollectiveOrderCart, String voucherCode,
            double totalPrice, PaymentSetting paymentSetting, Address deliveryAddress,
            Address paymentAddress, MailingType mailingType, String appVersion, String uniqueDeviceId) throws MedpexSoapException {
        
        User customer = new User();
        customer.username = username;
        customer.password = password;
        
        Cart cart = buildCart(cartItems, isCollectiveOrderCart);
        cart.totalPrice = totalPrice;
        // A null voucher code leaves whatever default the new Cart holds rather than writing null
        // into it.
        if(voucherCode != null) {
            cart.voucherCode = voucherCode;
        }

        ArrayOfAffiliateId affiliateIds = new ArrayOfAffiliateId();
        affiliateIds.add("6600");
        cart.affiliateIds = affiliateIds;
        
        MobileDevice mobileDevice = new MobileDevice();
        mobileDevice.uniqueDeviceId = uniqueDeviceId;
        mobileDevice.customer = customer;
        // The device type is always sent as "Android", whatever device the call runs on.
        mobileDevice.mobileDeviceType = "Android";
        
        return service.orderItems(customer, cart, paymentSetting, 
                deliveryAddress, paymentAddress, mailingType, appVersion, mobileDevice, header);
    }


    /**
     * Returns null when registration succeeds and the service's message when it reports a
     * registration error, so callers can show that text; an internal service error becomes a
     * MedpexSoapException.
     */
    public String registerCustomer(boolean gender, String firstname, String lastname, String email, String password,
            String birthdate, boolean newsletter, boolean additionalOffers, String uniqueDeviceId) throws MedpexSoapException {

        CustomerRegistration customerRegistration = new CustomerRegistration();
        customerRegistration.gender = gender;
        customerRegistration.firstname = firstname;
        customerRegistration.lastname = lastname;
        customerRegistration.email = email;
        customerRegistration.password = password;
        customerRegistration.birthdate = birthdate;
        customerRegistration.newsletter = newsletter;
        customerRegistration.additionalOffers = additionalOffers;

        ArrayOfAffiliateId affiliateIds = new ArrayOfAffiliateId();
        affiliateIds.add("6600");
        customerRegistration.affiliateIds = affiliateIds;
        
        User customer = new User();
        customer.username = email;
        customer.password = password;
        
        MobileDevice mobileDevice = new MobileDevice();
        mobileDevice.uniqueDeviceId = uniqueDeviceId;
        // Unlike orderItems, this device record carries no customer, only the device id and type.
        mobileDevice.mobileDeviceType = "Android";
        
        String retval = null;
        Status status = service.registerCustomer(customerRegistration, mobileDevice, header);
        // Each known status code is mapped to an outcome; any code outside the three handled cases
        // throws a RuntimeException carrying both code and message.
        switch(status.code) {
        case OK:
            break;
        case CUSTOMER_REGISTRATION_ERROR:
            retval = status.message;
            break;
        case INTERNAL_ERROR:
            throw new MedpexSoapException(status.message);
        default:
            throw new RuntimeException("Unknown result code: " + status.code + " -- " + status.message);
        }
        
        return retval;
    }

    public CreateOrUpdateAddressStatus createOrUpdateAddress(Address address,
    		String username, String userpassword) throws MedpexSoapException {

        User user = new User();
        user.username = username;
        user.password = userpassword;
        
        return service.createOrUpdateAddress(address, user, header);
    }

    /**
     * Deletes by address id alone; no user credentials are sent with this call.
     */
    public Status deleteAddress(String id) throws MedpexSoapException {
        return service.deleteAddress(id, header);
    }

    public List<Category> getSubcategories(String name, String code) throws MedpexSoapException {

    	List<Category> categories = new ArrayList<Category>();
    	de.cyvovo.medpex.webservice.webshopmodel.Category category = 
    			new de.cyvovo.medpex.webservice.webshopmodel.Category();
    	
    	// The remote Category is filled by property index: index 0 holds the code and index 1 the
    	// name, so swapping these would send the values in the wrong slots.
    	category.setProperty(0, code);
    	category.setProperty(1, name);
        ArrayOfCategory result = service.getSubcategories(category, header);
        
        // The parent code is passed on so the parser can relate the returned subcategories to the
        // category they were requested for.
        return parser.parseSubcategories(result, code);
    }

    public ArrayOfOrder getCustomerOrders(String userMail, String password) throws MedpexSoapException {
        User user = new User();
        user.username = userMail; 
        user.password = password;
        
        return service.getCustomerOrders(user, header);
    }
    
    public ArrayOfCart getCustomerMemopads(String userMail, String password) throws MedpexSoapException {
        User user = new User();
        user.username = userMail; 
        user.password = password;
        
        return service.getCustomerMemopads(user, header);
    }
    
    /**
     * Loads a single memo pad identified by cartId, whereas getCustomerMemopads returns the list
     * of all of this user's memo pads.
     */
    public CustomerMemopadResult getCustomerMemopad(String userMail, String password, String cartId) throws MedpexSoapException {
        User user = new User();
        user.username = userMail; 
        user.password = password;
        
        return service.getCustomerMemopad(user, cartId, header);
    }

    public ArrayOfMailingType getMailingTypes(String username, String password,
    		List<CartListItem> cartItems) throws MedpexSoapException {

        User user = new User();
        user.username = username; 
        user.password = password;
        
        // Mailing types are always queried for a regular cart, since the collective-order flag is
        // fixed to false here.
        Cart cart = buildCart(cartItems, false);

        return service.getMailingTypes(user, cart, header);
    }

	public ArrayOfApplicationSetting getApplicationSettings() throws MedpexSoapException {

	    return service.getApplicationSettings(header);
	}

	/**
	 * Converts app cart items into the remote Cart; totalPrice, voucher and affiliate ids are left
	 * for the callers that need them. An empty list yields a cart with no entries, and a null list
	 * throws NullPointerException in the loop.
	 */
	private Cart buildCart(List<CartListItem> cartItems, boolean isCollectiveOrderCart) {
        
        ArrayOfCartEntry cartEntries = new ArrayOfCartEntry();
        for (CartListItem cartItem : cartItems) {
            
            CartEntry entry = new CartEntry();
            entry.amount = cartItem.getAmount();
            // The numeric state must be 0 to 3; for example 1 maps to "private", while 4 throws
            // ArrayIndexOutOfBoundsException.
            entry.prescription = PRESCRIPTION_STATES[cartItem.getPrescription()];
            
            // A fresh Product carrying only code and name is made per entry, which is enough to
            // identify the article remotely.
            de.cyvovo.medpex.webservice.webshopmodel.Product product = new de.cyvovo.medpex.webservice.webshopmodel.Product();
            product.code = cartItem.getCode();
            product.name = cartItem.getProductName();
            
            entry.product = product;
            entry.types = cartItem.getTypes(); 
            entry.version = cartItem.getVersion();
            // App prices are converted to the shop's price format through AppUtils before sending,
            // so the shop receives its own representation rather than the app value.
            entry.price = AppUtils.convertFromAppPriceToShopPrice(cartItem.getPrice());
            
            cartEntries.add(entry);
        }

        Cart cart = new Cart();
        cart.cartEntryList = cartEntries;
        cart.isCollectiveOrderCart = isCollectiveOrderCart;

        return cart;
	}
}
