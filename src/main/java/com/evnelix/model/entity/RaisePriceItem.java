/*
 * Package-private pair of index and price strings, fixed at construction, that RaisePriceList
 * keeps in index order.
 */
package com.evnelix.model.entity;

final class RaisePriceItem
{
  private String index;
  private String price;

  public RaisePriceItem(String Index, String Price)
  {
    this.index = Index;
    this.price = Price;
  }

  public final String getIndex() {
    return this.index;
  }

  public final String getPrice() {
    return this.price;
  }
}
