// Stand-in for record-view's com.devlomi.record_view.OnRecordClickListener (not served): a tap on a
// RecordButton whose record listening is off.
package com.devlomi.record_view;

import android.view.View;

public interface OnRecordClickListener {
    void onClick(View v);
}
