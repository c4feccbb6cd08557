package c.i.b.c.c.l.a

/**
 * The account's payment profile as the payment summary shows it: a credit card, or PayPal with its
 * e-mail address.
 */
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
