package com.veltevex.napalarm.deskclock.timer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.AnimatorUtils;
import com.veltevex.napalarm.deskclock.DeskClock;
import com.veltevex.napalarm.deskclock.DeskClockFragment;
import com.veltevex.napalarm.deskclock.ItemAdapter;
import com.veltevex.napalarm.deskclock.LogUtils;
import com.veltevex.napalarm.deskclock.Utils;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.data.Timer;
import com.veltevex.napalarm.deskclock.data.TimerListener;
import com.veltevex.napalarm.deskclock.data.TimerStringFormatter;
import com.veltevex.napalarm.deskclock.timer.saved.SavedTimer;
import com.veltevex.napalarm.deskclock.timer.saved.SavedTimerHolder;
import com.veltevex.napalarm.deskclock.timer.saved.SavedTimerLoader;
import com.veltevex.napalarm.deskclock.timer.saved.SavedTimerUpdateHandler;
import com.veltevex.napalarm.deskclock.timer.saved.SavedTimerViewHolder;
import com.veltevex.napalarm.deskclock.uidata.UiDataModel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Displays count-down timers in a pager, and a setup view with a list of saved timers for
 * creating new timers.
 */
public class TimerTextFragment extends DeskClockFragment implements LoaderManager.LoaderCallbacks<List<ItemAdapter.ItemHolder<SavedTimer>>> {

    // Extra that requests the setup view.
    private static final String ACTION_TIMER_SETUP = "com.veltevex.snapalarm.deskclock.action.TIMER_SETUP";

    // Extra that names the timer to show.
    private static final String EXTRA_TIMER_ID = "com.veltevex.snapalarm.deskclock.extra.TIMER_ID";

    // Views that comprise the main UI of fragment.
    private View timerView;
    private TimerTextSetupView setupView;
    private ViewGroup setupViewGroup;
    private ViewPager pager;
    private ImageView[] pageIndicators;

    // Vertical saved timer list
    private RecyclerView savedTimerList;

    // Adapter to display saved timers
    private SaveTimerAdapter savedTimerAdapter;

    // Handles updates to saved timers
    private SavedTimerUpdateHandler updateHandler;

    // The loader for this fragment to load saved timer list
    private Loader loader;

    // Adapter that supplies a page for each timer.
    private TimerPagerAdapter pagerAdapter;

    // Reacts to page changes of the pager.
    private final TimerPageChangeListener pageChangeListener = new TimerPageChangeListener();

    // Updates the time displayed in the current timer.
    private final Runnable timeUpdateRunnable = new TimeUpdateRunnable();

    // Receives updates when timers change.
    private final TimerListener timerWatcher = new TimerWatcher();

    // The view currently shown: either the timer view or the setup view group.
    private View currentView;

    // The state of the setup view while in timer mode; saved and restored to indicate that the user
    // was previously in the process of creating a new timer.
    private Serializable setupInput;

    // True while a new timer is being added from the setup view; suppresses fab updates meanwhile.
    private boolean addingTimer;

    // Result of saving the most recently started timer in the saved timer list; applied to the list
    // when the setup view is shown again, unless the list has been loaded again meanwhile.
    private int pendingIndex;

    public TimerTextFragment() {
        super(UiDataModel.Tab.TIMERS);
    }

    /**
     * Hides the keyboard and restarts the periodic time updates.
     */
    private static void restartTimeUpdates(TimerTextFragment fragment) {
        fragment.hideKeyboard();
        fragment.stopTimeUpdates();
        // Stopping before posting keeps a single update loop. Posting without removing would start
        // a second chain of updates.
        fragment.pager.post(fragment.timeUpdateRunnable);
    }

    /**
     * @param context to create the intent
     * @return intent to display the setup view
     */
    public static Intent createSetupIntent(Context context) {
        // onStart reads this extra and removes it.
        return new Intent(context, DeskClock.class).putExtra(ACTION_TIMER_SETUP, true);
    }

    private Timer getCurrentTimer() {
        if (pager == null) {
            return null;
        }

        // Null before the view is created or when there are no timers, so every caller must check
        // for null.
        return pagerAdapter.getCount() == 0 ? null : pagerAdapter.getTimer(pager.getCurrentItem());
    }

