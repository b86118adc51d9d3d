/*
 * Shows a paged feed of customer posts under an auto-cycling offer slider, and loads both from the
 * server for the location stored in the user's session. Every reload goes through
 * checkSessionLocationAvailableAndContinue: the first load, swipe refresh, search submit or
 * collapse, a hotel click, a tap on the empty view and reaching the bottom of the list. That
 * method sends the post request with the current search and hotelId fields as filters. Each page
 * that brings posts moves startPosition and endPosition on by 20, and the next page number is
 * worked out from startPosition. Each post page also starts a liked-post lookup that marks likes
 * in the adapter. Row actions come back from the adapter through onListFragmentInteraction.
 */
package com.ixlaren.thanima.fragment;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.ybq.android.spinkit.SpinKitView;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.animations.DescriptionAnimation;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.TextSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixlaren.thanima.R;
import com.ixlaren.thanima.TableOrderActivity;
import com.ixlaren.thanima.adapter.CustomerBaseRecyclerViewAdapter;
import com.ixlaren.thanima.custom.EmptySubmitSearchView;
import com.ixlaren.thanima.custom.LoadMoreListener;
import com.ixlaren.thanima.custom.OnListFragmentInteractionListener;
import com.ixlaren.thanima.dbhelper.DBHelper;
import com.ixlaren.thanima.model.CustomerOrder;
import com.ixlaren.thanima.model.CustomerPost;
import com.ixlaren.thanima.model.HotelMenu;
import com.ixlaren.thanima.model.HotelSubMenu;
import com.ixlaren.thanima.model.Order;
import com.ixlaren.thanima.model.Search;
import com.ixlaren.thanima.serverUtils.APIClient;
import com.ixlaren.thanima.serverUtils.APInterface;
import com.ixlaren.thanima.serverUtils.CommonResponse;
import com.ixlaren.thanima.serverUtils.CustomLayoutManager;
import com.ixlaren.thanima.serverUtils.CustomerOfferResponse;
import com.ixlaren.thanima.serverUtils.CustomerPostRequest;
import com.ixlaren.thanima.serverUtils.CustomerPostResponse;
import com.ixlaren.thanima.serverUtils.LikeResponse;
import com.ixlaren.thanima.session.SessionManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's interaction listener, so row taps on hotel, like, map and menu come back
 * here as action strings.
 */
