package com.calnovo.sdk

import android.content.Context
import android.content.Intent
import com.calnovo.sdk.domain.model.external.FeaturedArticleInformation
import com.calnovo.sdk.presentation.download.event.DownloadIssueCompletedEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueStartedEvent
import com.calnovo.sdk.presentation.download.event.DownloadIssueStoppedEvent
import com.calnovo.sdk.presentation.download.event.DownloadProgressEvent
import com.calnovo.sdk.reader.ReaderActivity
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * Stand-in for the platform's SDK, the app's one gateway to the platform: its state lives in memory,
 * starting from the seed catalog in stubs/assets each time the app starts.
 */
object CalnovoSdk {
  @Volatile var networkAvailable = true

  lateinit var catalog: Catalog
    private set

  @Volatile var signedInAccount: Account? = null
    private set

  private lateinit var contentDir: File
  private val stopRequests = ConcurrentHashMap.newKeySet<Int>()

  fun init(context: Context) {
    networkAvailable = true
    signedInAccount = null
    contentDir = File(context.filesDir, "issues").apply { mkdirs() }
    catalog = Catalog(JSONObject(context.assets.open("calnovo_seed.json").bufferedReader().use { it.readText() }))
  }

  @Synchronized
  fun signIn(email: String, password: String): Account = online {
    signInAs(catalog.accounts.find { it.email.equals(email, ignoreCase = true) && it.password == password })
  }

  @Synchronized
  fun signInWithFacebook(email: String): Account = online { signInAs(catalog.accounts.find { it.email.equals(email, ignoreCase = true) }) }

  private fun signInAs(account: Account?) =
    (account ?: refuse("invalid_credentials", "The e-mail or password is not correct.")).also { signedInAccount = it }

  fun signOut() {
    signedInAccount = null
  }

  @Synchronized
  fun changePassword(oldPassword: String, newPassword: String) = online {
    val account = signedIn()
    if (account.password != oldPassword) refuse("invalid_old_password", "The current password is not correct.")
    account.password = newPassword
  }

  @Synchronized
  fun getPaymentProfile(): PaymentProfile? = online { signedIn().paymentProfile }

  @Synchronized
  fun savePaymentProfile(profile: PaymentProfile) {
    signedIn().paymentProfile = profile
  }

  @Synchronized
  fun deletePaymentProfile(id: Long) = online {
    val account = signedIn()
    if (account.paymentProfile?.id != id) refuse("payment_profile_not_found", "No payment profile $id.")
    account.paymentProfile = null
  }

  @Synchronized
  fun getAutoRenewableSubscriptions() = online { signedIn().subscriptions.filter { it.autoRenewing } }

  fun purchase(productId: Int): Boolean = online { false }

  fun getNewsstands(): List<Newsstand> = online { catalog.newsstands }

  fun getCategories(newsstandId: Int): List<Category> {
    val categoryIds = newsstand(newsstandId).publicationIds.map { getPublication(it).categoryId }
    return catalog.categories.filter { it.id in categoryIds }
  }

  fun getCategory(categoryId: Int) =
    online { catalog.categories.find { it.id == categoryId } ?: refuse("category_not_found", "No category $categoryId.") }

  fun getCategoryIssues(categoryId: Int): List<Issue> {
    val category = getCategory(categoryId)
    val publicationIds = catalog.publications.filter { it.categoryId == category.id }.map { it.id }
    return catalog.issues.filter { it.publicationId in publicationIds }
  }

  fun getIssue(issueId: Int) = online { issue(issueId) }

  private fun issue(issueId: Int) = catalog.issues.find { it.id == issueId } ?: refuse("issue_not_found", "No issue $issueId.")

  fun getPublication(publicationId: Int) = online {
    catalog.publications.find { it.id == publicationId } ?: refuse("publication_not_found", "No publication $publicationId.")
  }

  fun getIssues(publicationId: Int) = online { catalog.issues.filter { it.publicationId == publicationId } }

  fun getNewestIssue(newsstandId: Int, publicationId: Int): Issue? =
    if (publicationId in newsstand(newsstandId).publicationIds) getIssues(publicationId).lastOrNull() else null

  fun search(query: String) = online {
    catalog.issues.filter { issue ->
      listOf(issue.name, getPublication(issue.publicationId).name).any { it.contains(query.trim(), ignoreCase = true) }
    }
  }

  fun getFeaturedArticles() = online {
    catalog.publications.mapNotNull { publication ->
      getIssues(publication.id).lastOrNull()?.let { issue ->
        issue.stories.firstOrNull()?.let { FeaturedArticleInformation(issue.id, publication.id, it.id, it.title) }
      }
    }
  }

