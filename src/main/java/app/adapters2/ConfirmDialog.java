/*
 * A dialog without a title that shows a caller-supplied RecyclerView adapter as a vertical list
 * above yes and no buttons. The constructor only stores the activity and the adapter. onCreate
 * sets the content view, finds the list and buttons, gives the list a linear layout manager and
 * attaches the adapter. Either button closes the dialog.
 */
package app.adapters2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    public Button yesButton, noButton;
    public Activity activity;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    TextView titleView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * The adapter must be ready before the dialog is first created, because onCreate binds it to
     * the list at that point.
     */
    public ConfirmDialog(Activity a, RecyclerView.Adapter adapter) {
        super(a);
        this.activity = a;
        this.adapter = adapter;
        setup();
    }

    private void setup() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.no) {
            dismiss();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_layout);
        yesButton = (Button) findViewById(R.id.yes);
        noButton = (Button) findViewById(R.id.no);
        titleView = (TextView) findViewById(R.id.title);
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }
}
