/*
 * Client for a remote shop's SOAP web service, built on ksoap2, in which each public method
 * performs one remote operation and turns the reply into a model object. Every method follows the
 * same sequence. It wraps its arguments as positional properties in0, in1 and so on of a request
 * element in NamespaceGlobal, and puts that element in a fresh SOAP 1.1 envelope given
 * NamespaceLocal. It registers class mappings and marshals for the argument types, posts the
 * envelope to Url with the caller's HTTP headers under the matching SOAPAction, then casts the
 * reply and hands it to a model constructor. Envelope and transport are created anew inside each
 * call and the class declares no instance fields, so calls share only static constants, and any
 * failure surfaces as the checked exception each method declares.
 */
package de.cyvovo.medpex.webservice;

import de.cyvovo.medpex.util.MedpexSoapException;
import de.cyvovo.medpex.util.SoapEnvelopeWithDefaultNamespace;
import de.cyvovo.medpex.webservice.webshopmodel.AdditionalParameters2stringMapEntry;
import de.cyvovo.medpex.webservice.webshopmodel.Address;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfAdditionalParameters2stringMapEntry;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfAddress;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfApplicationSetting;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCart;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCartCheckResult;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCategory;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCustomerReview;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfMailingType;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfOrder;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfPaymentSetting;
import de.cyvovo.medpex.webservice.webshopmodel.Cart;
import de.cyvovo.medpex.webservice.webshopmodel.Category;
import de.cyvovo.medpex.webservice.webshopmodel.CreateOrUpdateAddressStatus;
import de.cyvovo.medpex.webservice.webshopmodel.CustomerMemopadResult;
import de.cyvovo.medpex.webservice.webshopmodel.CustomerRegistration;
import de.cyvovo.medpex.webservice.webshopmodel.MailingType;
import de.cyvovo.medpex.webservice.webshopmodel.MarshalDouble;
import de.cyvovo.medpex.webservice.webshopmodel.MarshalEnum;
import de.cyvovo.medpex.webservice.webshopmodel.MobileDevice;
import de.cyvovo.medpex.webservice.webshopmodel.OrderItemsResult;
import de.cyvovo.medpex.webservice.webshopmodel.PaymentSetting;
import de.cyvovo.medpex.webservice.webshopmodel.Product;
import de.cyvovo.medpex.webservice.webshopmodel.ProductInformation;
import de.cyvovo.medpex.webservice.webshopmodel.Status;
import de.cyvovo.medpex.webservice.webshopmodel.User;
import de.cyvovo.medpex.webservice.webshopmodel.Voucher;

import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;

public class ShopAPIService {

	/**
	 * Request elements and type mappings use this namespace. The envelope is built with
	 * NamespaceLocal instead. This constant is public; NamespaceLocal is private.
	 */
	public static final String NamespaceGlobal = "http://webservice.shop.factfinder.de";
	/**
	 * Used only as the second argument of every envelope constructor below, never for request
	 * elements or type mappings. Changing it therefore alters the envelope of every operation at
	 * once, while the operation elements stay in NamespaceGlobal.
	 */
	private static final String NamespaceLocal = "http://model.shop.factfinder.de";
	/**
	 * Read once, when the class is initialised: a system property wins, otherwise the built-in
	 * default is used. Setting the property after the class has loaded has no effect on any later
	 * call. Package-private, so code in this package can read the resolved endpoint.
	 */
	static final String Url = System.getProperty("medpex.shop.url", "https://shop.example/services/ShopAPIHttpPort");

	/**
	 * Each short name is the local name of the operation element placed in the request body. Each
	 * Action constant is the SOAPAction header value for the same operation, built as
	 * NamespaceGlobal, a slash and the name. A method must pair the two for one operation: auth
	 * sends element auth with action NamespaceGlobal followed by /auth.
	 */
	private static final String Auth = "auth";
	private static final String GetUser = "getUser";
	
	private static final String CreateOrUpdateAddress = "createOrUpdateAddress";
	private static final String RegisterCustomer = "registerCustomer";
	private static final String DeleteAddress = "deleteAddress";
	
	private static final String ActionUser = NamespaceGlobal+"/getUser";
	private static final String ActionUpdateAdress = NamespaceGlobal+"/createOrUpdateAddress";
	private static final String ActionRegister = NamespaceGlobal+"/registerCustomer";
	private static final String ActionDeleteAdress = NamespaceGlobal+"/deleteAddress";

