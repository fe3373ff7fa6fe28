// Stand-in for record-view's com.devlomi.record_view.OnRecordListener (not served): the recording
// callbacks that RecordView reports, written from this app's callers.
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    void onLessThanSecond();
}
