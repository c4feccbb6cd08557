package c.i.b.c.a.r.m.d

/**
 * A subscription offer of a publication, as the platform's API gives it.
 */
data class Subscription(val id: Int, val product: Product, val prices: List<Price>?, val renewalFrequency: String)

/** [type]: 1 single issue, 2 a count of issues ([credits]), 3 a time, 4 access. */
data class Product(val name: String, val type: Int, val credits: Int?)

data class Price(val amount: String, val couponDto: CouponDto?)

data class CouponDto(val campaignCode: String?)
