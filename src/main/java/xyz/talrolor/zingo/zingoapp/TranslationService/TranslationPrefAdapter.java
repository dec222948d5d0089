/*
 * Shows a list of TranslationPref items in a RecyclerView as radio buttons and allows one choice
 * at a time. A tap records the row's position in the adapter and rebinds every row so that only
 * that position stays checked. It also stores the chosen item, which callers read through
 * getSelectedLanguage.
 */
package xyz.talrolor.zingo.zingoapp.TranslationService;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xyz.talrolor.zingo.zingoapp.R;

public class TranslationPrefAdapter extends RecyclerView.Adapter<TranslationPrefAdapter.TranslationPrefViewHolder> {
    private List<TranslationPref> translationPrefs;
    /**
     * -1 means no row has been picked, so onBindViewHolder matches no position and every button
     * starts unchecked.
     */
    private int lastSelectedPosition = -1;

    /**
     * Stays null until the first tap, so getSelectedLanguage returns null before any choice is
     * made.
     */
    TranslationPref translationPrefFinallySelected;

    public TranslationPrefAdapter(List<TranslationPref> translationPrefs) {
        this.translationPrefs = translationPrefs;
    }

    //get the selected translation pref
    public TranslationPref getSelectedLanguage(){
        return translationPrefFinallySelected;
    }

    @Override
    public TranslationPrefViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.location_pref_item, parent, false);
        return new TranslationPrefViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TranslationPrefViewHolder holder, int position) {
        holder.bind(translationPrefs.get(position));
        // The checked state is set from the position on every bind, not left on the view, so a
        // recycled holder does not carry a stale check into another row.
        holder.radioButton.setChecked(lastSelectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return translationPrefs.size();
    }

    class TranslationPrefViewHolder extends RecyclerView.ViewHolder {
        TranslationPref translationPref;
        RadioButton radioButton;

        public TranslationPrefViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.radioBtn_forLocationPref);
            radioButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Each holder's listener writes to the adapter's shared fields, which keeps a
                    // single selection across all rows.
                    lastSelectedPosition = getAdapterPosition();
                    // Rebinding every row unchecks the button that was checked before this tap.
                    notifyDataSetChanged();
                    translationPrefFinallySelected = translationPrefs.get(lastSelectedPosition);
                }
            });
        }

        //setting the text for the radiobtn in recycler view
        public void bind(TranslationPref translationPref) {
            this.translationPref = translationPref;
            // The button label is the item's getLang value.
            radioButton.setText(translationPref.getLang());
        }

    }

}
