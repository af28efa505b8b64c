package outcomes

/** The outcome of a task. */
class TaskResult
