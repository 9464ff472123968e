/*
 * Mutable data holder for one row of the order summary list. OrderSummaryListViewAdapter chooses a
 * layout from its type and reads other fields depending on that type. Fields are reused across
 * types: the prescription string is the title of header and payment rows, and number picks the
 * action of a bonus row.
 */
package de.cyvovo.medpex.ui.orderprocess;

public class OrderSummaryListItem {
	
	private String prescription;
	private String title;
	private String amountPrice;
	private ListItemType type;
	private String code;
	/**
	 * For BONUS rows, 0 to 3 open sample, booklet, award or voucher; other values do nothing on
	 * click.
	 */
	private int number;
	/**
	 * Index into the details_spinner_options string array; in CART rows, 0 shows the label alone
	 * and other values add the prescription-required text.
	 */
	private int prescriptionIndex;
	private boolean coldChain;
	private boolean saleable;
	
	public String getPrescription(){
		return prescription;
	}
	public void setPrescription(final String prescription){
		this.prescription = prescription;
	}
	public String getTitle(){
		return title;
	}
	public void setTitle(final String title){
		this.title = title;
	}
	public String getAmountPrice(){
		return amountPrice;
	}
	public void setAmountPrice(final String amountPrice){
		this.amountPrice = amountPrice;
	}
	public ListItemType getType(){
		return type;
	}
	public void setType(final ListItemType type){
		this.type = type;
	}
	public String getCode() {
		return code;
	}
	public void setCode(final String code) {
		this.code = code;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(final int number) {
		this.number = number;
	}
	public int getPrescriptionIndex() {
		return prescriptionIndex;
	}
	public void setPrescriptionIndex(final int prescriptionIndex) {
		this.prescriptionIndex = prescriptionIndex;
	}
	public boolean isColdChain() {
		return coldChain;
	}
	public void setColdChain(final boolean coldChain) {
		this.coldChain = coldChain;
	}
	public boolean isSaleable() {
		return saleable;
	}
	public void setSaleable(final boolean saleable) {
		this.saleable = saleable;
	}
	
	public static enum ListItemType {
	    /**
	     * OrderSummaryListViewAdapter.getView switches on these to pick the row layout.
	     */
	    HEADER, CART, PAYMENT, PAYMENT_PRICE, BONUS, TERMS, BUTTONS, MEMOPAD;
	}
}