  fun getLendableIssues(newsstandId: Int): List<Int> = newsstand(newsstandId).lending

  fun getIssueAccess(issueId: Int) = online { access(issueId) }

  @Synchronized
  private fun access(issueId: Int): IssueAccess? {
    val account = signedInAccount ?: return null
    return when {
      issueId in account.entitlements -> IssueAccess.ENTITLEMENT
      account.checkouts.any { it.issueId == issueId && it.expires > System.currentTimeMillis() } -> IssueAccess.CHECKOUT
      else -> null
    }
  }

  @Synchronized
  fun checkout(newsstandId: Int, issueId: Int) {
    if (issueId !in getLendableIssues(newsstandId)) refuse("issue_not_lendable", "Issue $issueId is not lent here.")
    val checkouts = signedIn().checkouts
    checkouts.removeAll { it.issueId == issueId }
    checkouts += Checkout(issueId, System.currentTimeMillis() + CHECKOUT_DAYS * 86_400_000L)
  }

  fun openReader(context: Context, issueId: Int, storyId: Int? = null, page: Int? = null) {
    if (signedInAccount?.entitlements?.contains(issueId) != true || !content(issueId).exists()) online()
    val issue = issue(issueId)
    if (access(issueId) == null) notEntitled(issueId)
    if (storyId != null && issue.stories.none { it.id == storyId }) refuse("story_not_found", "No story $storyId.")
    context.startActivity(Intent(context, ReaderActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      .putExtra(ReaderActivity.EXTRA_ISSUE_ID, issueId).putExtra(ReaderActivity.EXTRA_STORY_ID, storyId ?: -1)
      .putExtra(ReaderActivity.EXTRA_PAGE, page ?: -1))
  }

  private fun notEntitled(issueId: Int): Nothing = refuse("issue_not_entitled", "Issue $issueId is not in the library.")

  @Synchronized
  fun getLibrary() = online {
    val account = signedIn()
    val checkouts = account.checkouts.associate { it.issueId to it.expires }
    (account.entitlements + checkouts.keys).distinct().map { id ->
      val issue = issue(id)
      LibraryIssue(issue, catalog.publications.first { it.id == issue.publicationId }.name, checkouts[id],
        id in account.archived, getDownloadedSize(id), account.bookmarks[id] ?: 0)
    }
  }

  @Synchronized
  fun setArchived(issueIds: List<Int>, archived: Boolean) = online {
    val account = signedIn()
    if (archived) account.archived += issueIds else account.archived -= issueIds.toSet()
  }

  @Synchronized
  fun removeCheckout(issueId: Int) = online {
    if (!signedIn().checkouts.removeAll { it.issueId == issueId }) refuse("checkout_not_found", "$issueId is not checked out.")
    content(issueId).delete()
  }

  @Synchronized
  fun deleteContent(issueId: Int, deleteBookmarks: Boolean) {
    content(issueId).delete()
    if (deleteBookmarks) signedIn().bookmarks.remove(issueId)
  }

  fun getDownloadedSize(issueId: Int) = content(issueId).length()

  fun download(issueId: Int) {
    val issue = getIssue(issueId)
    if (access(issueId) == null) notEntitled(issueId)
    stopRequests -= issueId
    val page = issue.stories.joinToString("\n", postfix = "\n") { "${it.page} ${it.title}" }.repeat(200).toByteArray()
    val bus = EventBus.getDefault()
    thread {
      bus.post(DownloadIssueStartedEvent(issueId))
      val part = File(contentDir, "$issueId.part")
      part.outputStream().use { out ->
        for (chunk in 1..DOWNLOAD_CHUNKS) {
          if (stopRequests.remove(issueId)) {
            part.delete()
            bus.post(DownloadIssueStoppedEvent(issueId))
            return@thread
          }
          out.write(page)
          bus.post(DownloadProgressEvent(issueId, chunk * 100 / DOWNLOAD_CHUNKS))
          Thread.sleep(20)
        }
      }
      part.renameTo(content(issueId))
      bus.post(DownloadIssueCompletedEvent(issueId))
    }
  }

  fun stopDownload(issueId: Int) {
    stopRequests += issueId
  }

  private fun content(issueId: Int) = File(contentDir, issueId.toString())

  private fun newsstand(id: Int) = getNewsstands().find { it.id == id } ?: refuse("newsstand_not_found", "No newsstand $id.")

  private fun signedIn() = checkNotNull(signedInAccount) { "No account is signed in" }

  private fun refuse(code: String, description: String): Nothing = throw CalnovoApiException(code, description)

  const val CHECKOUT_DAYS = 14
  private const val DOWNLOAD_CHUNKS = 8

  internal fun online() {
    if (!networkAvailable) throw NoNetworkException()
  }

  private inline fun <T> online(call: () -> T): T {
    online()
    return call()
  }
}

class NoNetworkException : IOException("No network")

class CalnovoApiException(val errorCode: String, val errorDescription: String) : Exception(errorDescription)

class Catalog(json: JSONObject) {
  val newsstands = json.getJSONArray("newsstands").map {
    Newsstand(it.getInt("id"), it.getString("name"), it.getJSONArray("publicationIds").ints(), it.getJSONArray("lending").ints())
  }
  val categories = json.getJSONArray("categories").map { Category(it.getInt("id"), it.getString("name")) }
  val publications = json.getJSONArray("publications").map {
    Publication(it.getInt("id"), it.getString("name"), it.getInt("categoryId"), it.getJSONArray("subscriptions").map { o ->
      SubscriptionOffer(o.getInt("id"), o.getString("name"), o.getInt("type"), o.text("credits")?.toInt(),
        o.getString("frequency"), o.getString("price"), o.text("campaignCode"))
    }, it.optJSONObject("accessBundle")?.let { b -> AccessBundle(b.getInt("id"), b.getString("name"), b.getBoolean("freeTrial")) })
  }
  val issues = json.getJSONArray("issues").map {
    Issue(it.getInt("id"), it.getInt("publicationId"), it.getString("name"), it.getString("price"), it.getString("description"),
      it.getJSONArray("stories").map { s -> Story(s.getInt("id"), s.getString("title"), s.getInt("page")) })
  }
  val accounts = json.getJSONArray("accounts").map {
    val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    Account(it.getString("email"), it.getString("password"), it.optJSONObject("paymentProfile")?.let { p ->
      PaymentProfile(p.getLong("id"), p.getString("provider"), p.text("firstName"), p.text("lastName"),
        p.text("last4"), p.text("email"), p.text("address"), p.text("city"), p.text("provinceCode"),
        p.text("countryCode"))
    }, it.getJSONArray("subscriptions").map { s -> AccountSubscription(s.getString("name"), s.getBoolean("autoRenewing")) },
      it.getJSONArray("entitlements").ints().toMutableList(),
      it.getJSONObject("bookmarks").let { b -> b.keys().asSequence().associate { k -> k.toInt() to b.getInt(k) } }
        .toMutableMap(),
      it.getJSONArray("checkouts").map { c -> Checkout(c.getInt("issueId"), date.parse(c.getString("expires"))!!.time) }
        .toMutableList())
  }
}

data class Newsstand(val id: Int, val name: String, val publicationIds: List<Int> = emptyList(), val lending: List<Int> = emptyList())
data class Category(val id: Int, val name: String)
data class Publication(
  val id: Int, val name: String, val categoryId: Int, val subscriptions: List<SubscriptionOffer>, val accessBundle: AccessBundle?
)
data class SubscriptionOffer(
  val id: Int, val name: String, val type: Int, val credits: Int?, val frequency: String, val price: String, val campaignCode: String?
)
data class AccessBundle(val id: Int, val name: String, val freeTrial: Boolean)
data class Issue(
  val id: Int, val publicationId: Int, val name: String, val price: String, val description: String, val stories: List<Story>
)
data class Story(val id: Int, val title: String, val page: Int)
class Account(
  val email: String, var password: String, var paymentProfile: PaymentProfile?, val subscriptions: List<AccountSubscription>,
  val entitlements: MutableList<Int>, val bookmarks: MutableMap<Int, Int>, val checkouts: MutableList<Checkout>,
  val archived: MutableSet<Int> = mutableSetOf()
)
data class Checkout(val issueId: Int, val expires: Long)
data class LibraryIssue(
  val issue: Issue, val publicationName: String, val checkoutExpires: Long?, val archived: Boolean, val downloadedSize: Long,
  val bookmarks: Int
)
enum class IssueAccess { ENTITLEMENT, CHECKOUT }
data class PaymentProfile(
  val id: Long, val provider: String, val firstName: String?, val lastName: String?, val last4: String?,
  val email: String?, val address: String?, val city: String?, val provinceCode: String?, val countryCode: String?
)
data class AccountSubscription(val name: String, val autoRenewing: Boolean)

private fun <T> JSONArray.map(transform: (JSONObject) -> T) = (0 until length()).map { transform(getJSONObject(it)) }

private fun JSONArray.ints() = (0 until length()).map { getInt(it) }

private fun JSONObject.text(name: String) = if (isNull(name)) null else getString(name)
