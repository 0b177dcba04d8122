/*
 * Shows a user's photos in a grid. onCreate reads the user id from the intent, starts a photo list
 * task, finds the views and attaches an adapter. The task reports back through onResult, which
 * swaps the returned list into that adapter. onResult acts only on task id 1. The back button
 * finishes the activity.
 */
package com.evnelix.nearby.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.nearby.adapter.PhotoAdapter;
import com.evnelix.nearby.task.UserPhotoListTask;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.entity.UserPhoto;
import com.evnelix.view.BaseActivity;

import java.util.List;
import java.util.Map;

public class UserPhotoActivity extends BaseActivity
  implements View.OnClickListener, TaskCallback
{
  private Button backButton;
  /**
   * The offset and page size are sent to the task as strings, so one request asks for 18 photos
   * starting at offset 0.
   */
  private int pageOffset = 0;
  private int pageSize = 18;
  private List<UserPhoto> photos;
  private PhotoAdapter photoAdapter;
  private int photoCount;
  private GridView photoGrid;
  private TextView titleView;
  private int userId;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_photos);
    Intent intent = getIntent();
    // If no "userid" extra is present, 0 is used and sent to the task.
    this.userId = intent.getIntExtra("userid", 0);
    UserPhotoListTask photoTask = new UserPhotoListTask(this);
    // The arguments are, in order: user id, a fixed 0, page size and page offset.
    photoTask.start(new String[] { String.valueOf(this.userId), String.valueOf(0), String.valueOf(this.pageSize), String.valueOf(this.pageOffset) });
    this.backButton = ((Button)findViewById(R.id.leftButton));
    this.titleView = ((TextView)findViewById(R.id.titleTextView));
    this.photoGrid = ((GridView)findViewById(R.id.gv_user_photos));
    this.backButton.setOnClickListener(this);
    // photos is still null at this point; the real list reaches the adapter later through
    // setPhotos in onResult.
    this.photoAdapter = new PhotoAdapter(this, this.photos);
    this.photoGrid.setAdapter(this.photoAdapter);
    // The item click only reads the tapped item and acts on nothing.
    this.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public final void onItemClick(AdapterView<?> adapterView, View parent, int position, long id)
      {
        adapterView.getItemAtPosition(position);
      }
    });
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.leftButton:
      finish();
      break;
    default:
      break;
    }
  }

  @Override
  public final void onResult(int taskId, Map<String, Object> result)
  {
    if (taskId == 1)
    {
      // The map must hold a list under "resultPhotos", because size() is called on it directly.
      this.photos = ((List)result.get("resultPhotos"));
      this.photoCount = this.photos.size();
      this.photoAdapter.setPhotos(this.photos);
      // The adapter is set again and then notified, so the grid redraws with the new list.
      this.photoGrid.setAdapter(this.photoAdapter);
      this.photoAdapter.notifyDataSetChanged();
    }
  }
}
