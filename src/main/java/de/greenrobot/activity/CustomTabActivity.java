package de.greenrobot.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import de.greenrobot.MyLog;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Activity, which is an extension of the TabActivity which allows to set the
 * tab title individually.
 * 
 * <pre>
 * Usage example:
 * 
 * class ListTab extends CustomTabActivity {
 * 
 * 	public ListTab() {
 * 		super(R.layout.tab, R.id.tab_title, R.drawable.tab_divider);
 * 	}
 * 
 * 	public void onCreate(Bundle savedInstanceState) {
 * 		super.onCreate(savedInstanceState);
 * 
 * 		createTab(&quot;A&quot;, &quot;First tab&quot;, new Intent(this, MainActivity.class));
 * 		createTab(&quot;B&quot;, &quot;Second tab&quot;, new Intent(this, InputActivity.class));
 * 		createTab(&quot;C&quot;, &quot;Empty tab&quot;, R.layout.stub);
 * 	}
 * 
 * 	public void setTabContent() {
 * 		setContent(
 * 				&quot;A&quot;,
 * 				new Intent(this, ListActivity.class).putExtra(ListActivity.KEY_SHOW_DETAILS,
 * 						true));
 * 	}
 * </pre>
 * 
 */
public abstract class CustomTabActivity extends TabActivity {
	private final HashMap<String, TabSpec> tabSpecHashMap;
	private final int tabLayout;
	private final int tabTitleId;
	private final int tabDivider;
	private LayoutInflater inflater;
	private TabHost tabHost;

	/**
	 * Constructor.
	 * 
	 * @param tabLayout
	 *            Id of the layout to use for the tab title.
	 * @param tabTitleId
	 *            Id of the text-view within the layout "tab_layout", which will
	 *            contain the tab title.
	 * @param tabDivider
	 *            Id of the tab divider drawable.
	 */
	public CustomTabActivity(int tabLayout, int tabTitleId, int tabDivider) {
		this.tabLayout = tabLayout;
		this.tabTitleId = tabTitleId;
		this.tabDivider = tabDivider;
		this.tabSpecHashMap = new HashMap<String, TabSpec>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflater = LayoutInflater.from(this);
	}

	/**
	 * Creates a new tab instance and sets a custom tab indicator.
	 * 
	 * @param tabId
	 *            Tab identifier.
	 * @param tabTitle
	 *            Tab title, which will be filled in the {@link #tabTitleId} in
	 *            "tab_layout".
	 * @param intent
	 *            Content of the tab.
	 * 
	 * @see TabSpec
	 */
	protected void createTab(String tabId, String tabTitle, Intent intent) {
		TabSpec tabSpec = getCustomTabSpec(tabId, tabTitle);
		tabSpec.setContent(intent);
		addTab(tabSpec);
		// Reusing a tabId replaces the earlier map entry, so setContent then targets the newest
		// spec.
		this.tabSpecHashMap.put(tabId, tabSpec);
	}

	/**
	 * Creates a new tab instance and sets a custom tab indicator.
	 * 
	 * @param tabId
	 *            Tab identifier.
	 * @param tabTitle
	 *            Tab title, which will be filled in the {@link #tabTitleId} in
	 *            "tab_layout".
	 * @param viewId
	 *            Content of the tab. Must be a root element in an xml-layout
	 *            file.
	 * 
	 * @see TabSpec
	 */
	protected void createTab(String tabId, String tabTitle, int viewId) {
		TabSpec tabSpec = getCustomTabSpec(tabId, tabTitle);
		tabSpec.setContent(viewId);
		addTab(tabSpec);
		this.tabSpecHashMap.put(tabId, tabSpec);

	}

	/**
	 * Sets/replaces content of a defined tab.
	 */
	protected void setContent(String tabId, Intent intent) {
		TabSpec tabSpec = this.tabSpecHashMap.get(tabId);
		if (tabSpec != null) {
			int selectedTab = this.tabHost.getCurrentTab();
			// Switching to another tab and back makes the selected tab reload with the new
			// content. For example, with 3 tabs and tab 2 selected, it switches to tab 0 and then
			// back to 2. The map has at least one entry at this point, so the modulo never divides
			// by zero.
			this.tabHost.setCurrentTab((selectedTab + 1) % this.tabSpecHashMap.size());
			tabSpec.setContent(intent);
			this.tabHost.setCurrentTab(selectedTab);
		}
		else {
			MyLog.e("Tab with tag \"" + tabId + "\" not found.");
		}
	}

	private void addTab(TabSpec tabSpec) {
		this.tabHost.addTab(tabSpec);
		
		TabWidget tabWidget = this.tabHost.getTabWidget();
		tryToSetDividerDrawable(tabWidget);
	}
	
	private void tryToSetDividerDrawable(TabWidget tabWidget) {
		try {
			// This is called after every added tab, so the divider is applied again each time. A
			// failure is only logged and the tab stays added.
			Method setDividerDrawableMethod = TabWidget.class.getMethod("setDividerDrawable", int.class);
			setDividerDrawableMethod.invoke(tabWidget, this.tabDivider);
		}
		catch (Exception e) {
			MyLog.e("Could not set tab divider. (API-Level less then 4?)", e);
		}
	}

	private TabSpec getCustomTabSpec(String tabId, String tabTitle) {
		// The TabHost is looked up on the first createTab call, not in onCreate. The content view
		// that holds android.R.id.tabhost must be set before then.
		if (this.tabHost == null) {
			this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
		}
		TabSpec tabSpec = this.tabHost.newTabSpec(tabId);
		// The inflater is set in onCreate, so tabs can only be created after super.onCreate has
		// run.
		View tabIndicator = this.inflater.inflate(this.tabLayout, null);

		// The tabTitleId view must exist inside tabLayout. If it does not, findViewById returns
		// null and setText throws.
		TextView title = (TextView) tabIndicator.findViewById(this.tabTitleId);
		title.setText(tabTitle);

		tryToSetIndicator(tabSpec, tabIndicator);
		
		return tabSpec;
	}

	private void tryToSetIndicator(TabSpec tabSpec, View tabIndicator) {
		try {
			// setIndicator(View) is invoked by reflection, as it is missing below API level 4.
			Method setIndicatorMethod = TabSpec.class.getMethod("setIndicator", View.class);
			// If this fails, the tab is still added but without the custom indicator. A missing
			// method is logged at info level and any other failure at error level.
			setIndicatorMethod.invoke(tabSpec, tabIndicator);
		}
		catch (NoSuchMethodException e) {
			// OK for API-Level less then 4
			MyLog.i("Could not set custom tab indicator. (OK for API-Level less then 4)");
		}
		catch (Exception e) {
			MyLog.e("Could not set custom tab indicator.", e);
		}
	}
}