    /**
     * Starts loading the saved timer list.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loader id 0 belongs to the saved timer list. onResume forces a reload each time the
        // loader has already started.
        loader = getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<ItemAdapter.ItemHolder<SavedTimer>>> onCreateLoader(int i, Bundle bundle) {
        return new SavedTimerLoader(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        final View v = inflater.inflate(R.layout.timer_text_fragment, parent, false);

        // The adapter and the views it manages are initialized first so they are available to be
        // modified by the base class lifecycle methods.
        pagerAdapter = new TimerPagerAdapter(getFragmentManager());

        pager = v.findViewById(R.id.vertical_view_pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

        timerView = v.findViewById(R.id.timer_view);
        setupView = v.findViewById(R.id.timer_setup);
        setupView.setFabContainer(this);
        pageIndicators = new ImageView[] {
                v.findViewById(R.id.page_indicator0),
                v.findViewById(R.id.page_indicator1),
                v.findViewById(R.id.page_indicator2),
                v.findViewById(R.id.page_indicator3),
        };

        // By registering the adapter first, it is guaranteed to receive callbacks before the
        // views are notified of data set changes.
        DataModel.instance.addTimerListener(pagerAdapter);
        DataModel.instance.addTimerListener(timerWatcher);

        if (bundle != null) {
            // The key must match the one written in onSaveInstanceState. onStart applies the input
            // once and then clears it.
            setupInput = bundle.getSerializable("timer_setup_input");
        } else {
            // Start with a clean setup view.
            setupView.reset();
        }

        // Initialize the update handler.
        updateHandler = new SavedTimerUpdateHandler();

        // Saved timer setup view
        setupViewGroup = v.findViewById(R.id.setup_view_group);

        // Initialize saved timer list
        savedTimerList = v.findViewById(R.id.saved_timer_list);
        savedTimerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        savedTimerAdapter = new SaveTimerAdapter();
        ItemClickWatcher itemClickWatcher = new ItemClickWatcher();
        SavedTimerViewHolder.Factory factory = new SavedTimerViewHolder.Factory(inflater);
        savedTimerAdapter.withViewTypes(factory, itemClickWatcher, R.layout.saved_timer_layout);
        savedTimerList.setAdapter(savedTimerAdapter);

        // -2 means no saved timer has been added yet, so the first applySetupMode skips
        // notifyDataSetChanged. After that call it is -1, which still refreshes the list on each
        // later switch to setup mode.
        pendingIndex = -2;

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregister the listeners.
        DataModel.instance.removeTimerListener(pagerAdapter);
        DataModel.instance.removeTimerListener(timerWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On resume, handle an intent that requests a specific timer.
        final Intent intent = getActivity().getIntent();
        // onStart already reads and removes this extra, so this branch acts only if the extra is
        // present again on the activity's intent after onStart has run.
        if (intent != null && intent.hasExtra(EXTRA_TIMER_ID)) {
            final int timerId = intent.getIntExtra(EXTRA_TIMER_ID, -1);
            intent.removeExtra(EXTRA_TIMER_ID); // Remove after first usage.

            final Timer timer = DataModel.instance.getTimer(timerId);
            if (timer != null) {
                // Switch to the specified timer.
                final int position = DataModel.instance.getTimers().indexOf(timer);
                pager.setCurrentItem(position);

                // Ensure timers are shown when handling a timer notification intent.
                animateSwitchView(timerView, null, false);
            }
        }

        // Reloads the saved timer list on every resume, but only after the loader has started.
        if (loader != null && loader.isStarted()) {
            loader.forceLoad();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the state required to restore the setup view.
        if (currentView == setupViewGroup) {
            // Setup input is saved only while the setup view is showing. In timer mode nothing is
            // written, so a restore falls back to the normal choice in onStart.
            setupInput = setupView.getState();
            outState.putSerializable("timer_setup_input", setupInput);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        updatePageIndicators();

        // Process the intent extras that request the setup view or a specific timer.
        boolean startSetup = false;
        int timerId = -1;
        final Intent intent = getActivity().getIntent();
        if (intent != null) {
            startSetup = intent.getBooleanExtra(ACTION_TIMER_SETUP, false);
            // The extras are removed so a later onStart with the same intent does not reopen setup
            // or jump to the timer again.
            intent.removeExtra(ACTION_TIMER_SETUP);  // Remove after first usage.
            timerId = intent.getIntExtra(EXTRA_TIMER_ID, -1);
            intent.removeExtra(EXTRA_TIMER_ID); // Remove after first usage.
        }

        // Restore one of the views that is visible, and process user intent(s) to change that state.
        if (timerId != -1) {
            // An explicit timer request wins over a setup request and over any saved setup input.
            applyTimerMode(FAB_IMMEDIATE | BUTTONS_IMMEDIATE);
        } else if (pagerAdapter.getCount() > 0 && !startSetup && setupInput == null) {
            // Timer mode is chosen only when timers exist and neither a setup request nor saved
            // setup input is pending.
            applyTimerMode(FAB_IMMEDIATE | BUTTONS_IMMEDIATE);
        } else {
            applySetupMode(FAB_IMMEDIATE | BUTTONS_IMMEDIATE);
            if (setupInput != null) {
                setupView.setState(setupInput);
                // Cleared so the restored input is applied only once.
                setupInput = null;
            }
        }

        // Switch to the most-recently-fired expired timer or the most-recently-added timer.
        if (timerId == -1) {
            // Without an explicit request, the pager moves to the most recently expired timer. If
            // there is none, it stays where it is.
            final Timer timer = DataModel.instance.getMostRecentExpiredTimer();
            timerId = timer == null ? -1 : timer.getId();
        }
        if (timerId != -1) {
            final Timer timer = DataModel.instance.getTimer(timerId);
            if (timer != null) {
                final int position = DataModel.instance.getTimers().indexOf(timer);
                pager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the repeating updates while the fragment is not visible. applyTimerMode or a timer
        // change starts them again.
        stopTimeUpdates();
    }

    /**
     * Updates the fab to the current state and animates its drawable.
     */
    @Override
    public void onMorphFab(@NonNull ImageView fab) {
        // Animated drawables are used only on N or later.
        updatePlayButton(fab, Utils.isNOrLater());
        AnimatorUtils.startDrawableAnimation(fab);
    }

