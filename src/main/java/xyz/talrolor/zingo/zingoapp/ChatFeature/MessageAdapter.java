/*
 * Feeds a list of Message objects to a RecyclerView chat screen, picking one of five row layouts
 * per message and binding text or a gift image into it. getItemViewType classifies each message by
 * type, category and whether the signed-in Firebase user sent it. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands the message to the text or gift holder. The user id
 * is stored in mCurrentUserId by getItemViewType and read later by the text holder's bind, so
 * binding relies on RecyclerView asking for view types first.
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;
import java.util.List;

import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.TranslationService.TranslationService;
import xyz.talrolor.zingo.zingoapp.Utils.CensoredWords;
import xyz.talrolor.zingo.zingoapp.Utils.TimeUtil;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so changes made by the list's owner appear once the adapter is notified.
     */
    private List<Message> messages;
    CensoredWords censoredWords;

    TranslationService translationService;
    FirebaseFirestore db;

    /**
     * Reassigned from FirebaseAuth on every getItemViewType call. TextMessageViewHolder.bind uses
     * it to decide whether the viewer is the receiver.
     */
    String mCurrentUserId;


    public MessageAdapter(List<Message> messages, TranslationService translationService) {
        this.messages = messages;
        this.translationService = translationService;
        db = FirebaseFirestore.getInstance();
    }

    public MessageAdapter(List<Message> messages) {
        this.messages = messages;
        // Builds its own TranslationService from a null argument when none is supplied.
        this.translationService = new TranslationService(null);
        db = FirebaseFirestore.getInstance();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are 1 outgoing text, 2 incoming text, 3 middle, 4 outgoing gift and 5
        // incoming gift. getItemViewType returns only these five, and the default branch inflates
        // the same layout as type 1.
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
        // The two instanceof checks cannot both match, because neither holder class extends the
        // other.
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
        // Read on each call rather than once, so classification follows whoever is signed in when
        // rows are laid out.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Log.d("moipy getCategory", message.toString());

        Log.d("moipy", " 0");
        //TODO types need updation
        if (message.getSent_by_id() != null) {
            // A message with a null sender skips every check and gets type 1. Text-like messages
            // (type null or TYPE_TEXT) need a non-null category to enter the switch. For example,
            // type null with CATEGORY_CALL falls through to the CATEGORY_MESSAGE case and returns
            // 1 when the current user sent it, or 2 when another user did.
            if ((message.getType() == null ||
                    message.getType().equals(Message.TYPE_TEXT)) && message.getCategory() != null) {
                switch (message.getCategory()) {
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
            // Category is never consulted for gifts. A TYPE_GIFT message fails the text check
            // above, so only the sender matters, and a gift from another user gives 5. sent_by_id
            // is non-null here because of the outer check.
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


        // Reached by TYPE_TEXT messages whose category is null or unknown, and by types that are
        // neither text nor gift. All of these render as an outgoing text bubble.
        return 1;
    }

    /**
     * Serves view types 1, 2 and 3. Its three text views are looked up once per inflated row and
     * reused on every bind.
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

            // A stored translation appears only for the receiver, and only when it differs from
            // the uncensored original, so an unchanged translation adds no second line. Otherwise
            // the line stays hidden, also on a recycled row that showed another message's.
            translate_tv.setVisibility(View.GONE);
            translate_tv.setText("");
            if (message.getTranslated_text() != null) {
                // equals is called on mCurrentUserId, so a null received_by_id simply yields false
                // and leaves the translation hidden.
                if (mCurrentUserId.equals(message.getReceived_by_id())) {
                    if (!message.getTranslated_text().equals(message.getUncensored_message())) {
                        Log.d("Dhoom", message.getTranslated_text());
                        translate_tv.setVisibility(View.VISIBLE);
                        translate_tv.setText(message.getTranslated_text());

                    }
                }
            }

            // The time is written in AM/PM form above the date. With a null timestamp, time_tv is
            // not written at all.
            if (timestamp != null) {
                Date date = timestamp.toDate();
                String time = TimeUtil.getTimeInAMPM(date);
                String formattedDate = TimeUtil.getDateFromTimestamp(date);
                time_tv.setText(time + "\n" + formattedDate);
                Log.d("qwerty text", time + "\n" + formattedDate);
            }

            // The listener is replaced on every bind, so a tap acts on this row's views. A tap
            // first requires a chosen language code; without one, the chooser dialog opens.
            // Otherwise the tap toggles on time_tv's visibility.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String chosenLanguageCode = translationService.getChosenLanguageCode(view);
                    if (chosenLanguageCode == null) {
                        //choose language code
                        translationService.goToChooseLanguageDialog(view);
                    } else {
                        // INVISIBLE keeps the space time_tv takes, while GONE removes the
                        // translation line from layout.
                        if (time_tv.getVisibility() == View.VISIBLE) {
                            //hide time
                            time_tv.setVisibility(View.INVISIBLE);
                            translate_tv.setVisibility(View.GONE);
                        } else {
                            time_tv.setVisibility(View.VISIBLE);
                            translate_tv.setVisibility(View.VISIBLE);
                            // Translates what text_tv currently shows, not the uncensored
                            // original, and overwrites any stored translation that bind put there.
                            String translatedText = translationService.translate(text_tv.getText().toString(), chosenLanguageCode);
                            translate_tv.setText(translatedText);
                        }
                    }
                }
            });
        }
    }


    /**
     * Serves view types 4 and 5. It shows only the gift image, with no text or time.
     */
    class GiftMessageViewHolder extends RecyclerView.ViewHolder {

        Message message;

        ImageView gift_iv;

        public GiftMessageViewHolder(@NonNull View view) {
            super(view);
            gift_iv = view.findViewById(R.id.chat_gift_item);
        }

        /**
         * The gift image is a drawable in this app's package, resolved by name at bind time. A
         * null name leaves the view's background untouched; a name this build has no drawable
         * for clears it.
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
