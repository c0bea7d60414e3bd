/*
 * Shows the premium subscription screen, loads monthly and yearly subscription prices from Google
 * Play Billing, and records a completed purchase in the default shared preferences. onCreate reads
 * the stored sort and upgrade flags, builds a BillingClient around purchaseUpdateListener, and
 * queryProductDetails runs only once billing setup succeeds, filling productDetailsMap and the
 * price labels. Tapping a plan panel calls setUI, which stores defaultSelectedPlan. The upgrade
 * button goes through proceedWithPlan and callPurchase to onPurchaseUpgradeClick, which launches
 * the billing flow only for a product already present in productDetailsMap. Play Billing delivers
 * results to handlePurchase, which acknowledges the purchase, sets the upgraded and subscribed
 * flags, and restarts NoteList as a fresh task.
 */
package com.garvebex.apps.notepad.purchase

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.garvebex.apps.notepad.NoteList
import com.garvebex.apps.notepad.R
import com.garvebex.apps.notepad.Util
import com.garvebex.apps.notepad.firebase.FirestoreManager
import com.garvebex.apps.notepad.utils.CommonUtils

class UpgradeApp : Activity() {

    private var is_email_requested: Boolean = false
    private var preferences: SharedPreferences? = null
    private lateinit var guiThreadHandler: Handler
    private var upgradedApp: Boolean = false
    private var subscribedApp: Boolean = false
    private var isUpgradeEnabledTextView: TextView? = null
    private var subscribeMonthButton: Button? = null
    private var subscribeYearButton: Button? = null
    /**
     * sortOrder and sortAscending are read from preferences here only so they can be passed to
     * FirestoreManager.syncNotes after the account picker returns.
     */
    private var sortOrder: Int = 0
    private var sortAscending: Boolean = false

    private lateinit var billingClient: BillingClient

    private var txt_month: TextView? = null
    private var txt_monthValue: TextView? = null
    private var txt_monthValueText: TextView? = null
    private var txt_annual: TextView? = null
    private var txt_annualValue: TextView? = null

    private var txt_YearValueText: TextView? = null

    private var ll_monthly: LinearLayout? = null
    private var ll_Annually: LinearLayout? = null
    private var ll_Restore: LinearLayout? = null
    private var ll_upgrade_now: LinearLayout? = null

    private var txt_T_C: TextView? = null
    private var txt_privacyPolicy: TextView? = null

    /**
     * 0 means the yearly plan and any other value means monthly. Because it starts at 1, the
     * upgrade button buys the monthly plan unless the annual panel was tapped first.
     */
    private var defaultSelectedPlan = 1
    /**
     * These product IDs are queried as subscriptions, and the same literal strings serve as keys
     * in productDetailsMap and in the comparisons in callPurchase, onPurchaseUpgradeClick and
     * queryProductDetails, so any change must be made in all of them.
     */
    private val skuList = listOf("notepad_monthly_subs", "notepad_yearly_subs")
    /**
     * Empty until billing setup returns OK and the product query answers, so purchase taps made
     * before then launch nothing.
     */
    private val productDetailsMap = mutableMapOf<String, ProductDetails>()

