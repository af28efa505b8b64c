package recording

/** The state of a recorder's video source. */
enum class VideoState {
    INACTIVE,
    ACTIVE_STREAMING,
    ACTIVE_NON_STREAMING
}
