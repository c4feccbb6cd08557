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

    fun init(context: Context) {
        networkAvailable = true
        catalog = Catalog(JSONObject(context.assets.open("calnovo_seed.json").bufferedReader().use { it.readText() }))
    }

    internal fun online() {
        if (!networkAvailable) throw NoNetworkException()
    }
}

class NoNetworkException : IOException("No network")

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
    val accounts = json.getJSONArray("accounts").map { Account(it.getString("email"), it.getString("password")) }
}

data class Newsstand(val id: Int, val name: String)
data class Category(val id: Int, val name: String)
data class Publication(val id: Int, val name: String, val categoryId: Int)
data class Issue(val id: Int, val publicationId: Int, val name: String, val price: String, val stories: List<Story>)
data class Story(val id: Int, val title: String, val page: Int)
class Account(val email: String, var password: String)

private fun <T> JSONArray.map(transform: (JSONObject) -> T) = (0 until length()).map { transform(getJSONObject(it)) }
