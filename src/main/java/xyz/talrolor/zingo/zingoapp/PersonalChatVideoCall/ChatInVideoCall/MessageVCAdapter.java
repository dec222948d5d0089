/*
 * Feeds a RecyclerView with in-call chat messages, choosing a layout for each item from its sender
 * and category and binding it as a text bubble or a gift. getItemViewType stores the signed-in
 * user's uid in a shared field. The text holder's bind later reads that field to decide whether a
 * stored translation is shown. RecyclerView asks for an item's type before binding it, so the
 * field is set by then. Tapping a text bubble uses the TranslationService either to ask for a
 * language or to toggle a live translation shown beside the time.
 */
package xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.ChatInVideoCall;

import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;
import java.util.List;

import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.TranslationService.TranslationService;
import xyz.talrolor.zingo.zingoapp.Utils.CensoredWords;
import xyz.talrolor.zingo.zingoapp.Utils.TimeUtil;

public class MessageVCAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MessageVC> messages;
    /**
     * Rewritten on every getItemViewType call and read in TextMessageViewHolder.bind; it holds the
     * uid of the current Firebase user.
     */
    String mCurrentUserId;
    FirebaseFirestore db;
    CensoredWords censoredWords;
    TranslationService translationService;

    /**
     * Use this constructor when text bubbles can be tapped, because the click handler calls
     * methods on translationService.
     */
    public MessageVCAdapter(List<MessageVC> messages, TranslationService translationService) {
        this.messages = messages;
        this.translationService =translationService;
        db = FirebaseFirestore.getInstance();
    }

    /**
     * Leaves translationService unset, so it only suits lists whose text bubbles are never tapped.
     */
    public MessageVCAdapter(List<MessageVC> messages) {
        this.messages = messages;
        db = FirebaseFirestore.getInstance();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Maps each view type to a layout. Types 1 and 2 are outgoing and incoming text bubbles, 3
        // is the middle speech layout bound as a gift, and 4 and 5 are outgoing and incoming
        // gifts. Any other value falls back to the outgoing text bubble.
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_outgoing_speech_vc, parent, false);
                return new TextMessageViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_incoming_speech_vc, parent, false);
                return new TextMessageViewHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_middle_speech, parent, false);
                return new GiftMessageViewHolder(view);
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.outgoing_gift, parent, false);
                return new GiftMessageViewHolder(view);
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.incoming_gift, parent, false);
                return new GiftMessageViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_outgoing_speech_vc, parent, false);
                return new TextMessageViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the view type number, decides which bind runs.
        if (holder instanceof TextMessageViewHolder) {
            ((TextMessageViewHolder) holder).bind(messages.get(position));
        }
        if (holder instanceof GiftMessageViewHolder) {
            ((GiftMessageViewHolder) holder).bind(messages.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        MessageVC message = messages.get(position);
        // Refreshed on every call so bind sees the current uid; getCurrentUser must be non-null
        // here.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        Log.d("moipy getCategory", message.toString());
        Log.d("moipy", " 0");
        // A message with no sender id skips both branches and falls through to type 1.
        if (message.getSent_by_id()!=null){
            // A null category counts as text. For example, a null category sent by the current uid
            // gives 1, and the same message from another user gives 2.
            if ((message.getCategory()== null || message.getCategory().equals(MessageVC.CATEGORY_TEXT))
                    && message.getSent_by_id()!=null) {
                if (message.getSent_by_id().equals(mCurrentUserId)) {
                    Log.d("moipy", " 4");
                    return 1; //item is outgoing text message
                } else {
                    Log.d("moipy", " 5");

                    return 2;  //item is incoming text message
                }
            } else if (message.getCategory().equals(MessageVC.CATEGORY_GIFT)) {
                if (message.getSent_by_id().equals(mCurrentUserId)) {
                    return 4;  //item is outgoing gift message
                } else {
                    return 5;  //item is incoming gift message
                }
            }
        }
        return 1;
    }

//This class provides reference to the UI elements of each item in the recyclerview. ie it helps find each UI element by their ID and assign them to the variables

    class TextMessageViewHolder extends RecyclerView.ViewHolder {
        TextView text_tv, time_tv,translate_tv;
        MessageVC message;

        public TextMessageViewHolder(View view) {
            super(view);
            text_tv = view.findViewById(R.id.text_tv);
            time_tv = view.findViewById(R.id.time_tv);
            translate_tv= view.findViewById(R.id.text_translate_tv);
        }

        /**
         * Recycled holders are rebound here, which is why both branches set translate_tv's
         * visibility explicitly.
         */
        public void bind(MessageVC message) {
            this.message = message;
            text_tv.setText(message.getText());
            final Timestamp time = message.getTime();
            final Date date = time != null ? time.toDate() : null;

            // The stored translation shows only when it exists, the current user is the receiver,
            // and it differs from the uncensored text. Senders and messages whose translation
            // equals the original keep translate_tv gone.
            if (message.getTranslated_text()!=null && mCurrentUserId.equals(message.getReceived_by_id())  && !message.getTranslated_text().equals(message.getUncensored_message())){
                Log.d("Dhoom",message.getTranslated_text());
                translate_tv.setVisibility(View.VISIBLE);
                translate_tv.setText(message.getTranslated_text());
            } else {
                translate_tv.setVisibility(View.GONE);
            }

            // Shows two lines, time and then date, both formatted by TimeUtil from the same Date.
            if (time != null) {
                String timeStr = TimeUtil.getTimeInAMPM(date);
                String dateStr = TimeUtil.getDateFromTimestamp(date);
                time_tv.setText(timeStr + "\n" + dateStr);
                Log.d("qwerty text", timeStr+"\n"+dateStr);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no chosen language, a tap opens the language dialog and leaves every
                    // visibility unchanged.
                    final String languageCode=translationService.getChosenLanguageCode(v);
                    if (languageCode==null){
                        translationService.goToChooseLanguageDialog(v);
                    }
                    else{
                        // time_tv's visibility acts as the toggle state. If it is visible, a tap
                        // hides the time and the translation; otherwise a tap shows both.
                        if (time_tv.getVisibility() == View.VISIBLE) {
                            time_tv.setVisibility(View.INVISIBLE);
                            translate_tv.setVisibility(View.GONE);
                        } else {
                            time_tv.setVisibility(View.VISIBLE);
                            translate_tv.setVisibility(View.VISIBLE);
                            // Translates whatever text_tv currently shows into the chosen
                            // language, replacing any stored translation set in bind.
                            String translatedText= translationService.translate(text_tv.getText().toString(),languageCode);
                            translate_tv.setText(translatedText);
                        }
                    }
                }
            });
        }
    }

    private String getTimeInAMPM(Date time) {
        return (String) DateFormat.format("hh:mm aaa", time);
    }

    private String getDateFromTimestamp(Date time) {
        return (String) DateFormat.format("dd.MM.yy", time);
    }

    class GiftMessageViewHolder extends RecyclerView.ViewHolder {
        ImageView gift_iv;
        MessageVC message;

        public GiftMessageViewHolder(View view) {
            super(view);
            gift_iv = view.findViewById(R.id.chat_gift_item);
        }

        /**
         * The image changes only when imageUrl is non-null; otherwise the recycled holder keeps
         * its earlier background.
         */
        public void bind(MessageVC message) {
            this.message = message;
            String url = message.getImageUrl();
            if (url != null) {
                // imageUrl is used as a drawable resource name in the app's own package rather
                // than as a web address; getIdentifier returns 0 when no such drawable exists.
                int id = itemView.getContext().getResources().getIdentifier(url, "drawable", itemView.getContext().getPackageName());
                Drawable drawable = itemView.getContext().getResources().getDrawable(id);
                gift_iv.setBackground(drawable);
            }
        }
    }
}
