/*
 * Gathers the fields of InitData into a request body whose JSON keys come from Gson's
 * SerializedName annotations. create does the mapping: it nests purchase, user, timing and
 * A/B-test data into their own types and turns time values into seconds. Blank and absent optional
 * values become null.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Serialized request body built from [InitData].
 */
internal class InitRequest internal constructor(
    @SerializedName("purchase") private val purchase: PurchaseInfo,
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("app") private val app: AppInfo,
    @SerializedName("sdk") private val sdk: SdkInfo,
    @SerializedName("test") private val test: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("device") private val device: DeviceInfo,
    @SerializedName("consent") private val consent: ConsentInfo,
    @SerializedName("user_properties") private val userProperties: UserPropertiesInfo,
    @SerializedName("lts") private val lts: LtsInfo,
    @SerializedName("ab_tests") private val abTests: List<AbTestConfig>?,
) {
    companion object {
        /**
         * Builds every nested object from initData and passes the results to the constructor; app
         * and sdk info come from the context.
         */
        fun create(initData: InitData): InitRequest {
            // purchasedAt is divided by 1000, the same scaling applied to installDate below.
            val mappedPurchase = PurchaseInfo(
                productId = initData.requestData.productId,
                orderId = initData.requestData.orderId,
                purchasedAt = initData.requestData.purchasedAt / 1000,
                price = initData.requestData.price,
                currency = initData.requestData.currency,
                trial = initData.requestData.trial,
                source = initData.requestData.source,
            )
            val mappedSessionId = initData.sessionId
            val mappedApp = AppInfoFactory.create(initData.context)
            val mappedSdk = SdkInfoFactory.create(initData.context)
            val mappedDevice = DeviceInfo.create(initData.deviceData)
            val mappedConsent = ConsentInfo.create(initData.consentData)

            // A blank userId such as "  " becomes null. installDate's millisecond time is divided
            // by 1000L with truncation, so 90500 becomes 90. A missing date or purchase summary
            // leaves the matching fields null.
            val mappedUserProperties = UserPropertiesInfo(
                userId = initData.userProperties.userId?.takeIf { it.isNotBlank() },
                installDateSeconds = initData.userProperties.installDate?.time?.div(1000L),
                numberOfPurchases = initData.userProperties.purchaseSummary?.numberOfPurchases,
                totalAmountSpent = initData.userProperties.purchaseSummary?.totalAmountSpent,
                currencyCode = initData.userProperties.purchaseSummary?.currencyCode,
                customProperties = initData.userProperties.customProperties.all,
            )

            // inWholeSeconds truncates, so a 90.9-second ttl is sent as 90. Each weights key is
            // replaced by its value property.
            val lts = initData.config.timing
            val mappedLts = LtsInfo(
                ttlSeconds = lts.ttl.inWholeSeconds,
                refreshSeconds = lts.refresh.inWholeSeconds,
                retryCount = lts.retryCount,
                weights = lts.weights?.mapKeys { it.key.value },
            )

            // A null abTests list stays null rather than becoming empty, and each entry is copied
            // field by field.
            val mappedAbTests = initData.abTests?.map { result ->
                AbTestConfig(
                    key = result.key,
                    variant = result.variant,
                    startTime = result.startTime,
                    endTime = result.endTime,
                )
            }

            // test and verbose are passed through unchanged from initData.
            return InitRequest(
                purchase = mappedPurchase,
                sessionId = mappedSessionId,
                app = mappedApp,
                sdk = mappedSdk,
                test = initData.test,
                verbose = initData.verbose,
                device = mappedDevice,
                consent = mappedConsent,
                userProperties = mappedUserProperties,
                lts = mappedLts,
                abTests = mappedAbTests,
            )
        }
    }
}
