/*
 * Fills one grid page of gifts, with each cell showing the gift's cost and its icon. The icon is
 * looked up by resource name: the item's icon string is resolved as a drawable identifier in the
 * app's package, and the drawable is set as the image view's background.
 */
package xyz.talrolor.zingo.zingoapp.GiftFeature;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import xyz.talrolor.zingo.zingoapp.R;

public class GiftGridAdapter extends BaseAdapter {
    public Context mcontext;
    List<GiftItem> giftItems;
    int availableHeight;

    public GiftGridAdapter(Context context, List<GiftItem> giftItems, int availableHeight) {
        mcontext = context;
        this.giftItems = giftItems;

        //available height minus the space not used by the grid; each item takes half of it
        this.availableHeight = availableHeight - 108 - 100;
    }

    @Override
    public int getCount() {
        return giftItems.size();
    }

    /**
     * Returns the position rather than the GiftItem, so click handling in GiftGridPageAdapter
     * looks the item up in its own list by position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftItem item = giftItems.get(position);


        // A recycled cell is reused as it is, and every view below is set again on each call, so
        // no value from its earlier gift remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.activity_chat_gift_grid_item, parent, false);
        }
        ConstraintLayout cl = convertView.findViewById(R.id.itemparentlayout);
        // Example: a height of 1000 passed to the constructor is stored as 792, so each cell is at
        // least 396 tall.
        cl.setMinHeight(availableHeight/2);

        Log.d("height", "getView: "+availableHeight/2 );

        TextView costTv = convertView.findViewById(R.id.cost);
        costTv.setText(item.getCost()+"");

        String iconurl = item.getGiftIconUrl();
        // The icon string must be the name of a drawable in this package; it is turned into a
        // resource id here.
        int iconId = convertView.getContext().getResources().getIdentifier(iconurl, "drawable", convertView.getContext().getPackageName());
        Drawable icon = convertView.getContext().getResources().getDrawable(iconId);

        ImageView iconIv = convertView.findViewById(R.id.giftImageView);
        iconIv.setBackground(icon);
        return convertView;
    }
}
