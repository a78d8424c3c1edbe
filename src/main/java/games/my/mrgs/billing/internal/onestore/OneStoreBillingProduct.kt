/*
 * Wraps a store product detail as a BillingProduct. The init block copies its fields into the
 * base-class properties once, while the extra getters read the wrapped detail on every access. The
 * product type is reduced to "subs" or "cons".
 */
package games.my.mrgs.billing.internal.onestore

import com.gaa.sdk.iap.ProductDetail

import games.my.mrgs.billing.BillingProduct

class OneStoreBillingProduct(
    private val productDetail: ProductDetail
) : BillingProduct() {
    init {
        sku = productDetail.productId
        title = productDetail.title
        // A numeric price such as "1000" gets a space and the currency symbol appended; a
        // non-numeric price is kept unchanged.
        price = productDetail.getLocalizedPrice()
        originalPriceMicros = productDetail.priceAmountMicros
        // priceMicros starts equal to the original amount; nothing here applies a promotion.
        priceMicros = originalPriceMicros
        currency = productDetail.priceCurrencyCode
        type = getBillingProductType(productDetail.type)
        rawPurchaseInfo = productDetail.originalJson
    }

    val originalJson: String
        get() = productDetail.originalJson
    val subscriptionPeriod: String
        get() = productDetail.subscriptionPeriod
    val freeTrialPeriod: String
        get() = productDetail.freeTrialPeriod
    val promotionPrice: String
        get() = productDetail.promotionPrice
    val promotionPriceMicros: String
        get() = productDetail.promotionPriceMicros
    val promotionUsePeriod: String
        get() = productDetail.promotionUsePeriod
    val paymentGracePeriod: String
        get() = productDetail.paymentGracePeriod
    val oneStoreProductType: String
        get() = productDetail.type

    /**
     * The comparison is exact and case-sensitive, so every other type string maps to "cons".
     */
    private fun getBillingProductType(oneStoreProductType: String): String {
        return if ("subscription" == oneStoreProductType) {
            "subs"
        } else {
            "cons"
        }
    }
}
