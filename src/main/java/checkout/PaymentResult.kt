package checkout

/** The UBA checkout's answer: success, and the order id (or the cause of failure). */
class PaymentResult(val success: Boolean, val orderId: String) {
    override fun toString(): String = "PaymentResult(success=$success, orderId=$orderId)"
}
