// Stand-in for DiscreteScrollView's Pivot: the point of an item that a transform keeps in place, as a
// fraction of the item's width (X) or height (Y).
package com.yarolegovich.discretescrollview.transform;

public class Pivot {

    public enum X {
        CENTER(0.5f);

        final float fraction;

        X(float fraction) {
            this.fraction = fraction;
        }
    }

    public enum Y {
        BOTTOM(1f);

        final float fraction;

        Y(float fraction) {
            this.fraction = fraction;
        }
    }
}
