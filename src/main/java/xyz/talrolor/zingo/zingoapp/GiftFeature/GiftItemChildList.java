package xyz.talrolor.zingo.zingoapp.GiftFeature;

import java.util.List;

public class GiftItemChildList {
    List<GiftItem> List;

    public GiftItemChildList(){}

    public java.util.List<GiftItem> getList() {
        return List;
    }

    public void setList(java.util.List<GiftItem> list) {
        List = list;
    }

    public GiftItemChildList(java.util.List<GiftItem> list) {
        List = list;
    }
}
