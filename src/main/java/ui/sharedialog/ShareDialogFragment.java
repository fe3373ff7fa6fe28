/*
 * Concrete BottomListDialog that keeps every setting in a field with a chainable setter and
 * returns it through the getters the base class reads while building the dialog. newInstance
 * records the layout type and puts the layout resource into the arguments, and onCreate copies
 * that resource into layoutId. Only the layout resource goes into the Bundle; layoutType and all
 * setter values live in plain fields. Setters affect only a dialog built after they are called.
 */
package ui.sharedialog;

import android.os.Bundle;
import android.view.Gravity;

import java.util.List;

import com.obrador.masolo.R;

public class ShareDialogFragment extends BottomListDialog {
    private String cancelText = "取消";
    private String confirmText = "确定";
    /**
     * -1 keeps the color from the layout; any other value is a color resource id.
     */
    private int cancelTextColor = -1;
    private int confirmTextColor = -1;
    private int titleColor = -1;
    private int headerColor = -1;
    private String title = "分享到";
    /**
     * Also turns the adapter's multi-select mode on or off.
     */
    private boolean showButtons = false;
    /**
     * Null until setItems is called; until then the adapter shows an empty list.
     */
    private List<PaymentMethodItem> items;
    /**
     * These three colors have no -1 default and stay 0 unless set. They are resolved as resources
     * only in multi-select mode, so set them whenever buttons are shown.
     */
    private int itemTextColor;
    private int itemSelectedTextColor;
    private int itemSelectedBackground;
    private int gravity = Gravity.BOTTOM;
    private int backgroundColor = -1;
    private int spanCount = 4;

    /**
     * type is one of ShareAdapter's TYPE values: 0 horizontal, 1 vertical, 2 grid.
     */
    public static ShareDialogFragment newInstance(int type) {
        ShareDialogFragment dialog = new ShareDialogFragment();
        dialog.layoutType = type;
        Bundle args = new Bundle();
        args.putInt("layout", R.layout.shareDialog);
        dialog.setArguments(args);
        return dialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key yields 0; without arguments, layoutId is left as it was.
            layoutId = args.getInt("layout",0);
        }
    }

    public ShareDialogFragment setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ShareDialogFragment   setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
        return this;
    }

    /**
     * The list is kept by reference, and the adapter writes each item's selected flag, so reusing
     * the same list carries selections into the next dialog.
     */
    public ShareDialogFragment setItems(List<PaymentMethodItem> items) {
        this.items = items;
        return this;
    }

    public ShareDialogFragment setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
    public ShareDialogFragment setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public ShareDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareDialogFragment setShowButtons(boolean showButtons) {
        this.showButtons = showButtons;
        return this;
    }


    /**
     * Sets the grid column count, which is also the divisor for grid cell width; keep it above
     * zero.
     */
    public ShareDialogFragment setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }


    public ShareDialogFragment setItemSelectedBackground(int itemSelectedBackground) {
        this.itemSelectedBackground = itemSelectedBackground;
        return this;
    }

    public ShareDialogFragment setItemSelectedTextColor(int itemSelectedTextColor) {
        this.itemSelectedTextColor = itemSelectedTextColor;
        return this;
    }

    public ShareDialogFragment setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }
    public ShareDialogFragment setConfirmTextColor(int confirmTextColor) {
        this.confirmTextColor = confirmTextColor;
        return this;
    }

    public ShareDialogFragment setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
        return this;
    }

    @Override
    public String getCancelText() {
        return cancelText;
    }



    @Override
    public int getCancelTextColor() {
        return cancelTextColor;
    }

    @Override
    public List<PaymentMethodItem> getItems() {
        return items;
    }

    @Override
    public int getGravity() {
        return gravity;
    }

    @Override
    public int getItemTextColor() {
        return itemTextColor;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int getTitleColor() {
        return titleColor;
    }



    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isShowButtons() {
        return showButtons;
    }

    @Override
    public int getSpanCount() {
        return spanCount;
    }


    @Override
    public int getItemSelectedBackground() {
        return itemSelectedBackground;
    }

    @Override
    public int getItemSelectedTextColor() {
        return itemSelectedTextColor;
    }

    @Override
    public String getConfirmText() {
        return confirmText;
    }

    @Override
    public int getConfirmTextColor() {
        return confirmTextColor;
    }

    @Override
    public int getHeaderColor() {
        return headerColor;
    }

    public ShareDialogFragment setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ShareDialogFragment setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
        return this;
    }



}
