/*
 * Display shape of a saved payment method. Every field except id may be null.
 */
package c.i.b.c.c.l.a

data class UserPaymentProfileView(
  val id: Long,
  val provider: String?,
  val firstName: String?,
  val lastName: String?,
  val last4: String?,
  val emailPaypal: String?,
  val address: String?,
  val city: String?,
  val provinceCode: String?,
  val countryCode: String?
)
