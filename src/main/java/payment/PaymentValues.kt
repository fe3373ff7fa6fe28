/*
 * Each top-level var is a single process-wide slot with no locking, so a new payment overwrites
 * the values of the last one. All except commission and paymentSuccess start as null.
 */
package payment

// Values of the card payment in progress, shared by the UBA launcher and its WebView screen.

val logTag: String = "payment"

var accountClass: String? = null
var accountNumber: String? = null
var accountType: String? = null
var amount: String? = null
var amountPay: String? = null
var amountPayBon: String? = null
var amountPayC: String? = null
var amsisdn: String? = null
var amv: String? = null
var beneficiaryMsisdn: String? = null
var beneficiaryName: String? = null
var callbackUrl: String? = null
var cardNumber: String? = null
var comments: String? = null
var commission: Double = 0.0
var currency: String? = null
var email: String? = null
var firstName: String? = null
var lastName: String? = null
var merchantId: String? = null
var paymentAccount: String? = null
var paymentSuccess: Boolean = false
var quickAction: String? = null
/**
 * Written by PaymentLauncher.startPayment from its callbackUrl argument; the callbackUrl property
 * is a separate slot.
 */
var returnUrl: String? = null
var status: String? = null
var totalAmount: String? = null
var uniqueId: String? = null
