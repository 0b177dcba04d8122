/*
 * Lays out a blog's images in a vertical LinearLayout. A single image is shown as one large
 * rectangle, and two or more fill rows of 3 columns, or 2 columns when there are exactly 4. Sizes
 * are derived from the first width measured, which is kept in the static measuredWidth shared by
 * every instance. onMeasure() computes the layout params and calls populateImages() to rebuild the
 * children. Images load through Universal Image Loader, and grid images are cropped to centered
 * squares in the load callback. Each image's tag holds its index in the list, and itemClickHandler
 * reports that index on click.
 */
package com.evnelix.dynamic.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evnelix.R;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.dynamic.entity.BlogImageEntity;

import java.util.List;

/**
 * 图片列表,单张或多张网格显示
 * 
 */
public class MultiImageView extends LinearLayout {

    public static interface ImageItemClickListener {
        public void onItemClick(View view, int position);
    }

    // 照片列表
    private List<BlogImageEntity> imageEntities;

    // 长度 单位为Pixel
    private int imageWidth = DisplayUtils.dpToPx(getContext(), 85.0F);

    /**
     * Defaults to 85dp; onMeasure replaces it with two thirds of the measured width.
     */
    private int imageHeight = DisplayUtils.dpToPx(getContext(), 85.0F);

    // 根据imageView的长度 动态设置 正方形
    private int gridImageSize = 0;

    // 每张照片的边距
    private int imageSpacing = DisplayUtils.dpToPx(getContext(), 3.0F);

    // 每行展示的列数
    private int columnCount = 3;

    // 测量宽度
    public static int measuredWidth = 0;

    // 列表刷新时间，一分钟内显示本地图片
    private long refreshTime = 0;

    // 单张图片的LayoutParams
    private LayoutParams singleImageParams;

    /**
     * A square grid cell with imageSpacing as its right margin.
     */
    private LayoutParams gridImageParams;

    /**
     * A full-width row with imageSpacing as its bottom margin.
     */
    private LayoutParams rowParams;

    // 选择图片回调
    private ImageItemClickListener itemClickListener;
    /**
     * Built by initDisplayOptions() in each constructor.
     */
    private DisplayImageOptions displayOptions = null;

    public MultiImageView(Context context) {
        super(context);
        initDisplayOptions();
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDisplayOptions();
    }

