// Stand-in for Google Play Billing's ProductDetails: a one-time product as PlayStore.addProduct described it.
package com.android.billingclient.api;

/**
 * Only getProductId and getOneTimePurchaseOfferDetails are public here; Play Billing's
 * ProductDetails also has getProductType, getTitle, getName and getDescription.
 */
public final class ProductDetails {
    private final String productId;
    final String productType;
    private final String title;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    ProductDetails(String productId, String productType, String title, OneTimePurchaseOfferDetails offer) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.oneTimePurchaseOfferDetails = offer;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "', title='" + title
                + "', oneTimePurchaseOfferDetails=" + oneTimePurchaseOfferDetails + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        @Override
        public String toString() {
            return "{formattedPrice='" + formattedPrice + "', priceAmountMicros=" + priceAmountMicros
                    + ", priceCurrencyCode='" + priceCurrencyCode + "'}";
        }
    }
}
