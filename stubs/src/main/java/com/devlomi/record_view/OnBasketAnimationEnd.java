// Stand-in for record-view's com.devlomi.record_view.OnBasketAnimationEnd (not served): called once
// the discard animation after a cancelled recording has ended.
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
