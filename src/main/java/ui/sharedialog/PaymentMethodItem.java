/*
 * Mutable model for one dialog row. It holds a type code, label and icon fixed at construction,
 * plus a selected flag that the adapter flips on multi-select clicks and reads when binding.
 */
package ui.sharedialog;

import android.graphics.drawable.Drawable;

public class PaymentMethodItem {
    private int type;
    private String label;
    private Drawable icon;
    private boolean selected;

    public PaymentMethodItem() {

    }

    public PaymentMethodItem(int type, String label, Drawable icon) {
        this.type = type;
        this.label = label;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
