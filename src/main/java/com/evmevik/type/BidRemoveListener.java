/*
 * Callback through which the bid adapters report a tapped row's position.
 */
package com.evmevik.type;

public interface BidRemoveListener {
    void onItemClick(int position);
}
