/*
 * UI-side copy of a recommendation: a publication id and name with an issue id.
 */
package c.i.b.c.c.g.a

data class RecommendationItem(val publicationId: Int, val publicationName: String, val issueId: Int)
