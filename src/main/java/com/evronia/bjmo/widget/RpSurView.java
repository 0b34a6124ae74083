/*
 * Draws a scrolling waveform on a SurfaceView. Callers push integer samples through addEcgData0
 * into a blocking queue, and a background thread started from surfaceChanged wakes every sleepTime
 * milliseconds, locks a narrow vertical strip at startX, repaints it with the background colour,
 * polls one sample and joins it with a line to the previous point. startX moves forward by
 * lockWidth each frame and wraps to 0 past the view width, so new trace overwrites old trace in
 * place. Every 1500 accepted samples, the range of that window picks a gain of 0.5, 1 or 2.
 * Clearing the static isRunning flag stops the loop, and surfaceDestroyed waits for the thread to
 * end.
 */
package com.evronia.bjmo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evronia.bjmo.R;
import com.evronia.bjmo.utils.MathUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;

public class RpSurView extends SurfaceView implements SurfaceHolder.Callback {
    // Volatile so the draw thread sees it cleared when the surface goes.
    public static volatile boolean isRunning = false;
    public static final float GAIN_X0_5 = 0.5f;
    public static final float GAIN_X1 = 1f;
    public static final float GAIN_X2 = 2f;
    /**
     * Static, so it is shared by every instance. It is set true when a sample is accepted and
     * false on each size change, and no frame draws until it is true.
     */
    public static boolean isCanDraw = false;
    private static LinkedList<Integer> ecg1Datas = new LinkedList<>();
    /**
     * A frame runs only when the queue holds more than this many samples, and ecgXOffset splits
     * lockWidth among them.
     */
    private static int ecgPerCount = 1; //一次绘图返回的点数
    private static String TAG = "PRSurView";
    private static int soundId;
    private SurfaceHolder surfaceHolder;  //自定义效果的控制器
    private Canvas mCanvas; //使用canvas中的Bitmap进行画图
    private int mHeight, mWidth;   //画布宽高
    private int startX, startY0, startY1;   //开始点的坐标
    private float lockWidth; //一次锁屏部分
    private double ecgXOffset;  // 每个数据点偏移的X值
    private Paint mPaint;
    private Rect rect;
    private Thread ecgthread;
    // Filled by the data thread and polled by the draw thread.
    private LinkedBlockingQueue<Integer> ecg0Datas = new LinkedBlockingQueue<>();
    private Context mContext;
    private ArrayList<Integer> arrCalMx = new ArrayList<>();
    private int[] maxminavg;// maximin[0] 最大值 max[1] 最小值 max[2] 平均值
    private int[] calMaxMinArr;// maximin[0] 最大值 max[1] 最小值 max[2] 平均
    /**
     * Counts frames whose poll found no sample, and stops rising at Integer.MAX_VALUE.
     */
    private int wrongcnt;
    private float ecgYRatio;
    private boolean isAutoGain = true;
    private String bgColor = "#bFbFbF";
    private float ecgGain = 1.0f;  //放大倍数
    /**
     * Auto-gain compares each window's range against this value, and ecgConver maps this many
     * units onto half the view height.
     */
    private float ecgMax = 128f;  //上下的高度

    /**
     * In millimetres per second, since converXOffset multiplies it by pixels per millimetre and
     * seconds per frame.
     */
    private int wave_speed = 7;   //走速 频率
    private int sleepTime = 36; //数据刷新频率
    /**
     * Extra pixels past the new segment that each locked strip also clears, wiping the old trace
     * just ahead of the pen.
     */
    private int blankLineWidth = 6;

    public RpSurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static void setIsRunning(boolean is) {
        isRunning = is;
    }

    public static boolean isCanDraw() {
        return isCanDraw;
    }

    public static void setIsCanDraw(boolean isCanDraw) {
        RpSurView.isCanDraw = isCanDraw;
    }

