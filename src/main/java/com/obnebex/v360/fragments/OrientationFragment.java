/*
 * Turns rotation-vector sensor readings into yaw and roll angles in degrees and hands them to
 * subclasses through onOrientationChanged. The sensor manager is fetched in onCreate, and the
 * listener is registered in onResume and unregistered in onPause, so readings only arrive while
 * the fragment is resumed. Each event is turned into a rotation matrix and then into orientation
 * angles in two fixed arrays that are reused for every event.
 */
package com.obnebex.v360.fragments;

import android.app.Fragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

public abstract class OrientationFragment extends Fragment implements SensorEventListener {

	/**
	 * 3x3 rotation matrix, row-major, rewritten on every sensor event.
	 */
	private float[] rotationMatrix = new float[9];
	/**
	 * Azimuth, pitch and roll in radians, in that order, as filled by
	 * SensorManager.getOrientation.
	 */
	private float[] orientationAngles = new float[3];
	
	private SensorManager sensorManager;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the fragment to be attached to an activity, which is true by onCreate.
		this.sensorManager = (SensorManager) this.getActivity().getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Removes this listener from every sensor, so no events reach a paused fragment.
		this.sensorManager.unregisterListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
	    Sensor rotationVector = this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	    // Asks for events as fast as the hardware can deliver them.
	    this.sensorManager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_FASTEST);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Filters on sensor type because the listener callback receives events from any sensor
		// this object is registered for.
		if(event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			
		  SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
		  // Maps device X to world X and device Y to world Y, so the angles are measured in the
		  // device's natural orientation.
		  SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y, rotationMatrix);
		  SensorManager.getOrientation(rotationMatrix, orientationAngles);
		  
		  // getOrientation gives angles in radians within -π..π, so yaw and roll come out within
		  // -180..180 degrees; for example π/2 becomes 90.0.
		  double yaw = Math.toDegrees(orientationAngles[0]);
		  double pitch = Math.toDegrees(orientationAngles[1]);
		  double roll = Math.toDegrees(orientationAngles[2]);
		
		  // The yaw value is passed as the azimuth argument.
		  onOrientationChanged(yaw, roll);
	  }
	}

	/**
	 * Called on the sensor thread for every rotation-vector event while resumed, with azimuth and
	 * roll in degrees.
	 */
	protected abstract void onOrientationChanged(double azimuth, double roll);

}
