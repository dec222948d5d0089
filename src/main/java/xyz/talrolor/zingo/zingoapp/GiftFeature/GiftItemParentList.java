/*
 * Groups the grid pages of one gift tab: GiftPageAdapter makes one tab per instance and hands its
 * list of GiftItemChildList pages to an inner pager.
 */
package xyz.talrolor.zingo.zingoapp.GiftFeature;

import java.util.List;

public class GiftItemParentList {
    List<GiftItemChildList> parentList;


    public GiftItemParentList(List<GiftItemChildList> parentList) {
        this.parentList = parentList;
    }

    public GiftItemParentList(){}

    public List<GiftItemChildList> getParentList() {
        return parentList;
    }

    public void setParentList(List<GiftItemChildList> parentList) {
        this.parentList = parentList;
    }
}
