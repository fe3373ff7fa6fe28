// Stand-in for CardForm's com.craftman.cardform.OnPayBtnClickListner (not served; the library's own
// spelling): given the entered card when the pay button is pressed on valid details.
package com.craftman.cardform;

public interface OnPayBtnClickListner {
    void onClick(Card card);
}
