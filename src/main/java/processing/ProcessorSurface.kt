package processing

import android.view.Surface

/** The surface that an encoder session draws into. */
class ProcessorSurface(val surface: Surface)
