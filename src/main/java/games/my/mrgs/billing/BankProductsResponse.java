/*
 * Unmodifiable answer to a products request, made only through the two factories. The error
 * factory pairs the error with empty lists, and the success factory leaves the error null.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BankProductsResponse implements MRGSBankProductsResponse {

    private final List<MRGSBillingProduct> products;
    private final List<String> invalidProductIds;
    private final MRGSError error;

    private BankProductsResponse(List<MRGSBillingProduct> products, List<String> invalidProductIds, MRGSError error) {
        this.products = products;
        this.invalidProductIds = invalidProductIds;
        this.error = error;
    }

    public static BankProductsResponse newInstance(MRGSError error) {
        // Collections.emptyList() is shared and unmodifiable, so adding to either list of an error
        // response throws UnsupportedOperationException.
        return new BankProductsResponse(Collections.emptyList(), Collections.emptyList(), error);
    }

    /**
     * @param invalidProductIds the requested skus that the store lacks
     */
    public static BankProductsResponse newInstance(List<? extends MRGSBillingProduct> products, List<String> invalidProductIds) {
        // Products are copied into a new list, which also widens the element type to
        // MRGSBillingProduct; the invalid ids are kept as the list the caller passed.
        return new BankProductsResponse(new ArrayList<>(products), invalidProductIds, null);
    }

    @Override
    public List<MRGSBillingProduct> getProducts() {
        return products;
    }

    @Override
    public List<String> getInvalidProductIds() {
        return invalidProductIds;
    }

    @Override
    public MRGSError getError() {
        return error;
    }
}