    private void init() {
        // Any samples still queued are discarded, and the pen restarts at the left edge and the
        // vertical middle.
        ecg0Datas = new LinkedBlockingQueue<>();
        rect = new Rect();
        converXOffset();
        startX = 0;
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.text_blued));
        mPaint.setDither(false);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10);
        this.setBackgroundColor(Color.parseColor(bgColor));
        ecgXOffset = lockWidth / ecgPerCount;
        startY0 = mHeight / 2;
        ecgYRatio = mHeight / ecgMax / 2f;
        // Places the surface above the window, with a transparent pixel format.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    private void converXOffset() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        //像素 pix
        double pix = Math.sqrt((w_screen) * (w_screen) + (h_screen) * (h_screen));
        //每毫米像素数
        double dp = pix / (pix / dm.densityDpi * 2.54 * 10);
        // dp reduces to densityDpi / 25.4, which is pixels per millimetre. At 254 dpi that gives
        // 10 px/mm, and lockWidth = 7 × 10 × 0.036 = 2.52 px per frame.
        lockWidth = (float) (wave_speed * dp * (sleepTime / 1000f));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        init();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged");
        // A later change keeps the draw thread that is already running.
        if (ecgthread == null || !ecgthread.isAlive()) startThread();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged");
        mWidth = w;
        mHeight = h;
        // A resize resets the queue, the pen and the scale, and drawing stays paused until the
        // next sample arrives.
        init();
        isCanDraw = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // The loop ends after its current frame, and join blocks the calling thread until then.
        isRunning = false;
        try {
            ecgthread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void startThread() {
        this.isRunning = true;
        //实例化线程
        ecgthread = new Thread(drawRunnable);
        ecgthread.start();
    }

    public void stopThread() {
        // The thread ends after its current frame but is not joined here, and pending samples are
        // dropped.
        this.isRunning = false;
        if (ecg0Datas != null)
            ecg0Datas.clear();
    }

    /**
     * 清屏
     */
    public void ClearDraw() {
        Canvas c = null;
        try {
            // If the surface is not ready, the call on the returned canvas throws, and the empty
            // catch swallows it.
            c = this.getHolder().lockCanvas(null);
            c.drawColor(Color.WHITE);
            Rect r = new Rect(50, 50, 1000, 200);
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStrokeWidth(10);
            mPaint.setTextSize(80);
            mPaint.setColor(Color.WHITE);
            c.drawRect(r, mPaint);
            mPaint.setColor(Color.BLACK);
            Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
            int x = r.centerX();
            // Sets the baseline so the text's font box sits midway between r.top and r.bottom.
            int y = (r.bottom + r.top - fm.bottom - fm.top) / 2;
            mPaint.setTextAlign(Paint.Align.CENTER);
            c.drawText("", x, y, mPaint);
        } catch (Exception fe) {

        } finally {
            // Posts only a canvas that was actually locked.
            if (c != null)
                surfaceHolder.unlockCanvasAndPost(c);
        }
    }

    /**
     * 内部线程用于绘制
     */
    Runnable drawRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRunning) {
                long startTimeMillis = System.currentTimeMillis();
                // Frames are serialized on the holder object.
                synchronized (surfaceHolder) {
                    startDrawWave();
                }
                long sleepSpanTime = System.currentTimeMillis() - startTimeMillis;
                // Pads each frame to sleepTime. A frame that took 10 ms sleeps 26 ms; one slower
                // than 36 ms does not sleep.
                if (sleepSpanTime < sleepTime) {
                    try {
                        Thread.sleep(sleepTime - sleepSpanTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };


    /**
     * 开始绘制
     */
    private void startDrawWave() {
        drawWave0();
    }


    private void drawWave0() {
        try {
            // Covers the next lockWidth pixels plus the blank margin across the full height.
            rect.set(startX, 0, (int) ((startX + lockWidth) + blankLineWidth), mHeight);
            mCanvas = surfaceHolder.lockCanvas(rect);
            // With ecgPerCount 1, at least two samples must be queued. Otherwise the strip is
            // locked and posted unchanged.
            if (ecg0Datas.size() > ecgPerCount && isCanDraw) {
                if (mCanvas != null) {
                    mCanvas.drawColor(Color.parseColor(bgColor));
                }
                float x0 = startX;
                // The compound assignment truncates to int, so with lockWidth 2.52 startX steps 0,
                // 2, 4, while each segment spans 2.52 px from x0.
                startX += lockWidth;
                // The segment for this frame still starts at x0; only the next frame starts at the
                // left edge.
                if (startX > mWidth) {
                    startX = 0;
                }
                int y0;
                for (int i = 0; i < ecgPerCount; i++) {
                    float x1 = (float) (x0 + ecgXOffset);
                    if (ecg0Datas != null) {
                        Integer ecgData = ecg0Datas.poll();
                        // poll returns null if another thread emptied the queue after the size
                        // check, and that sample is then drawn at y 0.
                        if (ecgData instanceof Integer) {
                            y0 = ecgConver(ecgData);
                        } else {
                            y0 = 0;
                            wrongcnt = wrongcnt < Integer.MAX_VALUE ? ++wrongcnt : wrongcnt;
                            Log.d("wrongcnt", String.valueOf(ecgData));
                        }
                        if (mCanvas != null) {
                            mCanvas.drawLine(x0, startY0, x1, y0, mPaint);
                            // The next segment starts from this point, so the trace stays
                            // continuous across frames.
                            startY0 = y0;
                            x0 = x1;
                        }
                    }
                }
            }
        } catch (NoSuchElementException noSuch) {
            noSuch.printStackTrace();
        } finally {
            try {
                // The canvas is posted whether or not anything was drawn, since it was locked
                // above.
                if (mCanvas != null && surfaceHolder != null) {
                    surfaceHolder.unlockCanvasAndPost(mCanvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清除过时数据
     */
    public void ClearData() {
        // Drops the whole backlog, but only when more than 100 samples are waiting.
        if (ecg0Datas != null && ecg0Datas.size() > 100) {
            ecg0Datas.clear();
        }
    }

    private int ecgConver(int data) {
        int ecgConver;
        // Recomputed on every call because mHeight changes on resize.
        ecgYRatio = mHeight / ecgMax / 2f;
        // Centres the sample on ecgMax and scales half the height to ecgMax; with height 400 and
        // gain 1, data 128 maps to 0 and data 0 maps to 200. The sample is scaled by ecgGain.
        ecgConver = (int) ((data * ecgGain - ecgMax) * ecgYRatio);
        ecgConver = -ecgConver;
        return ecgConver;
    }

    /**
     * 向线程中添加数据
     *
     * @param ecgData
     */
    public void addEcgData0(Integer ecgData) {
        // Once 5000 samples are queued, new samples are dropped and do not count toward auto-gain.
        if (ecg0Datas != null && ecg0Datas.size() < 5000) {
            ecg0Datas.offer(ecgData);
            arrCalMx.add(ecgData);
            if (arrCalMx.size() % 1500 == 0) {
                maxminavg = MathUtil.calMaxMin(arrCalMx);
                Log.d("maxminavg", maxminavg[0] + "     " + maxminavg[1] + "  " + ecgGain + "");
                // For example, max 300 and min 100 give r = 200 / 128 ≈ 1.56, so the gain becomes
                // 1. The window is cleared even when auto-gain is off.
                float r = ((float) maxminavg[0] - maxminavg[1]) / ecgMax;
                if (isAutoGain) {
                    if (r <= 1f) {
                        ecgGain = GAIN_X2;
                    } else if (r <= 2f) {
                        ecgGain = GAIN_X1;
                    } else {
                        ecgGain = GAIN_X0_5;
                    }
                }
                arrCalMx.clear();
            }
            isCanDraw = true;
        }
    }

    /**
     * Appends to a static list shared by all instances, with no size limit.
     */
    public static void addEcgData1(int ecgData) {
        ecg1Datas.add(ecgData);
    }

}
