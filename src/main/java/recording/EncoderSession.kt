package recording

import android.view.Surface

import processing.ProcessorSurface

/** An encoder session that draws into its [activeSurface]. */
class EncoderSession {
    var activeSurface: ProcessorSurface? = null

    fun updateSurface(surface: Surface) {
        activeSurface = ProcessorSurface(surface)
    }

    fun resetSurface() {
        activeSurface = null
    }
}
