/*
 * Shows a forum module's statistics as a themed card list inside a fragment. When the activity is
 * created, the fragment reads the module id from its arguments, looks up the forum account, hides
 * the card and the empty view, and starts StatisticsLoadTask; the refresh menu item and a result
 * with request code 111 start it again. The task loads the forum config if needed and then the
 * statistics off the UI thread. Back on the UI thread it turns each non-null counter into a
 * label/value pair, hands the pairs to a StatisticsListCard and fades the progress bar out. The
 * card builds one StatisticsRowCard per pair under a ListHeaderCard, and layouts and colors follow
 * the PrimaryBgColor setting throughout.
 */
package com.wellaren.forum.stats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.model.LabelValue;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.service.forum.ForumResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tv.channel.frequency.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Account for moduleId, looked up in onActivityCreated; loadStats checks its forumConfig to
     * decide whether the config must be loaded before the statistics.
     */
    private ForumAccount account;

    /**
     * Most recent load task; the refresh item checks its status so that a second load is not
     * started while one is running.
     */
    private StatisticsLoadTask loadTask;

    /**
     * Shown in place of statsCard when a load fails or yields no counters; both views are found in
     * the activity's view tree, not through getView().
     */
    private TextView emptyView;

    private CardViewNative statsCard;

    /**
     * Module id from the ARG_MODULE_ID argument; every forumManager call in this fragment is keyed
     * by it.
     */
    protected long moduleId;

    protected ApplicationContext app;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true);

        // Gives access to the config manager and forum manager used by the fragment, the task and
        // the card.
        app = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" selects the dark layout; any other value falls back to the
        // light one.
        if (app.configManager.config.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent, so the arguments must carry
        // ARG_MODULE_ID for the right account to be found.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = app.forumManager.getAccount(moduleId);
        statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        // Both views stay hidden until the first load's onPostExecute decides which one to show.
        statsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // Each activity creation starts one load.
        loadTask = new StatisticsLoadTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem item = menu.findItem(R.id.menu_refresh);
            // parseColor throws on a malformed color string; the catch logs it and leaves the icon
            // from the menu resource.
            int actionBarBgColor = Color.parseColor(app.configManager.config.ActionBarBgColor);

            // A white contrast color means a dark action bar, so the white refresh icon is used;
            // any other contrast color gets the black one.
            if (ColorUtils.getContrastColor(actionBarBgColor) == Color.WHITE) {
                item.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                item.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLog.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A tap during a load is ignored: a new task is made only when none exists or the
                // last one has reached FINISHED.
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute();
                }
                break;
            default:
                break;
        }

        // The superclass result is returned for every item, including refresh.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 reloads the statistics; other results are left to the superclass.
        if (requestCode == 111) {
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

    /**
     * View animations do not change a view's real visibility, so the bar would show again after
     * fading; this listener sets it to GONE when the fade ends.
     */
    final class FadeOutListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private final class StatisticsLoadTask extends BackgroundTask {
        @Override
        protected final void onPreExecute() {
            // getView() can be null here; the resulting exception is caught and logged, and the
            // load still runs without a visible spinner.
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLog.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // Runs off the UI thread; the result is a ForumResult or null.
            return loadStats();
        }

        @Override
        protected final void onPostExecute(Object result) {
            ForumResult<ForumStatistics> loadResult = (ForumResult<ForumStatistics>) result;

            // Once the fragment is detached, getString and the fragment's views are unusable, so
            // the result is dropped, including the progress fade.
            if (!ForumStatisticsFragment.this.isAdded()) {
                return;
            }

            //failure
            if (loadResult == null || !loadResult.success || loadResult.data == null) {
                // A null result, success being false and missing data all count as failure, and
                // the empty view replaces the card.
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // The toast appears only when the failure carries a non-empty message.
                if (loadResult != null && loadResult.message != null && loadResult.message.length() > 0) {
                    Toast.makeText(ForumStatisticsFragment.this.getActivity(), loadResult.message, Toast.LENGTH_LONG).show();
                }
            } else {
                // Formats with the default locale's grouping, e.g. a totalPosts of 1234567 shows
                // as "1,234,567" in an English locale.
                DecimalFormat df = new DecimalFormat();

                List<LabelValue> items = new ArrayList<LabelValue>();

                // Each of the six counters becomes a row only when non-null, always in this fixed
                // order, so a missing counter leaves no gap.
                if (loadResult.data.totalThreads != null) {
                    LabelValue item = new LabelValue();
                    item.label = getString(R.string.total_threads);
                    item.value = df.format(loadResult.data.totalThreads);
                    items.add(item);
                }
                if (loadResult.data.totalPosts != null) {
                    LabelValue item = new LabelValue();
                    item.label = getString(R.string.total_posts);
                    item.value = df.format(loadResult.data.totalPosts);
                    items.add(item);
                }
                if (loadResult.data.totalMembers != null) {
                    LabelValue item = new LabelValue();
                    item.label = getString(R.string.total_members);
                    item.value = df.format(loadResult.data.totalMembers);
                    items.add(item);
                }
                if (loadResult.data.activeMembers != null) {
                    LabelValue item = new LabelValue();
                    item.label = getString(R.string.active_members);
                    item.value = df.format(loadResult.data.activeMembers);
                    items.add(item);
                }
                if (loadResult.data.totalOnline != null) {
                    LabelValue item = new LabelValue();
                    item.label = getString(R.string.total_online);
                    item.value = df.format(loadResult.data.totalOnline);
                    items.add(item);
                }
                if (loadResult.data.guestOnline != null) {
                    LabelValue item = new LabelValue();
                    item.label = getString(R.string.guest_online);
                    item.value = df.format(loadResult.data.guestOnline);
                    items.add(item);
                }

                // A successful load whose counters are all null still shows the empty view.
                if (items.size() > 0) {
                    StatisticsListCard statisticsCard = new StatisticsListCard(app);
                    statisticsCard.items = items;
                    statisticsCard.w();

                    // The first load attaches the card with setCard; later loads pass the new card
                    // to the view's a method instead.
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(statisticsCard);
                    } else {
                        statsCard.a(statisticsCard);
                    }

                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            // Runs after both branches; the bar fades out and FadeOutListener then hides it,
            // skipped if the view has already been destroyed.
            try {
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeOutAnimation.setAnimationListener(new FadeOutListener(progressBar));
                    progressBar.startAnimation(fadeOutAnimation);
                }
            } catch (Exception ex) {
                ErrorLog.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
            //# Not used
        }

        /**
         * Any exception, including one from loadConfig that then skips getStatistics, is logged
         * and leaves the result null, which onPostExecute treats as a failure.
         */
        private ForumResult<ForumStatistics> loadStats() {
            ForumResult<ForumStatistics> result = null;

            try {
                // Load the forum configuration first if it is missing
                if (account.forumConfig == null) {
                    app.forumManager.loadConfig(moduleId);
                }

                result = app.forumManager.getStatistics(moduleId);
            } catch (Exception e) {
                ErrorLog.log(e);
            }

            return result;
        }
    }

    //###############################################
    //###############################################
    //############## Statistics List Card
    //###############################################
    //###############################################

    public final class StatisticsListCard extends a_2 {
        /**
         * Rebuilt from items each time c() runs.
         */
        private List<a_2.c_2> rows;

        /**
         * Label/value pairs set by onPostExecute before w() is called; c() iterates them, so they
         * must be non-null by the time c() runs.
         */
        List<LabelValue> items;

        /**
         * Constructor
         *
         * @param context
         */
        public StatisticsListCard(Context context) {
            super(context);
        }

        /**
         * Initialize
         */
        @Override
        protected final void b() {
            a(false);
        }

        /**
         * Initializes the header.
         */
        @Override
        protected final i a() {
            // The title comes from the statistics string; iconUrl is not set here, so on its own
            // the header image is hidden.
            ListHeaderCard header = new ListHeaderCard(v);
            header.A = getString(R.string.statistics);
            return header;
        }

        /**
         * Return a List of Rows,in order to automatically generate inner view
         */
        @Override
        protected final List<a_2.c_2> c() {
            // One row per item in the same order as items, each with the same grey list icon.
            rows = new ArrayList<a_2.c_2>();
            for (LabelValue item : items) {
                StatisticsRowCard row = new StatisticsRowCard(this);
                row.label = item.label;
                row.value = item.value;

                row.iconRes = R.drawable.ic_view_list_grey600_18dp;

                rows.add(row);
            }
            return rows;
        }

        /**
         * Row holding a statistic label and its value
         */
        public final class StatisticsRowCard extends a_2.a_3 {
            /**
             * Label, value and icon are copied from a LabelValue in c() and read when the row view
             * is filled.
             */
            public String label;

            public String value;

            public int iconRes;

            public StatisticsRowCard(b_2 parentCard) {
                super(parentCard);

                //For children listener
                a(new a_2.d_2() {
                    @Override
                    public final void a(a_2.c_2 row) {
                        // Show toast
                        StatisticsRowCard statisticsRow = (StatisticsRowCard) row;
                        // The cast holds because c() only builds StatisticsRowCard rows; the toast
                        // shows the full value, which the row view shortens when it is over 20
                        // characters.
                        Toast.makeText(ForumStatisticsFragment.this.app, statisticsRow.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        /**
         * Custom layout for the items of the list
         */
        @Override
        public final int d() {
            // Rows follow the same rule as the fragment layout: only "DARK" picks the dark item
            // layout.
            if (app.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        /**
         * Custom view for the items of the list
         */
        @Override
        public final View a(a_2.c_2 object, View convertView) {
            // Inflation has been already managed. We must only retrieve references of custom Views.

            TextView mLabel = (TextView) convertView.findViewById(R.id.row_label);
            // The ids must exist in both the dark and the light item layouts.
            TextView mValue = (TextView) convertView.findViewById(R.id.row_value);
            ImageView mIcon = (ImageView) convertView.findViewById(R.id.icon);

            StatisticsRowCard mObject = (StatisticsRowCard) object;

            mLabel.setText(mObject.label);
            // Values longer than 20 characters are cut to their first 19 plus "...", e.g. a
            // 25-character value shows as 22 characters.
            if (mObject.value.length() > 20) {
                mValue.setText(mObject.value.substring(0, 19) + "...");
            } else {
                mValue.setText(mObject.value);
            }
            mIcon.setImageResource(mObject.iconRes);
            // Tints the icon a light blue at alpha 200 of 255, the same for both themes.
            mIcon.setColorFilter(Color.argb(200, 60, 178, 239));


            return convertView;
        }

        //###############################################
        //###############################################
        //############## List Header
        //###############################################
        //###############################################
        public final class ListHeaderCard extends i {
            /**
             * Only read when the header view is filled; null or empty hides the header image.
             */
            public String iconUrl;

            public ListHeaderCard(Context context) {
                // Both themes use this one header layout; only the title color changes.
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                // A null view or a missing image or title view is skipped, not treated as an
                // error.
                if (view != null) {
                    SimpleDraweeView headerImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (headerImageView != null) {
                        //Set Header image
                        if (TextUtils.isEmpty(iconUrl)) {
                            headerImageView.setVisibility(View.GONE);
                        } else {
                            try {
                                // Builds an image controller for the parsed URL, handing in the
                                // view's current controller; any exception is logged and the image
                                // is left as it was.
                                headerImageView.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a()).a(false)
                                        .a(headerImageView.getController()).c());
                            } catch (Exception ex) {
                                ErrorLog.log(ex);
                            }
                        }
                    }
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // A holds the text that StatisticsListCard.a() assigns, the statistics
                        // string.
                        title.setText(A);

                        // The title color follows the same "DARK" check as the layouts.
                        if (app.configManager.config.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(app.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(app.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }
}
