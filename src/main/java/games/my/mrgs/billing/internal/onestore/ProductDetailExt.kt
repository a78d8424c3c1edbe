package games.my.mrgs.billing.internal.onestore

import com.gaa.sdk.iap.ProductDetail

import games.my.mrgs.MRGSLog

import java.util.Currency

fun ProductDetail.getLocalizedPrice(): String {
    // Non-numeric prices are returned as is; numeric ones get the currency symbol appended.
    val maybePrice = price.toDoubleOrNull()
    if (maybePrice == null) return price
    // An unknown currency code makes Currency.getInstance throw. The failure is logged and the
    // plain price is returned.
    return try {
        val currency = Currency.getInstance(priceCurrencyCode)
        "$price ${currency.symbol}"
    } catch (e: Exception) {
        MRGSLog.error("ProductDetail#getLocalizedPrice failed: ${e.message}", e)
        price
    }
}
