/*
 * Builds the detail screen as a single RecyclerView on a two-column grid and fills the adapter
 * from string-array resources. The header list gets the recommended themes with this theme
 * inserted in the middle, and the grid list gets the recommended themes alone. On first creation
 * it opens DataCollectionActivity when the locale is European and no agreement is stored. Each
 * onResume checks whether any activity answers the theme-center action, then pushes the resulting
 * apply status and the revoke-icon visibility into the adapter. PolicyUtils.init runs before the
 * adapter is built and before any choice is read.
 */
package cmcm.com.keyboard.themeapk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import cmcm.com.keyboard.themeapk.adapter.ThemeRecyclerViewAdapter;
import cmcm.com.keyboard.themeapk.base.R;
import cmcm.com.keyboard.themeapk.base.ThemeDetailConstants.ApplyStatus;
import cmcm.com.keyboard.themeapk.entity.ThemeItem;
import cmcm.com.keyboard.themeapk.utils.PolicyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme's detail screen: the header pager with this theme in the middle, and the recommended
 * themes in a two-column grid below.
 */
public class ThemeDetailActivity extends Activity {
    /**
     * The apply status depends on whether this action resolves; the tests register an activity
     * under the same string.
     */
    private static final String THEME_CENTER_ACTION = "cmcm.keyboard.theme.center";
    private ThemeRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PolicyUtils.init(this);
        adapter = new ThemeRecyclerViewAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // Rows 0 and 1 and the last row span both columns. With the seven rows the tests see,
        // positions 2 to 5 take one column each and position 6, the footer, takes two.
        // getItemCount is read on every call, so the lookup follows grid updates.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // covers sit between the recommend row and the footer and take one column each
                boolean isCover = position >= 2 && position < adapter.getItemCount() - 1;
                return isCover ? 1 : 2;
            }
        });
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);

        String[] titles = getResources().getStringArray(R.array.recommend_titles);
        String[] covers = getResources().getStringArray(R.array.recommend_covers);
        List<ThemeItem> recommended = new ArrayList<>();
        // covers must have at least titles.length entries, or the indexing throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < titles.length; i++) {
            recommended.add(new ThemeItem(titles[i], covers[i]));
        }
        List<ThemeItem> headerItems = new ArrayList<>(recommended);
        // the header shows this theme at its middle index, size / 2 once it is in
        headerItems.add((recommended.size() + 1) / 2, new ThemeItem(getString(R.string.theme_title),
                String.valueOf(R.drawable.keyboard_theme_cover)));
        // With four recommended themes, this theme goes in at (4 + 1) / 2 = 2 and the header has
        // five pages. Its cover string is the drawable's resource id as text. Key 1 replaces the
        // header list and key 2 fills the grid.
        adapter.updateData(1, headerItems);
        adapter.updateData(2, recommended);

        // Skipped after recreation from saved state, so the privacy screen is not reopened on
        // rotation.
        if (savedInstanceState == null && PolicyUtils.isEuropeRegion() && !PolicyUtils.isAccepted()) {
            startActivity(new Intent(this, DataCollectionActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resolveActivity gives null when nothing handles the action, which yields UnInstall.
        // Repeating the check on every resume picks up a theme center installed while this screen
        // was in the background.
        boolean hasThemeCenter = getPackageManager()
                .resolveActivity(new Intent(THEME_CENTER_ACTION), 0) != null;
        adapter.applyStatusToViews(hasThemeCenter ? ApplyStatus.CanApply : ApplyStatus.UnInstall);
        // Refreshing here makes a choice made on DataCollectionActivity show up once that screen
        // finishes and this one resumes.
        adapter.updatePolicyRevokeVisibility();
    }
}
