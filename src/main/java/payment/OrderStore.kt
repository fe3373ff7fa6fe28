package payment

/** The order id read from the gateway's pages, and the checkout page to reload. */
object OrderStore {
    private var orderId: String? = null
    private var paymentUrl: String? = null

    @JvmStatic
    fun saveOrderId(id: String?) {
        orderId = id
    }

    @JvmStatic
    fun getOrderId(): String? = orderId

    @JvmStatic
    fun setPaymentUrl(url: String?) {
        paymentUrl = url
    }

    @JvmStatic
    fun getPaymentUrl(): String? = paymentUrl
}
