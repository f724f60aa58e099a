package asserts

object Assert {
    @JvmStatic
    fun fail(message: String) {
        throw AssertionError(message)
    }
}
