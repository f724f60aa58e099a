/*
 * An empty class with no state; its instances differ from other targets only by their type.
 */
package authplugin

class TotpHandler
