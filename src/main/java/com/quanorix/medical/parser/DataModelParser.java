/*
 * Turns a JSON array into DataItem objects on a new background thread and reports progress through
 * a ParserListener. parseResult starts the thread, and the runnable posts start, per-item, finish
 * or failure messages to a Handler, which calls the listener on the thread that built the parser.
 * Results collect in mResultList, which both threads share and nothing clears, so it holds the
 * items from every parseResult call on the instance.
 */
package com.quanorix.medical.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanorix.medical.model.DataItem;

import java.util.ArrayList;
import java.util.List;

public final class DataModelParser {

    /**
     * These codes are the Message.what values that link the runnable's messages to the handler's
     * cases.
     */
    private final int EVENT_START_PARSE = 0;
    private final int EVENT_ELEMENT_PARSE = 1;
    private final int EVENT_FINISH_PARSE = 2;
    private final int EVENT_PARSER_FAILED = 3;

    private Context mContext;
    private JsonArray mParseObject;
    private List<DataItem> mResultList;
    private ParserListener mParseListener;

    public DataModelParser(Context context) {
        mContext = context;
        mResultList = new ArrayList<DataItem>();
    }

    public void parseResult(JsonArray jsonItems, ParserListener parseListener) {
        mParseObject = jsonItems;
        mParseListener = parseListener;
        Thread parseThread = new Thread(mParserRunnable);
        parseThread.start();
    }

    private final Runnable mParserRunnable = new Runnable() {
        @Override
        public void run() {
            // Any exception, whether from DataItem.buildItem or from the background callback, ends
            // the loop and posts failure instead of finish; item messages already sent are still
            // delivered.
            try {
                mParseHandler.sendEmptyMessage(EVENT_START_PARSE);
                for (JsonElement jsonItem : mParseObject) {
                    if (!jsonItem.isJsonObject()) continue;
                    // build new model based on json parse object
                    final DataItem item = DataItem.buildItem((JsonObject) jsonItem);
                    mResultList.add(item);
                    // call handler on ui thread
                    final Message message = mParseHandler.obtainMessage(EVENT_ELEMENT_PARSE, item);
                    mParseHandler.sendMessage(message);
                }
                // call listener on current thread
                mParseListener.onParseFinishedBackgroundThread(mResultList);
                // Posted only after the background callback returns and after every item message,
                // so onParseFinished runs last on the handler thread.
                mParseHandler.sendEmptyMessage(EVENT_FINISH_PARSE);
            } catch (Exception e) {
                mParseHandler.sendEmptyMessage(EVENT_PARSER_FAILED);
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread running this initializer, so the
     * parser must be constructed on a thread that has one.
     */
    private Handler mParseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_START_PARSE:
                    mParseListener.onParseStarted();
                    break;
                case EVENT_ELEMENT_PARSE:
                    mParseListener.onElementParsed((DataItem) msg.obj);
                    break;
                case EVENT_FINISH_PARSE:
                    mParseListener.onParseFinished(mResultList);
                    break;
                case EVENT_PARSER_FAILED:
                    mParseListener.onParseFailed();
                    break;
                default:
                    break;
            }
        }
    };
}