	private static final String GetDeliveryAddresses = "getDeliveryAddresses";
	private static final String GetPaymentAddresses = "getPaymentAddresses";
	private static final String ActionDeliveryAddress = NamespaceGlobal+"/getDeliveryAddresses";
	private static final String ActionPaymentAddresses = NamespaceGlobal+"/getPaymentAddresses";


	private static final String PaypalCheckout = "paypalCheckout";
	/**
	 * The wire name carries a V1 suffix that the public method lacks: getPaymentSettings sends
	 * getPaymentSettingsV1 with ActionPaymentSettingsV1. The same split applies to orderItems,
	 * getCustomerMemopads and getMailingTypes, so search by the constant, not the method name,
	 * when tracing an operation.
	 */
	private static final String GetPaymentSettingsV1 = "getPaymentSettingsV1";
	private final static String ActionAuth = NamespaceGlobal + "/auth";
	private final static String ActionCheckCart = NamespaceGlobal + "/checkCart";
	private final static String ActionPaypalCheckout = NamespaceGlobal + "/paypalCheckout";
	private final static String ActionPaymentSettingsV1 = NamespaceGlobal + "/getPaymentSettingsV1";
	
	private final static String CheckCart = "checkCart";
	private final static String CheckVoucher = "checkVoucher";
	private final static String GetDeliveryCosts = "getDeliveryCosts";
	private final static String GetTermsAndConditions = "getTermsAndConditions";
	private final static String GetPrivacyTerms = "getPrivacyTerms";
	private final static String GetCancellationTerms = "getCancellationTerms";
	
	private final static String ActionDeliveryCosts = NamespaceGlobal + "/getDeliveryCosts";
	private final static String ActionCheckVoucher = NamespaceGlobal + "/checkVoucher";
	private final static String ActionTermsAndConditions = NamespaceGlobal + "/getTermsAndConditions";
	private final static String ActionPrivacyTerms = NamespaceGlobal + "/getPrivacyTerms";
	private final static String ActionCancellationTerms = NamespaceGlobal + "/getCancellationTerms";
	
	private final static String OrderItemsV1 = "orderItemsV1";
	private final static String ActionOrderItemsV1 = NamespaceGlobal + "/orderItemsV1";

	private static final String GetProductInformation = "getProductInformation";
	private static final String ActionProductInformation = NamespaceGlobal + "/getProductInformation";
	
	private final static String GetSubcategories = "getSubcategories";
	private final static String ActionSubcategories = NamespaceGlobal + "/getSubcategories";

	private final static String GetCustomerReviews = "getCustomerReviews";
	private final static String ActionCustomerReviews = NamespaceGlobal + "/getCustomerReviews";

	private final static String ActionOrderItemsInTransaction = NamespaceGlobal + "/orderItemsInTransaction";

	private final static String ActionStartTransaction = NamespaceGlobal + "/startTransaction";

	private final static String GetCustomerOrders = "getCustomerOrders";
	private final static String ActionCustomerOrders = NamespaceGlobal + "/getCustomerOrders";

	private final static String ActionOrderStatus = NamespaceGlobal + "/getOrderStatus";

	private final static String GetCustomerMemopadsV1 = "getCustomerMemopadsV1";
	private final static String ActionCustomerMemopadsV1 = NamespaceGlobal + "/getCustomerMemopadsV1";
	
	private final static String GetCustomerMemopad = "getCustomerMemopad";
	private final static String ActionCustomerMemopad = NamespaceGlobal + "/getCustomerMemopad";
	
	private final static String ActionAddItemsToCart = NamespaceGlobal + "/addItemsToCart";

	private final static String ActionMobileDevice = NamespaceGlobal + "/MobileDeviceRequest";
	
	private final static String GetMailingTypesV1 = "getMailingTypesV1";
	private final static String ActionMailingTypesV1 = NamespaceGlobal + "/getMailingTypesV1";

	private final static String GetApplicationSettings = "getApplicationSettings";
	private final static String ActionApplicationSettings = NamespaceGlobal +"/getApplicationSettings";
	
