package c.i.b.c.a.r.m.d

/**
 * A recommended publication, with its newest issue.
 */
data class Recommendation(val publicationId: Int, val publicationName: String, val issueId: Int)
