package net.selvalix.elf.scratchingactivity

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Listens to the accelerometer and calls the callback while a shake continues. The callback fires
 * only on the second and later consecutive readings above the threshold.
 */
class ShakeDetector// Constructor that is used to determine shake acton and create Listener on sensor
    (context: Context, var onShakeDetectedCallback: ShakeDetectedCallback?) {

    //Vars to store current and previous (x,y,z) values
    private var xAccel: Float = 0.toFloat()
    private var yAccel: Float = 0.toFloat()
    private var zAccel: Float = 0.toFloat()
    private var xPreviousAccel: Float = 0.toFloat()
    private var yPreviousAccel: Float = 0.toFloat()
    private var zPreviousAccel: Float = 0.toFloat()
    private var firstUpdate = true
    private var shakeInitiated = false
    // Minimum change per axis between two readings; two axes must both exceed it.
    private val shakeThreshold = 1.5f

    private var mySensorManager: SensorManager? = null
    private val mySensorEventListener = object : SensorEventListener {


        override fun onSensorChanged(event: SensorEvent) {
            //get x,y and z values for the current accelerometer readings
            updateAccelParameters(event.values[0], event.values[1],
                event.values[2])
            //If acceleration is present
            if (!shakeInitiated && isAccelerationChanged())
            //Set shakeInititated flag to true
                shakeInitiated = true
            //else if shake has been initiated and acceleration is present then execute shake action
            else if (shakeInitiated && isAccelerationChanged())
                // This repeats on every further strong reading, so one shake can fire the callback
                // many times.
                executeShakeAction()
            else if (shakeInitiated && !isAccelerationChanged())
            //no acceleration is present and shakeInitiated flag has not been reset, shake canceled. Reset the shake flag!
                shakeInitiated = false

        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

        }
    }

    init {
        // Registration happens in the constructor; call unregisterSensor to stop the updates.
        mySensorManager = context
            .getSystemService(Context.SENSOR_SERVICE) as SensorManager
        //Accelerometer Sensor
        val mAccelerometer = mySensorManager!!
            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        //Register sensor Listener
        mySensorManager!!.registerListener(mySensorEventListener, mAccelerometer,
            SensorManager.SENSOR_DELAY_NORMAL)
    }

    // Store current (x,y,z) values in previous values and updated place current (x,y,z) with new values
    protected fun updateAccelParameters(xNewAccel: Float, yNewAccel: Float,
                                        zNewAccel: Float) {
        //If this is first update, save the new accel values into previous and current (x,y,z) values
        if (firstUpdate) {
            // On the first reading, previous equals current, so no shake can be detected.
            xPreviousAccel = xNewAccel
            yPreviousAccel = yNewAccel
            zPreviousAccel = zNewAccel
            //set first update back to false
            firstUpdate = false
        } else
        //if not the first update, store the current values into previous (x,y,z) state vars
        {
            xPreviousAccel = xAccel
            yPreviousAccel = yAccel
            zPreviousAccel = zAccel
        }
        //Store new accel values into current (x,y,z) vars
        xAccel = xNewAccel
        yAccel = yNewAccel
        zAccel = zNewAccel
    }

    //Check to see if accel values are greater than the shake threshold value by comparing
    //changes between previous and current values
    fun isAccelerationChanged(): Boolean {
        // changes in previous and current values which are not deemed to be a shake (Threshold applies)
        val deltaX = Math.abs(xPreviousAccel - xAccel)
        val deltaY = Math.abs(yPreviousAccel - yAccel)
        val deltaZ = Math.abs(zPreviousAccel - zAccel)
        //return boolean based on logic that changes on accel are greater than the shakeThreshold
        return deltaX > shakeThreshold && deltaY > shakeThreshold || deltaX > shakeThreshold && deltaZ > shakeThreshold || deltaY > shakeThreshold && deltaZ > shakeThreshold
    }

    //execute the shake action
    fun executeShakeAction() {
        if (onShakeDetectedCallback != null) {
            onShakeDetectedCallback!!.OnShakeDetected()
        }
    }

    fun unregisterSensor() {
        if (mySensorManager != null) {
            // Safe to call repeatedly; the manager is cleared after the first call.
            mySensorManager!!.unregisterListener(mySensorEventListener)
            mySensorManager = null
        }
    }

    interface ShakeDetectedCallback {
        fun OnShakeDetected()
    }
}
