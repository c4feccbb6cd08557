/*
 * Fetches issue contents and subscription offers from CalnovoSdk on the IO dispatcher and maps the
 * SDK objects into the app's own data classes.
 */
package c.i.b.c.b.d.q

import c.i.b.c.a.r.m.d.CouponDto
import c.i.b.c.a.r.m.d.Price
import c.i.b.c.a.r.m.d.Product
import c.i.b.c.a.r.m.d.Subscription
import c.i.b.c.b.c.IssueTocInformation
import com.calnovo.sdk.CalnovoSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface NewsstandsApiRepository {
  suspend fun getIssueTocInformationList(newsstandId: Int, publicationId: Int): IssueTocInformation?
  suspend fun getSubscriptions(publicationId: Int): List<Subscription>
}

class NewsstandsApiRepositoryImpl : NewsstandsApiRepository {
  override suspend fun getIssueTocInformationList(newsstandId: Int, publicationId: Int) = withContext(Dispatchers.IO) {
    // Returns null when the SDK has no newest issue for that newsstand and publication.
    CalnovoSdk.getNewestIssue(newsstandId, publicationId)?.let { IssueTocInformation(it.id, it.stories) }
  }

  override suspend fun getSubscriptions(publicationId: Int) = withContext(Dispatchers.IO) {
    CalnovoSdk.getPublication(publicationId).subscriptions.map {
      // Each SDK subscription becomes exactly one Price. A CouponDto is created even when
      // campaignCode is null.
      Subscription(it.id, Product(it.name, it.type, it.credits), listOf(Price(it.price, CouponDto(it.campaignCode))),
        it.frequency)
    }
  }
}
