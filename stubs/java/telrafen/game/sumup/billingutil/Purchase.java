// Stand-in for Google Play billing's Purchase: an owned sku with its order id and payload.
package telrafen.game.sumup.billingutil;

public class Purchase {

    final String sku, orderId, developerPayload;

    Purchase(String sku, String orderId, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku + " " + orderId;
    }
}
