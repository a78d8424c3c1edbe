/*
 * Connects the MRGS billing layer to the ONEstore purchase client. It opens the purchase service
 * connection, loads product details, launches purchase flows, sends each new purchase to the MRGS
 * server for a receipt check, and then consumes or acknowledges it, reporting outcomes to a
 * delegate on the UI thread. Work asked for before the service is ready waits in requestQueue and
 * runs after onSetupFinished. Store purchases arrive through onPurchasesUpdated or
 * restoreTransaction, pass through proceedPurchase and purchaseComplete, and the server's answer
 * returns through requestSuccess or requestFail. A restore run counts down purchasesToBeRestored
 * by one item per reported success or failure, and signals completion when it empties.
 */
package games.my.mrgs.billing

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.gaa.sdk.auth.GaaSignInClient
import com.gaa.sdk.iap.AcknowledgeParams
import com.gaa.sdk.iap.ConsumeParams
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.ProductDetailsParams
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseClientStateListener
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.PurchaseFlowParams
import com.gaa.sdk.iap.PurchasesUpdatedListener
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGService
import games.my.mrgs.billing.MRGSBilling.MRGSBillingAvailableCallback
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsResponse
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseRequest
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult
import games.my.mrgs.billing.internal.BillingDiagnostic
import games.my.mrgs.billing.internal.Collector
import games.my.mrgs.billing.internal.MRGSPayLog
import games.my.mrgs.billing.internal.PayloadStorage
import games.my.mrgs.billing.internal.TransactionRecord
import games.my.mrgs.billing.internal.TransactionStorage
import games.my.mrgs.billing.internal.onestore.OneStoreBillingProduct
import games.my.mrgs.internal.MRGSRequest
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import games.my.mrgs.utils.MRGSJson
import games.my.mrgs.utils.MRGSThreadUtil
import games.my.mrgs.utils.optional.Optional
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors

/**
 * One object serves as both the billing front end and the listener handed to PurchaseClient. The
 * client's purchase updates, the connection callbacks, lifecycle events and the server's receipt
 * answers all call back into this same instance and share its fields.
 */
