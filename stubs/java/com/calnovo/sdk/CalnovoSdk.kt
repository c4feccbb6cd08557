package com.calnovo.sdk

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * Stand-in for the platform's SDK, the app's one gateway to the platform: its state lives in memory,
 * starting from the seed catalog in stubs/assets each time the app starts.
 */
object CalnovoSdk {
    /**
     * A test sets it false: every call then fails as with no network.
     */
    @Volatile var networkAvailable = true

    lateinit var catalog: Catalog
        private set

    @Volatile var signedInAccount: Account? = null
        private set

    fun init(context: Context) {
        networkAvailable = true
        signedInAccount = null
        catalog = Catalog(JSONObject(context.assets.open("calnovo_seed.json").bufferedReader().use { it.readText() }))
    }

    @Synchronized
    fun signIn(email: String, password: String): Account {
        online()
        return (catalog.accounts.find { it.email.equals(email, ignoreCase = true) && it.password == password }
            ?: throw CalnovoApiException("invalid_credentials", "The email or password is not correct."))
            .also { signedInAccount = it }
    }

    /**
     * Changes the signed-in account's password once [oldPassword] matches the stored one.
     */
    @Synchronized
    fun changePassword(oldPassword: String, newPassword: String) {
        online()
        val account = signedIn()
        if (account.password != oldPassword) {
            throw CalnovoApiException("invalid_old_password", "The current password is not correct.")
        }
        account.password = newPassword
    }

    @Synchronized
    fun getPaymentProfile(): PaymentProfile? {
        online()
        return signedIn().paymentProfile
    }

    /**
     * Where the payment provider's form saves the details that it was given.
     */
    @Synchronized
    fun savePaymentProfile(profile: PaymentProfile) {
        signedIn().paymentProfile = profile
    }

    @Synchronized
    fun deletePaymentProfile(id: Long) {
        online()
        val account = signedIn()
        if (account.paymentProfile?.id != id) {
            throw CalnovoApiException("payment_profile_not_found", "No payment profile $id on this account.")
        }
        account.paymentProfile = null
    }

    @Synchronized
    fun getAutoRenewableSubscriptions(): List<AccountSubscription> {
        online()
        return signedIn().subscriptions.filter { it.autoRenewing }
    }

    private fun signedIn() = checkNotNull(signedInAccount) { "No account is signed in" }

    internal fun online() {
        if (!networkAvailable) throw NoNetworkException()
    }
}

class NoNetworkException : IOException("No network")

/**
 * The platform refused a request: its error code and description.
 */
class CalnovoApiException(val errorCode: String, val errorDescription: String) : Exception(errorDescription)

class Catalog(json: JSONObject) {
    val newsstands = json.getJSONArray("newsstands").map { Newsstand(it.getInt("id"), it.getString("name")) }
    val categories = json.getJSONArray("categories").map { Category(it.getInt("id"), it.getString("name")) }
    val publications = json.getJSONArray("publications").map {
        Publication(it.getInt("id"), it.getString("name"), it.getInt("categoryId"))
    }
    val issues = json.getJSONArray("issues").map {
        Issue(it.getInt("id"), it.getInt("publicationId"), it.getString("name"), it.getString("price"),
            it.getJSONArray("stories").map { s -> Story(s.getInt("id"), s.getString("title"), s.getInt("page")) })
    }
    val accounts = json.getJSONArray("accounts").map {
        Account(it.getString("email"), it.getString("password"), it.optJSONObject("paymentProfile")?.let { p ->
            PaymentProfile(p.getLong("id"), p.getString("provider"), p.text("firstName"), p.text("lastName"),
                p.text("last4"), p.text("email"), p.text("address"), p.text("city"), p.text("provinceCode"),
                p.text("countryCode"))
        }, it.getJSONArray("subscriptions").map { s -> AccountSubscription(s.getString("name"), s.getBoolean("autoRenewing")) })
    }
}

data class Newsstand(val id: Int, val name: String)
data class Category(val id: Int, val name: String)
data class Publication(val id: Int, val name: String, val categoryId: Int)
data class Issue(val id: Int, val publicationId: Int, val name: String, val price: String, val stories: List<Story>)
data class Story(val id: Int, val title: String, val page: Int)
class Account(
    val email: String,
    var password: String,
    var paymentProfile: PaymentProfile?,
    val subscriptions: List<AccountSubscription>
)
data class PaymentProfile(
    val id: Long, val provider: String, val firstName: String?, val lastName: String?, val last4: String?,
    val email: String?, val address: String?, val city: String?, val provinceCode: String?, val countryCode: String?
)
data class AccountSubscription(val name: String, val autoRenewing: Boolean)

private fun <T> JSONArray.map(transform: (JSONObject) -> T) = (0 until length()).map { transform(getJSONObject(it)) }

private fun JSONObject.text(name: String) = if (isNull(name)) null else getString(name)
