public final class ChaseCamera extends CameraBase {
	private float heightSpeed = -0.05F;
	private float pitchSpeed = -4.0F;
	private float lagLimit = 20.0F;
	private float followDistance = 20.0F;
	private float lagAccel = 20.0F;
	private float lagVel = 0.0F;

	/**
	 * Starts with heightOffset -1, pitch -20 (the negated followDistance) and distance 2.
	 */
	public ChaseCamera() {
		this.heightOffset = -1.0F;
		this.pitch = -this.followDistance;
		this.distance = 2.0F;
	}

	public final void copyFrom(CameraBase other) {
		this.eyeYaw = other.getYaw();
		this.pitch = other.getPitch();
		this.distance = other.getDistance();
		this.heightOffset = other.heightOffset;
	}

	public final void update(Entity p, float dt) {
		this.matrix.setIdentity();

		Vector3 direction = new Vector3(0, 1, 0);

		// lagVel grows by 20 per unit of dt, capped at 20, so it reaches the cap once dt has
		// totalled 1.
		this.lagVel += this.lagAccel * dt;

		if (this.lagVel > this.lagLimit) {
			this.lagVel = this.lagLimit;
		}

		this.eyeYaw += this.lagVel * dt;
		this.heightOffset += this.heightSpeed * dt;
		this.pitch += this.pitchSpeed * dt;

		// heightOffset drifts by -0.05 per unit and stops at -2. pitch drifts by -4 per unit and
		// stops at -40, which from -20 takes 5 units.
		if (this.heightOffset < -2.0F) {
			this.heightOffset = -2.0F;
		}

		if (this.pitch < -40.0F) {
			this.pitch = -40.0F;
		}

		float newDist = 2.0F;

		if (p.speed > 0.0F) {
			// Distance grows with forward speed. For example, speed 100 gives 2 + 1 = 3.
			newDist = 2.0F + (0.01F * Math.abs(p.speed));
		}

		if (this.distance < newDist || this.distance > newDist) {
			// Closes half the remaining gap per unit of dt.
			this.distance += (0.5F * (newDist - this.distance)) * dt;
		}

		direction.pitch(this.pitch);
		direction.yaw(this.eyeYaw);

		float[] eye = new float[] { p.getX(), p.getY(), p.getZ() };

		eye[0] += (this.distance * direction.getX());
		eye[1] += -(this.distance * direction.getY());
		// heightOffset is added straight onto the Z offset of the camera position.
		eye[2] = eye[2] + (this.distance * direction.getZ()) + this.heightOffset;

		this.matrix.postTranslate(eye[0], eye[1], eye[2]);

		this.lookVector.lookAt(eye, -this.eyeYaw, 0.0F);

		// Rotation order matters: yaw about Z, then pitch about X, then roll from settings.
		this.matrix.postRotate(180.0F - this.eyeYaw, 0.0F, 0.0F, 1.0F);
		this.matrix.postRotate(270.0F + this.pitch, 1.0F, 0.0F, 0.0F);
		this.matrix.postRotate(Settings.getRotation(), 0.0F, 0.0F, 1.0F);
	}

}
