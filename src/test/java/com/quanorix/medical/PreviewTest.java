/*
 * Tests the issue preview dialog opened from a kiosk row: preview pages, the favourite toggle,
 * download and opening in MuPDFActivity, removal, retries after failed requests, unlocking by
 * promo code or store callback, and sharing a page image. Static helpers carry the common steps
 * and are reused by other test classes. tap sends a real touch pair to a row, openPreview wires
 * the download service before tapping and waits for the dialog's view, button reads a label, and
 * enterCode fills and confirms the code prompt.
 */
package com.quanorix.medical;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.activity.SplashActivity;
import com.quanorix.medical.adapter.SimpleGalleryAdapter;
import com.quanorix.medical.dialog.IssuePreviewDialogFragment;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.pdf.MuPDFActivity;
import com.quanorix.medical.service.DownloadService;
import com.quanorix.medical.stubs.StubServer;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.widget.CircleIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The issue preview dialog: preview, download, favourite, remove, share, buy, promo code, subscription. */
public class PreviewTest extends AppTestSupport {

    /** Taps a kiosk row as a finger would and waits for the preview dialog. */
    static IssuePreviewDialogFragment openPreview(MainActivity kiosk, int row) throws Exception {
        // The device binds the app's own DownloadService when the dialog asks for it.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Registering the binder of a DownloadService built here for this intent means the
        // dialog's bind call receives that service.
        Intent bind = new Intent(kiosk, DownloadService.class);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(kiosk, DownloadService.class), service.onBind(bind));
        tap(kiosk, row);
        // The dialog is found by its fragment tag "dialog". It is added asynchronously and its
        // view appears later still, hence the two waits.
        waitUntil(() -> kiosk.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        IssuePreviewDialogFragment dialog = (IssuePreviewDialogFragment) kiosk.getSupportFragmentManager().findFragmentByTag("dialog");
        waitUntil(() -> dialog.getView() != null);
        return dialog;
    }

    /** Taps a row of the kiosk's list as a finger would. */
    static void tap(MainActivity kiosk, int row) throws Exception {
        waitUntil(() -> true);
        RecyclerView list = KioskTest.listOfTab(kiosk, 0);
        // findViewByPosition gives null for a row that is not laid out, and the width read below
        // would then throw.
        View child = list.getLayoutManager().findViewByPosition(row);
        // The touch lands on the centre of the row; for example, a child spanning 0 to 400 pixels
        // gets x = 200. Down and up at one point 50 ms apart read as a tap, not a scroll.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String button(IssuePreviewDialogFragment dialog, int id) {
        return ((Button) dialog.getView().findViewById(id)).getText().toString();
    }

    static void enterCode(String code) throws Exception {
        // The code prompt is the latest alert, and its custom view is the EditText the code goes
        // into.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(alert).getView()).setText(code);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming replaces the prompt with a result alert; waiting for a different latest alert
        // lets the caller read that result.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
    }

    @Test
    public void aFreeIssueIsPreviewedMarkedFavouriteDownloadedOpenedAndRemoved() throws Exception {
        MainActivity kiosk = startKiosk(LanguageHelper.APP_PL_ID);
        IssuePreviewDialogFragment dialog = openPreview(kiosk, 0);
        View view = dialog.getView();
        assertTrue(server.requests.contains("content.example/mobile.php/ajax/Common/Ishue/_mobileGetIshueInfo?userEmail=tester&issueId=501"));
        ViewPager previews = view.findViewById(R.id.view_pager);
        // Issue 501 has three preview pages, and the indicator draws one child per page.
        assertEquals(3, previews.getAdapter().getCount());
        assertEquals(3, ((CircleIndicator) view.findViewById(R.id.pageCircleIndicator)).getChildCount());
        waitUntil(() -> ((ImageView) previews.getChildAt(0).findViewById(R.id.iv_pic)).getDrawable() != null);
        assertEquals("Pobierz", button(dialog, R.id.btn_show));

        view.findViewById(R.id.btn_fav).performClick();
        assertTrue(DBManager.getInstance().getItemById(501).isFavorite());
        assertEquals("Usuń z ulubionych", button(dialog, R.id.btn_fav));

        // For a free issue not yet downloaded, this one click downloads the files and then starts
        // the viewer with item id 501 and the local PDF as data.
        view.findViewById(R.id.btn_show).performClick();
        Intent viewer = nextStarted(app());
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(501, viewer.getIntExtra("data_item_id", -1));
        File folder = new File(app().getExternalFilesDir(null), "DEMO/Cardiology Today 01-2026");
        String[] files = folder.list();
        // File.list has no fixed order, so the names are sorted before they are compared.
        Arrays.sort(files);
        assertEquals("[501.pdf, 5011.jpg, 5012.jpg, 5013.jpg, 71_711.jpg, 71_712.jpg, clip.mp4]", Arrays.toString(files));
        assertEquals(new File(viewer.getData().getPath()), new File(folder, "501.pdf"));
        assertTrue(DBManager.getInstance().getItemById(501).isItemDownloaded());
        waitUntil(() -> "Otwórz".equals(button(dialog, R.id.btn_show)));
        dialog.dismiss();
        // Reopened after the download, each page fragment's arg_local_url argument points at a
        // copy in the item's folder.
        View again = openPreview(kiosk, 0).getView();
        ViewPager downloaded = again.findViewById(R.id.view_pager);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < downloaded.getAdapter().getCount(); i++) {
            pages.add(((SimpleGalleryAdapter) downloaded.getAdapter()).getItem(i).getArguments().getString("arg_local_url"));
        }
        assertEquals(Arrays.asList(folder + "/5011.jpg", folder + "/5012.jpg", folder + "/5013.jpg"), pages);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The completion notification is posted under the item id, 501.
        Notification done = shadowOf(notifications).getNotification(501);
        assertEquals("Wydanie pobrane", shadowOf(done).getContentText().toString());

