/*
 * Connects the recommendation feature to Yusp. A boolean resource says whether the feature is on.
 * getRecommendations asks Yusp for publication ids and adds each one's name and last issue from
 * CalnovoSdk. The track methods send typed events (VIEW, READ, BUY_INIT, REC_SHOW, REC_CLICK),
 * each with a publication id and optional string parameters.
 */
package c.i.b.c.b.b

import android.content.Context
import c.i.b.c.a.r.m.d.Recommendation
import com.audiencemedia.app316.R
import com.calnovo.sdk.CalnovoSdk
import com.calnovo.yusp.Yusp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface RecommendationsInteractor {
  fun getAreRecommendationsEnabled(): Boolean
  suspend fun getRecommendations(publicationId: Int, match: Int, rule: Int, scenario: String): List<Recommendation>
  fun trackViewEvent(publicationId: Int)
  fun trackReadEvent(publicationId: Int, storyInformationId: Int)
  fun trackBuyInitEvent(publicationId: Int, issueId: Int?, productType: Int)
  fun trackShowRecommendActionEvent(scenario: String, publicationIds: List<Int>)
  fun trackRecClickEvent(scenario: String, publicationId: Int, storyInformationId: Int?)
}

class RecommendationsInteractorImpl(private val context: Context) : RecommendationsInteractor {
  override fun getAreRecommendationsEnabled() = context.resources.getBoolean(R.bool.recommendations_enabled)

  override suspend fun getRecommendations(publicationId: Int, match: Int, rule: Int, scenario: String) =
    withContext(Dispatchers.IO) {
      // Runs on IO because every returned id makes two blocking SDK lookups. If a publication has
      // no issues, last() throws and the whole call ends with that exception.
      Yusp.recommend(publicationId, match).map { id ->
        Recommendation(id, CalnovoSdk.getPublication(id).name, CalnovoSdk.getIssues(id).last().id)
      }
    }

  override fun trackViewEvent(publicationId: Int) = Yusp.send("VIEW", publicationId)

  override fun trackReadEvent(publicationId: Int, storyInformationId: Int) =
    Yusp.send("READ", publicationId, mapOf("storyId" to storyInformationId.toString()))

  override fun trackBuyInitEvent(publicationId: Int, issueId: Int?, productType: Int) =
    Yusp.send("BUY_INIT", publicationId, listOfNotNull(issueId?.let { "issueId" to it.toString() },
      "productType" to productType.toString()).toMap())

  override fun trackShowRecommendActionEvent(scenario: String, publicationIds: List<Int>) =
    publicationIds.forEach { Yusp.send("REC_SHOW", it, mapOf("scenario" to scenario)) }

  override fun trackRecClickEvent(scenario: String, publicationId: Int, storyInformationId: Int?) =
    Yusp.send("REC_CLICK", publicationId, listOfNotNull("scenario" to scenario,
      storyInformationId?.let { "storyId" to it.toString() }).toMap())
}
