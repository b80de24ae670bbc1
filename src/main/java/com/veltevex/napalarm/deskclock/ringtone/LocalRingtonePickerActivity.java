/*
 * Lets the user pick a music track on the device as an alarm ringtone, from a searchable list with
 * tap-to-preview. The loader's list arrives in onLoadFinished. It is kept unfiltered in
 * SongAdapter.songs and shown filtered by the current search text, and query changes filter it
 * again. Row taps go through ItemClickWatcher: choose returns the track's uri with the in-app
 * action and finishes, while play and stop move the single preview, tracked by playingUri, between
 * holders through startPreview and stopPreview. A uri returned to onActivityResult under
 * REQUEST_CODE_MUSIC_PICK is passed back with the other action. Any preview is stopped in onStop
 * and before another activity starts.
 */
package com.veltevex.napalarm.deskclock.ringtone;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.BaseActivity;
import com.veltevex.napalarm.deskclock.DropShadowController;
import com.veltevex.napalarm.deskclock.ItemAdapter;
import com.veltevex.napalarm.deskclock.LogUtils;
import com.veltevex.napalarm.deskclock.RingtonePreviewKlaxon;
import com.veltevex.napalarm.deskclock.actionbarmenu.MenuItemController;
import com.veltevex.napalarm.deskclock.actionbarmenu.MenuItemControllerFactory;
import com.veltevex.napalarm.deskclock.actionbarmenu.NavUpMenuItemController;
import com.veltevex.napalarm.deskclock.actionbarmenu.OpenAudioDocumentMenuItemController;
import com.veltevex.napalarm.deskclock.actionbarmenu.OptionsMenuManager;
import com.veltevex.napalarm.deskclock.actionbarmenu.SearchMenuItemController;
import com.veltevex.napalarm.deskclock.tracker.GaTracker;

import java.util.ArrayList;
import java.util.List;

public class LocalRingtonePickerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<ItemAdapter.ItemHolder<Uri>>> {
    public static final LogUtils.Logger logger = new LogUtils.Logger("LocalRingtonePickerActivity");

    /**
     * This is the only request code onActivityResult acts on; results for any other code are just
     * logged.
     */
    private static final int REQUEST_CODE_MUSIC_PICK = 1;
    /**
     * The action on the result intent tells the caller whether the uri came from another
     * activity's result or from this list.
     */
    private static final String LOAD_LOCAL_RINGTONE_ACTION_ANDROID_PROVIDER = "lRPA_action_from_android_provider";
    private static final String LOAD_LOCAL_RINGTONE_ACTION_IN_APP_PROVIDER = "lRPA_action_from_in_app_provider";


    /**
     * Holds the currently shown items, and in songs the full loaded list.
     */
    public SongAdapter songAdapter;

    public RecyclerView recyclerView;
    /**
     * Set only between onResume and onPause: onPause stops and clears it, and onResume builds a
     * new one.
     */
    public DropShadowController dropShadow;

    /**
     * Uri of the selected holder. findPlayingHolder matches items against it, and it becomes null
     * when stopPreview also deselects.
     */
    public Uri playingUri;

    public OptionsMenuManager optionsMenu;
    public SearchMenuItemController searchMenuItem;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped without logging, whatever its request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_MUSIC_PICK:
                // Getting the uri from the content resolver result intent
                Uri uri = data == null ? null : data.getData();
                // Exit if uri is null
                if (uri == null) {
                    logger.e("Uri is null");
                    return;
                }