public class CustomerBaseFragment extends Fragment implements OnListFragmentInteractionListener {
    private OnFragmentInteractionListener mListener;
    /**
     * Free-text filter sent with the post request, or null for no text filter. The shown paths
     * keep at most one of search and hotelId set: a query submit nulls hotelId, a hotel click
     * nulls search, and a collapse nulls both.
     */
    private String search;
    private View emptyView;
    private TextView emptyViewText;
    private SliderLayout offerSlider;
    private SpinKitView sliderSpinKit;
    private String hotelId;
    private SwipeRefreshLayout swipeContainer;
    private RecyclerView recyclerView;
    private CustomerBaseRecyclerViewAdapter adapter;
    /**
     * One-based window of post rows already fetched, in steps of one page of 20. Only a page that
     * brings posts moves both values on by 20. Every full reload puts them back to 1 and 20.
     */
    private int startPosition = 1, endPosition = 20;
    private APInterface apiInterface;
    private MenuItem menuItem;
    private EmptySubmitSearchView searchView;
    private SessionManager session;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.customer_base_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The API client must exist before initiateSetUp, because setup starts the first server
        // requests at once.
        apiInterface = APIClient.getClient().create(APInterface.class);
        initiateSetUp();

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_hotel, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        menuItem = menu.findItem(R.id.action_search);
        // The action view declared for action_search must be an EmptySubmitSearchView, or this
        // cast throws ClassCastException.
        searchView = (EmptySubmitSearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit starts a new text search from page 1 and drops any hotel filter.
                // Passing true hides the soft keyboard after the requests are sent.
                search = query;
                hotelId = null;
                adapter.clear(recyclerView);
                //refresh list
                startPosition = 1;
                endPosition = 20;
                HashMap<String, String> sessionGivenData = session.getUserDetails();
                checkSessionLocationAvailableAndContinue(sessionGivenData, "1", true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default handling, so no request is sent
                // until the query is submitted.
                return false;
            }
        });
        MenuItemCompat.setOnActionExpandListener(menuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Returning true lets the search field expand. A hotel click also expands
                        // it from code.
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // search closed: reload the unfiltered list
                        search = null;
                        // Collapsing clears both filters, so leaving a hotel view started by a
                        // hotel click also goes back to the full feed.
                        hotelId = null;
                        adapter.clear(recyclerView);
                        //refresh list
                        startPosition = 1;
                        endPosition = 20;
                        HashMap<String, String> sessionGivenData = session.getUserDetails();
                        checkSessionLocationAvailableAndContinue(sessionGivenData, "1", true);
                        return true;
                    }
                });
    }

    @Override
    public void onDetach() {
        // Free from memory
        Glide.get(getContext()).clearMemory();
        // Auto-cycle is stopped so the slider stops turning pages once the fragment is detached.
        if (offerSlider != null) offerSlider.stopAutoCycle();

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Free from memory
        Glide.get(getContext()).clearMemory();
        if (offerSlider != null) offerSlider.stopAutoCycle();

        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Free from memory
        Glide.get(getContext()).clearMemory();
        if (offerSlider != null) offerSlider.stopAutoCycle();

        super.onStop();
    }

    @Override
    public void onPause() {
        // Paired with onResume, which restarts the auto-cycle, so slides only advance while the
        // screen is in the foreground.
        if (offerSlider != null) offerSlider.stopAutoCycle();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (offerSlider != null) offerSlider.startAutoCycle();
    }

    /**
     * Finds the toolbar, app bar, slider, list and empty view through the activity, not through
     * the fragment's own view, so those ids must exist in the activity's view tree. It must run
     * after the activity is created, which is why onActivityCreated calls it.
     */
    private void initiateSetUp() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without this the fragment's onCreateOptionsMenu would never run, and the search view and
        // menuItem fields would stay unset.
        setHasOptionsMenu(true);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        collapsingToolbarLayout = activity.findViewById(R.id.toolbar_layout);
        AppBarLayout appBarLayout = activity.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // isShow and scrollRange live in this listener instance, so they keep their values
            // between offset callbacks.
            boolean isShow = true;
            int scrollRange = -1;

            @SuppressLint("RestrictedApi")
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read on the first callback only, after the app bar has
                // been laid out, and is then kept.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset grows more negative as the bar collapses. With a range of 300, an
                // offset of -300 gives 0, so the bar is fully collapsed and the title shows. Any
                // other offset blanks the title, and isShow makes sure that happens only once per
                // change, not on every scroll event.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("Thanima");
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        sliderSpinKit = activity.findViewById(R.id.slider_spin_kit);
        offerSlider = activity.findViewById(R.id.slider);
        offerSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        offerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        offerSlider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays on screen for 4000 ms before the next one.
        offerSlider.setDuration(4000);
        offerSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        emptyView = getActivity().findViewById(R.id.emptyDataLayout);
        emptyViewText = getActivity().findViewById(R.id.emptyDataText);
        startPosition = 1;
        endPosition = 20;
        // adapter, swipeContainer, session and all the load listeners are assigned only inside
        // this branch.
        if (getActivity().findViewById(R.id.list) instanceof RecyclerView) {
            Context context = getActivity();
            recyclerView = getActivity().findViewById(R.id.list);
            CustomLayoutManager customLayoutManager = new CustomLayoutManager(context);
            customLayoutManager.setSmoothScrollbarEnabled(true);
            recyclerView.setLayoutManager(customLayoutManager);
            // Keeps up to 20 off-screen item views without rebinding them.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            ArrayList<CustomerPost> items = new ArrayList<>();
            adapter = new CustomerBaseRecyclerViewAdapter(getActivity(), getContext(), items, this);
            recyclerView.setAdapter(adapter);
            swipeContainer = getActivity().findViewById(R.id.swipeContainer);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh empties the list and goes back to page 1 with the current filters
                    // kept. processScreen turns the spinner off again once the request ends.
                    swipeContainer.setRefreshing(true);
                    final HashMap<String, String> sessionGivenData = session.getUserDetails();
                    //refresh list
                    adapter.clear(recyclerView);
                    startPosition = 1;
                    endPosition = 20;
                    checkSessionLocationAvailableAndContinue(sessionGivenData, "1", false);
                }
            });
            adapter.setOnLoadMoreListener(new LoadMoreListener() {
                @Override
                public void onBottomReached(int position) {
                    HashMap<String, String> sessionGivenData = session.getUserDetails();
                    // The page number comes from startPosition. After two full pages startPosition
                    // is 41, so (41 - 1) / 20 + 1 gives page 3. Reaching the bottom again before a
                    // reply has moved startPosition on asks for the same page again.
                    checkSessionLocationAvailableAndContinue(sessionGivenData, "" + ((startPosition - 1) / 20 + 1), false);
                }
            });
            // Tapping the empty view retries page 1 without clearing the adapter or resetting the
            // positions.
            emptyView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    //refresh list
                    HashMap<String, String> sessionGivenData = session.getUserDetails();
                    checkSessionLocationAvailableAndContinue(sessionGivenData, "1", false);
                }
            });

            search = null;
            hotelId = null;
            // The session must exist before the first load, which reads userId and locationId from
            // it. checkLogin runs before that read.
            session = new SessionManager(getActivity());
            session.checkLogin();
            checkSessionLocationAvailableAndContinue(session.getUserDetails(), "1", false);
        }
        Bundle bundle = getArguments();
        View view = this.getView();
        // Posted to the view's message queue so the notification popup is shown after the current
        // layout pass, once the view is attached to a window.
        view.post(new Runnable() {
            public void run() {
                if (bundle != null) {
                    // Extras passed when the screen is opened from a notification, each with a
                    // fallback text.
                    boolean isFromNotification = bundle.getBoolean("isFromNotification", false);
                    if (isFromNotification) {
                        String title = bundle.getString("title", "No Title");
                        String description = bundle.getString("description", "Details not available....");
                        String shotDesc = bundle.getString("shortDescription", "Details not available....");
                        String imagePath = bundle.getString("imageUrl", "");
                        //initiate Notification
                        initiateOfferPopupWindow(isFromNotification, title, description, shotDesc, imagePath);
                    }
                }
            }
        });
    }

    /**
     * Reads locationId and userId from the session map and sends the slider and post requests one
     * after the other. The post request also carries the hotelId and search fields. Keyboard
     * hiding is wrapped in a try so that a missing view or service has no effect on the load.
     */
    private void checkSessionLocationAvailableAndContinue(HashMap<String, String> sessionGivenData, String page, boolean hideKeyboard) {
        // data loading
        loadSliderImages(sessionGivenData.get("locationId"), page);
        loadDataBasicDataFromServer(sessionGivenData.get("userId"), sessionGivenData.get("locationId"), hotelId, search, page);
        if (hideKeyboard) {
            try {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            } catch (Exception e) {
                //nothing do
            }
        }
    }

    /**
     * Swaps between the list and the empty view and shows infoMsg only in the empty case. Both
     * branches stop the refresh spinner so the swipe gesture can be used again.
     */
    private void processScreen(boolean isDataLoaded, String infoMsg) {
        if (isDataLoaded) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText(infoMsg);
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }

        }
    }

    /**
     * Adds a loading row and shows the list before the request goes out, so the row is visible
     * during the call. Every reply path removes that row again.
     */
    private void loadDataBasicDataFromServer(String userId, String areaId, String hotelId, String search, String numberOfPage) {
        try {
            adapter.addPlaceHolder(recyclerView);
            processScreen(true, "");
            CustomerPostRequest postRequest = new CustomerPostRequest(userId, areaId, hotelId, search, numberOfPage);
            Call<CustomerPostResponse> postCall = apiInterface.getAllPostForMob(postRequest);
            postCall.enqueue(new Callback<CustomerPostResponse>() {
                @Override
                public void onResponse(Call<CustomerPostResponse> call, Response<CustomerPostResponse> response) {
                    CustomerPostResponse postResponse = response.body();
                    // A reply counts as a success only when the body exists and its success text
                    // is exactly "true".
                    if (postResponse != null && (postResponse.getSuccess()).equals("true")) {
                        // The loading row goes first, so the empty message appears when no post is
                        // loaded. A page without posts adds nothing and keeps the posts already
                        // shown.
                        adapter.removePlaceHolder(recyclerView);
                        if (postResponse.getPostList() == null || postResponse.getPostList().size() == 0) {
                            processScreen(!adapter.isListEmpty(), "No Data Available...");
                        } else {
                            // Post ids are gathered as strings to ask which posts in this page the
                            // user has already liked.
                            List<String> list = new ArrayList();
                            Iterator itr = postResponse.getPostList().iterator();
                            while (itr.hasNext()) {
                                list.add("" + ((CustomerPost) itr.next()).getPostId());
                            }
                            // The like lookup is sent before addAll, but its reply comes in a
                            // later callback, by which time this page's rows are in the adapter.
                            getLikedPostFromServer(userId, list);
                            adapter.addAll(recyclerView, postResponse.getPostList());
                            // Only a page that brings posts moves the window on, so an empty or
                            // failed page is asked for again next time.
                            startPosition = startPosition + 20;
                            endPosition = endPosition + 20;
                            processScreen(true, "No Data Available...");
                        }
                    } else {
                        // A failed or unsuccessful reply shows the empty message only when no
                        // posts are shown, so earlier pages stay visible.
                        adapter.removePlaceHolder(recyclerView);
                        processScreen(!adapter.isListEmpty(), "No Data Available...");
                    }
                }

                @Override
                public void onFailure(Call<CustomerPostResponse> call, Throwable throwable) {
                    // Cancels the call and, as in the other failure case, keeps any posts already
                    // shown.
                    call.cancel();
                    adapter.removePlaceHolder(recyclerView);
                    processScreen(!adapter.isListEmpty(), "Network connection failed...");
                }
            });
        } catch (Exception e) {
            //nothing do
        }
    }

    /**
     * Fetches the offers for the area and rebuilds the slider from them. The spinner shows during
     * the request and every reply path hides it.
     */
    private void loadSliderImages(String areaId, String numberOfPage) {
        try {
            sliderSpinKit.setVisibility(View.VISIBLE);
            CustomerPostRequest customerSliderRequest = new CustomerPostRequest(areaId, numberOfPage);
            Call<CustomerOfferResponse> offerCall = apiInterface.getAllOfferForMob(customerSliderRequest);
            offerCall.enqueue(new Callback<CustomerOfferResponse>() {
                @Override
                public void onResponse(Call<CustomerOfferResponse> call, Response<CustomerOfferResponse> response) {
                    CustomerOfferResponse customerSliderResponse = response.body();
                    // The slides need the screen's context, which is gone once the user has left it.
                    if (customerSliderResponse != null && (customerSliderResponse.getSuccess()).equals("true") && isAdded()) {
                        if (customerSliderResponse.getOfferList() != null && customerSliderResponse.getOfferList().size() != 0) {
                            if (offerSlider != null) {
                                // Old slides are removed first, so repeated loads replace the
                                // offers and do not add to them.
                                offerSlider.stopAutoCycle();
                                offerSlider.removeAllSliders();
                            }
                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions.centerCrop();
                            for (int i = 0; i < customerSliderResponse.getOfferList().size(); i++) {
                                TextSliderView textSliderView = new TextSliderView(getContext());
                                textSliderView.image(customerSliderResponse.getOfferList().get(i).getImages())
                                        .description(customerSliderResponse.getOfferList().get(i).getShotDesc())
                                        .setRequestOption(requestOptions)
                                        .setProgressBarVisible(true)
                                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                            @Override
                                            public void onSliderClick(BaseSliderView slider) {
                                                // The click reads back the offer data stored in the
                                                // slide's bundle below, and shows it in the offer
                                                // popup.
                                                String title = slider.getBundle().getString("title", "");
                                                String description = slider.getBundle().getString("description", "");
                                                String shortDescription = slider.getBundle().getString("shortDescription", "");
                                                String imagePath = slider.getBundle().getString("imagePath", "");
                                                initiateOfferPopupWindow(false, title, description, shortDescription, imagePath);
                                            }
                                        });
                                //add your extra information
                                textSliderView.bundle(new Bundle());
                                // The bundle must be filled with these four keys, because the
                                // click listener above reads them back.
                                textSliderView.getBundle().putString("title", customerSliderResponse.getOfferList().get(i).getHotelName());
                                textSliderView.getBundle().putString("description", customerSliderResponse.getOfferList().get(i).getDescription());
                                textSliderView.getBundle().putString("shortDescription", customerSliderResponse.getOfferList().get(i).getShotDesc());
                                textSliderView.getBundle().putString("imagePath", customerSliderResponse.getOfferList().get(i).getImages());
                                offerSlider.addSlider(textSliderView);
                                // Auto-cycle is restarted after each slide is added.
                                offerSlider.startAutoCycle();
                            }
                            sliderSpinKit.setVisibility(View.GONE);
                        } else {
                            sliderSpinKit.setVisibility(View.GONE);
                        }
                    } else {
                        sliderSpinKit.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<CustomerOfferResponse> call, Throwable throwable) {
                    call.cancel();
                    sliderSpinKit.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            //nothing do
        }
    }

    /**
     * Sends the ids of the page's posts with the user id. A successful reply passes the liked ids
     * to the adapter, which marks those rows. A failed reply only cancels the call and leaves the
     * marks as they are.
     */
    private void getLikedPostFromServer(String userId, List<String> postList) {
        try {
            CustomerPostRequest customerLikeRequest = new CustomerPostRequest(userId, postList);
            Call<LikeResponse> likedPostCall = apiInterface.getLikedPostForMob(customerLikeRequest);
            likedPostCall.enqueue(new Callback<LikeResponse>() {
                @Override
                public void onResponse(Call<LikeResponse> call, Response<LikeResponse> response) {
                    LikeResponse likeResponse = response.body();
                    if (likeResponse != null && (likeResponse.getSuccess()).equals("true")) {
                        adapter.updateLikedImage(recyclerView, likeResponse.getPostList());
                    }
                }

                @Override
                public void onFailure(Call<LikeResponse> call, Throwable throwable) {
                    call.cancel();
                }
            });
        } catch (Exception e) {
            //nothing do
        }
    }

    /**
     * The like icon changes in the adapter before the request is sent. The server reply is not
     * used afterwards, so the icon keeps its new state whatever the reply is.
     */
    private void saveLikePostAction(int postId, String userId) {
        try {
            adapter.updateLikedImage(recyclerView, "" + postId);
            CustomerPostRequest customerSaveLikeRequest = new CustomerPostRequest(postId, userId);
            Call<CommonResponse> saveLikeCall = apiInterface.saveLikeForPostForMob(customerSaveLikeRequest);
            saveLikeCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    //do nothing
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable throwable) {
                    call.cancel();
                }
            });
        } catch (Exception e) {
            //nothing do
        }
    }

    /**
     * Shows offer details in a full-screen, focusable popup, used both for a notification and for
     * a slider tap. isFromNotification is not read inside. Any exception while building the popup
     * is printed and no popup is shown.
     */
    private void initiateOfferPopupWindow(boolean isFromNotification, String title, String description, String shortDescription, String imagePath) {
        try {
            /* ## Notification Popup - Start ## */
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.customer_base_popup_offer_view, null);
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            popupWindow.setOutsideTouchable(true);
            Button btnDismiss = popupView.findViewById(R.id.cancelOfferButton);
            ImageView offerPopupClose = popupView.findViewById(R.id.offerPopupClose);
            ImageView menuItemImageView = popupView.findViewById(R.id.menuLargeImage);
            TextView title_display = popupView.findViewById(R.id.displayTitle);
            TextView description_display = popupView.findViewById(R.id.displayDescription);
            // The no_image resource is shown while the image loads and also when loading fails,
            // which includes an empty path.
            Glide.with(popupView).load(imagePath).apply(RequestOptions.placeholderOf(R.mipmap.no_image).error(R.mipmap.no_image)).into(menuItemImageView);
            title_display.setText(title);
            description_display.setText(description);
            // The close icon and the cancel button both just dismiss the popup.
            offerPopupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            /* ## Notification Popup - End ## */
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the CustomerPost overload below does anything. The other list-interaction callbacks are
     * empty here.
     */
    @Override
    public void onListFragmentInteraction(Order item) {

    }

    @Override
    public void onListFragmentInteraction(HotelMenu item) {

    }

    @Override
    public void onListFragmentInteraction(HotelSubMenu item) {

    }

    /**
     * Handles a row action sent by the adapter, chosen by its action string. Any other string does
     * nothing.
     */
    @Override
    public void onListFragmentInteraction(CustomerPost mItem, String action) {
        HashMap<String, String> sessionGivenData = session.getUserDetails();
        if ((action).equals("HOTEL_CLICK")) {
            // Expands the search field and fills it with the hotel name and location. Passing
            // false means the text is not submitted, so search stays null and the list is filtered
            // by hotelId alone.
            menuItem.expandActionView();
            searchView.setQuery(mItem.getHotelName() + " " + mItem.getLocation(), false);
            searchView.clearFocus();
            search = null;
            hotelId = mItem.getHotelId();
            //refresh list
            adapter.clear(recyclerView);
            startPosition = 1;
            endPosition = 20;
            checkSessionLocationAvailableAndContinue(sessionGivenData, "1", false);
        } else if ((action).equals("LIKE_CLICK")) {
            /* save or remove like*/
            saveLikePostAction(mItem.getPostId(), sessionGivenData.get("userId"));
        } else if ((action).equals("MAP_CLICK")) {
            try {
                //if location & lat & lon passed properly then this functionality work
                Double myLat = Double.parseDouble(mItem.getLatitude());
                Double myLon = Double.parseDouble(mItem.getLongitude());
                // The geo URI centres on the post's coordinates at zoom 8 and searches for the
                // encoded hotel name and location.
                Uri gmmIntentUri = Uri.parse("geo:" + mItem.getLatitude() + "," + mItem.getLongitude() + "?z=8&q=" + Uri.encode(mItem.getHotelName() + " " + mItem.getLocation()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // The intent is limited to the Google Maps package. If that app can't handle it,
                // nothing happens and no message is shown.
                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Map details not available", Toast.LENGTH_SHORT).show();
            }
        } else if ((action).equals("MENU_CLICK")) {
            //clear stored orders when orders for another table exist
            if (!((new DBHelper(getActivity())).getOrderCountByNotThisTableRoomNo(mItem.getTableUID()).equals(BigDecimal.ZERO))) {
                DBHelper dbHelper = new DBHelper(getActivity());
                dbHelper.deleteAllData();
            }
            //show initial message for the first time
            SessionManager session = new SessionManager(getActivity());
            session.putMessagePopUpNeedToShow(true);
            Intent orderIntent = new Intent(getActivity(), TableOrderActivity.class);
            // Tells the order screen it was opened from a post rather than from a QR scan, and
            // passes the table id.
            orderIntent.putExtra("isFromQRSCreen", false);
            orderIntent.putExtra("tableUID", mItem.getTableUID());
            startActivity(orderIntent);
            // Must follow startActivity to apply the fade transition to that start.
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

    }

    @Override
    public void onListFragmentInteraction(Search item) {

    }

    @Override
    public void onListFragmentInteraction() {

    }

    @Override
    public void onListFragmentInteraction(CustomerOrder item) {

    }

    @Override
    public void onListFragmentInteraction(Uri uri) {

    }

    /**
     * Callback type for the host to load a page by view id with a bundle. The setter above stores
     * the host's instance.
     */
    public interface OnFragmentInteractionListener {
        void onLoadPage(int viewId, Bundle bundle);
    }
}
