/*
 * Hosts one CategoryFragment in a FrameLayout built in code and shows the action bar's up arrow.
 * On first creation it reads a category list, a depth count and a filter map from the intent
 * extras, as CategoryFragment puts them when opening a deeper level, and builds the fragment with
 * them. Without a category list extra it adds a plain CategoryFragment, which loads the top level
 * itself. On recreation the fragment manager restores the earlier fragment, so none is added.
 */
package de.cyvovo.medpex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.Category;
import de.greenrobot.event.util.ErrorDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryActivity extends MedpexCartActivity {

    private Fragment fragment;
    /**
     * A resource id, so every instance, in every process, uses the same id for the FrameLayout
     * built in code.
     */
    private static final int ContentViewId = R.id.containerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ErrorDialogManager.attachTo(this);

        FrameLayout frame = new FrameLayout(this);
        // The fixed resource id lets the restored fragment find its container again after
        // recreation.
        frame.setId(ContentViewId);
        setContentView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Adding only on a fresh start avoids stacking a second fragment on the one restored from
        // saved state.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent.hasExtra(CategoryFragment.CategoryList)) {
                @SuppressWarnings("unchecked")
                final List<Category> categoryList = (ArrayList<Category>) intent.getSerializableExtra(CategoryFragment.CategoryList);
                // A missing count defaults to 0, which CategoryFragment treats as the top level
                // and answers by requesting subcategories.
                final int categoryCount = intent.getIntExtra(CategoryFragment.CategoryCount, 0);
                final Map<String, String> filterMap = (HashMap<String, String>) intent.getSerializableExtra(CategoryFragment.FilterMap);
                fragment = CategoryFragment.newInstance(categoryList, categoryCount, filterMap);
            }
            else {
               // Without arguments the fragment keeps a count of 0 and loads the top-level
               // subcategories.
               fragment = new CategoryFragment();
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(ContentViewId, fragment).commit();
        }
    }
}
