/*
 * Binds each LocationPref name to a RadioButton row and keeps the chosen one as a single index in
 * the adapter. A tap stores its row's position and rebinds every row, and onBindViewHolder checks
 * only the row at that index, so at most one button is ever checked.
 */
package xyz.talrolor.zingo.zingoapp.LocationPrefDialogFeature;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xyz.talrolor.zingo.zingoapp.R;

/**
 * The location choices as one radio button each; a tap selects that one alone.
 */
public class LocationPrefAdapter extends RecyclerView.Adapter<LocationPrefAdapter.LocationPrefViewHolder> {
    private List<LocationPref> locationPrefs;
    /**
     * −1 matches no row, so nothing is checked until the first tap.
     */
    private int lastSelectedPosition = -1;

    public LocationPrefAdapter(List<LocationPref> locationPrefs) {
        this.locationPrefs = locationPrefs;
    }

    @Override
    public LocationPrefViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_pref_item, parent, false);
        return new LocationPrefViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LocationPrefViewHolder holder, int position) {
        holder.radioButton.setText(locationPrefs.get(position).getName());
        // Set on every bind, because a recycled button would otherwise keep the check from its
        // previous row.
        holder.radioButton.setChecked(lastSelectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return locationPrefs.size();
    }

    class LocationPrefViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        public LocationPrefViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.radioBtn_forLocationPref);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the position is NO_POSITION (−1), as during a layout change, the
                    // selection returns to nothing checked.
                    lastSelectedPosition = getAdapterPosition();
                    // Rebinding all rows clears the old check: choosing row 2 and then row 5
                    // rebinds row 2 with 5 ≠ 2, so it unchecks.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
