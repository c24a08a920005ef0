public final class ChaseCamera extends CameraBase {
	private float yawOffset = -0.05F;
	private float pitchSpeed = -4.0F;
	private float lagLimit = 20.0F;
	private float followDistance = 20.0F;
	private float lagAccel = 20.0F;
	private float lagVel = 0.0F;

	/**
	 * Starts with rollAngle -1, heading -20 (the negated followDistance) and distance 2.
	 */
	public ChaseCamera() {
		this.whiteFlash = -1.0F;
		this.rollAngle = this.whiteFlash;
		this.heading = -this.followDistance;
		this.jerkZ = 2.0F;
	}

	public final void copyFrom(CameraBase other) {
		this.eyeYaw = other.getYaw();
		this.heading = other.getPitch();
		this.jerkZ = other.getDistance();
		this.rollAngle = other.rollAngle;
	}

	public final void update(Entity p, float f0) {
		this.matrix.setIdentity();

		Vector3 mempV0 = new Vector3(0, 1, 0);

		// lagVel grows by 20 per unit of f0, capped at 20, so it reaches the cap once f0 has
		// totalled 1.
		this.lagVel += this.lagAccel * f0;

		if (this.lagVel > this.lagLimit) {
			this.lagVel = this.lagLimit;
		}

		this.eyeYaw += this.lagVel * f0;
		this.rollAngle += this.yawOffset * f0;
		this.heading += this.pitchSpeed * f0;

		// rollAngle drifts by -0.05 per unit and stops at -2. heading drifts by -4 per unit and
		// stops at -40, which from -20 takes 5 units.
		if (this.rollAngle < -2.0F) {
			this.rollAngle = -2.0F;
		}

		if (this.heading < -40.0F) {
			this.heading = -40.0F;
		}

		float newDist = 2.0F;

		if (p.speed > 0.0F) {
			// Distance grows with forward speed. For example, speed 100 gives 2 + 1 = 3.
			newDist = 2.0F + (0.01F * Math.abs(p.speed));
		}

		if (this.jerkZ < newDist || this.jerkZ > newDist) {
			// Closes half the remaining gap per unit of f0.
			this.jerkZ += (0.5F * (newDist - this.jerkZ)) * f0;
		}

		float mempYaw0 = -this.eyeYaw;

		mempV0.pitch(this.heading);
		mempV0.yaw(this.eyeYaw);

		float[] mempFT0 = new float[] { p.getX(), p.getY(), p.getZ() };

		mempFT0[0] += (this.jerkZ * mempV0.getX());
		mempFT0[1] += -(this.jerkZ * mempV0.getY());
		// rollAngle is added straight onto the Z offset of the camera position.
		mempFT0[2] = mempFT0[2] + (this.jerkZ * mempV0.getZ()) + this.rollAngle;

		this.matrix.postTranslate(mempFT0[0], mempFT0[1], mempFT0[2]);

		this.lookVector.lookAt(mempFT0, mempYaw0, 0.0F);

		// Rotation order matters: yaw about Z, then pitch about X, then roll from settings.
		this.matrix.postRotate(180.0F - this.eyeYaw, 0.0F, 0.0F, 1.0F);
		this.matrix.postRotate(270.0F + this.heading, 1.0F, 0.0F, 0.0F);
		this.matrix.postRotate(Settings.getRotation(), 0.0F, 0.0F, 1.0F);
	}

}
