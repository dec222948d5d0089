package xyz.talrolor.zingo.zingoapp.GiftFeature;

/**
 * One gift of the catalogue: its price in gems and the name of its drawable, which the grid looks
 * up with getIdentifier.
 */
public class GiftItem {

    int cost;
    String giftIconUrl;

    public GiftItem(int cost, String giftIconUrl) {
        this.cost = cost;
        this.giftIconUrl = giftIconUrl;
    }

    public int getCost() {
        return cost;
    }

    public String getGiftIconUrl() {
        return giftIconUrl;
    }
}
