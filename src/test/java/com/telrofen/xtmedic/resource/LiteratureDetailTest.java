/*
 * Tests the detail pages of a Chinese record and a guide article, each reached through search
 * results or set up by hand, against the test server. follow idles the main looper, takes the
 * intent the previous screen started and builds the target activity from it, so each page gets its
 * real extras. downloadOpenShelfShare drives the path that works: confirm, wait for the open label
 * and shelf toast, open the PDF, check broadcasts, leave the shelf, share. failedDownload drives a
 * download the server refuses. Fault replies are placed in XtmServer.FAULTS inside try blocks and
 * always removed. PubMedDetailTest reuses appOnlyDownloadNews and failedDownload.
 */
package com.telrofen.xtmedic.resource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.Resource.ArticleDetailActivity;
import com.telrofen.xtmedic.activity.Resource.ArticleListActivity;
import com.telrofen.xtmedic.activity.Resource.SearchListActivity;
import com.telrofen.xtmedic.activity.Resource.WenXianDetailActivity;
import com.telrofen.xtmedic.activity.pdf.PdfReadActivity;
import com.telrofen.xtmedic.vo.Resource.GuideArticleInfo;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.XtmServer;

@RunWith(RobolectricTestRunner.class)
public class LiteratureDetailTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    static <T extends Activity> T follow(Activity from, Class<T> to) {
        // Idles the looper first so that work posted by the click, including startActivity, has
        // run before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        // Builds the target from the recorded intent, so the extras set by the previous screen
        // reach it.
        return Robolectric.buildActivity(to, next).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void ok(Dialog d) {
        // Clicks OK on the app's ask dialog and then idles, so the click's posted work is done
        // when the caller continues.
        d.findViewById(R.id.dialog_normal_ask_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Downloads the PDF from the detail page (which puts the record on the shelf), opens it, takes it off the shelf and shares it. */
    static void downloadOpenShelfShare(Activity d, int button, int shelf, int share, String title) throws Exception {
        Button download = (Button) d.findViewById(button);
        // The button label is the state signal: download_total before the download, and
        // resource_search_download_open once the file is present.
        Run.waitFor(() -> download.getText().toString().equals(d.getString(R.string.resource_search_download_total)));
        download.performClick();
        // The first dialog after the click is the confirmation. Its OK starts the download.
        ok(ShadowDialog.getLatestDialog());
        Run.waitFor(() -> download.getText().toString().equals(d.getString(R.string.resource_search_download_open)));
        // showedToast matches any toast shown so far, so the shelf toast is still found if another
        // toast followed it.
        Run.waitFor(() -> ShadowToast.showedToast(d.getString(R.string.resource_add_shelf_success)));
        // After the download, the latest dialog is the one offering to open the file. Its text has
        // to contain the record title.
        Dialog opened = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) opened.findViewById(R.id.dialog_normal_ask_textview)).getText().toString().contains(title));
        ok(opened);
        Intent pdf = shadowOf(d).getNextStartedActivity();
        assertEquals(PdfReadActivity.class.getName(), pdf.getComponent().getClassName());
        // A length above 0 shows that bytes were written, not just a file created.
        assertTrue(new File(pdf.getStringExtra("filepath")).length() > 0);
        appOnlyDownloadNews();

