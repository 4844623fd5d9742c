/*
 * Shows a preview dialog for one stored data item: a paged gallery of its pages, a title, and
 * buttons to open or download it, remove it, toggle favorite, share the current page, enter a
 * promo code and buy a subscription. The item id comes from the fragment arguments, and the entity
 * is reloaded from DBManager whenever the button labels are refreshed, so labels follow what was
 * last persisted. Downloads go through a DownloadService bound in onStart and unbound in onStop,
 * which reports progress back through the listener methods. Purchase results arrive as local
 * broadcasts on "grant-access-event", registered in onCreate and unregistered in onDestroy; they
 * mark the item's payments as bought and refresh the buttons.
 */
package com.quanorix.medical.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.gson.JsonElement;
import com.quanorix.medical.R;
import com.quanorix.medical.activity.GalleryActivity;
import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.activity.VideoPlayerActivity;
import com.quanorix.medical.adapter.SimpleGalleryAdapter;
import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.constants.AppConstants;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.DownloadDataItemProgressListener;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.parser.DataModelParser;
import com.quanorix.medical.pdf.MuPDFActivity;
import com.quanorix.medical.service.DownloadService;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.Navigator;
import com.quanorix.medical.util.NetworkManager;
import com.quanorix.medical.util.QuanorixHelper;
import com.quanorix.medical.widget.CircleIndicator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own click listener for every button and as the progress listener that the bound
 * DownloadService calls for the selected item.
 */
public final class IssuePreviewDialogFragment extends DialogFragment implements DownloadDataItemProgressListener, View.OnClickListener {

