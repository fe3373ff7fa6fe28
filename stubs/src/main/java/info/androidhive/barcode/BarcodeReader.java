// Stand-in for the barcode-reader library's info.androidhive.barcode.BarcodeReader fragment (not served):
// written from this app's scan screens. No camera frames are decoded here: the fragment shows a plain
// view, asks for the CAMERA permission as the real reader does (reporting a refusal through
// onCameraPermissionDenied), and a decoded barcode is handed in through onBarcodeDetected(Barcode),
// the entry point the camera/decoder pipeline calls; it reaches the listener on the main thread
// unless scanning is paused.
package info.androidhive.barcode;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

public class BarcodeReader extends Fragment {

    private static final int RC_CAMERA = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private BarcodeReaderListener listener;
    private volatile boolean paused;

    public void setListener(BarcodeReaderListener listener) {
        this.listener = listener;
    }

    public void pauseScanning() {
        paused = true;
    }

    public void resumeScanning() {
        paused = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        TextView hint = new TextView(inflater.getContext());
        hint.setGravity(Gravity.CENTER);
        hint.setText("Camera preview");
        preview.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return preview;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_CAMERA && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                && listener != null) {
            listener.onCameraPermissionDenied();
        }
    }

    /** Called by the camera/decoder pipeline (any thread) with each barcode it decodes. */
    public void onBarcodeDetected(final Barcode barcode) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !paused) {
                    listener.onScanned(barcode);
                }
            }
        });
    }

    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onCameraPermissionDenied();
    }
}
