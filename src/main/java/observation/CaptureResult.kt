package observation

/** The outcome of a capture request that completed. */
class CaptureResult
