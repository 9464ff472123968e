/*
 * Hosts a single CartFragment in a full-screen FrameLayout and forwards clicks from the empty-list
 * and collective-order dialogs to it. When the activity is recreated, onCreate reuses the fragment
 * the manager restored under its tag instead of adding a second one.
 */
package de.cyvovo.medpex.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.util.CheckCartCollectiveDialog;
import de.cyvovo.medpex.util.EmptyListDialog;
import de.cyvovo.medpex.util.NoticeDialog;
import de.greenrobot.event.util.ErrorDialogManager;

public class CartActivity extends MedpexBaseActivity implements EmptyListDialog.NoticeDialogListener,
    CheckCartCollectiveDialog.NoticeDialogListener, NoticeDialog.NoticeDialogListener {

  private static final String FRAGMENT_TAG = "CartFragment";
  /**
   * A resource id, so it stays the same when the activity is recreated, also in a new process,
   * which lets a restored fragment find its container.
   */
  private static final int CONTENT_VIEW_ID = R.id.containerFragment;

  /**
   * Holds either the restored fragment or a new one; the dialog callbacks cast it to CartFragment,
   * so it must only ever hold that type.
   */
  private Fragment fragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ErrorDialogManager.attachTo(this);

    initializeActionBar(getString(R.string.actionitem_cart));

    FrameLayout frame = new FrameLayout(this);
    frame.setId(CONTENT_VIEW_ID);
    setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // Looking the fragment up by tag finds the one restored after a configuration change; always
    // adding a new one would put two carts in the same container.
    fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    if (fragment == null) {
      fragment = new CartFragment();

      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.add(CONTENT_VIEW_ID, fragment, FRAGMENT_TAG).commit();
    }
  }

  /**
   * A click on a plain notice dialog causes no action in this activity.
   */
  @Override
  public void onNoticeDialogClick(DialogFragment dialog) {

  }

  /**
   * The confirmation from the empty-list dialog arrives here and is passed on so that the fragment
   * deletes the cart.
   */
  @Override
  public void onDialogPositiveClick(DialogFragment dialog) {
    ((CartFragment)fragment).onDialogPositiveClick(dialog);
  }

  @Override
  public void onCartCollectiveOrderPositiveClick(DialogFragment dialog) {
    ((CartFragment)fragment).onCartCollectiveOrderPositiveClick();
  }

  @Override
  public void onCartCollectiveOrderNegativeClick(DialogFragment dialog) {
    ((CartFragment)fragment).onCartCollectiveOrderNegativeClick();
  }
}
