/*
 * Shows a popup menu next to an anchor view: items added with addActionItem are turned into
 * clickable rows each time show() runs, and clicking a row runs that item's listener and fills a
 * second, vertical submenu with the item's sub-items. show() measures the content, places the
 * popup beside and above or below the anchor depending on free screen space, points one of two
 * arrows at the anchor's center and picks an entry animation from that position. Every layout,
 * view id and animation style comes from a QuickActionResources object, either filled in by hand
 * or looked up by name in a package.
 */
package de.greenrobot.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Popup window, shows action list as icon and text.
 * 
 */
public class QuickAction extends CustomPopupWindow {
	/**
	 * Both arrows live in the inflated layout; showArrow makes one visible and hides the other
	 * depending on which side of the anchor the popup lands.
	 */
	private final ImageView mArrowUp;
	private final ImageView mArrowDown;
	private final LayoutInflater inflater;
	private final Context context;

	/**
	 * Animation style codes for setAnimStyle: 1 to 3 force a grow direction, 4 lets
	 * setAnimationStyle choose from where the anchor sits on screen; any other value matches no
	 * case, so no window animation style is set.
	 */
	public static final int ANIM_AUTO = 4;
	protected static final int ANIM_GROW_FROM_LEFT = 1;
	protected static final int ANIM_GROW_FROM_RIGHT = 2;
	protected static final int ANIM_GROW_FROM_CENTER = 3;
	private int animStyle = ANIM_AUTO;
	private boolean animateTrack;
	private final ViewGroup menuItems;
	private final ViewGroup menuSubItems;
	private final ArrayList<QuickActionItem> actionList;
	/**
	 * Inflated content view, measured in show() to get the popup size used for placement.
	 */
	private final View root;
	/**
	 * Its layout height is cut down in show() when the popup does not fit in the space above or
	 * below the anchor.
	 */
	private final HorizontalScrollView scroller;
	private final ScrollView scrollerSubMenu;
	private final Animation mTrackAnim;
	private final View anchor;
	public final QuickActionResources res;

	/**
	 * Inflation and the rail animation both use the anchor's context, and all child views are
	 * found through the ids in res before the content is set.
	 */
	public QuickAction(View anchor, QuickActionResources res) {
		super(anchor);
		this.anchor = anchor;
		this.res = res;
		actionList = new ArrayList<QuickActionItem>();
		context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so show() sets WRAP_CONTENT layout params explicitly before
		// measuring.
		root = inflater.inflate(res.layoutQuickAction, null);

		mArrowDown = (ImageView) root.findViewById(res.idArrowDown);
		mArrowUp = (ImageView) root.findViewById(res.idArrowUp);
		setContentView(root);
		mTrackAnim = AnimationUtils.loadAnimation(anchor.getContext(), res.animRail);

		mTrackAnim.setInterpolator(new Interpolator() {
			public float getInterpolation(float t) {
				// Pushes past the target area, then snaps back into place.
				// Equation for graphing: 1.2-((x*1.55)-1.1)^2
				final float inner = (t * 1.55f) - 1.1f;
				// A parabola peaking at 1.2 near t = 0.71 (1.1/1.55): t = 0 gives 1.2 - 1.21 =
				// -0.01 and t = 1 gives 1.2 - 0.2025 = 0.9975, so the motion dips slightly below
				// the start, overshoots by 20% and settles just short of the end value.
				return 1.2f - inner * inner;
			}
		});

		menuItems = (ViewGroup) root.findViewById(res.idItemsMenu);
		menuSubItems = (ViewGroup) root.findViewById(res.idItemsSubMenu);
		scroller = (HorizontalScrollView) root.findViewById(res.idScroller);
		scrollerSubMenu = (ScrollView) root.findViewById(res.idScrollerSubMenu);
		animStyle = ANIM_AUTO;
		animateTrack = true;
	}

	/**
	 * Animate track.
	 * 
	 * @param animateTrack
	 *            flag to animate track
	 */
	public void animateTrack(boolean animateTrack) {
		this.animateTrack = animateTrack;
	}

	/**
	 * Set animation style
	 * 
	 * @param animStyle
	 *            animation style, default is set to ANIM_AUTO
	 */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	/**
	 * Add action item
	 * 
	 * @param action
	 *            {@link QuickActionItem}
	 */
	public void addActionItem(QuickActionItem action) {
		// Items are only stored here; their views are built on the next show(), so an item added
		// while the popup is open appears only after it is shown again.
		actionList.add(action);
	}

	/**
	 * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
	 * 
	 */
	public void show() {
		preShow();

		int xPos, yPos;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		// Anchor bounds in screen coordinates, the same space as the display size read below.
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
				+ anchor.getHeight());

		// The rows must exist before measuring, or the measured size would not include them.
		createActionList();

		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = root.getMeasuredHeight();

		int rootWidth = root.getMeasuredWidth();

