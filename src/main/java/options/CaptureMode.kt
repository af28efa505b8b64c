package options

/** How often a scanner scans: NORMAL once per delay, UNRESTRICTED every frame. */
enum class CaptureMode {
    NORMAL,
    UNRESTRICTED
}
