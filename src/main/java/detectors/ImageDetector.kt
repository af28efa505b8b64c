package detectors

import com.google.android.gms.tasks.Task

import image.InputImage

/** Finds codes in an image and gives their texts. */
fun interface ImageDetector {
    fun detect(image: InputImage): Task<List<String>>
}
