/*
 * Immutable value holder for a billing result and two product lists, with equality, hashing and
 * toString built over all three fields.
 */
package unnamed;

import java.util.List;

/** Platform wrapper for ProductDetailsResponse. */
public final class PlatformProductDetailsResponse {
  public PlatformProductDetailsResponse(
      BillingResult billingResult,
      List productDetails,
      List unfetchedProductList) {
    this.billingResult = billingResult;
    this.productDetails = productDetails;
    this.unfetchedProductList = unfetchedProductList;
  }

  public final BillingResult billingResult;

  public final List productDetails;

  public final List unfetchedProductList;

  @Override
  public final boolean equals(Object o) {
    // Null is rejected before the identity check, and only an exact class match can be equal.
    if (o == null || !o.getClass().equals(PlatformProductDetailsResponse.class)) {
      return false;
    }
    if (this == o) {
      return true;
    }
    PlatformProductDetailsResponse other = (PlatformProductDetailsResponse) o;
    // All three fields must match under ParcelWriter.equal for two responses to be equal.
    return ParcelWriter.equal(billingResult, other.billingResult) && ParcelWriter.equal(productDetails, other.productDetails) && ParcelWriter.equal(unfetchedProductList, other.unfetchedProductList);
  }

  @Override
  public final int hashCode() {
    int prime = 31;
    int result = 0;
    // The class's own hash is mixed in first; each field then updates the running value as result
    // times 31 plus its hash, wrapping on int overflow. Equal objects hash alike because the same
    // three fields feed equals.
    result = result * prime + PlatformProductDetailsResponse.class.hashCode();
    result = result * prime + ParcelWriter.hash(billingResult);
    result = result * prime + ParcelWriter.hash(productDetails);
    result = result * prime + ParcelWriter.hash(unfetchedProductList);
    return result;
  }

  @Override
  public final String toString() {
    return "PlatformProductDetailsResponse(billingResult="
      + billingResult + ", productDetails="
      + productDetails + ", unfetchedProductList="
      + unfetchedProductList + ")";
  }

}
