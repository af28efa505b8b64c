package futures

import java.util.concurrent.CompletableFuture

/** A future that can be completed or cancelled. */
class PendingFuture : CompletableFuture<Any?>()
