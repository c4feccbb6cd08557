package c.i.b.c.c.g.a

/**
 * An issue in a list, with the text that the list shows for it.
 */
data class IssueItem(val issueId: Int, val publicationId: Int, val title: String) {
    override fun toString() = title
}
