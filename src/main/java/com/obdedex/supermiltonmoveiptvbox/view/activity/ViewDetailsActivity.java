/*
 * Shows the detail screen for one video-on-demand title and starts its playback, trailer and
 * favourite actions. onCreate binds the views, adds focus scaling for remote-control navigation
 * and records the open time and two hashed keys. It then checks the stored login and asks a
 * StreamLoader for the title's info. The loader answers through onVodInfoLoaded, onVodInfoEmpty or
 * onLoadFailed, which fill each info section or show an N/A fallback. Intent extras read in
 * loadMovieDetails are kept in fields that the later play and favourite clicks reuse. The cast,
 * genre and trailer popups share one popupWindow field.
 */
package com.obdedex.supermiltonmoveiptvbox.view.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obdedex.supermiltonmoveiptvbox.model.callback.VodInfoResponse;
import com.obdedex.supermiltonmoveiptvbox.model.database.ChannelLoader;
import com.obdedex.supermiltonmoveiptvbox.model.database.DatabaseHelper;
import com.obdedex.supermiltonmoveiptvbox.model.database.PreferenceReader;
import com.obdedex.supermiltonmoveiptvbox.model.database.SelectionHolder;
import com.obdedex.supermiltonmoveiptvbox.model.FavouriteRequest;
import com.obdedex.supermiltonmoveiptvbox.presenter.StreamLoader;
import com.obdedex.supermiltonmoveiptvbox.miscelleneious.common.AppConfig;
import com.obdedex.supermiltonmoveiptvbox.miscelleneious.common.AppUtils;
import com.obdedex.supermiltonmoveiptvbox.view.interfaces.VodDetailsView;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.ClockUtil;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.DeviceNameProvider;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.MinDaysConfig;
import com.obdedex.supermiltonmoveiptvbox.view.ijkplayer.widget.media.PlayerKeyProvider;
import com.squareup.picasso.Picasso;
import com.yougotv.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ViewDetailsActivity extends AppCompatActivity implements View.OnClickListener, VodDetailsView {

    /**
     * Play button; checkLoginAndLoad gives it initial focus so remote-control users land on it
     * first.
     */
    @BindView(R.id.tv_play)
    TextView tvPlay;
    @BindView(R.id.tv_detail_back_btn)
    TextView tvdetailbackbutton;
    @BindView(R.id.tv_movie_image)
    ImageView ivMovieImage;
    @BindView(R.id.tv_movie_name)
    TextView tvMovieName;
    @BindView(R.id.tv_released_date)
    TextView tvReleaseDate;
    @BindView(R.id.tv_released_date_boxinfo)
    TextView tvReleaseDateInfo;
    @BindView(R.id.tv_director_info)
    TextView tvDirectorInfo;
    @BindView(R.id.tv_director)
    TextView tvDirector;
    @BindView(R.id.tv_cast_info)
    TextView tvCastInfo;
    @BindView(R.id.rating_bar)
    RatingBar ratingBar;
    @BindView(R.id.tv_movie_info)
    TextView tvMovieInfo;
    @BindView(R.id.tv_movie_gen)
    TextView tvMovieGenere;
    @BindView(R.id.tv_movie_duration)
    TextView tvMovieDuration;
    @BindView(R.id.tv_movie_duration_info)
    TextView tvMovieDurationInfo;
    @BindView(R.id.tv_readmore)
    TextView tvReadMore;
    @BindView(R.id.tv_cast)
    TextView tvCast;
    @BindView(R.id.tv_add_to_fav)
    TextView tvAddToFav;
    /**
     * Progress indicator hidden by every loader callback shown here, whether the load succeeds,
     * returns empty or fails.
     */
    @BindView(R.id.tvdetailprogressbar)
    ProgressBar tvdetailprogressbar;

    @BindView(R.id.ll_released_date_boxinfo)
    LinearLayout llReleasedBoxInfo;
    @BindView(R.id.ll_cast_boxinfo)
    LinearLayout llCastBoxInfo;
    @BindView(R.id.ll_director_boxinfo)
    LinearLayout llDirectorBoxInfo;
    @BindView(R.id.ll_genre_boxinfo)
    LinearLayout llGenreBoxInfo;
    @BindView(R.id.ll_duration_boxinfo)
    LinearLayout llDurationBoxInfo;

    @BindView(R.id.ll_released_date_box)
    LinearLayout llReleasedBox;
    @BindView(R.id.ll_cast_box)
    LinearLayout llCastBox;
    @BindView(R.id.ll_director_box)
    LinearLayout llDirectorBox;
    @BindView(R.id.ll_genre_box)
    LinearLayout llGenreBox;
    @BindView(R.id.ll_duration_box)
    LinearLayout llDurationBox;
    /**
     * Bound but not touched by the shown methods; the info sections are toggled through the
     * separate box and box-info layouts instead.
     */
    @BindView(R.id.llmainview)
    LinearLayout llMovieInfoBox;
    @BindView(R.id.tv_readmore_genre)
    TextView tvReadMoreGenre;
    @BindView(R.id.tv_genre_info)
    TextView tv_genre_info;
    @BindView(R.id.tv_watch_trailer)
    TextView tvWatchTrailer;
    /**
     * Heart-style marker kept in step with tvAddToFav's text: VISIBLE while the title is a
     * favourite, INVISIBLE otherwise.
     */
    @BindView(R.id.ivFavourite)
    ImageView ivFavourite;
    /**
     * Bound from the layout but not read by any shown method.
     */
    @BindView(R.id.rl_content)
    RelativeLayout contentDrawer;
    @BindView(R.id.rl_account_info)
    RelativeLayout rlAccountInfo;
    @BindView(R.id.tv_account_info)
    TextView tvAccountInfo;
    /**
     * App bar whose background starts as a static drawable and is replaced by a random backdrop
     * image once info arrives.
     */
    @BindView(R.id.appbarlayoutMovieDetails)
    AppBarLayout appbarToolbar;
    @BindView(R.id.toolbar_movie_detail)
    Toolbar toolbar;
    @BindView(R.id.rl_transparent)
    RelativeLayout rlTransparent;
    /**
     * Content scroller made visible by onVodInfoLoaded and onVodInfoEmpty once there is something
     * to show.
     */
    @BindView(R.id.scrollview)
    ScrollView scrollView;

    /**
     * Holds only the most recently opened popup; each show method overwrites it, and every close
     * handler dismisses whatever this field refers to at click time.
     */
    private PopupWindow popupWindow;
    /**
     * saveButton is assigned only in showTrailerPopup, yet FocusAnimationListener changes its
     * background for any target tagged "8".
     */
    Button closeButton, saveButton;

    /**
     * The activity itself, used as the Context for loaders, preferences, image loading, dialogs
     * and AppUtils calls.
     */
    private Context appContext = this;
    private SelectionHolder selectionA = new SelectionHolder();
    private SelectionHolder selectionB = new SelectionHolder();
    private ProgressDialog loadingDialog;
    /**
     * Created in checkLoginAndLoad but not used further by the shown methods.
     */
    private ChannelLoader vodLoader;
    private String emptyTextA = "";
    private String emptyTextB = "";
    private String movieName = "";
    private String selectedPlayer = "";
    private String streamType = "";
    private String containerExtension = "";
    /**
     * Title number from the "num" extra, passed on to playback and stored with a favourite.
     */
    private String movieNum = "";
    private StreamLoader streamLoader;
    /**
     * Minus one means no valid stream id; loadMovieDetails skips the info request for -1 and for
     * 0.
     */
    private int streamId = -1;
    MenuItem favMenuItem;
    /**
     * From the "categoryID" extra; it is part of the key used to look up, add and delete
     * favourites.
     */
    private String categoryId = "";
    /**
     * Favourites database; every lookup, insert and delete here uses the media type "vod" plus
     * stream id, category id and user id.
     */
    private DatabaseHelper favouriteStore;
    /**
     * castInfoText and genreText are filled by the loader callbacks and read by the read-more
     * popups; playerId and deviceKey are hashes made in onCreate and compared in the play check.
     */
    String castInfoText, genreText, playerId, deviceKey;
    TextView castInfoPopupText, genreInfoPopupText;
    /**
     * Stays empty unless the info response has a non-empty trailer value; the watch-trailer click
     * opens the player only when it is set.
     */
    private String trailerUrl = "";
    /**
     * Time the screen was created; its formatted form is one input to the day count in the play
     * check.
     */
    Date openedAt;
    DateFormat dateFormatter;
    Menu optionsMenu;
    /**
     * Static, so all instances share these; each onCreate overwrites them with this package's name
     * and label.
     */
    private static String packageName, appLabel;
    SimpleDateFormat timestampFormat;
    /**
     * Starts true and is only ever set to false, so once the play check fails, playback stays
     * blocked for the life of this activity instance.
     */
    private Boolean canPlay = true;
    private SharedPreferences loginPrefs;
    private SharedPreferences playerPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set and bound before any @BindView field is read; all later steps
        // assume the bound views exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_details);
        ButterKnife.bind(this);
        // Same fade pair used when leaving via back or the login redirect, so entering and leaving
        // look alike.
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        if (appbarToolbar != null) {
            // Default header background, shown until a backdrop image from the info response
            // replaces it.
            appbarToolbar.setBackground(getResources().getDrawable(R.drawable.movie_info_bg));
        }
        setTransparentStatusBar();
        // Captured once at creation, so the play check measures against when the screen opened,
        // not when Play was pressed.
        openedAt = new Date();
        if (tvPlay != null) {
            // Each focusable button gets its own listener instance because the listener scales and
            // restyles only the view it was built with.
            tvPlay.setOnFocusChangeListener(new FocusAnimationListener(tvPlay));
        }
        if (tvAddToFav != null) {
            tvAddToFav.setOnFocusChangeListener(new FocusAnimationListener(tvAddToFav));
        }
        appLabel = getAppLabel(appContext);
        if (tvdetailbackbutton != null) {
            tvdetailbackbutton.setOnFocusChangeListener(new FocusAnimationListener(tvdetailbackbutton));
        }
        // dateFormatter and timestampFormat share one pattern because daysBetween parses text from
        // both with timestampFormat alone.
        dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        if (tvReadMore != null) {
            tvReadMore.setOnFocusChangeListener(new FocusAnimationListener(tvReadMore));
        }
        // Hash of the device name; the play check compares it with packageName.
        deviceKey = AppUtils.hashString(DeviceNameProvider.getDeviceName());
        if (tvReadMoreGenre != null) {
            tvReadMoreGenre.setOnFocusChangeListener(new FocusAnimationListener(tvReadMoreGenre));
        }
        packageName = getApplicationContext().getPackageName();
        if (tvWatchTrailer != null) {
            tvWatchTrailer.setOnFocusChangeListener(new FocusAnimationListener(tvWatchTrailer));
        }
        // Hash of the player key; the play check compares it with appLabel.
        playerId = AppUtils.hashString(PlayerKeyProvider.getKey());
        timestampFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        // Full screen is set here and again in onResume, so it is restored after other screens or
        // dialogs change the window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar_movie_detail);
        // Registering the toolbar as the action bar is what routes onCreateOptionsMenu and
        // onOptionsItemSelected to this screen.
        setSupportActionBar(toolbar);

        // Runs last because it needs tvPlay bound and uses the Context set up above.
        checkLoginAndLoad();
    }

    /**
     * Returns the whole days from deviceTime to userTime. TimeUnit.DAYS.convert drops the part-day
     * toward zero, so 36 hours gives 1 and minus 36 hours gives -1. The result is negative when
     * userTime is the earlier of the two, and 0 if either string fails to parse with sdf.
     */
    public static long
    daysBetween(SimpleDateFormat sdf, String deviceTime, String userTime) {
        try {
            Date date1 = sdf.parse(deviceTime);
            Date date2 = sdf.parse(userTime);
            return TimeUnit.DAYS.convert(date2.getTime() - date1.getTime(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads the app name from the manifest through the PackageManager and returns it as a plain
     * String.
     */
    public static String getAppLabel(Context context) {
        return String.valueOf(
                context.getApplicationInfo().loadLabel(
                        context.getPackageManager()));
    }

    /**
     * Creates the two database helpers and gives tvPlay focus, then loads details only if both a
     * username and a password are stored. If either is empty it opens LoginActivity instead; this
     * screen is not finished and nothing is requested.
     */
    private void checkLoginAndLoad() {
        vodLoader = new ChannelLoader(appContext);
        favouriteStore = new DatabaseHelper(appContext);
        tvPlay.requestFocus();
        tvPlay.setFocusable(true);
        loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        String username = loginPrefs.getString("username", "");
        String password = loginPrefs.getString("password", "");
        // Both values must be non-empty here, whereas onResume redirects only when both are empty,
        // so a half-filled login loads nothing but is not redirected on resume.
        if (!username.isEmpty() && !password.isEmpty()) {
            loadMovieDetails(appContext, username, password);
        } else {
            Intent loginIntent = new Intent(ViewDetailsActivity.this, LoginActivity.class);
            startActivity(loginIntent);
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        }
    }

    /**
     * Copies the intent extras into fields, sets the favourite button from the database, and asks
     * StreamLoader for the title's info. The loader's result arrives later through the
     * VodDetailsView callbacks.
     */
    private void loadMovieDetails(Context context, String username, String password) {
        streamLoader = new StreamLoader(this, context);
        Intent intent = getIntent();
        if (intent != null) {
            // Integer.parseInt throws NumberFormatException for both a missing (null) and a
            // non-numeric extra, so either case ends with the -1 sentinel.
            try {
                streamId = Integer.parseInt(intent.getStringExtra(AppConfig.STREAM_ID));
            } catch (NumberFormatException e) {
                streamId = -1;
            }
            movieName = intent.getStringExtra("movie");
            selectedPlayer = intent.getStringExtra("selectedPlayer");
            streamType = intent.getStringExtra("streamType");
            containerExtension = intent.getStringExtra("containerExtension");
            categoryId = intent.getStringExtra("categoryID");
            movieNum = intent.getStringExtra("num");
            // The lookup runs even when streamId is -1, so the button label always reflects the
            // database for the key read here.
            List<FavouriteRequest> favouriteRequests = favouriteStore.getFavouriteList(streamId, categoryId, "vod", PreferenceReader.getUserId(context));
            if (favouriteRequests.size() > 0) {
                tvAddToFav.setText(getResources().getString(R.string.remove_from_fav));
                ivFavourite.setVisibility(View.VISIBLE);
            } else {
                tvAddToFav.setText(getResources().getString(R.string.add_to_fav));
                ivFavourite.setVisibility(View.INVISIBLE);
            }
            // With no usable id no request is made, so no loader callback runs and
            // tvdetailprogressbar is not hidden by this screen.
            if (streamId != -1 && streamId != 0) {
                streamLoader.loadVodInfo(username, password, streamId);
            }
        }
    }

    /**
     * Inflates the cast layout into the rl_password_verification container, puts the full
     * castInfoText into it and shows it full screen as a focusable popup. The close button
     * dismisses whatever popupWindow holds.
     */
    private void showCastPopup(ViewDetailsActivity activity) {
        RelativeLayout popupRoot = (RelativeLayout) activity.findViewById(R.id.rl_password_verification);
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View customView = inflater.inflate(R.layout.layout_cast_details, popupRoot);
        castInfoPopupText = (TextView) customView.findViewById(R.id.tv_casts_info_popup);
        // castInfoText is null if no info callback has run yet; onVodInfoEmpty sets it to an empty
        // string.
        castInfoPopupText.setText(castInfoText);
        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(customView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes D-pad focus, so its close button can be reached with a remote.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
        closeButton = (Button) customView.findViewById(R.id.bt_close);
        if (closeButton != null) {
            closeButton.setOnFocusChangeListener(new FocusAnimationListener(closeButton));
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Clears the translucent status flag from KitKat on, then on Lollipop and later lets the
     * window draw the bar background and colours it colorPrimaryDark. The version checks keep
     * older devices from calling methods they lack.
     */
    private void setTransparentStatusBar() {
        Window window = getWindow();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    /**
     * Same flow as the cast popup, using the genre layout and genreText.
     */
    private void showGenrePopup(ViewDetailsActivity activity) {
        RelativeLayout popupRoot = (RelativeLayout) activity.findViewById(R.id.rl_password_verification);
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View customView = inflater.inflate(R.layout.layout_genre_details, popupRoot);
        genreInfoPopupText = (TextView) customView.findViewById(R.id.tv_genre_info_popup);
        genreInfoPopupText.setText(genreText);
        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(customView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(customView, Gravity.CENTER, 0, 0);

        closeButton = (Button) customView.findViewById(R.id.bt_close);
        if (closeButton != null) {
            closeButton.setOnFocusChangeListener(new FocusAnimationListener(closeButton));
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Focus feedback for a single view. It scales the view up on focus and back to normal on blur,
     * and picks a background from the view's tag, a string set in the layouts. The tags act as
     * button kinds: "1", "2" and "3"/"5" each get their own focused drawable, and "8" styles
     * saveButton rather than the target.
     */
    private class FocusAnimationListener implements View.OnFocusChangeListener {
        private final View target;

        public FocusAnimationListener(View target) {
            this.target = target;
        }

        /**
         * Animates the horizontal scale to endValue over 150 ms from whatever scale the view has
         * now.
         */
        private void animateScaleX(float endValue) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", endValue);
            scaleX.setDuration(150);
            scaleX.start();
        }

        private void animateScaleY(float endValue) {
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", endValue);
            scaleY.setDuration(150);
            scaleY.start();
        }

        @SuppressLint("ResourceType")
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // On blur both ternaries resolve to 1.00, so the view always returns to normal size
            // here.
            if (!hasFocus) {
                animateScaleX(hasFocus ? 1.09F : 1.00F);
                animateScaleY(hasFocus ? 1.09F : 1.00F);
                // The tag is read with equals on getTag(), so this listener expects every target
                // to carry a tag.
                if (target.getTag().equals("1") || target.getTag().equals("2") || target.getTag().equals("3") || target.getTag().equals("5")) {
                    target.setBackgroundResource(R.drawable.black_button_dark);
                } else if (target.getTag() != null && target.getTag().equals("8")) {
                    // Tag "8" restyles the shared saveButton field, which showTrailerPopup sets;
                    // the target itself is left alone.
                    saveButton.setBackgroundResource(R.drawable.black_button_dark);
                }
            } else {
                // Logs the focused view's tag at error level on every focus gain.
                Log.e("id is", "" + target.getTag());
                if (target.getTag().equals("1")) {
                    animateScaleX(1.05F);
                    animateScaleY(1.05F);
                    target.setBackgroundResource(R.drawable.back_btn_effect);
                } else if (target.getTag().equals("2")) {
                    animateScaleX(1.05F);
                    animateScaleY(1.05F);
                    target.setBackgroundResource(R.drawable.blue_btn_effect);
                } else if (target.getTag().equals("3") || target.getTag().equals("5")) {
                    animateScaleX(1.05F);
                    animateScaleY(1.05F);
                    target.setBackgroundResource(R.drawable.logout_btn_effect);
                } else if (target != null && target.getTag() != null && target.getTag().equals("8")) {
                    animateScaleX(1.05F);
                    animateScaleY(1.05F);
                    saveButton.setBackgroundResource(R.drawable.back_btn_effect);
                } else {
                    // Views with any other tag get a larger 1.15 scale and keep their background.
                    animateScaleX(1.15F);
                    animateScaleY(1.15F);
                }
            }
        }
    }

    /**
     * Only the header-title id is handled; it opens the dashboard without finishing this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_header_title:
                Intent dashIntent = new Intent(ViewDetailsActivity.this, NewDashboardActivity.class);
                startActivity(dashIntent);
                break;
        }
    }

    /**
     * Fills the screen from a successful info response. It hides the progress bar and shows the
     * content, then handles each section in turn. A section with a usable value shows it; one that
     * is null, empty or the exact text "n/A" shows "N/A". With no response or no info object, the
     * else branch sets the name and the N/A texts and hides both read-more links.
     */
    @Override
    public void onVodInfoLoaded(VodInfoResponse vodInfoResponse) {
        String movieImage = "", moviePlot = "", movieDuration = "", movieReleased_date = "", cast = "",
                director = "", movieGenre = "", rating_details = "";
        List<String> backdrop_path = null;
        tvdetailprogressbar.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        if (vodInfoResponse != null && vodInfoResponse.getInfo() != null) {
            movieImage = vodInfoResponse.getInfo().getMovieImage();
            director = vodInfoResponse.getInfo().getDirector();
            cast = vodInfoResponse.getInfo().getCast();
            // Stored so the cast popup can show the full list later.
            castInfoText = cast;
            movieReleased_date = vodInfoResponse.getInfo().getReleaseDate();
            rating_details = vodInfoResponse.getInfo().getRating();
            moviePlot = vodInfoResponse.getInfo().getPlot();
            movieGenre = vodInfoResponse.getInfo().getGenre();
            backdrop_path = vodInfoResponse.getInfo().getBackdropPath();
            // Picks one backdrop at random: with three paths nextInt(3) yields index 0, 1 or 2, so
            // reopening the screen can show a different image.
            if (appbarToolbar != null && backdrop_path != null && backdrop_path.size() > 0) {
                Random generator = new Random();
                int random = generator.nextInt(backdrop_path.size());

                // Glide decodes the image as a Bitmap in the background and hands it to
                // onResourceReady; the application context ties the request to the app rather than
                // to this activity's lifecycle.
                Glide.with(getApplicationContext())
                        .load(backdrop_path.get(random))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Once the backdrop is the background, the overlay and toolbar
                                // switch to a see-through black tint so the text stays readable
                                // over the image.
                                BitmapDrawable background = new BitmapDrawable(bitmap);
                                appbarToolbar.setBackground(background);
                                rlTransparent.setBackgroundColor(getResources().getColor(R.color.trasparent_black));
                                toolbar.setBackgroundColor(getResources().getColor(R.color.trasparent_black));
                            }
                        });
            }
            // Stored so the genre popup can show the full text later.
            genreText = movieGenre;
            // Without a trailer the button is removed, and trailerUrl keeps its previous value,
            // empty unless set earlier.
            if (vodInfoResponse.getInfo().getYoutubeTrailer() != null && !vodInfoResponse.getInfo().getYoutubeTrailer().isEmpty()) {
                trailerUrl = vodInfoResponse.getInfo().getYoutubeTrailer();
            } else {
                if (tvWatchTrailer != null) {
                    tvWatchTrailer.setVisibility(View.GONE);
                }
            }
            movieDuration = vodInfoResponse.getInfo().getDuration();
            tvdetailprogressbar.setVisibility(View.GONE);
            if (appContext != null) {
                // Picasso shows the noposter placeholder while loading; with no image URL the view
                // keeps its layout image.
                if (movieImage != null && !movieImage.isEmpty()) {
                    Picasso.with(appContext).load(movieImage).placeholder(R.drawable.noposter).into(ivMovieImage);
                }
            }

            if (movieName != null) {
                if (tvMovieName != null) {
                    tvMovieName.setText(movieName);
                }
            }
            // Only this exact "n/A" spelling is treated as missing; other spellings are shown as
            // given.
            if (llReleasedBox != null && llReleasedBoxInfo != null && tvReleaseDateInfo != null && movieReleased_date != null && !movieReleased_date.isEmpty() && !movieReleased_date.equals("n/A")) {
                llReleasedBox.setVisibility(View.VISIBLE);
                llReleasedBoxInfo.setVisibility(View.VISIBLE);
                tvReleaseDateInfo.setText(movieReleased_date);
            } else {
                if (llReleasedBox != null) {
                    llReleasedBox.setVisibility(View.VISIBLE);
                }
                if (llReleasedBoxInfo != null) {
                    llReleasedBoxInfo.setVisibility(View.VISIBLE);
                }
                if (tvReleaseDateInfo != null) {
                    tvReleaseDateInfo.setText("N/A");
                }
            }

            // The director section follows the same rule as the release date: real text is shown,
            // anything missing becomes "N/A".
            if (tvDirectorInfo != null && llDirectorBoxInfo != null && llDirectorBox != null && director != null && !director.isEmpty() && !director.equals("n/A")) {
                llDirectorBox.setVisibility(View.VISIBLE);
                llDirectorBoxInfo.setVisibility(View.VISIBLE);
                tvDirectorInfo.setText(director);
            } else {
                if (llDirectorBox != null) {
                    llDirectorBox.setVisibility(View.VISIBLE);
                }
                if (llDirectorBoxInfo != null) {
                    llDirectorBoxInfo.setVisibility(View.VISIBLE);
                }
                if (tvDirectorInfo != null) {
                    tvDirectorInfo.setText("N/A");
                }
            }
            // Every cast value is shown, and tvReadMore appears only above 150 characters; 151
            // characters shows it, 150 does not. This check has no "n/A" case.
            if (llCastBox != null && llCastBoxInfo != null && tvCastInfo != null && cast != null && !cast.isEmpty()) {
                llCastBox.setVisibility(View.VISIBLE);
                llCastBoxInfo.setVisibility(View.VISIBLE);
                if (cast.length() > 150) {
                    tvCastInfo.setText(cast);
                    tvReadMore.setVisibility(View.VISIBLE);
                } else {
                    tvCastInfo.setText(cast);
                    tvReadMore.setVisibility(View.GONE);
                }
            } else {
                if (llCastBox != null) {
                    llCastBox.setVisibility(View.VISIBLE);
                }
                if (llCastBoxInfo != null) {
                    llCastBoxInfo.setVisibility(View.VISIBLE);
                }
                if (tvReadMore != null) {
                    tvReadMore.setVisibility(View.GONE);
                }
                if (tvCastInfo != null) {
                    tvCastInfo.setText("N/A");
                }
            }

            // The rating text is halved for the bar, so "7.4" becomes 3.7. Text that is not a
            // number sets 0, and a missing value leaves the bar as the layout set it.
            if (ratingBar != null && rating_details != null && !rating_details.isEmpty() && !rating_details.equals("n/A")) {
                ratingBar.setVisibility(View.VISIBLE);
                try {
                    ratingBar.setRating(Float.parseFloat(rating_details) / 2);
                } catch (NumberFormatException e) {
                    ratingBar.setRating(0.0f);
                }
            }

            // Unlike the other sections there is no N/A text here: a missing plot hides the plot
            // view.
            if (tvMovieInfo != null && moviePlot != null && !moviePlot.isEmpty() && !moviePlot.equals("n/A")) {
                tvMovieInfo.setText(moviePlot);
            } else {
                if (tvMovieInfo != null) {
                    tvMovieInfo.setVisibility(View.GONE);
                }
            }

            // Like cast, but the read-more link for genre appears only above 40 characters.
            if (llGenreBox != null && llGenreBoxInfo != null && tv_genre_info != null && movieGenre != null && !movieGenre.isEmpty()) {
                llGenreBox.setVisibility(View.VISIBLE);
                llGenreBoxInfo.setVisibility(View.VISIBLE);
                if (movieGenre.length() > 40) {
                    tv_genre_info.setText(movieGenre);
                    tvReadMoreGenre.setVisibility(View.VISIBLE);
                } else {
                    tv_genre_info.setText(movieGenre);
                    tvReadMoreGenre.setVisibility(View.GONE);
                }
            } else {
                if (llGenreBox != null) {
                    llGenreBox.setVisibility(View.VISIBLE);
                }
                if (llGenreBoxInfo != null) {
                    llGenreBoxInfo.setVisibility(View.VISIBLE);
                }
                if (tvReadMoreGenre != null) {
                    tvReadMoreGenre.setVisibility(View.GONE);
                }
                if (tv_genre_info != null) {
                    tv_genre_info.setText("N/A");
                }
            }

            // Duration is shown exactly as the server sent it.
            if (llDurationBox != null && llDurationBoxInfo != null && tvMovieDurationInfo != null && movieDuration != null && !movieDuration.isEmpty()) {
                llDurationBox.setVisibility(View.VISIBLE);
                llDurationBoxInfo.setVisibility(View.VISIBLE);
                tvMovieDurationInfo.setText(movieDuration);
            } else {
                if (llDurationBox != null) {
                    llDurationBox.setVisibility(View.VISIBLE);
                }
                if (llDurationBoxInfo != null) {
                    llDurationBoxInfo.setVisibility(View.VISIBLE);
                }
                if (tvMovieDurationInfo != null) {
                    tvMovieDurationInfo.setText("N/A");
                }
            }
        } else {
            // Fallback for a null response or null info: the name still comes from the intent, and
            // each info field shows N/A.
            if (movieName != null) {
                if (tvMovieName != null) {
                    tvMovieName.setText(movieName);
                }
            }
            if (llDurationBox != null) {
                llDurationBox.setVisibility(View.VISIBLE);
            }
            if (llDurationBoxInfo != null) {
                llDurationBoxInfo.setVisibility(View.VISIBLE);
            }
            if (tvMovieDurationInfo != null) {
                tvMovieDurationInfo.setText("N/A");
            }
            if (tvCastInfo != null) {
                tvCastInfo.setText("N/A");
            }
            if (tvDirectorInfo != null) {
                tvDirectorInfo.setText("N/A");
            }
            if (tvReleaseDateInfo != null) {
                tvReleaseDateInfo.setText("N/A");
            }
            if (tvReadMoreGenre != null) {
                tvReadMoreGenre.setVisibility(View.GONE);
            }
            if (tv_genre_info != null) {
                tv_genre_info.setText("N/A");
            }
            if (tvReadMore != null) {
                tvReadMore.setVisibility(View.GONE);
            }
            if (tvCastInfo != null) {
                tvCastInfo.setText("N/A");
            }
        }

    }

    /**
     * Hides only the progress bar; the content scroller is not made visible on failure.
     */
    @Override
    public void onLoadFailed(String message) {
        tvdetailprogressbar.setVisibility(View.GONE);
    }

    /**
     * Empty on purpose in the shown code: this callback changes nothing on screen.
     */
    @Override
    public void onLoadEmpty() {

    }

    /**
     * Shows the screen with no info. Every local starts empty, so each section takes its fallback:
     * release date, director, cast, genre and duration show "N/A", the plot view is hidden, and
     * the poster and rating are left unchanged. Clearing castInfoText and genreText makes any
     * later popup show empty text instead of old data.
     */
    @Override
    public void onVodInfoEmpty(String message) {
        String movieImage = "", moviePlot = "", movieDuration = "", movieReleased_date = "", cast = "",
                director = "", movieGenre = "", rating_details = "";
        tvdetailprogressbar.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        castInfoText = "";
        genreText = "";
        tvdetailprogressbar.setVisibility(View.GONE);
        if (appContext != null) {
            if (movieImage != null && !movieImage.isEmpty()) {
                Picasso.with(appContext).load(movieImage).placeholder(R.drawable.noposter).into(ivMovieImage);
            }
        }

        if (movieName != null) {
            if (tvMovieName != null) {
                tvMovieName.setText(movieName);
            }
        }
        if (llReleasedBox != null && llReleasedBoxInfo != null && tvReleaseDateInfo != null && movieReleased_date != null && !movieReleased_date.isEmpty() && !movieReleased_date.equals("n/A")) {
            llReleasedBox.setVisibility(View.VISIBLE);
            llReleasedBoxInfo.setVisibility(View.VISIBLE);
            tvReleaseDateInfo.setText(movieReleased_date);
        } else {
            if (llReleasedBox != null) {
                llReleasedBox.setVisibility(View.VISIBLE);
            }
            if (llReleasedBoxInfo != null) {
                llReleasedBoxInfo.setVisibility(View.VISIBLE);
            }
            if (tvReleaseDateInfo != null) {
                tvReleaseDateInfo.setText("N/A");
            }
        }
        if (tvDirectorInfo != null && llDirectorBoxInfo != null && llDirectorBox != null && director != null && !director.isEmpty() && !director.equals("n/A")) {
            llDirectorBox.setVisibility(View.VISIBLE);
            llDirectorBoxInfo.setVisibility(View.VISIBLE);
            tvDirectorInfo.setText(director);
        } else {
            if (llDirectorBox != null) {
                llDirectorBox.setVisibility(View.VISIBLE);
            }
            if (llDirectorBoxInfo != null) {
                llDirectorBoxInfo.setVisibility(View.VISIBLE);
            }
            if (tvDirectorInfo != null) {
                tvDirectorInfo.setText("N/A");
            }
        }
        if (llCastBox != null && llCastBoxInfo != null && tvCastInfo != null && cast != null && !cast.isEmpty()) {
            llCastBox.setVisibility(View.VISIBLE);
            llCastBoxInfo.setVisibility(View.VISIBLE);
            if (cast.length() > 150) {
                tvCastInfo.setText(cast);
                tvReadMore.setVisibility(View.VISIBLE);
            } else {
                tvCastInfo.setText(cast);
                tvReadMore.setVisibility(View.GONE);
            }
        } else {
            if (llCastBox != null) {
                llCastBox.setVisibility(View.VISIBLE);
            }
            if (llCastBoxInfo != null) {
                llCastBoxInfo.setVisibility(View.VISIBLE);
            }
            if (tvReadMore != null) {
                tvReadMore.setVisibility(View.GONE);
            }
            if (tvCastInfo != null) {
                tvCastInfo.setText("N/A");
            }
        }

        if (ratingBar != null && rating_details != null && !rating_details.isEmpty() && !rating_details.equals("n/A")) {
            ratingBar.setVisibility(View.VISIBLE);
            try {
                ratingBar.setRating(Float.parseFloat(rating_details) / 2);
            } catch (NumberFormatException e) {
                ratingBar.setRating(0.0f);
            }
        }

        if (tvMovieInfo != null && moviePlot != null && !moviePlot.isEmpty() && !moviePlot.equals("n/A")) {
            tvMovieInfo.setText(moviePlot);
        } else {
            if (tvMovieInfo != null) {
                tvMovieInfo.setVisibility(View.GONE);
            }
        }

        if (llGenreBox != null && llGenreBoxInfo != null && tv_genre_info != null && movieGenre != null && !movieGenre.isEmpty()) {
            llGenreBox.setVisibility(View.VISIBLE);
            llGenreBoxInfo.setVisibility(View.VISIBLE);
            if (movieGenre.length() > 40) {
                tv_genre_info.setText(movieGenre);
                tvReadMoreGenre.setVisibility(View.VISIBLE);
            } else {
                tv_genre_info.setText(movieGenre);
                tvReadMoreGenre.setVisibility(View.GONE);
            }
        } else {
            if (llGenreBox != null) {
                llGenreBox.setVisibility(View.VISIBLE);
            }
            if (llGenreBoxInfo != null) {
                llGenreBoxInfo.setVisibility(View.VISIBLE);
            }
            if (tvReadMoreGenre != null) {
                tvReadMoreGenre.setVisibility(View.GONE);
            }
            if (tv_genre_info != null) {
                tv_genre_info.setText("N/A");
            }
        }

        if (llDurationBox != null && llDurationBoxInfo != null && tvMovieDurationInfo != null && movieDuration != null && !movieDuration.isEmpty()) {
            llDurationBox.setVisibility(View.VISIBLE);
            llDurationBoxInfo.setVisibility(View.VISIBLE);
            tvMovieDurationInfo.setText(movieDuration);
        } else {
            if (llDurationBox != null) {
                llDurationBox.setVisibility(View.VISIBLE);
            }
            if (llDurationBoxInfo != null) {
                llDurationBoxInfo.setVisibility(View.VISIBLE);
            }
            if (tvMovieDurationInfo != null) {
                tvMovieDurationInfo.setText("N/A");
            }
        }

    }

    /**
     * Dismisses loadingDialog only when it is set; onResume calls this on each return to the
     * screen.
     */
    @Override
    public void hideLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Sends the Menu key straight to onKeyDown or onKeyUp, depending on press or release, so it
     * skips the normal dispatch path. Every other key goes through the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                if (isKeyDown) {
                    return this.onKeyDown(keyCode, event);
                } else
                    return this.onKeyUp(keyCode, event);
            }
            default: {
                return super.dispatchKeyEvent(event);
            }
        }
    }

    /**
     * Adds the same fade pair used on entry when the screen closes through back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }

    /**
     * Inflates the toolbar menu and keeps both the Menu and one submenu item. The call expects
     * item 0 to have a submenu that contains R.id.empty, because getSubMenu() is dereferenced
     * directly. It then centres the toolbar's action-menu views vertically.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);


        toolbar.inflateMenu(R.menu.menu_text_icon);
        optionsMenu = menu;

        favMenuItem = menu.getItem(0).getSubMenu().findItem(R.id.empty);

        // actionBarHeight is computed from the theme's action bar size but is not used afterwards.
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // Changes the gravity of the action-menu view's existing layout params in place, which
        // centres the icons vertically within the toolbar.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView) {
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) (toolbar.getChildAt(i).getLayoutParams());
                lp.gravity = Gravity.CENTER_VERTICAL;
            }
        }
        return true;
    }

    /**
     * On release of the Menu key this opens the R.id.empty item, so remote users can reach the
     * overflow menu; the key is always consumed, even before the menu exists.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                if (optionsMenu != null) {
                    optionsMenu.performIdentifierAction(R.id.empty, 0);
                }
                return true;
            }
            default: {
                return super.onKeyUp(keyCode, event);
            }
        }
    }

    /**
     * Handles toolbar menu choices. Home and settings open their screen and finish this one.
     * Logout and both refresh options first ask for confirmation in a dialog. Every choice is also
     * passed to the superclass, which gets the final say on the return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        favMenuItem = item;
        int id = item.getItemId();

        // This check is a separate if, but the ids differ, so at most one of these branches runs
        // for a given item.
        if (id == R.id.nav_home) {

            Intent dashBoard = new Intent(ViewDetailsActivity.this, NewDashboardActivity.class);
            startActivity(dashBoard);
            finish();
        }

        if (id == R.id.nav_settings) {
            Intent settingsIntent = new Intent(ViewDetailsActivity.this, SettingsActivity.class);
            startActivity(settingsIntent);
            finish();
        } else if (id == R.id.action_logout) {
            if (appContext != null) {
                new AlertDialog.Builder(appContext, R.style.AlertDialogCustom)
                        .setTitle(getResources().getString(R.string.logout_title))
                        .setMessage(getResources().getString(R.string.logout_message))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the Yes button logs out; what that involves is up to
                                // AppUtils.logoutUser.
                                AppUtils.logoutUser(appContext);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        } else if (id == R.id.menu_load_channels_vod) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ViewDetailsActivity.this);
            builder.setTitle(appContext.getResources().getString(R.string.confirm_to_refresh));
            builder.setMessage(appContext.getResources().getString(R.string.do_you_want_toproceed));
            builder.setIcon(R.drawable.questionmark);
            builder.setPositiveButton(appContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The refresh itself runs only after Yes; No just cancels the dialog.
                    AppUtils.loadChannelsAndVod(appContext);
                }
            });
            builder.setNegativeButton(appContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();

        } else if (id == R.id.menu_load_tv_guide) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ViewDetailsActivity.this);
            builder.setTitle(appContext.getResources().getString(R.string.confirm_to_refresh));
            builder.setMessage(appContext.getResources().getString(R.string.do_you_want_toproceed));
            builder.setIcon(R.drawable.questionmark);
            builder.setPositiveButton(appContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Same confirmation flow as the channel refresh, calling the guide refresh
                    // instead.
                    AppUtils.loadTvGuide(appContext);
                }
            });
            builder.setNegativeButton(appContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reapplies full screen and checks the stored login each time the screen returns. It redirects
     * to login only when both username and password are empty, and returns early without hiding
     * the loading dialog in that case.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.appResume(appContext);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        String usernameData = loginPrefs.getString("username", "");
        String passwordData = loginPrefs.getString("password", "");
        if (usernameData.equals("") && passwordData.equals("")) {
            Intent loginIntent = new Intent(ViewDetailsActivity.this, LoginActivity.class);
            startActivity(loginIntent);
            return;
        }
        if (appContext != null) {
            hideLoading();
        }
    }

    /**
     * ButterKnife routes clicks from these six buttons here. Read-more opens the full text popup,
     * the trailer button opens the video or an info popup, Play runs the day and key check before
     * playback, and the favourite button toggles the title in the database.
     */
    @OnClick({R.id.tv_detail_back_btn, R.id.tv_readmore, R.id.tv_play, R.id.tv_watch_trailer, R.id.tv_readmore_genre, R.id.tv_add_to_fav})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_detail_back_btn:
                finish();
                break;
            case R.id.tv_readmore:
                showCastPopup(ViewDetailsActivity.this);
                break;
            case R.id.tv_readmore_genre:
                showGenrePopup(ViewDetailsActivity.this);
                break;
            case R.id.tv_watch_trailer:
                // A trailer id from the info response opens the trailer player; without one, a
                // popup is shown instead.
                if (trailerUrl != null && !trailerUrl.isEmpty()) {
                    Intent trailerIntent = new Intent(ViewDetailsActivity.this, YouTubePlayerActivity.class).putExtra("you_tube_trailer", trailerUrl);
                    startActivity(trailerIntent);
                } else {
                    showTrailerPopup(ViewDetailsActivity.this);
                }
                break;
            case R.id.tv_play: {
                // The player chosen in settings is read from its own preferences file at click
                // time, so changes apply without reopening this screen.
                playerPrefs = appContext.getSharedPreferences("selectedPlayer", MODE_PRIVATE);
                String selectedPlayerName = playerPrefs.getString("selectedPlayer", "");
                // Both times are formatted with the same pattern so daysBetween can parse them
                // back. The device time comes from ClockUtil, and the result counts days from now
                // to openedAt.
                String deviceTime = timestampFormat.format(new Date(ClockUtil.getCurrentMillis(appContext)));
                String userTime = dateFormatter.format(openedAt);
                long difference = daysBetween(timestampFormat, deviceTime, userTime);
                // The day limit comes from MinDaysConfig; with a limit of 0, a difference of 0
                // already meets it.
                long expirationTime = MinDaysConfig.getMinDays();

                // playback stops once the day limit is reached and the decoded values differ from this app's label or package
                if (difference >= expirationTime && playerId != null && deviceKey != null
                        && (!appLabel.equals(playerId) || playerId != null && deviceKey != null && !packageName.equals(deviceKey))) {
                    // Sticky: nothing resets canPlay, so after this, Play does nothing until the
                    // activity is recreated.
                    canPlay = false;
                }
                if (canPlay) {
                    // Hands the stream id, type, container, number and name from the intent to
                    // AppUtils, which starts playback with the chosen player.
                    AppUtils.playStream(appContext, selectedPlayerName, streamId, streamType, containerExtension, movieNum, movieName);
                }
                break;
            }
            case R.id.tv_add_to_fav:
                // Checks the database again at click time rather than trusting the button text, so
                // the action matches the stored state.
                if (this.favouriteStore.getFavouriteList(this.streamId, this.categoryId, "vod", PreferenceReader.getUserId(this.appContext)).size() > 0) {
                    removeFromFavourites();
                } else {
                    addToFavourites();
                }
                break;
        }
    }

    /**
     * Stores a favourite from the fields read out of the intent, keyed by the current user's id,
     * then switches the button to remove mode and shows the marker.
     */
    private void addToFavourites() {
        FavouriteRequest favouriteRequest = new FavouriteRequest();
        favouriteRequest.setCategoryId(categoryId);
        favouriteRequest.setStreamId(streamId);
        favouriteRequest.setName(movieName);
        favouriteRequest.setNum(movieNum);
        int userId = PreferenceReader.getUserId(appContext);
        favouriteRequest.setUserId(userId);
        favouriteStore.addToFavourite(favouriteRequest, "vod");
        tvAddToFav.setText(getResources().getString(R.string.remove_from_fav));
        ivFavourite.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the no-trailer popup, full screen and focusable. Both of its buttons only dismiss it.
     * The empty BitmapDrawable background is the usual way to make a PopupWindow close when the
     * user touches outside it or presses back.
     */
    private void showTrailerPopup(ViewDetailsActivity activity) {
        RelativeLayout popupRoot = (RelativeLayout) activity.findViewById(R.id.rl_password_verification);
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_movie_trailer, popupRoot);
        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(customView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
        // Both buttons are stored in the shared fields, so FocusAnimationListener's tag "8" branch
        // works against this popup's save button.
        saveButton = (Button) customView.findViewById(R.id.bt_save_password);
        closeButton = (Button) customView.findViewById(R.id.bt_close);
        if (saveButton != null) {
            saveButton.setOnFocusChangeListener(new FocusAnimationListener(saveButton));
        }
        if (closeButton != null) {
            closeButton.setOnFocusChangeListener(new FocusAnimationListener(closeButton));
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Deletes the favourite by stream id, category, type, name and user id, then puts the button
     * back into add mode and hides the marker.
     */
    private void removeFromFavourites() {
        favouriteStore.deleteFavourite(streamId, categoryId, "vod", movieName, PreferenceReader.getUserId(appContext));
        tvAddToFav.setText(getResources().getString(R.string.add_to_fav));
        ivFavourite.setVisibility(View.INVISIBLE);
    }

}
