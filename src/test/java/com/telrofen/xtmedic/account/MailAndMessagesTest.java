/*
 * Exercises the mail address screen and the message list against the server from Run.server. Both
 * use swipe lists whose rows, built by row(), hold the content at child 0 and a row of menu
 * buttons at child 1, which menu() clicks by index. The mail test adds, edits, moves to top and
 * deletes addresses, then opens a new screen to see what was kept; the message test opens each
 * message's detail, comes back, checks it is marked read, and deletes one.
 */
package com.telrofen.xtmedic.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Run;
import com.telrofen.xtmedic.activity.Account.CommonMailActivity;
import com.telrofen.xtmedic.activity.Account.MsgActivity;
import com.telrofen.xtmedic.activity.Selections.AwardsDetailActivity;
import com.telrofen.xtmedic.activity.Selections.BookDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailAndMessagesTest {

    @BeforeClass
    public static void startServer() {
        Run.server();
    }

    /** The row the swipe list shows at a position: its content, then its menu buttons. */
    private static ViewGroup row(ListView list, int position) {
        // A null convertView makes the adapter build a new view each call, so the row shows the
        // adapter's current data rather than a view already on screen.
        return (ViewGroup) list.getAdapter().getView(position, null, list);
    }

    /**
     * For mail rows button 0 moves to top, 1 edits and 2 deletes; for message rows button 0
     * deletes, as the tests below use them.
     */
    private static void menu(ListView list, int position, int button) {
        ((ViewGroup) row(list, position).getChildAt(1)).getChildAt(button).performClick();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Dialog fill(Dialog dialog, String name, String address) {
        ((EditText) dialog.findViewById(R.id.account_dialog_ed_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.account_dialog_ed_mailAddress)).setText(address);
        dialog.findViewById(R.id.tv_ok).performClick();
        // The dialog is returned so a refused entry can be typed again into the same dialog.
        return dialog;
    }

    private static Dialog add(Activity mail, String name, String address) {
        mail.findViewById(R.id.tv_mail_add).performClick();
        return fill(ShadowDialog.getLatestDialog(), name, address);
    }

    @Test
    public void mailAddressesAreAddedEditedMovedToTopAndDeletedOnTheServer() throws Exception {
        Run.signIn("13960000011", "secret6");
        CommonMailActivity mail = Robolectric.buildActivity(CommonMailActivity.class).setup().get();
        ListView list = (ListView) mail.findViewById(R.id.lv_mail);
        // With no addresses the list is hidden and the no-data title is shown instead.
        Run.waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals(mail.getString(R.string.account_no_mail), text(mail.getWindow().getDecorView(), com.lee.pullrefresh.R.id.tv_nodata_title));

        Dialog first = add(mail, "Ann", "ann@example");
        // The first address fails the format check, and the same dialog is then refilled with a
        // valid one.
        assertEquals(mail.getString(R.string.mail_isWrong), ShadowToast.getTextOfLatestToast());
        fill(first, "Ann", "ann@example.com");
        Run.waitFor(() -> list.getAdapter().getCount() == 1);
        add(mail, "Bob", "bob@example.com");
        Run.waitFor(() -> list.getAdapter().getCount() == 2);
        add(mail, "Ann again", "ann@example.com");
        // Checked with no wait, so a repeated address is turned away on the click itself.
        assertEquals(mail.getString(R.string.account_already_add_mail), ShadowToast.getTextOfLatestToast());
        add(mail, "Bob", "BOB@example.com"); // the same address for the server, which refuses it
        // Unlike the duplicate above, this refusal arrives later, so its toast is awaited.
        Run.waitFor(() -> mail.getString(R.string.account_add_mail_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Two addresses remain, so the no-data view stays hidden.
        assertEquals(View.GONE, mail.findViewById(R.id.has_nodata).getVisibility());

        menu(list, 1, 1);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog opens filled with the row's current address.
        assertEquals("bob@example.com", text(edit.getWindow().getDecorView(), R.id.account_dialog_ed_mailAddress));
        fill(edit, "Bob", "bob@example.org");
        // The count stays at 2 while row 1 changes, so editing replaces the entry in place.
        Run.waitFor(() -> list.getAdapter().getCount() == 2 && "bob@example.org".equals(text(row(list, 1), R.id.tv_mail_address)));
        menu(list, 1, 0);
        // Moving row 1 to the top makes it row 0.
        Run.waitFor(() -> "bob@example.org".equals(text(row(list, 0), R.id.tv_mail_address)));
        // After the move row 1 holds the first address, which is the one deleted.
        menu(list, 1, 2);
        Run.waitFor(() -> list.getAdapter().getCount() == 1);

        // A new screen loads the list afresh, so the edit, the order and the deletion must all
        // have been kept.
        CommonMailActivity again = Robolectric.buildActivity(CommonMailActivity.class).setup().get();
        ListView kept = (ListView) again.findViewById(R.id.lv_mail);
        Run.waitFor(() -> kept.getAdapter().getCount() == 1);
        assertEquals("bob@example.org", text(row(kept, 0), R.id.tv_mail_address));
        assertEquals("Bob", text(row(kept, 0), R.id.tv_mail_title));
    }

    /** Taps a message, checks the detail screen it opens, and goes back from it. */
    private static void read(MsgActivity msg, ListView list, int position, Class<? extends Activity> detail, int titleId, String title)
            throws Exception {
        row(list, position).getChildAt(0).performClick();
        // Runs the work posted by the click so the detail screen's start is recorded before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        IntentForResult open = shadowOf(msg).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(detail, open.intent).setup().get();
        Run.waitFor(() -> title.equals(text(screen.getWindow().getDecorView(), titleId)));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(msg).receiveResult(open.intent, shadowOf(screen).getResultCode(), null);
        // Reading shows as the unread dot going INVISIBLE at that position while both messages
        // stay listed.
        Run.waitFor(() -> list.getAdapter().getCount() == 2
                && row(list, position).findViewById(R.id.msg_im_point).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void messagesOpenTheirBookOrAwardAreMarkedReadAndDeleted() throws Exception {
        Run.signIn("13960000012", "secret6");
        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView list = (ListView) msg.findViewById(R.id.msg_lv_swipe);
        // The account holds two messages: a book one first and an award one second, as the read()
        // calls below expect.
        Run.waitFor(() -> list.getAdapter().getCount() == 2);
        String book = text(row(list, 0), R.id.msg_tv_content);
        String award = text(row(list, 1), R.id.msg_tv_content);
        // Row 0 is recent, so its time is a clock time or the day label in the pattern; row 1 is
        // older, so it is that label or a yyyy/MM/dd date.
        assertTrue(text(row(list, 0), R.id.msg_tv_time).matches("\\d\\d:\\d\\d|昨天"));
        assertTrue(text(row(list, 1), R.id.msg_tv_time).matches("昨天|\\d{4}/\\d\\d/\\d\\d"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.msg_im_point).getVisibility());

        // A book message names its book between 《 and 》, and the detail screen shows just that
        // name.
        read(msg, list, 0, BookDetailActivity.class, R.id.activity_selections_book_detail_textview_name,
                book.substring(book.indexOf('《') + 1, book.indexOf('》')));
        read(msg, list, 1, AwardsDetailActivity.class, R.id.tv_awards_title, award);

        // Deleting row 0 removes the book message; the test waits for the success toast and for
        // the dialog to close before counting.
        menu(list, 0, 0);
        Run.waitFor(() -> msg.getString(R.string.account_msg_del_success).equals(ShadowToast.getTextOfLatestToast()));
        Run.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(award, text(row(list, 0), R.id.msg_tv_content));
    }
}
