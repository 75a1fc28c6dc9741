/*
 * Drives a RecyclerView for a keyboard theme detail screen: a header row holding a ViewPager of
 * themes with an apply button, then a recommend title or an error row, then two-column theme
 * covers and a load-more footer. Data arrives through updateData, which either replaces the header
 * list or appends a grid page, and the row count is recomputed from hasMore and the grid size. The
 * header and recommend view holders write their child views into adapter fields. Binding, paging
 * callbacks and applyStatusToViews act on those shared fields, so they only take effect once those
 * holders exist. Clicks go to listeners set from outside, with click type 2 for the header and 1
 * for grid covers.
 */
package cmcm.com.keyboard.themeapk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cmcm.com.keyboard.themeapk.DataCollectionActivity;
import cmcm.com.keyboard.themeapk.base.R;
import cmcm.com.keyboard.themeapk.base.ThemeDetailConstants.ApplyStatus;
import cmcm.com.keyboard.themeapk.base.view.HighlightTextView;
import cmcm.com.keyboard.themeapk.base.view.LoadingDrawable;
import cmcm.com.keyboard.themeapk.entity.ThemeItem;
import cmcm.com.keyboard.themeapk.utils.HeaderBlurTask;
import cmcm.com.keyboard.themeapk.utils.PolicyUtils;
import cmcm.com.keyboard.themeapk.utils.ViewPagerScroller;

