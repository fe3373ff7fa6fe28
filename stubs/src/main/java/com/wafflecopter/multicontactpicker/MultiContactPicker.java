// Stand-in for MultiContactPicker's com.wafflecopter.multicontactpicker.MultiContactPicker (not served):
// written from this app's callers. The Builder starts MultiContactPickerActivity for a result; the
// picked contacts come back as ContactResults, read with obtainResult.
package com.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class MultiContactPicker {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    private MultiContactPicker() {
    }

    @SuppressWarnings("unchecked")
    public static List<ContactResult> obtainResult(Intent data) {
        List<ContactResult> result = data != null
                ? (List<ContactResult>) data.getSerializableExtra(EXTRA_RESULT_SELECTION) : null;
        return result != null ? result : new ArrayList<ContactResult>();
    }

    /**
     * Offers only these two of the library Builder's many options.
     */
    public static class Builder {
        private final Activity activity;
        private int handleColor;
        private int bubbleColor;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Carried to the picker but never read there; in the library this colors the fast-scroll
         * handle.
         */
        public Builder handleColor(int handleColor) {
            this.handleColor = handleColor;
            return this;
        }

        public Builder bubbleColor(int bubbleColor) {
            this.bubbleColor = bubbleColor;
            return this;
        }

        public void showPickerForResult(int requestCode) {
            Intent intent = new Intent(activity, MultiContactPickerActivity.class)
                    .putExtra(MultiContactPickerActivity.EXTRA_HANDLE_COLOR, handleColor)
                    .putExtra(MultiContactPickerActivity.EXTRA_BUBBLE_COLOR, bubbleColor);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
