/*
 * Acts as the outer pager of the gift picker: each tab page inflates a layout holding its own
 * inner ViewPager, which a GiftGridPageAdapter fills with grids from that tab's
 * GiftItemParentList. The transfer object and available height pass down unchanged, so every grid
 * cell sends its gift into the same chat.
 */
package xyz.talrolor.zingo.zingoapp.GiftFeature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import xyz.talrolor.zingo.zingoapp.R;

public class GiftPageAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    List<GiftItemParentList> giftItemParentLists;
    ChatToGiftTransferObject chatToGiftTransferObject;
    int availableHeight;

    public GiftPageAdapter(Context context, List<GiftItemParentList> giftItemParentLists, ChatToGiftTransferObject chatToGiftTransferObject, int availableHeight) {
        this.context = context;
        inflater = (LayoutInflater.from(context));
        this.giftItemParentLists = giftItemParentLists;
        this.chatToGiftTransferObject= chatToGiftTransferObject;
        this.availableHeight = availableHeight;
    }

    @Override
    public int getCount() {
        return giftItemParentLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles exist only for the first three tabs; position 3 or higher gets null.
        switch (position){
            case 0:
                return "HOT";
            case 1:
                return "Tab 2";
            case 2:
                return "Tab 3";
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        //inflate our inner layout here.
        View view = inflater.inflate(R.layout.activity_chat_gift_pages, container, false);

        //this layout holds an inner viewpager whose pages are grids of gift items
        ViewPager viewPager = view.findViewById(R.id.giftitemsviewpager);
        // A new inner pager and adapter are built each time a tab page is created, so a tab
        // rebuilt after being destroyed starts again at its first grid page.
        GiftGridPageAdapter gridPageAdapter = new GiftGridPageAdapter(context, giftItemParentLists.get(position).getParentList(), chatToGiftTransferObject , availableHeight);
        viewPager.setAdapter(gridPageAdapter);

        //viewpager requires you to add the view to the parent view.
        (container).addView(view);

        //return this object
        return view;

    }
}
