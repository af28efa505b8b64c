package transitions

/** A view transition run by its [controller]. */
class ViewTransitionEffect(val controller: Any?)
