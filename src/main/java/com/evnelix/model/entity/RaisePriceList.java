/*
 * Keeps a list of index/price entries together with a prompt text, a prompt time and a finished
 * flag. Callers look up an entry's index by its price and can list all prices in index order.
 * clear empties the entries and resets the flag but leaves the prompt and the prompt time as they
 * were.
 */
package com.evnelix.model.entity;

import com.evnelix.common.util.ConstellationUtils;

import java.util.ArrayList;
import java.util.List;

public final class RaisePriceList
{
  private ArrayList<RaisePriceItem> items = new ArrayList();

  private String prompt = null;

  private boolean finished = false;

  private String promptTime = "10";

  public final void setPrompt(String prompt)
  {
    this.prompt = prompt;
  }

  public final String getPrompt() {
    return this.prompt;
  }

  // Keeps the items sorted by their numeric index
  public final void addRaisePrice(String Index, String Price) {
    RaisePriceItem raisePriceItem = new RaisePriceItem(Index, Price);
    // Inserts before the first item whose parsed index is larger, so equal indexes keep their
    // arrival order. With indexes 1, 3 and 5, a new 3 lands after the existing 3 and before 5.
    if (!this.items.isEmpty()) {
      boolean isAdd = false;
      int size = this.items.size();
      for (int i = 0; i < size; i++) {
        if (ConstellationUtils.safeParseInt(((RaisePriceItem)this.items.get(i)).getIndex()) > ConstellationUtils.safeParseInt(raisePriceItem.getIndex()))
        {
          this.items.add(i, raisePriceItem);
          isAdd = true;
          break;
        }
      }
      // No larger index was found, so the new item goes at the end.
      if (!isAdd)
        this.items.add(raisePriceItem);
    }
    else
    {
      this.items.add(raisePriceItem);
    }
  }

  public final void clear() {
    this.finished = false;
    this.items.clear();
  }

  public final String getIndexByPrice(String price)
  {
    // Returns the index of the first item whose price equals the argument exactly, or "0" when
    // nothing matches or the list is empty.
    String result = "0";
    ArrayList list = new ArrayList();
    int size = this.items.size();
    for (int i = 0; i < size; i++) {
      if (((RaisePriceItem)this.items.get(i)).getPrice().equals(price)) {
        result = ((RaisePriceItem)this.items.get(i)).getIndex();
        break;
      }
    }

    return result;
  }

  public final List<String> getPriceList()
  {
    List list = new ArrayList();
    int size = this.items.size();
    for (int i = 0; i < size; i++) {
      list.add(((RaisePriceItem)this.items.get(i)).getPrice());
    }

    return list;
  }

  public final void setPromptTime(String prompt_time) {
    this.promptTime = prompt_time;
  }

  public final int getPromptTimeSeconds()
  {
    return ConstellationUtils.safeParseInt(this.promptTime);
  }

  public final void markFinished() {
    this.finished = true;
  }

  public final boolean isFinished()
  {
    return this.finished;
  }
}
