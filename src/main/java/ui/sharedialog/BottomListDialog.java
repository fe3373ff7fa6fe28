/*
 * Abstract bottom-style list dialog. createDialog builds a Dialog around the supplied view, styles
 * its header, title, buttons and list from the subclass's getters, and fills the RecyclerView
 * through a ShareAdapter. Color getters return color resource ids, with -1 meaning keep the
 * layout's color. The item click listener is copied into the adapter when the list is set up, so
 * it must be set before the dialog is created. The button callback is read only when a button is
 * clicked.
 */
package ui.sharedialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import dialogs.BaseDialogFragment;
import com.obrador.masolo.R;

public abstract class BottomListDialog extends BaseDialogFragment {
    private ShareAdapter.OnItemClickListener itemClickListener;
    private ShareCallback callback;
    private ShareAdapter adapter;
    /**
     * Matched against the adapter's TYPE constants: horizontal and grid each get their own layout
     * manager, and any other value gets a vertical list.
     */
    protected int layoutType;

    @Override
    protected Dialog createDialog(View view){
        final Dialog mBottomSheetDialog = new Dialog(getActivity(), themeResId);
        mBottomSheetDialog.setContentView(view);
        setCancelable(true);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        mBottomSheetDialog.getWindow().setGravity(getGravity());
        // The window fills the width, wraps its content height, and is placed by the subclass's
        // gravity.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout header = view.findViewById(R.id.header);
        if (getHeaderColor() != -1) {
            header.setBackgroundColor(getResources().getColor(getHeaderColor()));
        }
        TextView title = view.findViewById(R.id.title);
        title.setText(getTitle());
        if (getTitleColor() != -1) {
            title.setTextColor(getResources().getColor(getTitleColor()));
        }
        // The buttons are made visible only here. The same flag turns on the adapter's
        // multi-select mode, so the selection list the confirm handler reads exists only in this
        // branch.
        if (isShowButtons()) {
            TextView confirm = view.findViewById(R.id.confirm);
            TextView cancel = view.findViewById(R.id.cancel);
            confirm.setText(getConfirmText());
            cancel.setText(getCancelText());
            cancel.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.VISIBLE);
            if (getConfirmTextColor() != -1) {
                confirm.setTextColor(getResources().getColor(getConfirmTextColor()));
            }
            if (getCancelTextColor() != -1) {
                cancel.setTextColor(getResources().getColor(getCancelTextColor()));
            }
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the adapter's own selection list, in click order, before dismissing.
                    callback.onConfirm(adapter.getSelectedItems());
                    dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onCancel();
                    dismiss();
                }
            });
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        if (getBackgroundColor() != -1) {
            recyclerView.setBackgroundColor(getResources().getColor(getBackgroundColor()));
        }
        // getItems may return null; the adapter treats null as an empty list.
        setupRecyclerView(getItems(), recyclerView);
        return  mBottomSheetDialog;
    }


    public void setupRecyclerView(List<PaymentMethodItem> items, RecyclerView recyclerView) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This dialog is passed as host so the adapter can read the item colors at bind time and
        // click time.
        adapter = new ShareAdapter(getActivity().getApplicationContext(), items, layoutType, isShowButtons(),this);
        adapter.setLayoutType(layoutType);
        adapter.setItemClickListener(itemClickListener);
        // Grid columns and grid cell widths both use this count: each cell is the screen width
        // divided by it.
        adapter.setSpanCount(getSpanCount());
        RecyclerView.LayoutManager layoutManager;

        // The TYPE constants are instance fields, so they are read through the adapter just built.
        if (layoutType == adapter.TYPE_HORIZONTAL) {
            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        } else if (layoutType == adapter.TYPE_GRID) {
            layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), getSpanCount());
        } else {
            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutParams(params);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
    public abstract List<PaymentMethodItem> getItems() ;

    /**
     * The item colors are resource ids with no -1 check. They are read only in multi-select mode,
     * on a click and when a row is bound.
     */
    public abstract int getItemTextColor() ;

    public abstract int getItemSelectedTextColor() ;

    public abstract int getItemSelectedBackground() ;

    public abstract String getCancelText() ;

    public abstract String getConfirmText() ;

    public abstract int getCancelTextColor() ;

    public abstract int getConfirmTextColor() ;

    public abstract int getTitleColor() ;

    public abstract int getHeaderColor() ;

    public abstract int getBackgroundColor() ;

    public abstract String getTitle() ;

    /**
     * A Gravity value for the dialog window.
     */
    public abstract int getGravity() ;

    public abstract boolean isShowButtons() ;

    /**
     * Must be above zero for grid layouts, since the cell width is divided by it.
     */
    public abstract int getSpanCount() ;


    /**
     * Both setters return this so configuration calls can be chained.
     */
    public BottomListDialog setItemClickListener(ShareAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public BottomListDialog setCallback(ShareCallback callback) {
        this.callback = callback;
        return this;
    }


    public interface ShareCallback {
        void onConfirm(List<PaymentMethodItem> selectedItems);
        void onCancel();
    }

}