    /**
     * Receives the outcome of flows started by launchBillingFlow. Any non-OK response, such as a
     * user cancel, and a null list are ignored without feedback.
     */
    private val purchaseUpdateListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.upgrade)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        sortOrder = preferences!!.getString(KEY_SORT_ORDER, "2")!!.toInt()
        sortAscending = preferences!!.getBoolean(KEY_SORT_ASC, false)
        upgradedApp = preferences!!.getBoolean("notepad_upgraded", false)
        subscribedApp = preferences!!.getBoolean("notepad_subscribed", false)

        // With pending purchases enabled, purchases can arrive in the PENDING state, and
        // handlePurchase leaves them alone until they report PURCHASED.
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases()
            .build()
        // The connection is asynchronous. Product details and prices are requested only after a
        // successful setup, and any other response leaves productDetailsMap empty.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })

        // The price labels that queryProductDetails writes to are looked up inside this call.
        setupApplicationSpecificOnCreate()
    }

    private fun setupApplicationSpecificOnCreate() {

        val app = this
        val backb = findViewById<ImageButton>(R.id.back_button)
        backb!!.setOnClickListener { v -> app.finish() }

        // The two direct subscribe buttons are optional in the layout and buy their fixed product
        // regardless of defaultSelectedPlan.
        subscribeMonthButton = findViewById<Button>(R.id.button_subscribe_month)
        if (subscribeMonthButton != null) {
            subscribeMonthButton!!.setOnClickListener { v -> app.onPurchaseUpgradeClick("notepad_monthly_subs") }
        }
        subscribeYearButton = findViewById<Button>(R.id.button_subscribe_year)
        if (subscribeYearButton != null) {
            subscribeYearButton!!.setOnClickListener { v -> app.onPurchaseUpgradeClick("notepad_yearly_subs") }
        }
        // Must run before the check below, because it assigns isUpgradeEnabledTextView, which the
        // !! calls rely on.
        resetApplication()
        if (preferences!!.getBoolean("notepad_upgraded", false)) {
            isUpgradeEnabledTextView!!.setText(R.string.upgrade_purchased)
            isUpgradeEnabledTextView!!.setTextColor(-0xff0100)
        }
        // Created on the main thread, so it posts to the main looper. enableUpgradedInView and
        // disableUpgradeInView route their view updates through it.
        guiThreadHandler = Handler()
        ll_Annually = findViewById(R.id.ll_Annually)
        ll_monthly = findViewById(R.id.ll_monthly)
        ll_Restore = findViewById(R.id.ll_Restore)
        ll_upgrade_now = findViewById(R.id.ll_upgrade_now)

        txt_T_C = findViewById(R.id.txt_T_C)
        txt_privacyPolicy = findViewById(R.id.txt_privacyPolicy)

        txt_month = findViewById(R.id.txt_month)
        txt_monthValue = findViewById(R.id.txt_monthValue)
        txt_monthValueText = findViewById(R.id.txt_monthValueText)
        txt_annual = findViewById(R.id.txt_annual)
        txt_annualValue = findViewById(R.id.txt_annualValue)
        txt_YearValueText = findViewById(R.id.txt_YearValueText)




        if (txt_T_C != null) {
            txt_T_C!!.setOnClickListener {
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(CommonUtils.T_C))
                startActivity(browserIntent)
            }
        }

        if (txt_privacyPolicy != null) {
            txt_privacyPolicy!!.setOnClickListener {
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(CommonUtils.Privacy))
                startActivity(browserIntent)
            }
        }

        // The annual panel selects plan 0 and the monthly panel selects plan 1, matching the
        // mapping in callPurchase.
        if (ll_Annually != null) {
            ll_Annually!!.setOnClickListener { setUI(0) }
        }

        if (ll_monthly != null) {
            ll_monthly!!.setOnClickListener { setUI(1) }
        }


        // Restore and Upgrade share proceedWithPlan and differ only in the restore flag.
        if (ll_Restore != null) {
            ll_Restore!!.setOnClickListener { proceedWithPlan(true) }
        }

        if (ll_upgrade_now != null) {
            ll_upgrade_now!!.setOnClickListener { proceedWithPlan(false) }
        }
    }

    /**
     * Does nothing but show a toast when offline. For a restore it asks Play for the user's
     * existing subscriptions, and for an upgrade it buys the plan selected by defaultSelectedPlan.
     * Exceptions thrown while starting either path are caught here, but exceptions raised inside
     * the asynchronous callback are not.
     */
    private fun proceedWithPlan(isFromRestore: Boolean) {

        if (Util.isNetworkAvailable(this)) {


            try {

                if (isFromRestore) {
                    // Read before the asynchronous query and captured by the callback. It defaults
                    // to an empty string when no account was ever stored by onActivityResult.
                    var is_user_email = preferences!!.getString("user_email", "")
                    // Restore only when an active subscription exists, otherwise start a purchase
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchases ->
                        if (purchases.isNotEmpty()) {
                            Util.Conncetivity(
                                ProceedWithPlanConnectivityListener(
                                    this@UpgradeApp,
                                    is_user_email
                                )
                            )
                                .execute()
                        } else {
                            callPurchase()
                        }
                    }
                } else {
                    callPurchase()
                }
            } catch (e: Exception) {
            }
        } else {
            Toast.makeText(
                this, "Please connect to network, to get the price plan!",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Example: after the annual panel is tapped, setUI(0) leaves defaultSelectedPlan at 0 and the
     * yearly product is bought. With the initial value of 1, the monthly product is bought.
     */
    private fun callPurchase() {
        if (defaultSelectedPlan == 0) {
            onPurchaseUpgradeClick("notepad_yearly_subs")
        } else {
            onPurchaseUpgradeClick("notepad_monthly_subs")
        }
    }


    /**
     * Any type other than the yearly ID falls through to the monthly product. If the chosen
     * product has not been loaded into productDetailsMap, the call does nothing.
     */
    fun onPurchaseUpgradeClick(type: String) {
        try {
            if (type == "notepad_yearly_subs") {
                productDetailsMap["notepad_yearly_subs"]?.let { launchBillingFlow(it) }
            } else {
                productDetailsMap["notepad_monthly_subs"]?.let { launchBillingFlow(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * First resets both panels to the unselected border with white text, then highlights only the
     * chosen panel, so exactly one plan appears selected after each call. All six labels and both
     * panels must exist in the layout, because of the !! calls.
     */
    private fun setUI(plan: Int) {

        defaultSelectedPlan = plan


        ll_Annually!!.background = getDrawable(R.drawable.upgrade_border)
        ll_monthly!!.background = getDrawable(R.drawable.upgrade_border)

        txt_month!!.setTextColor(resources.getColor(R.color.white))
        txt_monthValue!!.setTextColor(resources.getColor(R.color.white))
        txt_monthValueText!!.setTextColor(resources.getColor(R.color.white))

        txt_annual!!.setTextColor(resources.getColor(R.color.white))
        txt_annualValue!!.setTextColor(resources.getColor(R.color.white))
        txt_YearValueText!!.setTextColor(resources.getColor(R.color.white))

        if (plan == 0) {

            ll_Annually!!.background = getDrawable(R.drawable.upgrade_selected_border)
            txt_annual!!.setTextColor(resources.getColor(R.color.black))
            txt_annualValue!!.setTextColor(resources.getColor(R.color.black))
            txt_YearValueText!!.setTextColor(resources.getColor(R.color.black))
        } else {
            ll_monthly!!.background = getDrawable(R.drawable.upgrade_selected_border)
            txt_month!!.setTextColor(resources.getColor(R.color.black))
            txt_monthValue!!.setTextColor(resources.getColor(R.color.black))
            txt_monthValueText!!.setTextColor(resources.getColor(R.color.black))
        }
    }


    /**
     * Restores the default description text and caches the view that the upgrade-state methods
     * later recolor.
     */
    private fun resetApplication() {
        isUpgradeEnabledTextView = findViewById<View>(R.id.updgrade_desc) as TextView
        isUpgradeEnabledTextView!!.setText(R.string.upgrade_desc)
    }

    /**
     * The flag is written synchronously with commit. The view change is posted through
     * guiThreadHandler, so the method may be called from a thread other than the main one.
     */
    private fun enableUpgradedInView() {
        Log.i(TAG, "enableUpgradedInView: enabling Upgrade")
        val edit = preferences!!.edit()
        edit.putBoolean("notepad_upgraded", true)
        edit.commit()
        val app = this
        this.guiThreadHandler.post(Runnable {
            app.isUpgradeEnabledTextView!!.setText(R.string.upgrade_purchased)
            app.isUpgradeEnabledTextView!!.setTextColor(-0xff0100)
            app.subscribeMonthButton!!.setEnabled(false)
        })
    }

    /**
     * Only reverts the visible text to the purchase prompt. It leaves the stored upgrade flag
     * untouched.
     */
    protected fun disableUpgradeInView() {
        val app = this
        guiThreadHandler.post {
            app.isUpgradeEnabledTextView!!.setText(R.string.upgrade_purchase_now)
            app.isUpgradeEnabledTextView!!.setTextColor(Color.WHITE)
        }
    }


    public override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Handles only the account-picker result that carries REQUEST_CODE_EMAIL with RESULT_OK. The
     * chosen account name is saved as user_email and used to sync notes with the stored sort
     * settings. When offline, only a toast is shown and nothing is saved.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
            if (Util.isNetworkAvailable(this)) {
                val accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                preferences!!.edit().putString("user_email", accountName).commit()
                FirestoreManager.syncNotes(this, accountName, sortAscending, sortOrder)
            } else {
                Toast.makeText(this, R.string.hint_no_internet, Toast.LENGTH_LONG).show()
            }
            is_email_requested = false
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Sends one query covering both IDs as subscriptions. Each returned product is stored by its
     * ID, and its label shows the formatted price of the first pricing phase of its first offer. A
     * product without offers is still stored, but its label keeps the layout text.
     */
    private fun queryProductDetails() {
        val query = QueryProductDetailsParams.newBuilder()
            .setProductList(
                skuList.map {
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType(BillingClient.SkuType.SUBS)
                        .build()
                }
            )
            .build()

        billingClient.queryProductDetailsAsync(query) { billingResult, productDetailsList ->
            for (productDetails in productDetailsList) {
                productDetailsMap[productDetails.productId] = productDetails
                val offerDetails = productDetails.subscriptionOfferDetails?.firstOrNull()
                val firstPhase = offerDetails?.pricingPhases?.pricingPhaseList?.firstOrNull()
                if (firstPhase != null) {
                    if (productDetails.productId == "notepad_monthly_subs") {
                        txt_monthValue!!.text = firstPhase.formattedPrice
                    } else if (productDetails.productId == "notepad_yearly_subs") {
                        txt_annualValue!!.text = firstPhase.formattedPrice
                    }
                }
            }
        }
    }

    /**
     * The first offer's token selects which base plan or offer is bought. The purchase result is
     * not returned here; it reaches purchaseUpdateListener.
     */
    private fun launchBillingFlow(productDetails: ProductDetails) {
        val offerToken = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken ?: "")
                        .build()
                )
            )
            .build()
        billingClient.launchBillingFlow(this, flowParams)
    }

    /**
     * Acts only on the PURCHASED state. The acknowledgment is sent without checking its result.
     * The three flags are then written, each with its own synchronous commit, so NoteList can read
     * them as soon as it starts.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(params) {}
            }
            Log.i("Notepad ", "Thank you for upgrading to premium!")
            preferences!!
                .edit()
                .putBoolean("notepad_upgraded", true)
                .commit()
            preferences!!
                .edit()
                .putBoolean("notepad_subscribed", true)
                .commit()
            preferences!!.edit().putBoolean("upgrade_popup", true).commit()

            val intent = Intent(this, NoteList::class.java)
            // NEW_TASK together with CLEAR_TASK removes this screen and every earlier activity in
            // the task, so NoteList starts fresh with the "upgrade" extra set to true.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("upgrade", true)
            startActivity(intent)
        }
    }

    companion object {
        const val RC_REQUEST = 10001
        private val TAG: String = UpgradeApp::class.java.simpleName
        /**
         * Must match the request code used when the account picker is started, or onActivityResult
         * ignores the result.
         */
        private val REQUEST_CODE_EMAIL = 431326
        /**
         * The same preference keys the note list sorting reads, so the sync in onActivityResult
         * uses the user's current order.
         */
        private val KEY_SORT_ORDER = "sortOrder"
        private val KEY_SORT_ASC = "sortAscending"
    }
}
