/*
 * Runs a symptom chat screen. Each user message goes to a remote chat API through Retrofit, and
 * replies are parsed, shown, saved to the local database and optionally spoken or translated to
 * Spanish. A reply carrying a disease index increments a per-index counter and triggers a
 * follow-up "+" request, so one user message can produce a chain of calls that ends at a
 * plain-text reply. The diagnosis button either ranks the current counters or, for a loaded or
 * edited conversation, first replays every user message through the API one at a time to rebuild
 * them, then opens the top-diagnoses screen. Most state (adapter, views, database, language,
 * speech engine) is static so the static helpers and the nested translation task can reach it.
 */
package raras.natura.enfermedades.Chat;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.api.GoogleAPIException;
import com.google.api.translate.Language;
import com.tecnick.htmlutils.htmlentities.HTMLEntities;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raras.natura.enfermedades.ActivityTopDiagnoses;
import raras.natura.enfermedades.Chat.API.APIService;
import raras.natura.enfermedades.Chat.API.ApiUtils;
import raras.natura.enfermedades.Chat.API.ModelMessage;
import raras.natura.enfermedades.DB.AppDB;
import raras.natura.enfermedades.Models.Message;
import raras.natura.enfermedades.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements TextToSpeech.OnInitListener because the speech engine created in onCreate is given
 * this activity and reports its start-up status to onInit.
 */
public class ActivityChat extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Read from the intent extra. True means the counters are being built live from the current
     * session; any edit or delete sets it false, so the diagnosis button replays the stored
     * messages instead.
     */
    static boolean IS_NEW_CONVERSATION;
    /**
     * Conversation key stamped on every saved Message and used by getMessages to reload the
     * history.
     */
    static String ID_CONVERSATION_LOADED;
    static AppDB APP_DB;

    /**
     * Retrofit service whose sendPost(idUser, text) call carries every request, including the "+"
     * and "restart" follow-ups.
     */
    private APIService mAPIService = ApiUtils.getAPIService();

    static String[] resToMiddleRachConv = {"Continue please.",
            "What other symptoms have you had?",
            "Tell me more about your symptoms."};
    static String[] resToMiddleRachConvEs = {
            "Continúe, por favor.",
            "¿Qué otros síntomas ha tenido?",
            "Cuénteme más sobre sus síntomas."
    };

    static Notification myNotification;
    static NotificationManager notificationManager;
    private static TextToSpeech textoToSpeech;
    /**
     * Static so the static helpers addMessageToChat, addRachMessageToChat and the translation
     * task's onPostExecute can append to the list.
     */
    static ChatArrayAdapter chatArrayAdapter;
    static EditText chatText;
    static ListView listView;
    static SwitchCompat voz_Dr;
    /**
     * Display name of the default locale's language, written in that language. verificar_Respuesta
     * compares it, lower-cased, to "español" to pick the Spanish path.
     */
    public static String telLanguage;
    static boolean side = false;
    static Context context;
    Button btnDiagnosis;
    Button btnSendMsg;
    /**
     * Cursor into the adapter used during replay. It advances by one per message processed, across
     * asynchronous callbacks.
     */
    static int indexForAllPhrases;
    /**
     * While contForDis is 0, the next parsed reply stores its distance in distIni and sets
     * contForDis to 1. verificar_Respuesta sets it back to 0 for the next message.
     */
    public static int contForDis;
    public static float distIni;
    /**
     * Counters keyed by the server's disease index plus one. Only calculateAndGoToTopActivity
     * reads them.
     */
    HashMap<Integer, SelfCounter> COUNTERS = new HashMap<>();
    /**
     * Reply texts already counted for the message in progress, so a repeated text in one "+" chain
     * does not count twice.
     */
    ArrayList<String> PHRXMSG = new ArrayList<>();
    /**
     * Creation timestamp down to the second (14 digits). It is sent with every API call, so each
     * opening of this screen gets its own session id.
     */
    String idUser;
    LinearLayout linear;

    /**
     * Built at the end of onCreate. The diagnosis button shows it, and the ranking, HTTP-error and
     * failure paths hide it.
     */
    AlertDialog waitForCalcAlert;
    AlertDialog.Builder waitForCalcAlertBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        context = this;

        telLanguage = Locale.getDefault().getDisplayLanguage();
        // Opens the local message store with version 1. Every save, update, delete and reload
        // below goes through this shared static instance.
        APP_DB = new AppDB(getApplicationContext(), 1);

        indexForAllPhrases = 0;

        // Passing this as the listener routes the engine's initialisation result to onInit.
        textoToSpeech = new TextToSpeech(this, this);
        textoToSpeech.setLanguage(Locale.US);

        chatText = findViewById(R.id.edt_txt1);
        listView = findViewById(R.id.lista);
        btnDiagnosis = findViewById(R.id.send_all);
        linear = findViewById(R.id.Linear_size);
        btnSendMsg = findViewById(R.id.btn_R);
        btnSendMsg.setVisibility(View.VISIBLE);
        voz_Dr = findViewById(R.id.switch_voz);

        // GET EXTRA VALUES
        IS_NEW_CONVERSATION = getIntent().getBooleanExtra("isNewConversation", false);
        ID_CONVERSATION_LOADED = getIntent().getStringExtra("idConversation");

        COUNTERS = new HashMap<>();

        try {
            // Example format: year, month, day, hour, minute, second run together into a 14-digit
            // string.
            idUser = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GET_USER_ID_ERR", e.getMessage());
            idUser = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            Log.i("cinco", idUser);
        }

        Log.d("EXTRAS", IS_NEW_CONVERSATION + " " + ID_CONVERSATION_LOADED + " " + idUser);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Starts the 5-second timer that enables and relabels the diagnosis button.
        handleDiagnosisButton();
        // Keeps the list scrolled to the newest row as messages arrive.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(), R.layout.right);
        listView.setAdapter(chatArrayAdapter);

        // Runs before the observer below is registered, so the initial load does not trigger it.
        // Each later change moves the selection to the last row.
        loadMessages();

        chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                listView.setSelection(chatArrayAdapter.getCount() - 1);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // "l" marks replies from the service and "r" marks the user's own messages. Only
                // "r" rows open the edit/delete dialog.
                if (chatArrayAdapter.getItem(position).getSide().equals("l")) {
                    Toast.makeText(getApplicationContext(), "No editable", Toast.LENGTH_SHORT).show();
                    return;
                }
                final EditText etMessage = new EditText(context);
                etMessage.setHeight(400);
                etMessage.setHint(R.string.chat_message_hint);
                etMessage.setFocusable(true);
                etMessage.setText(chatArrayAdapter.getItem(position).getMessage());
                // Margins of 30 px on the left and right keep the edit box off the dialog edges.
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(10, 10);
                marginLayoutParams.setMargins(30, 0, 30, 0);
                etMessage.setLayoutParams(marginLayoutParams);

