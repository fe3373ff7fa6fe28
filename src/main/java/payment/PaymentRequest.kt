package payment

/** What is paid: the account, the amount and its ISO numeric currency. */
class PaymentRequest {
    var accountNumber: String? = null
    var amount: String? = null
    var quickAction: String? = null
    var description: String? = null
    var currencyCode: String? = null

    override fun toString(): String =
        "PaymentRequest(accountNumber=$accountNumber, amount=$amount, quickAction=$quickAction, currencyCode=$currencyCode)"
}
