/*
 * Drives the launched detail screen under Robolectric and reads rows by adapter position. Position
 * 0 is the header with its pager and apply button, 1 is the recommend row, 2 to 5 are the four
 * resource covers and 6 is the footer spinner. startApp can register a theme-center activity
 * before launch; it keeps the controller, list and adapter, then lets background work settle.
 * Tests that change state afterwards pause and resume the controller so onResume runs again. The
 * recorder listener flattens each click into position, title and click type.
 */
package cmcm.com.keyboard.themeapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cmcm.com.keyboard.themeapk.adapter.ThemeRecyclerViewAdapter;
import cmcm.com.keyboard.themeapk.base.R;
import cmcm.com.keyboard.themeapk.base.view.LoadingDrawable;
import cmcm.com.keyboard.themeapk.entity.ThemeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeDetailActivityTest {
    private ActivityController<? extends Activity> controller;
    private RecyclerView list;
    private ThemeRecyclerViewAdapter adapter;
    /**
     * Each click adds three entries, so the tests compare the whole list with one asList.
     */
    private final List<Object> clicks = new ArrayList<>();
    private final ThemeRecyclerViewAdapter.ItemClickListener recorder = new ThemeRecyclerViewAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, ThemeItem themeItem, int clickType) {
            clicks.addAll(Arrays.asList(position, themeItem.title, clickType));
        }
    };

    /**
     * The filter matches the action ThemeDetailActivity resolves in onResume, so the next resume
     * sees a theme center and applies CanApply.
     */
    private static void addThemeCenter() throws Exception {
        ComponentName center = new ComponentName("com.keyboard", "com.keyboard.ThemeCenter");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(center);
        packageManager.addIntentFilterForActivity(center, new IntentFilter("cmcm.keyboard.theme.center"));
    }

    /**
     * The theme center must be added before launch, because setup already runs onResume. The list
     * is the content view's first child because onCreate sets the RecyclerView as the content
     * view.
     */
    private Activity startApp(boolean withThemeCenter) throws Exception {
        if (withThemeCenter) {
            addThemeCenter();
        }
        controller = ThemeAppLauncher.launch();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        list = (RecyclerView) content.getChildAt(0);
        adapter = (ThemeRecyclerViewAdapter) list.getAdapter();
        // Settling lets the blurred header and image loading finish before any assertion reads
        // them.
        ThemeAppLauncher.settle();
        return controller.get();
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows not laid out, so only rows that are
     * on screen can be read this way.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private <T extends View> T header(int id) {
        return row(0).findViewById(id);
    }

    @Test
    public void startShowsThemeInMiddleOfPagerAndRecommendedGrid() throws Exception {
        startApp(false);
        ViewPager pager = header(R.id.theme_header_view_pager);
        // The pager has four recommended pages plus this theme, which onCreate inserts at (4 + 1)
        // / 2 = 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(5, pager.getChildCount());
        for (int page = 0; page < 5; page++) {
            assertNotNull(((ImageView) pager.getChildAt(page).findViewById(R.id.theme_header_img)).getDrawable());
        }
        assertEquals("Aurora", ((TextView) header(R.id.theme_name_tx)).getText().toString());
        assertTrue(row(0).getBackground() instanceof BitmapDrawable);
        // The default test locale is not in the European list, so the revoke icon stays hidden.
        assertEquals(View.GONE, header(R.id.iv_europe_policy_revoke).getVisibility());
        // The seven rows are the header, the recommend row, four covers and the footer.
        assertEquals(7, adapter.getItemCount());
        for (int position = 2; position <= 5; position++) {
            ImageView cover = row(position).findViewById(R.id.theme_cover_img);
            assertNotNull(cover.getDrawable());
        }
        // The header spans both columns and a cover one, as the span lookup decides.
        assertEquals(list.getWidth(), row(0).getWidth());
        assertEquals(list.getWidth() / 2, row(2).getWidth());
        assertTrue(row(2).getPaddingLeft() > row(3).getPaddingLeft());
        ProgressBar spinner = row(6).findViewById(R.id.loadmore_progress);
        spinner.draw(new Canvas(Bitmap.createBitmap(spinner.getWidth(), spinner.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(((LoadingDrawable) spinner.getIndeterminateDrawable()).isRunning());
    }

    @Test
    public void applyStatusFollowsTheKeyboardsThemeCenter() throws Exception {
        startApp(false);
        TextView button = header(R.id.theme_apk_apply);
        TextView hint = header(R.id.hint_info);
        View recommendMore = row(1).findViewById(R.id.recommend_more);
        // Without a theme center, the button reads Next, the install hint shows and the more link
        // is hidden.
        assertEquals("Next", button.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Install the keyboard to apply this theme.", hint.getText().toString());
        assertEquals(View.GONE, recommendMore.getVisibility());

        addThemeCenter();
        // pause then resume runs onResume again, which now resolves the registered action.
        controller.pause().resume();
        assertEquals("Apply", button.getText().toString());
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.VISIBLE, recommendMore.getVisibility());
    }

    @Test
    public void otherPagesShowNextAndTheirOwnTitle() throws Exception {
        startApp(true);
        ViewPager pager = header(R.id.theme_header_view_pager);
        TextView button = header(R.id.theme_apk_apply);
        TextView title = header(R.id.theme_name_tx);
        // Only the middle page, this theme, shows Apply; any other page shows Next with its own
        // title.
        pager.setCurrentItem(0);
        assertEquals("Next", button.getText().toString());
        assertEquals("Ocean", title.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("Apply", button.getText().toString());
        assertEquals("Aurora", title.getText().toString());
    }

    @Test
    public void headerClickReportsCurrentPageUnlessHeaderIsEmpty() throws Exception {
        startApp(false);
        adapter.setHeaderClickListener(recorder);
        // The listener is set after binding, so the header is rebound and settled before the click
        // can reach it.
        adapter.notifyItemChanged(0);
        ThemeAppLauncher.settle();
        ViewPager pager = header(R.id.theme_header_view_pager);
        pager.setCurrentItem(3);
        header(R.id.theme_apk_apply).performClick();
        // The current page index 3 and its title are reported, with click type 2 for the header.
        assertEquals(Arrays.<Object>asList(3, "Sunset", 2), clicks);

        clicks.clear();
        // After an empty header list, the apply click reports nothing.
        adapter.updateData(1, new ArrayList<ThemeItem>());
        header(R.id.theme_apk_apply).performClick();
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void gridCoverClickReportsGridIndex() throws Exception {
        startApp(false);
        adapter.setGridClickListener(recorder);
        // Every row is rebound so the covers pick up the grid listener.
        adapter.notifyDataSetChanged();
        ThemeAppLauncher.settle();
        row(3).findViewById(R.id.theme_cover_img).performClick();
        // Adapter position 3 minus the two leading rows gives grid index 1, reported with click
        // type 1.
        assertEquals(Arrays.<Object>asList(1, "Forest", 1), clicks);
    }

    @Test
    public void recommendMoreOpensThemeCenter() throws Exception {
        Activity activity = startApp(true);
        row(1).findViewById(R.id.recommend_more).performClick();
        assertEquals("cmcm.keyboard.theme.center", shadowOf(activity).getNextStartedActivity().getAction());
        // The more link starts the theme-center action and logs its event under the BehaviorStats
        // tag.
        assertTrue(ShadowLog.getLogsForTag("BehaviorStats").get(0).msg.contains("cminputbeautify_more_click"));
    }

    @Test
    @Config(qualifiers = "+de-rDE")
    public void privacyIconFollowsTheChoiceMadeOnThePrivacyScreen() throws Exception {
        Activity activity = startApp(false);
        // Agreeing and then resuming the detail screen makes the revoke icon visible.
        chooseOnPrivacyScreen(shadowOf(activity).getNextStartedActivity(), "Agree");
        controller.pause().resume();
        View revoke = header(R.id.iv_europe_policy_revoke);
        assertEquals(View.VISIBLE, revoke.getVisibility());

        revoke.performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        // The revoke icon reopens the privacy screen with extra from=from_detail and logs a gdpr
        // event. Choosing Revoke there and resuming hides the icon again.
        assertEquals("from_detail", privacy.getStringExtra("from"));
        assertTrue(ShadowLog.getLogsForTag("BehaviorReporter").get(0).msg.contains("cminputbeautify_gdpr_click"));
        chooseOnPrivacyScreen(privacy, "Revoke");
        controller.pause().resume();
        assertEquals(View.GONE, revoke.getVisibility());
    }

    /**
     * Builds the started intent into a real DataCollectionActivity, checks the button label,
     * clicks it and expects the screen to finish.
     */
    private static void chooseOnPrivacyScreen(Intent intent, String label) {
        assertEquals(DataCollectionActivity.class.getName(), intent.getComponent().getClassName());
        Activity privacy = Robolectric.buildActivity(DataCollectionActivity.class, intent).setup().get();
        TextView button = privacy.findViewById(R.id.data_collection_button);
        assertEquals(label, button.getText().toString());
        button.performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void updatingHeaderReplacesItemsAndRecentresPager() throws Exception {
        startApp(false);
        adapter.updateData(1, Arrays.asList(new ThemeItem("A", "a"), new ThemeItem("B", "b"), new ThemeItem("C", "c")));
        ViewPager pager = header(R.id.theme_header_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Three new header items recentre the pager at index 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void gridUpdatesAppendOrTurnToRetryableError() throws Exception {
        startApp(false);
        adapter.updateData(2, Arrays.asList(new ThemeItem("Mint", "mint")));
        // One appended theme after four gives eight rows.
        assertEquals(8, adapter.getItemCount());

        final List<View> retries = new ArrayList<>();
        adapter.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retries.add(v);
            }
        });
        // A null grid list collapses the grid into one error row after the header, two rows in
        // all. Clicking that row goes to the retry listener.
        adapter.updateData(2, null);
        ThemeAppLauncher.settle();
        assertEquals(2, adapter.getItemCount());
        assertEquals("Could not load themes. Tap to retry.", ((TextView) row(1)).getText().toString());
        row(1).performClick();
        assertEquals(1, retries.size());
    }
}