import com.bumptech.glide.Glide;
import com.keyboard.common.userbehavior.BehaviorReporter;
import com.keyboard.common.userbehavior.BehaviorStats;
import com.keyboard.common.utils.KeyboardPackageHelper;
import com.keyboard.common.utils.TaskExecutor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ThemeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Row types returned by getItemViewType; left and right covers use different layouts but share
     * CoverViewHolder.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_RECOMMEND = 2;
    private static final int VIEW_TYPE_LOADMORE = 3;
    private static final int VIEW_TYPE_COVER_LEFT = 4;
    private static final int VIEW_TYPE_COVER_RIGHT = 5;
    private static final int VIEW_TYPE_ERROR = 6;

    /**
     * Footer mode read when binding the load-more row: 0 shows the progress bar, 1 clickable tips
     * and 2 non-clickable tips, while other values leave the footer unchanged.
     */
    private int loadMoreState = 0;
    /**
     * Set false when updateData gets a null grid page, which drops the count to two rows and turns
     * row 1 into the error row.
     */
    private boolean hasMore = true;

    private View.OnClickListener retryClickListener;
    /**
     * Scale given to header pages more than one page width from the centre.
     */
    private float minScale = 0.85f;
    /**
     * Index of the selected header page, kept by onPageSelected and reported by both header click
     * handlers instead of the clicked page's own index.
     */
    private int currentHeaderPosition = 0;

    private List<ThemeItem> headerItems;
    private List<ThemeItem> gridItems;

    /**
     * Child views of the single header or recommend row, assigned in those view holder
     * constructors and null until the rows are created; code that touches them checks for null or
     * runs only while binding the header.
     */
    private ViewPager headerPager;
    private HighlightTextView applyButton;
    private TextView hintView;
    private TextView recommendMoreView;
    private ImageView policyRevokeView;
    /**
     * Last status stored by setApplyStatus or applyStatusToViews; null is applied as UnInstall.
     */
    private ApplyStatus applyStatus;

    private ItemClickListener headerClickListener;
    private ItemClickListener gridClickListener;

    /**
     * Resource ids looked up by name in the package from KeyboardPackageHelper; getIdentifier
     * gives 0 when no resource of that name exists.
     */
    private int titleStringId;
    private int coverDrawableId;
    public ThemeRecyclerViewAdapter(Context context) {
        this.context = context;
        headerItems = new ArrayList<>();
        gridItems = new ArrayList<>();
        titleStringId = this.context.getResources().getIdentifier("theme_title", "string", KeyboardPackageHelper.getInstance().getPackageName());
        coverDrawableId = this.context.getResources().getIdentifier("keyboard_theme_cover", "drawable", KeyboardPackageHelper.getInstance().getPackageName());
    }

    /**
     * Glide loads the drawable by resource id into the view, tied to the given context's
     * lifecycle.
     */
    private void loadResImage(Context context, int resId, int placeholderId, ImageView imageView) {
        Glide.with(context)
                .load(resId)
                .into(imageView);
    }

    /**
     * Same as loadResImage but for a URL string, such as a cover or GIF link.
     */
    private void loadUrlImage(Context context, String url, int placeholderId, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    /**
     * Example: four grid items with hasMore true give 4 + 3 = 7 rows; an empty grid or hasMore
     * false gives only the header and row 1.
     */
    @Override
    public int getItemCount() {
        // header, recommend title, grid items and the load-more footer
        if (gridItems.size() != 0 && hasMore) {
            return gridItems.size() + 3;
        }
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (position == 1) {
            // Row 1 is the recommend title while hasMore is true and the error row once a null
            // grid page has cleared it.
            return hasMore ? VIEW_TYPE_RECOMMEND : VIEW_TYPE_ERROR;
        } else if (position == getItemCount() - 1) {
            return VIEW_TYPE_LOADMORE;
        } else {
            // Covers start at row 2, so the grid index is position - 2; even indexes use the left
            // layout and odd ones the right, e.g. rows 2 and 4 left, rows 3 and 5 right.
            if ((position - 2) % 2 == 0) {
                return VIEW_TYPE_COVER_LEFT;
            } else {
                return VIEW_TYPE_COVER_RIGHT;
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                // Shows or hides the revoke icon, then wires it to open DataCollectionActivity
                // with from=from_detail and report the click event.
                updatePolicyRevokeVisibility();
                policyRevokeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DataCollectionActivity.class);
                        intent.putExtra("from", "from_detail");
                        context.startActivity(intent);
                        BehaviorReporter.getInstance().reportEvent(true,
                                "cminputbeautify_gdpr_click", "click", "3");
                    }
                });

                // The cover bitmap is decoded here on the binding thread and passed with the
                // header view to HeaderBlurTask, which runs on TaskExecutor.
                TaskExecutor.getInstance().execute(new HeaderBlurTask(holder.itemView,
                        BitmapFactory.decodeResource(context.getResources(), coverDrawableId), context));

                headerPager.setPageMargin(30);
                // Pages within one width of centre shrink slightly and slide their image towards
                // the centre by position times mid; farther pages use minScale with the image
                // offset by mid.
                headerPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                    @Override
                    public void transformPage(@NonNull View page, float position) {
                        View childImage = page.findViewById(R.id.theme_header_img);
                        // mid is half the horizontal space left between the page and its image.
                        int mid = (page.getWidth() - childImage.getWidth()) / 2;
                        if (position < -1) {
                            page.setScaleX(minScale);
                            page.setScaleY(minScale);
                            childImage.setTranslationX(mid);
                        } else if (position <= 0) {
                            // The scale drops linearly across one page width, as on the right.
                            float scale = 1 + position / 15;
                            page.setScaleX(scale);
                            page.setScaleY(scale);
                            childImage.setTranslationX(-position * mid);
                        } else if (position <= 1) {
                            // Example: position 0.5 gives scale 1 - 0.5/15 ≈ 0.967 and shifts the
                            // image left by half of mid; at position 1 the scale is about 0.933.
                            float scale = 1 - position / 15;
                            page.setScaleX(scale);
                            page.setScaleY(scale);
                            childImage.setTranslationX(-position * mid);
                        } else {
                            page.setScaleX(minScale);
                            page.setScaleY(minScale);
                            childImage.setTranslationX(mid);
                        }
                    }
                });

                // A new PagerAdapter is set on each header bind and reads headerItems live, so
                // updateData can swap the list and notify it.
                headerPager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return headerItems == null ? 0 : headerItems.size();
                    }

                    @NonNull
                    @Override
                    public Object instantiateItem(@NonNull ViewGroup container, int position) {
                        View headerItem = LayoutInflater.from(context).inflate(R.layout.theme_detail_header_item, null);
                        final ThemeItem theme = headerItems.get(position);
                        ImageView themeImage = headerItem.findViewById(R.id.theme_header_img);

                        // The only page, or the middle one, carries a drawable resource id as
                        // digits in coverUrl, parsed with Integer.valueOf; e.g. with five items
                        // index 2 is loaded this way, so its coverUrl must hold a number.
                        if (headerItems != null && headerItems.size() == 1 || position == headerItems.size() / 2) {
                            loadResImage(context, Integer.valueOf(theme.coverUrl), R.drawable.loading, themeImage);
                        } else {
                            // Other pages load from a URL, preferring gifUrl and falling back to
                            // coverUrl when gifUrl is null or empty.
                            loadUrlImage(context, TextUtils.isEmpty(theme.gifUrl) ? theme.coverUrl : theme.gifUrl, R.drawable.loading, themeImage);
                        }
                        if (headerClickListener != null) {
                            // The click reports currentHeaderPosition, the selected page, which
                            // need not be this page's index.
                            themeImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (headerItems != null  && headerItems.size() != 0) {
                                        headerClickListener.onItemClick(currentHeaderPosition,
                                                headerItems.get(currentHeaderPosition), 2);
                                    }
                                }
                            });
                        }
                        // The added view is also the returned key object, matching
                        // isViewFromObject's identity check.
                        container.addView(headerItem);
                        return headerItem;
                    }

                    @Override
                    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                        container.removeView((View) object);
                    }

                    @Override
                    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                        return view == object;
                    }
                });

                // Each bind replaces the listener that an earlier bind added.
                headerPager.clearOnPageChangeListeners();
                headerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        currentHeaderPosition = position;
                        // The middle page stands for this theme: it gets the real apply status and
                        // the theme title resource, while any other page shows the next label and
                        // that item's own title.
                        if (position == headerItems.size() / 2) {
                            applyStatusToViews(applyStatus);
                            ((HeaderViewHolder) holder).titleText.setText(titleStringId);
                        } else {
                            applyButton.setText(R.string.theme_detail_btn_next);
                            ((HeaderViewHolder) holder).titleText.setText(headerItems.get(position).title);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                if (headerClickListener != null) {
                    // Like the page image click, the button reports the selected page with click
                    // type 2.
                    applyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (headerItems != null && headerItems.size() != 0) {
                                headerClickListener.onItemClick(currentHeaderPosition,
                                        headerItems.get(currentHeaderPosition), 2);
                            }
                        }
                    });

                }

                // Applies the stored status so the button matches the middle page, which
                // setCurrentItem selects below.
                applyStatusToViews(applyStatus);

                // Every %s in the uninstall text is replaced with the guide title; replaceAll
                // reads the pattern as a regex and treats $ and backslash as special in the
                // replacement.
                hintView.setText(context
                        .getString(R.string.keyboard_guide_uninstall_word)
                        .replaceAll("%s",
                                context.getString(R.string.keyboard_guide_content_title)));

                // swap in a scroller with zero duration so page changes are immediate
                try {
                    Field field = ViewPager.class.getDeclaredField("mScroller");
                    field.setAccessible(true);
                    ViewPagerScroller scroller = new ViewPagerScroller(
                            headerPager.getContext(), new AccelerateInterpolator());
                    field.set(headerPager, scroller);
                    scroller.setScrollDuration(0);
                } catch (Exception e) {
                    // keep the default scroller
                }
                // Keeps up to 11 pages on each side of the current one alive, so header pages are
                // not destroyed and re-inflated while swiping.
                headerPager.setOffscreenPageLimit(11);
                // Starts on the middle item, with no animation when the scroller swap above
                // succeeded.
                headerPager.setCurrentItem(headerItems.size() / 2);
                break;
            case VIEW_TYPE_RECOMMEND:

                break;
            case VIEW_TYPE_COVER_LEFT:
            case VIEW_TYPE_COVER_RIGHT:
                ImageView themeImage = ((CoverViewHolder) holder).coverImage;
                // The grid index skips the header and row 1.
                final ThemeItem theme = gridItems.get(position - 2);
                loadUrlImage(context, TextUtils.isEmpty(theme.gifUrl) ? theme.coverUrl : theme.gifUrl, R.drawable.loading, themeImage);
                if (gridClickListener != null) {
                    themeImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position and theme are captured per bind, so the listener reports
                            // the item this row was last bound to, with click type 1.
                            gridClickListener.onItemClick(position - 2, theme, 1);
                        }
                    });
                }
                break;
            case VIEW_TYPE_LOADMORE:
                if (loadMoreState == 0) {
                    ((LoadMoreViewHolder) holder).showLoading();
                } else if (loadMoreState == 1) {
                    ((LoadMoreViewHolder) holder).showClickableTips();
                } else if (loadMoreState == 2) {
                    ((LoadMoreViewHolder) holder).showDisabledTips();
                }
                break;
            case VIEW_TYPE_ERROR:
                // The retry listener goes on the whole error row; with none set, no click action
                // is added here.
                if (retryClickListener != null) {
                    ((ErrorViewHolder) holder).errorView.setOnClickListener(retryClickListener);
                }
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Each row type has its own layout and holder; left and right covers differ only in
        // layout.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                view = inflater.inflate(R.layout.theme_detail_header, parent , false);
                return new HeaderViewHolder(view);
            case VIEW_TYPE_RECOMMEND:
                view = inflater.inflate(R.layout.theme_detail_recommend_header, parent, false);
                return new RecommendViewHolder(view);
            case VIEW_TYPE_COVER_LEFT:
                view = inflater.inflate(R.layout.theme_detail_grid_left_item, null, false);
                return new CoverViewHolder(view);
            case VIEW_TYPE_LOADMORE:
                view = inflater.inflate(R.layout.loadmore_view, parent, false);
                return new LoadMoreViewHolder(view);
            case VIEW_TYPE_ERROR:
                view = inflater.inflate(R.layout.theme_recommend_error, parent, false);
                return new ErrorViewHolder(view);
            // Unknown types fall back to the right cover layout.
            case VIEW_TYPE_COVER_RIGHT:
            default:
                view = inflater.inflate(R.layout.theme_detail_grid_right_item, null, false);
                return new CoverViewHolder(view);
        }
    }

    public void updatePolicyRevokeVisibility() {
        if (policyRevokeView == null) {
            return;
        }
        // The revoke icon shows only when the policy has been accepted and the region is in
        // Europe; otherwise it is removed from layout.
        boolean showRevokeButton = PolicyUtils.isAccepted() && PolicyUtils.isEuropeRegion();
        policyRevokeView.setVisibility(showRevokeButton ? View.VISIBLE : View.GONE);
    }

    /**
     * updateType 1 replaces the header list, 2 handles a grid page, and other values do nothing.
     */
    public void updateData(int updateType, List<ThemeItem> themeItems) {
        if (updateType == 1) {
            // Keeps the caller's list as given and recentres the pager on its middle item if the
            // header row exists.
            headerItems = themeItems;
            if (headerPager != null) {
                headerPager.getAdapter().notifyDataSetChanged();
                headerPager.setCurrentItem(headerItems.size() / 2);
            }
        } else if (updateType == 2) {
            // A null page means no more data: hasMore turns false and the grid is emptied, leaving
            // two rows with the error row at index 1.
            if (themeItems == null) {
                hasMore = false;
                if (gridItems!= null) {
                    gridItems.clear();
                }
            } else {
                hasMore = true;
                if (gridItems != null) {
                    // A non-null page, even an empty one, sets hasMore and is appended after
                    // earlier pages.
                    gridItems.addAll(themeItems);
                } else {
                    gridItems = themeItems;
                }
            }
            // Full refresh so the count and row types are recomputed from the new grid size and
            // hasMore.
            notifyDataSetChanged();
        }
    }

    /**
     * clickType is 2 for header page or button clicks and 1 for grid covers; position is the
     * header page index or the grid index.
     */
    public interface ItemClickListener {
        void onItemClick(int position, ThemeItem themeItem, int clickType);
    }

    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        /**
         * Besides its title view, the constructor publishes the header views into adapter fields
         * used by onBindViewHolder, onPageSelected and applyStatusToViews.
         */
        private HeaderViewHolder(View itemView) {
            super(itemView);
            headerPager = itemView.findViewById(R.id.theme_header_view_pager);
            applyButton = itemView.findViewById(R.id.theme_apk_apply);
            hintView = itemView.findViewById(R.id.hint_info);
            titleText = itemView.findViewById(R.id.theme_name_tx);
            policyRevokeView = itemView.findViewById(R.id.iv_europe_policy_revoke);
        }
    }

    private class RecommendViewHolder extends RecyclerView.ViewHolder {

        RecommendViewHolder(View itemView) {
            super(itemView);
            // The link starts an activity through the implicit theme center action, then reports
            // the click.
            recommendMoreView = itemView.findViewById(R.id.recommend_more);
            recommendMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("cmcm.keyboard.theme.center");
                    context.startActivity(intent);
                    BehaviorStats.reportEvent(true, "cminputbeautify_more_click", "action", "1");
                }
            });
            // Applies the stored status right away so the link's visibility is correct as soon as
            // the row exists.
            applyStatusToViews(applyStatus);
        }
    }

    private class CoverViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        CoverViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.theme_cover_img);
        }
    }

    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progressBar;
        private final TextView tipsText;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.loadmore_progress);
            // LoadingDrawable replaces the default indeterminate spinner.
            progressBar.setIndeterminateDrawable(new LoadingDrawable(itemView.getContext(), 3));

            tipsText = itemView.findViewById(R.id.loadmore_tips);
        }

        /**
         * Hides the spinner and shows the tips text; isClickable only changes whether the text
         * accepts clicks, since both callers pass the same string.
         */
        private void showTips(boolean isClickable, int stringId) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (tipsText != null) {
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setClickable(isClickable);
                tipsText.setText(stringId);
            }
        }

        public void showLoading() {
            progressBar.setVisibility(View.VISIBLE);
            tipsText.setVisibility(View.GONE);
        }

        public void showClickableTips() {
            showTips(true, R.string.theme_you_may_also_like);
        }

        public void showDisabledTips() {
            showTips(false, R.string.theme_you_may_also_like);
        }
    }

    private class ErrorViewHolder extends RecyclerView.ViewHolder {
        View errorView;
        ErrorViewHolder(View itemView) {
            super(itemView);
            errorView = itemView;
        }
    }

    public void setRetryClickListener(View.OnClickListener listener) {
        retryClickListener = listener;
    }

    public void setGridClickListener(ItemClickListener listener) {
        gridClickListener = listener;
    }

    /**
     * Only stores the status; views change on the next header bind or applyStatusToViews call.
     */
    public void setApplyStatus(ApplyStatus applyStatus) {
        this.applyStatus = applyStatus;
    }

    public void setHeaderClickListener(ItemClickListener listener) {
        headerClickListener = listener;
    }

    /**
     * Stores the status and updates whichever of hint, link and button exist: CanApply hides the
     * hint, shows the recommend link and labels the button apply, while any other status does the
     * reverse with the next label.
     */
    public void applyStatusToViews(ApplyStatus status) {
        if (status == null) {
            status = ApplyStatus.UnInstall;
        }
        applyStatus = status;
        if (hintView != null) {
            if (status == ApplyStatus.CanApply) {
                hintView.setVisibility(View.GONE);
            } else {
                hintView.setVisibility(View.VISIBLE);
            }
        }

        if (recommendMoreView != null) {
            if (status == ApplyStatus.CanApply) {
                recommendMoreView.setVisibility(View.VISIBLE);
            } else {
                recommendMoreView.setVisibility(View.GONE);
            }
        }

        if (applyButton != null) {
            applyButton.setText(status == ApplyStatus.CanApply
                    ? R.string.theme_detail_btn_apply : R.string.theme_detail_btn_next);
        }
    }
}