        // Removing deletes the whole folder and clears the downloaded flag in the database.
        again.findViewById(R.id.btn_remove).performClick();
        assertFalse(folder.exists());
        assertFalse(DBManager.getInstance().getItemById(501).isItemDownloaded());
    }

    @Test
    public void aPreviewWhoseDetailsCouldNotBeFetchedCanBeAskedForAgain() throws Exception {
        MainActivity kiosk = startKiosk(LanguageHelper.APP_PL_ID);
        int port = server.port();

        // The sequence runs in three stages. First the servers answer with an error, shown as a
        // toast. Then the failing server is stopped, so the next tap gets no answer and logs
        // "OnFailure". Finally the stub server restarts on the same port, so a third attempt
        // succeeds.
        serversFail(false);
        tap(kiosk, 0);
        waitUntil(() -> "Parser error3".equals(ShadowToast.getTextOfLatestToast()));
        failing.stop(0);
        tap(kiosk, 0);
        waitUntil(() -> ShadowLog.getLogsForTag(SplashActivity.TAG).stream().anyMatch(log -> "OnFailure".equals(log.msg)));
        server = StubServer.start(port, Paths.get("stubs/data"));

        // The item id in the dialog's arguments shows that the third attempt opened row 0's
        // preview.
        assertEquals(501, openPreview(kiosk, 0).getArguments().getInt("data_item_id"));
    }

    @Test
    public void aPricedIssueStaysUnpaidWhenCancelledOrWithAWrongCodeAndOpensWithAValidCodeOrAPurchase() throws Exception {
        MainActivity kiosk = startKiosk(LanguageHelper.APP_PL_ID);
        openPreview(kiosk, 0).dismiss();
        IssuePreviewDialogFragment dialog = openPreview(kiosk, 1);
        assertEquals("Kup", button(dialog, R.id.btn_show));

        // No store app here: the billing library buys nothing, and neither does a subscription.
        dialog.getView().findViewById(R.id.btn_show).performClick();
        dialog.getView().findViewById(R.id.btn_buy_subscription).performClick();
        // The store's purchase screen, cancelled, comes back with no response code.
        ReflectionHelpers.callInstanceMethod(kiosk, "onActivityResult", ClassParameter.from(int.class, 32459),
                ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, new Intent()));
        waitUntil(() -> true);
        assertEquals("Kup", button(dialog, R.id.btn_show));
        assertFalse(DBManager.getInstance().getItemById(502).getPayments().isBought());
        assertFalse(server.requests.toString().contains("_mobileSetIssueForEmail"));

        // A wrong code yields an error alert and leaves the issue locked. The valid code after it
        // marks item 502 bought and turns the label to "Pobierz".
        dialog.getView().findViewById(R.id.btn_kod).performClick();
        enterCode("WRONG");
        assertEquals("Unknown code.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Kup", button(dialog, R.id.btn_show));

        dialog.getView().findViewById(R.id.btn_kod).performClick();
        enterCode("NEURO-2026");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Code accepted"));
        assertEquals("Pobierz", button(dialog, R.id.btn_show));
        assertTrue(DBManager.getInstance().getItemById(502).getPayments().isBought());

        // A purchase the store reports (handed in here by the test alone) reaches the open dialog only.
        kiosk.onProductPurchased("issue_502", null);
        // The callback's purchase is reported to the server exactly once, with issueId=502, and
        // item 501 stays unbought.
        waitUntil(() -> server.requests.toString().contains("_mobileSetIssueForEmail"));
        assertFalse(DBManager.getInstance().getItemById(501).getPayments().isBought());
        assertEquals("[content.example/mobile.php/ajax/Common/Ishue/_mobileSetIssueForEmail?email=userEmail&issue_id=issueId&userEmail=tester&issueId=502]",
                server.requests.stream().filter(r -> r.contains("_mobileSetIssueForEmail")).collect(Collectors.toList()).toString());
    }

    @Test
    public void sharingSavesThePageImageAndOffersIt() throws Exception {
        MainActivity kiosk = startKiosk(LanguageHelper.APP_PL_ID);
        IssuePreviewDialogFragment dialog = openPreview(kiosk, 0);

        // Sharing saves the first page image, fetched from the page server, as image1.jpg in the
        // edition folder. It then wraps an email-type intent carrying that file in a chooser.
        dialog.getView().findViewById(R.id.btn_share).performClick();
        Intent chooser = nextStarted(kiosk);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", share.getType());
        File image = new File(app().getExternalFilesDir(null), "DEMO/image1.jpg");
        assertEquals("file://" + image.getPath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(image.length() > 0);
        assertTrue(server.requests.contains("books.publisher.example/Resources/pages/501/5011.jpg?"));
    }
}
