/*
 * Backs the magazine profile screen: it forwards reading actions to the SDK repository, fetches
 * recommendations and issue contents only when configuration allows, and reports user clicks.
 * Click reporting takes two paths. Synchronous events go to the analytics repository as
 * SparseArrays keyed by string resource ids. Fire-and-forget coroutines, started through
 * CoroutineUtils with the injected dispatchers, report to the recommendations interactor. Public
 * track methods may do both, and the launched work is not awaited, so it can finish after the
 * synchronous events or not at all if its call fails.
 */
package c.i.b.c.b.b

import android.util.SparseArray
import com.calnovo.analytics.EventLogger
import c.i.a.b.b.AnalyticsRepository
import c.i.b.c.a.r.m.d.Recommendation
import c.i.b.c.a.r.m.d.Subscription
import c.i.b.c.b.c.IssueTocInformation
import c.i.b.c.b.d.c.NewsstandsDatabaseRepository
import c.i.b.c.b.d.j.ResourcesRepository
import c.i.b.c.b.d.k.CalnovoSdkRepository
import c.i.b.c.b.d.q.NewsstandsApiRepository
import c.i.b.c.c.e.e.StringUtils
import c.i.b.c.c.g.a.RecommendationItem
import c.i.b.c.c.g.b.PurchaseMode
import c.i.c.h.a.CoroutineDispatchers
import c.i.c.h.a.CoroutineUtils
import c.i.d.g.a.ConfigurationRepository
import com.audiencemedia.app316.R

/**
 * The first three arguments of every recommendations request. RECOMMENDATIONS_SCENARIO is also
 * sent with the shown-recommendations and recommendation-click events, so all three report the
 * same scenario.
 */
private const val RECOMMENDATIONS_MATCH = 25
private const val RECOMMENDATIONS_RULE = 1
private const val RECOMMENDATIONS_SCENARIO = "A_ITEM_YMAL"

