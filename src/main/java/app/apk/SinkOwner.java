package app.apk;

/** What a ByteSink writes for. */
interface SinkOwner {
}
