package com.evnelix.nearby.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * Grid item click listener; it only reads the tapped item and acts on nothing.
 */
final class UserPhotoActivity$1
  implements AdapterView.OnItemClickListener
{
  UserPhotoActivity$1(UserPhotoActivity activity)
  {
  }

  @Override
  public final void onItemClick(AdapterView<?> adapterView, View parent, int position, long id)
  {
    adapterView.getItemAtPosition(position);
  }
}
