/*
 * Fetches the item list for the device's language and id, hands the response to a parser, and then
 * asks the stored callback to open the issue screen. exec must run first, because the failed call,
 * the failed parse and the finished parse all call the callback it stores. A separate method
 * brings the database in line with a parsed list. It saves items not found in the store, keeps the
 * download, favourite and bought flags of items already known by id, and deletes stored items the
 * new list lacks.
 */
package com.quanorix.medical.processing;

import android.content.Context;

import com.google.gson.JsonArray;
import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.parser.DataModelParser;
import com.quanorix.medical.parser.ParserListener;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.QuanorixHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DataProcessing implements retrofit2.Callback<JsonArray>, ParserListener {

    private static final String TAG = DataProcessing.class.getName();
    private final Context mContext;
    private Callback mCallback;

    public DataProcessing(Context context) {
        mContext = context;
    }

    /**
     * The callback is stored before the request is queued; parse completion, a failed parse or a
     * failed call later reaches it, and the kiosk opens with what is stored.
     */
    public void exec(Callback callback) {
        mCallback = callback;
        int languageId = LanguageHelper.GetId(mContext);
        String androidId = QuanorixHelper.getAndroidId(mContext);
        ApiServiceManager.getData(languageId, androidId).enqueue(this);
    }

    @Override
    public void onParseStarted() {

    }

    @Override
    public void onParseFinished(List<DataItem> result) {
        mCallback.startIssueActivity();
    }

    /**
     * Linear scan of every stored item, comparing ids. Returns the first match, or null when none
     * match.
     */
    private DataItemEntity checkIssueExistInDB(DataItem newItem) {
        DataItemEntity entityRes = null;

        List<DataItemEntity> storedIssues = DBManager.getInstance().getAllItems();

        Logcat.i("newItemID?", Integer.toString(newItem.getId()));

        for (DataItemEntity storedItem : storedIssues) {
            Logcat.i("stored test: ", Integer.toString(storedItem.getId()));
            if (storedItem.getId() == newItem.getId()) {
                entityRes = storedItem;
                break;
            }
        }

        return entityRes;
    }

    public void onParseFinishedBackgroundThread(List<DataItem> result) {
        List<DataItemEntity> storedIssues = DBManager.getInstance().getAllItems();

        if (storedIssues != null && storedIssues.size() != 0) {
            for (DataItem newItem : result) {
                // contains compares each new DataItem with the stored entities through equals. An
                // item it reports missing is looked up again by id, so existing flags can survive
                // the rewrite.
                if (!storedIssues.contains(newItem)) {
                    DataItemEntity entityRes = checkIssueExistInDB(newItem);
                    if (entityRes == null) {
                        // Unknown id: stored as not downloaded, not favourite and not bought.
                        DBManager.getInstance().storeDataItem(newItem, false, false, false);
                    } else {
                        // Known id: the stored flags are carried over, which needs getPayments to
                        // be non-null for that entity.
                        DBManager.getInstance().storeDataItem(newItem, entityRes.isItemDownloaded(), entityRes.isFavorite(), entityRes.getPayments().isBought());
                    }
                }
            }

            for (DataItemEntity storedItem : storedIssues) {
                // Stored entries the fresh list no longer contains are deleted.
                boolean isNeedToDelete = !result.contains(storedItem);
                if (isNeedToDelete) {
                    DBManager.getInstance().deleteDataItem(storedItem);
                }
            }
        } else {
            // With a null or empty store, the whole parsed list is saved in one call.
            DBManager.getInstance().storeDownloadedItems(result);
        }
    }

    @Override
    public void onParseFailed() {
        Logcat.e(TAG, "onParseFailed");
        mCallback.startIssueActivity();
    }

    @Override
    public void onElementParsed(DataItem item) {

    }

    @Override
    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
        JsonArray result = response.body();

        // An error status carries no body; the parser then reports a failure.
        Logcat.i(TAG, "data:" + result);

        DataModelParser dataModelParser = new DataModelParser(mContext);
        // The parser reports back through this object's ParserListener methods.
        dataModelParser.parseResult(result, this);
    }

    @Override
    public void onFailure(Call<JsonArray> call, Throwable t) {
        Logcat.e(TAG, "onFailure", t);
        mCallback.startIssueActivity();
    }

    public interface Callback {
        public void startIssueActivity();
    }
}
