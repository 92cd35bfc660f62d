/*
 * Stores conversations and their messages in a local SQLite file, creating both tables the first
 * time the database is opened. Reads return rows in id order, and since AUTOINCREMENT ids only
 * grow, that is insertion order. Inserts never take an id from the model; SQLite assigns it, so a
 * model carries its id only after it has been read back.
 */
package raras.natura.enfermedades.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import raras.natura.enfermedades.Models.Conversation;
import raras.natura.enfermedades.Models.Message;

/**
 * The user's conversations and their messages.
 */
public class AppDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "enfermedades.db";

    /**
     * version goes straight to SQLiteOpenHelper, which compares it with the stored file's version
     * when the database is first opened.
     */
    public AppDB(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet; conversations are tied to a user by user_id,
        // and messages to a conversation by id_conversation, which holds that conversation's id as
        // text.
        db.execSQL("CREATE TABLE conversations (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id INTEGER, date TEXT, description TEXT)");
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id_conversation TEXT, message TEXT, side TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The user's conversations, oldest first. */
    public ArrayList<Conversation> getConversations(int userId) {
        ArrayList<Conversation> conversations = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, user_id, date, description FROM conversations WHERE user_id = ? ORDER BY id",
                new String[]{String.valueOf(userId)});
        while (cursor.moveToNext()) {
            // The INTEGER id is read with getString, so ids travel as decimal strings such as "1",
            // the same form in which messages.id_conversation stores them.
            conversations.add(new Conversation(cursor.getString(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return conversations;
    }

    /**
     * The model's own id is not written; the new row's id is found by reading the rows back with
     * getConversations.
     */
    public void saveConversation(Conversation conversation) {
        ContentValues values = new ContentValues();
        values.put("user_id", conversation.getUserId());
        values.put("date", conversation.getDate());
        values.put("description", conversation.getDescription());
        getWritableDatabase().insert("conversations", null, values);
    }

    /** The conversation's messages in stored order. */
    public ArrayList<Message> getMessages(String idConversation) {
        ArrayList<Message> messages = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, id_conversation, message, side FROM messages WHERE id_conversation = ? ORDER BY id",
                new String[]{idConversation});
        while (cursor.moveToNext()) {
            messages.add(new Message(cursor.getLong(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return messages;
    }

    public void saveMessage(Message message) {
        ContentValues values = new ContentValues();
        values.put("id_conversation", message.getIdConversation());
        values.put("message", message.getMessage());
        values.put("side", message.getSide());
        getWritableDatabase().insert("messages", null, values);
    }

    /**
     * Matches on the row id, so the message must come from getMessages; one built with the
     * three-argument constructor has id 0, which no AUTOINCREMENT row has. Only the text column
     * changes.
     */
    public void updateMessage(Message message) {
        ContentValues values = new ContentValues();
        values.put("message", message.getMessage());
        getWritableDatabase().update("messages", values, "id = ?",
                new String[]{String.valueOf(message.getId())});
    }

    /**
     * Same id rule as updateMessage; no other row is touched.
     */
    public void deleteMessage(Message message) {
        getWritableDatabase().delete("messages", "id = ?",
                new String[]{String.valueOf(message.getId())});
    }
}