        // The download already put the record on the shelf, so this click takes it off.
        d.findViewById(shelf).performClick();
        // Matches only the latest toast, so a removal message from an earlier step cannot satisfy
        // it.
        Run.waitFor(() -> d.getString(R.string.resource_remove_shelf_success).equals(ShadowToast.getTextOfLatestToast()));
        d.findViewById(share).performClick();
        // getLatestAlertDialog returns null if sharing showed no alert dialog, which fails the
        // test here.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The download's progress and result went to the app's own receivers, not out as broadcasts to every app. */
    static void appOnlyDownloadNews() {
        // Every intent sent through the application's sendBroadcast is recorded, and none may
        // carry the "BroadCast_DownLoad" action.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertNotEquals("BroadCast_DownLoad", sent.getAction());
        }
    }

    /** Starts a download that the server fails: the progress closes and the button offers the download again. */
    static void failedDownload(Activity d, int button) throws Exception {
        Button download = (Button) d.findViewById(button);
        Run.waitFor(() -> download.getText().toString().equals(d.getString(R.string.resource_search_download_total)));
        download.performClick();
        ok(ShadowDialog.getLatestDialog());
        // After OK, the latest dialog has to be the progress dialog, which is recognised by its
        // progress bar.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.dialog_progress_progressbar));
        // Both conditions are needed: the progress dialog has closed, and the label is back to
        // download_total so the download can be started again.
        Run.waitFor(() -> !progress.isShowing() && download.getText().toString().equals(d.getString(R.string.resource_search_download_total)));
    }

    @Test
    public void chineseRecordDetailPdfShelfAndShare() throws Exception {
        // Each test signs in with its own account.
        Run.signIn("13970000301", "pass7301");
        SearchListActivity results = SearchListTest.open("高血压");
        ListView rows = SearchListTest.list(SearchListTest.page(results, 1));
        Run.waitFor(() -> rows.getAdapter().getCount() > 0);
        SearchListTest.row(rows, 0).performClick();
        WenXianDetailActivity d = follow(results, WenXianDetailActivity.class);
        Run.waitFor(() -> d.findViewById(R.id.activity_resource_wenxian_content).getVisibility() == View.VISIBLE);
        assertEquals("高血压合并糖尿病患者的降压策略", text(d, R.id.activity_resource_wenxian_detail_textview_title));
        // endsWith allows any prefix in front of the journal, year and issue.
        assertTrue(text(d, R.id.activity_resource_wenxian_detail_textview_source).endsWith("中华内科杂志(2020年5期)"));
        // In this record CSCD appears in the second label. The single-source test below shows it
        // in the first label instead.
        assertEquals("CSCD", text(d, R.id.activity_resource_wenxian_detail_textview_record2));

        downloadOpenShelfShare(d, R.id.activity_resource_wenxian_detail_btn_download, R.id.activity_resource_wenxian_detail_imgbtn_bookshelf,
                R.id.activity_resource_wenxian_detail_imgbtn_share, "高血压合并糖尿病患者的降压策略");
    }

    @Test
    public void guideArticlesArticleDetailPdfShelfAndShare() throws Exception {
        Run.signIn("13970000302", "pass7302");
        SearchListActivity results = SearchListTest.open("heart failure");
        ListView guides = SearchListTest.list(SearchListTest.tab(results, 3));
        Run.waitFor(() -> guides.getAdapter().getCount() > 0);
        // The right button of a guide row opens that journal's article list, not the guide itself.
        SearchListTest.row(guides, 0).findViewById(R.id.listadapter_resource_guide_btn_right).performClick();
        ArticleListActivity articles = follow(results, ArticleListActivity.class);
        assertEquals("Journal of Clinical Cardiology Practice", text(articles, R.id.title_textview_title));
        ListView list = SearchListTest.list(articles.getWindow().getDecorView());
        Run.waitFor(() -> list.getAdapter().getCount() > 0);
        // The count line for a single result is checked as "1 to 1 of 1".
        assertEquals("1 to 1 of 1", text(articles, R.id.activity_guide_article_list_textview_info));

        SearchListTest.row(list, 0).performClick();
        ArticleDetailActivity d = follow(articles, ArticleDetailActivity.class);
        Run.waitFor(() -> d.findViewById(R.id.activity_guide_article_content).getVisibility() == View.VISIBLE);
        assertEquals("Sodium restriction in outpatients with heart failure", text(d, R.id.activity_guide_article_detail_textview_title));
        assertEquals("ISSN:2049-0001", text(d, R.id.activity_guide_article_detail_textview_issn));

        downloadOpenShelfShare(d, R.id.activity_guide_article_detail_btn_download, R.id.activity_guide_article_detail_imgbtn_bookshelf,
                R.id.activity_guide_article_detail_imgbtn_share, "Sodium restriction");

        // a journal answering without a result list shows no articles
        XtmServer.FAULTS.put("article_list=1", "{\"content\":{\"SearchResult\":null}}");
        try {
            // Built with no intent, so the page depends only on the faulted list reply. isShown
            // also requires every ancestor to be visible.
            ArticleListActivity none = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
            Run.waitFor(() -> none.findViewById(R.id.has_nodata).isShown());
        } finally {
            XtmServer.FAULTS.remove("article_list=1");
        }
    }

    @Test
    public void articleListingItsPdfFirstThenAFailedDownload() throws Exception {
        Run.signIn("13970000303", "pass7303");
        GuideArticleInfo article = new GuideArticleInfo();
        article.setId("A13");
        // Puts an article with id A13 into the data store under this key before the detail page is
        // built with no intent.
        DataStoreOpt.getInstance().createDataStore("DataStoreId_SearchSelect_Guide_Article", "Object");
        DataStoreOpt.getInstance().updateDataStore("DataStoreId_SearchSelect_Guide_Article", article);
        // The server's base URL, used to build links that point back at the test server.
        String base = System.getProperty("xtmedic.url");
        // the PDF is listed before the landing page, and is not there when fetched
        XtmServer.FAULTS.put("action=get_pdf_download", "{\"error_code\":\"0\",\"content\":[{\"url\":\"" + base + "gone/A13.pdf\",\"file_size\":\"10\"},"
                + "{\"url\":\"" + base + "doi/10.5555/xtm.g1.13\",\"file_size\":\"\"}]}");
        try {
            ArticleDetailActivity d = Robolectric.buildActivity(ArticleDetailActivity.class).setup().get();
            failedDownload(d, R.id.activity_guide_article_detail_btn_download);
        } finally {
            XtmServer.FAULTS.remove("action=get_pdf_download");
        }
    }

    @Test
    public void chineseRecordFromOneSourceThenAFailedDownload() throws Exception {
        Run.signIn("13970000304", "pass7304");
        // The same record JSON is used by both the list and the detail fault, so the two screens
        // show one record. from_id lists a single source.
        String record = "{\"id\":\"W1\",\"title\":\"单一来源的记录\",\"author\":\"王平\",\"qk_ch\":\"中华内科杂志\",\"years\":\"2020\",\"qi\":\"5\","
                + "\"source_type\":\"4\",\"from_id\":\"7;\",\"url\":\"wx/W1\"}";
        XtmServer.FAULTS.put("action=get_discovery_detail", "{\"error_code\":\"0\",\"content\":[{\"content\":{\"SearchResult\":[" + record + "],\"TotalHits\":\"1\"}}]}");
        XtmServer.FAULTS.put("action=get_discovery_doc_detail", "{\"error_code\":\"0\",\"content\":[{\"content\":" + record + "}]}");
        // The PDF path is answered with "404", so the download of this record fails.
        XtmServer.FAULTS.put("files/doc/W1.pdf", "404");
        try {
            SearchListActivity results = SearchListTest.open("单一来源");
            ListView rows = SearchListTest.list(SearchListTest.page(results, 1));
            Run.waitFor(() -> rows.getAdapter().getCount() > 0);
            View row = SearchListTest.row(rows, 0);
            assertEquals("CSCD", SearchListTest.text(row, R.id.listadapter_resource_wenxian_label1));
            row.performClick();
            WenXianDetailActivity d = follow(results, WenXianDetailActivity.class);
            Run.waitFor(() -> d.findViewById(R.id.activity_resource_wenxian_content).getVisibility() == View.VISIBLE);
            // With one source, CSCD moves to the first label and the second label is hidden.
            assertEquals("CSCD", text(d, R.id.activity_resource_wenxian_detail_textview_record1));
            assertEquals(View.GONE, d.findViewById(R.id.activity_resource_wenxian_detail_textview_record2).getVisibility());
            failedDownload(d, R.id.activity_resource_wenxian_detail_btn_download);
        } finally {
            // Removing keys from the keySet view removes those entries from the map itself.
            XtmServer.FAULTS.keySet().removeAll(Arrays.asList("action=get_discovery_detail", "action=get_discovery_doc_detail", "files/doc/W1.pdf"));
        }
    }
}