internal class MagazineProfileInteractorImpl(
        private val configurationRepository: ConfigurationRepository,
        private val recommendationsInteractor: RecommendationsInteractor,
        private val calnovoSdkRepository: CalnovoSdkRepository,
        private val calnovoAnalyticsRepository: AnalyticsRepository,
        private val resourcesRepository: ResourcesRepository,
        private val newsstandsDatabaseRepository: NewsstandsDatabaseRepository,
        private val newsstandsApiRepository: NewsstandsApiRepository,
        private val coroutineDispatchers: CoroutineDispatchers
) : MagazineProfileInteractor {

    /**
     * Only reads the configuration flag; nothing here checks it before the purchase tracking below
     * runs.
     */
    override fun shouldHandleGooglePurchase(): Boolean = configurationRepository.isGooglePurchaseEnabled()

    override suspend fun openStoryById(storyId: Int, issueId: Int) {
        calnovoSdkRepository.openStoryById(storyId, issueId)
    }

    /**
     * Opens the reader before any tracking, so a failure in the SDK call ends the method and
     * nothing is logged. The click event is logged synchronously, and the read event is only
     * launched.
     */
    override suspend fun openReader(issueId: Int, publicationId: Int, isCheckout: Boolean) {
        calnovoSdkRepository.openReader(issueId)

        trackOpenIssueClickEvent(issueId, publicationId.toString(), isCheckout)
        // The issue id is what fills the storyInformationId parameter of trackReadEventYusp.
        trackReadEventYusp(issueId, publicationId)
    }

    override suspend fun getRecommendations(publicationId: Int): List<Recommendation>? =
            when {
                // Returns null rather than an empty list when recommendations are switched off, so
                // callers can tell "disabled" apart from "no results".
                !recommendationsInteractor.getAreRecommendationsEnabled() -> null
                else -> recommendationsInteractor.getRecommendations(
                        publicationId,
                        RECOMMENDATIONS_MATCH,
                        RECOMMENDATIONS_RULE,
                        RECOMMENDATIONS_SCENARIO)
            }

    /**
     * Returns null without touching either repository when newsstands are disabled.
     */
    override suspend fun getIssueTocInformationList(publicationId: Int): IssueTocInformation? {
        return if (configurationRepository.isNewsstandsDisabled()) {
            null
        } else {
            // The current newsstand's id is read from the database and then scopes the API lookup,
            // so both calls suspend in that order.
            newsstandsDatabaseRepository.getCurrentNewsstand().id.let { newsstandId ->
                newsstandsApiRepository.getIssueTocInformationList(newsstandId, publicationId)
            }
        }
    }

    override fun trackOpenTocListClickEvent(issueId: Int, publicationId: Int) {
        val values = SparseArray<String>().apply {
            put(R.string.an_param_publication_id, publicationId.toString())
            put(R.string.an_param_issue_id, issueId.toString())
            // The list type is a fixed value resolved through the analytics repository, not
            // through resourcesRepository.
            put(R.string.an_param_list_type, calnovoAnalyticsRepository.getValue(R.string.an_value_issue_profile_list_type_articles))
        }
        calnovoAnalyticsRepository.logEvent(R.string.an_click_issue_profile_view_all, values)
    }

    override fun trackOnOpenCategoryClick(issueId: String, publicationId: String) {
        val values = SparseArray<String>().apply {
            put(R.string.an_param_issue_id, issueId)
            put(R.string.an_param_publication_id, publicationId)
        }
        calnovoAnalyticsRepository.logEvent(R.string.an_click_issue_category, values)
    }

    override fun trackClickCheckout(publicationId: Int, issueId: Int, publicationName: String) {
        val extraParams = SparseArray<String>().apply {
            put(R.string.an_param_publication_id, publicationId.toString())
            put(R.string.an_param_issue_id, issueId.toString())
            put(R.string.an_param_publication_name, publicationName)
        }
        // Uses logDetailedEvent, like the access-bundle tracking, where the other click events
        // here use logEvent.
        calnovoAnalyticsRepository.logDetailedEvent(R.string.an_click_issue_add_library, extraParams)
    }

    override fun trackOpenIssueMoreInfoEvent(issueId: Int, publicationId: Int) {
        val values = SparseArray<String>().apply {
            put(R.string.an_param_publication_id, publicationId.toString())
            put(R.string.an_param_issue_id, issueId.toString())
        }
        calnovoAnalyticsRepository.logEvent(R.string.an_click_issue_detail_more, values)
    }

    override fun trackOpenIssueProfileEvent(issueId: Int, publicationId: Int, publicationName: String, sourceScreen: String) {
        // Unlike the other events, this map is keyed by the resolved strings, not resource ids,
        // and is sent straight to EventLogger instead of the analytics repository.
        val params = hashMapOf(resourcesRepository.getString(R.string.an_param_publication_id) to publicationId.toString(),
                resourcesRepository.getString(R.string.an_param_publication_name) to publicationName,
                resourcesRepository.getString(R.string.an_param_issue_id) to issueId.toString(),
                resourcesRepository.getString(R.string.an_param_source_screen) to sourceScreen
        )
        EventLogger.trackEvent(resourcesRepository.getString(R.string.an_event_open_issue_profile), params)
        // Also reports a view of the publication to the recommendations interactor without waiting
        // for it.
        trackViewEventYusp(publicationId)
    }

    override fun trackClickIssueProfileCard(publicationId: Int, issueId: Int, cardPosition: Int, listName: String, sourceScreen: String, articleId: Int?) {
        val extraParams = SparseArray<String>().apply {
            put(R.string.an_param_publication_id, publicationId.toString())
            put(R.string.an_param_issue_id, issueId.toString())
            // The article id is added only when given, and under an SDK-prefixed key.
            articleId?.toString()?.let { put(R.string.zsdk_an_param_article_id, it) }
            put(R.string.an_param_clicked_card_position, cardPosition.toString())
            put(R.string.an_param_clicked_list_name, listName)
            put(R.string.an_param_source_screen, sourceScreen)
        }
        calnovoAnalyticsRepository.logEvent(R.string.an_click_issue_profile_card, extraParams)
        // The recommendation click is a case-sensitive substring match: "Recommended for you"
        // counts, "recommended" does not. No story id is sent.
        if (listName.contains("Recommended")) trackRecClickEventYusp(RECOMMENDATIONS_SCENARIO, publicationId, null)
    }

    override fun trackClickAycrAccessBundle(
            productId: Int,
            publicationId: Int,
            publicationName: String,
            isFreeTrial: Boolean,
            sourceScreen: String
    ) {
        val extraParams = SparseArray<String>().apply {
            put(R.string.an_param_publication_id, publicationId.toString())
            // The product id is reported under the issue id parameter.
            put(R.string.an_param_issue_id, productId.toString())
            put(R.string.an_param_publication_name, publicationName)
            put(R.string.an_param_free_trial, isFreeTrial.toString())
            put(R.string.an_param_source_screen, sourceScreen)
            put(R.string.an_param_item_type, resourcesRepository.getString(R.string.an_param_item_type_access_bundle))
            put(R.string.an_param_subscription_type, SubscriptionType.Access.name)
        }
        // The same parameter set is logged twice, first as the access-bundle event and then as the
        // generic purchase event.
        calnovoAnalyticsRepository.logDetailedEvent(R.string.an_click_issue_purchase_access_bundle, extraParams)
        calnovoAnalyticsRepository.logDetailedEvent(R.string.an_click_issue_purchase, extraParams)
    }

    override fun trackClickPurchase(
            issueId: Int,
            publicationId: Int,
            productType: Int,
            publicationName: String,
            subscription: Subscription?,
            frequency: String,
            purchaseMode: PurchaseMode,
            bannerCampaignId: String?,
            sourceScreen: String
    ) {
        // Any purchase mode other than single issue or subscription logs nothing at all.
        when (purchaseMode) {
            PurchaseMode.SINGLE_ISSUE -> trackOnClickSingleIssueEvents(
                    issueId = issueId,
                    publicationId = publicationId,
                    productType = productType,
                    sourceScreen = sourceScreen
            )
            PurchaseMode.SUBSCRIPTION -> trackOnClickSubscriptionEvents(
                    issueId = issueId,
                    publicationId = publicationId,
                    productType = productType,
                    subscription = subscription,
                    bannerCampaignId = bannerCampaignId,
                    renewalFrequency = frequency,
                    sourceScreen = sourceScreen
            )
            else -> {
            }
        }
    }

    /**
     * Takes the publication id already as a String, as produced by openReader. The access type
     * value is chosen by isCheckout.
     */
    private fun trackOpenIssueClickEvent(issueId: Int, publicationId: String, isCheckout: Boolean) {
        SparseArray<String>().apply {
            put(R.string.an_param_publication_id, publicationId)
            put(R.string.an_param_issue_id, issueId.toString())
            val accessType = if (isCheckout) {
                calnovoAnalyticsRepository.getValue(R.string.an_value_access_type_checkout)
            } else {
                calnovoAnalyticsRepository.getValue(R.string.an_value_access_type_entitlement)
            }
            put(R.string.an_param_access_type, accessType)
        }.also {
            calnovoAnalyticsRepository.logEvent(R.string.an_click_issue_profile_read, it)
        }
    }

    /**
     * The buy-init event is launched before the synchronous events and carries the real issue id,
     * unlike the subscription path.
     */
    private fun trackOnClickSingleIssueEvents(issueId: Int, publicationId: Int, productType: Int, sourceScreen: String) {
        trackBuyInitEventYusp(publicationId, issueId, productType)

        val values = SparseArray<String>().apply {
            put(R.string.an_param_issue_id, issueId.toString())
            put(R.string.an_param_publication_id, publicationId.toString())
        }
        // Order matters here. The buy event is logged with only the two ids, and the same array is
        // then extended before the purchase event. Moving these puts above the first logEvent
        // would change the buy event's payload.
        calnovoAnalyticsRepository.logEvent(R.string.an_click_issue_profile_buy, values)
        values.put(R.string.an_param_source_screen, sourceScreen)
        values.put(R.string.an_param_item_type, resourcesRepository.getString(R.string.an_param_item_type_single_issue))
        calnovoAnalyticsRepository.logEvent(R.string.an_click_issue_purchase, values)
    }

    /**
     * issueId is nullable so that the subscription path can report a buy-init without an issue.
     */
    private fun trackBuyInitEventYusp(publicationId: Int, issueId: Int?, productType: Int) {
        CoroutineUtils.launch({
            recommendationsInteractor.trackBuyInitEvent(publicationId, issueId, productType)
        }, coroutineDispatchers = coroutineDispatchers)
    }

    private fun trackOnClickSubscriptionEvents(
            issueId: Int,
            publicationId: Int,
            productType: Int,
            subscription: Subscription?,
            bannerCampaignId: String?,
            renewalFrequency: String,
            sourceScreen: String
    ) {
        trackBuyInitEventYusp(publicationId = publicationId, issueId = null, productType = productType)
        SparseArray<String>().apply {
            put(R.string.an_param_issue_id, issueId.toString())
            put(R.string.an_param_publication_id, publicationId.toString())
            put(R.string.an_param_item_type, resourcesRepository.getString(R.string.an_param_item_type_subscription))

            put(R.string.an_param_source_screen, sourceScreen)
            // The branches exclude each other. When a non-empty bannerCampaignId is given, the
            // subscription name, type, renewal frequency and issue count are not recorded, even if
            // a subscription is present.
            when {
                !StringUtils.isEmptyOrNull(bannerCampaignId) -> put(R.string.an_param_banner_campaign_id, bannerCampaignId)
                subscription != null -> {
                    // if no bannerCampaignId, try to set campaign_code
                    subscription.prices?.firstOrNull()?.couponDto?.campaignCode?.takeUnless { StringUtils.isEmptyOrNull(it) }?.let {
                        put(R.string.an_param_banner_campaign_id, it)
                    }

                    // set subscription values if available
                    put(R.string.an_param_subscription_name, subscription.product.name)
                    // The numeric product type is mapped through SubscriptionType, so type 3 is
                    // reported as "Time".
                    put(R.string.an_param_subscription_type, SubscriptionType.getType(subscription.product.type).name)
                    put(R.string.an_param_renewal_frequency, renewalFrequency)
                    // A null credit count is reported as "1".
                    put(R.string.an_param_campaign_num_issues, (subscription.product.credits ?: 1).toString())
                }
            }
        }.also {
            it.put(R.string.an_param_source_screen, sourceScreen)
            // Both events get the identical array, which now also holds the subscription fields,
            // if any.
            calnovoAnalyticsRepository.logEvent(R.string.an_click_issue_profile_subscribe, it)
            calnovoAnalyticsRepository.logEvent(R.string.an_click_issue_purchase, it)
        }
    }

    /**
     * Only the publication ids of the shown items are reported, in list order. The mapping itself
     * runs inside the launched coroutine.
     */
    override fun trackShowRecommendActionEventYusp(recommendations: List<RecommendationItem>) {
        CoroutineUtils.launch({
            val publicationIds = recommendations.map { it.publicationId }
            recommendationsInteractor.trackShowRecommendActionEvent(RECOMMENDATIONS_SCENARIO, publicationIds)
        }, coroutineDispatchers = coroutineDispatchers)
    }

    private fun trackViewEventYusp(publicationId: Int) {
        CoroutineUtils.launch({
            recommendationsInteractor.trackViewEvent(publicationId)
        }, coroutineDispatchers = coroutineDispatchers)
    }

    /**
     * The interactor receives publicationId first and the story id second, the reverse of this
     * helper's parameter order.
     */
    private fun trackReadEventYusp(storyInformationId: Int, publicationId: Int) {
        CoroutineUtils.launch({
            recommendationsInteractor.trackReadEvent(publicationId, storyInformationId)
        }, coroutineDispatchers = coroutineDispatchers)
    }

    private fun trackRecClickEventYusp(scenario: String, publicationId: Int, storyInformationId: Int?) {
        CoroutineUtils.launch({
            recommendationsInteractor.trackRecClickEvent(scenario, publicationId, storyInformationId)
        }, coroutineDispatchers = coroutineDispatchers)
    }

    /**
     * Turns a subscription product's numeric type into the name sent as the subscription type
     * parameter.
     */
    enum class SubscriptionType {
        SingleIssue,
        Access,
        Time,
        Count;

        companion object {
            /**
             * Only codes 2, 3 and 4 have their own entries. Every other value, including 0, 1 and
             * negatives, falls back to SingleIssue.
             */
            fun getType(type: Int) = when (type) {
                2 -> Count
                3 -> Time
                4 -> Access
                else -> SingleIssue
            }
        }
    }
}
