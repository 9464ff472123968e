/*
 * Hosts the search result list in a single full-screen FrameLayout built in code rather than from
 * a layout file. On first creation it adds a SearchResultListFragment made from the intent's
 * search query under a fixed tag; after recreation the restored fragment is found by that tag and
 * kept, so no second list is added. Search and filter button clicks are forwarded to that
 * fragment, while the barcode button first makes sure the camera permission is granted before
 * opening the scanner screen.
 */
package de.cyvovo.medpex.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.greenrobot.event.util.ErrorDialogManager;

public class SearchResultActivity extends MedpexCartActivity {

    public static final String SEARCH_QUERY = "searchQuery";
    private static final String FRAGMENT_TAG = "CategoryFragment";
    /**
     * A resource id, so it stays the same when the activity is recreated, also in a new process.
     * This lets the restored fragment find its container again.
     */
    private static final int CONTENT_VIEW_ID = R.id.containerFragment;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the camera
     * request.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 3;

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ErrorDialogManager.attachTo(this, true);

        // Create FrameLayout without layout xml file
        FrameLayout frame = new FrameLayout(this);
        // The id must be set before the fragment transaction below, which names its container by
        // this id.
        frame.setId(CONTENT_VIEW_ID);
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Looking up by tag first keeps a restored fragment from being joined by a new one when
        // the activity is recreated.
        fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = createSearchResultListFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(CONTENT_VIEW_ID, fragment, FRAGMENT_TAG).commit();
        }
    }

    private Fragment createSearchResultListFragment() {
        // Create fragment for list
        Intent intent = getIntent();
        // A missing extra gives null, which is passed on to the fragment unchanged.
        String searchQueryValue = intent.getStringExtra(SEARCH_QUERY);
        return SearchResultListFragment.newInstance(searchQueryValue);
    }

    /**
     * The cast holds because the fragment under this tag is the only one this activity adds, and
     * it is made by createSearchResultListFragment.
     */
    public void onSearchButtonClick(View view) {
        ((SearchResultListFragment) fragment).onSearchButtonClick(view);
    }

    public void onFilterButtonClick(View view) {
        ((SearchResultListFragment) fragment).onFilterButtonClick(view);
    }

    /**
     * With the permission already granted the scanner starts at once; otherwise the start waits
     * for the permission callback.
     */
    public void onBarcodeScannerButtonClick(View view) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted, request it.
            // The result is delivered to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            // Permission has already been granted
            startBarcodeScannerActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the camera request is handled; a denied or cancelled request leaves the screen as
        // it is.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, start barcode activity
                    startBarcodeScannerActivity();

                }
            }
        }
    }

    private void startBarcodeScannerActivity() {
        Intent intent = new Intent(this, ScanditBarcodeActivity.class);
        // Tells the scanner screen that it was opened from the search result page.
        intent.putExtra(ScanditBarcodeActivity.STARTED_FROM_SEARCH_RESULT_PAGE, true);
        startActivity(intent);
    }
}