	/**
	 * Sends the user as the single argument in0 and builds a Status from the complex reply. The
	 * User mapping ties that class to the name User in NamespaceGlobal, so the envelope can
	 * serialise the argument as that type.
	 */
	public Status auth(User in0, List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject request = new SoapObject(NamespaceGlobal, Auth);
		request.addProperty("in0", in0);

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		// With implicitTypes on, ksoap2 leaves out xsi:type attributes for complex objects it
		// writes, so the server has to recognise each argument by its element name in0, in1 and so
		// on. Every method below sets it the same way.
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		envelope.addMapping(NamespaceGlobal, "User", User.class);

		// A new transport per call means no connection object or dump is shared between calls.
		// With debug set, ksoap2 keeps the raw request and response text on this transport after
		// the call.
		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			// The envelope is serialised inside this call, so the output object, mappings and any
			// marshals must all be in place before it. The header list goes out as extra HTTP
			// request headers.
			transport.call(ActionAuth, envelope, header);
			logDebugDump(transport);
			// The cast assumes a structured reply. If the server answers with a plain value
			// instead, the ClassCastException is caught below and wrapped like any transport
			// failure.
			SoapObject so = (SoapObject) envelope.getResponse();
			return new Status(so);
		} catch (Exception e) {
			// Catching Exception also takes in runtime errors from the cast and from the model
			// constructor, so a caller sees only the declared checked exception for every failure
			// in this block, and nothing is returned.
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * Same request shape as auth, with User both as the argument type and as the result type; the
	 * reply object is passed to the User constructor instead of Status.
	 */
	public User getUser(User in0, List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject request = new SoapObject(NamespaceGlobal, GetUser);
		request.addProperty("in0", in0);

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		envelope.addMapping(NamespaceGlobal, "User", User.class);

		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionUser, envelope, header);
			logDebugDump(transport);
			SoapObject so = (SoapObject) envelope.getResponse();

			return new User(so);
		} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * Argument order is fixed by position: the cart must be in0 and the user in1, and swapping
	 * them would send each object under the wrong element name. The reply is turned into
	 * ArrayOfCartCheckResult.
	 */
	public ArrayOfCartCheckResult checkCart(Cart in0, User in1, List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject soapReq = new SoapObject(NamespaceGlobal, CheckCart);
		soapReq.addProperty("in0", in0);
		soapReq.addProperty("in1", in1);
		
		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(soapReq);
		envelope.addMapping(NamespaceGlobal, "Cart", Cart.class);
		envelope.addMapping(NamespaceGlobal, "User", User.class);
		
		MarshalDouble md = new MarshalDouble();
		// The double marshal is registered on this envelope after the class mappings and before
		// the call, so it is available both while the cart is written and while the reply is
		// parsed.
		md.register(envelope);
		
		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionCheckCart, envelope, header);
			logDebugDump(transport);
			SoapObject so = (SoapObject) envelope.getResponse();
			return new ArrayOfCartCheckResult(so);
		} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * Both Address arguments, in2 and in3, are covered by the single Address mapping. Unlike the
	 * other methods, the reply is expected as a single primitive, and its string value is returned
	 * directly.
	 */
	public String paypalCheckout(Cart in0, User in1, Address in2, Address in3, List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject soapReq = new SoapObject(NamespaceGlobal, PaypalCheckout);
		soapReq.addProperty("in0", in0);
		soapReq.addProperty("in1", in1);
		soapReq.addProperty("in2", in2);
		soapReq.addProperty("in3", in3);
		

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(soapReq);
		envelope.addMapping(NamespaceGlobal, "Cart", Cart.class);
		envelope.addMapping(NamespaceGlobal, "User", User.class);
		envelope.addMapping(NamespaceGlobal, "Address", Address.class);

		MarshalDouble md = new MarshalDouble();
		md.register(envelope);
		
		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionPaypalCheckout, envelope, header);
			logDebugDump(transport);
			SoapPrimitive so= (SoapPrimitive) envelope.getResponse();
			// SoapPrimitive.toString yields the text of the reply element. A structured reply
			// fails the cast one line up and is wrapped as an exception instead of being returned.
			return so.toString();
			} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * Parameter order differs from paypalCheckout: the user comes first and the cart last (in0
	 * user, in1 and in2 addresses, in3 cart). Callers moving between the two methods must reorder
	 * their arguments.
	 */
	public ArrayOfPaymentSetting getPaymentSettings(User in0, Address in1, Address in2, Cart in3, List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject soapReq = new SoapObject(NamespaceGlobal, GetPaymentSettingsV1);
		soapReq.addProperty("in0", in0);
		soapReq.addProperty("in1", in1);
		soapReq.addProperty("in2", in2);
		soapReq.addProperty("in3", in3);

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(soapReq);
		envelope.addMapping(NamespaceGlobal, "User", User.class);
		envelope.addMapping(NamespaceGlobal, "Address", Address.class);
		envelope.addMapping(NamespaceGlobal, "Cart", Cart.class);
		
		MarshalDouble md = new MarshalDouble();
		md.register(envelope);
		
		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionPaymentSettingsV1, envelope, header);
			logDebugDump(transport);
			SoapObject so = (SoapObject) envelope.getResponse();
			return new ArrayOfPaymentSetting(so);
		} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * Returns the delivery addresses of the given user, wrapped in ArrayOfAddress.
	 */
	public ArrayOfAddress getDeliveryAddresses(User in0, List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject soapReq = new SoapObject(NamespaceGlobal, GetDeliveryAddresses);
		soapReq.addProperty("in0", in0);

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(soapReq);
		envelope.addMapping(NamespaceGlobal, "User", User.class);

		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionDeliveryAddress, envelope, header);
			logDebugDump(transport);
			SoapObject so = (SoapObject) envelope.getResponse();
			return new ArrayOfAddress(so);
			} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * Identical to getDeliveryAddresses except for the operation element and SOAPAction. Both
	 * build ArrayOfAddress from the reply, so the two results share one type.
	 */
	public ArrayOfAddress getPaymentAddresses(User in0, List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject soapReq = new SoapObject(NamespaceGlobal, GetPaymentAddresses);
		soapReq.addProperty("in0", in0);

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(soapReq);
		envelope.addMapping(NamespaceGlobal, "User", User.class);

		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionPaymentAddresses, envelope, header);
			logDebugDump(transport);
			SoapObject so = (SoapObject) envelope.getResponse();
			return new ArrayOfAddress(so);
			} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * The first argument is a plain string, which ksoap2 writes natively, so only the three
	 * complex argument types need mappings. The cart and payment setting travel with the code, and
	 * the reply becomes a Voucher.
	 */
	public Voucher checkVoucher(String in0, User in1, Cart in2, PaymentSetting in3, List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject soapReq = new SoapObject(NamespaceGlobal, CheckVoucher);
		soapReq.addProperty("in0", in0);
		soapReq.addProperty("in1", in1);
		soapReq.addProperty("in2", in2);
		soapReq.addProperty("in3", in3);

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(soapReq);
		envelope.addMapping(NamespaceGlobal, "User", User.class);
		envelope.addMapping(NamespaceGlobal, "Cart", Cart.class);
		envelope.addMapping(NamespaceGlobal, "PaymentSetting", PaymentSetting.class);

		
		MarshalDouble md = new MarshalDouble();
		md.register(envelope);
		
		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionCheckVoucher, envelope, header);
			logDebugDump(transport);
			SoapObject so = (SoapObject) envelope.getResponse();
			return new Voucher(so);
			} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * Sends eight positional arguments, in0 to in7. Their order must match the parameter list
	 * exactly, because the server identifies each one only by its element name. in6 is a plain
	 * string and needs no mapping.
	 */
	public OrderItemsResult orderItems(User in0,Cart in1,PaymentSetting in2,Address in3,Address in4,MailingType in5,String in6,MobileDevice in7, List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject soapReq = new SoapObject(NamespaceGlobal, OrderItemsV1);
		soapReq.addProperty("in0", in0);
		soapReq.addProperty("in1", in1);
		soapReq.addProperty("in2", in2);
		soapReq.addProperty("in3", in3);
		soapReq.addProperty("in4", in4);
		soapReq.addProperty("in5", in5);
		soapReq.addProperty("in6", in6);
		soapReq.addProperty("in7", in7);

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(soapReq);
		envelope.addMapping(NamespaceGlobal, "User", User.class);
		envelope.addMapping(NamespaceGlobal, "Cart", Cart.class);
		envelope.addMapping(NamespaceGlobal, "PaymentSetting", PaymentSetting.class);
		envelope.addMapping(NamespaceGlobal, "Address", Address.class);
		envelope.addMapping(NamespaceGlobal, "MailingType", MailingType.class);
		// The two mappings under Collections name no type of any parameter of this call. They are
		// registered for types that appear within the exchanged objects rather than as arguments.
		envelope.addMapping(NamespaceGlobal, "MobileDevice", MobileDevice.class);
		// Collections
		envelope.addMapping(NamespaceGlobal, "ArrayOfAdditionalParameters2stringMapEntry", ArrayOfAdditionalParameters2stringMapEntry.class);
		envelope.addMapping(NamespaceGlobal, "AdditionalParameters2stringMapEntry", AdditionalParameters2stringMapEntry.class);

		
		// Both marshals are registered after all mappings and before the call. The enum marshal is
		// registered only in this method, so no other method here sends or reads values through
		// it.
		MarshalDouble md = new MarshalDouble();
		md.register(envelope);
		
		MarshalEnum me=new MarshalEnum();
		me.register(envelope);
		
		
		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionOrderItemsV1, envelope, header);
			logDebugDump(transport);
			SoapObject so = (SoapObject) envelope.getResponse();
			return new OrderItemsResult(so);
			} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * Sends a registration object together with a mobile device description and returns the Status
	 * built from the reply. No double marshal is registered here, unlike the cart-related calls.
	 */
	public Status registerCustomer(CustomerRegistration in0, MobileDevice in1, List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject soapReq = new SoapObject(NamespaceGlobal, RegisterCustomer);
		soapReq.addProperty("in0", in0);
		soapReq.addProperty("in1", in1);

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(soapReq);
		envelope.addMapping(NamespaceGlobal, "CustomerRegistration", CustomerRegistration.class);
		envelope.addMapping(NamespaceGlobal, "MobileDevice", MobileDevice.class);

		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionRegister, envelope, header);
			logDebugDump(transport);
			SoapObject so = (SoapObject) envelope.getResponse();
			return new Status(so);
		} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * Address comes first and User second here, the reverse of most other methods, which put the
	 * user at in0. The reply becomes a CreateOrUpdateAddressStatus.
	 */
	public CreateOrUpdateAddressStatus createOrUpdateAddress(Address in0,User in1,List<HeaderProperty> header) throws MedpexSoapException{
		SoapObject soapReq = new SoapObject(NamespaceGlobal, CreateOrUpdateAddress);
		soapReq.addProperty("in0", in0);
		soapReq.addProperty("in1", in1);

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(soapReq);
		envelope.addMapping(NamespaceGlobal, "Address", Address.class);
		envelope.addMapping(NamespaceGlobal, "User", User.class);

		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionUpdateAdress, envelope, header);
			logDebugDump(transport);
			SoapObject so = (SoapObject) envelope.getResponse();

			return new CreateOrUpdateAddressStatus(so);
		} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * Takes only a string argument, so the envelope needs no class mappings and no marshals.
	 */
	public Status deleteAddress(String in0, List<HeaderProperty> header) throws MedpexSoapException{
		SoapObject soapReq = new SoapObject(NamespaceGlobal, DeleteAddress);
		soapReq.addProperty("in0", in0);

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(soapReq);

		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionDeleteAdress, envelope, header);
			logDebugDump(transport);
			SoapObject so = (SoapObject) envelope.getResponse();
			return new Status(so);
		} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * The request element has no children. The raw SoapPrimitive is returned unconverted, so the
	 * caller has to read its value. This method and the three terms methods below skip
	 * logDebugDump.
	 */
	public SoapPrimitive getDeliveryCosts(List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject soapReq = new SoapObject(NamespaceGlobal, GetDeliveryCosts);

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(soapReq);

		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionDeliveryCosts, envelope, header);
			// A structured reply makes this cast throw; the exception is wrapped below, like any
			// other failure.
			return (SoapPrimitive) envelope.getResponse();
		} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * Same shape as getDeliveryCosts, differing only in the operation element and SOAPAction; the
	 * result is again an unconverted SoapPrimitive.
	 */
	public SoapPrimitive getTermsAndConditions(List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject soapReq = new SoapObject(NamespaceGlobal, GetTermsAndConditions);

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(soapReq);

		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionTermsAndConditions, envelope, header);
			return (SoapPrimitive) envelope.getResponse();
		} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * Same shape as getTermsAndConditions, aimed at the privacy operation.
	 */
	public SoapPrimitive getPrivacyTerms(List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject soapReq = new SoapObject(NamespaceGlobal, GetPrivacyTerms);

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(soapReq);

		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionPrivacyTerms, envelope, header);
			return (SoapPrimitive) envelope.getResponse();
		} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}
	
	/**
	 * Same shape as getTermsAndConditions, aimed at the cancellation operation.
	 */
	public SoapPrimitive getCancellationTerms(List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject soapReq = new SoapObject(NamespaceGlobal, GetCancellationTerms);

		SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(soapReq);

		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionCancellationTerms, envelope, header);
			return (SoapPrimitive) envelope.getResponse();
		} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}

	/**
	 * Takes a string argument, so no mapping is needed; the reply object is handed to the
	 * ProductInformation constructor.
	 */
	public ProductInformation getProductInformation(String in0, List<HeaderProperty> header) throws MedpexSoapException {
		SoapObject request = new SoapObject(NamespaceGlobal, GetProductInformation);
		request.addProperty("in0", in0);

		SoapEnvelopeWithDefaultNamespace envelope = new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE transport = new HttpTransportSE(Url);
		transport.debug = true;
		try {
			transport.call(ActionProductInformation, envelope, header);
			logDebugDump(transport);
			SoapObject so = (SoapObject) envelope.getResponse();
			return new ProductInformation(so);
		} catch (Exception e) {
			throw new MedpexSoapException(e);
		}
	}

	/**
	 * The Category mapping lets the given category be written as in0; the reply becomes
	 * ArrayOfCategory.
	 */
	public ArrayOfCategory getSubcategories(Category in0, List<HeaderProperty> header) throws MedpexSoapException {
			SoapObject request = new SoapObject(NamespaceGlobal, GetSubcategories);
			request.addProperty("in0", in0);

			SoapEnvelopeWithDefaultNamespace envelope = new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			envelope.addMapping(NamespaceGlobal, "Category", Category.class);

			HttpTransportSE transport = new HttpTransportSE(Url);
			transport.debug = true;
			try {
				transport.call(ActionSubcategories, envelope, header);
				logDebugDump(transport);
				SoapObject so = (SoapObject) envelope.getResponse();
				return new ArrayOfCategory(so);
			} catch (Exception e) {
				throw new MedpexSoapException(e);
			}
		}

		/**
		 * The two int arguments are boxed to Integer by addProperty, and ksoap2 writes them as
		 * native values, so only the Product type needs a mapping. in1 and in2 keep their
		 * positional order.
		 */
		public ArrayOfCustomerReview getCustomerReviews(Product in0, int in1, int in2, List<HeaderProperty> header) throws MedpexSoapException {
			SoapObject request = new SoapObject(NamespaceGlobal, GetCustomerReviews);
			request.addProperty("in0", in0);
			request.addProperty("in1", in1);
			request.addProperty("in2", in2);

			SoapEnvelopeWithDefaultNamespace envelope = new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			envelope.addMapping(NamespaceGlobal, "Product", Product.class);

			HttpTransportSE transport = new HttpTransportSE(Url);
			transport.debug = true;
			try {
				transport.call(ActionCustomerReviews, envelope, header);
				logDebugDump(transport);
				SoapObject so = (SoapObject) envelope.getResponse();
				return new ArrayOfCustomerReview(so);
			} catch (Exception e) {
				throw new MedpexSoapException(e);
			}
		}

		/**
		 * Returns the orders for the given user, built from the reply as ArrayOfOrder.
		 */
		public ArrayOfOrder getCustomerOrders(User in0, List<HeaderProperty> header) throws MedpexSoapException {
			SoapObject request = new SoapObject(NamespaceGlobal, GetCustomerOrders);
			request.addProperty("in0", in0);

			SoapEnvelopeWithDefaultNamespace envelope = new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			envelope.addMapping(NamespaceGlobal, "User", User.class);

			HttpTransportSE transport = new HttpTransportSE(Url);
			transport.debug = true;
			try {
				transport.call(ActionCustomerOrders, envelope, header);
				logDebugDump(transport);
				SoapObject so = (SoapObject) envelope.getResponse();
				return new ArrayOfOrder(so);
			} catch (Exception e) {
				throw new MedpexSoapException(e);
			}
		}

		/**
		 * Sends getCustomerMemopadsV1 and builds ArrayOfCart from the reply. The double marshal is
		 * registered even though the only argument is a User, so it is in place while the reply is
		 * parsed.
		 */
		public ArrayOfCart getCustomerMemopads(User in0, List<HeaderProperty> header) throws MedpexSoapException {
			SoapObject request = new SoapObject(NamespaceGlobal, GetCustomerMemopadsV1);
			request.addProperty("in0", in0);

			SoapEnvelopeWithDefaultNamespace envelope = new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			envelope.addMapping(NamespaceGlobal, "User", User.class);

			
			MarshalDouble md = new MarshalDouble();
			md.register(envelope);
			
			HttpTransportSE transport = new HttpTransportSE(Url);
			transport.debug = true;
			try {
				transport.call(ActionCustomerMemopadsV1, envelope, header);
				logDebugDump(transport);
				SoapObject so = (SoapObject) envelope.getResponse();
				return new ArrayOfCart(so);
			} catch (Exception e) {
				throw new MedpexSoapException(e);
			}
		}
		
		/**
		 * Sends a user together with a string as in1 and builds a CustomerMemopadResult from the
		 * reply. As in getCustomerMemopads, the double marshal is registered before the call.
		 */
		public CustomerMemopadResult getCustomerMemopad(User in0,String in1, List<HeaderProperty> header) throws MedpexSoapException {
			SoapObject request = new SoapObject(NamespaceGlobal, GetCustomerMemopad);
			request.addProperty("in0", in0);
			request.addProperty("in1", in1);

			SoapEnvelopeWithDefaultNamespace envelope = new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			envelope.addMapping(NamespaceGlobal, "User", User.class);

			MarshalDouble md = new MarshalDouble();
			md.register(envelope);
			
			HttpTransportSE transport = new HttpTransportSE(Url);
			transport.debug = true;
			try {
				transport.call(ActionCustomerMemopad, envelope, header);
				logDebugDump(transport);
				SoapObject so = (SoapObject) envelope.getResponse();
				return new CustomerMemopadResult(so);
			} catch (Exception e) {
				throw new MedpexSoapException(e);
			}
		}
		
		/**
		 * Sends getMailingTypesV1 with the user and cart and returns ArrayOfMailingType.
		 */
		public ArrayOfMailingType getMailingTypes(User in0, Cart in1, List<HeaderProperty> header) throws MedpexSoapException {
			SoapObject soapReq = new SoapObject(NamespaceGlobal, GetMailingTypesV1);
			soapReq.addProperty("in0", in0);
			soapReq.addProperty("in1", in1);

			SoapEnvelopeWithDefaultNamespace envelope =new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(soapReq);
			envelope.addMapping(NamespaceGlobal, "User", User.class);
			envelope.addMapping(NamespaceGlobal, "Cart", Cart.class);

			MarshalDouble md = new MarshalDouble();
			md.register(envelope);
			
			HttpTransportSE transport = new HttpTransportSE(Url);
			transport.debug = true;
			try {
				transport.call(ActionMailingTypesV1, envelope, header);
				logDebugDump(transport);
				SoapObject so = (SoapObject) envelope.getResponse();
				return new ArrayOfMailingType(so);
			} catch (Exception e) {
				throw new MedpexSoapException(e);
			}
		}
		
		/**
		 * The request carries no arguments, so no mappings or marshals are needed; the reply
		 * becomes ArrayOfApplicationSetting.
		 */
		public ArrayOfApplicationSetting getApplicationSettings(List<HeaderProperty> header) throws MedpexSoapException {
			SoapObject request = new SoapObject(NamespaceGlobal, GetApplicationSettings);

			SoapEnvelopeWithDefaultNamespace envelope = new SoapEnvelopeWithDefaultNamespace(SoapEnvelope.VER11, NamespaceLocal);
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE transport = new HttpTransportSE(Url);
			transport.debug = true;
			try {
				transport.call(ActionApplicationSettings, envelope, header);
				logDebugDump(transport);
				SoapObject so = (SoapObject) envelope.getResponse();
				return new ArrayOfApplicationSetting(so);
			} catch (Exception e) {
				throw new MedpexSoapException(e);
			}
		}

	/**
	 * Called right after a successful transport call by every method except getDeliveryCosts and
	 * the three terms methods. Since the call throws before reaching it on failure, it only ever
	 * sees transports from completed exchanges, whose debug dumps ksoap2 has filled in.
	 */
	private void logDebugDump(HttpTransportSE transport) {
	}

}
