/*
 * Lists data items from the local database in a RecyclerView and shows the first stored issue in a
 * large preview with up to four titled descriptions. Tapping an item or the large preview opens a
 * preview dialog. A "type" argument picks all, bought or favorite items, and it is read only when
 * the fragment becomes visible to the user. Online, opening a preview first fetches fresh issue
 * data, merges it into the database through DataModelParser and shows the dialog once parsing
 * finishes; offline, the dialog shows stored data at once. The previewIsLoadingOrDisplayed flag
 * links these steps so only one preview runs at a time, dismissing the dialog reloads the list,
 * and banner colors are fetched once and cached in a static field.
 */
package com.quanorix.medical.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quanorix.medical.R;
import com.quanorix.medical.RecyclerItemClickListener;
import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.activity.SplashActivity;
import com.quanorix.medical.adapter.LayoutAdapter;
import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.custom.DividerItemDecoration;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.dialog.IssuePreviewDialogFragment;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.model.LayoutColors;
import com.quanorix.medical.parser.DataModelParser;
import com.quanorix.medical.parser.ParserListener;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.NetworkManager;
import com.quanorix.medical.util.QuanorixHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class KioskFragment extends Fragment {

    /**
     * Static, so every instance shares the fetched colors, and a new fetch happens only while this
     * is still null.
     */
    private static LayoutColors mColorsText;
    private Activity mAttachedActivity;
    /**
     * Request code passed with setTargetFragment when the preview dialog is shown.
     */
    public static final int SHOW_PREVIEW = 142;

    private View mInflatedView;
    private LinearLayoutManager mLayoutManager;
    private LayoutAdapter mLayoutAdapter;
    /**
     * Items picked by prepareContent; it stays null for an unknown type, and then
     * updateListHierarchy does nothing.
     */
    private List<DataItemEntity> newContent;
    private RecyclerView mRecyclerView;
    /**
     * A new parser is created for each response in mGetDataCallback.
     */
    private DataModelParser mParser;

    /**
     * True from the moment a preview is requested until its dialog is dismissed or the request
     * fails; blocks a second request meanwhile.
     */
    private Boolean previewIsLoadingOrDisplayed;
    /**
     * The issue whose preview was requested; mParserListener reads it once parsing finishes, and
     * the dismiss listener clears it.
     */
    private DataItemEntity issueToOpenInPreview;

    private TextView mBigItemName, mDescription1, mDescription2, mDescription3, mDescription4, mDescriptionTitle1, mDescriptionTitle2, mDescriptionTitle3, mDescriptionTitle4;
    private ImageView mBigItemPreview;
    private TextView mTvPrice;
    private ImageView mBannerView;
    /**
     * Static, so prepareContent in every instance uses the value set by the instance that last
     * became visible: 0 for all items, 1 for bought, 2 for favorites.
     */
    private static int mType;

    /**
     * Without arguments, mType keeps its previous value.
     */
    private void initArgs() {
        if (getArguments() != null) {
            mType = getArguments().getInt("type");
        }
    }

    /**
     * Both onAttach overloads store the host so it is set whichever one the platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAttachedActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity leaves the stored host unchanged.
        if (context instanceof Activity) {
            mAttachedActivity = (Activity) context;
        }
    }

    //Hook do obiektu, który pozwala na skorzystanie z callbacków.
    private RecyclerItemClickListener listener = new RecyclerItemClickListener(mAttachedActivity, new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Maps the tapped position to the adapter's item; a null item opens no preview.
            DataItemEntity item = mLayoutAdapter.getItem(position);

            if (item != null) {
                preloadInfoAboutIssueAndOpenPreview(item);
            }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created first because both the offline branch and initList configure this same manager.
        mLayoutManager = new LinearLayoutManager(mAttachedActivity);

        mInflatedView = inflater.inflate(R.layout.fragment_kiosk_view, container, false);

        // Reset on each view creation, so a flag left set by an earlier view does not block taps.
        previewIsLoadingOrDisplayed = false;

        // The first issue is read now, but it is applied to the large preview only after initViews
        // has found the views.
        DataItemEntity firstItem = DBManager.getInstance().getFirstIssue();
        // Offline, the list gets its manager and orientation here; initList then applies the same
        // setup and adds the decoration, touch listener and adapter.
        if (!NetworkManager.isConnected(mAttachedActivity)) {
            mRecyclerView = (RecyclerView) mInflatedView.findViewById(R.id.list);
            // Falls back to the host activity's view tree when the inflated layout has no list.
            if (mRecyclerView == null) {
                mRecyclerView = (RecyclerView) mAttachedActivity.findViewById(R.id.list);
            }

            mLayoutManager.setOrientation(isListVertical() ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
        initViews(mInflatedView);

        // initList must run before updateListHierarchy, which needs the adapter that initList
        // creates.
        initList();

        // If the fragment has not yet become visible, mType keeps its static value here.
        prepareContent();
        updateListHierarchy();
        if (firstItem != null) {
            Log.i("fp-firstItem.name", firstItem.getName());
            setBigPreview(firstItem);
        }
        return mInflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Zmiana kolorów dla kiosku
        if (mColorsText == null) {
            // Runs only while the static color cache is empty.
            ApiServiceManager.getColors(LanguageHelper.GetId(getActivity())).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    JsonElement body = response.body();
                    // An error status carries no body; the cache stays empty for the next resume.
                    if (body == null) {
                        return;
                    }
                    Logcat.d(SplashActivity.TAG, body.getAsJsonObject().toString());
                    // Gson maps the JSON object, passed as a string, onto LayoutColors, and the
                    // banner image is then loaded from the URL it carries.
                    mColorsText = new Gson().fromJson(body.getAsJsonObject().toString(), LayoutColors.class);
                    Picasso.with(getActivity()).load(mColorsText.getBanerurl()).into(mBannerView);
                    mColorsText.getTopLogoOnline().booleanValue();
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    // On failure the cache stays null, so the next resume asks again.
                    Toast.makeText(getContext(), "Tryb offline", Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    private void initViews(View v) {
        mBigItemName = (TextView) v.findViewById(R.id.tvTitle);

        mTvPrice = (TextView) v.findViewById(R.id.tvPrice);
        mDescription1 = (TextView) v.findViewById(R.id.tvDescription1);
        mDescription2 = (TextView) v.findViewById(R.id.tvDescription2);
        mDescription3 = (TextView) v.findViewById(R.id.tvDescription3);
        mDescription4 = (TextView) v.findViewById(R.id.tvDescription4);
        mDescriptionTitle1 = (TextView) v.findViewById(R.id.tvDescriptionTitle1);
        mDescriptionTitle2 = (TextView) v.findViewById(R.id.tvDescriptionTitle2);
        mDescriptionTitle3 = (TextView) v.findViewById(R.id.tvDescriptionTitle3);
        mDescriptionTitle4 = (TextView) v.findViewById(R.id.tvDescriptionTitle4);
        mBigItemPreview = (ImageView) v.findViewById(R.id.iv_pic);
        mBannerView = (ImageView) v.findViewById(R.id.ivBannerView);

        // A banner tap opens a redirect address with LanguageHelper's id appended as the appid
        // parameter.
        mBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLinkInBrowser("http://banners.example/baners/redirect.php?appid=" + LanguageHelper.GetId(mAttachedActivity));
            }
        });
        mBigItemPreview.setOnClickListener(mOnBigItemClickListener);
        // Loads the banner here when colors are already cached, because onResume skips the request
        // in that case.
        if (mColorsText != null) {
            Picasso.with(getActivity()).load(mColorsText.getBanerurl()).into(mBannerView);
        }
    }


    private void setBigPreview(DataItemEntity item) {
        // Video and gallery items keep whatever image the view already holds; every other type
        // loads its cover by file name from the cover server.
        switch (item.getType()) {
            case DataItem.ITEM_TYPE_VIDEO:
                break;
            default:
                Picasso.with(mAttachedActivity).load("http://covers.example/Resources/" + item.getCoverImageName()).into(mBigItemPreview);
                break;
            case DataItem.ITEM_TYPE_GALLERY:
                break;
        }

        mBigItemName.setText(item.getName());
        mTvPrice.setText(item.getPriceText());
        mDescriptionTitle1.setText(item.getT1());
        mDescription1.setText(item.getD1());
        mDescriptionTitle2.setText(item.getT2());
        mDescription2.setText(item.getD2());
        mDescriptionTitle3.setText(item.getT3());
        mDescription3.setText(item.getD3());
        mDescriptionTitle4.setText(item.getT4());
        mDescription4.setText(item.getD4());

        // An empty title gets height 0 so it takes no space, while its description still shows;
        // for example, an empty T3 collapses title 3 but leaves D3 visible.
        if (mDescriptionTitle1.getText().toString().equalsIgnoreCase("")) {
            mDescriptionTitle1.setHeight(0);
        }
        if (mDescriptionTitle2.getText().toString().equalsIgnoreCase("")) {
            mDescriptionTitle2.setHeight(0);
        }
        if (mDescriptionTitle3.getText().toString().equalsIgnoreCase("")) {
            mDescriptionTitle3.setHeight(0);
        }
        if (mDescriptionTitle4.getText().toString().equalsIgnoreCase("")) {
            mDescriptionTitle4.setHeight(0);
        }
    }

    private void prepareContent() {
        newContent = null;

        // Any other type leaves newContent null.
        switch (mType) {
            case 0:
                newContent = DBManager.getInstance().getAllItems();
                break;
            case 1:
                newContent = DBManager.getInstance().getBoughtItems();
                break;
            case 2:
                newContent = DBManager.getInstance().getFavoriteItems();
                break;
        }
    }

    private View.OnClickListener mOnBigItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the first stored issue again at tap time.
            DataItemEntity item = DBManager.getInstance().getFirstIssue();
            // With no issue stored there is nothing to preview.
            if (item != null) {
                preloadInfoAboutIssueAndOpenPreview(item);
            }
        }
    };

    private void openLinkInBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    private void updateListHierarchy() {
        // Both must exist: the adapter comes from initList and the content from prepareContent, so
        // a call made before the view exists does nothing.
        if (mLayoutAdapter != null && newContent != null) {
            mLayoutAdapter.updateContent(newContent);
            mRecyclerView.setAdapter(mLayoutAdapter);
        }
    }

    private boolean isListVertical() {
        // Read from resources, so the orientation follows the resource set for the current
        // configuration.
        return getResources().getBoolean(R.bool.vertical_list);
    }

    private void initList() {
        // Nothing is set up until onCreateView has inflated the layout.
        if (mInflatedView == null)
            return;
        mRecyclerView = (RecyclerView) mInflatedView.findViewById(R.id.list);
        if (mRecyclerView == null) {
            mRecyclerView = (RecyclerView) mAttachedActivity.findViewById(R.id.list);
        }

        mRecyclerView.setHasFixedSize(true); // Tell the system to use the same size for each item.

        mLayoutManager.setOrientation(isListVertical() ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL); // Auto layout arranger for each of row item.
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(mAttachedActivity,
                isListVertical() ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL), 0);

        mRecyclerView.setLongClickable(true);

        // This cast requires the host to be a MainActivity.
        mLayoutAdapter = new LayoutAdapter((MainActivity) mAttachedActivity);

        // This touch listener sends item taps to preloadInfoAboutIssueAndOpenPreview.
        mRecyclerView.addOnItemTouchListener(listener);    //dodanie do widoku kiosku
    }

    private void preloadInfoAboutIssueAndOpenPreview(DataItemEntity item) {
        // Wyświetlamy komunikat.
        if (previewIsLoadingOrDisplayed) return;
        // The guard above drops taps while a request or dialog is active. Online, the flag is set
        // and the item is saved before the request, so the parser listener knows which issue to
        // show.
        if (NetworkManager.isConnected(getContext())) {
            Toast.makeText(getContext(), R.string.loading_issue_information, Toast.LENGTH_SHORT).show();
            previewIsLoadingOrDisplayed = true;
            Log.i("fp-name/id:", item.getName() + "/" + item.getId());
            this.issueToOpenInPreview = item;

            // Wysyłanie żądania pobrania informacji o wydaniu.
            ApiServiceManager.getDataAboutIssue(QuanorixHelper.getAndroidId(getContext()), item.getId()).enqueue(mGetDataCallback);
        } else {
            // Offline, the stored data is previewed at once; the flag is still set, and the
            // dialog's dismiss listener clears it.
            Toast.makeText(getContext(), "Jesteś w trybie offline.", Toast.LENGTH_SHORT).show();
            previewIsLoadingOrDisplayed = true;
            Log.i("fp-name/id:", item.getName() + "/" + item.getId());
            this.issueToOpenInPreview = item;
            showIssuePreview(item);
        }
    }

    private final Callback<JsonArray> mGetDataCallback = new Callback<JsonArray>() {
        @Override
        public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
            JsonArray body = response.body();
            // An error status carries no body; the parser then reports a failure.
            Logcat.i(SplashActivity.TAG, "getDataCallback: " + body);
            // The parse result goes to mParserListener, which merges the items and then opens the
            // preview.
            mParser = new DataModelParser(getContext());
            mParser.parseResult(body, mParserListener);
        }

        @Override
        public void onFailure(Call<JsonArray> call, Throwable t) {

            Logcat.e(SplashActivity.TAG, "OnFailure", t);
            // Clearing the flag lets the user tap again; no preview is shown.
            previewIsLoadingOrDisplayed = false;
        }
    };
    private final ParserListener mParserListener = new ParserListener() {
        @Override
        public void onParseStarted() {

        }

        @Override
        public void onParseFinished(List<DataItem> items) {
            // Shows the issue saved when the request started, not an item from the parsed list.
            showIssuePreview(issueToOpenInPreview);
        }

        private DataItemEntity checkIssueExistInDB(DataItem item) {
            // Reloads all items on each call and scans them by id, so every parsed item costs a
            // full pass; returns null when no id matches.
            final List<DataItemEntity> existingItems = DBManager.getInstance().getAllItems();
            Log.i("newItemID?", Integer.toString(item.getId()));
            for (DataItemEntity object : existingItems) {
                Log.i("stored test: ", Integer.toString(object.getId()));
                if (object.getId() == item.getId()) {
                    return object;
                }
            }
            return null;
        }

        @Override
        public void onParseFinishedBackgroundThread(List<DataItem> list) {
            // With a null or empty database the whole list is stored at once; otherwise items are
            // matched by id. For example, stored ids 3 and 7 with parsed ids 7 and 9: 7 is
            // replaced with its old flags kept, and 9 is stored as not downloaded, not favorite
            // and not bought.
            final List<DataItemEntity> existingItems = DBManager.getInstance().getAllItems();
            if (existingItems == null || existingItems.size() == 0) {
                DBManager.getInstance().storeDownloadedItems(list);
            } else {
                for (DataItem item : list) {
                    DataItemEntity exist = checkIssueExistInDB(item);
                    if (exist == null) {
                        DBManager.getInstance().storeDataItem(item,
                                false,
                                false,
                                false);
                    } else {
                        // Replace the stored item, keeping its download, favorite and purchase state.
                        DBManager.getInstance().deleteDataItem(exist);
                        // The bought state comes from the old entity's payments record.
                        PaymentsEntity payment = exist.getPayments();
                        DBManager.getInstance().storeDataItem(item,
                                exist.isItemDownloaded(),
                                exist.isFavorite(),
                                payment.isBought());
                    }
                }
            }
        }

        @Override
        public void onParseFailed() {

            // Clears the flag so a new request can start.
            Toast.makeText(getContext(), "Parser error3", Toast.LENGTH_SHORT).show();
            previewIsLoadingOrDisplayed = false;
        }

        @Override
        public void onElementParsed(DataItem element) {
        }
    };


    private void showIssuePreview(DataItemEntity item) {
        // Wyświetlenie podglądu
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Removes any dialog still registered under "dialog", so only one preview is attached.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // The back stack entry lets Back pop this dialog transaction.
        ft.addToBackStack(null);

        // Create and show the dialog.
        IssuePreviewDialogFragment newFragment = new IssuePreviewDialogFragment();
        Bundle args = new Bundle();
        args.putInt("data_item_id", item.getId());
        newFragment.setArguments(args);
        // Setting the target fragment with SHOW_PREVIEW lets the dialog report back to this
        // fragment.
        newFragment.setTargetFragment(this, SHOW_PREVIEW);
        newFragment.show(ft, "dialog");
        // On dismiss, the list is reloaded so it reflects database changes made while the preview
        // was open, and the request state is cleared to allow the next preview.
        newFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                prepareContent();
                updateListHierarchy();
                issueToOpenInPreview = null;
                previewIsLoadingOrDisplayed = false;
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Arguments are read here, so mType changes only when this fragment becomes visible;
        // before the view exists, the list update does nothing.
        if (isVisibleToUser) {
            initArgs();
            prepareContent();
            updateListHierarchy();
        }
    }
}
