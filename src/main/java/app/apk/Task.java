/*
 * Subclasses supply run and isDone; onFinish is an empty hook.
 */
package app.apk;

public abstract class Task {
    public void onFinish() {
    }

    public abstract boolean isDone();

    public abstract void run();
}
