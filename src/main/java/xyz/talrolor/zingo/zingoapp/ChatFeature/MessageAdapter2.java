/*
 * Binds a list of Message objects into a RecyclerView chat, one row per message, with the viewer's
 * user id fixed at construction. getItemViewType sorts each message into one of five view types by
 * type, category and whether mCurrentUserId sent it. onCreateViewHolder inflates the layout for
 * that type, and onBindViewHolder passes the message to a text or gift holder. Text rows show time
 * and, for the receiver, a stored translation, and they translate on tap through
 * TranslationService. Gift rows show the drawable that imageUrl names.
 */
package xyz.talrolor.zingo.zingoapp.ChatFeature;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;
import java.util.List;

import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.TranslationService.TranslationService;
import xyz.talrolor.zingo.zingoapp.Utils.CensoredWords;
import xyz.talrolor.zingo.zingoapp.Utils.TimeUtil;

public class MessageAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Message> messages;
    CensoredWords censoredWords;

    TranslationService translationService;
    FirebaseFirestore db;

    /**
     * Supplied by the caller and never reassigned here, so every row is classified against the
     * same id for the adapter's whole life.
     */
    String mCurrentUserId;


    public MessageAdapter2(String mCurrentUserId, List<Message> messages, TranslationService translationService) {
        this.messages = messages;
        this.translationService = translationService;
        db = FirebaseFirestore.getInstance();
        this.mCurrentUserId = mCurrentUserId;
    }

    public MessageAdapter2(String mCurrentUserId, List<Message> messages) {
        this.messages = messages;
        this.mCurrentUserId=mCurrentUserId;
        // With no service passed in, one is built from a null argument.
        this.translationService = new TranslationService(null);
        db = FirebaseFirestore.getInstance();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 is the outgoing bubble, 2 incoming, 3 middle, and 4 and 5 are the outgoing and
        // incoming gift. Text layouts get a TextMessageViewHolder and gift layouts a
        // GiftMessageViewHolder.
        switch (viewType) {
            case 1:
                //outgoing
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_outgoing_speech_translate, parent, false);
                return new TextMessageViewHolder(v1);
            case 3:
                //middle
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_middle_speech, parent, false);
                return new TextMessageViewHolder(v3);
            case 2:
                //incoming
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_incoming_speech_translate, parent, false);
                return new TextMessageViewHolder(v2);
            case 4:
                //outgoing gift
                View v4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.outgoing_gift, parent, false);
                return new GiftMessageViewHolder(v4);
            case 5:
                //incoming gift
                View v5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.incoming_gift, parent, false);
                return new GiftMessageViewHolder(v5);
            default:
                View v6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_outgoing_speech_translate, parent, false);
                return new TextMessageViewHolder(v6);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class follows from the view type chosen for this position, so each row is
        // bound by the matching holder.
        if (holder instanceof TextMessageViewHolder)
            ((TextMessageViewHolder) holder).bind(messages.get(position));
        if (holder instanceof GiftMessageViewHolder)
            ((GiftMessageViewHolder) holder).bind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }




    @Override
    public int getItemViewType(int position) {

        //TODO this is not a neat implementation focus on fixing this
        Message message = messages.get(position);
        Log.d("moipy getCategory", message.toString());

        Log.d("moipy", " 0");
        //TODO types need updation
        if (message.getSent_by_id() != null) {
            // A null sender skips straight to type 1. Text-like messages (type null or TYPE_TEXT)
            // with a category go through the switch. For example, TYPE_TEXT with CATEGORY_MIDDLE
            // gives 3 from anyone, while TYPE_TEXT with CATEGORY_MESSAGE from a sender other than
            // mCurrentUserId gives 2.
            if ((message.getType() == null ||
                    message.getType().equals(Message.TYPE_TEXT)) && message.getCategory() != null) {
                switch (message.getCategory()) {
                    // CATEGORY_CALL reuses the ordinary bubble logic by falling into the next
                    // case.
                    case Message.CATEGORY_CALL:
                        Log.d("moipy", " 3");
                        // fall through
                    case Message.CATEGORY_MESSAGE:
                        if (message.getSent_by_id() != null) {
                            if (message.getSent_by_id().equals(mCurrentUserId)) {
                                //my message
                                Log.d("moipy", " 4");
                                return 1;
                            } else {
                                //other's message
                                Log.d("moipy", " 5");
                                return 2;
                            }
                        }
                        break;
                    case Message.CATEGORY_MIDDLE:
                        Log.d("moipy", " 6");
                        return 3;
                    default:
                        break;
                }
            }
            // A gift never passes the text check, so its category is ignored. The sender alone
            // decides: 4 for the viewer's own gifts, 5 for anyone else's.
            if (Message.TYPE_GIFT.equals(message.getType())) {
                if (message.getSent_by_id().equals(mCurrentUserId)) {
                    //my message
                    return 4;
                } else {
                    //other's message
                    return 5;
                }
            }
        }


        // Default for whatever the branches above left unsettled, such as a null sent_by_id or a
        // TYPE_TEXT message with a null category.
        return 1;
    }

    /**
     * Serves view types 1, 2 and 3. It looks up the three text views once per inflated row.
     */
    class TextMessageViewHolder extends RecyclerView.ViewHolder {
        TextView text_tv, time_tv, translate_tv;
        Message message;

        public TextMessageViewHolder(@NonNull View view) {
            super(view);
            text_tv = view.findViewById(R.id.text_tv);
            time_tv = view.findViewById(R.id.time_tv);
            translate_tv = view.findViewById(R.id.text_translate_tv);
        }


        public void bind(Message message) {
            this.message = message;
            text_tv.setText(message.getText());

            Timestamp timestamp = message.getTime();

            // Only the receiver sees the stored translation, and only when it is not identical to
            // the uncensored original. Otherwise the line stays hidden, also on a recycled row.
            translate_tv.setVisibility(View.GONE);
            translate_tv.setText("");
            if (message.getTranslated_text() != null) {
                // The receiver check uses the id fixed at construction. A null received_by_id
                // makes equals return false, which keeps the translation hidden.
                if (mCurrentUserId.equals(message.getReceived_by_id())) {
                    if (!message.getTranslated_text().equals(message.getUncensored_message())) {
                        Log.d("Dhoom", message.getTranslated_text());
                        translate_tv.setVisibility(View.VISIBLE);
                        translate_tv.setText(message.getTranslated_text());

                    }
                }
            }

            // Writes the AM/PM time and the date on two lines. Nothing is written when the
            // timestamp is null.
            if (timestamp != null) {
                Date date = timestamp.toDate();
                String time = TimeUtil.getTimeInAMPM(date);
                String formattedDate = TimeUtil.getDateFromTimestamp(date);
                time_tv.setText(time + "\n" + formattedDate);
                Log.d("qwerty text", time + "\n" + formattedDate);
            }

            // Set anew on each bind so the tap works on this row's views. Without a chosen
            // language code, a tap only opens the chooser dialog.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String chosenLanguageCode = translationService.getChosenLanguageCode(view);
                    if (chosenLanguageCode == null) {
                        //choose language code
                        translationService.goToChooseLanguageDialog(view);
                    } else {
                        // The tap toggles on time_tv: a visible time is hidden together with the
                        // translation, and a hidden time is shown again along with a fresh
                        // translation.
                        if (time_tv.getVisibility() == View.VISIBLE) {
                            //hide time
                            time_tv.setVisibility(View.INVISIBLE);
                            translate_tv.setVisibility(View.GONE);
                        } else {
                            time_tv.setVisibility(View.VISIBLE);
                            translate_tv.setVisibility(View.VISIBLE);
                            // Translates the text currently in text_tv and replaces whatever
                            // stored translation bind wrote.
                            String translatedText = translationService.translate(text_tv.getText().toString(), chosenLanguageCode);
                            translate_tv.setText(translatedText);
                        }
                    }
                }
            });
        }
    }


    /**
     * Serves view types 4 and 5 and holds only the gift image view.
     */
    class GiftMessageViewHolder extends RecyclerView.ViewHolder {

        Message message;

        ImageView gift_iv;

        public GiftMessageViewHolder(@NonNull View view) {
            super(view);
            gift_iv = view.findViewById(R.id.chat_gift_item);
        }

        /**
         * imageUrl names a drawable in this package and is resolved at each bind. When it is null,
         * the background is not touched; when this build has no such drawable, it is cleared.
         */
        public void bind(Message message) {
            this.message = message;
            String imageUrl = message.getImageUrl();
            if (imageUrl != null) {
                int resId = itemView.getContext().getResources().
                        getIdentifier(imageUrl, "drawable",
                                itemView.getContext().getPackageName());
                Drawable drawable = resId == 0 ? null : itemView.getContext().getResources().getDrawable(resId);

                gift_iv.setBackground(drawable);
            }


        }
    }
}
