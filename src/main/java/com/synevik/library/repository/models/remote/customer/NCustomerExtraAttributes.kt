/*
 * Holds a customer's profile attributes as Gson reads them from JSON, each property bound through
 * @SerializedName to a flat key such as "customer.email" or "customer.customData.Rating". The dots
 * are part of the key string, so Gson matches only a JSON property whose name literally contains
 * them, not a nested customer object. The class has no methods: an instance is built by
 * deserialisation and its properties are then read. Only email, firstSeen, locale and My custom
 * attribute are typed String, unsubscribed and blocked Boolean, and sessions Int; every other
 * property is Any? and keeps whatever JSON shape arrives.
 */
package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin on the JVM also emits a no-argument
 * constructor, which Gson uses; a key missing from the JSON keeps its default, so a reply without
 * "customer.sessions" leaves customerSessions at 0. For an Any? property Gson's Object adapter
 * yields a String, Boolean, List, Map or, under its default number policy, a Double, so
 * "customer.customData.age": 30 arrives as 30.0. An absent key leaves the fresh Any() placeholder,
 * while an explicit JSON null stores null, so the two cases stay distinguishable. Each default
 * builds a new Any(), so two instances that rely on those defaults are unequal under the generated
 * equals.
 */
data class NCustomerExtraAttributes(
    @SerializedName("customer.email")
    val customerEmail: String = "",
    @SerializedName("customer.userId")
    val customerUserId: Any? = Any(),
    @SerializedName("customer.company")
    val customerCompany: Any? = Any(),
    @SerializedName("customer.phone")
    val customerPhone: Any? = Any(),
    @SerializedName("customer.firstSeen")
    val customerFirstSeen: String = "",
    @SerializedName("customer.unsubscribed")
    val customerUnsubscribed: Boolean = false,
    @SerializedName("customer.referrer")
    val customerReferrer: Any? = Any(),
    @SerializedName("customer.source")
    val customerSource: Any? = Any(),
    @SerializedName("customer.sessions")
    val customerSessions: Int = 0,
    @SerializedName("customer.hostname")
    val customerHostname: Any? = Any(),
    @SerializedName("customer.lastPage")
    val customerLastPage: Any? = Any(),
    @SerializedName("customer.locale")
    val customerLocale: String = "",
    @SerializedName("customer.lastSeen")
    val customerLastSeen: Any? = Any(),
    @SerializedName("customer.firstLaunch")
    val customerFirstLaunch: Any? = Any(),
    @SerializedName("customer.blocked")
    val customerBlocked: Boolean = false,
    @SerializedName("customer.customData.CUSTOM_TIME")
    val customerCustomDataCUSTOMTIME: Any? = Any(),
    @SerializedName("customer.customData.CustomKey1")
    val customerCustomDataCustomKey1: Any? = Any(),
    @SerializedName("customer.customData.CustomKey2")
    val customerCustomDataCustomKey2: Any? = Any(),
    @SerializedName("customer.customData.CustomKey3")
    val customerCustomDataCustomKey3: Any? = Any(),
    @SerializedName("customer.customData.Data")
    val customerCustomDataData: Any? = Any(),
    @SerializedName("customer.customData.Field1")
    val customerCustomDataField1: Any? = Any(),
    @SerializedName("customer.customData.Field154")
    val customerCustomDataField154: Any? = Any(),
    @SerializedName("customer.customData.Field2")
    val customerCustomDataField2: Any? = Any(),
    @SerializedName("customer.customData.Field3")
    val customerCustomDataField3: Any? = Any(),
    @SerializedName("customer.customData.Re")
    val customerCustomDataRe: Any? = Any(),
    @SerializedName("customer.customData.age")
    val customerCustomDataAge: Any? = Any(),
    @SerializedName("customer.customData.gffField1")
    val customerCustomDataGffField1: Any? = Any(),
    @SerializedName("customer.customData.height")
    val customerCustomDataHeight: Any? = Any(),
    @SerializedName("customer.customData.length")
    val customerCustomDataLength: Any? = Any(),
    @SerializedName("customer.customData.locallUserId")
    val customerCustomDataLocallUserId: Any? = Any(),
    @SerializedName("customer.customData.money_spent")
    val customerCustomDataMoneySpent: Any? = Any(),
    @SerializedName("customer.customData.name1")
    val customerCustomDataName1: Any? = Any(),
    @SerializedName("customer.customData.name2")
    val customerCustomDataName2: Any? = Any(),
    @SerializedName("customer.customData.name3")
    val customerCustomDataName3: Any? = Any(),
    @SerializedName("customer.customData.name4")
    val customerCustomDataName4: Any? = Any(),
    @SerializedName("customer.customData.nigga")
    val customerCustomDataNigga: Any? = Any(),
    @SerializedName("customer.customData.sss")
    val customerCustomDataSss: Any? = Any(),
    @SerializedName("customer.customData.subscription")
    val customerCustomDataSubscription: Any? = Any(),
    @SerializedName("customer.customData.weight")
    val customerCustomDataWeight: Any? = Any(),
    @SerializedName("customer.customData.Custom")
    val customerCustomDataCustom: Any? = Any(),
    @SerializedName("customer.customData.Visited admin panel")
    val customerCustomDataVisitedAdminPanel: Any? = Any(),
    @SerializedName("customer.customData.Service visited")
    val customerCustomDataServiceVisited: Any? = Any(),
    @SerializedName("customer.customData.Registered from")
    val customerCustomDataRegisteredFrom: Any? = Any(),
    @SerializedName("customer.customData.Organization ID")
    val customerCustomDataOrganizationID: Any? = Any(),
    @SerializedName("customer.customData.Orgaznization")
    val customerCustomDataOrgaznization: Any? = Any(),
    @SerializedName("customer.customData.Billin info")
    val customerCustomDataBillinInfo: Any? = Any(),
    @SerializedName("customer.customData.Billing info")
    val customerCustomDataBillingInfo: Any? = Any(),
    @SerializedName("customer.customData.Billing info2")
    val customerCustomDataBillingInfo2: Any? = Any(),
    @SerializedName("customer.customData.test")
    val customerCustomDataTest: Any? = Any(),
    @SerializedName("customer.customData.My custom attribute")
    val customerCustomDataMyCustomAttribute: String = "",
    @SerializedName("customer.customData.rhrgdgegef")
    val customerCustomDataRhrgdgegef: Any? = Any(),
    @SerializedName("customer.customData.fegrgrgef")
    val customerCustomDataFegrgrgef: Any? = Any(),
    @SerializedName("customer.customData.KEKE")
    val customerCustomDataKEKE: Any? = Any(),
    @SerializedName("customer.customData.Rating")
    val customerCustomDataRating: Any? = Any(),
    @SerializedName("customer.customData.Awards")
    val customerCustomDataAwards: Any? = Any(),
    @SerializedName("customer.customData.Birthday")
    val customerCustomDataBirthday: Any? = Any(),
    @SerializedName("customer.customData.asdfasdf")
    val customerCustomDataAsdfasdf: Any? = Any(),
    @SerializedName("customer.customData.time")
    val customerCustomDataTime: Any? = Any(),
    @SerializedName("customer.customData.REGISTERED_DATE_TIME")
    val customerCustomDataREGISTEREDDATETIME: Any? = Any(),
    @SerializedName("customer.customData.testKey")
    val customerCustomDataTestKey: Any? = Any(),
    @SerializedName("customer.customData.app_version")
    val customerCustomDataAppVersion: Any? = Any(),
    @SerializedName("customer.customData.customAttribute1")
    val customerCustomDataCustomAttribute1: Any? = Any(),
    @SerializedName("customer.customData.customAttribute")
    val customerCustomDataCustomAttribute: Any? = Any(),
    @SerializedName("customer.customData.aaa")
    val customerCustomDataAaa: Any? = Any(),
    @SerializedName("customer.customData.android_app_version")
    val customerCustomDataAndroidAppVersion: Any? = Any(),
    @SerializedName("customer.customData.aaaaaaa")
    val customerCustomDataAaaaaaa: Any? = Any(),
    @SerializedName("customer.customData.1")
    val customerCustomData1: Any? = Any(),
    @SerializedName("customer.customData.2")
    val customerCustomData2: Any? = Any(),
    @SerializedName("customer.customData.4")
    val customerCustomData4: Any? = Any(),
    @SerializedName("customer.customData.3")
    val customerCustomData3: Any? = Any(),
    @SerializedName("customer.customData.5")
    val customerCustomData5: Any? = Any()
)
