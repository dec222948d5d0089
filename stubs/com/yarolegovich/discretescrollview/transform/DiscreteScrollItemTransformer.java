// Stand-in for DiscreteScrollView's item transformer: changes an item by its distance from the centre
// (0 at the centre, -1 or 1 an item width or more away).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
