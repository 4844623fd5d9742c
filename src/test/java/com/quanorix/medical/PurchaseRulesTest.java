package com.quanorix.medical;

import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.constants.AppConstants;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.dialog.IssuePreviewDialogFragment;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.util.LanguageHelper;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

/** When the preview's main button reads "buy": price, purchase, due date, subscription. */
public class PurchaseRulesTest extends AppTestSupport {

    /** Stores the priced issue's purchase state; the favourite button makes the dialog read it again. */
    static String buttonAfter(IssuePreviewDialogFragment dialog, boolean bought, String validDueDate) {
        PaymentsEntity payments = DBManager.getInstance().getItemById(502).getPayments();
        payments.setIsBought(bought);
        payments.setValidDueDate(validDueDate);
        DBManager.getInstance().storePayments(payments);
        dialog.getView().findViewById(R.id.btn_fav).performClick();
        return PreviewTest.button(dialog, R.id.btn_show);
    }

    @Test
    public void aPricedIssueNeedsBuyingUnlessBoughtAndNotExpired() throws Exception {
        MainActivity kiosk = startKiosk(LanguageHelper.APP_PL_ID);
        IssuePreviewDialogFragment dialog = PreviewTest.openPreview(kiosk, 1);

        assertEquals("Kup", buttonAfter(dialog, false, ""));
        assertEquals("Pobierz", buttonAfter(dialog, true, LocalDate.now().plusDays(3).toString()));
        assertEquals("Kup", buttonAfter(dialog, true, LocalDate.now().minusDays(3).toString()));
        assertEquals("Kup", buttonAfter(dialog, true, "soon"));
        assertEquals("Pobierz", buttonAfter(dialog, true, ""));
        // A subscription (set here by the test alone; the store here sells none) opens every issue.
        AppConstants.USER_HAS_SUBSCRIPTION = true;
        assertEquals("Pobierz", buttonAfter(dialog, false, ""));
    }
}
