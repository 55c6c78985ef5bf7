/*
 * Runs the home screen: a sliding carousel of welcome pages fed by WelcomeViewModel, an optional
 * banner read from stored JSON, a cart shortcut, a debug log panel, and either one start area or
 * two buttons ("Get Started" and "My Books"), depending on whether local books or premade books
 * exist. setScreenSize splits the screen between the carousel and those buttons, and it reruns
 * whenever pages, orientation, root size or book state change. The static methods start the photo
 * picker, which creates the working photo book or books. They feed picked photos into those books
 * and, when the picker closes, open style selection or the design screen. Static state
 * (premadeBooks, urlDialog, url, premadeBookUpdating) is shared by every instance and by the
 * static entry points. onCreateView wires views, the badge receiver and the premade listener;
 * onResume refreshes banner, cart, buttons and badge; onPause stops sliding and drops the banner
 * receiver.
 */
package com.zalrolix.wrenda.workflow.pages.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.freeprints.CheckoutManager;
import com.alnoro.freeprints.utilities.networking.EventTracker;
import com.alnoro.freeprints.workflow.pages.home.BaseStartActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.tools.LogUtils;
import com.alnoro.wrenda.commonlibrary.tools.ScreenLog;
import com.alnoro.wrenda.commonlibrary.tools.ScreenUtils;
import com.alnoro.wrenda.commonlibrary.view.LiveText;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxThumbnailCacher;
import com.zalrolix.wrenda.AppStrings;
import com.zalrolix.wrenda.PurpleRainApp;
import com.zalrolix.wrenda.helper.AmplitudeValueHelper;
import com.zalrolix.wrenda.helper.PremadeBooksHelper;
import com.zalrolix.wrenda.helper.TrackerHelper;
import com.zalrolix.wrenda.info.Account;
import com.zalrolix.wrenda.info.DeveloperPreferences;
import com.zalrolix.wrenda.info.IDeveloperPreferencesListener;
import com.zalrolix.wrenda.info.Preference;
import com.zalrolix.wrenda.info.WelcomePage;
import com.zalrolix.wrenda.mode.PBCart;
import com.zalrolix.wrenda.mode.PhotoBook;
import com.zalrolix.wrenda.mode.PhotoBookItem;
import com.zalrolix.wrenda.mode.PhotoBookManager;
import com.zalrolix.wrenda.mode.TemplateManager;
import com.zalrolix.wrenda.mode.WDPage;
import com.zalrolix.wrenda.tools.AppPreferences;
import com.zalrolix.wrenda.tools.ChoiceDialog;
import com.zalrolix.wrenda.tools.UrlDialog;
import com.zalrolix.wrenda.utilities.networking.AppConfigManager;
import com.zalrolix.wrenda.utilities.networking.NetworkController;
import com.zalrolix.wrenda.utilities.networking.PhotoBookAPI;
import com.zalrolix.wrenda.utilities.networking.ReorderTaskController;
import com.zalrolix.wrenda.utilities.networking.SelfServiceTaskController;
import com.zalrolix.wrenda.workflow.pages.account.SigninActivity;
import com.zalrolix.wrenda.workflow.pages.addressbook.EditAddressActivity;
import com.zalrolix.wrenda.workflow.pages.addressbook.ReviewAddressActivity;
import com.zalrolix.wrenda.workflow.pages.designphotobook.DeskRootView;
import com.zalrolix.wrenda.workflow.pages.designphotobook.WDDesignPhotoBookActivity;
import com.zalrolix.wrenda.workflow.pages.myprojects.WDMyProjectsActivity;
import com.zalrolix.wrenda.workflow.pages.selectphoto.SelectStyleActivity;
import com.zalrolix.wrenda.workflow.pages.shoppingbasket.WDShoppingBasketActivity;
import com.zalrolix.wrenda.workflow.pages.welcome.ScrollViewPager;
import com.zalrolix.wrenda.workflow.pages.welcome.WelcomePageIndicator;
import com.zalrolix.wrenda.workflow.pages.welcome.WelcomePagerAdapter;
import com.zalrolix.wrenda.workflow.pages.welcome.WelcomeViewModel;
import com.zalrolix.wrendaes.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseHomeFragment implements IDeveloperPreferencesListener {
    /**
     * Log tag for ScreenLog and LogUtils calls, including those in the static entry points where
     * no instance exists.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Host activity, set in onCreateView and set to null in onDestroy; setScreenSize returns early
     * while it is null, so no sizing happens after destruction.
     */
    private Context hostContext;

    private LiveText homeBanner;
    /**
     * Filled by the welcome-page observer, which replaces its contents in place.
     * refreshPagerAdapter builds each adapter from this list, and setScreenSize does nothing while
     * it is empty.
     */
    private List<WelcomePage> welcomePages = new ArrayList<>();
    private ScrollViewPager viewPager;
    private WelcomePagerAdapter pagerAdapter;
    private WelcomePageIndicator pageIndicator;

    private LinearLayout getStartedLayout;
    private FrameLayout continuePrebookLayout;
    private LinearLayout startInfoLayout;
    /**
     * Static, so a URL dialog opened by one instance can be refreshed on rotation by another.
     * showDialog sets both fields, and release() clears only the dialog, leaving url as it was.
     */
    private static UrlDialog urlDialog;
    private static String url;
    private TextView continueTip;
    private TextView padContinueTip;
    private TextView getStartDesc;
    private View divider;

    /**
     * Recomputed in onCreateView and onConfigurationChanged; read by the badge sizing in
     * setScreenSize and by the pad tip sizing in updateTipText.
     */
    private boolean screenLandscape = ScreenUtils.isScreenLandScape(getActivity());

    /*shopping cart*/
    public static boolean cartEnabled = true;
    private ProgressDialog progressDialog;
    private FrameLayout cartContainer;
    private TextView cartNumber;
    private ImageView cartHome;

    /**
     * Modes passed to showStartErrorDialog so that its retry button resumes the action that
     * failed: 1 reopens the photo picker, 2 opens My Books.
     */
    private static int MODE_SELECT_PHOTO = 1;
    private static int MODE_MY_BOOKS = 2;
    /*debug window*/
    LoadingDialog loadingDialog;
    RelativeLayout debugLogLayout;
    TextView debugLogView;
    Button debugLogClearButton;
    private ImageView newBadgeImage;

    /**
     * Static copy of the premade list from PremadeBooksHelper, reloaded in onCreateView,
     * openMyProjects and refreshBadgeOfMybooks; its emptiness decides between one and two start
     * buttons and how the layout is split.
     */
    private static ArrayList<PhotoBookManager.PremadeBook> premadeBooks = new ArrayList<>();
    /**
     * Allows only one premade-shown status request at a time; both API callbacks reset it, so a
     * later badge display can send again if the first request failed.
     */
    private static boolean premadeBookUpdating = false;

    /**
     * Root layout whose height is used as the available height on small phones, which is why its
     * size-change observer reruns setScreenSize.
     */
    private DeskRootView rootView;

    /**
     * Registered for "showHomeBanner" in onResume and unregistered in onPause, so banner updates
     * are applied only while the fragment is resumed.
     */
    private final BroadcastReceiver showBannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showHomeBanner();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On rotation the banner is rebuilt with the new landscape flag, and the adapter is
        // rebuilt, which also reruns setScreenSize and the indicator setup.
        showHomeBanner();
        refreshPagerAdapter();
        // This refresh comes after refreshPagerAdapter, so the setScreenSize pass above reads the
        // value from before the change, while updateTipText below reads the new one.
        screenLandscape = ScreenUtils.isScreenLandScape(getActivity());
        // UrlDialog.refresh gets the current dialog and static url; the field is replaced only
        // when a non-null dialog comes back, otherwise the old reference stays.
        UrlDialog refresh = UrlDialog.refresh(urlDialog, url, getContext());
        if (refresh != null) {
            urlDialog = refresh;
        }
        // The tip is redone because its pad-tip text size depends on orientation; it counts as
        // having premade books only when logged in with a non-empty list.
        updateTipText(Account.hasLogin() && premadeBooks != null && premadeBooks.size() > 0);
    }

    /**
     * The observer is bound to the view's lifecycle owner, so it stops when the view is destroyed;
     * getData then asks the view model to load. An empty list is ignored, leaving the pages
     * already shown unchanged.
     */
    private void loadWelcomePages() {
        /* 监听数据，根据情况更新信息 */
        WelcomeViewModel.instance.getMuLiveDataPhotoList().observe(getViewLifecycleOwner(), new Observer<List<WelcomePage>>() {
            @Override
            public void onChanged(List<WelcomePage> dataList) {
                if (dataList.isEmpty()) {
                    return;
                }

                welcomePages.clear();
                welcomePages.addAll(dataList);
                refreshPagerAdapter();
            }
        });

        WelcomeViewModel.instance.getData();
    }

    @Override
    public void doUIRefresh() {
        refreshPagerAdapter();
    }

    /**
     * A new adapter is created on every call instead of notifying the old one, then sizing and
     * indicator are redone. Nothing happens while viewPager is null, that is before onCreateView
     * or after onDestroy.
     */
    private void refreshPagerAdapter() {
        if (viewPager != null) {
            pagerAdapter = new WelcomePagerAdapter(this, welcomePages);
            viewPager.setAdapter(pagerAdapter);
            setScreenSize();
            updateIndicator();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // hostContext must be set before any sizing call below, since setScreenSize returns early
        // without it.
        hostContext = getActivity();
        screenLandscape = ScreenUtils.isScreenLandScape(getActivity());
        // Badge refresh broadcast; it is unregistered in onDestroy, not in onDestroyView.
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).registerReceiver(mRefreshBadgeReceiver,
                new IntentFilter("refresh_premadebook_homebadge"));
        // Removed in onDestroyView and again in onDestroy.
        PremadeBooksHelper.getInstance().addPremadeBooksListener(premadeBooksListener);

        View view = inflater.inflate(R.layout.welcome_home_btest_fragment, container, false);

        // The debug panel exists only in layouts that contain it; when it is absent the debug
        // fields stay null and openDebugWindow skips its work.
        if ((debugLogLayout = view.findViewById(R.id.debuglogLayout)) != null) {
            // screen log
            debugLogView = view.findViewById(R.id.debuglogView);
            debugLogClearButton = view.findViewById(R.id.debuglogClearBtn);
            debugLogClearButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ScreenLog.clearScreenLog();
                    debugLogView.setText(ScreenLog.getScreenLog());
                }
            });
        }
        openDebugWindow();

        homeBanner = view.findViewById(R.id.homeBanner);

        viewPager = view.findViewById(R.id.welcome_fragment_viewpager);
        pageIndicator = view.findViewById(R.id.indicator);
        startInfoLayout = view.findViewById(R.id.startinfo);
        getStartedLayout = view.findViewById(R.id.getStarted);
        continuePrebookLayout = view.findViewById(R.id.continueprebook);
        continueTip = view.findViewById(R.id.continue_tip);
        padContinueTip = view.findViewById(R.id.pad_continue_tip);
        getStartDesc = view.findViewById(R.id.tv_get_start_des);
        divider = view.findViewById(R.id.view1);
        // The cart container is looked up in the activity, not in this fragment's view, and may be
        // null; cartVisibleOrGone checks that before each use.
        cartContainer = getActivity().findViewById(R.id.cart_container);
        newBadgeImage = view.findViewById(R.id.image_new);

        rootView = view.findViewById(R.id.layout_root);
        // The resize is posted through a Handler so that setScreenSize changes layout params after
        // the current size change is handled, not inside it.
        rootView.setSizeChangedObserver(new DeskRootView.SizeChangedObserver() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        setScreenSize();
                    }
                });
            }
        });

        // Loaded before the calls below because setBadgeVisible, updateTipText and
        // updateHomeButtons all read premadeBooks. This first tip call does not check login; the
        // refreshBadgeOfMybooks call in onResume redoes it with the login check.
        premadeBooks = PremadeBooksHelper.getInstance().getPremadeBookList();
        setBadgeVisible(false);
        updateTipText(premadeBooks != null && premadeBooks.size() > 0);
        // refreshPagerAdapter runs right away with whatever pages are already held, possibly none;
        // the observer rebuilds the adapter once data arrives.
        loadWelcomePages();
        refreshPagerAdapter();
        updateHomeButtons();
        // Sent on every view creation, so returning to a recreated view counts as a new entry.
        EventTracker.getsInstance().trackEvent("enter_screen", "home", null);

        return view;
    }

    /**
     * One-button mode applies when there are no local books and, in addition, the user is logged
     * out or has no premade books. Example: logged out with 0 local books gives one button; logged
     * out with 2 local books gives two. In one-button mode the whole start area is clickable; in
     * two-button mode each button gets its own listener.
     */
    private void updateHomeButtons() {
        // 有Project，或者可以加载含有Instagram的premadebook，则按照目前的显示模式，显示两个按钮； 如果没有Project，又没有Instagram的premadebook，则显示一个按钮。
        List<PhotoBookManager.PremadeBook> freePrintsPremadeBooks = PhotoBookManager.getInstance().allPhotoBooks();

        if ((freePrintsPremadeBooks == null || freePrintsPremadeBooks.size() < 1) && (!Account.hasLogin() || premadeBooks == null || premadeBooks.size() <= 0)) {
            // 没有Project，又没有Instagram的premadebook
            if (continuePrebookLayout != null)
                continuePrebookLayout.setVisibility(View.GONE);

            if (null != startInfoLayout) {
                // In one-button mode the start area itself gets the clickable background and the
                // picker listener, so a tap anywhere in it starts a new book.
                startInfoLayout.setBackground(getResources().getDrawable(R.drawable.linearlayout_click));
                startInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSelectPhoto(getActivity(), false);
                    }
                });
            }

            if (getStartedLayout != null) {
                if (null != divider) {
                    // INVISIBLE keeps the divider's space in the layout, whereas GONE would
                    // collapse it.
                    divider.setVisibility(View.INVISIBLE);
                }
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getStartedLayout.getLayoutParams();
                lp.gravity = Gravity.CENTER_VERTICAL;
                getStartedLayout.setLayoutParams(lp);
            }
        } else {
            // 有Project，或者可以加载含有Instagram的premadebook
            if (getStartedLayout != null) {
                getStartedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSelectPhoto(getActivity(), false);
                        // Button taps go to the tracking helper with the visible label, "Get
                        // Started" here and "My Books" below.
                        AmplitudeValueHelper.homeScreenButtonTapped("Get Started");
                    }
                });
            }
            continuePrebookLayout.setVisibility(View.VISIBLE);
            if (null != divider) {
                divider.setVisibility(View.VISIBLE);
            }

            if (getStartedLayout != null) {
                LinearLayout.LayoutParams gp = (LinearLayout.LayoutParams) getStartedLayout.getLayoutParams();
                gp.gravity = Gravity.CENTER_VERTICAL;
                getStartedLayout.setLayoutParams(gp);
                continuePrebookLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Setting this preference makes refreshBadgeOfMybooks treat premade books
                        // as seen, so the "new" badge stays hidden from then on.
                        AppPreferences.instance().putBoolean("has_click_mybooks", true);

                        AmplitudeValueHelper.homeScreenButtonTapped("My Books");

                        // Template data must be loaded before My Books can open; otherwise the
                        // error dialog is shown with MODE_MY_BOOKS so its retry opens My Books.
                        if (!TemplateManager.getInstance().isReady()) {
                            ScreenLog.e(TAG, "startSelectPhoto--->Template is not ready!");
                            showStartErrorDialog(getActivity(), MODE_MY_BOOKS, false);
                            return;
                        }

                        openMyProjects(getActivity());
                    }
                });
            }
        }

        // Sizing depends on the same book counts as the button mode, so it is redone after each
        // mode change.
        setScreenSize();
    }

    /**
     * Both choices open the design screen: edit loads the book with the given id as the current
     * book, and duplicate copies it and makes the copy current. The extra
     * "designphotobook_previous_screen" is "premade" when the book has a premade id, otherwise
     * "reorder" when it has a reorder id, otherwise absent. The callback, when given, runs after
     * the activity is started.
     */
    public static void showChooseDialog(final FragmentActivity activity, final String bookId, final Runnable callback) {
        ChoiceDialog.show(activity, new ChoiceDialog.ChoiceListener() {

            @Override
            public void _handleEditChoice() {
                PhotoBook photoBook = PhotoBookManager.getInstance().loadCurrentPhotoBook(bookId);

                Intent intent = new Intent(activity, WDDesignPhotoBookActivity.class);

                // When the book cannot be loaded the design screen still opens, only without the
                // previous-screen extra.
                if (photoBook != null) {
                    String premadeBookId = photoBook.getPremadeBookID();
                    String reorderBookID = photoBook.getReorderBookID();
                    if (!TextUtils.isEmpty(premadeBookId)) {
                        intent.putExtra("designphotobook_previous_screen", "premade");
                    } else if (!TextUtils.isEmpty(reorderBookID)) {
                        intent.putExtra("designphotobook_previous_screen", "reorder");
                    }
                }

                intent.addCategory(Intent.CATEGORY_DEFAULT);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void _handleDuplicateChoice() {
                PhotoBook photoBook = PhotoBookManager.getInstance().copyPhotoBook(bookId);

                // The copy is made current before launch, so the design screen edits the duplicate
                // and the source book stays unchanged.
                PhotoBookManager.getInstance().setCurrentPhotoBook(photoBook);

                Intent intent = new Intent(activity, WDDesignPhotoBookActivity.class);

                if (photoBook != null) {
                    String premadeBookId = photoBook.getPremadeBookID();
                    String reorderBookID = photoBook.getReorderBookID();
                    if (!TextUtils.isEmpty(premadeBookId)) {
                        intent.putExtra("designphotobook_previous_screen", "premade");
                    } else if (!TextUtils.isEmpty(reorderBookID)) {
                        intent.putExtra("designphotobook_previous_screen", "reorder");
                    }
                }

                intent.addCategory(Intent.CATEGORY_DEFAULT);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    @Override
    public void hideContinueInProgressBook() {
        updateHomeButtons();
        refreshBadgeOfMybooks();
    }

    // Posts delayed work on the main thread
    Handler handler = new Handler();

    @Override
    public void onPause() {
        // Auto-scroll stops while paused, and this unregister matches the banner receiver
        // registered in onResume.
        stopSlideImages();
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).unregisterReceiver(showBannerReceiver);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume sends the home tracking events, then brings banner, cart, debug panel,
        // buttons and badge up to date, because these may have changed while another screen was
        // open.
        trackHomeScreen();
        showHomeBanner();
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).registerReceiver(showBannerReceiver, new IntentFilter("showHomeBanner"));
        cartVisibleOrGone(getActivity());
        openDebugWindow();

        updateHomeButtons();
        refreshBadgeOfMybooks();

        //show dialog
        try {
            // Errors from the promo overlay are caught so that the rest of onResume still runs.
            AppConfigManager.getInstance().showPromoOverlayDialog(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Device registration goes through BaseStartActivity's multi-data request when that is the
        // host, and through the app object otherwise.
        if (PurpleRainApp.shouldRegisterDevice) {
            if (getActivity() instanceof BaseStartActivity) {
                BaseStartActivity.requestMultiData(true);
            } else {
                PurpleRainApp.deviceRegisterAndGetPromo();
            }
        }

        if (getActivity() != null) {
            ScreenUtils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
        }
    }

    /**
     * Reads the "homeBanner" JSON string from preferences. A missing value hides the banner; if
     * parsing throws, the VISIBLE set just before is undone by the GONE at the end.
     */
    public void showHomeBanner() {
        if (homeBanner == null) {
            return;
        }

        String homeBannerJson = AppPreferences.instance().getString("homeBanner", null);
        if (homeBannerJson != null) {
            try {
                homeBanner.setVisibility(View.VISIBLE);
                homeBanner.setData(new JSONObject(homeBannerJson), "emergency_banner", ScreenUtils.isScreenLandScape(getActivity()));
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        homeBanner.setVisibility(View.GONE);
    }

    @Override
    public void cartVisibleOrGone(Activity activity) {
        if (activity instanceof WDDesignPhotoBookActivity) {
            if (cartContainer != null)
                cartContainer.setVisibility(View.GONE);
            return;
        }

        if (cartEnabled) {
            if (cartContainer != null) {
                /*检查购物车是否有物品*/
                cartNumber = activity.findViewById(R.id.cart_number);
                cartHome = activity.findViewById(R.id.cart_home);
                int photoBookNum = PBCart.getInstance().getPhotoBookCount();

                if (photoBookNum > 0) {
                    cartContainer.setVisibility(View.VISIBLE);
                    cartNumber.setText(String.format(Locale.getDefault(), "%d", photoBookNum));
                    cartHome.setAlpha(1.0f);
                    cartNumber.setVisibility(View.VISIBLE);
                    /* scale the count text down for larger numbers */
                    cartNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_cart_number_text_size));
                    if (photoBookNum > 9) {
                        cartNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, cartNumber.getTextSize() * 9 / 10);
                    }
                    if (photoBookNum > 99) {
                        cartNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, cartNumber.getTextSize() * 8 / 10);
                    }

                    cartContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The count is checked again at tap time. If price data is not ready,
                            // the error dialog's retry calls DeveloperPreferences.update with this
                            // fragment, and dataReadyNow then retries opening the basket.
                            if (PBCart.getInstance() != null) {
                                if (PBCart.getInstance().getPhotoBookCount() > 0) {
                                    if (DeveloperPreferences.isReady()) {
                                        openShoppingBasket();
                                    } else {
                                        showPriceErrorDialog();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // With zero books no click listener is set here, but one left from an earlier
                    // call still checks the count at tap time and does nothing when it is zero.
                    cartNumber.setVisibility(View.GONE);
                    cartContainer.setVisibility(View.VISIBLE);
                    cartHome.setAlpha(0.5f);
                }
            }
        } else {
            if (cartContainer != null)
                cartContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the debug log only when the panel exists in the layout and ScreenLog is enabled. Log
     * changes are posted through the app's main-queue helper so the TextView is always set on the
     * main thread.
     */
    public void openDebugWindow() {
        if (debugLogLayout != null) {
            if (ScreenLog.enabled) {
                debugLogLayout.setVisibility(View.VISIBLE);
                debugLogView.setText(ScreenLog.getScreenLog());
                ScreenLog.addScreenLogObserver(new ScreenLog.LogObserver() {

                    @Override
                    public void onLogChanged() {
                        PurpleRainApp.getLastInstance().postInMainQuery(new Runnable() {
                            @Override
                            public void run() {
                                debugLogView.setText(ScreenLog.getScreenLog());
                            }
                        });
                    }
                });
            } else {
                debugLogLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shortcut that passes false for shouldLocalAlbumAutoSelected.
     */
    public static void startSelectPhoto(FragmentActivity activity, boolean isFacebookEnable) {
        startSelectPhoto(activity, isFacebookEnable, false);
    }

    /**
     * Template data must be ready, or the error dialog is shown. Before the picker opens, the
     * persisted last album and all root and selected albums are cleared, and NetworkController is
     * started; the picker then opens with no preset source.
     */
    public static void startSelectPhoto(FragmentActivity activity, boolean isFacebookEnable, boolean shouldLocalAlbumAutoSelected) {

        if (!TemplateManager.getInstance().isReady()) {
            ScreenLog.e(TAG, "startSelectPhoto--->Template is not ready!");
            showStartErrorDialog(activity, MODE_SELECT_PHOTO, shouldLocalAlbumAutoSelected);
            return;
        }

        // On the start activity the promo overlay receiver is unregistered before the picker
        // opens.
        if (activity instanceof BaseStartActivity) {
            ((BaseStartActivity) activity).unRegisterPromoOverlayReceiver();
        }

        BaseGalleryProvider.removeLastAlbumFromPersitData();
        BaseGalleryProvider._removeAllRootAlbums();
        BaseGalleryProvider._removeAllSelectedAlbums();

        NetworkController.sharedInstance().start();

        startPhotoPicker(activity, null, shouldLocalAlbumAutoSelected);
    }

    /**
     * Same start checks and album reset as startSelectPhoto, but the picker opens on the given
     * source and neither the promo receiver nor NetworkController is touched.
     */
    public static void startSelectPhotoForSocialBook(FragmentActivity activity, final Source source) {
        if (!TemplateManager.getInstance().isReady()) {
            ScreenLog.e(TAG, "startSelectPhoto--->Template is not ready!");
            showStartErrorDialog(activity, MODE_SELECT_PHOTO, false);
            return;
        }

        BaseGalleryProvider.removeLastAlbumFromPersitData();

        BaseGalleryProvider._removeAllRootAlbums();
        BaseGalleryProvider._removeAllSelectedAlbums();

        startPhotoPicker(activity, source, false);
    }

    /**
     * Returns without doing anything while the promo dialog is showing on home. When square books
     * are on, createPhotoBook is first called with true as its second argument and then with
     * false. The listener callbacks decide between the pair of temporary books (rectangle and
     * square) and the single current book by checking whether both temporary books exist.
     */
    private static void startPhotoPicker(final FragmentActivity activity, Source selectedSource, boolean shouldLocalAlbumAutoSelected) {
        if (AppConfigManager.getInstance().isPODialogShowingOnHome()) {
            return;
        }
        if (AppConfigManager.getInstance().isSquareBookOn()) {
            PhotoBookManager.getInstance().createPhotoBook(true, true);
        }
        PhotoBookManager.getInstance().createPhotoBook(true, false);

        // The internal updater is cleared only when no picker is already on screen.
        if (!SelectPhotoPicker.isShown()) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        }
        SelectPhotoPicker.show(activity, false, false, selectedSource, null, true, new SelectPhotoPicker.SelectPhotoPickerListener() {
            boolean started = false;

            @Override
            public SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelect(Photo photo) {

                PhotoBook photoBook = PhotoBookManager.getInstance().getCurrentPhotoBook();

                if (photoBook != null && photoBook.getAllPhotoItems() != null && photoBook.getAllPhotoItems().size() == DeveloperPreferences.pageMaxNum(photoBook.isSquare())) {
                    SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelectDialog = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
                    photoWillSelectDialog.setDialog(null, String.format(AppStrings.getString(R.string.MAXIMUN_PAGE_MSG), DeveloperPreferences.pageMaxNum(photoBook.isSquare())));
                    return photoWillSelectDialog;
                } else if (!TextUtils.isEmpty(photo.size) && (Long.valueOf(photo.size) > 50 * 1024 * 1024)) {
                    SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelectDialog = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
                    photoWillSelectDialog.setDialog(AppStrings.getString(R.string.TXT_FILE_TOO_LARGE_TITLE), AppStrings.getString(R.string.TXT_FILE_TOO_LARGE_INFO));
                    return photoWillSelectDialog;
                } else {
                    return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
                }
            }

            @Override
            public void photoSelected(String photoKey, Photo photo, Album album, WDFaceResult faceResult) {
                // Photos go into both temporary books when both exist, so each shape can be built
                // from the same selection; otherwise they go into the current book.
                if (PhotoBookManager.getInstance().getTempRectanglePhotoBook() != null && PhotoBookManager.getInstance().getTempSquarePhotoBook() != null) {
                    PhotoBookManager.getInstance().getTempRectanglePhotoBook().addNewPhoto(photoKey, photo);
                    PhotoBookManager.getInstance().getTempSquarePhotoBook().addNewPhoto(photoKey, photo);
                } else {
                    PhotoBookManager.getInstance().getCurrentPhotoBook().addNewPhoto(photoKey, photo);
                }
            }

            @Override
            public void photoUnselected(Photo photo) {
                if (PhotoBookManager.getInstance().getTempRectanglePhotoBook() != null && PhotoBookManager.getInstance().getTempSquarePhotoBook() != null) {
                    PhotoBook rectanglePhotoBook = PhotoBookManager.getInstance().getTempRectanglePhotoBook();
                    PhotoBook squarePhotoBook = PhotoBookManager.getInstance().getTempSquarePhotoBook();
                    PhotoBookItem rectangleItem = rectanglePhotoBook.getItemByPhotoId(photo.id);
                    PhotoBookItem squareItem = squarePhotoBook.getItemByPhotoId(photo.id);

                    if (rectangleItem != null) {
                        PhotoBookManager.getInstance().getTempRectanglePhotoBook().removePhotoItem(rectangleItem);
                        if (PhotoBookManager.getInstance().getTempRectanglePhotoBook().isSelfServiceBook()) {
                            SelfServiceTaskController.sharedController().cancelTask(rectangleItem);
                        } else {
                            ReorderTaskController.sharedController().cancelTask(rectangleItem);
                        }
                    }

                    if (squareItem != null) {
                        PhotoBookManager.getInstance().getTempSquarePhotoBook().removePhotoItem(squareItem);
                        if (PhotoBookManager.getInstance().getTempSquarePhotoBook().isSelfServiceBook()) {
                            SelfServiceTaskController.sharedController().cancelTask(squareItem);
                        } else {
                            ReorderTaskController.sharedController().cancelTask(squareItem);
                        }
                    }
                } else {
                    PhotoBookItem item = PhotoBookManager.getInstance().getCurrentPhotoBook().getItemByPhotoId(photo.id);
                    if (item != null) {
                        PhotoBookManager.getInstance().getCurrentPhotoBook().removePhotoItem(item);
                        if (PhotoBookManager.getInstance().getCurrentPhotoBook().isSelfServiceBook()) {
                            SelfServiceTaskController.sharedController().cancelTask(item);
                        } else {
                            ReorderTaskController.sharedController().cancelTask(item);
                        }
                    }
                }
            }

            @Override
            public ArrayList<String> getPreviewList() {
                ArrayList<String> previewOrderList = new ArrayList<>();

                List<PhotoBookItem> items = PhotoBookManager.getInstance().getCurrentPhotoBook().getAllPhotoItems();

                for (int i = 0; i < items.size(); i++) {
                    PhotoBookItem item = items.get(i);
                    String displayUrl = item.getPhotoId();

                    if (!TextUtils.isEmpty(displayUrl)) {
                        if (!previewOrderList.contains(displayUrl)) {
                            previewOrderList.add(displayUrl);
                        }
                    }
                }
                return previewOrderList;
            }

            // These hooks do nothing here or return fixed answers: no title, no multi-tile
            // workflow, and closing the picker is always allowed.
            @Override
            public void LaunchLoginViewWithinFlowEvent(Activity activity, Source selectedSource) {
            }

            @Override
            public String getSelectPhotoTitle(SelectPhotoPicker.PickerMode pickerMode, int pageNumber) {
                return null;
            }

            @Override
            public boolean enterMultiTilesWorkflow() {
                return false;
            }


            @Override
            public void ProcessingNextOperation(SelectPhotoMainFragment selectPhotoMainFragment) {

            }

            @Override
            public void showSaveOrderDialog(SelectPhotoActivity activity) {
            }

            @Override
            public SelectPhotoPicker.PhotoWillSelectReturnType pickerWillDismissed() {
                return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
            }

            @Override
            public void pickerCancelled() {

                // Cancelling the picker deletes the current book that startPhotoPicker created, so
                // no empty draft is left behind.
                PhotoBookManager.getInstance().deleteCurrentPhotoBook();
            }

            @Override
            public void pickerDismissed(Context context) {
                if (PhotoBookManager.getInstance().getTempRectanglePhotoBook() != null && PhotoBookManager.getInstance().getTempSquarePhotoBook() != null) {
                    PhotoBookManager.getInstance().getTempSquarePhotoBook().generateDefaultBook();
                    PhotoBookManager.getInstance().setPhotoBookTemporary(PhotoBookManager.getInstance().getTempSquarePhotoBook(), false);

                    PhotoBookManager.getInstance().getTempRectanglePhotoBook().generateDefaultBook();
                    PhotoBookManager.getInstance().setPhotoBookTemporary(PhotoBookManager.getInstance().getTempRectanglePhotoBook(), false);

                    SelectStyleActivity.showSelectStyleActivity(activity);
                } else {
                    PhotoBookManager.getInstance().getCurrentPhotoBook().generateDefaultBook();
                    PhotoBookManager.getInstance().setPhotoBookTemporary(PhotoBookManager.getInstance().getCurrentPhotoBook(), false);

                    Intent intent = new Intent(activity, WDDesignPhotoBookActivity.class);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                }
                DropboxThumbnailCacher.sharedController().ShutDown();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal is inside a try so that a failure here cannot stop the teardown; onDestroy
        // removes the listener again.
        try {
            PremadeBooksHelper.getInstance().removePremadeBooksListener(premadeBooksListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carousel height is width / size.width × size.height, from the device type's size for the
     * current orientation. Example: width 1080 with a 375×250 size gives 720 px. Available height
     * is the root view's height on PHONE_1x2 phones and the display height elsewhere, minus the
     * toolbar height when the host is a BaseActivity and not a small phone.
     */
    private void setScreenSize() {
        if (hostContext == null || viewPager == null || startInfoLayout == null || continuePrebookLayout == null || welcomePages.isEmpty()) {
            ScreenLog.e(TAG, "updateViewSize: view is not initialized yet");
            return;
        }

        boolean isLandscape = isLandscape();
        Size size = WelcomeViewModel.instance.getDeviceType(isLandscape).getSize();
        boolean isSmallScreen = ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.DeviceType.PHONE_1x2;

        DisplayMetrics dm = hostContext.getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        int height = isSmallScreen ? rootView.getHeight() : dm.heightPixels;

        List<PhotoBookManager.PremadeBook> freePrintsPremadeBooks = PhotoBookManager.getInstance().allPhotoBooks();

        // One-button layout: the start area takes the height left below the carousel. Example:
        // 1920 − 720 − 168 toolbar = 1032 px. The 80 dp floor is applied only on small phones and
        // in BaseActivity hosts, and then the mini-height dimension floor is applied in every
        // case.
        if ((freePrintsPremadeBooks == null || freePrintsPremadeBooks.size() < 1) && (premadeBooks == null || premadeBooks.size() <= 0)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (width / size.getWidth() * size.getHeight()));
            params.addRule(RelativeLayout.BELOW, homeBanner.getId());
            viewPager.setLayoutParams(params);

            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) startInfoLayout.getLayoutParams();
            startInfoLayout.setGravity(Gravity.CENTER);

            if (isSmallScreen) {
                p.height = height - (int) (width / size.getWidth() * size.getHeight());
                if (p.height < ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance(), 80))
                    p.height = ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance(), 80);
            } else {
                if (hostContext instanceof BaseActivity) {
                    p.height = height - (int) (width / size.getWidth() * size.getHeight()) - ((BaseActivity) hostContext).getmToolbarHeight();
                    if (p.height < ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance(), 80))
                        p.height = ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance(), 80);
                } else {
                    p.height = height - (int) (width / size.getWidth() * size.getHeight());
                }
            }
            p.height = Math.max(p.height, (int) getResources().getDimension(R.dimen.home_start_info_mini_height));
            startInfoLayout.setLayoutParams(p);

            // The single "Get Started" area takes the full start-area height.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getStartedLayout.getLayoutParams();
            lp.height = p.height;
            getStartedLayout.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (width / size.getWidth() * size.getHeight()));
            params.addRule(RelativeLayout.BELOW, homeBanner.getId());
            viewPager.setLayoutParams(params);

            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) startInfoLayout.getLayoutParams();

            // Two-button layout: the same leftover height is split in two, with no 80 dp floor
            // here.
            if (isSmallScreen) {
                p.height = (int) (height - width / size.getWidth() * size.getHeight());
            } else {
                if (hostContext instanceof BaseActivity) {
                    p.height = (int) (height - width / size.getWidth() * size.getHeight() - ((BaseActivity) hostContext).getmToolbarHeight());
                } else {
                    p.height = (int) (height - width / size.getWidth() * size.getHeight());
                }
            }
            // each of the two buttons takes half of the start info area
            int itemHeight = Math.max((int) (p.height / 2.0f), (int) getResources().getDimension(R.dimen.home_start_info_mini_height));
            // The start area is reset to exactly twice the item height, which can exceed the
            // leftover space. Example: leftover 1032 gives items of 516; with a mini height of 600
            // each item is 600, so the area becomes 1200.
            p.height = 2 * itemHeight;
            startInfoLayout.setLayoutParams(p);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getStartedLayout.getLayoutParams();
            lp.height = itemHeight;
            getStartedLayout.setLayoutParams(lp);

            ViewGroup.LayoutParams cdl = continuePrebookLayout.getLayoutParams();
            cdl.height = itemHeight;
            continuePrebookLayout.setLayoutParams(cdl);

            ViewGroup.LayoutParams ll = newBadgeImage.getLayoutParams();
            // Badge side is max(min(60 dp, item), item × 0.95 in landscape or 0.75 in portrait).
            // Example: item 516 px at density 3 gives min(180, 516) = 180 and 516 × 0.75 = 387, so
            // the badge is 387×387.
            ll.height = (int) Math.max(Math.min(ScreenUtils.dipToPixels(PurpleRainApp.getLastInstance(), 60), itemHeight), itemHeight * (screenLandscape ? 0.95f : 0.75f));
            ll.width = ll.height;
            newBadgeImage.setLayoutParams(ll);
        }
    }

    /**
     * Sliding stops while the dialog is up and restarts when it is dismissed. The dialog's getUrl
     * reads the static url each time it is called, so a url set later is the one it uses.
     */
    public void showDialog() {
        stopSlideImages();

        url = PurpleRainApp.getLastInstance().getString(R.string.LINK_WELCOME1_INFO);
        urlDialog = new UrlDialog(getActivity()) {

            @Override
            protected String getUrl() {
                return HomeFragment.url;
            }
        };
        urlDialog.setCancelable(true);
        urlDialog.show();
        urlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startSlideImages();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Teardown: the loading dialog is dismissed and the indicator listener detached.
        // hostContext and viewPager are set to null, so any late setScreenSize,
        // refreshPagerAdapter or slide call becomes a no-op. The badge receiver from onCreateView
        // is unregistered here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        LogUtils.e(TAG, "HomeFragment: onDestroy");
        super.onDestroy();
        if (pageIndicator != null) {
            pageIndicator.setOnPageChangeListener(null);
            pageIndicator = null;
        }
        hostContext = null;
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).unregisterReceiver(mRefreshBadgeReceiver);
        PremadeBooksHelper.getInstance().removePremadeBooksListener(premadeBooksListener);
        viewPager = null;
        pagerAdapter = null;
    }

    @Override
    protected void release() {
        urlDialog = null;
    }

    @Override
    public void startSlideImages() {
        if (viewPager != null && welcomePages.size() > 1) {
            viewPager.startAutoScroll();
        }
    }

    @Override
    public void stopSlideImages() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    /**
     * The indicator receives the real page count. With more than one page, a pager still on item 0
     * moves to the middle of the adapter's count (a count of 1000 gives item 500), and the
     * indicator shows; with one page or none it is made INVISIBLE. Sliding starts at the end if
     * allowed.
     */
    private void updateIndicator() {
        //viewPager向pageIndicator注册自己，意味着pageIndicator的mViewPager是有效的
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setRealSize(welcomePages.size());
        if (welcomePages.size() > 1) {

            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(pagerAdapter.getCount() / 2);
            }

            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
        startSlideImages();
    }

    public void showProgress(String title, String txt) {
        try {
            // The progress dialog is made on first use. Failures here are caught and logged
            // instead of thrown.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setTitle(title);
            progressDialog.setMessage(txt);
            progressDialog.show();
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    /**
     * Dismisses only a dialog that showProgress created; errors are logged, not thrown.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    /**
     * The message says network error when no network is available and server error otherwise.
     * "Later" only closes the dialog. "Again" waits 300 ms, shows progress and calls
     * DeveloperPreferences.update with this fragment, whose dataReadyNow continues the flow.
     */
    private void showPriceErrorDialog() {
        try {
            String msg = "";
            if (!ScreenUtils.isNetworkAvailable(PurpleRainApp.getLastInstance())) {
                msg = AppStrings.getString(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR);
            } else {
                msg = AppStrings.getString(R.string.DLG_TEXT_FREEPRINTS_SERVER_ERROR);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.strGetPriceErrorTitle).setMessage(msg).
                    setNegativeButton(R.string.strGetPriceErrorLater, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton(R.string.strGetPriceErrorAgain, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Runnable r = new Runnable() {
                        public void run() {
                            showProgress(AppStrings.getString(R.string.DLG_TITLE_CONNTECTING_TO_SERVER),
                                    AppStrings.getString(R.string.TXT_GETTING_HISTORY_MSG));
                            DeveloperPreferences.update(HomeFragment.this);
                        }
                    };
                    handler.postDelayed(r, 300);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dataReadyNow() {
        try {
            Runnable r = new Runnable() {
                public void run() {
                    hideProgress();
                    if (DeveloperPreferences.isReady()) {
                        openShoppingBasket();
                    } else {
                        // not ready now
                        showPriceErrorDialog();
                    }
                }
            };

            handler.postDelayed(r, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logged-in users with a shipping address already in checkout go straight to the basket.
     * Otherwise, if the account has a selected address it is copied into checkout and review
     * opens; if not, a new address form opens. Logged-out users are sent to sign-in with the page
     * number set to 1 and the basket as forward page.
     */
    private void openShoppingBasket() {

        try {
            if (Account.hasLogin()) {
                if (CheckoutManager.getInstance().getShippingAddress() != null && CheckoutManager.getInstance().getShippingAddress().size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WDShoppingBasketActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                } else if (Account.hasAddress() && Account.getAddressBook().getSelected() != null) {
                    CheckoutManager.getInstance().putShippingAddress(Account.getAddressBook().getSelected());

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ReviewAddressActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), EditAddressActivity.class);
                    intent.setAction(EditAddressActivity.ACTION_NEW_USER);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                }

            } else {
                AppPreferences.instance().putInt("CreateAccountSign_page_number", 1);
                Intent intent = new Intent(getActivity(), SigninActivity.class);
                intent.putExtra("ForwardPage", "WDShoppingBasketActivity");
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same message choice as the price dialog. "Again" checks template readiness once more and
     * does nothing if it is still not ready. Mode 1 calls startPhotoPicker directly, skipping the
     * album reset and NetworkController start done in startSelectPhoto; mode 2 opens My Books.
     */
    private static void showStartErrorDialog(final FragmentActivity activity, final int mode, final boolean shouldLocalAlbumAutoSelected) {
        try {
            String msg = "";
            if (!ScreenUtils.isNetworkAvailable(PurpleRainApp.getLastInstance())) {
                msg = AppStrings.getString(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR);
            } else {
                msg = AppStrings.getString(R.string.DLG_TEXT_FREEPRINTS_SERVER_ERROR);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.strGetPriceErrorTitle).setMessage(msg).
                    setNegativeButton(R.string.strGetPriceErrorLater, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton(R.string.strGetPriceErrorAgain, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (TemplateManager.getInstance().isReady()) {
                        if (MODE_SELECT_PHOTO == mode) {
                            startPhotoPicker(activity, null, shouldLocalAlbumAutoSelected);
                        } else if (MODE_MY_BOOKS == mode) {
                            openMyProjects(activity);
                        }
                    }

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens My Books on the premade tab when there are new premade books, or when premade books
     * exist and the local book list is empty. Otherwise it opens the in-progress tab, with the
     * premade tab shown only if the premade list is non-empty. Example: 3 premade and 0 local
     * opens premade; 3 premade and 2 local opens in-progress with the premade tab.
     */
    private static void openMyProjects(FragmentActivity activity) {
        boolean hasNewPremadeBook = PremadeBooksHelper.getInstance().hasNewPremadeBooks();
        premadeBooks = PremadeBooksHelper.getInstance().getPremadeBookList();
        ScreenLog.d(TAG, "doContinueBook--->hasNewPremadeBook = " + hasNewPremadeBook);
        List<PhotoBookManager.PremadeBook> freePrintsPremadeBooks = PhotoBookManager.getInstance().allPhotoBooks();

        if (hasNewPremadeBook || (!hasNewPremadeBook && premadeBooks != null && premadeBooks.size() > 0 && freePrintsPremadeBooks != null && freePrintsPremadeBooks.size() <= 0)) {
            Intent intent = new Intent(activity, WDMyProjectsActivity.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("subjump", "freeprintsbooks");
            intent.putExtra("show_premadebook_tab", true);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
            return;
        }

        Intent intent = new Intent(activity, WDMyProjectsActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("subjump", "inprogress");
        intent.putExtra("show_premadebook_tab", premadeBooks != null && premadeBooks.size() > 0);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    /**
     * Receives "refresh_premadebook_homebadge"; registered in onCreateView and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver mRefreshBadgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            ScreenLog.d(TAG, "mRefreshHomeBadgeReceiver--->Successfully");
            refreshBadgeOfMybooks();
        }
    };

    /**
     * A successful premade load refreshes badge, buttons and tip; a failure is ignored, so the
     * badge keeps its last state.
     */
    private PremadeBooksHelper.IPremadeBooksListener premadeBooksListener = new PremadeBooksHelper.IPremadeBooksListener() {
        @Override
        public void onSuccess(ArrayList<PhotoBookManager.PremadeBook> list) {
            refreshBadgeOfMybooks();

        }

        @Override
        public void onFailed(JSONObject jsonObject) {
        }
    };

    @Override
    public void refreshBadgeOfMybooks() {
        if (Account.hasLogin()) {
            premadeBooks = PremadeBooksHelper.getInstance().getPremadeBookList();
            if (premadeBooks != null && premadeBooks.size() > 0) {
                // hasNew is true when My Books was not opened yet and some book's type is
                // "normal" (case-insensitive).
                boolean notClicked = !AppPreferences.instance().getBoolean("has_click_mybooks", false);
                boolean hasNew = false;
                for (PhotoBookManager.PremadeBook book : premadeBooks) {
                    if (!TextUtils.isEmpty(book.type) && book.type.equalsIgnoreCase("normal")) {
                        hasNew = notClicked;
                        break;
                    }
                }
                updateHomeButtons();
                setBadgeVisible(hasNew);
                updateTipText(true);
            } else {
                updateHomeButtons();
                setBadgeVisible(false);
                updateTipText(false);
            }
        } else {
            updateHomeButtons();
            setBadgeVisible(false);
            updateTipText(false);
        }
        // This final call decides the tip text. A logged-out user never gets the premade tip,
        // whatever an earlier list in premadeBooks holds.
        updateTipText(Account.hasLogin() && premadeBooks != null && premadeBooks.size() > 0);
    }

    /**
     * Showing the badge also reports the premade-shown status once per account email: after a
     * successful request the "<email>_premade_shown" preference is true, and no further requests
     * are made for that email.
     */
    private void setBadgeVisible(boolean hasNew) {
        newBadgeImage.setVisibility(hasNew ? View.VISIBLE : View.GONE);
        if (hasNew && Account.getEmail() != null && (!AppPreferences.instance().getBoolean(Account.getEmail() + "_premade_shown", false))) {
            requestPremadeShownStatus();
        }
    }

    /**
     * The API request is sent only when none is in flight. Success stores the per-email flag and
     * logs a success event; failure only logs a failure event, so the next badge display tries
     * again.
     */
    private void requestPremadeShownStatus() {
        if (!premadeBookUpdating) {
            premadeBookUpdating = true;
            PhotoBookAPI.getsInstance().preMadeBookUpdateStatus(null, "home_view", new PhotoBookAPI.APICallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    AppPreferences.instance().putBoolean(Account.getEmail() + "_premade_shown", true);
                    TrackerHelper.sendEvent(PurpleRainApp.getLastInstance(), "PreMadeHomeNewBadge", "Success", Preference.getInstallID(), 1L);
                    premadeBookUpdating = false;
                }

                @Override
                public void onFailed(JSONObject errorObj) {
                    TrackerHelper.sendEvent(PurpleRainApp.getLastInstance(), "PreMadeHomeNewBadge", "Failed", Preference.getInstallID(), 1L);
                    premadeBookUpdating = false;
                }
            });
        }
    }

    private void updateTipText(boolean hasPremade) {
        // The normal tip shows unless the combined text below swaps in the pad tip.
        continueTip.setVisibility(View.VISIBLE);
        padContinueTip.setVisibility(View.GONE);
        // The combined text is detected by comparing strings, which works because
        // getPremadeTipText returns that exact resource string only when both counts are positive.
        // It goes in the pad tip view at 0.8× the normal tip's size in landscape or on PAD_3x4,
        // and at the description's size otherwise.
        if (hasPremade) {
            String content = getPremadeTipText();
            if (content.equals(AppStrings.getString(R.string.TXT_PREMADE_FROM_FREEPRINTS_AND_INSTAGRAM))) {
                continueTip.setVisibility(View.GONE);
                padContinueTip.setVisibility(View.VISIBLE);
                padContinueTip.setText(AppStrings.getString(R.string.TXT_PREMADE_FROM_FREEPRINTS_AND_INSTAGRAM));
                if (screenLandscape || ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.DeviceType.PAD_3x4) {
                    padContinueTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, continueTip.getTextSize() * 0.8f);
                } else {
                    if (!screenLandscape) {
                        padContinueTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getStartDesc.getTextSize());
                    }
                }
            } else {
                // Single-source and fallback texts are shown in the normal tip view.
                continueTip.setText(content);
            }
        } else {
            continueTip.setText(AppStrings.getString(R.string.TXT_MY_BOOKS_TIP));
        }
    }

    /**
     * Both counts positive gives the combined text; only the second count positive gives its own
     * text; only the first count positive gives the other; neither gives the My Books tip.
     * Example: counts 2 and 0 give the first-source text.
     */
    private String getPremadeTipText() {
        int freePrintsPremadeCount = PremadeBooksHelper.getInstance().getFreePrintsPremadeCount();
        int instagramPremadeCount = PremadeBooksHelper.getInstance().getInstagramPremadeCount();
        if (freePrintsPremadeCount > 0 && instagramPremadeCount > 0) {
            return AppStrings.getString(R.string.TXT_PREMADE_FROM_FREEPRINTS_AND_INSTAGRAM);
        } else if (freePrintsPremadeCount <= 0 && instagramPremadeCount > 0) {
            return AppStrings.getString(R.string.TXT_PREMADE_FROM_INSTAGRAM);
        } else if (freePrintsPremadeCount > 0 && instagramPremadeCount <= 0) {
            return AppStrings.getString(R.string.TXT_PREMADE_FROM_FREEPRINTS);
        } else {
            return AppStrings.getString(R.string.TXT_MY_BOOKS_TIP);
        }
    }


    /**
     * Called on every resume: two enter-screen events, then the experiment tracking call, whose
     * reply or error is only logged.
     */
    public void trackHomeScreen() {
        trackEnterScreen("home");
        trackEnterScreen("home_view");

        PhotoBookAPI.getsInstance().trackCraftyClickExperiment("home", "", new PhotoBookAPI.APICallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                LogUtils.d("trackCraftyClickExperiment", "home" + response );
            }

            @Override
            public void onFailed(JSONObject errorObj) {
                LogUtils.d("trackCraftyClickExperiment", "home" + errorObj );
            }
        });
    }

    @Override
    public void onPageLayoutDeleted(ArrayList<WDPage> deletedPages) {

    }
}
