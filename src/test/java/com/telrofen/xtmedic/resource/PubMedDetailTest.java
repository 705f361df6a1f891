/*
 * Tests the PubMed detail screen through the states of its download button: download_total and
 * then read after a download, apply and then check, no_permission, and visit. Each state is
 * reached through a different server answer. call hits server endpoints directly to set up the
 * account, a saved mail address or hospital, before the screen loads. open goes through search
 * results, and openByLink stores a record in DataStoreOpt and names its key in the intent. The PDF
 * reader's mail dialog, the shelf, sharing, the audit page and the web view for records without a
 * PDF are checked after the button. Shared helpers come from LiteratureDetailTest, and faults go
 * in XtmServer.FAULTS inside try/finally.
 */
package com.telrofen.xtmedic.resource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.Resource.AuditDetailActivity;
import com.telrofen.xtmedic.activity.Resource.PubMedDetailActivity;
import com.telrofen.xtmedic.activity.Resource.SearchListActivity;
import com.telrofen.xtmedic.activity.Resource.WebViewActivity;
import com.telrofen.xtmedic.activity.pdf.PdfReadActivity;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.Resource.PubMedResourceInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.XtmServer;

@RunWith(RobolectricTestRunner.class)
public class PubMedDetailTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    static void call(String path) throws Exception {
        // Reads the whole reply and throws it away, so the request finishes before the test goes
        // on. Any I/O error fails the test, and try-with-resources closes the stream.
        try (InputStream in = new URL(System.getProperty("xtmedic.url") + path).openStream()) {
            in.readAllBytes();
        }
    }

    /** Searches the word and opens the first PubMed record, as the result list does. */
    static PubMedDetailActivity open(String word) throws Exception {
        SearchListActivity list = SearchListTest.open(word);
        ListView rows = SearchListTest.list(SearchListTest.page(list, 0));
        Run.waitFor(() -> rows.getAdapter().getCount() > 0);
        SearchListTest.row(rows, 0).performClick();
        // Idles so the row click's startActivity has run. The intent is then used without checking
        // its class, unlike LiteratureDetailTest.follow.
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(PubMedDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Opens a record by its link alone, as the list of applications does. */
    static PubMedDetailActivity openByLink(String pmid) {
        PubMedResourceInfo info = new PubMedResourceInfo();
        // Only the url is set, holding the pmid. Every other field keeps its default.
        info.setUrl(pmid);
        DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_PubMed", "Object");
        // The record goes into a store created under this key, and the intent carries only that
        // key name in the IntentParam_User1 extra.
        DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_PubMed", info);
        return Robolectric.buildActivity(PubMedDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), PubMedDetailActivity.class)
                .putExtra("IntentParam_User1", "DataStoreId_SearchSelect_PubMed")).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void ok(Dialog d) {
        d.findViewById(R.id.dialog_normal_ask_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openAccessPdfDownloadOpenMailShelfAndShare() throws Exception {
        // signIn returns the user, whose id the server calls below need.
        User user = Run.signIn("13970000201", "pass7201");
        // Saves a mail address for this user on the server. The reader's mail dialog later lists
        // it first.
        call("addUserMail.do?userid=" + user.getId() + "&email=me7201@example.com&username=me");
        PubMedDetailActivity d = open("telephone");
        Button download = (Button) d.findViewById(R.id.activit_resource_pubmed_detail_btn_download);
        // Waits for both the label and the citation counts, because either can be bound before the
        // other.
        Run.waitFor(() -> download.getText().toString().equals(d.getString(R.string.resource_search_download_total))
                && text(d, R.id.activit_resource_pubmed_detail_textview_times).contains("WoS(22)"));
        assertEquals("Home blood pressure monitoring and control of hypertension in primary care", text(d, R.id.activit_resource_pubmed_detail_textview_title));
        assertTrue(text(d, R.id.activit_resource_pubmed_detail_textview_times).contains("Google Scholar(40)"));

        download.performClick();
        ok(ShadowDialog.getLatestDialog());
        // Here a finished download changes the label to resource_search_read, not to the open
        // label used on literature pages.
        Run.waitFor(() -> download.getText().toString().equals(d.getString(R.string.resource_search_read)));
        Dialog opened = ShadowDialog.getLatestDialog();
        // The open dialog's text begins with the CJK opening double angle bracket followed by the
        // title.
        assertTrue(((TextView) opened.findViewById(R.id.dialog_normal_ask_textview)).getText().toString().startsWith("\u300aHome blood"));
        // downloading put the record on the shelf
        Run.waitFor(() -> ShadowToast.showedToast(d.getString(R.string.resource_add_shelf_success)));
        ok(opened);
        Intent pdf = shadowOf(d).getNextStartedActivity();
        assertEquals(PdfReadActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(new File(pdf.getStringExtra("filepath")).length() > 0);
        LiteratureDetailTest.appOnlyDownloadNews();

        // the PDF is sent by e-mail to a saved address
        PdfReadActivity reader = Robolectric.buildActivity(PdfReadActivity.class, pdf).setup().get();
        reader.findViewById(R.id.title_imagebutton_right).performClick();
        // The right title button of the reader opens a dialog. The wait ends once a dialog with
        // the address list exists.
        Run.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dlc_lv_list) != null);
        Dialog mails = ShadowDialog.getLatestDialog();
        ListView addresses = (ListView) mails.findViewById(R.id.dlc_lv_list);
        // Clicks a view made directly by the adapter for row 0. Selecting the address therefore
        // relies on a listener the adapter attaches to the row, not on the ListView's item click.
        addresses.getAdapter().getView(0, null, addresses).performClick();
        mails.findViewById(R.id.dlc_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL has to hold exactly the one saved address.
        assertArrayEquals(new String[]{"me7201@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // off the shelf, and shared
        d.findViewById(R.id.activity_resource_pubmed_detail_imgbtn_bookshelf).performClick();
        Run.waitFor(() -> d.getString(R.string.resource_remove_shelf_success).equals(ShadowToast.getTextOfLatestToast()));
        d.findViewById(R.id.activity_resource_pubmed_detail_imgbtn_share).performClick();
        // Only checks that an alert dialog exists. LiteratureDetailTest also checks that it is
        // showing.
        assertNotNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void applyForFullTextAndSeeTheApplication() throws Exception {
        User user = Run.signIn("13970000202", "pass7202");
        // URL-encodes the hospital name as UTF-8 so the non-ASCII text survives in the query
        // string.
        call("updateCUser.do?userid=" + user.getId() + "&med_name=Li&med_group_name=" + java.net.URLEncoder.encode("北京协和医院", "UTF-8"));
        PubMedDetailActivity d = open("sacubitril");
        Button apply = (Button) d.findViewById(R.id.activit_resource_pubmed_detail_btn_download);
        // For this record the button offers to apply rather than to download.
        Run.waitFor(() -> apply.getText().toString().equals(d.getString(R.string.resource_download_apply)));

        apply.performClick();
        // After applying, the label becomes resource_download_check, and the detail link leads to
        // the application.
        Run.waitFor(() -> apply.getText().toString().equals(d.getString(R.string.resource_download_check)));
        d.findViewById(R.id.activit_resource_pubmed_detail_tv_detail).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(AuditDetailActivity.class.getName(), next.getComponent().getClassName());
        AuditDetailActivity audit = Robolectric.buildActivity(AuditDetailActivity.class, next).setup().get();
        assertTrue(text(audit, R.id.aad_tv_title).startsWith("Sacubitril-valsartan"));
        // getCreatedFromResId gives the resource id a drawable was loaded from. The submit step
        // must show icon_audit_success and the approval step icon_audit_pre.
        assertEquals(R.drawable.icon_audit_success, shadowOf(((ImageView) audit.findViewById(R.id.aad_iv_submit)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_audit_pre, shadowOf(((ImageView) audit.findViewById(R.id.aad_iv_ok)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recordsOpenedByLinkKeepTheirOwnPdfAndAFailedDownloadCanBeRetried() throws Exception {
        Run.signIn("13970000204", "pass7204");
        PubMedDetailActivity d = openByLink("31000106");
        Button download = (Button) d.findViewById(R.id.activit_resource_pubmed_detail_btn_download);
        Run.waitFor(() -> download.getText().toString().equals(d.getString(R.string.resource_search_download_total)));
        download.performClick();
        ok(ShadowDialog.getLatestDialog());
        Run.waitFor(() -> download.getText().toString().equals(d.getString(R.string.resource_search_read)));
        Dialog opened = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) opened.findViewById(R.id.dialog_normal_ask_textview)).getText().toString().startsWith("\u300aImmune-related"));
        ok(opened);
        // The saved file name begins with this record's title, so a record opened by link gets its
        // own PDF.
        assertTrue(new File(shadowOf(d).getNextStartedActivity().getStringExtra("filepath")).getName().startsWith("Immune-related"));

        // another record, whose PDF the server fails to send
        XtmServer.FAULTS.put("files/doc/31000110", "404");
        try {
            // failedDownload checks that the progress dialog closes and that the button returns to
            // download_total.
            LiteratureDetailTest.failedDownload(openByLink("31000110"), R.id.activit_resource_pubmed_detail_btn_download);
        } finally {
            XtmServer.FAULTS.remove("files/doc/31000110");
        }
    }

    @Test
    public void anUnknownPermissionAnswerSettlesTheButton() throws Exception {
        Run.signIn("13970000205", "pass7205");
        // The permission reply has code "0" but empty data, and the label must still settle on
        // no_permission.
        XtmServer.FAULTS.put("isCanApply.do", "{\"code\":\"0\",\"data\":\"\"}");
        try {
            PubMedDetailActivity d = open("telephone");
            Button download = (Button) d.findViewById(R.id.activit_resource_pubmed_detail_btn_download);
            Run.waitFor(() -> download.getText().toString().equals(d.getString(R.string.resource_download_no_permission)));
        } finally {
            XtmServer.FAULTS.remove("isCanApply.do");
        }
    }

    @Test
    public void withoutPdfTheRecordPageOpensInAWebView() throws Exception {
        Run.signIn("13970000203", "pass7203");
        PubMedDetailActivity d = open("glucose");
        Button visit = (Button) d.findViewById(R.id.activit_resource_pubmed_detail_btn_download);
        // With no PDF for the record, the button offers a visit instead.
        Run.waitFor(() -> visit.getText().toString().equals(d.getString(R.string.resource_search_download_visit)));
        visit.performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        // The web view's last loaded URL must be the record's DOI link on the test server.
        assertEquals(System.getProperty("xtmedic.url") + "doi/10.5555/xtm.2017.104",
                shadowOf((WebView) web.findViewById(R.id.activity_webview_webview)).getLastLoadedUrl());
    }
}
