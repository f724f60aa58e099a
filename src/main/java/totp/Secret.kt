/*
 * Secret keeps a reference to the Auth instance it belongs to.
 */
package totp

import auth.Auth

class Secret(@JvmField val auth: Auth)