                // Flag to hold if read permission is granted or not.
                final int takeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                // Check if read permission is still available
                if (takeFlags != Intent.FLAG_GRANT_READ_URI_PERMISSION) {
                    logger.e("Permission not granted");
                    return;
                }
                // The returned intent is passed back with only its action replaced, so its data
                // uri and flags stay as delivered.
                setResult(Activity.RESULT_OK, data.setAction(LOAD_LOCAL_RINGTONE_ACTION_ANDROID_PROVIDER));
                this.finish();
                break;
            default:
                logger.debug("Could not detect request code: " + requestCode);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_ringtone_picker);

        BaseActivity.setupActionBar(this);
        final Context context = getApplicationContext();
        final Intent intent = getIntent();
        setTitle(context.getString(R.string.custom_local_ringtone_picker_title));

        final LayoutInflater layoutInflater = getLayoutInflater();
        // The adapter has one view type, the local song row. Its rows are built by
        // LocalRingtoneViewHolder.Factory and report clicks to ItemClickWatcher.
        final ItemClickWatcher ringtonePickerHandler = new ItemClickWatcher();

        final LocalRingtoneViewHolder.Factory viewHolderFactory
                = new LocalRingtoneViewHolder.Factory(layoutInflater);

        songAdapter = new SongAdapter();
        songAdapter.withViewTypes(viewHolderFactory, ringtonePickerHandler, R.layout.local_ringtone_item_sound);

        recyclerView = findViewById(R.id.ringtone_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(songAdapter);
        // With no item animator, rows redrawn by notifyItemChanged on preview changes are updated
        // without change animations.
        recyclerView.setItemAnimator(null);

        // Loader id 0 is built by onCreateLoader as a LocalRingtoneLoader, and its list arrives in
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

        // Set up the menu items.
        searchMenuItem = new SearchMenuItemController(getSupportActionBar().getThemedContext(),
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submit handling to SearchView's default
                        // behaviour.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // The text is stored first because isSearching and onResume read the query
                        // back from the controller.
                        getSearchMenuItemController(LocalRingtonePickerActivity.this).setQueryText(newText);
                        // Any running preview is stopped but stays selected before the list is
                        // narrowed.
                        updatePreview(LocalRingtonePickerActivity.this, findPlayingHolder(), false);
                        getSongAdapter(LocalRingtonePickerActivity.this).filterSongs(newText);
                        // With a blank query, this puts the full list back.
                        resetSongList(LocalRingtonePickerActivity.this);
                        return true;
                    }
                }, savedInstanceState);

        optionsMenu = new OptionsMenuManager();
        optionsMenu
                .addMenuItemControllers(new MenuItemController[]{new NavUpMenuItemController(this)})
                .addMenuItemControllers(new MenuItemController[]{searchMenuItem})
                .addMenuItemControllers(new MenuItemController[]{new OpenAudioDocumentMenuItemController(this)})
                .addMenuItemControllers(MenuItemControllerFactory.INSTANCE.buildMenuItemControllers(this));

        GaTracker.sendScreenView(this);
    }

    @Override
    public Loader<List<ItemAdapter.ItemHolder<Uri>>> onCreateLoader(int id, Bundle args) {
        return new LocalRingtoneLoader(getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<List<ItemAdapter.ItemHolder<Uri>>> loader, List<ItemAdapter.ItemHolder<Uri>> data) {
        // songs keeps the full, unfiltered list that filtering and reset start from; the held
        // query is applied to it again.
        songAdapter.setItems(data);
        songAdapter.songs = songAdapter.getItems();
        songAdapter.filterSongs(getSearchMenuItemController(this).getQueryText());
    }

    @Override
    public void onLoaderReset(Loader<List<ItemAdapter.ItemHolder<Uri>>> loader) {
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        optionsMenu.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return optionsMenu.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // onResume creates a new controller each time, so the old one is stopped and released
        // here.
        dropShadow.stop();
        dropShadow = null;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionsMenu.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored query so the list matches the search text after resuming. Nothing
        // happens until songs has been loaded.
        songAdapter.filterSongs(getSearchMenuItemController(this).getQueryText());

        View dropShadowView = findViewById(R.id.drop_shadow);
        dropShadow = new DropShadowController(dropShadowView, recyclerView);
    }

    @Override
    public void onStop() {
        // Stop the preview unless only the configuration is changing.
        if (!isChangingConfigurations()) {
            // Passing false stops playback but keeps the holder selected.
            stopPreview(findPlayingHolder(), false);
        }

        super.onStop();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Stop the preview before another activity is started.
        stopPreview(findPlayingHolder(), false);

        super.startActivityForResult(intent, requestCode);
    }


    public static SearchMenuItemController getSearchMenuItemController(LocalRingtonePickerActivity instance) {
        return instance.searchMenuItem;
    }

    public static SongAdapter getSongAdapter(LocalRingtonePickerActivity instance) {
        return instance.songAdapter;
    }

    public static void resetSongList(LocalRingtonePickerActivity instance) {
        // The full songs list is restored only when the query is blank. During a search,
        // filterSongs has already set the filtered list.
        if (!instance.songAdapter.isSearching()) {
            instance.songAdapter.setItems(instance.songAdapter.getSongs());
            instance.songAdapter.notifyDataSetChanged();
        }
    }


    public static void updatePreview(LocalRingtonePickerActivity instance, RingtoneHolder holder, boolean onlyStopPlayer) {
        instance.stopPreview(holder, onlyStopPlayer);
    }

    /**
     * Scans the shown items in order for the holder whose uri equals playingUri. It returns null
     * when nothing is selected or when the selected track is not in the current, possibly
     * filtered, list.
     */
    public RingtoneHolder findPlayingHolder() {
        final Uri playingUri = this.playingUri;

        RingtoneHolder playing = null;

        for (ItemAdapter.ItemHolder<Uri> itemHolder : songAdapter.getItems()) {
            if (!(itemHolder instanceof RingtoneHolder)) {
                continue;
            }

            final RingtoneHolder candidate = (RingtoneHolder) itemHolder;
            if (candidate.getUri().equals(playingUri)) {
                playing = candidate;
                break;
            }
        }

        return playing;
    }

    public static void startPreviewFor(LocalRingtonePickerActivity instance, RingtoneHolder holder) {
        instance.startPreview(holder);
    }

    public final void startPreview(RingtoneHolder holder) {
        // Silent holders and holders already playing are not restarted. Otherwise any preview
        // sound is stopped first, so only one track plays.
        if (!holder.isPlaying() && !holder.isSilent()) {
            final Context context = getApplicationContext();
            Uri ringtoneUri = holder.getUri();
            RingtonePreviewKlaxon.stop(context);
            LogUtils.DEFAULT_LOGGER.info("RingtonePreviewKlaxon.startViaMusicStream()");
            RingtonePreviewKlaxon.getRingtonePlayer(context).play(ringtoneUri, 0L);
            holder.setPlaying(true);
        }

        // Selecting a holder records its uri in playingUri, so later taps and stops can find it
        // again.
        if (!holder.isSelected()) {
            holder.setSelected(true);
            playingUri = holder.getUri();
        }

        holder.notifyItemChanged();
    }

    public final void stopPreview(RingtoneHolder holder, boolean onlyStopPlayer) {
        // Don't stop anything when the playing holder could not be located.
        if (holder == null) {
            return;
        }

        if (holder.isPlaying()) {
            RingtonePreviewKlaxon.stop(this);
            holder.setPlaying(false);
        }

        // When onlyStopPlayer is true the holder is also deselected and playingUri is cleared;
        // this is used when another holder takes over. When false, only the sound stops and the
        // row stays selected, so the same row can restart.
        if (onlyStopPlayer && holder.isSelected()) {
            holder.setSelected(false);
            playingUri = null;
        }

        // Called for every non-null holder, so the row redraws its play and selection state.
        holder.notifyItemChanged();
    }

    @Override
    public ActivityAppStyle getActivityAppStyle() {
        return ActivityAppStyle.LOCAL_RINGTONE;
    }


    /**
     * Extends ItemAdapter with songs, the full list that filterSongs narrows by title and
     * resetSongList restores.
     */
    private class SongAdapter extends ItemAdapter<ItemAdapter.ItemHolder<Uri>> {
        public List<ItemAdapter.ItemHolder<Uri>> songs;

        public List<ItemAdapter.ItemHolder<Uri>> getSongs() {
            return songs;
        }

        public boolean isSearching() {
            // A query of only spaces counts as not searching.
            return !TextUtils.isEmpty(getSearchMenuItemController(LocalRingtonePickerActivity.this).getQueryText().trim());
        }

        public final void filterSongs(String keyword) {
            // songs is null before the first load finishes, so calls from onResume or the search
            // listener do nothing until data arrives.
            if (songs == null || songs.isEmpty()) {
                return;
            }
            List<ItemAdapter.ItemHolder<Uri>> filterList = new ArrayList<>();

            // The raw cast relies on every loaded item being a RingtoneHolder, which
            // LocalRingtoneLoader's output is. For example, the keyword "lo" keeps "Hello" and
            // "Lovely" but drops "Alarm".
            for (RingtoneHolder dataSet : (List<RingtoneHolder>) (List) songs) {
                // Case-insensitive substring match in the default locale; a blank keyword keeps
                // every track, and untitled tracks match no other.
                if (keyword.trim().isEmpty() || (!TextUtils.isEmpty(dataSet.getTitle()) && dataSet.getTitle().toLowerCase().contains(keyword.toLowerCase()))) {
                    filterList.add(dataSet);
                }
            }
            setItems(filterList);
            notifyDataSetChanged();
        }
    }

    /**
     * Handles row callbacks. The cast to LocalRingtoneHolder holds because the loader only
     * produces that holder type.
     */
    private class ItemClickWatcher implements ItemAdapter.OnItemClickedListener {

        @Override
        public void onItemClicked(ItemAdapter.ItemViewHolder<?> vh, int viewId) {
            final LocalRingtoneHolder dataset = (LocalRingtoneHolder) vh.getItemHolder();

            switch (viewId) {
                // ringtone chosen
                case LocalRingtoneViewHolder.CLICK_CHOOSE:
                    final Uri uri = dataset.getUri();
                    // The track's content uri goes back to the caller with the in-app action.
                    setResult(Activity.RESULT_OK, new Intent().setAction(LOAD_LOCAL_RINGTONE_ACTION_IN_APP_PROVIDER).setData(uri));
                    finish();
                    break;
                // preview play or stop
                case LocalRingtoneViewHolder.CLICK_PLAY:
                case LocalRingtoneViewHolder.CLICK_STOP:
                    final RingtoneHolder playingHolder1 = findPlayingHolder();
                    final RingtoneHolder clickedHolder = (RingtoneHolder) vh.getItemHolder();

                    // Holders are compared by identity. playingHolder1 is null when nothing is
                    // selected or the selected track is filtered out, so the tap goes to the else
                    // branch, where stopPreview ignores null. For example, tapping A while B plays
                    // stops and deselects B, then starts A and records A's uri.
                    if (playingHolder1 == clickedHolder) {
                        // Toggle the preview of the touched holder.
                        if (clickedHolder.isPlaying()) {
                            updatePreview(LocalRingtonePickerActivity.this, clickedHolder, false);
                        } else {
                            startPreviewFor(LocalRingtonePickerActivity.this, clickedHolder);
                        }
                    } else {
                        // Restore the default UI of the previous playing holder.
                        updatePreview(LocalRingtonePickerActivity.this, playingHolder1, true);

                        // Changed holder to be played.
                        startPreviewFor(LocalRingtonePickerActivity.this, clickedHolder);
                    }
                    break;
            }
        }
    }


    /**
     * Shows the banner only while an ad is loaded, and hides it when loading fails or the ad
     * closes. adView must be assigned before any callback, because every method uses it.
     */
    public static class AdBannerListener extends AdListener {
        public AdView adView;

        @Override
        public void onAdFailedToLoad(int errorCode) {
            this.adView.setVisibility(View.GONE);
            // The error code is logged to Crashlytics so failed loads can be traced.
            Crashlytics.log("AD LOAD FAIL : " + errorCode);
        }

        @Override
        public void onAdClosed() {
            this.adView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded() {
            this.adView.setVisibility(View.VISIBLE);
        }
    }
}
