package xyz.talrolor.zingo.zingoapp.GiftFeature;

import java.util.List;

public class GiftItemParentList {
    List<GiftItemChildList> ParentList;


    public GiftItemParentList(List<GiftItemChildList> parentList) {
        ParentList = parentList;
    }

    public GiftItemParentList(){}

    public java.util.List<GiftItemChildList> getParentList() {
        return ParentList;
    }

    public void setParentList(java.util.List<GiftItemChildList> parentList) {
        ParentList = parentList;
    }
}
