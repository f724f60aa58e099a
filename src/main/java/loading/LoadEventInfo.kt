/*
 * LoadEventInfo is an empty class with no fields or behaviour.
 */
package loading

class LoadEventInfo
