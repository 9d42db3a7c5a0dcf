package billing;

/**
 * A store's price for one product, as the store's product query reports it (PayManager), kept by
 * MainActivity per store and product id and shown on the product cards.
 */
public class PriceInfo {

    private final String store;
    private final String productId;
    /** ISO 4217 code of the price's currency, e.g. "EUR". */
    private final String currency;
    private final double price;

    public PriceInfo(String store, String productId, String currency, double price) {
        this.store = store;
        this.productId = productId;
        this.currency = currency;
        this.price = price;
    }

    /** "google" or "samsung", the same value as CatlopProduct.getProvider(). */
    public String getStore() {
        return store;
    }

    public String getProductId() {
        return productId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyCode() {
        return currency;
    }

    public double getPrice() {
        return price;
    }
}
