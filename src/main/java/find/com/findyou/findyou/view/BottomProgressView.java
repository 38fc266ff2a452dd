/*
 * Draws three white circles in a row whose radii pulse by stepping through two lookup tables. Each
 * draw starts a worker that sleeps 100 ms, advances index T and copies the next radii into r1 and
 * r2. draw also calls invalidate, so frames keep coming on their own. The circles are centered
 * using the size stored in onMeasure.
 */
package find.com.findyou.findyou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BottomProgressView extends View
{
	int width;// view的宽
	int height;// view的高
	Paint paint1;// 画笔
	Paint paint2;
	Paint paintCenter;
	/**
	 * Index into both tables; the worker keeps it between 0 and 38, so entry 39 is never read.
	 */
	int T = 0;
	int r1 = 30;
	int r2 = 30;
	/**
	 * Entries 0-19 hold 20 to 39 and entries 20-39 fall back from 39 to 20, so the side circles
	 * grow then shrink.
	 */
	int[] mIntR1 = new int[40];
	/**
	 * Entries 0-20 fall from 40 to 20 and entries 21-39 rise to 39, so the center circle moves
	 * against the side ones.
	 */
	int[] mIntR2 = new int[40];

	public BottomProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	private void initView()
	{
		paint1 = new Paint();
		paint2 = new Paint();
		paintCenter = new Paint();
		paint2.setAntiAlias(true);
		for (int i = 20; i < 40; i++)
		{
			mIntR1[i - 20] = i;
		}
		for (int i = 40; i > 20;)
		{
			mIntR1[i - 1] = 60 - i;
			i--;
		}
		for (int i = 40; i >= 20; i--)
		{
			mIntR2[40 - i] = i;
		}
		for (int i = 20; i < 40; i++)
		{
			mIntR2[i] = i;
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		// Every frame starts one more worker, and each advances the animation by one step 100 ms
		// later.
		new Thread(new MyThread()).start();

		paint1.setColor(Color.rgb(255, 255, 255)); // 画笔颜色
		paint2.setColor(Color.rgb(255, 255, 255));
		paintCenter.setColor(Color.rgb(255, 255, 255));
		// Schedules the next frame, which keeps the animation running without any outside trigger.
		invalidate();
		// 画中间圆
		canvas.drawCircle(width / 2, height / 2, r2, paintCenter);
		// Side circles sit 85 px right and left of center and share radius r1.
		canvas.drawCircle(width / 2 + 85, height / 2, r1, paint1);
		canvas.drawCircle(width / 2 - 85, height / 2, r1, paint2);
	}

	/**
	 * 测量view
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}

	class MyThread implements Runnable
	{
		@Override
		public void run()
		{

			try
			{
				Thread.sleep(100);

				// One frame's thread at a time steps T and reads both radii, so T never passes 38.
				synchronized (BottomProgressView.this)
				{
					T++;
					// Stepping past 38 gives 39, which resets to 0, so T cycles through 0 to 38.
					if (T == 39)
					{
						T = 0;
					}
					System.out.print(mIntR1);

					r1 = mIntR1[T];
					r2 = mIntR2[T];
				}

			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
