package app.error

/**
 * A value that no branch of a switch handles.
 */
class UnknownCaseException : RuntimeException()
