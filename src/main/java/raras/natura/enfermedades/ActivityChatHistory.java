/*
 * Lists the current user's saved conversations from the local database in a RecyclerView, and lets
 * the user create new ones through a dialog. onCreate stores the activity in the static context
 * and opens the static APP_DB. The list adapter and the static loadConversationActivity both
 * depend on those fields, so onCreate has to run first. Creating a conversation saves it, reloads
 * the user's whole list, pushes the list into the adapter and then opens the chat screen for the
 * last entry.
 */
package raras.natura.enfermedades;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import raras.natura.enfermedades.AppData.SharedPreferenceData;
import raras.natura.enfermedades.Chat.ActivityChat;
import raras.natura.enfermedades.DB.AppDB;
import raras.natura.enfermedades.Models.Conversation;

public class ActivityChatHistory extends AppCompatActivity {

    /**
     * Static so that loadConversationActivity can start activities without an instance; it holds
     * whichever ChatHistory activity most recently ran onCreate.
     */
    static Context context;
    static AppDB APP_DB;
    private RecyclerView rvChatsList;
    private ArrayList<Conversation> chatHistoryListDataset;
    ChatsListAdapter chatsListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);
        context = this;
        APP_DB = new AppDB(context, 1);

        setSupportActionBar(findViewById(R.id.toolbar));
        FloatingActionButton fab = findViewById(R.id.fabNewConversation);

        rvChatsList = findViewById(R.id.rv_chats_list);
        rvChatsList.setLayoutManager(new LinearLayoutManager(context));
        // The query is filtered by the user ID kept in shared preferences, and the same query is
        // repeated after each save.
        chatHistoryListDataset = APP_DB.getConversations(SharedPreferenceData.getUserID(context));
        chatsListAdapter = new ChatsListAdapter(chatHistoryListDataset, context);
        rvChatsList.setAdapter(chatsListAdapter);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newConversation();
            }
        });
    }

    /**
     * Starts ActivityChat with the conversation ID and a new-conversation flag, both passed as
     * intent extras under the keys shown.
     */
    public static void loadConversationActivity(String idConversation, boolean isNewConversation) {
        Intent i = new Intent(context, ActivityChat.class);
        i.putExtra("isNewConversation", isNewConversation);
        i.putExtra("idConversation", idConversation);
        context.startActivity(i);
    }

    private void newConversation(){
        long currentTime = System.currentTimeMillis();
        // The pattern uses the device's default locale, so day and month names follow the phone
        // language. The formatted time is captured once and used both in the dialog message and as
        // the saved conversation date.
        SimpleDateFormat formatDate = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
        final String date = formatDate.format(currentTime);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText etDescription = new EditText(context);
        // The height is in pixels, and the 30-pixel left and right margins set below keep the text
        // field away from the dialog edges.
        etDescription.setHeight(400);
        etDescription.setHint(R.string.chat_history_etconversation_hint);
        etDescription.setFocusable(true);
        etDescription.setText("");
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(10, 10);
        marginLayoutParams.setMargins(30, 0, 30, 0);
        etDescription.setLayoutParams(marginLayoutParams);
        builder.setView(etDescription);
        builder.setIcon(R.drawable.splash_bno);
        builder.setMessage(getString(R.string.chat_history_newconversation_subtitle)+date);
        builder.setTitle(R.string.chat_history_newconversation_title);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.chat_history_newconversation_btn_create, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty or whitespace-only entry is stored as "---", so a saved conversation
                // never has a blank description.
                String description = (etDescription.getText().toString().trim().equals(""))? "---":etDescription.getText().toString().trim();
                Conversation conversation = new Conversation(SharedPreferenceData.getUserID(getApplicationContext()), date, description);
                APP_DB.saveConversation(conversation);
                // Reloading from the database instead of appending locally gives the list the
                // stored rows, including the ID that is later used to open the chat.
                chatHistoryListDataset = APP_DB.getConversations(SharedPreferenceData.getUserID(getApplicationContext()));
                chatsListAdapter.setChatHistoryListDataset(chatHistoryListDataset);
                chatsListAdapter.notifyDataSetChanged();
                // The last element of the reloaded list is treated as the conversation just saved,
                // and its ID opens the chat with isNewConversation set to true.
                Conversation conversationSearched = chatHistoryListDataset.get(chatHistoryListDataset.size()-1);
                Toast.makeText(getApplicationContext(), R.string.chat_history_newconversation_success, Toast.LENGTH_SHORT).show();
                Log.d("NEW_CONV", "Nueva Conversación Creada: " + conversationSearched.getDate() +" ID:"+conversationSearched.getId());

                loadConversationActivity(conversationSearched.getId(), true);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
