package app.store;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

/**
 * Audio output route helpers.
 *
 * "Bluetooth audio" = Bluetooth A2DP or Bluetooth SCO output.
 * "Headset or Bluetooth" = Bluetooth A2DP, Bluetooth SCO, wired headset or wired headphones.
 */
public class AudioRouteUtils {

    /**
     * @return true if a Bluetooth audio output is present (A2DP only before API 23).
     */
    public static boolean isBluetoothAudioOn(AudioManager audioManager) {
        // getDevices is not available before API 23, so the check falls back to the A2DP flag
        // there. SCO output is not detected on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isBluetoothA2dpOn();
        }

        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when any headset / Bluetooth audio output is present.
     */
    public static boolean isHeadsetOrBluetoothOn(AudioManager audioManager) {
        // Before API 23 the check uses the wired headset and A2DP flags. SCO output is not
        // detected on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
        }

        // Scans the current outputs and returns true on the first matching device.
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true;
            }
        }
        return false;
    }
}
