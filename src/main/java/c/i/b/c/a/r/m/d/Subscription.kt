/*
 * Data shapes for a subscription offer: its product, an optional list of prices with coupon
 * campaign codes, and a renewal frequency.
 */
package c.i.b.c.a.r.m.d

data class Subscription(val id: Int, val product: Product, val prices: List<Price>?, val renewalFrequency: String)

data class Product(val name: String, val type: Int, val credits: Int?)

data class Price(val amount: String, val couponDto: CouponDto?)

data class CouponDto(val campaignCode: String?)
