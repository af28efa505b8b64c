package recording

import androidx.camera.core.impl.i0_2

/** The recorder's capture callback. */
class RecorderCallback : i0_2()
