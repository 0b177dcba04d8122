/*
 * Mutable pair of two public strings, both starting empty.
 */
package com.evnelix.model.entity;

public final class StringPair
{
  public String first = "";
  public String second = "";
}
