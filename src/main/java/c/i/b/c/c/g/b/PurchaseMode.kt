/*
 * Tells buying a single issue apart from buying a subscription.
 */
package c.i.b.c.c.g.b

enum class PurchaseMode {
  SINGLE_ISSUE,
  SUBSCRIPTION
}
