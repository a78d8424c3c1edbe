package games.my.mrgs.billing;

import android.util.Pair;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests the host makes to the billing and the answers its delegate gets.
 */
public final class MRGSBillingEntities {

    private MRGSBillingEntities() {
    }

    /**
     * The skus whose products the host asks for, as (sku, type) pairs.
     */
    public static class MRGSBankProductsRequest {

        private final List<Pair<String, String>> items = new ArrayList<>();

        /**
         * Adds a sku. The store tells each product's type itself, so the type is left out (null).
         */
        public MRGSBankProductsRequest add(String sku) {
            items.add(new Pair<>(sku, null));
            return this;
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        public List<Pair<String, String>> getItems() {
            return items;
        }
    }

    /**
     * The products the store has, the requested skus it lacks, or the error that stopped the load.
     */
    public interface MRGSBankProductsResponse {

        List<MRGSBillingProduct> getProducts();

        List<String> getInvalidProductIds();

        MRGSError getError();
    }

    /**
     * One item of a product; a null developer payload is kept as "".
     */
    public static class MRGSBankPurchaseRequest {

        private final String productId;
        private final String developerPayload;

        public MRGSBankPurchaseRequest(String productId, String developerPayload) {
            this.productId = productId;
            this.developerPayload = developerPayload == null ? "" : developerPayload;
        }

        public String getProductId() {
            return productId;
        }

        public Optional<String> getDeveloperPayload() {
            return Optional.of(developerPayload);
        }

        public int getQuantity() {
            return 1;
        }
    }

    /**
     * A purchase's outcome: the product, its transaction when there is one, and the error when it
     * failed or was cancelled.
     */
    public interface MRGSBankPurchaseResult {

        String getProductIdentifier();

        MRGSBillingProduct getPurchaseItem();

        BankTransaction getTransaction();

        MRGSError getError();

        String getDeveloperPayload();
    }
}
