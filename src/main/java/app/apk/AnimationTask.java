/*
 * Zooms a ThumbnailView toward a fixed point by reposting itself to the view's handler, with the
 * zoom value moving linearly in time for up to 200 ms.
 */
package app.apk;

final class AnimationTask implements Runnable {
	final ThumbnailView view;
	private final float maxDuration;
	private final long startTime;
	private final float startValue;
	private final float velocity;
	private final float targetX;
	private final float targetY;

	AnimationTask(ThumbnailView view, long startTime, float startValue, float velocity, float targetX,
			float targetY) {
		this.view = view;
		this.maxDuration = 200.0f;

		this.startTime = startTime;
		this.startValue = startValue;
		this.velocity = velocity;

		this.targetX = targetX;
		this.targetY = targetY;
	}

	public final void run() {
		long currentTime = System.currentTimeMillis();
		// Elapsed time is capped at 200 ms, so with velocity 0.002 the last call lands exactly on
		// startValue + 0.4 and then stops reposting.
		float timePast = Math.min(this.maxDuration, (float) (currentTime - this.startTime));

		float value = this.startValue + timePast * this.velocity;
		this.view.zoomTo(value, this.targetX, this.targetY);

		if (timePast < this.maxDuration)
			this.view.handler.post(this);
	}
}
