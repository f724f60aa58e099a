/*
 * Thrown when an operation needs an activity and none is attached; its message is fixed.
 */
package errors

class NoActivityException : Exception("No activity is attached")