class OneStoreBilling : MRGSBilling(),
    BillingStarter,
    PurchasesUpdatedListener,
    OnLifecycleListener,
    OnPurchaseValidationListener,
    PurchaseClientStateListener {

    companion object {

        private const val TAG = "OneStoreBilling"

        private const val USER_NEED_LOGGED_IN_ERROR_MESSAGE =
            "User is not logged in to the ONEstore. Please login to store!"

        /**
         * Delay in milliseconds before the update-or-install flow is posted to the main looper.
         */
        private const val LAUNCH_UPDATE_DELAY = 2500L

        /**
         * Static factory for Java callers; each call builds a fresh instance with its own
         * PurchaseClient and sign-in client.
         */
        @JvmStatic
        fun newInstance() : OneStoreBilling {
            return OneStoreBilling()
        }

    }

    /**
     * A single worker thread that is used only to call startConnection away from the caller's
     * thread.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val billingClient: PurchaseClient
    private val signInClient: GaaSignInClient

    /**
     * Set from the setup result and cleared on disconnect; isBillingAvailable also requires
     * billingClient.isReady before it reports true.
     */
    @Volatile
    private var connected = false

    /**
     * Stops a second startConnection while one is pending; cleared in onSetupFinished and
     * onServiceDisconnected.
     */
    @Volatile
    private var connecting = false

    /**
     * True while the update-or-install flow is pending, so connectToService does nothing until
     * that flow reports back.
     */
    @Volatile
    private var updatingServices = false

    /**
     * Runnables deferred by executeServiceRequest until a setup result arrives;
     * proceedRequestQueue drains them.
     */
    private val requestQueue = ConcurrentLinkedQueue<Runnable>()
    /**
     * Purchases of the current restore run. One element is polled for each purchase result that is
     * reported, and an empty queue ends the run.
     */
    private val purchasesToBeRestored = ConcurrentLinkedQueue<PurchaseData>()
    private val products = ConcurrentHashMap<String, OneStoreBillingProduct>()
    /**
     * Developer payload per SKU, written in buyItemInternal and read when results and server
     * requests are built.
     */
    private val payloads = PayloadStorage()
    /**
     * Records of order id and user id, written after a purchase is acknowledged; purchaseComplete
     * checks them to skip a repeated server check.
     */
    private val transactions = TransactionStorage()
    /**
     * SKUs whose receipt has been sent to the server and not yet answered. It is a synchronized
     * list because store callbacks and server answers change it from different threads.
     */
    private val productsOnVerification: MutableList<String> = Collections.synchronizedList(ArrayList())

    private var delegate = Optional.empty<MRGSBillingDelegate>()

    /**
     * The last request given to buyItemInternal. The cancel and error paths read its product id
     * when the store returns no purchase data.
     */
    private var currentPurchaseRequest =
        Optional.empty<MRGSBankPurchaseRequest>()

    @Volatile
    private var restoreTransactionRunning = false

    /**
     * When true, each successful product load starts restoreTransaction.
     */
    private var autoRestoreTransactions = false
    /**
     * Set in purchaseComplete before the server check and reported on consume or acknowledge
     * success. A later purchaseComplete overwrites it, so only the newest pending result is kept.
     */
    private var currentPurchaseResult =
        Optional.empty<MRGSBankPurchaseResult>()

    /**
     * Store code from getStoreInfoAsync. It stays empty until that call succeeds and is sent
     * inside every receipt.
     */
    private var marketCode = ""

    init {

        MRGSLog.d("$TAG init")

        val context = MRGService.getAppContext()

        // The client is built with this object as its purchases-updated listener, so every
        // purchase flow ends in onPurchasesUpdated.
        billingClient = PurchaseClient.newBuilder(context)
            .setListener(this)
            .build()

        signInClient = GaaSignInClient.getClient(context)

    }

    override fun startConnection() {

        connectToService()

    }

    /**
     * Returns early while connected, connecting or updating. Otherwise it marks connecting and
     * starts the connection on the executor, and the result arrives in onSetupFinished.
     */
    private fun connectToService() {

        MRGSLog.d("$TAG connectToService: connected=$connected connecting=$connecting updatingService=$updatingServices")

        if (connected || connecting || updatingServices) {
            return
        }

        connecting = true

        MRGSLog.d("$TAG startConnection")

        executor.execute {

            billingClient.startConnection(this)

        }

    }

    /**
     * Sets connected from isSuccess, then branches on the response code. The request queue is
     * drained after every branch, including failures, so queued runnables are posted without a
     * further availability check.
     */
    override fun onSetupFinished(iapResult: IapResult) {

        connecting = false
        connected  = iapResult.isSuccess

        when (iapResult.responseCode) {

            0 -> {

                MRGSLog.d("$TAG onBillingSetupFinished")

                // On a successful setup, the store code is fetched so that later receipts can
                // carry it.
                getStoreInfo()

            }
            11 -> {

                // Set before the delayed flow starts, so onStart and executeServiceRequest do not
                // try to reconnect in the meantime.
                updatingServices = true

                launchUpdateOrInstallServices()

            }
            10 -> {

                MRGSLog.d("$TAG start user sign in.")

                // For code 10, the sign-in flow runs on the UI thread with the current activity. A
                // successful sign-in fetches the store code only and does not start a new
                // connection.
                val savedActivity = MRGService.getInstance().currentActivity

                if (savedActivity != null) {

                    MRGSThreadUtil.runOnUiThread {

                        signInClient.launchSignInFlow(savedActivity) { result ->

                            if (result.isSuccessful) {

                                getStoreInfo()

                            } else {

                                MRGSLog.d("$TAG user not logged in in ONEstore!")

                            }

                        }

                    }

                } else {

                    MRGSLog.d("Current activity is null can't launch sign in flow!")

                }

            }
            else -> {

                MRGSLog.d(
                    "$TAG can not connect to billing service, " +
                    "responseCode: ${iapResult.responseCode}, message: ${iapResult.message}"
                )

            }

        }

        proceedRequestQueue()

    }

    /**
     * The activity is captured now, but the flow starts LAUNCH_UPDATE_DELAY ms later on the main
     * looper. updatingServices is cleared on both outcomes. Success reconnects, and failure ends
     * the connection.
     */
    private fun launchUpdateOrInstallServices() {

        val savedActivity = MRGService.getInstance().currentActivity

        Handler(Looper.getMainLooper()).postDelayed({

            MRGSLog.d("$TAG launch update or install oneStore services.")

            billingClient.launchUpdateOrInstallFlow(savedActivity) { result ->

                updatingServices = false

                if (result.isSuccess) {

                    MRGSLog.d("$TAG updating success.")

                    connectToService()

                } else {

                    MRGSLog.d(
                        "$TAG can not update or install oneStore services, responseCode: ${result.responseCode}, message: ${result.message}"
                    )

                    billingClient.endConnection()

                }

            }

        }, LAUNCH_UPDATE_DELAY)

    }

    /**
     * The store code arrives asynchronously, and marketCode is written from the client's callback.
     * A failure leaves the earlier value in place.
     */
    private fun getStoreInfo() {

        billingClient.getStoreInfoAsync { result, storeCode ->

            if (result.isSuccess) {

                MRGSLog.d("$TAG store code: $storeCode")

                marketCode = storeCode

            } else {

                MRGSLog.d(
                    "$TAG can't get store code, responseCode: ${result.responseCode}, ${result.message}"
                )

            }

        }

    }

    /**
     * Clears both flags so that the next connectToService, from onStart or from a queued request,
     * starts a new connection.
     */
    override fun onServiceDisconnected() {

        MRGSLog.d("$TAG onBillingServiceDisconnected")

        connecting = false
        connected  = false

    }

    /**
     * Returns a copy of the cached values, so products loaded later do not change the returned
     * list.
     */
    override fun getLoadedProducts(): List<MRGSBillingProduct> {

        MRGSLog.function()

        return ArrayList<MRGSBillingProduct>(products.values)

    }

    override fun setDelegate(delegate: MRGSBillingDelegate?) {

        MRGSLog.function()

        this.delegate = Optional.ofNullable(delegate)

    }

    override fun getProductInfo(id: String?): OneStoreBillingProduct? {

        return getProductInfoInternal(id).orElse(null)

    }

    /**
     * A null or unknown SKU gives an empty Optional rather than null; getProductInfo turns that
     * into null for its callers.
     */
    private fun getProductInfoInternal(sku: String?): Optional<OneStoreBillingProduct> {

        var item: OneStoreBillingProduct? = null

        MRGSLog.function()

        if (sku != null && products.containsKey(sku)) {

            item = products[sku]

            MRGSLog.d("getProductInfoInternal item is: $item")

        } else {

            MRGSLog.d("getProductInfoInternal item is null")

        }

        return Optional.ofNullable(item)

    }

    /**
     * A null request throws from the !! operator. An empty request fails with code 3 without
     * contacting the store. Otherwise the collector runs once the service is available, each
     * product returned is cached, and SKUs that were asked for but not returned are reported as
     * invalid.
     */
    override fun requestProductsInfo(productsRequest: MRGSBankProductsRequest?) {

        MRGSLog.function()

        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic::class.java).loadProducts()

        if (productsRequest!!.isEmpty()) {

            val response = BankProductsResponse.newInstance(
                MRGSBillingError(3, "productsRequest with empty products")
            )

            callLoadProductsFinishedFailedDelegate(response)

            return

        }

        // Runs on the UI thread at once if billing is available; otherwise it is queued and a
        // connection attempt is started.
        executeServiceRequest {

            ProductsCollector(billingClient, productsRequest).collect(object : Collector.ResultCallback<List<OneStoreBillingProduct>> {

                override fun onSuccess(resultProductList: List<OneStoreBillingProduct>) {

                    val invalidProductIds = LinkedList<String>()
                    val productsId = HashSet<String>()

                    resultProductList.forEach { item ->

                        addProductInfo(item)
                        productsId.add(item.sku)

                    }

                    // SKUs that were requested but missing from the store's answer go into
                    // invalidProductIds. For example, requesting a, b and c when the store
                    // returns a and c gives [b].
                    productsRequest.items.forEach { id ->

                        if (!productsId.contains(id.first)) {

                            invalidProductIds.add(id.first)

                        }

                    }

                    val response = BankProductsResponse.newInstance(resultProductList, invalidProductIds)

                    callLoadProductsFinishedDelegate(response)

                }

                override fun onFailed(error: MRGSError) {

                    val response = BankProductsResponse.newInstance(error)

                    callLoadProductsFinishedFailedDelegate(response)

                }

            })

        }

    }

    override fun buyItem(id: String?) {

        // The single-argument overload passes an empty developer payload.
        buyItem(id, "")

    }

    override fun buyItem(id: String?, developerPayload: String?) {

        MRGSLog.function()

        // A null SKU is reported as a failed purchase with code 3 and no product attached.
        if (id == null) {

            val error = MRGSBillingError(3, "Sku can not be null")

            requestFail(error, null)

        } else {

            buyItem(MRGSBankPurchaseRequest(id, developerPayload))

        }

    }

    override fun buyItem(request: MRGSBankPurchaseRequest?) {

        if (request == null) {

            val error = MRGSBillingError(3, "MRGSBankPurchaseRequest can not be null")

            requestFail(error, null)

        } else {

            buyItemInternal(request)

        }

    }

    /**
     * Stores the request first so that the cancel and error paths can find its product id. It then
     * checks, in order, a cached SKU, a logged-in MRGS user, a current activity and a payload
     * size, failing on the first check that does not pass. The result arrives later in
     * onPurchasesUpdated.
     */
    private fun buyItemInternal(request: MRGSBankPurchaseRequest) {

        currentPurchaseRequest = Optional.of(request)

        val sku = request.productId
        val item = getProductInfo(sku)

        if (item == null) {

            val error = MRGSBillingError(3, "Invalid SKU: $sku")

            requestFail(error, BillingProduct(sku))

            return

        }

        val currentUserIdOptional = MRGSUsers.getInstance().currentUserIdOptional

        if (!currentUserIdOptional.isPresent) {

            val error = MRGSBillingError.unknownUser()

            requestFail(error, item)

            return

        }

        val savedActivity = MRGService.getInstance().currentActivity

        if (savedActivity == null) {

            val error = MRGSBillingError.OneStoreError(1, "[MRGS] BuyItem: activity is null")

            requestFail(error, item)

            return

        }

        val payload = request.developerPayload.orElse(null)

        // The limit counts UTF-8 bytes, not characters. For example, 128 characters that each take
        // two bytes give 256 bytes, and the purchase fails.
        if (payload != null && payload.toByteArray().size > 255) {

            val error = MRGSBillingError(1, "[MRGS] BuyItem: developerPayload length exceeded (MAX 255)")

            requestFail(error, item)

            return

        }

        // Payloads are keyed by SKU, so starting a second purchase of the same SKU replaces the
        // first payload.
        payloads.putPayload(item.sku, payload)

        val purchaseFlowParams = PurchaseFlowParams.newBuilder()
            .setProductId(item.sku)
            .setProductType(item.oneStoreProductType)
            .setQuantity(request.quantity)
            .setDeveloperPayload(payload)
            .setGameUserId(currentUserIdOptional.get())
            .build()

        MRGSLog.d("$TAG launch purchase flow.")

        billingClient.launchPurchaseFlow(savedActivity, purchaseFlowParams)

    }

    /**
     * Promo codes are not handled here; the call only logs.
     */
    override fun redeemPromoCode(promoCode: String?) {

        MRGSLog.function()

        MRGSLog.d("$TAG Not supported")

    }

    /**
     * Runs only when billing is available, the product cache is not empty and no restore is in
     * progress. Each purchase found goes through proceedPurchase. The run ends when
     * callTransactionRestoreCompleteIfNeed empties the queue, or at once when the store reports no
     * purchases.
     */
    override fun restoreTransaction() {

        MRGSLog.function()

        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic::class.java).restoreTransactions()

        if (!isBillingAvailable) {

            MRGSLog.d("$TAG is not available!")

            return

        }

        if (products.isEmpty()) {

            MRGSLog.d("restoreTransaction called but products list is empty")

        } else if (restoreTransactionRunning) {

            MRGSLog.d("restoreTransaction is already running")

        } else {

            restoreTransactionRunning = true

            executeServiceRequest {

                MRGSThreadUtil.invokeInBackground {

                    // Cleared before the query so that items left from an earlier run are not
                    // counted in this one.
                    purchasesToBeRestored.clear()

                    billingClient.queryPurchasesAsync("all") { result, purchaseData ->

                        if (result.isFailure) {

                            // A failed query ends the run without calling
                            // onTransactionsRestoreCompleted.
                            restoreTransactionRunning = false

                            MRGSLog.d("$TAG restoreTransaction error, cause: ${result.message}")

                        } else if (result.isSuccess) {

                            if (purchaseData.isEmpty()) {

                                MRGSLog.d("restoreTransaction list is empty")

                                restoreTransactionRunning = false

                                callTransactionRestoreComplete()

                            } else {

                                // All purchases are queued before any is processed, so the queue
                                // length equals the number of results still to report. For
                                // example, with 3 purchases, the third reported result empties the
                                // queue and fires completion.
                                purchasesToBeRestored.addAll(purchaseData)

                                purchasesToBeRestored.forEach {

                                    proceedPurchase(it)

                                }

                            }

                        }

                    }

                }

            }

        }

    }

    override fun autoRestoreTransactions(value: Boolean) {

        MRGSLog.d("$TAG autoRestoreTransactions is ${if (value) "enabled" else "disabled"}")

        autoRestoreTransactions = value

    }

    /**
     * The context is ignored; the answer comes only from the connection state.
     */
    override fun isBillingAvailable(context: Context?): Boolean {

        return isBillingAvailable

    }

    override fun isBillingAvailable(context: Context, callback: MRGSBillingAvailableCallback?) {

        // The callback runs synchronously on the caller's thread.
        callback?.onAvailable(isBillingAvailable)

    }

    override fun getBillingName(): String {

        return "onestore"

    }

    override fun openSubscriptionManager(activity: Activity) {

        MRGSLog.function()

        billingClient.launchManageSubscription(activity, null)

    }

    /**
     * On success, the event is logged and the list is processed in the background. Response code 1
     * is handled as a user cancel. Code 10 replaces the store message with the login message. Any
     * other code goes to proceedPurchasesError.
     */
    override fun onPurchasesUpdated(iapResult: IapResult, purchasesList: MutableList<PurchaseData>?) {

        when (iapResult.isSuccess) {

            true -> {

                BillingMetrics.logPurchasedEvent()

                purchasesList?.also { proceedPurchasesAsync(it) }

            }
            else -> {

                if (iapResult.responseCode == 1) {

                    BillingMetrics.logCanceledEvent()

                    userCanceledPurchases()

                } else {

                    BillingMetrics.logFailedEvent()

                    val message = if (iapResult.responseCode == 10) {
                        USER_NEED_LOGGED_IN_ERROR_MESSAGE
                    } else {
                        iapResult.message
                    }

                    proceedPurchasesError(Optional.ofNullable(purchasesList), iapResult.responseCode, message)

                }

            }

        }

    }

    override fun onStart() {

        MRGSLog.function()

        // Reconnects when the lifecycle starts; the flags in connectToService keep this from
        // starting a duplicate connection.
        connectToService()

    }

    override fun onStop() {

        MRGSLog.function()

    }

    /**
     * The server accepted the receipt. An unknown itemId clears every verification mark and
     * reports a failure. A known one loses its mark and is then consumed or acknowledged, which
     * reports the stored currentPurchaseResult.
     */
    override fun requestSuccess(answer: String?, itemId: String?, originalParams: MRGSMap?) {

        MRGSLog.function(true)

        MRGSLog.d("$TAG requestSuccess answer: $answer")

        val item = getProductInfoInternal(itemId)

        if (!item.isPresent) {

            val error = MRGSBillingError(3, "Unknown sku: $itemId")

            productsOnVerification.clear()

            requestFail(error, BillingProduct(itemId))

        } else {

            productsOnVerification.remove(itemId)

            // Consumable products are consumed, all others are acknowledged
            if (item.get().type == "cons") {

                consumeBoughtItemAsync(item)

            } else {

                acknowledgeBoughtItemAsync(item)

            }

        }

    }

    override fun requestFail(errorCode: Int, answer: String?, itemId: String?, originalParams: MRGSMap?) {

        // When the server gives no item id, the product id of the current purchase request is used
        // instead.
        val targetItemId = itemId ?: currentPurchaseRequest.get().productId ?: ""

        val item = getProductInfoInternal(targetItemId)

        if (item.isPresent) {

            productsOnVerification.remove(item.get().sku)

        } else {

            // If the product cannot be found, all verification marks are dropped, because it is
            // not known which SKU this answer belongs to.
            productsOnVerification.clear()

        }

        val info = if (item.isPresent) item.get() else null
        val error = MRGSBillingError(errorCode, answer)

        requestFail(error, info)

    }

    /**
     * Sends the error text to the pay log server and builds a failed result with the SKU's stored
     * payload, or an empty string if none is stored. The failed delegate also advances a running
     * restore.
     */
    private fun requestFail(error: MRGSError, item: MRGSBillingProduct?) {

        MRGSLog.function(true)

        MRGSPayLog.log("requestFail", "Answer from server ${error.errorText}", item)

        MRGSPayLog.instance().sendToServer(error.errorText)

        val sku = item?.sku ?: ""
        val transaction = BillingUtils.toTransaction(item)
        val developerPayload = payloads.getPayload(item?.sku)

        val result = BankPurchaseResult(sku, item, transaction, error, developerPayload.orElse(""))

        callPurchaseFailedDelegate(result)

    }

    internal fun addProductInfo(item: OneStoreBillingProduct) {

        MRGSLog.function()

        MRGSLog.d("add item sku: ${item.sku}; item: $item")

        // A product with the same SKU replaces the earlier entry.
        products[item.sku] = item

        MRGSLog.d("size: ${products.size}")

    }

    /**
     * Both this object's connected flag and the client's own readiness must hold.
     */
    private val isBillingAvailable: Boolean
        get() {

            MRGSLog.d("isBillingAvailable: ${connected && billingClient.isReady}")

            return connected && billingClient.isReady

        }

    private fun executeServiceRequest(runnable: Runnable) {

        if (isBillingAvailable) {

            MRGSThreadUtil.runOnUiThread(runnable)

        } else {

            requestQueue.add(runnable)

            connectToService()

        }

    }

    /**
     * Queries the "inapp" purchases in the background and passes every returned purchase to
     * consumeBoughtItem with the same item. Each successful consume reports currentPurchaseResult;
     * for example, two returned purchases report it twice.
     */
    private fun consumeBoughtItemAsync(item: Optional<OneStoreBillingProduct>) {

        MRGSLog.function()

        MRGSThreadUtil.invokeInBackground {

            billingClient.queryPurchasesAsync("inapp") { result, purchases ->

                if (result.isFailure) {

                    val error = MRGSBillingError.OneStoreError(1, "$TAG query purchases is failure: storeCode - ${result.responseCode} message - ${result.message}")

                    requestFail(error, item.get())

                } else if (result.isSuccess) {

                    purchases.forEach { purchase ->

                        consumeBoughtItem(item.get(), purchase)

                    }

                }

            }

        }

    }

    /**
     * A null purchase fails at once. A successful consume reports the stored result but, unlike
     * the acknowledge path, writes no transaction record.
     */
    private fun consumeBoughtItem(item: OneStoreBillingProduct, purchaseData: PurchaseData?) {

        if (purchaseData == null) {

            val error = MRGSBillingError.OneStoreError(1, "$TAG consume purchase data is null")

            requestFail(error, item)

            return

        }

        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseData(purchaseData)
            .build()

        billingClient.consumeAsync(consumeParams) { result, _ ->

            if (result.isFailure) {

                val error = MRGSBillingError.OneStoreError(result.responseCode, result.message)

                requestFail(error, item)

            } else if (result.isSuccess) {

                MRGSLog.vp("$TAG consumeOwnedPurchase success")

                callPurchaseSuccessfulDelegate(currentPurchaseResult)

            }

        }

    }

    /**
     * Queries purchases of the item's store product type on the calling thread, and acknowledges
     * each purchase returned.
     */
    private fun acknowledgeBoughtItemAsync(item: Optional<OneStoreBillingProduct>) {

        billingClient.queryPurchasesAsync(item.get().oneStoreProductType) { result, purchases ->

            if (result.isFailure) {

                val error = MRGSBillingError.OneStoreError(1, "$TAG query purchases is failure: storeCode - ${result.responseCode} message - ${result.message}")

                requestFail(error, item.get())

            } else if (result.isSuccess) {

                purchases.forEach { purchaseData ->

                    acknowledgeBoughtItem(item.get(), purchaseData)

                }

            }

        }

    }

    /**
     * The record pairs the order id with the current user id. Writing it makes a later
     * purchaseComplete for the same order skip the server check.
     */
    private fun acknowledgeBoughtItem(item: OneStoreBillingProduct, purchaseData: PurchaseData?) {

        if (purchaseData == null) {

            val error = MRGSBillingError.OneStoreError(1, "$TAG acknowledge purchase data is null")

            requestFail(error, item)

            return

        }

        val purchaseId = purchaseData.orderId ?: ""
        val userId = MRGSUsers.getInstance().currentUserIdOptional.orElse("")
        val transactionRecord = TransactionRecord(purchaseId, userId)

        // Already acknowledged: only record the transaction and report success
        if (purchaseData.isAcknowledged) {

            transactions.write(transactionRecord)

            callPurchaseSuccessfulDelegate(currentPurchaseResult)

            return

        }

        val acknowledgeParams = AcknowledgeParams.newBuilder()
            .setPurchaseData(purchaseData)
            .build()

        billingClient.acknowledgeAsync(acknowledgeParams) { result, _ ->

            if (result.isFailure) {

                val error = MRGSBillingError.OneStoreError(1, "$TAG acknowledge async is failure: storeCode - ${result.responseCode} message - ${result.message}")

                requestFail(error, item)

            } else if (result.isSuccess) {

                transactions.write(transactionRecord)

                callPurchaseSuccessfulDelegate(currentPurchaseResult)

            }

        }

    }

    private fun proceedPurchasesAsync(purchasesList: MutableList<PurchaseData>) {

        MRGSLog.function()

        // The list is copied before the background task starts, so later changes to the client's
        // list do not affect the iteration.
        val copy = LinkedList(purchasesList)

        MRGSThreadUtil.invokeInBackground {

            copy.forEach {

                proceedPurchase(it)

            }

        }

    }

    /**
     * A purchase state of 0 continues to purchaseComplete. Any other state fails with code 0 and
     * the state in the message; if the product is not cached, a bare BillingProduct carries the
     * SKU.
     */
    private fun proceedPurchase(purchaseData: PurchaseData) {

        MRGSLog.function()

        if (purchaseData.purchaseState == 0) {

            purchaseComplete(purchaseData)

        } else {

            val error = MRGSBillingError.OneStoreError(
                0,
                "proceedPurchase state: ${purchaseData.purchaseState}"
            )

            val item = getProductInfo(purchaseData.productId) ?: BillingProduct(purchaseData.productId)

            requestFail(error, item)

        }

    }

    /**
     * A transaction already recorded for this order id and the current user is reported as
     * successful at once, without a server check. Otherwise the result is kept in
     * currentPurchaseResult and reported only after the server accepts it and the purchase is
     * consumed or acknowledged.
     */
    private fun purchaseComplete(purchaseData: PurchaseData) {

        MRGSLog.function()

        val productId = purchaseData.productId
        val item = getProductInfoInternal(productId)

        if (item.isPresent) {

            val productInfo = item.get().originalJson
            val developerPayload = payloads.getPayload(productId).orElse("")
            val purchaseInfo = purchaseData.originalJson
            val dataSignature = purchaseData.signature

            logPurchase(productInfo, purchaseInfo, dataSignature, developerPayload)

            val transaction = BankTransaction()
            transaction.transactionId = purchaseData.orderId
            transaction.rawPurchaseResult = purchaseInfo
            transaction.signature = dataSignature
            transaction.quantity = purchaseData.quantity

            val purchaseResult = Optional.of(
                BankPurchaseResult(productId, item.get(), transaction, developerPayload) as MRGSBankPurchaseResult
            )

            val isExistTransaction = transactions.isExist(transaction.transactionId, MRGSUsers.getInstance().currentUserIdOptional.orElse(""))

            if (isExistTransaction) {

                callPurchaseSuccessfulDelegate(purchaseResult)

            } else {

                currentPurchaseResult = purchaseResult

                sendRequestToServer(purchaseData, item.get(), developerPayload)

            }

        } else {

            val error = MRGSBillingError(
                3,
                "OneStoreBilling purchaseComplete failed, cause. Couldn't find product in cache."
            )

            // The cache lookup has already failed at this point, so product is null and the failed
            // result carries an empty SKU.
            val product = getProductInfo(productId)

            requestFail(error, product)

        }

    }

    /**
     * Writes each part of the purchase to the verbose log only.
     */
    private fun logPurchase(productInfo: String?, purchaseInfo: String?, purchaseSignature: String?, developerPayload: String?) {

        MRGSLog.vp("purchaseInfo = $purchaseInfo")
        MRGSLog.vp("dataSignature = $purchaseSignature")
        MRGSLog.vp("productInfo = $productInfo")
        MRGSLog.vp("payload = $developerPayload")

    }

    /**
     * Copies the queue and clears it, then posts each runnable to the UI thread in insertion
     * order.
     */
    private fun proceedRequestQueue() {

        val copy = LinkedList(requestQueue)

        requestQueue.clear()

        while (copy.isNotEmpty()) {

            MRGSThreadUtil.runOnUiThread(copy.poll())

        }

    }

    /**
     * The result starts with an empty SKU. When a current request exists, its product id, cached
     * product (or a bare one) and payload are filled in.
     */
    private fun userCanceledPurchases() {

        MRGSLog.function()

        val error = MRGSBillingError(0, "User canceled purchase")

        val result = BankPurchaseResult("", BillingProduct(""), error, null)

        if (currentPurchaseRequest.isPresent) {

            val targetItemId = currentPurchaseRequest.get().productId
            result.productIdentifier = targetItemId

            val item = getProductInfo(targetItemId)
            result.purchaseItem = item ?: BillingProduct(targetItemId)
            result.developerPayload = currentPurchaseRequest.get().developerPayload.get()

        } else {

            MRGSLog.d("User canceled purchase, but currentPurchaseRequest not present")

        }

        callPurchaseCanceledDelegate(result)

    }

    /**
     * Builds a receipt JSON from the signature, the original purchase data and marketCode, and
     * adds it to the MRGS send buffer. The answer comes back through requestSuccess or
     * requestFail.
     */
    private fun sendRequestToServer(purchaseData: PurchaseData, item: OneStoreBillingProduct, developerPayload: String?) {

        // Skip products that are already being verified
        if (productsOnVerification.contains(purchaseData.productId)) {

            return

        }

        val transactionReceipt = MRGSMap()
            .addObject("signature", purchaseData.signature)
            .addObject("data", purchaseData.originalJson)
            .addObject("marketCode", marketCode)

        val transactionReceiptStr = MRGSJson.stringWithMap(transactionReceipt)

        val request = MRGSRequest.BankCheckReceipt(false)

        // If the micros price is positive and a currency is set, the price is micros times 1e-6;
        // for example, 1200000000 micros gives 1200.0 with that currency. Otherwise the item's
        // plain price is used.
        val priceMicros = item.priceMicros.toLong()

        if (priceMicros > 0 && item.currency.isNotEmpty()) {

            val price = priceMicros * 1e-6

            request.setPrice(price, item.currency)

        } else {

            request.setPrice(item.price)

        }

        request
            .setProductTitle(item.title)
            .setProductSku(item.sku)
            .setTransactionReceipt(transactionReceiptStr)
            .setDeveloperPayload(developerPayload)
            .setTransactionId(purchaseData.orderId)
            .setQuantity(purchaseData.quantity)
            .setBilling("onestore")

        // For "cons" products, the user id taken from the stored payload comes first, then the
        // current user id, then an empty string.
        if (item.type == "cons") {

            request.setUserId(
                payloads.retrieveUserFromPayload(item.sku)
                    .orElse(MRGSUsers.getInstance().currentUserIdOptional.orElse(""))
            )

        } else {

            request.setUserId(MRGSUsers.getInstance().currentUserIdOptional.orElse(""))

        }

        request.setProductType(item.type)

        request.setOneStorePurchaseInfo(purchaseData.productId, purchaseData.orderId, item.type, item.priceMicros, item.currency)

        MRGSLog.vp("billing params2Send = ${request.build()}")

        // The SKU is marked before the request is buffered, so a second purchase of the same SKU
        // arriving before the answer is skipped above.
        productsOnVerification.add(item.sku)

        MRGSTransferManager.addToSendingBuffer(request)

        MRGSLog.d("Product info was send")

    }

    /**
     * An empty result does nothing, and it does not advance a running restore either. Otherwise
     * the delegate and the restore countdown both run on the UI thread.
     */
    private fun callPurchaseSuccessfulDelegate(currentPurchaseResult: Optional<MRGSBankPurchaseResult>) {

        if (!currentPurchaseResult.isPresent) {

            return

        }

        val result = currentPurchaseResult.get()

        MRGSThreadUtil.runOnUiThread {

            if (delegate.isPresent) {
                delegate.get().onReceiveSuccessfulPurchase(result)
            }

            callTransactionRestoreCompleteIfNeed()

        }

    }

    /**
     * Cancellations go only to the delegate and do not advance a running restore.
     */
    private fun callPurchaseCanceledDelegate(result: MRGSBankPurchaseResult) {

        MRGSThreadUtil.runOnUiThread {

            if (delegate.isPresent) {
                delegate.get().onReceiveCancelledPurchase(result)
            }

        }

    }

    /**
     * With no purchase list, one failure is reported for the current request's product, or for an
     * empty SKU if there is no request. With a list, one failure is reported per purchase, and
     * each one advances a running restore.
     */
    private fun proceedPurchasesError(
        listPurchaseData: Optional<MutableList<PurchaseData>>,
        responseCode: Int,
        message: String?
    ) {

        MRGSLog.function()

        MRGSLog.error("proceedPurchasesError: $message")

        if (!listPurchaseData.isPresent) {

            val productId =
                if (currentPurchaseRequest.isPresent) currentPurchaseRequest.get().productId else ""

            val item = getProductInfoInternal(productId)

            val product = if (item.isPresent) item.get() else BillingProduct(productId)

            val error = MRGSBillingError.OneStoreError(responseCode, message)

            requestFail(error, product)

        } else {

            for (purchaseData in listPurchaseData.get()) {

                val error = MRGSBillingError.OneStoreError(responseCode, message)

                val item = getProductInfoInternal(purchaseData.productId)

                val product = if (item.isPresent) item.get() else BillingProduct(purchaseData.productId)

                requestFail(error, product)

            }

        }

    }

    /**
     * After the delegate sees the loaded products, auto restore starts restoreTransaction on the
     * UI thread.
     */
    internal fun callLoadProductsFinishedDelegate(response: MRGSBankProductsResponse) {

        MRGSThreadUtil.runOnUiThread {

            if (delegate.isPresent) {
                delegate.get().onReceiveProductsResponse(response)
            }

            if (autoRestoreTransactions) {

                restoreTransaction()

            }

        }

    }

    /**
     * A failed load only informs the delegate; no auto restore follows.
     */
    internal fun callLoadProductsFinishedFailedDelegate(response: MRGSBankProductsResponse) {

        MRGSThreadUtil.runOnUiThread {

            if (delegate.isPresent) {
                delegate.get().onReceiveProductsError(response)
            }

        }

    }

    private fun callPurchaseFailedDelegate(result: MRGSBankPurchaseResult) {

        MRGSThreadUtil.runOnUiThread {

            if (delegate.isPresent) {
                delegate.get().onReceiveFailedPurchase(result)
            }

            callTransactionRestoreCompleteIfNeed()

        }

    }

    /**
     * Polls one element for each reported result while a restore runs, without matching which
     * purchase it was. For example, with 2 queued purchases, the first result leaves 1 and the
     * second empties the queue, which clears the flag and fires completion.
     */
    private fun callTransactionRestoreCompleteIfNeed() {

        if (restoreTransactionRunning) {

            purchasesToBeRestored.poll()

            if (purchasesToBeRestored.isEmpty()) {

                restoreTransactionRunning = false

                callTransactionRestoreComplete()

            }

        }

    }

    /**
     * Tells the delegate on the UI thread that the restore run has finished.
     */
    private fun callTransactionRestoreComplete() {

        MRGSThreadUtil.runOnUiThread {

            if (delegate.isPresent) {
                delegate.get().onTransactionsRestoreCompleted()
            }

        }

    }

    /**
     * Takes the first element of each request pair as a SKU and queries their details with type
     * "all". Each detail returned is wrapped as a product. validItems is kept for the whole
     * instance, and requestProductsInfo builds a new collector for each request.
     */
    private class ProductsCollector(
        val billingClient: PurchaseClient,
        request: MRGSBankProductsRequest
    ) : Collector<List<OneStoreBillingProduct>> {

        private val skus: MutableList<String>
        private val validItems: ArrayList<OneStoreBillingProduct>

        init {

            this.skus = ArrayList<String>()

            for (item in request.items) {

                this.skus.add(item.first)

            }

            // Capacity is sized to the request, since the store can return no more products than
            // were asked for.
            this.validItems = ArrayList<OneStoreBillingProduct>(request.items.size)

        }

        override fun collect(callback: Collector.ResultCallback<List<OneStoreBillingProduct>>) {

            val params = ProductDetailsParams.newBuilder()
                .setProductIdList(skus)
                .setProductType("all")
                .build()

            billingClient.queryProductDetailsAsync(params) { result, productDetails ->

                if (result.isSuccess) {

                    productDetails.forEach { item ->

                        validItems.add(OneStoreBillingProduct(item))

                    }

                    callback.onSuccess(validItems)

                } else {

                    MRGSLog.d("Can't get product details from store: ${result.responseCode} - ${result.message}")

                    // Code 10 keeps its code and gets the login message; every other failure is
                    // reported as code 1 with the store's message.
                    val error = if (result.responseCode == 10) {
                        MRGSBillingError.OneStoreError(result.responseCode,  USER_NEED_LOGGED_IN_ERROR_MESSAGE)
                    } else {
                        MRGSBillingError.OneStoreError(1, result.message)
                    }

                    callback.onFailed(error)

                }

            }

        }

    }

}
