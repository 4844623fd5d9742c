package com.quanorix.medical.pdf;

/**
 * Receives the words TextSelector selects, line by line.
 */
public interface TextProcessor {

    void onStartLine();

    void onWord(TextWord word);

    void onEndLine();
}
