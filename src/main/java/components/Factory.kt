/*
 * Factory builds an object from a component container, which callers may pass as null.
 */
package components

import app.pigeon.ComponentContainer

interface Factory {
    fun create(container: ComponentContainer?): Any?
}
