/*
 * Shows seven ShapeDrawable examples stacked down one custom view, which the activity sets as its
 * whole content. The view's constructor builds every drawable once and gives each a flat color, a
 * gradient shader or a bitmap shader, plus a path effect or stroke width for two of them. onDraw
 * then only places and paints them. The last drawable is an inner subclass that paints its shape
 * twice, first with the fill paint and then with a stroke paint it owns.
 */
package com.evnelix.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.view.View;

/**
 * 类: ShapeDrawable <br>
 * 描述: 这个类是用来让实例化的一些图形变成Drawable，便于我们设置图形。
 */
public class ShapeDrawable1 extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(new ShapeView(this));
	}

	private static final class ShapeView extends View
	{

		private ShapeDrawable[] shapes;

		// 构造函数为图形赋值
		public ShapeView(Context context)
		{
			super(context);
			setFocusable(true);
			// The eight values are x/y radius pairs for the corners, clockwise from top-left, so
			// only the two top corners are rounded by 12 while the bottom ones stay square.
			float[] outterR = new float[] { 12, 12, 12, 12, 0, 0, 0, 0 };
			// Used as the inner inset of a RoundRectShape, so a hole 6 px in from each side is cut
			// out of the outer shape.
			RectF inset = new RectF(6, 6, 6, 6);

			// 路径一
			Path mPath = new Path();
			// The four points trace a diamond inside a 100x100 box; the PathShape below declares
			// that same 100x100 standard size, so the diamond scales to whatever bounds onDraw
			// sets.
			mPath.moveTo(50, 0);
			mPath.lineTo(0, 50);
			mPath.lineTo(50, 100);
			mPath.lineTo(100, 50);
			mPath.close();

			int i = 0;
			// The size must match the seven assignments below, and their order fixes which index
			// each paint setup further down applies to.
			shapes = new ShapeDrawable[7];

			// 矩形
			shapes[i++] = new ShapeDrawable(new RectShape());
			// 圆形
			shapes[i++] = new ShapeDrawable(new OvalShape());
			// 圆角矩形
			shapes[i++] = new ShapeDrawable(new RoundRectShape(outterR, null, null));
			// 圆角矩形带有填充效果
			shapes[i++] = new ShapeDrawable(new RoundRectShape(outterR, inset, null));
			// 圆角矩形嵌套圆角矩形带有填充效果
			shapes[i++] = new ShapeDrawable(new RoundRectShape(outterR, inset, new float[] { 12, 12, 0, 0, 12, 12, 0, 0 }));
			// 菱形
			shapes[i++] = new ShapeDrawable(new PathShape(mPath, 100, 100));
			// 圆弧
			shapes[i++] = new OutlinedShapeDrawable(new ArcShape(45, -270));

			// 为前三个图形设定颜色
			shapes[0].getPaint().setColor(0xffff0000);
			shapes[1].getPaint().setColor(0xff00ff00);
			shapes[2].getPaint().setColor(0xff0000ff);

			// A shader replaces the flat paint color, so these two shapes are filled with
			// gradients instead.
			shapes[3].getPaint().setShader(
					new SweepGradient(150.0f, 25.0f, new int[] { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffff0000 }, null));
			shapes[4].getPaint().setShader(
					new LinearGradient(0.f, 0.f, 50.0f, 50.0f, new int[] { 0xffff0000, 0xff00ff00, 0xff0000ff }, null,
							Shader.TileMode.MIRROR));

			// 构造一个Bitmap对象（简单构造的对象，里面是有3种颜色）,构造一个位图着色器（一个图片向量，一个图片都是由一个一个像素点组成，bitmap作像素）
			{
				Paint paint = shapes[5].getPaint();
				// A 2x2 pixel bitmap; with REPEAT in both directions the shader tiles it across
				// the whole diamond.
				Bitmap bm = Bitmap.createBitmap(new int[] { 0xffff0000, 0xff00ff00, 0xff0000ff, 0 }, 2, 2,
						Bitmap.Config.ARGB_8888);
				BitmapShader s = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				paint.setShader(s);
			}

			// This sets the arc's fill paint; its outline is drawn with the separate stroke paint,
			// whose width is set below.
			shapes[6].getPaint().setColor(0x88ff8844);

			// 对离散路径进行一些改进
			PathEffect pe1 = new DiscretePathEffect(10, 4);

			// 设置"角路径效果"，可以用来作效果，两个矩形相交的角。
			PathEffect pe2 = new CornerPathEffect(4);

			// ComposePathEffect applies the inner effect (the discrete jitter) first, then rounds
			// the corners of that result with the outer effect.
			shapes[3].getPaint().setPathEffect(new ComposePathEffect(pe2, pe1));

			((OutlinedShapeDrawable) shapes[6]).getStrokePaint().setStrokeWidth(4);

		}

		@Override
		protected final void onDraw(Canvas canvas)
		{
			// Each drawable gets a 300x50 box from x 10 to 310, and y advances by 55, leaving a 5
			// px gap: the first spans 10–60, the second 65–115, the seventh 340–390.
			int y = 10;
			for (ShapeDrawable dr : shapes)
			{
				dr.setBounds(10, y, 310, y + 50);
				dr.draw(canvas);
				y += 55;
			}
		}

		private static final class OutlinedShapeDrawable extends ShapeDrawable
		{
			private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			public OutlinedShapeDrawable(Shape s)
			{
				super(s);
				// STROKE style makes the second draw an outline; the width stays 0 (hairline)
				// until a caller sets it, as the view does with 4.
				strokePaint.setStyle(Paint.Style.STROKE);
			}

			public final Paint getStrokePaint()
			{
				return strokePaint;
			}

			@Override
			protected final void onDraw(Shape shape, Canvas canvas, Paint paint)
			{
				// The fill paint comes from ShapeDrawable itself; drawing the stroke after the
				// fill keeps the outline on top.
				shape.draw(canvas, paint);
				shape.draw(canvas, strokePaint);
			}
		}
	}
}
