/*
 * Reports the device proximity sensor's near and far readings to a delegate. It also holds a
 * proximity wake lock that lets the system turn the screen off while something is near. Callers
 * pair startListening with stopListening and acquireWakeLock with releaseWakeLock. Without a
 * proximity sensor, no wake lock is created and all four calls do nothing.
 */
package app.store;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.util.Log;

public class ProximitySensor implements SensorEventListener {

    private final SensorManager sensorManager;
    private Sensor proximitySensor;
    private final ProximityDelegate delegate;
    private PowerManager.WakeLock wakeLock;


    public ProximitySensor(Context context, ProximityDelegate delegate){
        if (context == null || delegate == null)
            throw new IllegalArgumentException("You must pass a non-null context and delegate");

        // Only the application context is used, so the object does not hold the caller's context.
        context = context.getApplicationContext();

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.delegate = delegate;

        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximitySensor == null)
            return;

        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = manager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getClass().getSimpleName());
    }


    public void acquireWakeLock(){
        // The isHeld check keeps repeated calls from acquiring the lock more than once.
        if (wakeLock != null && !wakeLock.isHeld())
            wakeLock.acquire();
    }


    public void startListening(){
        if (sensorManager != null && proximitySensor != null)
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void releaseWakeLock(){
        // A second release call, or one made before acquiring, does nothing.
        if (wakeLock != null && wakeLock.isHeld()){
            wakeLock.release();
        }
    }

    public void stopListening(){
        if (sensorManager != null && proximitySensor != null)
            sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_PROXIMITY)
            return;

        try {
            // Near means below 5 and not equal to the sensor's maximum range. With a maximum of 5,
            // a reading of 0 is near and 5 is far. With a maximum of 1, a reading of 1 is far.
            if (event.values[0] < 5.0f && event.values[0] != proximitySensor.getMaximumRange()) {
                delegate.onNear();
            }else {
                delegate.onFar();
            }
        }catch (Exception e){
            // Delegate exceptions are logged, so they do not leave the sensor callback.
            Log.e(getClass().getSimpleName(), "onSensorChanged exception", e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {}


    public interface ProximityDelegate{
        void onNear();
        void onFar();
    }
}
