package unnamed

/**
 * A social link target of the generate screen: the spinner shows [title], the code holds
 * [action] followed by the user's value, and [defaultValue] is the sample value put in the field.
 */
class ShareTarget(val title: String, val action: String, val defaultValue: String) {
    override fun toString(): String = title
}