    @Override
    public void onHideKeyboard() {
        hideKeyboard();
    }

    /**
     * Updates the fab to the current state without animation.
     */
    @Override
    public void onUpdateFab(@NonNull ImageView fab) {
        updatePlayButton(fab, false);
    }

    private void hideKeyboard() {
        if (setupView != null) {
            // Any exception while hiding the keyboard is swallowed, so callers always continue.
            try {
                setupView.clearInputFocus();
                IBinder token = setupView.getCurrentFocusView();
                // Without a focused view there is no window token to hide the keyboard from.
                if (token != null) {
                    final Activity activity = getActivity();
                    InputMethodManager imm;
                    try {
                        imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(token, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch(Exception e) {
            }
        }
    }

    private void stopTimeUpdates() {
        pager.removeCallbacks(timeUpdateRunnable);
    }

    /**
     * The page indicators scroll with the pager, consist of only a few dots at a time, and indicate
     * the currently selected page of the pager. The page indicators may be clipped when the pager
     * holds a large number of pages; at which point, the user may infer the existence of more pages.
     */
    private void updatePageIndicators() {
        final int selectedPage = pager.getCurrentItem();
        final int indicatorCount = pageIndicators.length;
        final int pageCount = pagerAdapter.getCount();

        // Compute the size of the sliding window.
        int windowSize = Math.min(indicatorCount, pageCount);

        // Reposition the sliding window such that the selected page is always visible.
        int first = selectedPage - (windowSize / 2);
        // With 4 indicators and 10 pages, selecting page 5 gives the window 3..6. Page 0 gives
        // -2..1, which is shifted to 0..3. Page 9 gives 7..10, which is shifted to 6..9.
        int last = first + windowSize - 1;
        if (first < 0) {
            first = 0;
            last = first + windowSize - 1;
        } else if (last >= pageCount) {
            last = pageCount - 1;
            first = last - windowSize + 1;
        }

        // Assemble the drawable ids of the states to apply to the indicators.
        int[] drawableIds = new int[indicatorCount];
        Arrays.fill(drawableIds, 0);
        // With a single page or none, every entry stays 0, so all indicators are hidden.
        if (windowSize >= 2) {
            Arrays.fill(drawableIds, 0, windowSize, R.drawable.ic_swipe_circle_dark);
            // The end dots switch to the top and bottom variants when more pages lie beyond the
            // window.
            if (first > 0) {
                drawableIds[0] = R.drawable.ic_swipe_circle_top;
            }
            if (last < pageCount - 1) {
                drawableIds[windowSize - 1] = R.drawable.ic_swipe_circle_bottom;
            }
            // selectedPage - first lies within 0..windowSize-1 because the window was positioned
            // to contain the selected page.
            drawableIds[selectedPage - first] = R.drawable.ic_swipe_circle_light;
        }

        // Apply the drawable ids to the indicators, hiding all indicators that are unused.
        for (int i = 0; i < drawableIds.length; i++) {
            final int drawableId = drawableIds[i];
            final ImageView indicator = pageIndicators[i];
            if (drawableId == 0) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
                indicator.setImageResource(drawableId);
            }
        }
    }

    /**
     * Modifies the provided fab to reflect the state of the timer represented by the pager.
     *
     * @param fab the stateful play button for the displayed timer
     */
    private void updatePlayButton(@NonNull ImageView fab, boolean canAnimate) {
        // Until onStart picks a view, currentView matches neither view, and the fab is left
        // untouched.
        if (currentView == timerView) {
            final Timer timer = getCurrentTimer();
            // There is no timer to control, so the fab is hidden but keeps its space in the
            // layout.
            if (timer == null) {
                fab.setVisibility(View.INVISIBLE);
                return;
            }

            fab.setVisibility(View.VISIBLE);
            switch (timer.getState()) {
                case RUNNING:
                    if (canAnimate) {
                        fab.setImageResource(R.drawable.ic_play_pause_animation);
                    } else {
                        fab.setImageResource(R.drawable.ic_play_pause);
                    }
                    fab.setContentDescription(fab.getResources().getString(R.string.timer_stop));
                    break;

                case PAUSED:
                    if (canAnimate) {
                        fab.setImageResource(R.drawable.ic_pause_play_animation);
                    } else {
                        fab.setImageResource(R.drawable.ic_pause_play);
                    }
                    fab.setContentDescription(fab.getResources().getString(R.string.timer_start));
                    break;

                case MISSED:
                case EXPIRED:
                    fab.setImageResource(R.drawable.ic_stop_white_24dp);
                    fab.setContentDescription(fab.getResources().getString(R.string.timer_stop));
                    break;

                case RESET:
                    if (canAnimate) {
                        fab.setImageResource(R.drawable.ic_stop_play_animation);
                    } else {
                        fab.setImageResource(R.drawable.ic_pause_play);
                    }
                    fab.setContentDescription(fab.getResources().getString(R.string.timer_start));
                    break;
            }
        } else if (currentView == setupViewGroup) {
            // The start fab appears only once the setup view holds valid input.
            if (setupView.hasValidInput()) {
                fab.setImageResource(R.drawable.ic_start_white_24dp);
                fab.setContentDescription(fab.getResources().getString(R.string.timer_start));
                fab.setVisibility(View.VISIBLE);
            } else {
                fab.setContentDescription(null);
                fab.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onRightButtonClick(@NonNull Button button) {
        if (currentView != setupViewGroup) {
            animateSwitchView(setupViewGroup, null, true);
        }
    }

    /**
     * Shows the timer view and restarts the time updates.
     */
    private void applyTimerMode(int updateTypes) {
        // Entering timer mode discards any pending setup input.
        setupInput = null;

        timerView.setVisibility(View.VISIBLE);
        setupView.setVisibility(View.GONE);
        savedTimerList.setVisibility(View.GONE);
        currentView = timerView;
        updateFab(updateTypes);

        hideKeyboard();
        stopTimeUpdates();
        pager.post(timeUpdateRunnable);
    }

    /**
     * Elevate the setup view so that the user can edit a new timer.
     */
    private void applySetupMode(int updateTypes) {
        stopTimeUpdates();

        timerView.setVisibility(View.GONE);
        setupView.setVisibility(View.VISIBLE);
        if (DataModel.instance.isSavedTimerListEnabled()) {
            savedTimerList.setVisibility(View.VISIBLE);
        } else {
            savedTimerList.setVisibility(View.GONE);
        }
        currentView = setupViewGroup;
        updateFab(updateTypes);

        // A non-negative pendingIndex is taken as a position in the adapter's items, and the item
        // there is removed. An index past the end is ignored.
        if (pendingIndex >= 0) {
            List<ItemAdapter.ItemHolder<SavedTimer>> itemHolders = savedTimerAdapter.getItems();
            if (pendingIndex < itemHolders.size()) {
                ItemAdapter.ItemHolder<SavedTimer> item = itemHolders.get(pendingIndex);
                savedTimerAdapter.removeItem(item);
            }
        }
        if (pendingIndex >= 0 || pendingIndex == -1) {
            savedTimerAdapter.notifyDataSetChanged();
        }
        // Set to -1 so a later switch to setup mode refreshes the list but removes nothing.
        pendingIndex = -1;
    }

    /**
     * Modifies the provided buttons to reflect the current view.
     *
     * @param left button to dismiss the current timer view
     */
    @Override
    public void onUpdateFabButtons(@NonNull Button left, @NonNull Button right) {
        if (currentView == timerView) {
            left.setClickable(true);
            left.setText(R.string.timer_delete);
            left.setContentDescription(left.getResources().getString(R.string.timer_delete));
            left.setVisibility(View.VISIBLE);

            right.setClickable(true);
            right.setText(R.string.timer_add_timer);
            right.setContentDescription(right.getResources().getString(R.string.timer_add_timer));
            right.setVisibility(View.VISIBLE);

        } else if (currentView == setupViewGroup) {
            left.setClickable(true);
            left.setText(R.string.timer_cancel);
            left.setContentDescription(left.getResources().getString(R.string.timer_cancel));
            // Cancel is hidden when there are no timers, since there is no timer page to go back
            // to.
            left.setVisibility(pagerAdapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);

            right.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Modifies the state of the timer represented by the current pager page. Running timers are
     * paused, paused and reset timers are started, expired and missed timers are reset or
     * deleted. In the setup view, a new timer is created and started.
     */
    @Override
    public void onFabClick(@NonNull ImageView fab) {
        if (currentView == timerView) {
            final Timer timer = getCurrentTimer();
            if (timer == null) {
                return;
            }

            final Context context = fab.getContext();
            // Remaining time is read before the state change. A length of zero or less is not
            // announced.
            final long timerLength = timer.getRemainingTime();
            switch (timer.getState()) {
                case RUNNING:
                    DataModel.instance.pauseTimer(timer);
                    if (timerLength > 0) {
                        timerView.announceForAccessibility(TimerStringFormatter.formatTimeRemaining(context,
                                R.string.timer_accessibility_stopped, timerLength, true));
                    }
                    break;
                case RESET:
                    DataModel.instance.startTimer(timer);
                    if (timerLength > 0) {
                        timerView.announceForAccessibility(TimerStringFormatter.formatTimeRemaining(context,
                                R.string.timer_accessibility_started, timerLength, true));
                    }
                    break;

                case PAUSED:
                    DataModel.instance.startTimer(timer);
                    if (timerLength > 0) {
                        timerView.announceForAccessibility(TimerStringFormatter.formatTimeRemaining(context,
                                R.string.timer_accessibility_started, timerLength, true));
                    }
                    break;
                case MISSED:
                case EXPIRED:
                    DataModel.instance.resetOrDeleteTimer(timer, R.string.label_deskclock);
                    break;
            }
        } else if (currentView == setupViewGroup) {
            // Suppresses fab updates until the new timer is created.
            addingTimer = true;
            try {
                final long timerLength = setupView.getTimeInMillis();
                final Timer newTimer = DataModel.instance.addTimer(timerLength, "", false);
                DataModel.instance.startTimer(newTimer);
                pager.setCurrentItem(0);

                // Remember the new timer length in the saved timer list.
                if (DataModel.instance.isSavedTimerListEnabled()) {
                    SavedTimer savedTimer = new SavedTimer(timerLength);
                    // The result stays in pendingIndex until applySetupMode acts on it the next
                    // time the setup view is shown.
                    pendingIndex = DataModel.instance.addSavedTimer(savedTimer);
                    // The entry goes to the top of the list only for -1 or a non-negative index.
                    // Any other negative result leaves the list unchanged.
                    if (pendingIndex == -1 || pendingIndex >= 0) {
                        savedTimerAdapter.addItem(0, new SavedTimerHolder(savedTimer));
                    }
                    updateHandler.saveTimers();
                }
            } finally {
                // Cleared in finally, so an exception from adding or starting the timer cannot
                // leave fab updates suppressed.
                addingTimer = false;
            }
            animateSwitchView(timerView, null, true);
        }
    }

    /**
     * In the timer view, deletes the current timer. In the setup view, resets the setup view and
     * returns to the timer view.
     */
    @Override
    public void onLeftButtonClick(@NonNull Button button) {
        if (currentView == timerView) {
            final Timer timer = getCurrentTimer();
            if (timer == null) {
                return;
            }

            // With more than one timer the view stays in timer mode. The timer is removed when the
            // fade-out ends, so the page change happens while the pager is invisible.
            if (pagerAdapter.getCount() > 1) {
                final long duration = UiDataModel.instance.getShortAnimationDuration();

                // Animate the visibility of the pager from visible to invisible and make the
                // real modification to the data backing the pager at the end of the animation.
                // This gives the illusion that the timer page collapses in on itself.
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(pager, View.ALPHA, 1f, 0f);
                anim1.setDuration(duration);
                anim1.setInterpolator(new DecelerateInterpolator());
                anim1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        DataModel.instance.removeTimer(timer);
                    }
                });

                // Animate the visibility of the pager from invisible to visible immediately after
                // modifying the data backing the pager. This gives the illusion that the page
                // below the deleted page rises to take the place of the deleted page.
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(pager, View.ALPHA, 0f, 1f);
                anim2.setDuration(duration);
                anim2.setInterpolator(new AccelerateInterpolator());

                // Run the two visibility animations serially.
                AnimatorSet animSet = new AnimatorSet();
                animSet.play(anim1).before(anim2);
                animSet.start();
            } else {
                // Remove the last timer, switching to setup mode.
                animateSwitchView(setupViewGroup, timer, false);
            }
            // The deletion is announced at once, although the timer itself is removed only when
            // its animation ends.
            button.announceForAccessibility(getActivity().getString(R.string.timer_deleted));

        } else if (currentView == setupViewGroup) {
            // Reset the contents of the setup view.
            setupView.reset();
            animateSwitchView(timerView, null, false);
            button.announceForAccessibility(getActivity().getString(R.string.timer_canceled));
        }
    }

    /**
     * Only a single page appears within the parent view at a time: either the setup view or the
     * timer view. This slides and fades the current view out and the incoming view in.
     *
     * @param incomingView is the view that will become visible after the animation concludes
     * @param addingTimer  is the timer to remove at the end of the transition or {@code null}
     * @param animate      {@code true} to slide the views downward, {@code false} to slide them upward
     */
    private void animateSwitchView(final View incomingView, final Timer addingTimer,
            final boolean animate) {
        // If the view is not changing, do nothing.
        if (currentView == incomingView) {
            return;
        }

        // Determine which view is entering.
        final boolean elevateTimerView = (incomingView == timerView);
        final View enterView = incomingView;

        // Ensure the incoming view is set to its end-state.
        if (elevateTimerView) {
            timerView.setVisibility(View.VISIBLE);
        } else {
            setupView.setVisibility(View.VISIBLE);
            if (DataModel.instance.isSavedTimerListEnabled()) {
                savedTimerList.setVisibility(View.VISIBLE);
            }
        }
        updateFab(BUTTONS_DISABLE);

        final long duration = UiDataModel.instance.getLongAnimationDuration();
        final ViewTreeObserver observer = incomingView.getViewTreeObserver();
        // Waits for the next pre-draw, so the incoming view has been laid out and timer_time has a
        // real height and position.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (observer.isAlive()) {
                    // The listener removes itself, so each switch starts its animation only once.
                    observer.removeOnPreDrawListener(this);
                }

                // The view that is exiting.
                final View exitView = currentView;

                // exitView is read from currentView at draw time, before the mode switch at the
                // end of the fade-out changes it.
                float translationY = 0f;

                // Find the time text associated with the expanding timer view.
                final View timeText = timerView.findViewById(R.id.timer_time);
                if (timeText != null) {
                    // The slide distance is the time text's height plus its top. For example, text
                    // 120 px tall at y=200 gives 320 px. With animate false the sign flips, so the
                    // views move the other way.
                    final float visibleHeight = timeText.getHeight();
                    final float centeredY = timeText.getY();
                    translationY = visibleHeight + centeredY;
                }
                if (!animate) {
                    translationY = -translationY;
                }

                // Assign the initial property values for the exit and enter animations.
                exitView.setTranslationY(0f);
                enterView.setTranslationY(-translationY);
                exitView.setAlpha(1f);
                enterView.setAlpha(0f);

                // Create an animatorSet for the translation of both views.
                ObjectAnimator translateUp = ObjectAnimator.ofFloat(exitView, View.TRANSLATION_Y,
                        translationY);
                ObjectAnimator translateDown = ObjectAnimator.ofFloat(enterView, View.TRANSLATION_Y,
                        0f);
                final AnimatorSet translateAnim = new AnimatorSet();
                translateAnim.playTogether(translateUp, translateDown);
                translateAnim.setDuration(duration);
                translateAnim.setInterpolator(AnimatorUtils.INTERPOLATOR_FAST_OUT_SLOW_IN);

                // Create an animator for the fade-out of the exiting view.
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(exitView, View.ALPHA, 0f);
                // The mode switch happens at the midpoint, when the exiting view is fully faded
                // and the fade-in is about to start.
                fadeOut.setDuration(duration / 2);

                // Switch the mode at the end of the fade-out.
                fadeOut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (elevateTimerView) {
                            applyTimerMode(FAB_AND_BUTTONS_IMMEDIATE);
                            // The setup view is cleared only after it has faded out, so its
                            // contents do not vanish while still visible.
                            setupView.reset();
                        } else {
                            applySetupMode(FAB_AND_BUTTONS_IMMEDIATE);
                        }

                        // This timer was removed as part of the transition; actually remove it.
                        if (addingTimer != null) {
                            // By now applySetupMode has made the setup view current, so
                            // timerRemoved does not start a second switch for the last timer.
                            DataModel.instance.removeTimer(addingTimer);
                        }
                        updateFab(FAB_IMMEDIATE | BUTTONS_IMMEDIATE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        updateFab(FAB_AND_BUTTONS_HIDE);
                    }
                });

                // Create an animator for the fade-in of the entering view.
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(enterView, View.ALPHA, 1f);
                fadeIn.setDuration(duration / 2);
                fadeIn.setStartDelay(duration / 2);

                // Run the animations together.
                AnimatorSet showHideSet = new AnimatorSet();
                showHideSet.playTogether(fadeOut, fadeIn, translateAnim);

                // Reset the all properties for all views on completion of the animation.
                showHideSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // All views are returned to neutral translation and alpha, so the next
                        // switch starts from known values.
                        timerView.setTranslationY(0f);
                        setupViewGroup.setTranslationY(0f);
                        timerView.setAlpha(1f);
                        setupViewGroup.setAlpha(1f);
                        if (DataModel.instance.isSavedTimerListEnabled()) {
                            savedTimerList.setTranslationY(0f);
                            savedTimerList.setAlpha(1f);
                        }
                    }
                });