    /**
     * Caches in memory and on disc, shows the same placeholder while loading and on failure, and
     * scales to the exact view size.
     */
    private void initDisplayOptions() {
        displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.ms_common_def_square_rightangle)
            .showImageOnFail(R.drawable.ms_common_def_square_rightangle)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY)// 缩放类型EXACTLY模式为按照指定宽度和高度
            .displayer(new SimpleBitmapDisplayer())// 设置显示方式
            .build();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 首次测量到宽度时，计算单张图片和网格图片的尺寸
        if (measuredWidth == 0) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // Because maxWidthSize is 0, AT_MOST gives min(0, size) = 0 and UNSPECIFIED gives 0,
            // so only an EXACTLY spec produces a width greater than 0.
            int maxWidthSize = 0;
            if (widthMode != MeasureSpec.EXACTLY) {
                if (widthMode == MeasureSpec.AT_MOST) {
                    widthSize = Math.min(maxWidthSize, widthSize);
                } else {
                    widthSize = maxWidthSize;
                }
            }
            if (widthSize > 0) {
                measuredWidth = widthSize;
                if (imageEntities != null && imageEntities.size() > 0) {
                    List<BlogImageEntity> entities = imageEntities;
                    if (entities != null) {
                        imageEntities = entities;
                        if (measuredWidth > 0) {
                            // With a width of 900 and spacing of 9, a grid cell is 900 / 3 - 9 =
                            // 291 square and a single image is 450 by 600.
                            gridImageSize = measuredWidth / 3 - imageSpacing;

                            // 单张图片的宽度
                            imageWidth = measuredWidth / 2;
                            imageHeight = measuredWidth * 2 / 3;

                            singleImageParams = new LayoutParams(imageWidth, imageHeight);
                            gridImageParams = new LayoutParams(gridImageSize, gridImageSize);
                            gridImageParams.setMargins(0, 0, imageSpacing, 0);
                            rowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                            rowParams.setMargins(0, 0, 0, imageSpacing);
                        }
                    }
                    // Children are rebuilt during measurement, before super.onMeasure measures
                    // them.
                    populateImages();
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 添加图片
     */
    private void populateImages() {
        // removeAllViews makes each call replace the previous children instead of adding to them.
        this.setOrientation(VERTICAL);
        removeAllViews();
        // Adds an empty View when no width is known yet.
        if (measuredWidth == 0) {
            // 测量不到则添加一个空白的View,触发onMeasure事件.
            View view = new View(getContext());
            addView(view);
            return;
        }

        if (imageEntities == null || imageEntities.size() == 0) {
            return;
        }
        // 只有1张图片的情况
        if (imageEntities.size() == 1) {
            BlogImageEntity entity = imageEntities.get(0);
            final ImageView imageView = new ImageView(getContext());
            // The view id comes from the entity's hash code.
            imageView.setId(entity.hashCode());
            imageView.setLayoutParams(singleImageParams);
            imageView.setMinimumWidth(gridImageSize);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // 加载图片
            long currentTime = System.currentTimeMillis();
            String imgUrl = null;
            // A large path without "http" is loaded as a file URI, and otherwise the thumbnail URL
            // is used. Within 60000 ms of refreshTime the local path is used instead.
            if (!entity.getLarge().startsWith("http")) {
                imgUrl = "file:///" + entity.getLarge();
            }
            else {
                imgUrl = entity.getThumb();
            }
            if (currentTime - refreshTime < 60000) {
                imgUrl = "file:///" + entity.getLocal();
            }
            ImageLoader.getInstance().displayImage(imgUrl, imageView, displayOptions, new ViewListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The bitmap is set directly on the view as well as by the loader.
                    if (loadedImage != null)
                        imageView.setImageBitmap(loadedImage);
                }
            });
            // A single image is always reported as index 0.
            imageView.setTag(Integer.valueOf(0));
            imageView.setOnClickListener(itemClickHandler);
            addView(imageView);
        }
        else {
            // 多张图片情况
            int allCount = imageEntities.size();
            // For example, 4 images give 2 columns and 2 rows, while 5 give 3 columns, with 3 in
            // the first row and 2 in the last.
            if (allCount == 4) {
                columnCount = 2;
            }
            else {
                columnCount = 3;
            }
            // Rounds up: 7 images in 3 columns give 7 / 3 + 1 = 3 rows.
            int rowCount = allCount / columnCount + (allCount % columnCount > 0 ? 1 : 0);
            for (int rowCursor = 0; rowCursor < rowCount; rowCursor++) {
                LinearLayout rowLayout = new LinearLayout(getContext());
                rowLayout.setOrientation(HORIZONTAL);
                rowLayout.setLayoutParams(rowParams);
                if (rowCursor == 0) {
                    // 如果是第一行，则设置下padding
                    rowLayout.setPadding(0, imageSpacing, 0, 0);
                }
                int columnCursor = 0;
                int realColumnCount = 0;
                // 如果是最后一行
                if (allCount % columnCount == 0) {
                    realColumnCount = columnCount;
                }
                else {
                    realColumnCount = allCount % columnCount;
                }
                // 如果不是最后一行
                if (rowCursor != rowCount - 1) {
                    realColumnCount = columnCount;
                }
                addView(rowLayout);
                // Converts a column to a list index; in row 1 with 3 columns the indexes are 3, 4
                // and 5.
                int rowOffset = rowCursor * columnCount;
                long currentTime = System.currentTimeMillis();
                while (columnCursor < realColumnCount) {
                    int position = columnCursor + rowOffset;
                    BlogImageEntity entity = imageEntities.get(position);
                    // A null entry leaves a gap in its row, and later images keep their own list
                    // index.
                    if (entity == null) {
                        columnCursor++;
                        continue;
                    }

                    String imgUrl = null;
                    if (!entity.getLarge().startsWith("http")) {
                        imgUrl = "file:///" + entity.getLarge();
                    }
                    else {
                        imgUrl = entity.getThumb();
                    }
                    if (currentTime - refreshTime < 60000) {
                        imgUrl = "file:///" + entity.getLocal();
                    }

                    ImageView imageView = new ImageView(getContext());
                    // The id comes from the URL's hash, so duplicate URLs share an id.
                    imageView.setId(imgUrl.hashCode());
                    imageView.setLayoutParams(gridImageParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // 加载图片
                    ImageLoader.getInstance().displayImage(imgUrl, imageView, displayOptions, new ViewListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                Bitmap image = loadedImage;
                                int wid = image.getWidth();
                                int hit = image.getHeight();
                                Bitmap cutImage = null;
                                try {
                                    // Crops the center square; an 800 by 600 image is cut at x =
                                    // 400 - 300 = 100, giving 600 by 600, and a tall image is cut
                                    // vertically the same way.
                                    if (wid >= hit) {
                                        cutImage = Bitmap.createBitmap(image, (int) (wid / 2) - (int) (hit / 2), 0, (int) hit,
                                            (int) hit);
                                    }
                                    else {
                                        cutImage = Bitmap.createBitmap(image, 0, (int) (hit / 2) - (int) (wid / 2), (int) wid,
                                            (int) wid);
                                    }
                                }
                                catch (Exception e) {
                                    // If cropping throws, the uncropped bitmap is shown.
                                    System.gc();
                                    cutImage = image;
                                }
                                imageView.setImageBitmap(cutImage);
                            }
                        }
                    });
                    // The tag holds the list index that itemClickHandler passes on.
                    imageView.setTag(Integer.valueOf(position));
                    imageView.setOnClickListener(itemClickHandler);
                    rowLayout.addView(imageView);
                    columnCursor++;
                }
            }
        }

    }

    private OnClickListener itemClickHandler = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (itemClickListener != null) {
                // Reads the Integer tag set on each image view in populateImages().
                itemClickListener.onItemClick(v, (Integer) (v.getTag()));
            }

        }
    };

    /**
     * Gives empty loader callbacks, so each use only overrides onLoadingComplete.
     */
    static abstract class ViewListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }
}
