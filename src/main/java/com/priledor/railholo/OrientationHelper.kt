/*
 * Listens to the accelerometer at game rate between start and stop, and hands an x and a y value
 * from each reading to one registered listener. start stores the listener before registering. stop
 * unregisters before clearing it, so any reading delivered later reaches no one.
 */
package com.priledor.railholo

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class OrientationHelper(private val sensorManager: SensorManager) : SensorEventListener {

  private var listener : OrientationChangedListener? = null

  fun start(listener: OrientationChangedListener) {
    this.listener = listener

    sensorManager.registerListener(
      this,
      sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
      SensorManager.SENSOR_DELAY_GAME
    )
  }

  fun stop() {
    sensorManager.unregisterListener(this)
    listener = null
  }

  override fun onSensorChanged(event: SensorEvent) {
    val alpha = 0.8f
    val gravity = FloatArray(2)
    val linearAcceleration = FloatArray(2)

    gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0]
    gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1]

    linearAcceleration[0] = event.values[0] - gravity[0]
    linearAcceleration[1] = event.values[1] - gravity[1]

    listener?.onOrientationChanged(linearAcceleration[0], linearAcceleration[1])
  }

  override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

  }

  /**
   * Receives the x and y values; RailHoloView implements it to move its gradient.
   */
  interface OrientationChangedListener {
    fun onOrientationChanged(accelerationX : Float, accelerationY : Float)
  }
}
