/*
 * Binds Message rows to single TextViews, reusing recycled rows and changing only their text and
 * alignment, and offers a static cleanup of reply text before it is spoken.
 */
package raras.natura.enfermedades.Chat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import raras.natura.enfermedades.Models.Message;

/**
 * The chat's rows: the user's messages (side "r") to the right, the bot's (side "l") to the left.
 */
public class ChatArrayAdapter extends ArrayAdapter<Message> {

    /**
     * Layout resource whose root must be a TextView, because getView casts the inflated view to
     * one.
     */
    private final int layout;

    public ChatArrayAdapter(Context context, int layout) {
        super(context, layout);
        this.layout = layout;
    }

    public void setChatMessageList(List<Message> messages) {
        // ArrayAdapter notifies the list after each change by default, so the rows redraw once the
        // messages are replaced.
        clear();
        addAll(messages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false));
        Message message = getItem(position);
        row.setText(message.getMessage());
        // Any side other than "r" is drawn on the bot's side.
        row.setGravity(message.getSide().equals("r") ? Gravity.END : Gravity.START);
        return row;
    }

    /**
     * The reply made fit to be spoken: symbols that a voice should not read become spaces, and
     * runs of spaces collapse to one.
     */
    public static String quita_cosos(String text) {
        // Trace: " a * <b> # c_/d " becomes " a   b   c  d " after the first pass and "a b c d"
        // after collapsing and trimming; newlines and tabs also collapse into one space.
        return text.replaceAll("[|*#_/<>\\\\\\[\\]{}=~^@$]", " ").replaceAll("\\s+", " ").trim();
    }
}
