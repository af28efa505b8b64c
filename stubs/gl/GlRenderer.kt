// Stand-in for the GL renderer, which is not rebuilt here: it keeps its state and counts frames.
package gl

import android.util.Size
import android.view.Surface

/** The renderer: initialized on its GL thread, it draws the input textures into its surfaces. */
class GlRenderer {
    var initialized = false
    var glThread: Thread? = null
    var textureId = 0
    var primaryTextureId = 0
    var secondaryTextureId = 0
    var inputSize: Size? = null
    val surfaces = LinkedHashSet<Surface>()
    var frames = 0

    fun init() {
        glThread = Thread.currentThread()
        textureId = 1
        primaryTextureId = 2
        secondaryTextureId = 3
        initialized = true
    }

    fun registerSurface(surface: Surface) {
        surfaces.add(surface)
    }

    fun unregisterSurface(surface: Surface) {
        surfaces.remove(surface)
    }

    fun render() {
        frames++
    }
}
