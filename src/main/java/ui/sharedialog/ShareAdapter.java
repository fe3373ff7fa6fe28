/*
 * Adapter that shows PaymentMethodItems as single-line TextViews with a scaled icon, building each
 * row in code inside a bare LinearLayout. One layoutType drives every row. Grid and horizontal
 * rows use HorizontalItemHolder, with the icon above the text and a fixed share of the screen
 * width; any other type uses VerticalItemHolder, with the icon at the start. In multi-select mode
 * a click flips the item's selected flag, recolors the label from the host dialog's colors, and
 * keeps selectedItems in step. bindSelection reapplies those colors when a holder is reused.
 */
package ui.sharedialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.obrador.masolo.R;
import androidx.core.graphics.drawable.DrawableCompat;

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Instance constants compared with layoutType; a value that matches none of them is handled as
     * vertical.
     */
    public final int TYPE_HORIZONTAL = 0;
    public final int TYPE_VERTICAL = 1;
    public final int TYPE_GRID = 2;

    /**
     * Read when a grid holder is created, as the divisor of the screen width.
     */
    public int spanCount = 4;
    private Context context;
    private BottomListDialog host;
    /**
     * Held by reference, not copied; getItemCount and binding read it directly.
     */
    private List<PaymentMethodItem> items = Collections.emptyList();
    /**
     * Created only in multi-select mode and null otherwise. Items are added and removed in click
     * order, and remove matches by equals, which PaymentMethodItem inherits from Object, so it
     * matches by identity.
     */
    private List<PaymentMethodItem> selectedItems;
    private OnItemClickListener itemClickListener;
    private int verticalPadding;
    private int horizontalPadding;
    private int verticalIconSize;
    private int horizontalIconSize;
    private int itemMargin;
    private int layoutType;
    private boolean multiSelect;

    public ShareAdapter(Context context, List<PaymentMethodItem> items, int layoutType, boolean multiSelect, BottomListDialog host) {
        this.context = context;
        setItems(items);
        this.verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.drawablePadding);
        this.itemMargin = context.getResources().getDimensionPixelSize(R.dimen.itemMargin);
        this.verticalIconSize = context.getResources().getDimensionPixelSize(R.dimen.iconSize);
        // Horizontal and vertical rows share one icon size and one padding, all in pixels from
        // dimension resources.
        this.horizontalIconSize = this.verticalIconSize;
        this.horizontalPadding = this.verticalPadding;
        this.layoutType = layoutType;
        this.multiSelect = multiSelect;
        this.host = host;
        if (multiSelect) {
            selectedItems = new ArrayList<>();
        }

    }

    /**
     * Width of the default display in pixels, in its current orientation.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
        // Rebinds all rows. Because getItemViewType returns this value, the RecyclerView keeps
        // holders of the old type apart and creates the new kind.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the layout type as its view type, which keeps the casts in
        // onBindViewHolder matched to the holder class built for that type.
        return layoutType;
    }

    /**
     * Without multi-select the label keeps its constructor colors and ripple background. In
     * multi-select both branches write the text and background, so a reused holder never keeps the
     * previous item's highlight; setBackgroundColor replaces the ripple background.
     */
    private void bindSelection(TextView label, PaymentMethodItem item) {
        if (!multiSelect) {
            return;
        }
        if (item.isSelected()) {
            label.setTextColor(context.getResources().getColor(host.getItemSelectedTextColor()));
            label.setBackgroundColor(context.getResources().getColor(host.getItemSelectedBackground()));
        } else {
            label.setTextColor(context.getResources().getColor(host.getItemTextColor()));
            label.setBackgroundColor(context.getResources().getColor(R.color.itemBackground));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The item is captured in the click listener, so a click acts on the item bound here until
        // the holder is bound again.
        final PaymentMethodItem item = items.get(position);
        if (layoutType == TYPE_GRID) {
            final HorizontalItemHolder horizontalHolder = (HorizontalItemHolder) holder;
            horizontalHolder.label.setText(item.getLabel());
            // scaleDrawable casts the icon, so each icon must be a BitmapDrawable or null; a null
            // icon leaves no drawable on the label.
            horizontalHolder.label.setCompoundDrawablesWithIntrinsicBounds(null, horizontalHolder.scaleDrawable(item.getIcon()), null, null);
            bindSelection(horizontalHolder.label, item);
            horizontalHolder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a click does nothing at all, not even toggling the
                    // selection.
                    if (itemClickListener != null) {
                        if (multiSelect) {
                            // The selection lives on the item. A click changes the row's colors
                            // here, and bindSelection sets them again from it on every bind.
                            if (item.isSelected()) {
                                item.setSelected(false);
                                horizontalHolder.label.setTextColor(context.getResources().getColor(host.getItemTextColor()));
                                horizontalHolder.label.setBackgroundColor(context.getResources().getColor(R.color.itemBackground));//底色
                                selectedItems.remove(item);
                            } else {
                                item.setSelected(true);
                                horizontalHolder.label.setTextColor(context.getResources().getColor(host.getItemSelectedTextColor()));
                                horizontalHolder.label.setBackgroundColor(context.getResources().getColor(host.getItemSelectedBackground()));//底色
                                selectedItems.add(item);
                            }
                        }
                        // The listener runs after the toggle, so item.isSelected() already gives
                        // the new state. For example, a first click on an unselected item reports
                        // true and adds the item to selectedItems.
                        itemClickListener.onItemClick(item,host);
                    }
                }
            });
        } else if (layoutType == TYPE_HORIZONTAL) {
            // Same as the grid branch; only the holder's width rule differs, and that rule was
            // applied when the holder was created.
            final HorizontalItemHolder horizontalHolder = (HorizontalItemHolder) holder;
            horizontalHolder.label.setText(item.getLabel());
            horizontalHolder.label.setCompoundDrawablesWithIntrinsicBounds(null, horizontalHolder.scaleDrawable(item.getIcon()), null, null);
            bindSelection(horizontalHolder.label, item);
            horizontalHolder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        if (multiSelect) {
                            if (item.isSelected()) {
                                item.setSelected(false);
                                horizontalHolder.label.setTextColor(context.getResources().getColor(host.getItemTextColor()));
                                horizontalHolder.label.setBackgroundColor(context.getResources().getColor(R.color.itemBackground));//底色
                                selectedItems.remove(item);
                            } else {
                                item.setSelected(true);
                                horizontalHolder.label.setTextColor(context.getResources().getColor(host.getItemSelectedTextColor()));
                                horizontalHolder.label.setBackgroundColor(context.getResources().getColor(host.getItemSelectedBackground()));//底色
                                selectedItems.add(item);
                            }
                        }
                        itemClickListener.onItemClick(item,host);
                    }
                }
            });
        } else {
            final VerticalItemHolder verticalHolder = (VerticalItemHolder) holder;
            verticalHolder.label.setText(item.getLabel());
            // Vertical rows put the icon in the left slot instead of on top.
            verticalHolder.label.setCompoundDrawablesWithIntrinsicBounds(verticalHolder.scaleDrawable(item.getIcon()), null, null, null);
            bindSelection(verticalHolder.label, item);
            verticalHolder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Same toggling as the grid branch: the flag, the colors and selectedItems
                        // change together.
                        if (multiSelect) {
                            if (item.isSelected()) {
                                item.setSelected(false);
                                verticalHolder.label.setTextColor(context.getResources().getColor(host.getItemTextColor()));
                                verticalHolder.label.setBackgroundColor(context.getResources().getColor(R.color.itemBackground));//底色
                                selectedItems.remove(item);
                            } else {
                                item.setSelected(true);
                                verticalHolder.label.setTextColor(context.getResources().getColor(host.getItemSelectedTextColor()));
                                verticalHolder.label.setBackgroundColor(context.getResources().getColor(host.getItemSelectedBackground()));//底色
                                selectedItems.add(item);
                            }
                        }
                        itemClickListener.onItemClick(item,host);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder class comes from the current layoutType, which getItemViewType also reports.
        // Each row is a fresh LinearLayout built here rather than inflated.
        if (layoutType == TYPE_GRID) {
            return new ShareAdapter.HorizontalItemHolder(new LinearLayout(parent.getContext()));
        } else if (layoutType == TYPE_HORIZONTAL) {
            return new ShareAdapter.HorizontalItemHolder(new LinearLayout(parent.getContext()));
        } else {
            return new ShareAdapter.VerticalItemHolder(new LinearLayout(parent.getContext()));
        }
    }

    private void setItems(List<PaymentMethodItem> newItems) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        this.items = newItems != null ? newItems : new ArrayList<PaymentMethodItem>();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSpanCount(int count) {
        this.spanCount = count;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<PaymentMethodItem> getSelectedItems() {
        // Returns the live list, not a copy, and null when multi-select is off.
        return selectedItems;
    }

    /**
     * Receives the clicked item and the host dialog, so a handler can read the dialog's settings
     * or dismiss it.
     */
    public interface OnItemClickListener {
        public void onItemClick(PaymentMethodItem item, BottomListDialog dialog);
    }

    public class VerticalItemHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public VerticalItemHolder(View itemView) {
            super(itemView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            itemView.setLayoutParams(params);
            params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);

            label = new TextView(itemView.getContext());
            label.setLayoutParams(params);
            // Long labels stay on one line, cut with an ellipsis at the end.
            label.setMaxLines(1);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.itemText));
            // getDimension already returns pixels, so the size is set in PX units to avoid scaling
            // it twice.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textSize));
            label.setCompoundDrawablePadding(verticalPadding);
            TypedValue outValue = new TypedValue();
            // Resolves the theme's selectable background to give the row touch feedback.
            itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            label.setBackgroundResource(outValue.resourceId);
            ((LinearLayout) itemView).addView(label);
        }

        /**
         * Scales the bitmap to a square of verticalIconSize pixels with filtering. It then makes a
         * mutated copy from its constant state, so later tint or state changes on this drawable
         * don't reach others sharing that state, and wraps it for DrawableCompat tinting. Null in
         * gives null out.
         */
        private Drawable scaleDrawable(Drawable drawable) {
            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                drawable = new BitmapDrawable(context.getResources(),
                        Bitmap.createScaledBitmap(bitmap, verticalIconSize, verticalIconSize, true));
                Drawable.ConstantState constantState = drawable.getConstantState();
                drawable = DrawableCompat.wrap(constantState != null ? constantState.newDrawable().mutate() : drawable);
                return drawable;
            }
            return null;
        }
    }

    public class HorizontalItemHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public HorizontalItemHolder(View itemView) {
            super(itemView);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The width is fixed at creation. A horizontal row splits the screen evenly among all
            // items and a grid among spanCount columns; for example, 1080 px and 4 gives 270 px
            // per cell. Holders are only created when there are items, so items.size() is at least
            // 1 here. A holder reused after the list changes keeps its old width.
            if (layoutType == TYPE_HORIZONTAL) {
                params.width = getScreenWidth(context) / items.size();
            } else {
                params.width = getScreenWidth(context) / spanCount;
            }

            // Only top and bottom margins are set, so the cell widths add up to the screen width.
            params.setMargins(0, itemMargin, 0, itemMargin);

            label = new TextView(itemView.getContext());
            label.setLayoutParams(params);
            label.setMaxLines(1);
            label.setEllipsize(TextUtils.TruncateAt.END);
            // Centers the icon-over-text pair in the cell.
            label.setGravity(Gravity.CENTER);
            label.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.itemText));
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textSize));
            label.setCompoundDrawablePadding(horizontalPadding);
            TypedValue outValue = new TypedValue();
            itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            label.setBackgroundResource(outValue.resourceId);
            ((LinearLayout) itemView).addView(label);
        }

        /**
         * Same scaling as the vertical holder, using horizontalIconSize, which the adapter sets
         * equal to the vertical size.
         */
        private Drawable scaleDrawable(Drawable drawable) {
            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                drawable = new BitmapDrawable(context.getResources(),
                        Bitmap.createScaledBitmap(bitmap, horizontalIconSize, horizontalIconSize, true));
                Drawable.ConstantState constantState = drawable.getConstantState();
                drawable = DrawableCompat.wrap(constantState != null ? constantState.newDrawable().mutate() : drawable);
                return drawable;
            }
            return null;
        }
    }
}
