/*
 * One shared listener that turns rotation-vector, accelerometer and pressure samples into a
 * heading, a standing or walking state and an altitude for the current BasePositionManager.
 * ScanManager supplies the SensorManager and startNavigation sets the manager, both needed before
 * start and before any sample arrives. Heading and motion changes go to the manager at once;
 * altitude is only stored in its field.
 */
package unnamed;

import android.hardware.*;

import com.dorvofen.location.*;

/** Walking: the smoothed deviation of the acceleration from gravity is over 1 m/s². */
public final class MotionSensorManager implements SensorEventListener {

	private static final MotionSensorManager INSTANCE = new MotionSensorManager();

	SensorManager sensors;
	BasePositionManager manager;
	private double motion, heading;
	private int motionType;
	private HeadingStatus headingStatus;

	public static MotionSensorManager getInstance() {
		return INSTANCE;
	}

	/** A location came in: the manager gets the last heading with it. */
	public static void notifyLocationUpdate() {
		// headingStatus is null until the first rotation sample after start, so nothing is
		// replayed before then.
		if (INSTANCE.headingStatus != null) {
			INSTANCE.manager.onHeadingUpdated(INSTANCE.heading, INSTANCE.headingStatus);
		}
	}

	public void start() {
		// motionType 0 matches neither code, so the first accelerometer sample always reports a
		// type.
		motion = motionType = 0;
		headingStatus = null;
		for (int type : new int[] { Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_ACCELEROMETER,
				Sensor.TYPE_PRESSURE }) {
			Sensor sensor = sensors.getDefaultSensor(type);
			if (sensor != null) {
				sensors.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	public void stop() {
		sensors.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			float[] rotation = new float[9];
			SensorManager.getRotationMatrixFromVector(rotation, v);
			// getOrientation's first value is the azimuth in radians, from -π to π; a negative
			// accuracy below clamps to 0, UNRELIABLE.
			heading = SensorManager.getOrientation(rotation, new float[3])[0];
			headingStatus = HeadingStatus.all()[Math.max(0, event.accuracy)];
			manager.onHeadingUpdated(heading, headingStatus);
		} else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Smoothing factor 0.1: a steady 2 m/s² deviation gives 2(1 − 0.9ⁿ), which passes 1 at
			// the 7th sample as 0.9⁷ ≈ 0.48.
			motion = 0.9 * motion + 0.1 * Math.abs(Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2]
					* v[2]) - SensorManager.GRAVITY_EARTH);
			int type = motion > 1 ? MotionType.WALKING : MotionType.STANDING;
			if (type != motionType) {
				motionType = type;
				manager.onMotionTypeChanged(type);
			}
		} else {
			// Only pressure samples reach here, as only three sensor types are registered; the
			// altitude in metres is taken against the standard 1013.25 hPa.
			manager.altitude = SensorManager.getAltitude(
					SensorManager.PRESSURE_STANDARD_ATMOSPHERE, v[0]);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
