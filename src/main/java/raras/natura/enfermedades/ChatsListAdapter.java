/*
 * Feeds a RecyclerView from a list of Conversation objects, inflating item_conversation rows and
 * filling in date and description when a row is bound. A tap calls the history screen's static
 * loadConversationActivity with the row's id and false, which starts the chat screen on an
 * existing conversation. The list is held by reference, so the adapter always reads whichever list
 * was last handed to the constructor or the setter.
 */
package raras.natura.enfermedades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import raras.natura.enfermedades.Models.Conversation;

/**
 * Rows of the chat history: each shows a conversation's date and description, and a tap reopens
 * that conversation.
 */
public class ChatsListAdapter extends RecyclerView.Adapter<ChatsListAdapter.ViewHolder> {

    private ArrayList<Conversation> chatHistoryListDataset;
    private Context context;

    public ChatsListAdapter(ArrayList<Conversation> chatHistoryListDataset, Context context) {
        this.chatHistoryListDataset = chatHistoryListDataset;
        this.context = context;
    }

    public void setChatHistoryListDataset(ArrayList<Conversation> chatHistoryListDataset) {
        this.chatHistoryListDataset = chatHistoryListDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position comes from the RecyclerView and stays below getItemCount, the current list's
        // size.
        final Conversation conversation = chatHistoryListDataset.get(position);
        holder.tvDate.setText(conversation.getDate());
        holder.tvDescription.setText(conversation.getDescription());
        // Set on every bind because holders are reused for other positions; the captured
        // conversation is the one bound at this moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityChatHistory.loadConversationActivity(conversation.getId(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chatHistoryListDataset.size();
    }

    /**
     * Keeps the two text views found once per inflated row, so binding needs no further lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvDescription;

        ViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvDescription = itemView.findViewById(R.id.tv_description);
        }
    }
}
