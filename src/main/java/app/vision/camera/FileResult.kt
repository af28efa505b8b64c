package app.vision.camera

/** The outcome of a capture saved to a file. */
class FileResult