// Cuadro Edita-Elimina
                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.chat_edit_delete_message_title)
                        .setCancelable(false)
                        .setIcon(R.drawable.splash_bno)
                        .setMessage(R.string.chat_edit_delete_message_subtitle)
                        .setView(etMessage)
                        .setPositiveButton(R.string.save_changes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                String editedMessage = etMessage.getText().toString();

                                // The Message object is changed in place and then written back, so
                                // the list and the store stay in step. Clearing
                                // IS_NEW_CONVERSATION makes the next diagnosis replay the edited
                                // history.
                                chatArrayAdapter.getItem(position).setMessage(editedMessage);
                                APP_DB.updateMessage(chatArrayAdapter.getItem(position));
                                chatArrayAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), R.string.chat_edit_message_success, Toast.LENGTH_SHORT).show();
                                IS_NEW_CONVERSATION = false;
                            }
                        })
                        .setNegativeButton(R.string.chat_edit_delete_message_btndelete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                                // The store deletion runs before the adapter removal because both
                                // calls fetch the item through getItem(position), which would
                                // return a different row once it is removed.
                                APP_DB.deleteMessage(chatArrayAdapter.getItem(position));
                                chatArrayAdapter.remove(chatArrayAdapter.getItem(position));
                                chatArrayAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), R.string.chat_delete_message_success, Toast.LENGTH_SHORT).show();
                                IS_NEW_CONVERSATION = false;

                            }
                        })
                        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        btnDiagnosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showWaitAlert();

                // A live session already has up-to-date counters. Otherwise, counters and cursor
                // are reset and the replay chain rebuilds them before ranking.
                if (IS_NEW_CONVERSATION) {
                    calculateAndGoToTopActivity();
                } else {
                    COUNTERS = new HashMap<>();
                    indexForAllPhrases = 0;
                    resendMessagesForRepopulateCounters();
                }

            }
        });

        // Without a connection the only button closes the screen, since every reply needs the API.
        if (!isConnInter()) {
            AlertDialog alert = new AlertDialog.Builder(context).create();
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setMessage(context.getString(R.string.msg_nointernet_desc));
            alert.setTitle(context.getString(R.string.msg_nointernet_title));
            alert.setCancelable(false);
            alert.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            alert.show();
        }

        // Not cancelable, so it stays up until hideWaitAlert runs.
        waitForCalcAlert = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.chat_calculating_title)
                .setCancelable(false)
                .setIcon(R.drawable.splash_bno)
                .setMessage(R.string.chat_calculating_subtitle)
                .setView(new ProgressBar(context))
                .setCancelable(false)
                .create();

    }

    public void showWaitAlert() {
        waitForCalcAlert.show();
    }

    public void hideWaitAlert() {
        // The isShowing check lets the error paths call this even when no calculation was started.
        if(waitForCalcAlert.isShowing()) {
            waitForCalcAlert.dismiss();
        }

    }

    /**
     * One step of the replay loop. An "r" message is sent with the replay flag, and its reply
     * chain ends in verificar_Respuesta, which calls back here. An "l" message is skipped by
     * recursing at once. For rows [l, r, l, r]: 0 skipped, 1 sent, then after its chain 2 skipped,
     * 3 sent, then index 4 ≥ 4 triggers the ranking.
     */
    public void resendMessagesForRepopulateCounters() {

        if(indexForAllPhrases >= chatArrayAdapter.getCount()) {
            calculateAndGoToTopActivity();
        } else {

            Message m = chatArrayAdapter.getItem(indexForAllPhrases);
            indexForAllPhrases++;

            if(m.getSide().equals("r")) {
                // Cleared per replayed message so each message's replies are de-duplicated on
                // their own.
                PHRXMSG.clear();
                callRachaelAPI_chat(m.getMessage(), true);
            } else {
                resendMessagesForRepopulateCounters();
            }

        }
    }

    public void calculateAndGoToTopActivity() {
        try {

            ArrayList<toTop> sortCounters = new ArrayList<>();
            // Sentinel with probability 0. Every positive probability finds an insertion point
            // before it, which keeps the list sorted descending. A probability of 0 or less is
            // never inserted.
            sortCounters.add(new toTop(0, 0));

            for (SelfCounter counter : COUNTERS.values()) {

                float prob = Calculator.calcProb(counter.Count, counter.Type);
                int index = 0;

                // Inserts before the first entry with a smaller value, then breaks at once, so the
                // list is never iterated after being changed. Ties go after existing equal values.
                // Example: 30 then 50 gives [0] → [30, 0] → [50, 30, 0].
                for (toTop t : sortCounters) {
                    if (prob > t.prob) {
                        sortCounters.add(index, new toTop(counter.Type, prob));
                        break;
                    }

                    index++;
                }

            }

            // Drops the sentinel. In the example the result is [50, 30].
            sortCounters.remove(sortCounters.size() - 1);

            if(sortCounters.size() > 0) {

                ArrayList<String> toPutInBundle = new ArrayList<>();

                if(sortCounters.size() < 4) {
                    for(toTop t : sortCounters) {
                        // Only entries above 10 are passed on, each as "type$$prob", for example
                        // "7$$42.5". If all entries are 10 or less, the screen still opens with an
                        // empty list.
                        if(t.prob > 10d) {
                            toPutInBundle.add(t.type + "$$" + t.prob);
                        }
                    }
                } else {
                    for(toTop t : sortCounters) {
                        if(t.prob > 10d) {
                            toPutInBundle.add(t.type + "$$" + t.prob);
                        }
                    }
                }

                // The top-diagnoses screen reads the ranked strings from the "topList" extra.
                Intent i = new Intent(this, ActivityTopDiagnoses.class);
                i.putExtra("topList", toPutInBundle);
                hideWaitAlert();

                startActivity(i);

            } else {

                // Reached when no counter was created, meaning no reply carried a disease index.
                AlertDialog alert = new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.chat_diagnosis_no_title)
                        .setCancelable(false)
                        .setIcon(R.drawable.splash_bno)
                        .setMessage(R.string.chat_diagnosis_no_subtitle)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();

                hideWaitAlert();
                alert.show();

            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMessages() {

        // A new conversation starts with the greeting, which is also saved through
        // addMessageToChat. A loaded one only fills the adapter from the store, without saving
        // again.
        if (IS_NEW_CONVERSATION) {
            String msg = getString(R.string.hi);

            Message m = new Message(ID_CONVERSATION_LOADED, msg, "l");
            addMessageToChat(m);
        } else {
            for (Message message : APP_DB.getMessages(ID_CONVERSATION_LOADED)) {
                chatArrayAdapter.add(message);
            }
        }
    }

    /**
     * Adds to the visible list and persists in one step. Both static fields must be set by
     * onCreate first.
     */
    public static void addMessageToChat(Message message) {
        chatArrayAdapter.add(message);
        APP_DB.saveMessage(message);
    }

    @Override
    public void onInit(int status) {
        // Reports missing or unsupported language data with a toast. Other statuses are ignored.
        if (status == TextToSpeech.LANG_MISSING_DATA | status == TextToSpeech.LANG_NOT_SUPPORTED) {
            Toast.makeText(context, "ERROR LANG_MISSING_DATA | LANG_NOT_SUPPORTED", Toast.LENGTH_SHORT).show();
        }
    }

    public static void hablar(String texto) {
        // QUEUE_FLUSH drops any speech still queued, so only the latest reply is spoken. Rate and
        // pitch are set after this call and apply to later utterances.
        textoToSpeech.speak(texto, TextToSpeech.QUEUE_FLUSH, null);
        textoToSpeech.setSpeechRate(0f);
        textoToSpeech.setPitch(0f);
    }

    public void handleDiagnosisButton() {
        // Only onFinish acts. After five seconds the button is enabled and shows the calculate
        // label.
        new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                btnDiagnosis.setEnabled(true);
                btnDiagnosis.setText(R.string.calcu);
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Appends the first speech-recognition result to the input box. Any exception, such as
            // missing data when recognition is cancelled, is caught and ignored.
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            chatText.append(thingsYouSaid.get(0));

            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    public static void addRachMessageToChat(String responseRachael) {
        // Stored as an "l" row under the current conversation and saved immediately.
        responseRachael = responseRachael.trim(); // remove \n and such
        Message message = new Message(ID_CONVERSATION_LOADED, responseRachael, "l");
        chatArrayAdapter.add(message);
        APP_DB.saveMessage(message);
    }

    private void addUserMessageToChat(String contentMessage) {
        contentMessage = contentMessage.trim();
        Message messageRequest = new Message(ID_CONVERSATION_LOADED, contentMessage, "r");
        // Clears the input and saves first. The adapter is then reloaded from the store rather
        // than appended, so it shows exactly the stored order.
        chatText.setText("");
        APP_DB.saveMessage(messageRequest);

        chatArrayAdapter.setChatMessageList(APP_DB.getMessages(ID_CONVERSATION_LOADED));
        chatArrayAdapter.notifyDataSetChanged();
    }

    public void onBtnSendmsgClick(View view) {

        if (isConnInter()) {

            PHRXMSG.clear();

            // Collapses whitespace, decomposes accented letters and strips every non-ASCII
            // character. Example: "  ¿Qué   tal? " becomes "Que tal?".
            String msg = Normalizer
                    .normalize(removeCharacters(chatText.getText().toString()), Normalizer.Form.NFD)
                    .replaceAll("[^\\p{ASCII}]", "")
                    .replaceAll("\\p{M}", "");

            if(msg.length() > 0) {
                // The request is only enqueued here. Its callback runs later on the main thread,
                // so the user message added on the next line appears before the reply.
                callRachaelAPI_chat(msg, false);
                addUserMessageToChat(msg);
            } else {
                Toast.makeText(getApplicationContext(), context.getString(R.string.chat_nomsginserted), Toast.LENGTH_SHORT).show();
            }

        } else {

            AlertDialog alert = new AlertDialog.Builder(context).create();
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setMessage(context.getString(R.string.msg_nointernet_desc));
            alert.setTitle(context.getString(R.string.msg_nointernet_title));
            alert.setCancelable(false);

            alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            alert.show();
        }
    }

    /**
     * The replay flag is passed unchanged through every "+" and "restart" call, so the whole chain
     * ends in either replay mode or display mode.
     */
    void callRachaelAPI_chat(String txt, boolean isResendingForPopulateCounters) {
        mAPIService.sendPost(idUser, txt)
                .enqueue(new Callback<ModelMessage>() {
                    @Override
                    public void onResponse(Call<ModelMessage> call, Response<ModelMessage> response) {

                        if (response.isSuccessful()) {

                            String reply = response.body().getSalida();
                            int diseaseIndex = 0;
                            float distance = 0;
                            String replyText = "";

                            // An empty reply is replaced by the greeting and ends the chain
                            // without counting.
                            if (reply.equals("")) {
                                reply = context.getString(R.string.hi);

                                verificar_Respuesta(reply, isResendingForPopulateCounters);

                            } else {

                                if (!reply.contains("|")) {
                                    // A reply without "|" is wrapped into the five-field form so
                                    // the parsing below treats it as plain text. For example,
                                    // "Hello" becomes "0.0|et|Hello|1234|-1", giving
                                    // distance = 0.0, replyText = "Hello" and diseaseIndex = -1.
                                    reply = "0.0|et|" + reply + "|1234|-1";
                                }

                                // Field 0 is the distance, field 2 the reply text and field 4 the
                                // disease index.
                                distance = Float.parseFloat(reply.split("\\|")[0]);
                                diseaseIndex = -1;

                                try {

                                    // If field 4 is missing or not an integer, diseaseIndex stays
                                    // -1 and the reply is handled as ordinary text.
                                    diseaseIndex = Integer.parseInt(reply.split("\\|")[4]);

                                } catch (Exception e) { }

                                replyText = reply.split("\\|")[2];

                                // Records the distance of the first parsed reply after a reset.
                                // For example, if the first reply starts "0.42|", distIni becomes
                                // 0.42.
                                if (contForDis == 0) {
                                    distIni = distance;
                                    contForDis = 1;
                                }

                                if (diseaseIndex != -1) {

                                    // Keys are shifted by one. A server index of 4 is counted
                                    // under key 5.
                                    diseaseIndex++;

                                    // PHRXMSG is cleared on every user send and replayed message,
                                    // so within one message each distinct text counts only once
                                    // toward its key.
                                    if(!PHRXMSG.contains(replyText)) {

                                        if (COUNTERS.containsKey(diseaseIndex)) {

                                            COUNTERS.get(diseaseIndex).plusCount();

                                        } else {
                                            // The first occurrence creates the counter. Later
                                            // distinct texts for the same key call plusCount.
                                            COUNTERS.put(diseaseIndex, new SelfCounter("dis", diseaseIndex));
                                        }

                                        PHRXMSG.add(replyText);

                                    }

                                    // Asks for the next part of the reply. The chain keeps going
                                    // while replies carry an index.
                                    callRachaelAPI_chat("+", isResendingForPopulateCounters); // envio + y me refiero

                                } else {

                                    if (replyText.contains("/")) {

                                        // A reply text containing "/" triggers a "restart"
                                        // request, whose reply goes through this same parsing.
                                        callRachaelAPI_chat("restart", isResendingForPopulateCounters);

                                    } else {

                                        verificar_Respuesta(replyText, isResendingForPopulateCounters);

                                    }

                                }

                            }

                        } else {
                            // An HTTP error ends the chain. Hiding the wait dialog keeps a
                            // diagnosis run from leaving it on screen.
                            Log.e("API_RESP_ERR", response.message());

                            AlertDialog alert = new AlertDialog.Builder(context)
                                    .setTitle("Lo sentimos")
                                    .setCancelable(false)
                                    .setIcon(R.drawable.login_bno)
                                    .setMessage("Ha ocurrido un error en el servidor. Por favor, intente de nuevo. \n\nHTTP_STATUS_CODE: " + response.code() + "\nMESSAGE: " + response.message())
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();

                            hideWaitAlert();
                            alert.show();

                        }
                    }

                    @Override
                    public void onFailure(Call<ModelMessage> call, Throwable t) {
                        // A network or conversion failure also ends the chain, with the same
                        // dialog handling as an HTTP error.
                        Log.e("POST", "Unable to submit post to API.");

                        AlertDialog alert = new AlertDialog.Builder(context)
                                .setTitle("Lo sentimos")
                                .setCancelable(false)
                                .setIcon(R.drawable.login_bno)
                                .setMessage("Ha ocurrido un error. Por favor, intente de nuevo. \nERROR: " + t.toString())
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();

                        hideWaitAlert();
                        alert.show();

                    }
                });
    }

    public void notifi() {
        // Uses the static activity context saved in onCreate.
        Context context = ActivityChat.context;

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent myintent = new Intent(context, ActivityChat.class);
        // REORDER_TO_FRONT brings an existing chat screen forward instead of stacking a new one.
        myintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent mypending = PendingIntent.getActivity(context, 0, myintent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder mybuilder = new Notification.Builder(context);
        mybuilder.setAutoCancel(true);
        mybuilder.setContentTitle(getString(R.string.chat_notification_title));
        mybuilder.setContentText(getString(R.string.chat_notification_subtitle));
        mybuilder.setSmallIcon(R.drawable.splash_bno);
        mybuilder.setContentIntent(mypending);
        mybuilder.setOngoing(false);
        mybuilder.setSound(sound);

        mybuilder.build();
        myNotification = mybuilder.getNotification();
        // Fixed id 11, so repeated calls replace the same notification.
        notificationManager.notify(11, myNotification);
    }

    //para no enviar vacios y espacios
    public static String removeCharacters(String ch) {
        // Strips CR/LF, splits on single spaces, drops empty pieces and joins with one space.
        // Example: "  hola \n  mundo " gives "hola mundo". Tabs are not treated as separators, and
        // blank input returns "".
        String r = "";
        for (String a : (ch.replace("\n", "").replace("\r", "")).split(" ")) {
            if (a.length() != 0) {
                r = r + a + " ";
            }
        }

        if (r.endsWith(" ")) {
            r = r.substring(0, r.length() - 1);
        }

        return r;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows an exit confirmation. Since super is not called for this key, the screen
        // closes only through the dialog's exit button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Cuadro de salida
            new AlertDialog.Builder(this).
                    setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.chat_wantexit_title)
                    .setMessage(R.string.chat_wantexit_desc)
                    .setCancelable(true)
                    .setIcon(R.drawable.splash_bno)
                    .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    public void verificar_Respuesta(String res, boolean isResendingForPopulateCounters) {
        // Resets the distance capture so the next message records a fresh distIni.
        contForDis = 0;

        // During replay nothing is shown or spoken. The reply only moves the replay loop to the
        // next message.
        if(isResendingForPopulateCounters) {
            resendMessagesForRepopulateCounters();
        } else {

            if (res.contains("/") || res.equals("I don't know") || res.equals("SI")) {

                int randomIndex = (int) Math.floor(Math.random() * resToMiddleRachConvEs.length);

                if (telLanguage.toLowerCase().equals("español")) {
                    res = resToMiddleRachConvEs[randomIndex];
                } else {
                    res = resToMiddleRachConv[randomIndex];
                }

            }

            // añado mensaje al chat
            if (telLanguage.toLowerCase().equals("español")) {

                // traduzco
                traducir_esp(res);

            } else {

                // The English path shows, saves and speaks the reply at once.
                addRachMessageToChat(res);
                activarVoz(res);

            }

        }

    }

    private static void traducir_esp(String texto) {
        // The static referrer and key must be set before construction, because the constructor
        // reads the key into the request body.
        TranslatorTask.setHttpReferrer("http://ajax.googleapis.com/ajax/services/language/translate");
        TranslatorTask.setKey("YOUR_GOOGLE_API_KEY");
        try {
            // If construction throws, no reply is added to the chat.
            TranslatorTask translator = new TranslatorTask(texto, Language.ENGLISH, Language.SPANISH);
            translator.execute("https://translation.googleapis.com/language/translate/v2");

        } catch (GoogleAPIException e1) {

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /* Inicio - Traductor */

    public static class TranslatorTask extends AsyncTask<String, Void, String> {
        /**
         * Form body in the order key, query and target language. The source language is appended
         * only when it is not auto-detect.
         */
        private static final String PARAMETERS_TEMPLATE = "key=%s&q=%s&target=%s";
        protected static final String ENCODING = "UTF-8";
        public static String referrer;
        public static String key;
        private String parameters;
        private String query;

        public static void setHttpReferrer(String referrer) {
            TranslatorTask.referrer = referrer;
        }

        public static void setKey(String key) {
            TranslatorTask.key = key;
        }

        public TranslatorTask(String query, Language from, Language to) throws UnsupportedEncodingException, GoogleAPIException {
            // URLEncoder turns the query into form encoding, so spaces become "+" and accented
            // letters become percent-encoded UTF-8 bytes.
            parameters = String.format(PARAMETERS_TEMPLATE, key, URLEncoder.encode(query, ENCODING), to.toString())
                    + (Language.AUTO_DETECT.equals(from) ? "" : String.format("&source=%s", from.toString()));
            this.query = query;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The endpoint URL is the first argument passed to execute.
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setRequestProperty("referer", referrer);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The parameters travel in a POST body while this header asks the server to handle
                // the request as a GET.
                connection.setRequestProperty("X-HTTP-Method-Override", "GET");

                PrintWriter writer = new PrintWriter(connection.getOutputStream());
                writer.write(parameters);
                writer.close();
                connection.getOutputStream().close();

                try {
                    String returned = inputStreamToString(connection.getInputStream());
                    JSONObject json = new JSONObject(returned);

                    return getJSONResponse(json);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the response streams whether or not parsing succeeded.
                    if (connection.getInputStream() != null) {
                        connection.getInputStream().close();
                    }
                    if (connection.getErrorStream() != null) {
                        connection.getErrorStream().close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any failure ends here with null, which onPostExecute replaces with the untranslated
            // text.
            return null;

        }

        private String getJSONResponse(JSONObject response) throws JSONException {
            // The expected response shape is data.translations[0].translatedText. Entities such as
            // "&amp;" are decoded before display.
            JSONObject responseData = response.getJSONObject("data");
            JSONArray transArray = responseData.getJSONArray("translations");
            JSONObject translation = transArray.getJSONObject(0);

            // The translated text is read from data.translations[0].translatedText.
            return HTMLEntities.unhtmlentities(translation.getString("translatedText"));
        }

        private String inputStreamToString(InputStream inputStream) throws Exception {
            // Joins the lines, each followed by "\n". A null stream yields "".
            final StringBuilder builder = new StringBuilder();
            if (inputStream != null) {
                try {
                    BufferedReader origin = new BufferedReader(new InputStreamReader(inputStream, ENCODING));

                    String line;
                    while ((line = origin.readLine()) != null) {
                        builder.append(line);
                        builder.append("\n");
                    }
                } catch (Exception e) {
                    throw new Exception("[google-api-translate-java] Error reading translation stream.", e);
                }
            }
            return builder.toString();
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            // A failed translation shows the reply untranslated.
            if (res == null) {
                res = query;
            }
            // Runs on the UI thread, so it can update the static adapter and the switch directly.
            addRachMessageToChat(res);
            activarVoz(res);

        }
    }

    /* Fin - Traductor */

    @Override
    protected void onPause() {
        // Speech is stopped whenever the screen leaves the foreground. The engine is released in
        // onDestroy, so voice still works after the screen resumes.
        if (textoToSpeech != null) {
            // Only stops the current utterance. The engine itself is released in onDestroy.
            textoToSpeech.stop();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The adapter is static, so clearing it keeps rows from one screen instance out of the
        // next.
        chatArrayAdapter.clear();
        side = false;

        if (textoToSpeech != null) {
            textoToSpeech.stop();
            // Releases the speech engine. Any hablar call after this has no engine to speak with.
            textoToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    public static void activarVoz(String textoR) {
        // The text is cleaned through ChatArrayAdapter.quita_cosos before speaking.
        final String habla = ChatArrayAdapter.quita_cosos(textoR);

        // The listener is replaced on each reply, so switching voice on later speaks the most
        // recent reply.
        voz_Dr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    voz_Dr.setText(voz_Dr.getTextOn());
                    hablar(habla);
                } else {
                    voz_Dr.setText(voz_Dr.getTextOff());
                }
            }
        });

        // If voice is already on, the new reply is spoken immediately.
        if (voz_Dr.isChecked()) {
            hablar(habla);
            voz_Dr.setText("Voz On");
        } else {
            voz_Dr.setText("Voz Off");
        }
    }

    boolean isConnInter() {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(CONNECTIVITY_SERVICE);

        // From Android M the active network must report a Wi-Fi, cellular, Ethernet or Bluetooth
        // transport. Older versions use the NetworkInfo connected flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities == null) {
                return false;
            }
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        } else {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null &&
                    activeNetwork.isConnected();
        }

    }
}
