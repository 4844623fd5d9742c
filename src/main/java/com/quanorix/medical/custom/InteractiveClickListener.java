package com.quanorix.medical.custom;

import com.quanorix.medical.database.tables.ActionEntity;

/**
 * Told when an interactive area on a page is tapped.
 */
public interface InteractiveClickListener {

    void onInteractiveViewClicked(ActionEntity action);
}
