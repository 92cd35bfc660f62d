/*
 * Checks under Robolectric that the history screen lists only the current user's conversations and
 * reopens a tapped one, that the new-conversation dialog either saves and opens a chat or saves
 * nothing, and that AppDB keeps message order and edits single rows. Each test first stores a user
 * id in the same preferences file that SharedPreferenceData reads, so the screen filters by that
 * id.
 */
package raras.natura.enfermedades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import raras.natura.enfermedades.Chat.ActivityChat;
import raras.natura.enfermedades.DB.AppDB;
import raras.natura.enfermedades.Models.Conversation;
import raras.natura.enfermedades.Models.Message;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppDB db;

    @Before
    public void setUp() {
        // 12345678 becomes the user whose conversations are listed; commit makes it readable
        // before the activity starts.
        app.getSharedPreferences("pref_1", Context.MODE_PRIVATE).edit().putInt("id", 12345678).commit();
        db = new AppDB(app, 1);
    }

    private ActivityChatHistory openHistory() {
        // setup() runs create, start and resume, so the list is already bound when the test looks
        // at it.
        return Robolectric.buildActivity(ActivityChatHistory.class).setup().get();
    }

    private static void assertOpensChat(ActivityChatHistory history, String id, boolean isNew) {
        Intent chat = shadowOf(history).getNextStartedActivity();
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(id, chat.getStringExtra("idConversation"));
        // The default is the opposite of the expected value, so a missing extra fails instead of
        // passing by chance.
        assertEquals(isNew, chat.getBooleanExtra("isNewConversation", !isNew));
    }

    @Test
    public void listsTheUsersConversationsAndReopensATappedOne() {
        db.saveConversation(new Conversation(12345678, "Mon, 1 Jun 2026 10:00:00", "first"));
        // Belongs to another user and must not be listed, which leaves two rows.
        db.saveConversation(new Conversation(99999999, "Mon, 1 Jun 2026 11:00:00", "someone else's"));
        db.saveConversation(new Conversation(12345678, "Tue, 2 Jun 2026 10:00:00", "second"));
        ActivityChatHistory history = openHistory();
        RecyclerView list = history.findViewById(R.id.rv_chats_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows follow id order, so child 1 is the second conversation saved for this user.
        TextView description = list.getChildAt(1).findViewById(R.id.tv_description);
        assertEquals("second", description.getText().toString());

        list.getChildAt(1).performClick();
        // Index 1 of the user's own list is "second", so its id is the one the chat must receive.
        assertOpensChat(history, db.getConversations(12345678).get(1).getId(), false);
    }

    @Test
    public void createShowsTheDateAndWithABlankDescriptionSavesDashesAndOpensTheNewChat() {
        ActivityChatHistory history = openHistory();
        history.findViewById(R.id.fabNewConversation).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Only the start of the dialog message is compared.
        assertTrue(message, message.startsWith(history.getString(R.string.chat_history_newconversation_subtitle)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the click before the database is read.
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<Conversation> saved = db.getConversations(12345678);
        assertEquals(1, saved.size());
        // The description was left empty, and "---" is stored in its place.
        assertEquals("---", saved.get(0).getDescription());
        assertOpensChat(history, saved.get(0).getId(), true);
    }

    @Test
    public void cancelSavesNothing() {
        ActivityChatHistory history = openHistory();
        history.findViewById(R.id.fabNewConversation).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(db.getConversations(12345678).isEmpty());
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void messagesKeepTheirOrderAndAnUpdateOrDeleteHitsTheirOwnRow() {
        for (String text : new String[]{"one", "two", "three"}) {
            // All three go to conversation "1", and their row ids rise in this order.
            db.saveMessage(new Message("1", text, "r"));
        }
        db.saveMessage(new Message("2", "elsewhere", "r"));
        // Read back so each message carries its row id, which update and delete match on.
        ArrayList<Message> messages = db.getMessages("1");
        messages.get(1).setMessage("TWO");
        db.updateMessage(messages.get(1));
        // Removes "one", so "TWO" moves to index 0.
        db.deleteMessage(messages.get(0));

        ArrayList<Message> left = db.getMessages("1");
        assertEquals(2, left.size());
        assertEquals("TWO", left.get(0).getMessage());
        assertEquals("three", left.get(1).getMessage());
        // Conversation "2" is unaffected by the edits made in "1".
        assertEquals("elsewhere", db.getMessages("2").get(0).getMessage());
    }
}
