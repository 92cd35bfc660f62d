/*
 * Drives the chat screen end to end under Robolectric against a local HTTP chat server started for
 * each test, whose address reaches the app through the "raras.chat.url" property that ApiUtils
 * reads. Replies arrive on other threads, so waitFor alternates draining the main looper with
 * short sleeps until a condition holds. The tests follow a message from typing to the saved rows,
 * the dialogs for bad input, no network and HTTP errors, editing and deleting rows, speech,
 * leaving the screen, and the ranking that Diagnosis passes to ActivityTopDiagnoses.
 */
package raras.natura.enfermedades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.api.translate.Language;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import chatserver.ChatServer;
import raras.natura.enfermedades.Chat.ActivityChat;
import raras.natura.enfermedades.Chat.Calculator;
import raras.natura.enfermedades.Chat.ChatArrayAdapter;
import raras.natura.enfermedades.DB.AppDB;
import raras.natura.enfermedades.Models.Message;

/** The chat and its diagnosis, against the chat server's stand-in started here. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Replies the bot may give to a message it does not score; a reply passes if it is any one of
     * them.
     */
    private static final List<String> FOLLOW_UPS = Arrays.asList("Continue please.",
            "What other symptoms have you had?", "Tell me more about your symptoms.");
    /** Myasthenia gravis (type 5): 2 of 5 symptoms; cystic fibrosis (type 3): 1 of 5. */
    private static final String SYMPTOMS = "I have double vision, drooping eyelids and a persistent cough";
    /**
     * Entries are "type$$prob" with Calculator's float: 2 * 100 / 5 = 40.0 for type 5 and 1 * 100
     * / 5 = 20.0 for type 3, highest first.
     */
    private static final List<String> RANKING = Arrays.asList("5$$40.0", "3$$20.0");

    private HttpServer server;
    private AppDB db;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from the server's
        // address.
        server = ChatServer.start(0);
        // Set before any chat opens, since ApiUtils reads it when it builds the client.
        System.setProperty("raras.chat.url", "http://localhost:" + server.getAddress().getPort() + "/");
        // Opens the same database file that the chat screen writes, so saved rows can be checked
        // directly.
        db = new AppDB(RuntimeEnvironment.getApplication(), 1);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Cleared so a later test falls back to ApiUtils' default address unless it sets its own.
        System.clearProperty("raras.chat.url");
    }

    private static ActivityController<ActivityChat> chatController(String id, boolean isNew) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChat.class)
                .putExtra("idConversation", id).putExtra("isNewConversation", isNew);
        // setup() creates, starts and resumes the activity, so the greeting or the replayed rows
        // are in place when it returns.
        return Robolectric.buildActivity(ActivityChat.class, intent).setup();
    }

    private static ActivityChat openChat(String id, boolean isNew) {
        return chatController(id, isNew).get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of about 10 ms, so roughly ten seconds before giving up.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails with "timed out" instead of letting a later assertion report a misleading value.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static ListView rows(ActivityChat chat) {
        return chat.findViewById(R.id.lista);
    }

    /** Types the text, presses Send and waits for the bot's reply. */
    private static void send(ActivityChat chat, String text) throws InterruptedException {
        int before = rows(chat).getCount();
        ((EditText) chat.findViewById(R.id.edt_txt1)).setText(text);
        chat.findViewById(R.id.btn_R).performClick();
        // Two new rows are expected: the user's message and the bot's reply.
        waitFor(() -> rows(chat).getCount() == before + 2);
    }

    private static Message row(ActivityChat chat, int position) {
        return (Message) rows(chat).getItemAtPosition(position);
    }

    private static AlertDialog clickRow(ActivityChat chat, int position) {
        // Returns the latest alert dialog, which is still the earlier one if the click opened
        // none.
        rows(chat).performItemClick(null, position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Drains the main looper so the button's handler and any work it posts finish before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewConversationStartsWithTheSavedGreeting() {
        ActivityChat chat = openChat("1", true);
        String hi = chat.getString(R.string.hi);
        // A new conversation starts with one bot row, the greeting, already stored in the
        // database.
        assertEquals(1, rows(chat).getCount());
        assertEquals(hi, row(chat, 0).getMessage());
        assertEquals(hi, db.getMessages("1").get(0).getMessage());
    }

    @Test
    public void sendShowsAndSavesTheCleanedMessageThenTheReply() throws Exception {
        ActivityChat chat = openChat("1", true);
        send(chat, "  I have   muscle\nweakness ");
        // The newline is removed with no space in its place, runs of spaces shrink to one, and the
        // ends are trimmed.
        assertEquals("I have muscleweakness", row(chat, 1).getMessage());
        assertEquals("r", row(chat, 1).getSide());
        assertEquals("l", row(chat, 2).getSide());
        assertTrue(row(chat, 2).getMessage(), FOLLOW_UPS.contains(row(chat, 2).getMessage()));
        ArrayList<Message> saved = db.getMessages("1");
        // Greeting, the user's text and the reply, in that order.
        assertEquals(3, saved.size());
        assertEquals(row(chat, 2).getMessage(), saved.get(2).getMessage());
    }

    @Test
    public void emptyTextGivesAToast() {
        ActivityChat chat = openChat("1", true);
        ((EditText) chat.findViewById(R.id.edt_txt1)).setText(" \n ");
        chat.findViewById(R.id.btn_R).performClick();
        assertEquals(chat.getString(R.string.chat_nomsginserted), ShadowToast.getTextOfLatestToast());
        // Only the greeting is stored, since nothing was sent.
        assertEquals(1, db.getMessages("1").size());
    }

    @Test
    public void withoutANetworkSendShowsTheNoInternetDialog() {
        ActivityChat chat = openChat("1", true);
        // A null active network makes the screen treat the device as offline.
        shadowOf(chat.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((EditText) chat.findViewById(R.id.edt_txt1)).setText("hello");
        chat.findViewById(R.id.btn_R).performClick();
        assertEquals(chat.getString(R.string.msg_nointernet_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The offline check comes before anything is saved.
        assertEquals(1, db.getMessages("1").size());
    }

    @Test
    public void anErrorStatusFromTheServerGivesTheErrorDialog() throws Exception {
        server.stop(0);
        // Replaced by a server that answers every path with status 500; -1 means the response has
        // no body.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // Points the client at the failing server, and must happen before the chat opens.
        System.setProperty("raras.chat.url", "http://localhost:" + server.getAddress().getPort() + "/");
        ActivityChat chat = openChat("1", true);
        ((EditText) chat.findViewById(R.id.edt_txt1)).setText("hello");
        chat.findViewById(R.id.btn_R).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The dialog's message carries the status code as text.
        assertTrue(message, message.contains("HTTP_STATUS_CODE: 500"));
    }

    @Test
    public void ownRowsCanBeEditedAndDeletedButNotTheBots() throws Exception {
        ActivityChat chat = openChat("1", true);
        send(chat, "hello");
        AlertDialog edit = clickRow(chat, 1);
        ((EditText) shadowOf(edit).getView()).setText("hello again");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        // Row 1 is the user's own message; confirming stores the new text in that same row.
        assertEquals("hello again", db.getMessages("1").get(1).getMessage());

        // The negative button of the same dialog deletes the row from both the list and the
        // database.
        press(clickRow(chat, 1), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows(chat).getCount());
        assertEquals(2, db.getMessages("1").size());
        // The bot's reply moves up to index 1.
        assertEquals("l", db.getMessages("1").get(1).getSide());

        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        clickRow(chat, 1);
        // Clicking a bot row opens no dialog: the latest dialog stays the earlier one, and a toast
        // explains why.
        assertEquals("No editable", ShadowToast.getTextOfLatestToast());
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withVoiceOnTheReplyIsSpokenAlsoAfterAPause() throws Exception {
        // Pausing and resuming first shows that speech still works when the screen comes back from
        // the background.
        ActivityChat chat = chatController("1", true).pause().resume().get();
        SwitchCompat voice = chat.findViewById(R.id.switch_voz);
        voice.setChecked(true);
        send(chat, "hello");
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertFalse(speech.isShutdown());
        // The spoken text is the reply after quita_cosos, not the raw row text.
        assertEquals(ChatArrayAdapter.quita_cosos(row(chat, 2).getMessage()), speech.getLastSpokenText());
    }

    @Test
    public void aFailedTranslationShowsTheReplyUntranslated() throws Exception {
        ActivityChat chat = openChat("1", true);
        // The stand-in serves no "/", so the request fails as a refused key or a lost network would.
        new ActivityChat.TranslatorTask("Continue please.", Language.ENGLISH, Language.SPANISH)
                .execute("http://localhost:" + server.getAddress().getPort() + "/");
        // The reply still arrives as the second row, after the greeting.
        waitFor(() -> rows(chat).getCount() == 2);
        assertEquals("Continue please.", db.getMessages("1").get(1).getMessage());
    }

    @Test
    public void backAsksBeforeLeaving() {
        ActivityChat chat = openChat("1", true);
        // Back is answered with false and a confirmation dialog instead of closing the screen.
        assertFalse(chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.getString(R.string.chat_wantexit_title), shadowOf(exit).getTitle().toString());
        press(exit, DialogInterface.BUTTON_NEGATIVE);
        // Negative keeps the screen; a second Back followed by the positive button finishes it.
        assertFalse(chat.isFinishing());
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(chat.isFinishing());
    }

    /** Presses Diagnosis once it is enabled and returns the screen it opens. */
    private static Intent diagnose(ActivityChat chat) throws InterruptedException {
        // Five seconds of main-looper time must pass before the Diagnosis button is expected to be
        // enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(chat.findViewById(R.id.send_all).isEnabled());
        chat.findViewById(R.id.send_all).performClick();
        // peek leaves the intent in place, so getNextStartedActivity can still return it.
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        return shadowOf(chat).getNextStartedActivity();
    }

    @Test
    public void diagnosisRanksTheMatchedDiseasesAndShowsThem() throws Exception {
        ActivityChat chat = openChat("1", true);
        send(chat, SYMPTOMS);
        Intent top = diagnose(chat);
        assertEquals(RANKING, top.getStringArrayListExtra("topList"));

        // Starts the results screen with the exact intent the chat produced, so both ends of the
        // "topList" format are checked together.
        ListView shown = Robolectric.buildActivity(ActivityTopDiagnoses.class, top).setup().get()
                .findViewById(R.id.list);
        // Type 5 maps to diseases[4], and the percentage text is kept as sent.
        assertEquals("Myasthenia gravis: 40.0%", shown.getItemAtPosition(0));
        assertEquals("Cystic fibrosis: 20.0%", shown.getItemAtPosition(1));
    }

    @Test
    public void aReopenedConversationIsReplayedForTheSameRankingAsLive() throws Exception {
        ActivityChat live = openChat("7", true);
        send(live, SYMPTOMS);
        // Naming double vision again still adds to type 5's count: 3 of 5 gives 3 * 100 / 5 =
        // 60.0, while type 3 stays at 1 of 5.
        send(live, "I still have double vision");
        List<String> ranking = diagnose(live).getStringArrayListExtra("topList");
        assertEquals(Arrays.asList("5$$60.0", "3$$20.0"), ranking);

        ActivityChat chat = openChat("7", false);
        // Reopened with isNewConversation false, the greeting and both exchanges are replayed from
        // the database: 1 + 2 * 2 = 5 rows.
        assertEquals(5, rows(chat).getCount());
        // Replaying the stored replies must rebuild the same counts as the live chat did.
        assertEquals(ranking, diagnose(chat).getStringArrayListExtra("topList"));
    }

    @Test
    public void withNoScoredReplyTheNoDiagnosisDialogShows() throws Exception {
        ActivityChat chat = openChat("1", true);
        send(chat, "hello");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // "hello" gives no scored reply, so Diagnosis opens the no-diagnosis dialog.
        chat.findViewById(R.id.send_all).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.getString(R.string.chat_diagnosis_no_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void rulesOfTheTextAndTheScore() {
        assertEquals("hola mundo", ActivityChat.removeCharacters("  hola   mundo \n"));
        assertEquals("holamundo", ActivityChat.removeCharacters("hola\nmundo"));
        // Only "|" is replaced here; dots and digits are kept.
        assertEquals("0.50 et double vision", ChatArrayAdapter.quita_cosos("0.50|et|double vision"));
        assertEquals("a b c d", ChatArrayAdapter.quita_cosos(" a * <b> # c_/d "));
        // 2 * 100 / 5 = 40; 3 * 100 / 6 = 50 because type 4 has 6 symptoms; 4 * 100 / 4 = 100.
        assertEquals(40f, Calculator.calcProb(2, 5), 0f);
        assertEquals(50f, Calculator.calcProb(3, 4), 0f);
        assertEquals(100f, Calculator.calcProb(4, 1), 0f);
    }
}
