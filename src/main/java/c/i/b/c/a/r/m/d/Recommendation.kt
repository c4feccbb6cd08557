/*
 * Pairs a recommended publication's id and name with an issue id.
 */
package c.i.b.c.a.r.m.d

data class Recommendation(val publicationId: Int, val publicationName: String, val issueId: Int)
