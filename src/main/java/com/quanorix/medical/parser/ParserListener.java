package com.quanorix.medical.parser;

import com.quanorix.medical.model.DataItem;

import java.util.List;

/**
 * Callbacks of DataModelParser. All but onParseFinishedBackgroundThread arrive on the thread that
 * built the parser.
 */
public interface ParserListener {

    void onParseStarted();

    void onElementParsed(DataItem element);

    void onParseFinishedBackgroundThread(List<DataItem> list);

    void onParseFinished(List<DataItem> list);

    void onParseFailed();
}
