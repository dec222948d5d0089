/*
 * Holds the gift items for one grid page; GiftGridPageAdapter shows one page per instance, with
 * one GiftItem per cell.
 */
package xyz.talrolor.zingo.zingoapp.GiftFeature;

import java.util.List;

public class GiftItemChildList {
    List<GiftItem> list;

    public GiftItemChildList(){}

    public List<GiftItem> getList() {
        return list;
    }

    public void setList(List<GiftItem> list) {
        this.list = list;
    }

    public GiftItemChildList(List<GiftItem> list) {
        this.list = list;
    }
}
