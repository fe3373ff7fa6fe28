// Stand-in for togglebuttonlayout's com.savvyapps.togglebuttonlayout.ToggleButtonLayout (not served):
// a row of toggles, made from the menu resource of the XML attribute app:menu and from the layout's
// own child views. A tap selects a toggle (and deselects the others unless app:multipleSelection is
// true) or deselects it; getSelectedToggles lists the selected ones in order. Written from this app's
// callers.
package com.savvyapps.togglebuttonlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ToggleButtonLayout extends LinearLayout {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private final boolean multipleSelection;
    private final int menuRes;
    private final List<View> toggleViews = new ArrayList<>();
    private final List<Toggle> toggles = new ArrayList<>();

    public ToggleButtonLayout(Context context) {
        this(context, null);
    }

    public ToggleButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Only app:multipleSelection and app:menu are read here, so other attributes of the
        // library, such as app:allowDeselection, have no effect. A selected toggle can always be
        // tapped off.
        multipleSelection = attrs != null && attrs.getAttributeBooleanValue(RES_AUTO, "multipleSelection", false);
        menuRes = attrs == null ? 0 : attrs.getAttributeResourceValue(RES_AUTO, "menu", 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CharSequence title = child instanceof TextView ? ((TextView) child).getText() : null;
            register(child, new Toggle(child.getId(), title));
        }
        if (menuRes != 0) {
            Menu menu = new PopupMenu(getContext(), this).getMenu();
            new android.view.MenuInflater(getContext()).inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                TextView view = new TextView(getContext());
                view.setId(item.getItemId());
                view.setText(item.getTitle());
                view.setGravity(Gravity.CENTER);
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                view.setPadding(pad, pad, pad, pad);
                addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                register(view, new Toggle(item.getItemId(), item.getTitle()));
            }
        }
    }

    private void register(final View view, Toggle toggle) {
        toggleViews.add(view);
        toggles.add(toggle);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !v.isSelected();
                if (select && !multipleSelection) {
                    for (View other : toggleViews) setToggleSelected(other, false);
                }
                setToggleSelected(v, select);
            }
        });
    }

    private static void setToggleSelected(View view, boolean selected) {
        view.setSelected(selected);
        view.setBackgroundColor(selected ? Color.argb(0x33, 0, 0, 0) : Color.TRANSPARENT);
    }

    public List<Toggle> getSelectedToggles() {
        List<Toggle> selected = new ArrayList<>();
        for (int i = 0; i < toggleViews.size(); i++) {
            if (toggleViews.get(i).isSelected()) selected.add(toggles.get(i));
        }
        return selected;
    }
}