		// automatically get X coord of popup (top left)
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// Example: screen 480 wide, anchor at left 400 and 40 wide, popup 200 wide: 400 + 200
		// exceeds 480, so xPos = 400 - (200 - 40) = 240 and the popup's right edge lines up with
		// the anchor's right edge at 440. Otherwise the popup is centered under an anchor wider
		// than itself, or starts at the anchor's left edge.
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
		} else {
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// The popup goes above only when there is strictly more room above; on a tie it goes
		// below.
		boolean onTop = (dyTop > dyBottom) ? true : false;

		if (onTop) {
			// Too tall for the space above: the popup is placed at y 15 and the scroller is
			// limited to the space above minus the anchor's height.
			if (rootHeight > dyTop) {
				yPos = 15;
				ViewGroup.LayoutParams l = scroller.getLayoutParams();
				l.height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;

			// Too tall for the space below: the popup still starts at the anchor's bottom, and the
			// scroller is capped at the remaining height.
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = scroller.getLayoutParams();
				l.height = dyBottom;
			}
		}

		// A popup above the anchor points its down arrow at it and vice versa; the x passed is the
		// anchor's center relative to the popup's left edge.
		showArrow(((onTop) ? res.idArrowDown : res.idArrowUp), anchorRect.centerX() - xPos);

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Set animation style
	 * 
	 * @param screenWidth
	 *            screen width
	 * @param requestedX
	 *            distance from left edge
	 * @param onTop
	 *            flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view and
	 *            vice versa
	 */
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		// The anchor's center in screen x minus half the arrow width: the same arrow left edge
		// showArrow computes, but in screen rather than popup coordinates.
		int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;

		switch (animStyle) {
		case ANIM_GROW_FROM_LEFT:
			window.setAnimationStyle((onTop) ? res.animPopUpMenuLeft : res.animPopDownMenuLeft);
			break;

		case ANIM_GROW_FROM_RIGHT:
			window.setAnimationStyle((onTop) ? res.animPopUpMenuRight : res.animPopDownMenuRight);
			break;

		case ANIM_GROW_FROM_CENTER:
			window.setAnimationStyle((onTop) ? res.animPopUpMenuCenter : res.animPopDownMenuCenter);
			break;

		case ANIM_AUTO:
			// Example with a 480-wide screen (quarter 120): arrowPos up to 120 grows from the
			// left, 121 to 359 from the center, 360 and beyond from the right.
			if (arrowPos <= screenWidth / 4) {
				window.setAnimationStyle((onTop) ? res.animPopUpMenuLeft : res.animPopDownMenuLeft);
			} else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4)) {
				window.setAnimationStyle((onTop) ? res.animPopUpMenuCenter : res.animPopDownMenuCenter);
			} else {
				window.setAnimationStyle((onTop) ? res.animPopUpMenuRight : res.animPopDownMenuRight);
			}

			break;
		}
	}

	/**
	 * Create action list; views of an earlier show are dropped first.
	 * 
	 */
	private void createActionList() {
		// Clearing first keeps repeated show() calls from stacking duplicate rows.
		menuItems.removeAllViews();
		for (QuickActionItem actionItem : actionList) {
			View view = createActionItemView(actionItem);
			view.setFocusable(true);
			view.setClickable(true);
			menuItems.addView(view);
		}
	}

	/**
	 * Create action item view
	 * 
	 * @param actionItem
	 *            {@link QuickActionItem}
	 * @return {@link LinearLayout} view
	 */
	private View createActionItemView(QuickActionItem actionItem) {
		final String title = actionItem.getTitle();
		final Drawable icon = actionItem.getIcon();
		final View.OnClickListener listener = actionItem.getListener();

		LinearLayout container = (LinearLayout) inflater.inflate(res.layoutQuickActionItem, null);

		ImageView img = (ImageView) container.findViewById(res.idQuickActionItemIcon);
		TextView text = (TextView) container.findViewById(res.idQuickActionItemTitle);

		// A missing icon hides the image view entirely, so the title takes its space.
		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}

		// A null title leaves whatever text the item layout defines.
		if (title != null) {
			text.setText(title);
		}

		// The item and its listener are read once, when the row is built; a click runs the item's
		// own listener first and then rebuilds the submenu for this item, so even a repeated click
		// on the same row recreates its sub-item views.
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				updateSubMenu(actionItem);
			}
		});

		return container;
	}

	private void deselectActiveMenu() {
		for (QuickActionItem item : actionList) {

		}
	}

	private void updateSubMenu(QuickActionItem item) {
		// Drops the previously clicked item's entries so only this item's sub-items are listed.
		menuSubItems.removeAllViews();

		boolean atLeastOneItem = false;
		for (QuickActionSubItem subItem : item.getSubItemList()) {
			atLeastOneItem = true;
			LinearLayout container = (LinearLayout) inflater.inflate(res.layoutQuickActionSubItem, null);
			TextView text = (TextView) container.findViewById(res.idSubItemTitle);
			text.setText(subItem.getTitle());
			container.setOnClickListener(subItem.getOnClickListener());
			// The sub-item keeps a reference to its latest row view; each rebuild replaces it.
			subItem.setCachedView(container);

			menuSubItems.addView(container);
		}

		if (atLeastOneItem) {
			// measure width of submenu and menu item
			int widthTopMenu = menuItems.getWidth();
			int widthSubMenu = menuSubItems.getWidth();
			ViewGroup.LayoutParams subItemsParams = menuSubItems.getLayoutParams();
			// A submenu set to WRAP_CONTENT keeps its width; otherwise it is widened to at least
			// the top menu's width, e.g. 180 under a 240-wide menu becomes 240.
			if (subItemsParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
				if (widthSubMenu < widthTopMenu) {
					subItemsParams.width = widthTopMenu;
				}
			}
			menuSubItems.setLayoutParams(subItemsParams);

			// The submenu scroller is shown only when the item has sub-items and is hidden
			// otherwise.
			scrollerSubMenu.setVisibility(View.VISIBLE);
		} else {
			// empty submenu
			scrollerSubMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Show arrow
	 * 
	 * @param whichArrow
	 *            arrow type resource id
	 * @param requestedX
	 *            distance from left screen
	 */
	private void showArrow(int whichArrow, int requestedX) {
		// Any id other than res.idArrowUp selects the down arrow.
		final View showArrow = (whichArrow == res.idArrowUp) ? mArrowUp : mArrowDown;
		final View hideArrow = (whichArrow == res.idArrowUp) ? mArrowDown : mArrowUp;

		// The up arrow's measured width is used for either arrow.
		final int arrowWidth = mArrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();

		// Centers the arrow on requestedX: an anchor center 120 px into the popup with a 20 px
		// arrow gives a left margin of 110.
		param.leftMargin = requestedX - arrowWidth / 2;

		// INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resource ids used by QuickAction; the no-argument constructor leaves every id at 0 for the
	 * caller to set, and the other looks each one up by name in the given package.
	 */
	public static class QuickActionResources {
		public int layoutQuickAction;
		public int layoutQuickActionItem;
		public int layoutQuickActionSubItem;
		public int idPopupContainer;
		public int idArrowDown;
		public int idArrowUp;
		public int idItemsSubMenu;
		public int idItemsMenu;
		public int idScroller;
		public int idScrollerSubMenu;
		public int idSubItemTitle;
		public int idQuickActionItemTitle;
		public int idQuickActionItemIcon;
		public int animRail;
		public int animPopUpMenuLeft;
		public int animPopDownMenuLeft;
		public int animPopUpMenuRight;
		public int animPopDownMenuRight;
		public int animPopUpMenuCenter;
		public int animPopDownMenuCenter;
		private final String packageName;
		private final Context context;

		public QuickActionResources() {
			this.packageName = null;
			this.context = null;
		}

		public QuickActionResources(String packageName, Context context) {
			this.context = context;
			this.packageName = packageName;

			layoutQuickAction = getIdentifier("layout", "quickmenu_popup");
			layoutQuickActionItem = getIdentifier("layout", "quickmenu_item");
			layoutQuickActionSubItem = getIdentifier("layout", "quickmenu_subitem");
			idPopupContainer = getIdentifier("id", "popupContainer");
			idArrowDown = getIdentifier("id", "arrow_down");
			idArrowUp = getIdentifier("id", "arrow_up");
			idItemsSubMenu = getIdentifier("id", "itemsSubMenu");
			idItemsMenu = getIdentifier("id", "itemsMenu");
			idScroller = getIdentifier("id", "scroller");
			idScrollerSubMenu = getIdentifier("id", "scrollerSubMenu");
			idSubItemTitle = getIdentifier("id", "subItemTitle");
			idQuickActionItemTitle = getIdentifier("id", "quickActionItemTitle");
			idQuickActionItemIcon = getIdentifier("id", "quickActionItemIcon");

			animRail = getIdentifier("anim", "quickmenu_rail");
			animPopUpMenuLeft = getIdentifier("style", "Animations.PopUpMenu.Left");
			animPopDownMenuLeft = getIdentifier("style", "Animations.PopDownMenu.Left");
			animPopUpMenuRight = getIdentifier("style", "Animations.PopUpMenu.Right");
			animPopDownMenuRight = getIdentifier("style", "Animations.PopDownMenu.Right");
			animPopUpMenuCenter = getIdentifier("style", "Animations.PopUpMenu.Center");
			animPopDownMenuCenter = getIdentifier("style", "Animations.PopDownMenu.Center");
		}

		/**
		 * Builds a qualified name such as pkg:layout/quickmenu_popup and asks
		 * Resources.getIdentifier for it, which returns 0 for an unknown name; every name is also
		 * printed to standard output.
		 */
		private int getIdentifier(String elementType, String resId) {
			String resourceName = packageName + ":" + elementType + "/" + resId;
			System.out.println("ResName: " + resourceName);
			return context.getResources().getIdentifier(resourceName, null, null);
		}
	}
}