                showHideSet.start();
                // Returning true lets this frame draw.
                return true;
            }
        });
    }

    private class TimerWatcher implements TimerListener {

        @Override
        public void timerAdded(Timer timer) {
            updatePageIndicators();

            // While onFabClick adds a timer, this skips the fab update. onFabClick clears the flag
            // afterwards.
            if (!addingTimer) {
                updateFab(FAB_IMMEDIATE | BUTTONS_IMMEDIATE);
            }
        }

        @Override
        public void timerRemoved(Timer timer) {
            updatePageIndicators();

            updateFab(FAB_IMMEDIATE | BUTTONS_IMMEDIATE);

            // If the view is in timer mode and this was the last timer, animate in setup mode.
            if (currentView == timerView && pagerAdapter.getCount() == 0) {
                // Only the timer view switches to setup mode here. A switch that is already on the
                // setup view returns early.
                animateSwitchView(setupViewGroup, null, false);
            }
        }

        @Override
        public void timerUpdated(Timer oldTimer, Timer newTimer) {
            // Ensure time updates are running appropriately.
            if (oldTimer.isReset() && !newTimer.isReset()) {
                // Leaving the reset state restarts the repeating updates, which stop on their own
                // once no timer needs them.
                restartTimeUpdates(TimerTextFragment.this);
            }

            final int position = DataModel.instance.getTimers().indexOf(newTimer);
            // A timer that just expired brings its page into view.
            if (!oldTimer.isExpired() && newTimer.isExpired()
                    && position != pager.getCurrentItem()) {
                pager.setCurrentItem(position, true);
            } else if (currentView == timerView && position == pager.getCurrentItem()) {
                // The fab is not refreshed for a change from paused to reset.
                if (oldTimer.getState() != newTimer.getState()
                        && (!oldTimer.isPaused() || !newTimer.isReset())) {
                    updateFab(FAB_MORPH);
                }
            }
        }
    }

    private class ItemClickWatcher implements ItemAdapter.OnItemClickedListener {
        @Override
        public void onItemClicked(ItemAdapter.ItemViewHolder<?> holder, int id) {
            SavedTimerHolder item = (SavedTimerHolder) holder.getItemHolder();
            SavedTimer savedTimer = item.getTimer();
            switch (id) {
                // A saved timer was selected: copy its length into the setup view.
                case 20:
                    long timeInMillis = savedTimer.getLength();
                    // Splits the length into whole hours, minutes and seconds. For example,
                    // 3,725,000 ms gives 1 h, 2 min and 5 s. Milliseconds below one second are
                    // dropped.
                    int hours = (int) (timeInMillis / (60 * 60 * 1000L));
                    timeInMillis -= hours * 60 * 60 * 1000L;
                    int min = (int) (timeInMillis / (60 * 1000L));
                    timeInMillis -= min * 60 * 1000L;
                    int sec = (int) (timeInMillis / 1000);
                    setupView.setTime(hours, min, sec);
                    break;

                // A saved timer was deleted.
                case 21:
                    savedTimerAdapter.removeItem(item);
                    updateHandler.updateTimer(savedTimer);
                    break;

                default:
                    // Only ids 20 and 21 are expected from the saved timer views.
                    LogUtils.DEFAULT_LOGGER.wtf("Saved timer click on UNDEFINED item id!");
                    break;
            }
        }
    }

    /**
     * Updates the page indicators, the fab and the time updates when the pager moves.
     */
    private class TimerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            updatePageIndicators();
            updateFab(FAB_IMMEDIATE | BUTTONS_IMMEDIATE);
            // A newly selected page gets a fresh update loop.
            restartTimeUpdates(TimerTextFragment.this);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // A drag restarts the updates, which may have stopped while the previous page no
                // longer needed them.
                restartTimeUpdates(TimerTextFragment.this);
            }
        }
    }

    /**
     * Schedule the next update of the displayed time.
     */
    private class TimeUpdateRunnable implements Runnable {

        @Override
        public void run() {
            final long currentRealtime = SystemClock.elapsedRealtime();

            // If no timer needs continuous updates, stop the repeating time updates.
            if (!pagerAdapter.updateTime()) {
                // Returning without reposting ends the loop. It runs again only when
                // restartTimeUpdates or applyTimerMode posts it.
                return;
            }

            // Schedule the next update of the time in the views.
            long delay = Math.max(0, 20 + currentRealtime - SystemClock.elapsedRealtime());
            timerView.postDelayed(this, delay);
        }
    }

    private class SaveTimerAdapter extends ItemAdapter<ItemAdapter.ItemHolder<SavedTimer>> {
        SaveTimerAdapter() { }
    }

    @Override
    public void onLoaderReset(Loader<List<ItemAdapter.ItemHolder<SavedTimer>>> loader) {
    }

    @Override
    public void onLoadFinished(Loader<List<ItemAdapter.ItemHolder<SavedTimer>>> loader,
            List<ItemAdapter.ItemHolder<SavedTimer>> data) {
        // Each load replaces the whole list with the loader's result, which holds each length
        // once: no older entry is left to remove.
        savedTimerAdapter.setItems(data);
        pendingIndex = -1;
    }
}
