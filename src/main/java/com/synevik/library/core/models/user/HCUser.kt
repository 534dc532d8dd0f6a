/*
 * Holds the user profile that is serialized with Gson and sent as a nested map of the form data →
 * type "customer" → attributes. Instances are made through Builder, the build lambda, createEmpty
 * or fromMap. Builder only carries the six editable fields; the other fields start null and
 * blocked starts false. merge copies non-null values from another user into this one in place.
 */
package com.synevik.library.core.models.user

import com.google.gson.annotations.SerializedName

class HCUser private constructor(

    @SerializedName("company")
    var company: String?,

    @SerializedName("custom_data")
    var customData: Map<String, Any>?,

    @SerializedName("email")
    var email: String?,

    @SerializedName("firedTriggers")
    var firedTriggers: List<String>?,

    @SerializedName("first_seen")
    var firstSeen: String?,

    @SerializedName("name")
    var name: String?,

    @SerializedName("phone")
    var phone: String?,

    @SerializedName("referrer")
    var referrer: String?,

    @SerializedName("source")
    var source: String?,

    @SerializedName("user_id")
    var userId: String?,

    @SerializedName("blocked")
    var blocked: Boolean?,
) {

    /**
     * Defaults to -1 and is not checked by isEmpty or shown by toString.
     */
    @SerializedName("id")
    var serverId: Int = -1

    /**
     * A blocked value of false counts as empty, so createEmpty's result passes this check.
     * serverId is ignored.
     */
    fun isEmpty(): Boolean =
        company == null &&
        customData == null &&
        email == null &&
        firedTriggers == null &&
        firstSeen == null &&
        name == null &&
        phone == null &&
        referrer == null &&
        source == null &&
        userId == null &&
        (blocked == null || blocked == false)

    fun toHashMap(): HashMap<String, Any> {
        // These four keys are always present, even when their values are null.
        val attributesMap: HashMap<String, Any?> = hashMapOf(
            "user_id" to userId,
            "name" to name,
            "email" to email,
            "company" to company,
        )

        // phone and custom_data are added only when they are non-null.
        phone?.let { attributesMap["phone"] = it }
        customData?.let { attributesMap["custom_data"] = it }

        return hashMapOf(
            "data" to hashMapOf(
                "type" to "customer",
                "attributes" to attributesMap,
            ),
        )
    }

    /**
     * Rebuilds the whole map on every read and then extracts the attributes entry through casts.
     */
    val attributesMap: Map<String, Any?>?
        get() = (this.toHashMap()["data"] as? Map<String, Any>)?.get("attributes") as? Map<String, Any?>

    /**
     * Mutates and returns this user. Null fields in the argument leave the current value alone.
     * userId and the server-set fields are never merged.
     */
    fun merge(user: HCUser): HCUser {
        user.name?.let { this.name = it }
        user.email?.let { this.email = it }
        user.phone?.let { this.phone = it }
        user.company?.let { this.company = it }
        // On clashing keys the incoming value wins: {a=1} merged with {a=2, b=3} gives {a=2, b=3}.
        user.customData?.let { input ->
            this.customData = this.customData?.plus(input) ?: input
        }

        return this
    }

    override fun toString(): String {
        return "HCUser(company=$company, customData=$customData, email=$email, firedTriggers=$firedTriggers, firstSeen=$firstSeen, name=$name, phone=$phone, referrer=$referrer, source=$source, userId=$userId)"
    }

    /**
     * Fields the builder does not carry are set to null, and blocked is set to false.
     */
    private constructor(builder: Builder) : this(
        company = builder.company,
        customData = builder.customData,
        email = builder.email,
        firedTriggers = null,
        firstSeen = null,
        name = builder.name,
        phone = builder.phone,
        referrer = null,
        source = null,
        userId = builder.userId,
        blocked = false,
    )

    class Builder @JvmOverloads constructor(val user: HCUser? = null) {
        var customData: Map<String, Any>? = null
        var email: String? = null
        var name: String? = null
        var phone: String? = null
        var company: String? = null
        var userId: String? = null

        // Copies only the six builder fields from the given user, so a rebuilt user loses any
        // server-set fields.
        init {
            user?.let {
                customData = user.customData
                email = user.email
                name = user.name
                phone = user.phone
                company = user.company
                userId = user.userId
            }
        }

        fun withName(value: String) = apply { this.name = value }
        fun withEmail(value: String) = apply { this.email = value }
        fun withPhone(value: String) = apply { this.phone = value }
        fun withCompany(value: String) = apply { this.company = value }
        fun withUserId(value: String) = apply { this.userId = value }
        fun withCustomData(value: Map<String, Any>?) = apply { this.customData = value }

        fun build() = HCUser(this)
    }

    companion object {

        fun build(block: Builder.() -> Unit): HCUser {
            return Builder().apply(block).build()
        }

        @JvmStatic
        fun createEmpty(): HCUser {
            return Builder().build()
        }

        /**
         * Removes the known keys from the caller's map, so the argument is changed. For example,
         * {name=Ann, plan=pro} gives name "Ann", custom data {plan=pro}, and leaves only "plan" in
         * the map.
         */
        fun fromMap(data: MutableMap<String, String>): HCUser {
            val name = data["name"]; data.remove("name")
            val email = data["email"]; data.remove("email")
            val phone = data["phone"]; data.remove("phone")
            val company = data["company"]; data.remove("company")

            // Every key left over after the known fields becomes custom data
            val customData = data.keys.fold(HashMap<String, Any?>()) { acc, key ->
                acc[key] = data[key]
                return@fold acc
            } as HashMap<String, Any>

            return HCUser.Builder().apply {
                name?.let { withName(it) }
                email?.let { withEmail(it) }
                phone?.let { withPhone(it) }
                company?.let { withCompany(it) }
                // Custom data is always set, even as an empty map, so a user built from an empty
                // map is not isEmpty.
                withCustomData(customData)
            }.build()
        }
    }
}
