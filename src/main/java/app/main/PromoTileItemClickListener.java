/*
 * Callback through which a tapped promo item is reported by its position.
 */
package app.main;

public interface PromoTileItemClickListener {
    void onPromoTileItemClicked(int position);
}