    private static final String TAG = IssuePreviewDialogFragment.class.getName();
    private int mDataItemId;
    private DataModelParser mParser;
    private DataItemEntity mSelectedItem;
    private View mInflatedView;
    private Button mOpen, mRemove, mKod, mFavorite, mShare;
    private Button mOpenPrenumerata;
    private ViewPager mViewPager;
    private ProgressBar mProgressBar, mCircleProgressBar;
    private CircleIndicator mCircleIndicator;
    private FrameLayout mRemoveLayout;
    private Activity mAttachedActivity;
    private TextView mTitle;
    private DialogInterface.OnDismissListener mDismissListener;
    private DownloadService mDownloadService;
    /**
     * Fallback page size used when the first page has no positive dimensions; since the pager is
     * scaled to fit, only the ratio of these two values affects the result.
     */
    private int DEFAULT_PAGE_WIDTH = 281;
    private int DEFAULT_PAGE_HEIGHT = 384;
    private DecimalFormat mDecimalFormat;
    /**
     * Set true in onServiceConnected and false in onServiceDisconnected; openDataItem starts a
     * download only while it is true.
     */
    private boolean isDownloadServiceBound;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logcat.i(TAG, "onAttach");
        // The activity is kept for intents, network checks and view lookups. Billing fields are
        // filled only when the host is MainActivity; otherwise mReadyToPurchase stays false and
        // buySubsription shows a toast instead of subscribing.
        mAttachedActivity = activity;
        if (activity instanceof MainActivity) {
            mBilling = ((MainActivity) activity).getBillingProcessor();
            mReadyToPurchase = ((MainActivity) activity).isBillingReady();
        }
    }

    @Override
    public void onDetach() {
        Logcat.i(TAG, "onDetach");
        super.onDetach();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logcat.i(TAG, "onCreateDialog");
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logcat.i(TAG, "onStop");
        // Pairs with bindDownloadService in onStart, so the service connection lives only while
        // the dialog is visible.
        unbindDownloadService();
    }

    void complain(String message) {
        Logcat.e(TAG, "**** TrivialDrive Error: " + message);
        // Logs the message and then shows it in a plain alert; the purchase receiver uses this for
        // result code 0.
        alert(message);
    }


    void alert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        Logcat.d(TAG, "Showing alert dialog: " + message);
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, which is why onDestroyView clears
        // the dialog's dismiss message.
        setRetainInstance(true);
        // Registered here rather than in onCreateView so the receiver spans the whole fragment
        // lifetime until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("grant-access-event"));
        setStyle(STYLE_NO_FRAME, R.style.PreviewDialog);
    }

    /**
     * Stores an empty due date, which isPurchaseNeeded reads as a purchase with no expiry.
     */
    private void setCurrentIssueAsBought() {
        PaymentsEntity payments = mSelectedItem.getPayments();
        payments.setIsBought(true);
        payments.setValidDueDate("");
        DBManager.getInstance().storePayments(payments);
    }




    /**
     * Same as updateState except that USER_HAS_SUBSCRIPTION is not consulted, so an unbought
     * priced item shows the buy label even for a subscriber. The remove layout is only ever made
     * visible here, never hidden.
     */
    private  void updateStateNew(){
        mOpenPrenumerata.setText("Kup prenumeratę");
        mSelectedItem = DBManager.getInstance().getItemById(mDataItemId);
        if (isPurchaseNeeded(mSelectedItem)) {
            mOpen.setText(R.string.buy);
        } else {
            mOpen.setText(mSelectedItem.isItemDownloaded() ? R.string.open : R.string.download);
        }
        if (mSelectedItem.isItemDownloaded()) {
            mRemoveLayout.setVisibility(View.VISIBLE);
        }
        mFavorite.setText(getString(mSelectedItem.isFavorite() ? R.string.remove_from_favs : R.string.add_to_favs));
    }

    /**
     * Reloads the entity by id so changes persisted elsewhere (download, code redemption,
     * purchase) are reflected. A global subscription turns the buy label into open or download,
     * depending on whether the item is on disk.
     */
    private void updateState() {
        mOpenPrenumerata.setText("Kup prenumeratę");
        mSelectedItem = DBManager.getInstance().getItemById(mDataItemId);
        Logcat.i("mSelectedItem", mSelectedItem.toString());

        if (isPurchaseNeeded(mSelectedItem) && AppConstants.USER_HAS_SUBSCRIPTION != true) {
            mOpen.setText(R.string.buy);
        } else {
            mOpen.setText(mSelectedItem.isItemDownloaded() ? R.string.open : R.string.download);
        }
        if (mSelectedItem.isItemDownloaded()) {
            mRemoveLayout.setVisibility(View.VISIBLE);
        }
        mFavorite.setText(getString(mSelectedItem.isFavorite() ? R.string.remove_from_favs : R.string.add_to_favs));

    }




    /**
     * Last promo code typed in the code dialog; set in the OK handler just before
     * sprawdzCzyKodWlasciwy reads it for the request.
     */
    private String m_Text = "";

    private void showCodeAlert() {

        Logcat.i("IPDF->sA", "Start");
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        alert.setTitle("Wprowadź kod promocyjny");
        final EditText input = new EditText(getContext());
        // A single-line text field whose keyboard starts in capital letters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.i("IPDF->onClick", "onClick");
                m_Text = input.getText().toString();

                String android_id = QuanorixHelper.getAndroidId(getContext());

                if (android_id != ""){
                    sprawdzCzyKodWlasciwy(android_id);
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        });
        alert.show();
        Log.i("IPDF->sA", "End");
    }

    private void showAlert(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(str);
        builder.setCancelable(true);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }


    /**
     * Returns true only when GET_ACCOUNTS is granted for the activity.
     */
    private boolean sprawdzPermissionNaEmail(){
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED){
            return false;
        }else {
            return true;
        }


    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        Log.e("QUANORIX Z", "onRequesionsResult");

        // Only request code 6 is handled; when the first permission is granted, the stored code is
        // resent with the device id, and any other request code is ignored.
        switch (requestCode){
            case 6:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    String android_id = QuanorixHelper.getAndroidId(getContext());
                    Log.e("QUANORIX Z", "Permision granted:" + android_id);
                    sprawdzCzyKodWlasciwy(android_id);
                }else {
                    Log.e("QUANORIX Z", "Permision denied");
                }
                return;
            }
        }
    }




    /**
     * Sends the device id, the code in m_Text and the item id. The reply must be a JSON object
     * with "status" and "msg"; a negative status only shows msg, while a non-negative one also
     * reads "validDueDate", stores the payment as bought with that date, refreshes the labels and
     * shows msg. For example status -1 leaves the database untouched, while status 1 persists the
     * date.
     */
    private void sprawdzCzyKodWlasciwy(String android_id) {
        Log.i("IPDF->sendKodUsage", "sprawdzCzyKodWlasciwy");
        ApiServiceManager.sendKodUsage(android_id, m_Text, mSelectedItem.getId()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                String msg = "";
                boolean ok = false;
                JsonElement body = response.body();
                body.getAsJsonObject();

                String validDueDate = "";
                try {
                    // The Gson element is reparsed with org.json through its string form; any
                    // missing key or bad JSON lands in the catch below and counts as failure.
                    JSONObject jsonObj = new JSONObject(body.toString());
                    int status = jsonObj.getInt("status");
                    msg = jsonObj.getString("msg");



                    if (status < 0) {

                    } else {
                        ok = true;
                        // isPurchaseNeeded later parses this as yyyy-MM-dd; a value it cannot
                        // parse makes the item count as needing purchase again.
                        validDueDate = jsonObj.getString("validDueDate");
                    }
                    Log.i("IPDF->sendKodUsage", jsonObj.toString());
                } catch (JSONException e) {
                    ok = false;
                    e.printStackTrace();
                }

                // On failure msg may still be empty if parsing stopped before "msg" was read, so
                // the alert can be blank.
                if (ok){
                    PaymentsEntity payments = mSelectedItem.getPayments();
                    payments.setIsBought(true);
                    Log.i("QUANORIX", "validDueDate: " + validDueDate);
                    payments.setValidDueDate(validDueDate);
                    DBManager.getInstance().storePayments(payments);
                    updateState();
                    showAlert(msg);

                }

                else {

                    showAlert(msg);
                    }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A network failure is only logged; the user sees no alert.
                Logcat.e("IPDF->sendKodUsage", "FAIL");
            }
        });
    }


    /**
     * Loads the item for the "data_item_id" argument; the decimal format is used only by the
     * progress logging.
     */
    private void initArgs() {
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey("data_item_id")) {
            mDataItemId = extras.getInt("data_item_id");
            mSelectedItem = DBManager.getInstance().getItemById(mDataItemId);
        }
        mDecimalFormat = new DecimalFormat("###.##");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logcat.i(TAG, "OnCreateView");
        // Arguments must be read first because initViews calls updateState, which reloads the
        // entity by mDataItemId, and the title and pager read mSelectedItem.
        initArgs();
        mInflatedView = inflater.inflate(R.layout.dialog_issue_preview, container);
        initViews(mInflatedView);
        initListener();
        mTitle.setText(mSelectedItem.getName());
        setupViewPager();

        // For unbought items the labels set by updateState in initViews are overwritten by
        // updateStateNew, which ignores the subscription flag.
        if (mSelectedItem.getPayments().isBought() != true){updateStateNew();}

        return mInflatedView;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logcat.i(TAG, "onDestroyView");
        // With a retained fragment, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is destroyed on a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
    }

    /**
     * Builds the item's path by walking up parents and prepending "/name" at each level until an
     * item with parent id 0. Example: item B whose parent A has parent 0 gives getFullPath("", B)
     * -> getFullPath("/B", A) -> "/A/B". A null item anywhere in the chain returns null.
     */
    private String getFullPath(String path, DataItemEntity item) {
        if (item == null) {
            return null;
        } else {
            if (item.getParentId() == 0)
                return "/" + item.getName() + path;
            else
                return getFullPath("/" + item.getName() + path, DBManager.getInstance().getItemById(item.getParentId()));
        }
    }

    private void initViews(View view) {
        mOpen = (Button) view.findViewById(R.id.btn_show);
        mOpenPrenumerata = (Button) view.findViewById(R.id.btn_buy_subscription);
        mKod = (Button) view.findViewById(R.id.btn_kod);
        mRemove = (Button) view.findViewById(R.id.btn_remove);
        mFavorite = (Button) view.findViewById(R.id.btn_fav);
        mShare = (Button) view.findViewById(R.id.btn_share);

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mCircleIndicator = (CircleIndicator) view.findViewById(R.id.pageCircleIndicator);
        mRemoveLayout = (FrameLayout) view.findViewById(R.id.layout_remove);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mCircleProgressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        mTitle = (TextView) view.findViewById(R.id.tv_title);

        // Called last because it writes to the buttons and the remove layout found above.
        updateState();
    }

    /**
     * No purchase is needed when there are no payments or the price is not a key of SKU_MAP. For a
     * priced item: not bought returns true; bought with an empty due date returns false; otherwise
     * the date is parsed as local midnight and the item needs purchase once now is after it, so it
     * already counts as expired during the due day itself. A date that fails to parse also returns
     * true.
     */
    private boolean isPurchaseNeeded(DataItemEntity dataItem) {
        Log.e("QUANORIX", "isPurchaseNeeded: " +
                dataItem.getPayments().toString());
        Log.e("QUANORIX", "isPurchaseNeeded: " +
                dataItem.getPayments().isBought());
        if (dataItem.getPayments() != null) {
            if (AppConstants.SKU_MAP.containsKey(dataItem.getPayments().getPrice())) {
                    if (dataItem.getPayments().isBought()) {
                    String vDate = dataItem.getPayments().getValidDueDate();
                    if (vDate.equals("")){
                        return false;
                    }
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date validDate = dateFormat.parse(vDate);
                            Date now = new Date();
                            if (now.after(validDate)){
                                Log.i("QUANORIX", "now > vDate ");
                                return true;
                            } else {
                                Log.i("QUANORIX", "now < vDate ");
                                return false;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            return true;
                        }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Does not buy anything itself: it broadcasts "buy-event" with an SKU made of a fixed prefix
     * followed by the item id, so id 42 yields the prefix plus "42". This fragment's receiver
     * listens only on "grant-access-event".
     */
    private void purchaseItem(DataItemEntity item) {
        Log.i(TAG, "purchaseItem S");
        final String sku = "com.quanorix.issue" + item.getId();
        Log.e(TAG, "purchaseItem :" + sku);
        Log.d("sender", "Broadcasting message");

        Intent intent = new Intent("buy-event");
        intent.putExtra("inAppName", sku);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

    }


    private void setupViewPager() {
        // The adapter receives the child fragment manager together with the selected item.
        SimpleGalleryAdapter adapter = new SimpleGalleryAdapter(mAttachedActivity, getChildFragmentManager(), mSelectedItem);
        mViewPager.setAdapter(adapter);
        mCircleIndicator.setViewPager(mViewPager);
        calculateViewPagerAspectRatio();
    }

    private void calculateViewPagerAspectRatio() {
        // Waits for layout so the pager's measured size is known. The listener removes itself
        // after the first pass, because setLayoutParams schedules another layout that would
        // otherwise run it again.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float previewWidth, previewHeight;
                Logcat.i(TAG, "ViewPager width: " + mViewPager.getMeasuredWidth());
                Logcat.i(TAG, "ViewPager height: " + mViewPager.getMeasuredHeight());
                previewWidth = DEFAULT_PAGE_WIDTH;
                previewHeight = DEFAULT_PAGE_HEIGHT;
                List<PageEntity> pages = mSelectedItem.getPages();
                if (pages != null && pages.size() > 0) {
                    PageEntity pageEntity = mSelectedItem.getPages().get(0);
                    if (pageEntity.getWidth() > 0 && pageEntity.getHeight() > 0) {
                        Logcat.i(TAG, "Page width: " + pageEntity.getWidth());
                        Logcat.i(TAG, "Page height: " + pageEntity.getHeight());
                        previewWidth = pageEntity.getWidth();
                        previewHeight = pageEntity.getHeight();
                    } else {
                        Logcat.w(TAG, "Page width: " + pageEntity.getWidth());
                        Logcat.w(TAG, "Page height: " + pageEntity.getHeight());
                    }
                }
                // The smaller scale is used so the page fits both ways. Example: a pager measured
                // 600x500 with the default 281x384 page gives scaleX 2.135 and scaleY 1.302, so
                // scaleY wins and the pager becomes 365x500 after truncation.
                float scaleX = mViewPager.getMeasuredWidth() / previewWidth;
                float scaleY = mViewPager.getMeasuredHeight() / previewHeight;
                float newWidth, newHeight;
                if (scaleX < scaleY) {
                    newWidth = previewWidth * scaleX;
                    newHeight = previewHeight * scaleX;
                } else {
                    newWidth = previewWidth * scaleY;
                    newHeight = previewHeight * scaleY;
                }
                mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
                layoutParams.width = (int) newWidth;
                layoutParams.height = (int) newHeight;
                mViewPager.setLayoutParams(layoutParams);
            }
        });
    }

    private void initListener() {
        mOpen.setOnClickListener(this);
        mOpenPrenumerata.setOnClickListener(this);
        mRemove.setOnClickListener(this);
        mFavorite.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mKod.setOnClickListener(this);
    }

    /**
     * Order of checks: a needed purchase sends the buy broadcast; a fully downloaded item opens by
     * type; otherwise a download starts only if the device is online and the service is bound, and
     * nothing at all happens when either is missing.
     */
    private void openDataItem() {
        if (isPurchaseNeeded(mSelectedItem)) {
            purchaseItem(mSelectedItem);
        } else {
            if (isAllItemDownloaded(mSelectedItem)) {
                handleDownloadedItem(mSelectedItem);
            } else {
                if (NetworkManager.isConnected(mAttachedActivity)) {
                    Logcat.i(TAG, "isDownloadServiceBound: " + isDownloadServiceBound);
                    if (isDownloadServiceBound) {
                        mDownloadService.download(mSelectedItem);
                    }
                }
            }
        }
    }

    private void bindDownloadService() {
        Intent intent = new Intent(getActivity(), DownloadService.class);
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives asynchronously in
        // mConnection.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindDownloadService() {
        getActivity().unbindService(mConnection);
    }



    /**
     * On connect, registers this fragment as the callback for the selected item's id so progress
     * events reach the listener methods below; on disconnect, registers null with id -1 before
     * dropping the reference.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Logcat.i(TAG, "onServiceConnected");
            DownloadService.DownloadServiceBinder binder = (DownloadService.DownloadServiceBinder) service;
            mDownloadService = binder.getService();
            mDownloadService.registerCallback(IssuePreviewDialogFragment.this, mSelectedItem.getId());
            isDownloadServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logcat.i(TAG, "onServiceDisconnected");
            isDownloadServiceBound = false;
            mDownloadService.registerCallback(null, -1);
            mDownloadService = null;
        }
    };

    /**
     * Every action must be downloaded as well as the item itself; an item with no actions depends
     * only on its own flag.
     */
    private boolean isAllItemDownloaded(DataItemEntity dataItem) {
        for (ActionEntity action : dataItem.getActions()) {
            if (!action.getDownloaded()) {
                return false;
            }
        }

        return dataItem.isItemDownloaded();
    }

    /**
     * An issue first reports the view to the server, ignoring both outcomes, and then opens the
     * PDF. A type not matched by any case does nothing.
     */
    private void handleDownloadedItem(DataItemEntity dataItem) {
        switch (dataItem.getType()) {
            case DataItem.ITEM_TYPE_ISSUE:
                ApiServiceManager.sendLog(dataItem.getId(), QuanorixHelper.getAndroidId(mAttachedActivity))
                        .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                    }
                });
                showViewPagerCatalog(dataItem);
                break;
            case DataItem.ITEM_TYPE_GALLERY:
                showGallery(dataItem);
                break;
            case DataItem.ITEM_TYPE_VIDEO:
                 startVideoActivity(dataItem);
                 break;
        }

    }

    private void showViewPagerCatalog(DataItemEntity dataItem) {
        if (mAttachedActivity != null) {
            // The PDF is expected at storage path / item name / item id ".pdf"; the id is also
            // passed so the reader can load the entity.
            Uri pdfUri = Uri.parse(Navigator.getStoragePath(mAttachedActivity) + "/" + dataItem.getName()
                    + "/" + dataItem.getId() + ".pdf");
            Log.i("showViewPagerCatalog:",pdfUri.toString() );
            Intent intent = new Intent(mAttachedActivity, MuPDFActivity.class);
            intent.putExtra("data_item_id", dataItem.getId());
            intent.setData(pdfUri);
            Navigator.startActivity(mAttachedActivity, intent, false);
        }
    }


    private void showGallery(DataItemEntity dataItem) {
        Intent intent = new Intent(mAttachedActivity, GalleryActivity.class);
        intent.putExtra("data_item_id", dataItem.getId());
        Navigator.startActivity(mAttachedActivity, intent, true);
    }

    private void startVideoActivity(DataItemEntity dataItem) {

        // The directory is the app's external files dir, then "DEMO", then the full parent chain
        // of the current item, and the file is the item's first file name from FileManager. The
        // chain is looked up by mDataItemId, the same item that reaches this method.
        String rootDirectory = getFullPath("", DBManager.getInstance().getItemById(mDataItemId));
        String videoDirectory = mAttachedActivity.getExternalFilesDir(null).getPath() + "/"+"DEMO"+rootDirectory;

        String fullPath = videoDirectory + "/" + FileManager.getFileName(dataItem, 0);
        Intent intent = new Intent(mAttachedActivity, VideoPlayerActivity.class);
        intent.putExtra("video_url", fullPath);

        Navigator.startActivity(mAttachedActivity, intent, true);
    }

    //region DOWNLOAD PROGRESS CALLBACK
    //////////////////////////
    // DOWNLOAD PROGRESS CALLBACK
    //////////////////////////
    private void downloadStateChanged(boolean inProgress) {
        Logcat.i(TAG, "downloadStateChanged: " + inProgress);
        // While a download runs, the dialog cannot be cancelled and the listed buttons are
        // disabled; the same call with false restores them and hides both progress bars.
        setCancelable(!inProgress);
        mOpen.setEnabled(!inProgress);
        mRemove.setEnabled(!inProgress);
        mKod.setEnabled(!inProgress);
        mFavorite.setEnabled(!inProgress);
        mShare.setEnabled(!inProgress);
        mProgressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        mCircleProgressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDownloadStarted() {
        Logcat.i(TAG, "onDownloadStarted");
        downloadStateChanged(true);
    }

    @Override
    public void onDownloadFinished(DataItemEntity dataItem) {
        Logcat.i(TAG, "onDownloadFinished");
        downloadStateChanged(false);
        if (isAdded()) {
            updateState();
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        if (progress % 1.0 >= 0.95) {
            Logcat.i(TAG, mDecimalFormat.format(progress) + " / 100%");
        }
        // The activity is needed as a fallback for the view lookup in setProgress.
        if (mAttachedActivity == null) {
            return;
        }
        setProgress(progress);
    }

    @Override
    public void onDownloadFailed() {
        Logcat.i(TAG, "onDownloadFailed");
        mProgressBar.setVisibility(View.GONE);
        mCircleProgressBar.setVisibility(View.GONE);
    }

    /**
     * If the circular bar reference is null, it is looked up again in the activity's view tree.
     * Both bars are made visible on the first progress event, in case onDownloadStarted was
     * missed.
     */
    private void setProgress(final int progress) {
        if (mCircleProgressBar == null) {
            mCircleProgressBar = (ProgressBar) mAttachedActivity.findViewById(R.id.progressBar2);
        }
        if (mCircleProgressBar.getVisibility() != View.VISIBLE) {
            mCircleProgressBar.setVisibility(View.VISIBLE);
        }

        if (mProgressBar == null) {
            return;
        }
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // assumed you set your progress max to 100.
        mProgressBar.setProgress(progress);
    }
    //endregion

    private void addToFavorites() {
        // Toggles and persists the flag, then marks the activity's intent with "fav_changed";
        // onDismiss hands that intent to the target fragment so the caller can see the change.
        mSelectedItem.setFavorite(!mSelectedItem.isFavorite());
        DBManager.getInstance().updateDataItem(mSelectedItem);
        mAttachedActivity.getIntent().putExtra("fav_changed", true);
        updateState();
    }

    @Override
    public void onStart() {
        super.onStart();

        Logcat.i(TAG, "onStart");
        if (getDialog() == null)
            return;
        // Sizes the dialog from the shorter screen side so portrait and landscape look alike.
        // Example: 1080x1920 pixels gives 1080, so the window becomes 1069 by 842 pixels after
        // truncation.
        int dialogWidth = Math.min(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels); // Here you can adjust to set your preferred width.
        Window window = getDialog().getWindow();
        window.setLayout((int) (0.99 * dialogWidth), (int) (dialogWidth * 0.78));
        Logcat.i(TAG, "mSelectedItem: " + mSelectedItem);
        Logcat.i(TAG, "isItemDownloaded: " + mSelectedItem.isItemDownloaded());
        // An already downloaded item resets the progress UI and re-enables the buttons. Binding
        // always happens on start to match the unbind in onStop.
        if (mSelectedItem != null && mSelectedItem.isItemDownloaded()) {
            downloadStateChanged(false);
        }
        bindDownloadService();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
        if (getTargetFragment() != null && mAttachedActivity != null) {
            // The target always gets RESULT_CANCELED, with the activity's intent as data, so
            // extras such as "fav_changed" travel back to it.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, mAttachedActivity.getIntent());
        }
        super.onDismiss(dialog);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
    }

    private void shareImage(String path) {
// Create the new Intent using the 'Send' action.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The image is passed as a file URI; the message/rfc822 type makes the chooser offer apps
        // that handle email.
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        share.putExtra(Intent.EXTRA_SUBJECT, "meLADY - " + mSelectedItem.getName());
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("message/rfc822");
        // Create a title for the Intent's chooser window.
        String title = "Sharing Options";
        // Create the Intent's using the Chooser.
        Intent chooserIntent = Intent.createChooser(share, title);
        // Try to invoke the intent.
        startActivity(chooserIntent);
    }
    //region SUBSCRIPTIONS
    //////////////////////////
    // SUBSCRIPTIONS
    //////////////////////////

    private void subscribeItem(final String productId) {
        // Does nothing when billing is not ready, so the caller must check mReadyToPurchase to
        // give feedback.
        if (mReadyToPurchase) {
            mBilling.subscribe(getActivity(), productId);
        }
    }
    //endregion

    private void buySubsription() {
        // Returns silently for an existing subscriber, shows a toast if billing is not ready, and
        // otherwise subscribes to the product stored under key 2 of SUBSCRIPTION_MAP, but only
        // when online.
        if (AppConstants.USER_HAS_SUBSCRIPTION==true){
            return;
        }else{
            if (!mReadyToPurchase) {
                Toast.makeText(mAttachedActivity, "Billing not initialized.", Toast.LENGTH_SHORT).show();
            } else {
                if (NetworkManager.isConnected(mAttachedActivity)) {
                    subscribeItem(AppConstants.SUBSCRIPTION_MAP.get(2));
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show:
                openDataItem();
                break;
            case R.id.btn_fav:
                addToFavorites();
                break;
            case R.id.btn_share:

                // Runs on a worker thread because Picasso's get() loads synchronously. It fetches
                // the image of the page currently shown in the pager, halves it, saves it as
                // "image1.jpg" (the same name on every share) and then returns to the UI thread to
                // start the chooser; an IOException is only logged.
                new Thread(new Runnable(){
                    @Override
                    public void run(){
                        try {

                            Bitmap bitmap = Picasso.with(mAttachedActivity).load("http://books.publisher.example/Resources/pages/"+ mSelectedItem.getId() +"/"+mSelectedItem.getPages().get(mViewPager.getCurrentItem()).getPageId()  +".jpg").get();


                            // Halves both sides, so a 1200x1600 page becomes 600x800, a quarter of
                            // the pixels, before it is saved.
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2, false);

                            final File pathToFile = FileManager.saveBitmapAsFile(mAttachedActivity, scaledBitmap, "image1.jpg");
                            Log.d("Share", "Path = " + pathToFile.getAbsolutePath());
                            mAttachedActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shareImage(pathToFile.getAbsolutePath());

                                }
                            });

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                break;

            case R.id.btn_remove:
                removeItem();
                break;
            case R.id.btn_buy_subscription:
                buySubsription();
                break;
            case R.id.btn_kod:
                showCodeAlert();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes the item's bookmark, clears and persists the downloaded flag on the item and then on
     * each action, deletes the files and closes the dialog; after this, isAllItemDownloaded is
     * false, so the next open starts a download.
     */
    private void removeItem() {
        DBManager.getInstance().deleteBookmarkIfExist(mSelectedItem);
        mSelectedItem.setDownloaded(false);
        DBManager.getInstance().updateDataItem(mSelectedItem);
        for (int i = 0 ; i < mSelectedItem.getActions().size(); i++) {
            ActionEntity action = mSelectedItem.getActions().get(i);
            action.setDownloaded(false);
            DBManager.getInstance().storeAction(action);
        }
        FileManager.deleteFile(mAttachedActivity, mSelectedItem);
        dismiss();
    }

    /**
     * Obtained from MainActivity in onAttach; used only by subscribeItem.
     */
    private BillingProcessor mBilling;
    private boolean mReadyToPurchase = false;

    static final String SKU_INFINITE_GAS_YEARLY = "subsc_annual3";

    /**
     * Reads the "zakupWynik" extra as an integer. Value 7 marks the item bought and refreshes the
     * labels. Value 0 also shows a thank-you alert and reports the purchase to the server,
     * ignoring the reply. Any other value changes nothing.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("zakupWynik");
            intent.getStringExtra("inAppName");

            if(Integer.parseInt(message) == 7){
                Log.d("receiver", "ODBLOKUJ DOSTEP !");
                setCurrentIssueAsBought();
                updateStateNew();
            } else if(Integer.parseInt(message) == 0){
                complain("Dziękujemy za dokonanie zakupu.");


                ApiServiceManager.sendPurchaseInfo(QuanorixHelper.getAndroidId(context), mSelectedItem.getId()).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        Logcat.d(TAG, "ZALOGOWANO W BAZIE !");
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {

                    }
                });

                Logcat.d("receiver", "ODBLOKUJ DOSTEP !");
                setCurrentIssueAsBought();
                updateStateNew();
            }

        }
    };

}
